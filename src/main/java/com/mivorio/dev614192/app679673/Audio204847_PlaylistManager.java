package com.mivorio.dev614192.app679673;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that handles load, expand, save and cancel requests one at a time on its worker
 * thread. Results go out as broadcasts, and every status change is also written to shared
 * preferences so the static helpers can poll it.
 */
public class Audio204847_PlaylistManager extends IntentService
{
   private static final String ACTION_LOAD = "com.mivorio.dev614192.app679673.Audio204847.PlaylistManager.action.LOAD";
   private static final String ACTION_SAVE = "com.mivorio.dev614192.app679673.Audio204847.PlaylistManager.action.SAVE";
   private static final String ACTION_EXPAND = "com.mivorio.dev614192.app679673.Audio204847.PlaylistManager.action.EXPAND";
   private static final String ACTION_CANCEL = "com.mivorio.dev614192.app679673.Audio204847.PlaylistManager.action.CANCEL";
   private static final String EXTRA_FILENAME = "com.mivorio.dev614192.app679673.PlaylistManager.extra.FILENAME";
   private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev614192.app679673.PlaylistManager.extra.MAX_AGE_MILLISECS";
   private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev614192.app679673.PlaylistManager.extra.FILES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev614192.app679673.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev614192.app679673.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev614192.app679673.PlaylistManager.extra.TITLES_RES_ID";
   private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev614192.app679673.PlaylistManager.extra.PLAYLIST_ID";
   private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev614192.app679673.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   private static final String EXTRA_STATUS = "com.mivorio.dev614192.app679673.PlaylistManager.extra.STATUS";
   private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev614192.app679673.Audio204847.PlaylistManager.broadcast.PLAYLIST_LOADED";
   private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev614192.app679673.Audio204847.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev614192.app679673.Audio204847.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev614192.app679673.Audio204847.PlaylistManager.broadcast.PLAYLIST_SAVED";
   private static final String BROADCAST_ERROR = "com.mivorio.dev614192.app679673.Audio204847.PlaylistManager.broadcast.ERROR";
   private static final String PREFS_NAME = "com.mivorio.dev614192.app679673.Audio204847.PlaylistManager";
   private static final String PREFS_STATUS = "STATUS";
   /**
    * 24 * 60 * 60 * 1000 = 86,400,000. This is small enough for int arithmetic before it widens to
    * long, and it is the default maximum age when a load request has no age extra.
    */
   private static final long ONE_DAY_MILLISECS = 24 * 60 * 60 * 1000;   // Milliseconds in one day.
   /**
    * Static, so the last loaded or expanded playlist is still readable after this service instance
    * is destroyed.
    */
   private static Playlist currentPlaylist;
   /**
    * Volatile, like the fields below, because the worker thread writes them and onStartCommand and
    * onDestroy read them on the main thread.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Only ever set to true. Once a cancel arrives, every later load or expand handled by this
    * instance is reported as cancelled.
    */
   private volatile boolean cancelled;
   private volatile Playlist.PlaylistFile loader;
   private volatile Playlist.PlaylistExpander expander;
   
   public Audio204847_PlaylistManager()
   {
      super("Audio204847_PlaylistManager");
   }
   
   /**
    * Returns the current playlist (whatever was last loaded or expanded).
    * @return The current playlist (may be null).
    */
   static Playlist getCurrentPlaylist() 
   {
      return Audio204847_PlaylistManager.currentPlaylist;
   }
   
   /**
    * Sets the current playlist (whatever was last loaded or expanded).
    * @param playlist The current playlist.
    */
   static void setCurrentPlaylist(Playlist playlist) 
   {
      Audio204847_PlaylistManager.currentPlaylist = playlist;
   }

