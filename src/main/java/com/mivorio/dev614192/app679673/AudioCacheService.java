package com.mivorio.dev614192.app679673;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.mivorio.dev614192.app679673.CacheItem.CacheItemState;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps one AudioCacheStore and has at most one cache file loaded. Saving, loading and downloading
 * run in separate services started by intent. Their results come back as broadcasts to the inner
 * receivers, which update the store and rebroadcast under AudioCache.broadcast actions.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
	private String loadedFile      = ""; // The cache file that is currently loaded.
	private String pendingFile     = ""; // If set, this cache file will be loaded once we save the current one.
	
	private boolean saving         = false;
	private boolean loading        = false;
	/**
	 * Name of the save in flight. It starts null, becomes "" after onCreate or a finished save,
	 * and is matched against the FILENAME of saver results so stale results are dropped.
	 */
	private String savingFile      = null;
	private String loadingFile     = null;
	
	/**
	 * Replaced whole when a load completes and set to null in onDestroy, so every delegating
	 * method checks for null.
	 */
	private AudioCacheStore  cache = null;
	private FileDownloaderReceiver downloaderReceiver = null;
	private AudioCacheSaverReceiver saverReceiver = null;
	private AudioCacheLoaderReceiver loaderReceiver = null;
	
	private final Handler handler = new Handler();
	private CacheStateListener listener = null;
	
	public AudioCacheService() {
		cache = new AudioCacheMap();
	}
	
	/**
	 * From Android 13 (TIRAMISU) the receiver is registered as not exported. Newer platforms
	 * refuse a context-registered receiver without an export flag, while older ones lack this
	 * overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}
	
	/**
	 * Only the most recent save is tracked. A second request for the same file is ignored until a
	 * SAVED, CANCELLED or ERROR result clears savingFile.
	 */
	private void saveCache(String filename) {
		if ((filename == null) || (filename.length() <= 0))
			return;
		
		if (cache == null)
			return;
		
		// If the file being saved now is the same as the file requesting to be saved
		// ignore additional calls to save.
		if (filename.equals(savingFile))
			return;
		
		Intent i = new Intent(AudioCacheService.this, AudioCacheSaver.class);
		// The whole map travels as a Parcelable extra, so this cast requires the store to be an
		// AudioCacheMap.
		i.putExtra("com.mivorio.dev614192.app679673.extra.AUDIO_CACHE", (AudioCacheMap) cache);
		i.putExtra("com.mivorio.dev614192.app679673.extra.FILENAME", filename);
		
		// Set before startService so the saver's result broadcast can be matched to this request.
		saving = true;
		savingFile = filename;		
		startService(i);
	}
	
	/**
	 * Only the filename is sent. The loaded map arrives later in the LOADED broadcast and replaces
	 * the current cache there.
	 */
	final void loadCache(String filename) {
		if ((filename == null) || (filename.length() <= 0))
			return;
		
		if (cache == null) 
			return;
		
		// If the file being loaded now is the same as the file requesting to be loaded
		// ignore additional calls to load.
		if (filename.equals(loadingFile))
			return;
		
		Intent i = new Intent(AudioCacheService.this, AudioCacheLoader.class);
		i.putExtra("com.mivorio.dev614192.app679673.extra.FILENAME", filename);
		
		loading = true;
		loadingFile = filename;
		startService(i);
		
		// If the item we're trying to load is the same one that was in the pending
		// field, clear it out.
		if (filename.equals(pendingFile))
			pendingFile = "";
	}
	
	
	/**
	 * Helper method to get a cached item.
	 * @param uri
	 *                     The URI of the item to get.
	 * @return CacheItem
	 *                     The cached item, or an empty CacheItem if there is no cache.
	 */
	@Override
	public final CacheItem getItem(String uri) {
		return (cache != null) ? cache.getItem(uri) : CacheItem.empty();
	}
	
	
	/**
	 * @return
	 *                     The directory to where cached files are saved.
	 */
	@Override
	public final String getDirectory() {
		return (cache != null) ? cache.getDirectory() : "";
	}
	
	
	/**
	 * Set a CacheStateListener.
	 * @param listener
	 *                     The CacheStateListener to set. The listener gets notified
	 *                     whenever the state of an item in the cache changes.
	 */
	@Override
	public final void setListener(CacheStateListener listener) {
		this.listener = listener;
	}
	
	
	@Override
	public final void setProgress(String uri, int progress) {
		if (cache != null)
			cache.setProgress(uri, progress);
	}
	

	@Override
	public final void setProgressState(String uri, int progress, CacheItemState state) {
		if (cache != null)
			cache.setProgressState(uri, progress, state);
	}
	

	@Override
	public final void setState(String uri, CacheItemState state) {
		if (cache != null)
			cache.setState(uri, state);
	}
	

	@Override
	public final void setFilePath(String uri, String filePath) {
		if (cache != null)
			cache.setFilePath(uri, filePath);
	}
	

	@Override
	public final void setComplete(String uri, boolean complete) {
		if (cache != null)
			cache.setComplete(uri, complete);
	}
	
	
	/**
	 * Download a file to the cache.
	 * @param fromUri
	 *                     The resource to download.
	 * @param overwrite
	 *                     If true, the file will be download again even if it already exists
	 *                     in the cache. If false and the file already exists in the cache, the
	 *                     download will be skipped.
	 * @param autoplay
	 * 			       If true, playback of the file will start automatically when it
	 *            finished downloading.
	 */
	public final boolean downloadFile(String fromUri, boolean overwrite, boolean autoplay) {
		// Returns true if the file was already cached (ALREADY_IN_CACHE is sent) or if a download
		// was started. Returns false for a missing cache, an empty URI or unavailable storage.
		if (cache == null)
			return false;
		
		if ((fromUri == null) || (fromUri.length() <= 0))
			return false;
		
		// If we already have the file in the cache, skip it.
		if (!overwrite && cache.isCached(fromUri)) {
			String filePath = cache.getFilePath(fromUri);
			if (new File(filePath).exists()) {
				// We already have the file cached!
				cache.setState(fromUri, CacheItemState.READY);
				
				Intent i = new Intent();
				i.setAction("com.mivorio.dev614192.app679673.AudioCache.broadcast.ALREADY_IN_CACHE");
				i.addCategory("android.intent.category.DEFAULT");
				i.putExtra("com.mivorio.dev614192.app679673.extra.FROM_URI", fromUri);
				i.putExtra("com.mivorio.dev614192.app679673.extra.TO_PATH",  filePath);
				i.putExtra("com.mivorio.dev614192.app679673.extra.AUTOPLAY", autoplay);
				sendBroadcast(i);
				
				return true;
			}
		}
		
		if (!CachePrefs.isStorageAvailable())
			return false;
		
		// The item stays QUEUED until the downloader broadcasts DOWNLOADING. Until then
		// cancelDownload does nothing for it.
		cache.setState(fromUri, CacheItemState.QUEUED);
		
		File folder = new File(cache.getDirectory());
		// Creates the cache directory and any missing parents. The result is not checked.
		folder.mkdirs();
		
		// The new path is stored first, and TO_PATH below reads it back from the cache.
		String toPath = cache.createFilePath(fromUri);
		cache.setFilePath(fromUri, toPath);
		
		Intent i = new Intent(AudioCacheService.this, FileDownloader.class);
		i.putExtra("com.mivorio.dev614192.app679673.extra.FROM_URI", fromUri);
		i.putExtra("com.mivorio.dev614192.app679673.extra.TO_PATH",  cache.getFilePath(fromUri));
		i.putExtra("com.mivorio.dev614192.app679673.extra.ACCEPT_HEADER", "audio/*");
		i.putExtra("com.mivorio.dev614192.app679673.extra.AUTOPLAY", autoplay);
		i.putExtra("com.mivorio.dev614192.app679673.extra.OVERWRITE", false);
		
		ArrayList<String> list = new ArrayList<String>();
		list.add("text/html");
		i.putStringArrayListExtra("com.mivorio.dev614192.app679673.extra.UNACCEPTABLE_MIME_TYPES", list);
		
		startService(i);
		
		return true;
	}
	
	
	/**
	 * Notify anyone listening for broadcasts that an error occurred.
	 */
	final void notifyError() {
		// FILE is empty, so listeners of this ERROR cannot tell which item failed.
		Intent i = new Intent();
		i.setAction("com.mivorio.dev614192.app679673.AudioCache.broadcast.ERROR");
		i.addCategory("android.intent.category.DEFAULT");
		i.putExtra("com.mivorio.dev614192.app679673.extra.FILE", "");
		sendBroadcast(i);
	}
	
	
	/**
	 * Notify anyone listening for broadcasts that the state of a cache item has changed.
	 * @param uri
	 * 		The resource for which the state changed.
	 * @param state
	 * 		The new state of the item.
	 */
	final void notifyStatusChange(String uri, CacheItemState state) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev614192.app679673.AudioCache.broadcast.STATUS_CHANGE");
		i.addCategory("android.intent.category.DEFAULT");
		// The state is sent as the enum constant's name string.
		i.putExtra("com.mivorio.dev614192.app679673.extra.STATUS", state.name());
		i.putExtra("com.mivorio.dev614192.app679673.extra.FILE", uri);
		sendBroadcast(i);
	}
	
	
	@Override
	public final boolean hasItem(String uri) {
		return (cache != null) ? cache.hasItem(uri) : false;
	}
	
	
	/**
	 * Helper method to determine if a URI is something that was downloaded.
	 * @param uri
	 *                     The resource to query.
	 * @return boolean
	 *                     True if the requested item was downloaded; false if not.
	 */
	@Override
	public final boolean isCached(String uri) {
		return (cache != null) ? cache.isCached(uri) : false;
	}
	
	
	/**
	 * Helper method to get the state of a cached item.
	 * @param uri
	 *                     The URI of the item to get.
	 * @return CacheItemState
	 *                     The state of the item.
	 */
	@Override
	public final CacheItemState getState(String uri) {
		return (cache != null) ? cache.getState(uri) : CacheItemState.NONE;
	}

	
	/**
	 * Helper method to get the local file path of a cached item.
	 * @param uri
	 *                     The resource to query.
	 * @return String
	 *                     The path to the file, or an empty string if there is no cache.
	 */
	@Override
	public final String getFilePath(String uri) {
		return (cache != null) ? cache.getFilePath(uri) : "";
	}
	
	
	/**
	 * Helper method to get the temporary file path of a cached item.
	 * @param uri
	 *                     The resource to query.
	 * @return String
	 *                     The temporary path, or an empty string if there is no cache.
	 */
	@Override
	public final String getTempPath(String uri) {
		return (cache != null) ? cache.getTempPath(uri) : "";
	}
	
	
	/**
	 * Creates the local file path to download a resource to.
	 * @param uri
	 *                The URI we're downloading from.
	 * @return Path, or an empty string if there is no cache.
	 */
	@Override
	public final String createFilePath(String uri) {
		return (cache != null) ? cache.createFilePath(uri) : "";
	}
	
	
	/**
	 * Requests a cache that will be loaded asynchronously.
	 */
	public final void requestCache(String filename) {
		// Cases, with loadedFile "a.dat": request "b.dat" sets pendingFile to "b.dat" and saves
		// a.dat, and any saver result then loads b.dat. Request "a.dat" clears a pending switch.
		// When nothing is loaded yet, the request loads directly with no save.
		if (filename.length() <= 0)
			return;
		
		// If there's no cache loaded, try loading the cache we were passed.
		if ((loadedFile == null) || (loadedFile.length() == 0)) {
			loadCache(filename);
			return;
		}
		
		if (filename.equals(loadedFile)) {
			pendingFile = "";
			return;
		}
		
		// loadedFile is not cleared here, so the old cache stays in use until the new one finishes
		// loading.
		pendingFile = filename;
		saveCache(loadedFile);
	}
	
	
	/**
	 * @param fromUri
	 *            The resource to be cancelled.
	 */
	public final void cancelDownload(String fromUri) {
		if ((cache == null) || (fromUri == null) || (fromUri.length() <= 0)) 
			return;
		
		CacheItemState state = cache.getState(fromUri);
		
		// Queued items are left alone.
		if (state == CacheItemState.QUEUED)
			return;
		
		// If the file is currently downloading, ask the downloader to cancel it.
		if (state == CacheItemState.DOWNLOADING) {
			Intent i = new Intent("com.mivorio.dev614192.app679673.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			i.putExtra("com.mivorio.dev614192.app679673.extra.FROM_URI", fromUri);
			startService(i);
		}
	}
	
	
	/**
	 * Returns true when deletion was started or there was nothing to delete. The outcome of an
	 * actual delete is reported later by DELETED or ERROR broadcast.
	 */
	public final boolean deleteCachedFile(final String fromUri) {
		if ((cache == null) || (fromUri == null) || (fromUri.length() <= 0)) 
			return false;
		
		if (!CachePrefs.isStorageAvailable())
			return false;
		
		if (!cache.isCached(fromUri))
			return false;
		
		final String toPath = cache.getFilePath(fromUri);
		
		// An empty stored path counts as success and leaves the item's state untouched.
		if ((toPath == null) || (toPath.length() <= 0))
			return true;
		
		if (new File(toPath).exists()) {
			// The callback runs after the delete finishes and reads the service's cache field at
			// that time, which may by then hold a different loaded map, or none after onDestroy.
			new FileDeleteTask(new FileDeleteTask.Callback() {
				@Override
				public final void onComplete(boolean complete) {
					if (complete) {
						if (cache != null) {
							cache.setComplete(fromUri, false);
							// A deleted item returns to READY with complete false rather than being
							// removed from the map.
							cache.setState(fromUri, CacheItemState.READY);
						}
						 // Notify the broadcast listeners that the file was deleted.
						Intent i = new Intent();
						i.setAction("com.mivorio.dev614192.app679673.AudioCache.broadcast.DELETED");
						i.addCategory("android.intent.category.DEFAULT");
						i.putExtra("com.mivorio.dev614192.app679673.extra.FROM_URI", fromUri);
						i.putExtra("com.mivorio.dev614192.app679673.extra.TO_PATH",  toPath);
						sendBroadcast(i);
					} else {
						String errorMessage = getString(R.string.unable_to_delete_file, toPath);
						Intent i = new Intent();
						i.setAction("com.mivorio.dev614192.app679673.AudioCache.broadcast.ERROR");
						i.addCategory("android.intent.category.DEFAULT");
						i.putExtra("com.mivorio.dev614192.app679673.extra.ERROR_MESSAGE", errorMessage);
						i.putExtra("com.mivorio.dev614192.app679673.extra.FILE", fromUri);
						sendBroadcast(i);
					}
				}
			}).execute(toPath);
		} else {
			// The file is already gone, so the state is reset right away. Only the STATUS_CHANGE
			// from the listener is sent, not DELETED.
			cache.setComplete(fromUri, false);
			cache.setState(fromUri, CacheItemState.READY);
		}
		
		return true;
	}
	
	
	/**
	 * Notify anyone listening for broadcasts that an operation on a cache file was cancelled.
	 * @param filename
	 *                    The cache file whose operation was cancelled.
	 */
	final void notifyCancelled(String filename) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev614192.app679673.AudioCache.broadcast.CANCELLED");
		i.addCategory("android.intent.category.DEFAULT");
		i.putExtra("com.mivorio.dev614192.app679673.extra.FILENAME", filename);
		sendBroadcast(i);
	}
	
	
	/**
	 * When binding to the service, we return a binder that gives access to this service.
	 */
	@Override
	public IBinder onBind(Intent intent) {	
		return new ServiceBinder<AudioCacheService>(this);
	}
	
	
	/**
	 * Handle any tasks that need to be taken at startup.
	 */
	@Override
	public void onCreate() {
		// Make sure we have an empty cache object.
		if ((cache == null) || (cache == AudioCacheMap.EMPTY)) cache = new AudioCacheMap();
		
		// Bridges every state change to a STATUS_CHANGE broadcast and to the bound listener. A map
		// that arrives from a load needs the same listener attached again.
		cache.setListener(new CacheStateListener() {
			@Override
			public final void onStateChanged(String uri, CacheItemState state) {
				notifyStatusChange(uri, state);
				if (listener != null)
					listener.onStateChanged(uri, state);
			}
		});
		
		// Each receiver is registered once per service instance and unregistered in onDestroy.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev614192.app679673.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev614192.app679673.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev614192.app679673.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev614192.app679673.FileDownloader.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, filter);
		}
		
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev614192.app679673.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev614192.app679673.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev614192.app679673.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			
			saverReceiver = new AudioCacheSaverReceiver();
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				saving     = false;
				savingFile = "";
			}
		}
		
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev614192.app679673.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev614192.app679673.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev614192.app679673.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading     = false;
				loadingFile = "";
			}
		}
	}
	
	
	/**
	 * Make sure we store the loaded cache when the service is destroyed.
	 */
	@Override
	public void onDestroy() {
		// The receivers are unregistered before the final save, so its result is not handled by
		// this instance.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving        = false;
			// Resetting savingFile here keeps saveCache's duplicate check from skipping the final
			// save below.
			savingFile    = "";
		}

		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading        = false;
			loadingFile    = "";
		}
		
		// Does nothing when no file was ever loaded, since saveCache ignores an empty name.
		saveCache(loadedFile);
		
		if (cache != null)
			cache.setListener(null);
		cache = null;
	}
	
	
	/**
	 * Handle any messages send by the caller when started by an {@code Intent}.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals("com.mivorio.dev614192.app679673.AudioCache.action.START"))
			; // Nothing to do for this action.
		else if (action.equals("com.mivorio.dev614192.app679673.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FILENAME");
			// A save or load request without a filename falls back to the default cache file.
			if ((filename == null) || (filename.length() == 0))
				filename = "com.mivorio.dev614192.app679673_cache.dat";
			saveCache(filename);
		} else if (action.equals("com.mivorio.dev614192.app679673.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FILENAME");
			if ((filename == null) || (filename.length() == 0))
				filename = "com.mivorio.dev614192.app679673_cache.dat";
			loadCache(filename);
		} else if (action.equals("com.mivorio.dev614192.app679673.AudioCache.action.SET_ITEM")) {
			; // Nothing to do for this action.
		} else if (action.equals("com.mivorio.dev614192.app679673.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev614192.app679673.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev614192.app679673.extra.AUTOPLAY", false);
			downloadFile(fromUri, overwrite, autoplay);
		} else if (action.equals("com.mivorio.dev614192.app679673.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FROM_URI");
			deleteCachedFile(fromUri);
		}
		
		// START_NOT_STICKY: after the process is killed, the service is not restarted just to
		// receive a null intent. Unknown actions are ignored.
		return START_NOT_STICKY;
	}
	
	
	/**
	 * When we unbind, return true so that our rebind method gets called.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind for later binds instead of onBind.
		return true;
	}
	
	
	/**
	 * Receives progress, completion, cancellation and error broadcasts from the file downloader.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		/**
		 * Broadcasts for URIs not in the current map are dropped, for example after another cache
		 * file has been loaded.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev614192.app679673.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FROM_URI");
				if ((fromUri == null) || (fromUri.length() <= 0))
					return;
				
				if (!cache.hasItem(fromUri))
					return;
				
				String toPath = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.TO_PATH");
				
				cache.setState(fromUri, CacheItemState.DOWNLOADING);
				
				// Notify broadcast listeners that the file is downloading.
				Intent i = new Intent();
				i.setAction("com.mivorio.dev614192.app679673.AudioCache.broadcast.DOWNLOADING");
				i.addCategory("android.intent.category.DEFAULT");
				i.putExtra("com.mivorio.dev614192.app679673.extra.FROM_URI",  fromUri);
				i.putExtra("com.mivorio.dev614192.app679673.extra.TO_PATH",   toPath);
				sendBroadcast(i);
			}
			
			if ("com.mivorio.dev614192.app679673.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FROM_URI");
				if ((fromUri == null) || (fromUri.length() <= 0))
					return;
				
				if (!cache.hasItem(fromUri))
					return;
				
				String toPath = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.TO_PATH");
				
				// Complete is set before the state, so anything reacting to the DOWNLOADED change
				// already sees the item complete.
				cache.setComplete(fromUri, true);
				cache.setState(fromUri, CacheItemState.DOWNLOADED);
				
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev614192.app679673.extra.AUTOPLAY", false);
				
				// Notify broadcast listeners that downloading has completed.
				Intent i = new Intent();
				i.setAction("com.mivorio.dev614192.app679673.AudioCache.broadcast.DOWNLOADED");
				i.addCategory("android.intent.category.DEFAULT");
				i.putExtra("com.mivorio.dev614192.app679673.extra.FROM_URI",  fromUri);
				i.putExtra("com.mivorio.dev614192.app679673.extra.TO_PATH",   toPath);
				i.putExtra("com.mivorio.dev614192.app679673.extra.AUTOPLAY",  autoplay);
				sendBroadcast(i);
			} else if ("com.mivorio.dev614192.app679673.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FROM_URI");
				if ((fromUri == null) || (fromUri.length() <= 0))
					return;
				
				if (!cache.hasItem(fromUri))
					return;
				
				cache.setState(fromUri, CacheItemState.CANCELLED);
			} else if ("com.mivorio.dev614192.app679673.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FROM_URI");
				if ((fromUri == null) || (fromUri.length() <= 0))
					return;
				
				if (!cache.hasItem(fromUri))
					return;
				
				cache.setState(fromUri, CacheItemState.ERROR);
				
				String errorMessage = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.ERROR_MESSAGE");
				if ((errorMessage == null) || (errorMessage.length() <= 0))
					notifyError();
				else {
					Intent i = new Intent();
					i.setAction("com.mivorio.dev614192.app679673.AudioCache.broadcast.ERROR");
					i.addCategory("android.intent.category.DEFAULT");
					i.putExtra("com.mivorio.dev614192.app679673.extra.ERROR_MESSAGE", errorMessage);
					i.putExtra("com.mivorio.dev614192.app679673.extra.FILE", fromUri);
					sendBroadcast(i);
				}
			}
		}
	}
	
	
	/**
	 * Receives saved, cancelled and error broadcasts from the cache saver.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// All three outcomes clear the save and then start any pending load. A failed or
			// cancelled save still switches to the requested cache.
			if ("com.mivorio.dev614192.app679673.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FILENAME");
				// A result for a file other than the one being saved is stale and ignored.
				if ((filename == null) || (!filename.equals(savingFile)))
					return;
				
				Intent i = new Intent();
				i.setAction("com.mivorio.dev614192.app679673.AudioCache.broadcast.SAVED");
				i.addCategory("android.intent.category.DEFAULT");
				i.putExtra("com.mivorio.dev614192.app679673.extra.FILENAME",  filename);
				sendBroadcast(i);
				
				saving     = false;
				savingFile = "";
				
				// If a new cache set is pending, begin loading it now that 
				// we're done saving this one.
				if ((pendingFile != null) && (pendingFile.length() > 0)) {
					loadCache(pendingFile);
					pendingFile = "";
				}
				
			} else if ("com.mivorio.dev614192.app679673.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FILENAME");
				if ((filename == null) || (!filename.equals(savingFile)))
					return;
				
				notifyCancelled(filename);
				
				saving     = false;
				savingFile = "";
				
				// If a new cache set is pending, begin loading it now that 
				// we're done saving this one.
				if ((pendingFile != null) && (pendingFile.length() > 0)) {
					loadCache(pendingFile);
					pendingFile = "";
				}
				
			} else if ("com.mivorio.dev614192.app679673.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FILENAME");
				if ((filename == null) || (!filename.equals(savingFile)))
					return;
				
				notifyError();
				
				saving     = false;
				savingFile = "";
				
				// If a new cache set is pending, begin loading it now that 
				// we're done saving this one.
				if ((pendingFile != null) && (pendingFile.length() > 0)) {
					loadCache(pendingFile);
					pendingFile = "";
				}
			}
		}
	}
	
	
	/**
	 * Receives loaded, cancelled and error broadcasts from the cache loader.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev614192.app679673.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FILENAME");
				
				// A result for a file other than the one being loaded is stale and ignored.
				if ((filename == null) || (!filename.equals(loadingFile)))
					return;
				
				// The whole store is replaced by the parcelled map. Items, progress and paths of
				// the previous map are no longer reachable through this service.
				loadedFile = filename;
				cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev614192.app679673.extra.AUDIO_CACHE");
				
				// A requestCache for this same file made while it was loading no longer needs to
				// be pending.
				if (filename.equals(pendingFile))
					pendingFile = "";
				
				// The received map gets the same bridging listener as in onCreate so state changes
				// keep producing broadcasts.
				cache.setListener(new CacheStateListener() {
					@Override
					public final void onStateChanged(String uri, CacheItemState state) { 
						notifyStatusChange(uri, state);
						if (listener != null)
							listener.onStateChanged(uri, state);
					}
				});
				
				// Notify our own broadcast listeners that the cache has been loaded.
				Intent i = new Intent();
				i.setAction("com.mivorio.dev614192.app679673.AudioCache.broadcast.LOADED");
				i.addCategory("android.intent.category.DEFAULT");
				i.putExtra("com.mivorio.dev614192.app679673.extra.FILENAME",  filename);
				sendBroadcast(i);
				
				loading     = false;
				loadingFile = "";
				
			} else if ("com.mivorio.dev614192.app679673.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FILENAME");
				
				if ((filename == null) || (!filename.equals(loadingFile)))
					return;
				
				// On a cancelled or failed load, loadedFile and the previous map stay in place.
				notifyCancelled(filename);
				
				loading = false;
				loadingFile = "";
				
			} else if ("com.mivorio.dev614192.app679673.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.FILENAME");
				
				if ((filename == null) || (!filename.equals(loadingFile)))
					return;
				
				notifyError();
				
				loading = false;
				loadingFile = "";
			}
		}
	}
}
