/*
 * Drives SoundboardService through its start intents and checks its state, current item, player
 * position, foreground notification and broadcasts. createService registers the two fixture tracks
 * with the media player shadow before building the service. send delivers each intent through
 * onStartCommand and then runs the main looper, so posted work is done before the assertions. The
 * static helpers are package-private and take any AudioService, so other tests in the package can
 * reuse them.
 */
package com.mivorio.dev614192.app679673;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    /**
     * Both fixtures have an empty description, the "sound" type and no image; only their file and
     * title differ.
     */
    static final AudioItem ONE = new AudioItem("audio/one.mp3", "One", "", "sound", null);
    static final AudioItem TWO = new AudioItem("audio/two.mp3", "Two", "", "sound", null);

    private SoundboardService service;

    /** Registers ONE and TWO with the media player shadow and creates the service. */
    static SoundboardService createService() {
        Context context = RuntimeEnvironment.getApplication();
        for (AudioItem item : Arrays.asList(ONE, TWO)) {
            // MediaInfo(60000, 0) gives each source a 60-second duration and no preparation delay,
            // so playback can start as soon as the looper runs. The registration comes before the
            // service is created, so the shadow knows each source before the service can set it on
            // a player.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getUrl(context)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        return Robolectric.buildService(SoundboardService.class).create().get();
    }

    static Intent action(String name) {
        return new Intent("com.mivorio.dev614192.app679673.soundboard.action." + name);
    }

    static void send(AudioService service, Intent intent) {
        service.onStartCommand(intent, 0, 1);
        // Runs every task queued on the main looper, including player callbacks and state
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        service = createService();
    }

    private void play(AudioItem item) {
        // PLAY carries both the item to start and the full list; the list order is what SKIP
        // follows to find the next track.
        send(service, action("PLAY").putExtra(AudioService.EXTRA_CURRENT_ITEM, item)
                .putParcelableArrayListExtra(AudioService.EXTRA_ITEMS, new ArrayList<AudioItem>(Arrays.asList(ONE, TWO))));
    }

    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void playReachesPlayingWithTheNotificationAndABroadcast() {
        play(ONE);
        assertEquals(AudioService.PlaybackState.Playing, service.state);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("One (playing)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent broadcast = lastBroadcast();
        assertEquals("com.mivorio.dev614192.app679673.broadcast.STATE_CHANGED", broadcast.getAction());
        assertEquals("Playing", broadcast.getStringExtra("com.mivorio.dev614192.app679673.extra.STATE"));
        assertEquals(ONE, broadcast.getParcelableExtra("com.mivorio.dev614192.app679673.extra.CURRENT_ITEM"));
    }

    @Test
    public void playOfThePlayingTrackRestartsIt() {
        play(ONE);
        // Advancing the clock three seconds moves the shadow player's position to 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(3000, service.player.getCurrentPosition());
        play(ONE);
        // A second PLAY of the item already playing is not ignored: it restarts the track from 0.
        assertEquals(0, service.player.getCurrentPosition());
        assertEquals(AudioService.PlaybackState.Playing, service.state);
    }

    @Test
    public void pauseAndTheConditionalActionsWorkOnlyInTheirStates() {
        send(service, action("PLAY_IF_PAUSED").putExtra(AudioService.EXTRA_CURRENT_ITEM, TWO));
        // PLAY_IF_PAUSED does nothing when nothing has played yet, so no item is set.
        assertNull(service.currentItem);
        play(ONE);
        send(service, action("PLAY_IF_PAUSED").putExtra(AudioService.EXTRA_CURRENT_ITEM, TWO));
        // While ONE plays, PLAY_IF_PAUSED with TWO neither switches tracks nor restarts.
        assertEquals(ONE, service.currentItem);
        send(service, action("PAUSE"));
        assertEquals(AudioService.PlaybackState.Paused, service.state);
        int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        send(service, action("PAUSE_IF_PLAYING"));
        // PAUSE_IF_PLAYING in the Paused state sends no broadcast, so the recorded count is
        // unchanged.
        assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        send(service, action("PLAY_IF_PAUSED").putExtra(AudioService.EXTRA_CURRENT_ITEM, ONE));
        assertEquals(AudioService.PlaybackState.Playing, service.state);
        send(service, action("PAUSE_IF_PLAYING"));
        assertEquals(AudioService.PlaybackState.Paused, service.state);
        // PLAY without extras resumes the current item instead of clearing it.
        send(service, action("PLAY"));
        assertEquals(AudioService.PlaybackState.Playing, service.state);
        assertEquals(ONE, service.currentItem);
    }

    @Test
    public void skipPlaysTheNextTrackAndStopsAfterTheLast() {
        play(ONE);
        send(service, action("SKIP"));
        assertEquals(TWO, service.currentItem);
        assertEquals(AudioService.PlaybackState.Playing, service.state);
        send(service, action("SKIP"));
        // Skipping past TWO, the last track in the list, stops playback.
        assertEquals(AudioService.PlaybackState.Stopped, service.state);
    }

    @Test
    public void stopAndRewind() {
        play(TWO);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        send(service, action("REWIND"));
        assertEquals(0, service.player.getCurrentPosition());
        send(service, action("STOP"));
        assertEquals(AudioService.PlaybackState.Stopped, service.state);
        assertEquals("Stopped", lastBroadcast().getStringExtra("com.mivorio.dev614192.app679673.extra.STATE"));
    }

    @Test
    public void refusedFocusKeepsTheSourceTypeUntilGranted() {
        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The next focus request fails, so starting playback records NO_FOCUS as the source type.
        shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        play(ONE);
        assertEquals(AudioService.SourceType.NO_FOCUS, service.sourceType);
        send(service, action("PAUSE"));
        shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        // Focus is granted on the following request, so this PLAY changes the source type to
        // DEFAULT.
        send(service, action("PLAY"));
        assertEquals(AudioService.SourceType.DEFAULT, service.sourceType);
    }
}
