package com.mivorio.dev614192.app679673;

/**
 * Gets the tags that TrackInfo.getTrackInfo read, or null when the track has none.
 */
interface TrackInfoCallback {
    void onTrackInfoLoaded(TrackInfo trackInfo);
}
