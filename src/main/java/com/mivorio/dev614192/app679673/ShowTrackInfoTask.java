package com.mivorio.dev614192.app679673;

/**
 * Task for showing track info.
 */
final class ShowTrackInfoTask implements
   Runnable
{
   final Audio204851 audio;
   final AudioItem item;



   /**
    * Task for showing track info.
    */
   ShowTrackInfoTask(Audio204851 audio, AudioItem item)
   {
      this.audio = audio;
      this.item = item;
   }



   /**
    * Creates the track info dialog.
    */
   @Override
   public final void run()
   {
      // Remove the "getting track info" dialog.
      audio.removeDialog(3);
      // This follows the same steps as TrackInfoLoadedCallback, but with no looked-up info.
      // Artist, album and year are always blank; only the item's title and description are shown.
      Audio204851.resetTrackInfo(audio);
      Audio204851.stopRefreshSpinner(audio);
      audio.trackTitle = item.title;
      audio.trackArtist = "";
      audio.trackAlbum = "";
      audio.trackYear = "";
      audio.trackShoutcast = "";
      audio.trackDescription = item.description;
      Audio204851.updateTrackViews(audio);
      audio.showingTrackInfo = true;
      // Show the track info dialog.
      audio.showDialog(2);
   }
}