   /**
    * Gets the status of the playlist manager, as read from the preferences file.
    * @param contextWrapper The context wrapper of the caller.
    * @return The status, as read from the preferences file (UNKNOWN if it is not found).
    */
   static PlaylistStatus getStatus(ContextWrapper contextWrapper) 
   {
      PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
      SharedPreferences settings = contextWrapper.getSharedPreferences(Audio204847_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
      if (settings != null && settings.contains(Audio204847_PlaylistManager.PREFS_STATUS))
      {
         // The stored string must be a PlaylistStatus constant name, as setStatus writes it.
         // valueOf throws on any other value.
         savedStatus = PlaylistStatus.valueOf(settings.getString(
            Audio204847_PlaylistManager.PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
      }
      return savedStatus;
   }

   /**
    * Determines if the playlist is being expanded, based on what is saved in the preferences.
    * @param contextWrapper The context wrapper of the caller.
    * @return true if the playlist is being expanded, false otherwise.
    */
   static boolean isExpanding(ContextWrapper contextWrapper) 
   {
      return Audio204847_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
   }
   
   /**
    * Determines if the playlist is being loaded or expanded, based on what is saved in the preferences.
    * @param contextWrapper The context wrapper of the caller.
    * @return true if the playlist is being loaded or expanded, false otherwise.
    */
   static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) 
   {
      PlaylistStatus tempStatus = Audio204847_PlaylistManager.getStatus(contextWrapper);
      return tempStatus == PlaylistStatus.LOADING ||
         tempStatus == PlaylistStatus.EXPANDING;
   }
   
   /**
    * Determines if the playlist is being saved or expanded, based on what is saved in the preferences.
    * @param contextWrapper The context wrapper of the caller.
    * @return true if the playlist is being saved or expanded, false otherwise.
    */
   static boolean isSavingOrExpanding(ContextWrapper contextWrapper) 
   {
      PlaylistStatus tempStatus = Audio204847_PlaylistManager.getStatus(contextWrapper);
      return tempStatus == PlaylistStatus.SAVING ||
         tempStatus == PlaylistStatus.EXPANDING;
   }
   
   @Override
   public void onCreate()
   {
      super.onCreate();
   }

   @Override
   public void onDestroy()
   {
      // A running save is left alone so a write in progress is not abandoned. Only loading or
      // reading is stopped, by setting the loader state directly.
      if (this.status != PlaylistStatus.SAVING &&
          this.loader != null &&
          (this.loader.isLoading() || this.loader.isReading()))
      {
         // Stop asynchronous loads and reads, except for saves.
         this.loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
      }
      if (this.expander != null &&
         (this.expander.isStarted() || this.expander.isExpanding()))
      {
         // Stop the expand.
         this.expander.cancel();
      }
      
      super.onDestroy();
   }
   
   

   /*
    * Called on a worker thread by the base class's onStart.
    */
   @Override
   protected void onHandleIntent(Intent intent) 
   {
      // A null intent is ignored.
      if (null != intent) 
      {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action)) 
         {
            // LOADING is stored before the file name is checked, so pollers see it even when the
            // request fails at once.
            this.setStatus(PlaylistStatus.LOADING);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
               ONE_DAY_MILLISECS);
            
            // A null name gives an error broadcast with no file-name extra. An empty name is sent
            // back as an empty extra.
            if (fileName == null || "".equals(fileName))
            {
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(fileName, null);
            }
            else
            {
               // Otherwise, load it from the file. If the load was cancelled, broadcast an error.
               // If no playlist was loaded, broadcast a not loaded message. Otherwise, broadcast
               // this playlist was loaded and set it as the current playlist.
               Playlist tempPlaylist = loadPlaylist(fileName, maxAgeMillisecs);
               // The result is dropped if anything was cancelled, including an expander that is
               // still held from an earlier expand on this instance.
               if (!this.cancelled &&
                   (this.loader == null || !this.loader.isCancelled()) &&
                   (this.expander == null || !expander.isCancelled()))
               {
                  // Null covers STALE, NOT_FOUND and ERROR_LOADING. It also covers a loader error
                  // that threw nothing, which leaves the status at LOADING. The status extra lets
                  // receivers tell these cases apart.
                  if (tempPlaylist != null)
                  {
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // The current playlist is replaced before the broadcast, so receivers that
                     // call getCurrentPlaylist get the new one. The stored status stays FRESH.
                     Audio204847_PlaylistManager.currentPlaylist = tempPlaylist;
                     broadcastIntent.putExtra(Audio204847_PlaylistManager.EXTRA_FILENAME,
                        fileName);
                     this.sendBroadcast(broadcastIntent);
                  }
                  else
                  {
                     // There was either an error loading the file, or it was determined not to be
                     // fresh (too old). Broadcast a not loaded message.
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     broadcastIntent.putExtra(Audio204847_PlaylistManager.EXTRA_STATUS,
                        this.status.name());
                     broadcastIntent.putExtra(Audio204847_PlaylistManager.EXTRA_FILENAME, fileName);
                     this.sendBroadcast(broadcastIntent);
                  }
               }
               else
               {
                  // The load was cancelled. Broadcast an error.
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(fileName, null);
               }
            }
         } 
         else if (ACTION_EXPAND.equals(action)) 
         {
            // EXPANDING is stored first so isExpanding and the other status helpers report it
            // while the work runs.
            this.setStatus(PlaylistStatus.EXPANDING);
            final Playlist playlist = Audio204847_PlaylistManager.currentPlaylist;
            if (playlist != null)
            {
               // The id is captured before expanding so every error broadcast below can name the
               // source playlist.
               final String playlistId = playlist.id;
               
               // Expand the current playlist from the resource arrays. If there is an error, 
               // broadcast an error. Otherwise, broadcast this playlist was expanded and set it 
               // as the current playlist.
               final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               final String fileName = intent.getStringExtra(EXTRA_FILENAME);
               // A null file name passes this check. In that case savePlaylist later reports
               // ERROR_SAVING.
               final boolean saveAfterExpanding = !"".equals(fileName) &&
                  intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               
               Playlist newPlaylist = null;
               if (this.cancelled)
               {
                  // The expand was cancelled. Broadcast an error.
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, playlist.id);
                  return;
               }
               else
               {
                  Resources resources = getResources();
                  if (resources != null)
                  {
                     // Stored in the field before tracks are added, so onStartCommand or onDestroy
                     // can cancel it from the main thread while the expand runs.
                     this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                     if (this.expander != null)
                     {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // Metadata comes from the source playlist; only the tracks come from the
                        // resource arrays.
                        this.expander.description = playlist.description;
                        this.expander.artwork = playlist.artwork;
                        this.expander.category = playlist.category;
                        this.expander.format = playlist.format;
                        
                        /* Expand playlist. */
                        newPlaylist = this.expander.addTracks(files, titles, descriptions, 
                           trackTypes).toPlaylist();
                     }
                  }
               }
            
               // Checked after addTracks returns, because a cancel can arrive mid-expand. A
               // cancelled expand wins even if a playlist was produced.
               if (expander != null && expander.isCancelled())
               {
                  // The expand was cancelled. Broadcast an error.
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, playlistId);
               }
               else if (newPlaylist != null)
               {
                  // EXPANDED is set before the optional save, which then moves the status to
                  // SAVING and on to SAVED or ERROR_SAVING.
                  this.setStatus(PlaylistStatus.EXPANDED);
                  // The playlist was expanded. Broadcast a new playlist was loaded and set it as the 
                  // current playlist.
                  Intent broadcastIntent = new Intent();
                  broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                  broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  Audio204847_PlaylistManager.currentPlaylist = newPlaylist;
                  broadcastIntent.putExtra(Audio204847_PlaylistManager.EXTRA_PLAYLIST_ID,
                     newPlaylist.id);
                  this.sendBroadcast(broadcastIntent);
                  // The save runs synchronously on this worker, so the next queued request waits
                  // until it finishes.
                  if (saveAfterExpanding)
                  {
                     // After expanding the playlist, save it.
                     savePlaylist(newPlaylist, fileName);
                  }
               }
               else
               {
                  // There was an error expanding the current playlist. Broadcast an error.
                  this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                  this.broadcastError(null, playlistId);
               }
            }
            else
            {
               // There is no current playlist to expand. Broadcast an error.
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, null);
            }
         } 
         else if (ACTION_SAVE.equals(action)) 
         {
            // SAVING is stored here and again inside savePlaylist. A save with no playlist or no
            // name still ends as ERROR_SAVING.
            this.setStatus(PlaylistStatus.SAVING);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            
            // Save the playlist.
            this.savePlaylist(Audio204847_PlaylistManager.currentPlaylist, fileName);
         } 
         else if (ACTION_CANCEL.equals(action))
         {
            // Cancelling is handled in onStartCommand.
         }
      }
   }
   
   

   /*
    * Called on the UI thread when a startService is received.
    * An action of ACTION_CANCEL cancels the loading or expanding of a playlist that is 
    * currently in progress and stops the service.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // When receiving a request to cancel the loading or expanding of a playlist, flag this service
      // as having been cancelled. 
      if (null != intent) 
      {
         final String action = intent.getAction();
         if (Audio204847_PlaylistManager.ACTION_CANCEL.equals(action))
         {
            // The flag is set first, so the worker sees the cancel even if the loader or expander
            // has not been created yet.
            this.cancelled = true;
            if (this.loader != null)
            { // Cancel the load.
               this.loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
            }
            if (this.expander != null)
            { // Cancel the expand.
               this.expander.cancel();
            }
            // Stopping the service leads to onDestroy, which cancels any loader or expander that
            // is still active.
            this.stopSelf();
         }
      }
      // The cancel intent is still passed on, so it is also queued and reaches onHandleIntent,
      // where it does nothing.
      return super.onStartCommand(intent, flags, startId);
   }
   
   

   /* 
    * Loads the playlist from a file to which it was saved.
    */
   private Playlist loadPlaylist(String savedFileName, 
      long maxAgeMillisecs)
   {
      Playlist tempPlaylist = null;
      
      // Load the playlist stored in a file.
      this.loader = new Playlist.PlaylistFile();
      if (loader != null)
      {
         // A new PlaylistFile object was created. Attempt to load the playlist passed in.
         try
         {
            // The time is taken before loading, so the file's age is measured from when the
            // request started rather than when reading ended.
            final long curTimeMillisecs = System.currentTimeMillis();
            loader.load(this, savedFileName);
            
            // The load was neither cancelled nor failed.
            if (!loader.isCancelled() && !loader.hasError())
            {
               // If we are checking the file's age, only load it if the file isn't too old, as 
               // determined by comparing it to the maximum allowed age passed in (if it was 
               // passed in - i.e., if it is > 0).
               final long fileAgeMillisecs = (curTimeMillisecs - loader.lastModified);
               // Example: with a one-day limit, a file modified 25 hours ago has an age of
               // 90,000,000 ms, which is over 86,400,000, so it is STALE. A limit of 0 or less
               // skips the check. A negative age (modified "in the future") is also STALE.
               if (maxAgeMillisecs > 0 &&
                  (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs))
               {
                  // The file is too old (or is found to have been modified "in the future"). Do 
                  // not use it. Set the status to STALE.
                  this.setStatus(PlaylistStatus.STALE);
               }
               else
               {
                  // Otherwise, read the playlist from the file.
                  tempPlaylist = loader.readPlaylist(this);
                  // FRESH is set whatever readPlaylist returns.
                  this.setStatus(PlaylistStatus.FRESH);
               }
            }         
         }
         catch (FileNotFoundException ex1)
         {
            // FileNotFoundException must be caught before IOException because it is a subclass of
            // it.
            this.setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException ex2)
         {
            ex2.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      
      // Null when the file is stale, missing, unreadable, cancelled or in error. In the last two
      // cases the status is left unchanged.
      return tempPlaylist;
   }
   
   /* 
    * Saves the playlist to a file.
    */
   private void savePlaylist(Playlist playlist, String fileName)
   {
      // Only save when there is a playlist and a valid file name. Otherwise, send an error 
      // message.
      if (playlist != null && fileName != null && !"".equals(fileName))
      {
         // Set the status to SAVING.
         this.setStatus(PlaylistStatus.SAVING);
         
         // Save it to the file specified.
         this.loader = new Playlist.PlaylistFile(playlist);
         if (loader != null)
         {
            // Only an IOException clears this flag; other exceptions propagate out of
            // onHandleIntent.
            boolean noError = true;
            try
            { 
               loader.save(this, fileName);
            }
            catch (IOException ex)
            {
               noError = false;
               ex.printStackTrace();
            }
            
            if (noError)
            {
               // Set the status to SAVED.
               this.setStatus(PlaylistStatus.SAVED);
               // Broadcast a message that the playlist was saved.
               Intent broadcastIntent = new Intent();
               broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
               broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
               broadcastIntent.putExtra(Audio204847_PlaylistManager.EXTRA_FILENAME,
                  fileName);
               sendBroadcast(broadcastIntent);
            }
            else
            {
               // Set the status to ERROR_SAVING.
               this.setStatus(PlaylistStatus.ERROR_SAVING);
               // Broadcast a message an error occurred saving the file.
               this.broadcastError(fileName, null);
            }
         }
      }
      else
      {
         // Set the status to ERROR_SAVING.
         this.setStatus(PlaylistStatus.ERROR_SAVING);
         // A null file name produces an error broadcast without a file-name extra.
         this.broadcastError(fileName, null);
      }
   }
   
   /*
    * Saves the current status in the shared preferences and the service itself.
    */
   private void setStatus(PlaylistStatus status)
   {
      // The field is set before the preferences write, so onDestroy sees the new status even if
      // the write fails.
      this.status = status;
      
      SharedPreferences settings = getSharedPreferences(Audio204847_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
      if (settings != null)
      {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null)
         {
            editor.putString(Audio204847_PlaylistManager.PREFS_STATUS, status.name());
            // commit() writes synchronously on the worker thread, so getStatus sees the new value
            // as soon as this returns.
            editor.commit();
         }
      }
   }
   
   /*
    * Broadcasts an error message.
    */
   private void broadcastError(String savedFileName, String playlistId)
   {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(BROADCAST_ERROR);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // Carries the current status so receivers can tell which operation failed. Callers must set
      // the status before calling.
      broadcastIntent.putExtra(Audio204847_PlaylistManager.EXTRA_STATUS,
         this.status.name());
      if (savedFileName != null)
      {
         broadcastIntent.putExtra(Audio204847_PlaylistManager.EXTRA_FILENAME,
            savedFileName);
      }
      if (playlistId != null)
      {
         broadcastIntent.putExtra(Audio204847_PlaylistManager.EXTRA_PLAYLIST_ID,
            playlistId);
      }
      this.sendBroadcast(broadcastIntent);
   }
}
