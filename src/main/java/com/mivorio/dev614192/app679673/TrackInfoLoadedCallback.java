package com.mivorio.dev614192.app679673;

/**
 * Callback from the deferred getTrackInfo.
 */
final class TrackInfoLoadedCallback implements
   TrackInfoCallback
{
   final Audio204851 audioService;
   final AudioItem item;

   /**
    * Creates the callback for the given item.
    */
   TrackInfoLoadedCallback(Audio204851 audioService, AudioItem item)
   {
      this.audioService = audioService;
      this.item = item;
   }



   /**
    * Displays the track info.
    */
   @Override
   public final void onTrackInfoLoaded(TrackInfo trackInfo)
   {
      // Remove the "getting track info" dialog.
      audioService.removeDialog(3);
      // Reset first so nothing from the previously shown track remains.
      Audio204851.resetTrackInfo(audioService);
      audioService.trackTitle = item.title;
      // A null trackInfo still opens the dialog, with artist, album and year blanked rather than
      // left from the previous track.
      if (trackInfo != null)
      {
         audioService.trackArtist = trackInfo.artist;
         audioService.trackAlbum = trackInfo.album;
         audioService.trackYear = trackInfo.year;
      }
      else
      {
         audioService.trackArtist = "";
         audioService.trackAlbum = "";
         audioService.trackYear = "";
      }
      audioService.trackShoutcast = "";
      audioService.trackDescription = item.description;
      Audio204851.updateTrackViews(audioService);
      // The flag is set before the dialog is shown.
      audioService.showingTrackInfo = true;
      Audio204851.stopRefreshSpinner(audioService);
      // Show the track info dialog.
      audioService.showDialog(2);
   }
}
