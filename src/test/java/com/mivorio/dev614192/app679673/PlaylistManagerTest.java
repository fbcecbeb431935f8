/*
 * Runs the same playlist scenarios against both playlist manager services through the inner
 * Manager wrapper. The wrapper builds each service under Robolectric, builds action intents from
 * the manager's name, and calls its protected onHandleIntent by reflection, so every action
 * finishes before the next line runs. Results are read back through the manager's static status
 * and current playlist and through the action of the last broadcast the application recorded. The
 * shared helpers saveThenLoadFresh and expandAndSave hold the round-trip scenarios. The remaining
 * tests reuse those helpers to check file age, bad file names and contents, cancelling, and acting
 * with no current playlist.
 */
package com.mivorio.dev614192.app679673;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Every extra key is this prefix plus a name such as FILENAME or MAX_AGE_MILLISECS. It is the
     * same for both managers, unlike the action and broadcast names, which carry the manager's
     * name.
     */
    private static final String EXTRA = "com.mivorio.dev614192.app679673.PlaylistManager.extra.";
    /**
     * One hour in milliseconds, 3,600,000. The product is computed in int, which is still well
     * inside range.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();

    /** One of the two managers, run through its own intents. */
    private final class Manager {
        final String name;
        final IntentService service;

        Manager(Class<? extends IntentService> type, String name) {
            this.name = name;
            // create() runs the service's onCreate, so the returned instance is ready to handle
            // intents.
            this.service = Robolectric.buildService(type).create().get();
        }

        Intent intent(String action) {
            return new Intent("com.mivorio.dev614192.app679673." + name + ".PlaylistManager.action." + action);
        }

        /**
         * Uses reflection because onHandleIntent is protected. Calling it directly runs the work
         * on the test thread instead of a worker thread, so status and broadcasts are already set
         * when handle returns.
         */
        void handle(Intent intent) throws Exception {
            Method onHandleIntent = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service, intent);
        }

        void cancel() {
            // CANCEL goes through onStartCommand rather than handle. The cancel test expects it to
            // mark later loads and expands as cancelled.
            service.onStartCommand(intent("CANCEL"), 0, 1);
        }

        PlaylistStatus status() {
            // The two classes expose their status under different method names, getStatus and
            // readStatus, so the wrapper picks one by the service's class.
            return service instanceof Audio204847_PlaylistManager ? Audio204847_PlaylistManager.getStatus(app)
                    : Audio204851_PlaylistManager.readStatus(app);
        }

        Playlist current() {
            return service instanceof Audio204847_PlaylistManager ? Audio204847_PlaylistManager.getCurrentPlaylist()
                    : Audio204851_PlaylistManager.getCurrentPlaylist();
        }

        /**
         * Sets the static current playlist on both classes, so callers need not know which manager
         * they hold. It also overwrites the other class's playlist.
         */
        void setCurrent(Playlist playlist) {
            Audio204847_PlaylistManager.setCurrentPlaylist(playlist);
            Audio204851_PlaylistManager.setCurrentPlaylist(playlist);
        }

        String lastBroadcast() {
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            Intent last = broadcasts.get(broadcasts.size() - 1);
            // Fails if the newest broadcast came from the other manager. If no broadcast was
            // recorded at all, get throws instead.
            assertTrue(last.getAction().startsWith("com.mivorio.dev614192.app679673." + name + ".PlaylistManager.broadcast."));
            // Keeps the text after the last dot; for example, a broadcast action ending in
            // broadcast.PLAYLIST_SAVED gives PLAYLIST_SAVED.
            return last.getAction().substring(last.getAction().lastIndexOf('.') + 1);
        }

        void load(String file, long maxAge) throws Exception {
            handle(intent("LOAD").putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
        }
    }

    private Manager manager204847() {
        return new Manager(Audio204847_PlaylistManager.class, "Audio204847");
    }

    private Manager manager204851() {
        return new Manager(Audio204851_PlaylistManager.class, "Audio204851");
    }

    /**
     * The second track has a null description and a null image, so the round trip also checks that
     * nulls survive saving and loading.
     */
    private static Playlist playlist() {
        Playlist playlist = new Playlist("mix", "Mix");
        playlist.artwork = "images/mix.png";
        playlist.album = "Album";
        playlist.tracks.add(new AudioItem("a.mp3", "A", "First", "file", "images/a.png"));
        playlist.tracks.add(new AudioItem("b/", "B", null, "stream", null));
        return playlist;
    }

    private void saveThenLoadFresh(Manager manager) throws Exception {
        manager.setCurrent(playlist());
        manager.handle(manager.intent("SAVE").putExtra(EXTRA + "FILENAME", "mix.json"));
        assertEquals(PlaylistStatus.SAVED, manager.status());
        assertEquals("PLAYLIST_SAVED", manager.lastBroadcast());
        // Clears the playlist held in memory, so every value asserted after the load must have
        // come from mix.json.
        manager.setCurrent(null);

        manager.load("mix.json", HOUR);
        assertEquals(PlaylistStatus.FRESH, manager.status());
        assertEquals("PLAYLIST_LOADED", manager.lastBroadcast());
        Playlist loaded = manager.current();
        assertEquals("Mix", loaded.title);
        assertEquals("images/mix.png", loaded.artwork);
        assertEquals("Album", loaded.album);
        assertEquals(2, loaded.tracks.size());
        assertEquals("First", loaded.tracks.get(0).description);
        assertEquals("images/a.png", loaded.tracks.get(0).imageUrl);
        assertEquals("stream", loaded.tracks.get(1).trackType);
        assertNull(loaded.tracks.get(1).description);
    }

    private void expandAndSave(Manager manager, String prefix) throws Exception {
        Playlist source = new Playlist(prefix, "Source");
        source.artwork = "images/art.png";
        manager.setCurrent(source);
        // Chooses the four resource arrays that match the prefix. Any prefix other than
        // audio204847 gets the audio204851 arrays.
        int[] arrays = prefix.equals("audio204847")
                ? new int[] { R.array.audio204847_files, R.array.audio204847_titles, R.array.audio204847_descriptions, R.array.audio204847_track_types }
                : new int[] { R.array.audio204851_files, R.array.audio204851_titles, R.array.audio204851_descriptions, R.array.audio204851_track_types };
        manager.handle(manager.intent("EXPAND").putExtra(EXTRA + "FILES_RES_ID", arrays[0])
                .putExtra(EXTRA + "TITLES_RES_ID", arrays[1]).putExtra(EXTRA + "DESCRIPTIONS_RES_ID", arrays[2])
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", arrays[3]).putExtra(EXTRA + "FILENAME", "expanded.json")
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
        assertEquals(PlaylistStatus.SAVED, manager.status());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Saving follows the expansion and broadcasts last, so the expansion broadcast is second
        // from the end.
        assertTrue(broadcasts.get(broadcasts.size() - 2).getAction().endsWith(".PLAYLIST_EXPANDED"));
        Playlist expanded = manager.current();
        assertEquals(prefix, expanded.id);
        // The expanded playlist keeps the source id and gets three tracks from the resource
        // arrays. The first track's image is taken from the playlist's artwork.
        assertEquals(3, expanded.tracks.size());
        assertEquals(app.getResources().getStringArray(arrays[1])[2], expanded.tracks.get(2).title);
        assertEquals("images/art.png", expanded.tracks.get(0).imageUrl);
        assertTrue(app.getFileStreamPath("expanded.json").exists());
    }

    @Test
    public void bothManagersSaveAndLoadAFreshPlaylist() throws Exception {
        saveThenLoadFresh(manager204847());
        saveThenLoadFresh(manager204851());
    }

    @Test
    public void bothManagersExpandTheCurrentPlaylistFromResourcesAndSaveIt() throws Exception {
        expandAndSave(manager204847(), "audio204847");
        expandAndSave(manager204851(), "audio204851");
    }

    @Test
    public void staleFutureDatedAndUncheckedAges() throws Exception {
        Manager manager = manager204851();
        saveThenLoadFresh(manager);
        // Backdates the file two hours, so the one-hour limit on the next load makes it STALE and
        // it is not loaded.
        app.getFileStreamPath("mix.json").setLastModified(System.currentTimeMillis() - 2 * HOUR);
        manager.load("mix.json", HOUR);
        assertEquals(PlaylistStatus.STALE, manager.status());
        assertEquals("PLAYLIST_NOT_LOADED", manager.lastBroadcast());
        // A maximum age of 0 skips the age check, so the same two-hour-old file loads as FRESH.
        manager.load("mix.json", 0);
        assertEquals(PlaylistStatus.FRESH, manager.status());
        // A modification time one hour in the future still counts as STALE, even though the
        // two-hour limit is larger.
        app.getFileStreamPath("mix.json").setLastModified(System.currentTimeMillis() + HOUR);
        manager.load("mix.json", 2 * HOUR);
        assertEquals(PlaylistStatus.STALE, manager.status());
    }

    @Test
    public void missingEmptyNamedAndUnreadableFiles() throws Exception {
        Manager manager = manager204847();
        manager.load("missing.json", HOUR);
        assertEquals(PlaylistStatus.NOT_FOUND, manager.status());
        assertEquals("PLAYLIST_NOT_LOADED", manager.lastBroadcast());
        // An empty file name gives ERROR_LOADING with an ERROR broadcast, not NOT_FOUND.
        manager.load("", HOUR);
        assertEquals(PlaylistStatus.ERROR_LOADING, manager.status());
        assertEquals("ERROR", manager.lastBroadcast());
        // Mode 0 is Context.MODE_PRIVATE; the file exists but does not hold a playlist, which
        // gives ERROR_LOADING.
        FileOutputStream out = app.openFileOutput("bad.json", 0);
        out.write("not a playlist".getBytes("UTF-8"));
        out.close();
        manager.load("bad.json", HOUR);
        assertEquals(PlaylistStatus.ERROR_LOADING, manager.status());
    }

    @Test
    public void cancelEndsLoadsAndExpands() throws Exception {
        Manager manager = manager204851();
        expandAndSave(manager, "audio204851");
        // The cancel outlasts the request it arrived with: both the load and the bare EXPAND after
        // it report cancelled.
        manager.cancel();
        manager.load("expanded.json", HOUR);
        assertEquals(PlaylistStatus.CANCELLED_LOADING, manager.status());
        manager.handle(manager.intent("EXPAND"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, manager.status());
        assertEquals("ERROR", manager.lastBroadcast());
    }

    @Test
    public void expandAndSaveWithoutAPlaylist() throws Exception {
        Manager manager = manager204847();
        manager.setCurrent(null);
        // With no current playlist and no extras, EXPAND gives ERROR_EXPANDING. The SAVE that
        // follows gives ERROR_SAVING and broadcasts ERROR.
        manager.handle(manager.intent("EXPAND"));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, manager.status());
        manager.handle(manager.intent("SAVE").putExtra(EXTRA + "FILENAME", "none.json"));
        assertEquals(PlaylistStatus.ERROR_SAVING, manager.status());
        assertEquals("ERROR", manager.lastBroadcast());
    }
}
