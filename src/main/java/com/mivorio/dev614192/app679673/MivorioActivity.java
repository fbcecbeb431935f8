package com.mivorio.dev614192.app679673;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens, each with the support library's action bar.
 */
public abstract class MivorioActivity extends AppCompatActivity {
}
