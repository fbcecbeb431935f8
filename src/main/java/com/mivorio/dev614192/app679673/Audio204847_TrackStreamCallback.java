/*
 * Passes a stream lookup for one track to the activity: listener stats go to handleListenerStats
 * together with the item, and only some status messages are kept.
 */
package com.mivorio.dev614192.app679673;

final class Audio204847_TrackStreamCallback implements StreamInfoTask.TrackCallback {
    final Audio204847 audio;
    final AudioItem item;
    
    Audio204847_TrackStreamCallback(Audio204847 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onListenerStats(ListenerStats stats) {
        this.audio.handleListenerStats(this.item, stats);
    }
    
    @Override
    public final void onStatus(String string, int i) {
        // Only codes -1 and -3 store the message; any other code leaves trackStatusMessage as it
        // was.
        switch(i) {
        case -1:
        case -3:
            this.audio.trackStatusMessage = string;
            break;
        default:
            break;
        }
    }
}
