/*
 * Wraps a MediaPlayer in PlayerControl, which tracks the player's state so that play, pause and
 * rewind only issue commands that state allows. start() prepares a URL asynchronously. Once
 * preparation ends, PlayerControl starts the player, and then onPlaybackStarted and the service's
 * onPrepared run. Every setState broadcasts the state name with the current item and restarts the
 * progress runnable, which reports the position once a second while Playing. Subclasses supply the
 * actions, audio attributes and the hooks for start, pause, resume, completion, progress and URL
 * changes.
 */
package com.mivorio.dev614192.app679673;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

/**
 * Base of the playback services. It plays one AudioItem at a time in a MediaPlayer, holds audio
 * focus, shows the playback notification and broadcasts every state change with the current item.
 * A PLAY intent carries the item under EXTRA_CURRENT_ITEM and may carry the screen's tracks, which
 * SKIP steps through, under EXTRA_ITEMS.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener {
    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev614192.app679673.broadcast.STATE_CHANGED";
    static final String EXTRA_STATE = "com.mivorio.dev614192.app679673.extra.STATE";
    static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev614192.app679673.extra.CURRENT_ITEM";
    static final String EXTRA_ITEMS = "com.mivorio.dev614192.app679673.extra.ITEMS";
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;
    /**
     * The interval, in milliseconds, at which the progress runnable reports the position while
     * Playing.
     */
    private static final long PROGRESS_INTERVAL_MILLISECS = 1000;

    enum PlaybackState { Stopped, Preparing, Playing, Paused }

    /**
     * DEFAULT while the service holds audio focus, NO_FOCUS before it has asked for it and after
     * losing or giving it up.
     */
    enum SourceType { DEFAULT, NO_FOCUS }

    PlaybackState state = PlaybackState.Stopped;
    PlayerControl player;
    /**
     * pause(true), stop and any focus loss set this back to NO_FOCUS.
     */
    SourceType sourceType = SourceType.NO_FOCUS;
    AudioFocus focus;
    AudioItem currentItem;
    /**
     * Replaced only by a PLAY intent that has EXTRA_ITEMS. skip() looks up currentItem in this
     * list.
     */
    private ArrayList<AudioItem> items = new ArrayList<AudioItem>();
    private String notificationText = "";
    private final Handler handler = new Handler();

    /**
     * Posted once per setState. It reposts itself only while the state is Playing, so any other
     * state ends the loop.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (state == PlaybackState.Playing) {
                // Reports currentItem.url as stored, not the resolved URL that onUrlChanged
                // receives.
                onProgress(currentItem.url, player.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL_MILLISECS);
            }
        }
    };

    protected abstract void onPlaybackStarted();

    protected abstract void onPlaybackResumed();

    protected abstract void onPlaybackPaused();

    protected abstract void onPlaybackCompleted();

    protected abstract void onProgress(String url, long position);

    protected abstract void onUrlChanged(String url);

    /** The AudioAttributes usage that the player plays for. */
    abstract int getPlaybackType();

    /** The AudioAttributes content type of what the player plays. */
    abstract int getSourceType();

    /** Called before playback starts or resumes, to get the service ready to play. */
    abstract void resetState();

    public abstract String getPlayAction();

    public abstract String getPauseAction();

    public abstract String getStopAction();

    public abstract String getSkipAction();

    public abstract String getRewindAction();

    @Override
    public void onCreate() {
        super.onCreate();
        focus = new AudioFocus();
        // PlayerControl.onPrepared starts the player before calling this listener, so
        // onPlaybackStarted runs with playback already under way.
        player = new PlayerControl(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPlaybackStarted();
                AudioService.this.onPrepared(mp);
            }
        }, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stopped is broadcast before onPlaybackCompleted, and the notification leaves the
                // foreground. Unlike stop(), this does not call stopSelf.
                setState(PlaybackState.Stopped);
                onPlaybackCompleted();
                stopForeground(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The progress runnable is removed first, so it cannot read the player after release.
        handler.removeCallbacks(progress);
        player.release();
        focus.abandon();
        super.onDestroy();
    }

    /**
     * Plays the intent's item. The item that is current resumes when paused, and starts again when
     * stopped; no item means the current one.
     */
    void play(Intent intent) {
        // A missing EXTRA_ITEMS keeps the previous list, so SKIP still works after a PLAY that
        // names only the item.
        ArrayList<AudioItem> list = intent.getParcelableArrayListExtra(EXTRA_ITEMS);
        if (list != null) {
            items = list;
        }
        AudioItem item = intent.getParcelableExtra(EXTRA_CURRENT_ITEM);
        // resetState runs on every play, whichever branch follows, even when no branch applies.
        resetState();
        // Three cases: a different item starts from scratch; the same or no item resumes when
        // Paused and the player allows START; a Stopped service restarts currentItem. For example,
        // PLAY for the item that is already Playing matches none of them and does nothing.
        if (item != null && !item.equals(currentItem)) {
            start(item);
        } else if (state == PlaybackState.Paused && player.isSupported(PlayerControl.PlayerCommand.START)) {
            player.start();
            setState(PlaybackState.Playing);
            onPlaybackResumed();
            showNotification();
        } else if (state == PlaybackState.Stopped && currentItem != null) {
            start(currentItem);
        }
    }

    /**
     * Pauses playback; with abandonFocus the service also gives up audio focus.
     */
    void pause(boolean abandonFocus) {
        // Skipped unless the player is STARTED or PAUSED, for example while it is preparing. Focus
        // is still given up when abandonFocus asks for it.
        if (player.isSupported(PlayerControl.PlayerCommand.PAUSE)) {
            player.pause();
            setState(PlaybackState.Paused);
            onPlaybackPaused();
            showNotification();
        }
        if (abandonFocus) {
            focus.abandon();
            sourceType = SourceType.NO_FOCUS;
        }
    }

    /**
     * Called on focus loss. Only a Playing service pauses, and focus is not abandoned here.
     */
    void pauseIfPlaying() {
        if (state == PlaybackState.Playing) {
            pause(false);
        }
    }

    /**
     * Acts only when Paused. play then resumes the current item, or starts the intent's item if it
     * differs.
     */
    void resumeIfPaused(Intent intent) {
        if (state == PlaybackState.Paused) {
            play(intent);
        }
    }

    /**
     * Plays the track after the current one, or stops after the last.
     */
    void skip() {
        // indexOf gives -1 for an item that is not in the list, so next is 0 and playback stops.
        // With three items and the current one at index 2, next is 3, which is not below size, so
        // playback also stops.
        int next = items.indexOf(currentItem) + 1;
        if (next > 0 && next < items.size()) {
            start(items.get(next));
        } else {
            stop();
        }
    }

    void rewind() {
        if (player.isSupported(PlayerControl.PlayerCommand.SEEK_TO)) {
            // Seeks to the start without changing the state or sending a broadcast.
            player.seekTo(0);
        }
    }

    void stop() {
        // The player is reset, not released, so a later start() can prepare it again. Release
        // happens only in onDestroy.
        player.stop();
        setState(PlaybackState.Stopped);
        stopForeground(true);
        focus.abandon();
        sourceType = SourceType.NO_FOCUS;
        // The notification and focus are dropped before the service asks to stop itself.
        stopSelf();
    }

    /**
     * Loads the intent's item afresh, whatever is current.
     */
    void loadUrl(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_CURRENT_ITEM);
        if (item != null) {
            // Unlike play, this starts the item even when it equals currentItem. An intent with no
            // item does nothing, not even resetState.
            resetState();
            start(item);
        }
    }

    private void start(AudioItem item) {
        // currentItem is set before prepare, so after a failed prepare it is still the current
        // item and the Stopped broadcast carries it.
        currentItem = item;
        String url = item.getUrl(this);
        try {
            // Only failures raised synchronously reach the catch. Errors during the asynchronous
            // preparation are not seen here.
            player.prepare(url, getPlaybackType(), getSourceType());
        } catch (IOException e) {
            setState(PlaybackState.Stopped);
            return;
        }
        // Preparing is broadcast only after prepareAsync has been accepted. onUrlChanged receives
        // the resolved URL.
        setState(PlaybackState.Preparing);
        onUrlChanged(url);
    }

    /**
     * Sets the state and broadcasts it with the current item.
     */
    void setState(PlaybackState state) {
        this.state = state;
        sendBroadcast(new Intent(BROADCAST_STATE_CHANGED).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_STATE, state.name()).putExtra(EXTRA_CURRENT_ITEM, currentItem));
        // Removing before posting keeps at most one progress runnable queued, however often
        // setState is called.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    void updateNotification(String text) {
        notificationText = text;
    }

    /**
     * Shows the playback notification with the text last set, in the foreground.
     */
    void showNotification() {
        // Notification channels exist only from API 26. Creating a channel again with the same ID
        // only updates it.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Decides the middle action: Playing shows pause with the pause action, and any other
        // state shows play with the play action.
        boolean playing = state == PlaybackState.Playing;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText);
        addAction(builder, android.R.drawable.ic_media_previous, R.string.rewind, getRewindAction());
        addAction(builder, playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                playing ? R.string.pause : R.string.play, playing ? getPauseAction() : getPlayAction());
        addAction(builder, android.R.drawable.ic_media_next, R.string.skip, getSkipAction());
        addAction(builder, android.R.drawable.ic_menu_close_clear_cancel, R.string.stop, getStopAction());
        // Uses the same NOTIFICATION_ID every time, so each call replaces the earlier
        // notification.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private void addAction(NotificationCompat.Builder builder, int icon, int title, String action) {
        // Each intent targets this concrete service class with its own action string. Request code
        // 0 is shared, but the differing actions keep the PendingIntents distinct.
        builder.addAction(icon, getString(title), PendingIntent.getService(this, 0,
                new Intent(action, null, this, getClass()), PendingIntent.FLAG_IMMUTABLE));
    }

    String getTitle() {
        return currentItem != null ? currentItem.title : "";
    }

    /**
     * Audio focus for this service. Losing it pauses playback, and the next play asks again.
     */
    final class AudioFocus implements AudioManager.OnAudioFocusChangeListener {
        private final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        /**
         * True only when focus is granted immediately. Any other result gives false.
         */
        boolean request(int streamType) {
            return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        void abandon() {
            audioManager.abandonAudioFocus(this);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Every focus-loss code is negative, including transient and can-duck losses, so even
            // a short loss marks NO_FOCUS and pauses. Gains are ignored.
            if (focusChange < 0) {
                sourceType = SourceType.NO_FOCUS;
                pauseIfPlaying();
            }
        }
    }

    /**
     * A MediaPlayer that knows its own state, so that it is only given commands that the state
     * allows. It starts playing as soon as it is prepared.
     */
    static final class PlayerControl implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

        private enum PlayerState { IDLE, PREPARING, STARTED, PAUSED, COMPLETED }

        enum PlayerCommand {
            /**
             * No command allows IDLE or PREPARING, so nothing but prepare or stop reaches the
             * player until it has been started once.
             */
            START(PlayerState.PAUSED, PlayerState.COMPLETED),
            PAUSE(PlayerState.STARTED, PlayerState.PAUSED),
            SEEK_TO(PlayerState.STARTED, PlayerState.PAUSED, PlayerState.COMPLETED);

            private final EnumSet<PlayerState> states;

            PlayerCommand(PlayerState... states) {
                // EnumSet.copyOf needs at least one state, and each command lists one or more.
                this.states = EnumSet.copyOf(Arrays.asList(states));
            }
        }

        private final MediaPlayer mediaPlayer = new MediaPlayer();
        private final MediaPlayer.OnPreparedListener preparedListener;
        private final MediaPlayer.OnCompletionListener completionListener;
        private PlayerState playerState = PlayerState.IDLE;

        PlayerControl(MediaPlayer.OnPreparedListener preparedListener, MediaPlayer.OnCompletionListener completionListener) {
            this.preparedListener = preparedListener;
            this.completionListener = completionListener;
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }

        boolean isSupported(PlayerCommand command) {
            return command.states.contains(playerState);
        }

        void prepare(String url, int usage, int contentType) throws IOException {
            // reset returns the player to its idle state from any state, so the same MediaPlayer
            // can take a new data source.
            mediaPlayer.reset();
            playerState = PlayerState.IDLE;
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build());
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // Set only after prepareAsync returns. If setDataSource throws, the state stays IDLE.
            playerState = PlayerState.PREPARING;
        }

        void start() {
            mediaPlayer.start();
            playerState = PlayerState.STARTED;
        }

        void pause() {
            mediaPlayer.pause();
            playerState = PlayerState.PAUSED;
        }

        void seekTo(int position) {
            mediaPlayer.seekTo(position);
        }

        void stop() {
            mediaPlayer.reset();
            playerState = PlayerState.IDLE;
        }

        void release() {
            mediaPlayer.release();
        }

        long getCurrentPosition() {
            return mediaPlayer.getCurrentPosition();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Marks STARTED before the service's listener runs.
            start();
            preparedListener.onPrepared(mp);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // COMPLETED lets START and SEEK_TO through again.
            playerState = PlayerState.COMPLETED;
            completionListener.onCompletion(mp);
        }
    }
}
