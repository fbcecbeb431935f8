/*
 * Runs on the IntentService worker thread. It reads the file named by the FILENAME extra into a
 * byte array, unmarshalls it into a Parcel and rebuilds the map with AudioCacheMap.CREATOR. The
 * reply always carries the file name. Only the LOADED reply carries the map.
 */
package com.mivorio.dev614192.app679673;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Reads the AudioCacheMap saved in the app-private file FILENAME and broadcasts it with LOADED, or
 * ERROR when the file is not one. A file that is not there yet loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FILENAME");
        // The reply is built first with the LOADED action so that it carries the file name on both
        // outcomes. The catch only changes its action.
        Intent result = new Intent("com.mivorio.dev614192.app679673.AudioCacheLoader.broadcast.LOADED")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.mivorio.dev614192.app679673.extra.FILENAME", filename);
        File file = getFileStreamPath(filename);
        Parcel parcel = Parcel.obtain();
        try {
            AudioCacheMap cache = new AudioCacheMap();
            if (file.exists()) {
                // The array is sized to the file, so readFully reads all of it. If the stream ends
                // early, readFully throws, and the catch turns that into ERROR.
                byte[] data = new byte[(int) file.length()];
                InputStream in = openFileInput(filename);
                try {
                    new DataInputStream(in).readFully(data);
                } finally {
                    in.close();
                }
                parcel.unmarshall(data, 0, data.length);
                // The position is set back to 0 so CREATOR reads from the start of the data.
                parcel.setDataPosition(0);
                cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
            }
            result.putExtra("com.mivorio.dev614192.app679673.extra.AUDIO_CACHE", cache);
        } catch (Exception e) {
            result.setAction("com.mivorio.dev614192.app679673.AudioCacheLoader.broadcast.ERROR");
        } finally {
            // Recycled on every path, after the map has been read out of it.
            parcel.recycle();
        }
        sendBroadcast(result);
    }
}
