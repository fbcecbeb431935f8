package com.mivorio.dev614192.app679673;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Abstract base. Subclasses supply onItemClick to handle taps on list items.
 *
 * The screen lists its playlist manager's current playlist: it loads the saved playlist file, and
 * when that is not loaded it expands the playlist from its own resources and saves it. A long
 * press downloads a track into the audio cache. Dialog 3 shows while track info is fetched and
 * dialog 2 shows the info; the controls panel pauses and plays, and fades out when playback stops.
 */
public abstract class ActionBarListActivity extends MivorioActivity implements AdapterView.OnItemClickListener {
    private static final String MANAGER = "com.mivorio.dev614192.app679673.PlaylistManager.extra.";
    private static final String SOUNDBOARD = "com.mivorio.dev614192.app679673.soundboard.action.";
    private static final String AUDIO_CACHE = "com.mivorio.dev614192.app679673.AudioCache.action.";

    final Handler handler = new Handler();
    ListView list;
    SlidingPanel controls;
    View trackInfoView;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioService.BROADCAST_STATE_CHANGED.equals(action)) {
                if (AudioService.PlaybackState.Stopped.name().equals(intent.getStringExtra(AudioService.EXTRA_STATE))) {
                    controls.hide();
                }
            } else if (action.endsWith(".PLAYLIST_LOADED") || action.endsWith(".PLAYLIST_EXPANDED")) {
                showTracks();
            } else if (action.endsWith(".PLAYLIST_NOT_LOADED")
                    || PlaylistStatus.ERROR_LOADING.name().equals(intent.getStringExtra(MANAGER + "STATUS"))) {
                expandPlaylist();
            }
        }
    };

    /** The name in the playlist manager's actions, such as "Audio204847". */
    abstract String getManagerName();

    abstract Class<?> getManagerClass();

    abstract Playlist getCurrentPlaylist();

    abstract void setCurrentPlaylist(Playlist playlist);

    /**
     * The string arrays of the screen's playlist: its fields (id, title, description, artwork,
     * category, format, album, artist), then its tracks' files, titles, descriptions and types.
     */
    abstract int[] getPlaylistArrays();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        list = (ListView) findViewById(R.id.tracks);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startService(new Intent(AUDIO_CACHE + "DOWNLOAD", null, ActionBarListActivity.this, AudioCacheService.class)
                        .putExtra("com.mivorio.dev614192.app679673.extra.FROM_URI", getTrack(position).getUrl(ActionBarListActivity.this)));
                return true;
            }
        });
        controls = (SlidingPanel) findViewById(R.id.controls);
        findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startService(new Intent(SOUNDBOARD + "PAUSE", null, ActionBarListActivity.this, SoundboardService.class));
            }
        });
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startService(new Intent(SOUNDBOARD + "PLAY", null, ActionBarListActivity.this, SoundboardService.class));
            }
        });
        trackInfoView = getLayoutInflater().inflate(R.layout.track_info, null);

        String broadcast = "com.mivorio.dev614192.app679673." + getManagerName() + ".PlaylistManager.broadcast.";
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(broadcast + "PLAYLIST_LOADED");
        filter.addAction(broadcast + "PLAYLIST_NOT_LOADED");
        filter.addAction(broadcast + "PLAYLIST_EXPANDED");
        filter.addAction(broadcast + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, filter);

        startService(new Intent(AUDIO_CACHE + "START", null, this, AudioCacheService.class));
        startService(new Intent(AUDIO_CACHE + "LOAD_CACHE", null, this, AudioCacheService.class));
        showTracks();
        startService(managerIntent("LOAD"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private Intent managerIntent(String action) {
        return new Intent("com.mivorio.dev614192.app679673." + getManagerName() + ".PlaylistManager.action." + action,
                null, this, getManagerClass()).putExtra(MANAGER + "FILENAME", getManagerName() + ".playlist");
    }

    /**
     * Makes the playlist of the screen's resources current and has the manager expand and save it.
     */
    private void expandPlaylist() {
        int[] arrays = getPlaylistArrays();
        setCurrentPlaylist(Playlist.fromFields(getResources().getStringArray(arrays[0])));
        startService(managerIntent("EXPAND").putExtra(MANAGER + "FILES_RES_ID", arrays[1])
                .putExtra(MANAGER + "TITLES_RES_ID", arrays[2])
                .putExtra(MANAGER + "DESCRIPTIONS_RES_ID", arrays[3])
                .putExtra(MANAGER + "TRACK_TYPES_RES_ID", arrays[4])
                .putExtra(MANAGER + "SAVE_AFTER_EXPANDING", true));
    }

    private void showTracks() {
        Playlist playlist = getCurrentPlaylist();
        if (playlist != null) {
            list.setAdapter(new ArrayAdapter<AudioItem>(this, android.R.layout.simple_list_item_1, playlist.tracks));
        }
    }

    AudioItem getTrack(int position) {
        return (AudioItem) list.getItemAtPosition(position);
    }

    /**
     * Plays the track at position, with the list's tracks for SKIP.
     */
    AudioItem play(int position) {
        AudioItem item = getTrack(position);
        startService(new Intent(SOUNDBOARD + "PLAY", null, this, SoundboardService.class)
                .putExtra(AudioService.EXTRA_CURRENT_ITEM, item)
                .putParcelableArrayListExtra(AudioService.EXTRA_ITEMS, new ArrayList<AudioItem>(getCurrentPlaylist().tracks)));
        return item;
    }

    void showPausePlayControls() {
        controls.show();
    }

    /**
     * Looks up the track info that the item's track type has: a stream's figures, a file's tags,
     * or none, in which case showTask runs. A failed figures lookup ends in errorTask.
     */
    final void lookUpTrackInfo(AudioItem item, StreamInfoTask.TrackCallback streamCallback,
            TrackInfoCallback tagsCallback, Runnable showTask, final Runnable errorTask) {
        String url = item.getUrl(this);
        if (AudioItem.TYPE_STREAM.equals(item.trackType)) {
            new StreamInfoTask(url, streamCallback) {
                @Override
                protected void onPostExecute(ListenerStats stats) {
                    super.onPostExecute(stats);
                    if (stats == null) {
                        handler.post(errorTask);
                    }
                }
            }.execute();
        } else if (AudioItem.TYPE_FILE.equals(item.trackType)) {
            TrackInfo.getTrackInfo(url, tagsCallback);
        } else {
            handler.post(showTask);
        }
    }

    void setInfoText(int viewId, String text) {
        ((TextView) trackInfoView.findViewById(viewId)).setText(text);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 2:
            return new AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, null).create();
        case 3:
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            return dialog;
        default:
            return super.onCreateDialog(id);
        }
    }
}
