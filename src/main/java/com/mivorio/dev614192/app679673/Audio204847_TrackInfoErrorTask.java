package com.mivorio.dev614192.app679673;

import android.widget.Toast;

final class Audio204847_TrackInfoErrorTask implements Runnable {
    final Audio204847 audio;
    
    Audio204847_TrackInfoErrorTask(Audio204847 audio) {
        this.audio = audio;
    }
    
    public final void run() {
        this.audio.removeDialog(3);
        // Only dialog 3 is removed, and the info fields are left as they were.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
