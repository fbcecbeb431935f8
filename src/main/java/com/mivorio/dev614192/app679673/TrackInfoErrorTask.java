package com.mivorio.dev614192.app679673;

import android.widget.Toast;

/**
 * Task for showing an error from showTrackInfo(item).
 */
final class TrackInfoErrorTask implements
   Runnable
{
   final Audio204851 audio;



   /**
    * Task for showing an error from showTrackInfo(item).
    */
   TrackInfoErrorTask(Audio204851 audio)
   {
      this.audio = audio;
   }



   /**
    * Removes the "Getting track info" dialog and displays an unable to get
    * track info error message.
    */
   @Override
   public final void run()
   {
      // Only the progress dialog is removed. The track info dialog is not opened, and the track
      // fields stay as they were.
      audio.removeDialog(3);
      Toast
         .makeText(audio, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG)
         .show();
   }
}
