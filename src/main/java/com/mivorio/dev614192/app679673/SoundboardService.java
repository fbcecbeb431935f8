/*
 * Soundboard playback service built on AudioService. It names its own play, pause, stop, skip and
 * rewind action strings, reports media usage and music content type, and routes incoming start
 * intents to the inherited playback methods. The start, pause, resume, completion, progress and
 * URL-change hooks are empty, so this subclass keeps no extra state of its own. Replaying the
 * sound that is already playing seeks it to zero before the inherited play runs. When the player
 * is prepared, the state moves to Playing and a notification titled with the playing label is
 * shown.
 */
package com.mivorio.dev614192.app679673;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    protected final void onPlaybackStarted() {}

    @Override
    protected final void onPlaybackResumed() {}

    @Override
    protected final void onPlaybackCompleted() {}

    @Override
    protected final void onProgress(String url, long position) {}

    @Override
    protected final void onPlaybackPaused() {}

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that wraps this service instance.
        return new ServiceBinder<SoundboardService>(this);
    }

    @Override
    final int getPlaybackType() {
        return AudioAttributes.USAGE_MEDIA;
    }

    @Override
    protected final void onUrlChanged(String url) {}

    @Override
    public final String getPlayAction() {
        return "com.mivorio.dev614192.app679673.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev614192.app679673.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev614192.app679673.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev614192.app679673.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev614192.app679673.soundboard.action.REWIND";
    }

    @Override
    final void play(final Intent intent) {
        // A sound that is already playing restarts from the beginning
        if ((state == PlaybackState.Playing) && (player != null) && player.isSupported(PlayerControl.PlayerCommand.SEEK_TO)) {
            player.seekTo(0);
        }
        // Runs in every case, so a player that is not playing or cannot seek simply gets the
        // inherited play behaviour without the restart.
        super.play(intent);
    }

    @Override
    final int getSourceType() {
        return AudioAttributes.CONTENT_TYPE_MUSIC;
    }

    @Override
    final void resetState() {
        // Acts only when the source has moved away from DEFAULT and a focus helper exists; if the
        // focus request fails, sourceType is left unchanged so a later call tries again.
        if ((sourceType != SourceType.DEFAULT) && (focus != null)) {
            if (focus.request(AudioManager.STREAM_MUSIC)) {
                sourceType = SourceType.DEFAULT;
            }
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        setState(PlaybackState.Playing);
        // The text is the current title followed by a space and the playing label in parentheses.
        updateNotification(getTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        showNotification();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent, or an action that matches none of the branches below, is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev614192.app679673.soundboard.action.PLAY".equals(action)) {
                play(intent);
            } else if ("com.mivorio.dev614192.app679673.soundboard.action.PAUSE".equals(action)) {
                pause(true);
            } else if ("com.mivorio.dev614192.app679673.soundboard.action.SKIP".equals(action)) {
                skip();
            } else if ("com.mivorio.dev614192.app679673.soundboard.action.STOP".equals(action)) {
                stop();
            } else if ("com.mivorio.dev614192.app679673.soundboard.action.REWIND".equals(action)) {
                rewind();
            } else if ("com.mivorio.dev614192.app679673.soundboard.action.URL".equals(action)) {
                // The URL, PAUSE_IF_PLAYING and PLAY_IF_PAUSED actions are handled here even
                // though, unlike the five above, no getter exposes their strings.
                loadUrl(intent);
            } else if ("com.mivorio.dev614192.app679673.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            } else if ("com.mivorio.dev614192.app679673.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                resumeIfPaused(intent);
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }
}
