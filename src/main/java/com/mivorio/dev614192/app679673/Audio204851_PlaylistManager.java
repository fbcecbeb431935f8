/*
 * An IntentService that loads, expands and saves playlists on its worker thread. It reports each
 * outcome through a broadcast and stores a status name in private shared preferences, so other
 * components can poll it through readStatus and the is* helpers. LOAD reads a file through
 * Playlist.PlaylistFile and, if the file is recent enough, keeps the result in the static
 * currentPlaylist. EXPAND builds a new playlist from four resource string arrays plus the current
 * playlist's metadata, replaces currentPlaylist and can then save it. SAVE writes currentPlaylist
 * to a file. A CANCEL intent is handled on the main thread in onStartCommand, which flags the
 * running task so the worker path ends with a cancelled status.
 */
package com.mivorio.dev614192.app679673;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio204851_PlaylistManager extends IntentService {

	/**
	 * The simple class name becomes the name of the IntentService worker thread.
	 */
	public Audio204851_PlaylistManager() {
		super(Audio204851_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Holds the most recent file task, replaced by each load or save; onStartCommand and onDestroy
	 * read it from the main thread to mark it cancelled, which is why it is volatile.
	 */
	private volatile Playlist.PlaylistFile fileTask;
	private volatile Playlist.PlaylistExpander expandTask;
	/**
	 * Set by CANCEL and never reset here, so any later LOAD or EXPAND handled by the same service
	 * instance also reports a cancelled status.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status; broadcastError and the PLAYLIST_NOT_LOADED broadcast read
	 * it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives a single service instance; LOAD and EXPAND set it, EXPAND and SAVE
	 * read it, and package code uses the accessors.
	 */
	private static Playlist currentPlaylist;
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist currentPlaylist) { Audio204851_PlaylistManager.currentPlaylist = currentPlaylist; }
	
	/**
	 * Returns null unless the file loads without error or cancellation and its age is within
	 * maxAge. With maxAge of one day and a file modified 30 hours ago, age is 108,000,000 ms,
	 * which is over 86,400,000, so the status becomes STALE and nothing is read. A maxAge of zero
	 * or less turns off the age check.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist loaded = null;
		fileTask = new Playlist.PlaylistFile();
		if (fileTask != null)
			try {
				// The time is taken before loading, so load time is not counted in the file's age.
				long now = System.currentTimeMillis();
				fileTask.load(this, filename);
				if (!fileTask.isCancelled() && !fileTask.hasError()) {
					long age = now - fileTask.lastModified;
					// A negative age means a modification time in the future, which is also
					// treated as stale.
					if (maxAge > 0 && (age < 0 || age > maxAge))
						setStatus(PlaylistStatus.STALE);
					else {
						loaded = fileTask.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException ex) { setStatus(PlaylistStatus.NOT_FOUND); }
			catch (IOException ex) { 
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING); 
			}
		return loaded;
	}
	
	
	/**
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences("com.mivorio.dev614192.app679673.Audio204851.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
			result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return result;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING. Only success returns early, after the PLAYLIST_SAVED broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileTask = new Playlist.PlaylistFile(playlist);
			if (fileTask == null)
				return;
			try {
				fileTask.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev614192.app679673.Audio204851.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				return;
			}
			catch (IOException ex) { 
				ex.printStackTrace(); 
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus value) {
		// The field is updated first, then commit writes synchronously, so readStatus in another
		// component sees the new value once this returns.
		status = value;
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev614192.app679673.Audio204851.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name so receivers can tell which failure occurred; filename and id
	 * are added only when non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev614192.app679673.Audio204851.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.FILENAME", filename);
		if (id != null)
			intent.putExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.PLAYLIST_ID", id);
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING also counts as loading here, and isSaving counts it as saving too.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.mivorio.dev614192.app679673.Audio204851.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (fileTask != null)
					fileTask.state = Playlist.PlaylistFile.FileState.CANCELLED;
				if (expandTask != null)
					expandTask.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Pending or running work is cancelled, except a save in progress
		if (status != PlaylistStatus.SAVING && fileTask != null && (fileTask.isLoading() || fileTask.isReading()))
			fileTask.state = Playlist.PlaylistFile.FileState.CANCELLED;
		if (expandTask != null && (expandTask.isStarted() || expandTask.isExpanding()))
			expandTask.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev614192.app679673.Audio204851.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.FILENAME");
				// Without the extra, the maximum age defaults to one day.
				final long maxAge = intent.getLongExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist loaded = loadPlaylist(filename, maxAge);
					// A result is broadcast only if no cancellation was flagged anywhere;
					// otherwise the load is reported as CANCELLED_LOADING.
					if (!cancelled && (fileTask == null || !fileTask.isCancelled()) && (expandTask == null || !expandTask.isCancelled())) {
						if (loaded != null) {
							Intent result = new Intent();
							result.setAction("com.mivorio.dev614192.app679673.Audio204851.PlaylistManager.broadcast.PLAYLIST_LOADED");
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before the broadcast, so receivers reading it
							// see the new playlist.
							currentPlaylist = loaded;
							result.putExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(result);
						} else {
							Intent result = new Intent();
							result.setAction("com.mivorio.dev614192.app679673.Audio204851.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status set by loadPlaylist, for example STALE or
							// NOT_FOUND.
							result.putExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.STATUS", status.name());
							result.putExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(result);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev614192.app679673.Audio204851.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy keeps this handler on one playlist even if setCurrentPlaylist runs
				// meanwhile.
				Playlist currentPlaylist = Audio204851_PlaylistManager.currentPlaylist;
				if (currentPlaylist != null) {
					String sourceId = currentPlaylist.id;
					Playlist expanded = null;
					int filesId = intent.getIntExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descsId = intent.getIntExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty check, but savePlaylist then rejects it
					// with ERROR_SAVING.
					boolean save = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					}
					else {
						Resources resources = getResources();
						if (resources != null) {
							expandTask = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
							if (expandTask != null) {
								String[] files = resources.getStringArray(filesId);
								String[] titles = resources.getStringArray(titlesId);
								String[] descriptions = resources.getStringArray(descsId);
								String[] trackTypes = resources.getStringArray(trackTypesId);
								expandTask.description = currentPlaylist.description;
								expandTask.album = currentPlaylist.album;
								expandTask.artist = currentPlaylist.artist;
								expandTask.artwork = currentPlaylist.artwork;
								expanded = expandTask.addTracks(files, titles, descriptions, trackTypes).toPlaylist();
							}
						}
					}
					// Cancellation is checked first, so a cancelled expansion is reported as
					// cancelled even if toPlaylist returned a playlist.
					if (expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourceId);
					}
					else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						Intent result = new Intent();
						result.setAction("com.mivorio.dev614192.app679673.Audio204851.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						result.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is replaced before the broadcast, and the save runs
						// afterwards, so PLAYLIST_EXPANDED always comes before PLAYLIST_SAVED.
						Audio204851_PlaylistManager.currentPlaylist = expanded;
						result.putExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
						sendBroadcast(result);
						if (save)
							savePlaylist(expanded, filename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourceId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev614192.app679673.Audio204851.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// The save uses whatever playlist is current when this intent reaches the worker
				// thread, including one left by an earlier LOAD or EXPAND.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev614192.app679673.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev614192.app679673.Audio204851.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
}
