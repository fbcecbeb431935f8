/*
 * Preference screen fragment whose onCreatePreferences adds nothing, so it shows no preferences.
 */
package com.mivorio.dev614192.app679673;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class MivorioPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

}
