/*
 * Finishes a tag lookup for one track: it closes progress dialog 3, fills the activity's info
 * fields from the loaded tags and the item, then shows the controls and info dialog 2.
 */
package com.mivorio.dev614192.app679673;

final class Audio204847_TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audio204847 audio;
    final AudioItem item;
    
    Audio204847_TrackInfoLoadedCallback(Audio204847 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.stopLoadingTimer();
        this.audio.infoItemName = this.item.title;
        // A null trackInfo blanks artist, title and album, so the dialog does not show the
        // previous track's tags.
        if(trackInfo != null) {
            this.audio.infoArtist = trackInfo.artist;
            this.audio.infoTitle = trackInfo.title;
            this.audio.infoAlbum = trackInfo.album;
        }
        else {
            this.audio.infoArtist = "";
            this.audio.infoTitle = "";
            this.audio.infoAlbum = "";
        }
        this.audio.infoDetails = "";
        this.audio.infoImageUrl = this.item.imageUrl;
        this.audio.loadImage();
        this.audio.trackInfoAvailable = true;
        this.audio.showPausePlayControls();
        this.audio.showDialog(2);
    }
}
