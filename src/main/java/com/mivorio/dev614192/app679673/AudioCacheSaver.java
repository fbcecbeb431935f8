/*
 * Serialises the map from the AUDIO_CACHE extra with writeToParcel, marshals the Parcel to bytes
 * and writes them in MODE_PRIVATE, which replaces any earlier file of that name. The broadcast
 * always carries the file name, and its action ends in the result word. AudioCacheLoader reads the
 * same byte format back.
 */
package com.mivorio.dev614192.app679673;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AUDIO_CACHE map to the app-private file FILENAME, then broadcasts SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev614192.app679673.extra.AUDIO_CACHE");
        // Stays SAVED unless the write throws IOException. Other exceptions are not caught here.
        String result = "SAVED";
        Parcel parcel = Parcel.obtain();
        try {
            cache.writeToParcel(parcel, 0);
            OutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            result = "ERROR";
        } finally {
            // Recycled whether or not the write succeeded.
            parcel.recycle();
        }
        sendBroadcast(new Intent("com.mivorio.dev614192.app679673.AudioCacheSaver.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.mivorio.dev614192.app679673.extra.FILENAME", filename));
    }
}
