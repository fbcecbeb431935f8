package com.mivorio.dev614192.app679673;

/**
 * Handles the item as Audio204847_TrackInfoLoadedCallback does, but without track info. Fields are
 * blanked in the same way, and controls are shown first.
 */
final class Audio204847_ShowTrackInfoTask implements Runnable {
    final Audio204847 audio;
    final AudioItem item;
    
    Audio204847_ShowTrackInfoTask(Audio204847 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    /**
     * Every info field is reassigned, so nothing carries over from an earlier item.
     */
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.stopLoadingTimer();
        this.audio.showPausePlayControls();
        this.audio.infoItemName = this.item.title;
        this.audio.infoArtist = "";
        this.audio.infoTitle = "";
        this.audio.infoAlbum = "";
        this.audio.infoDetails = "";
        this.audio.infoImageUrl = this.item.imageUrl;
        this.audio.loadImage();
        this.audio.trackInfoAvailable = true;
        this.audio.showDialog(2);
    }
}
