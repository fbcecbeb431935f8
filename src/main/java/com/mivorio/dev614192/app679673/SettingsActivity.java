/*
 * Puts the preferences fragment in the content frame on first creation.
 */
package com.mivorio.dev614192.app679673;

import android.os.Bundle;

/**
 * The settings screen: hosts MivorioPreferencesFragment.
 */
public class SettingsActivity extends MivorioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so replacing it again
        // would be redundant.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MivorioPreferencesFragment()).commit();
        }
    }
}
