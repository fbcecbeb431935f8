/*
 * Builds a plain list of the section names from R.array.sections. On a tap it asks the
 * interstitial helper to show its ad and starts the tapped section only in the runnable that the
 * helper runs afterwards.
 */
package com.mivorio.dev614192.app679673;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The screen that the app opens on: the list of its sections. A tapped section opens through the
 * interstitial helper.
 */
public class LauncherActivity extends ActionBarListDashboardActivity {
    // In the order of R.array.sections.
    private static final Class<?>[] SECTIONS = { Audio204847.class, Audio204851.class, SettingsActivity.class };

    private InterstitialHelper interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = new InterstitialHelper(this);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.sections)));
        // The activity itself takes the taps.
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        interstitial.showInterstitial(this, new Runnable() {
            @Override
            public void run() {
                // position indexes SECTIONS, so list order and array order must match: position 1
                // opens Audio204851.
                startActivity(new Intent(LauncherActivity.this, SECTIONS[position]));
            }
        });
    }
}
