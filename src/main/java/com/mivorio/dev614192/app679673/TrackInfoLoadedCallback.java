package com.mivorio.dev614192.app679673;

/**
 * Callback from the deferred getTrackInfo.
 */
final class TrackInfoLoadedCallback implements
   TrackInfoCallback
{
   final Audio204851 audio;
   final AudioItem item;

   /**
    * Creates the callback for the given item.
    */
   TrackInfoLoadedCallback(Audio204851 audio, AudioItem item)
   {
      this.audio = audio;
      this.item = item;
   }



   /**
    * Displays the track info.
    */
   @Override
   public final void onTrackInfoLoaded(TrackInfo trackInfo)
   {
      // Remove the "getting track info" dialog.
      audio.removeDialog(3);
      // Reset first so nothing from the previously shown track remains.
      Audio204851.resetTrackInfo(audio);
      audio.trackTitle = item.title;
      // A null trackInfo still opens the dialog, with artist, album and year blanked rather than
      // left from the previous track.
      if (trackInfo != null)
      {
         audio.trackArtist = trackInfo.artist;
         audio.trackAlbum = trackInfo.album;
         audio.trackYear = trackInfo.year;
      }
      else
      {
         audio.trackArtist = "";
         audio.trackAlbum = "";
         audio.trackYear = "";
      }
      audio.trackShoutcast = "";
      audio.trackDescription = item.description;
      Audio204851.updateTrackViews(audio);
      // The flag is set before the dialog is shown.
      audio.showingTrackInfo = true;
      Audio204851.stopRefreshSpinner(audio);
      // Show the track info dialog.
      audio.showDialog(2);
   }
}
