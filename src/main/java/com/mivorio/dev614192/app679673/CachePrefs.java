/*
 * Answers whether external storage is mounted and names the audio cache directory on it.
 */
package com.mivorio.dev614192.app679673;

import android.os.Environment;

import java.io.File;

/**
 * Where the audio cache keeps its files.
 */
final class CachePrefs {

    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static String getDirectory() {
        // Joins the storage root with Android/data, this package's name and cache/audio.
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + CachePrefs.class.getPackage().getName() + "/cache/audio").getPath();
    }
}
