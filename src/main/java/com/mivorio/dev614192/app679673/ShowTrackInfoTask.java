package com.mivorio.dev614192.app679673;

/**
 * Task for showing track info.
 */
final class ShowTrackInfoTask implements
   Runnable
{
   final Audio204851 audioService;
   final AudioItem item;



   /**
    * Task for showing track info.
    */
   ShowTrackInfoTask(Audio204851 audioService, AudioItem item)
   {
      this.audioService = audioService;
      this.item = item;
   }



   /**
    * Creates the track info dialog.
    */
   @Override
   public final void run()
   {
      // Remove the "getting track info" dialog.
      audioService.removeDialog(3);
      // This follows the same steps as TrackInfoLoadedCallback, but with no looked-up info.
      // Artist, album and year are always blank; only the item's title and description are shown.
      Audio204851.resetTrackInfo(audioService);
      Audio204851.stopRefreshSpinner(audioService);
      audioService.trackTitle = item.title;
      audioService.trackArtist = "";
      audioService.trackAlbum = "";
      audioService.trackYear = "";
      audioService.trackShoutcast = "";
      audioService.trackDescription = item.description;
      Audio204851.updateTrackViews(audioService);
      audioService.showingTrackInfo = true;
      // Show the track info dialog.
      audioService.showDialog(2);
   }
}
