package com.mivorio.dev614192.app679673;

import android.content.Context;

/**
 * The listener figures on a stream server's status page.
 */
final class ListenerStats {
    int currentListeners;
    int streamStatus;
    int peakListeners;
    int maxListeners;
    int uniqueListeners;
    int bitrate;
    String songTitle;

    /**
     * The current song, the listeners and the bitrate, as the track info dialog shows them.
     */
    String describe(Context context) {
        return context.getString(R.string.stream_details, songTitle, currentListeners, bitrate);
    }
}
