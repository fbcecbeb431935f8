/*
 * Fetches /7.html from the stream's host on a background thread, strips its tags and parses the
 * comma-separated figures into ListenerStats. A connection failure, too few or non-numeric
 * figures, or a stream status of 0 each return null after setting text and a negative code.
 * onPostExecute then hands these to onStatus on the main thread.
 */
package com.mivorio.dev614192.app679673;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status page of a stream's server off the main thread. Its body is one line of figures:
 * current listeners, stream status, peak, maximum, unique listeners, bitrate and current song.
 * The callback gets the figures, or the page's text with a negative code.
 */
class StreamInfoTask extends AsyncTask<Void, Void, ListenerStats> {
    /**
     * These are the codes passed to onStatus, and every null result sets one of them.
     */
    static final int NOT_A_STATUS_PAGE = -1;
    static final int CONNECTION_FAILED = -2;
    static final int STREAM_DOWN = -3;

    interface TrackCallback {
        void onListenerStats(ListenerStats stats);

        void onStatus(String text, int code);
    }

    private final String url;
    private final TrackCallback callback;
    private String text = "";
    private int code;

    StreamInfoTask(String url, TrackCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected ListenerStats doInBackground(Void... params) {
        try {
            // The absolute path replaces the stream URL's path but keeps its scheme, host and
            // port, so a stream at port 8000 under /live is read from /7.html on port 8000.
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
            // The server sends its status page, rather than the stream, to a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder page = new StringBuilder();
                for (String line; (line = reader.readLine()) != null; ) {
                    page.append(line).append('\n');
                }
                text = page.toString();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // String.valueOf turns a missing message into the text null.
            text = String.valueOf(e.getMessage());
            code = CONNECTION_FAILED;
            return null;
        }
        // The limit of 7 keeps commas in the song title: 3,1,10,100,5,128,Song, Part 2 leaves
        // figures[6] as Song, Part 2.
        String[] figures = text.replaceAll("<[^>]*>", "").trim().split(",", 7);
        try {
            ListenerStats stats = new ListenerStats();
            stats.currentListeners = Integer.parseInt(figures[0].trim());
            stats.streamStatus = Integer.parseInt(figures[1].trim());
            stats.peakListeners = Integer.parseInt(figures[2].trim());
            stats.maxListeners = Integer.parseInt(figures[3].trim());
            stats.uniqueListeners = Integer.parseInt(figures[4].trim());
            stats.bitrate = Integer.parseInt(figures[5].trim());
            stats.songTitle = figures[6].trim();
            // A status of 0 is treated as the stream being down, and the page text still goes to
            // the callback.
            if (stats.streamStatus == 0) {
                code = STREAM_DOWN;
                return null;
            }
            return stats;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // Fewer than seven figures, or a non-integer among the first six, lands here.
            code = NOT_A_STATUS_PAGE;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ListenerStats stats) {
        if (stats != null) {
            callback.onListenerStats(stats);
        } else {
            callback.onStatus(text, code);
        }
    }
}
