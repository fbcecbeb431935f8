/*
 * Robolectric tests for the two audio list screens, Audio204847 and Audio204851. Each test sets
 * the current playlist on the screen's playlist manager before the activity is built, taps rows,
 * and then checks the track info dialog, the latest toast and fields the screen keeps. Stream
 * items play a LocalServer URL whose status page is served at "/7.html". AsyncTasks run inline
 * unless a test replaces the executor.
 */
package com.mivorio.dev614192.app679673;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a playlist from the given tracks in order, so row positions in the screen match
     * argument positions.
     */
    private Playlist playlist(AudioItem... tracks) {
        Playlist playlist = new Playlist("test", "Test");
        for (AudioItem track : tracks) {
            playlist.tracks.add(track);
        }
        return playlist;
    }

    /**
     * Serves the given text as the stream's status page; the assertions on the stored page text
     * show this is what the screens read.
     */
    private AudioItem stream(String statusPage) {
        server.serve("/7.html", "text/html", statusPage.getBytes());
        return new AudioItem(server.url("/stream/"), "Radio", "Live", "stream", null);
    }

    private static <T extends ActionBarListActivity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume, and the idle delivers work
        // posted during those steps.
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(ActionBarListActivity activity, int position) {
        // Clicks the row with no view; the idle lets the look-up results and dialog updates posted
        // to the main looper arrive.
        activity.list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String info(ActionBarListActivity activity, int viewId) {
        return ((TextView) activity.trackInfoView.findViewById(viewId)).getText().toString();
    }

    private static void assertTrackInfoShown() {
        // Checks that the latest dialog is showing and holds the track info layout, found by its
        // info_name view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.info_name) != null);
    }

    @Test
    public void screenExpandsItsPlaylistWhenNoSavedFileLoads() throws Exception {
        // With no current playlist, the screen starts the playlist manager; only that manager's
        // intents are handled here, and they must end in SAVED status with a three-track list.
        Audio204851_PlaylistManager.setCurrentPlaylist(null);
        Audio204851 activity = open(Audio204851.class);
        Audio204851_PlaylistManager manager = Robolectric.buildService(Audio204851_PlaylistManager.class).create().get();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(Audio204851_PlaylistManager.class.getName())) {
                manager.onHandleIntent(intent);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(PlaylistStatus.SAVED, Audio204851_PlaylistManager.readStatus(app));
        assertEquals(3, activity.list.getCount());
        assertEquals("Applause", activity.getTrack(0).title);
    }

    @Test
    public void streamFiguresReachTheTrackInfoDialog() throws Exception {
        // The expected details text takes its song from the seventh field ("Great Song") and its
        // numbers from the first (7) and sixth (128).
        AudioItem radio = stream("<html><body>7,1,9,100,5,128,Great Song</body></html>");
        radio.imageUrl = "images/streams.png";
        // A second server on the port of media_base_url answers the image request, since the
        // item's image path is relative.
        LocalServer media = new LocalServer(new URL(app.getString(R.string.media_base_url)).getPort());
        media.serve("/images/streams.png", "image/png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_play.png")));
        Audio204847_PlaylistManager.setCurrentPlaylist(playlist(radio));
        Audio204847 activity = open(Audio204847.class);
        tap(activity, 0);
        ImageView image = activity.trackInfoView.findViewById(R.id.info_image);
        // The image loads off the main thread, so this polls for up to about 10 s.
        for (int wait = 0; wait < 1000 && image.getDrawable() == null; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        media.stop();
        assertTrue(image.getDrawable() != null);
        Intent play = shadowOf(app).getNextStartedService();
        // Other started services are skipped until the SoundboardService intent, which must carry
        // the tapped item.
        while (!play.getComponent().getClassName().equals(SoundboardService.class.getName())) {
            play = shadowOf(app).getNextStartedService();
        }
        assertEquals("Radio", ((AudioItem) play.getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM)).title);
        assertTrackInfoShown();
        assertTrue(activity.trackInfoAvailable);
        assertEquals("Radio", info(activity, R.id.info_name));
        assertEquals(app.getString(R.string.stream_details, "Great Song", 7, 128), info(activity, R.id.info_details));
        assertEquals(View.VISIBLE, activity.controls.getVisibility());
    }

    @Test
    public void aPageThatIsNotAStatusPageKeepsItsTextAndShowsTheError() throws Exception {
        Audio204847_PlaylistManager.setCurrentPlaylist(playlist(stream("<html>Welcome</html>")));
        Audio204847 activity = open(Audio204847.class);
        tap(activity, 0);
        // The page is not a status line, so the screen keeps its text, with a newline appended,
        // and reports the error as a toast.
        assertEquals("<html>Welcome</html>\n", activity.trackStatusMessage);
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.trackInfoAvailable);
    }

    @Test
    public void aStreamThatIsDownKeepsItsPageAndShowsTheError() throws Exception {
        // A status line whose first field is 0 stands for a stream that is down; the screen keeps
        // the page text and shows no track info.
        Audio204851_PlaylistManager.setCurrentPlaylist(playlist(stream("0,0,3,100,1,128,")));
        Audio204851 activity = open(Audio204851.class);
        tap(activity, 0);
        assertEquals("0,0,3,100,1,128,\n", activity.lastBadHtml);
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.showingTrackInfo);
    }

    @Test
    public void fileTracksShowTheirTagsOrBlanks() throws Exception {
        AudioItem tagged = new AudioItem(server.url("/tagged.mp3"), "Tagged", "With tags", "file", null);
        AudioItem plain = new AudioItem(server.url("/plain.mp3"), "Plain", "No tags", "file", null);
        AudioItem sound = new AudioItem(server.url("/bell.mp3"), "Bell", "One ring", "sound", null);
        ShadowMediaMetadataRetriever.addMetadata(tagged.url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(tagged.url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(tagged.url, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        Audio204851_PlaylistManager.setCurrentPlaylist(playlist(tagged, plain, sound));
        Audio204851 activity = open(Audio204851.class);

        tap(activity, 0);
        assertTrackInfoShown();
        assertEquals("Artist", info(activity, R.id.info_artist));
        assertEquals("1999", info(activity, R.id.info_year));
        assertEquals("With tags", info(activity, R.id.info_description));
        // File tracks hide the refresh control.
        assertEquals(View.GONE, activity.findViewById(R.id.refresh).getVisibility());

        tap(activity, 1);
        assertEquals("Plain", info(activity, R.id.info_name));
        // Tags that are missing show as empty text rather than keeping the previous track's
        // values.
        assertEquals("", info(activity, R.id.info_artist));

        tap(activity, 2);
        assertEquals("One ring", info(activity, R.id.info_description));
        assertTrue(activity.showingTrackInfo);
        assertEquals(View.VISIBLE, activity.controls.getVisibility());
    }

    @Test
    public void theLoadingTimerEndsALookUpThatTakesTooLong() throws Exception {
        // This executor drops every task, so the look-up never finishes; only the loading timer
        // can end it.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Audio204847_PlaylistManager.setCurrentPlaylist(playlist(stream("1,1,1,1,1,1,Song")));
        Audio204847 activity = open(Audio204847.class);
        tap(activity, 0);
        assertTrue(ShadowToast.getTextOfLatestToast() == null);
        // 20 s of looper time lets the timer fire, and the error toast appears only then.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.trackInfoAvailable);
    }
}
