package com.mivorio.dev614192.app679673;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * The tags of a file track.
 */
final class TrackInfo {
    String artist;
    String title;
    String album;
    String year;

    /**
     * Reads the tags of the track at url off the main thread, and hands them to the callback on
     * the main thread: null when the track has none or can't be read.
     */
    static void getTrackInfo(final String url, final TrackInfoCallback callback) {
        new AsyncTask<Void, Void, TrackInfo>() {
            @Override
            protected TrackInfo doInBackground(Void... params) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(url, new HashMap<String, String>());
                    TrackInfo info = new TrackInfo();
                    info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                    boolean none = info.artist == null && info.title == null && info.album == null && info.year == null;
                    return none ? null : info;
                } catch (RuntimeException e) {
                    return null;
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onPostExecute(TrackInfo info) {
                callback.onTrackInfoLoaded(info);
            }
        }.execute();
    }
}
