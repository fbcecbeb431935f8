package com.mivorio.dev614192.app679673;

/**
 * Callback from the deferred getTrackInfo.
 */
final class TrackStreamCallback implements
   StreamInfoTask.TrackCallback
{
   final Audio204851 audio;
   final AudioItem item;

   /**
    * Creates the callback for the given item.
    */
   TrackStreamCallback(Audio204851 audio, AudioItem item)
   {
      this.audio = audio;
      this.item = item;
   }



   /**
    * Shows the track info with the given stats.
    */
   @Override
   public final void onListenerStats(ListenerStats stats)
   {
      audio.showTrackInfo(item, stats);
   }



   /**
    * Keeps the returned text for result codes -3 and -1.
    */
   @Override
   public final void onStatus(String html, int responseCode)
   {
      // Only codes -3 and -1 store the text in lastBadHtml, replacing any earlier value. Every
      // other code leaves it untouched.
      switch (responseCode)
      {
         case -3:
         case -1:
            audio.lastBadHtml = html;
            break;
         default:
            break;
      }
   }
}
