/*
 * Robolectric tests for AudioCacheService, run against a LocalServer that serves a short audio
 * body. Each test asks the cache for a URL, then runs by hand every service the cache started and
 * idles the main looper. The listener's recorded states and the shadow application's recorded
 * broadcasts can then be checked in order. The tests cover completed, refused and cancelled
 * downloads, deleting files, and saving or loading the cache under named files. setUp mounts
 * external storage, because a download is refused while storage is removed, and makes AsyncTask
 * work run inline on the calling thread.
 */
package com.mivorio.dev614192.app679673;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.mivorio.dev614192.app679673.CacheItem.CacheItemState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Shared prefixes for the service's action, broadcast and extra names; tests append suffixes
     * such as "SAVE_CACHE", "DOWNLOADED" or "FILENAME" to build the full names.
     */
    private static final String ACTION = "com.mivorio.dev614192.app679673.AudioCache.action.";
    private static final String BROADCAST = "com.mivorio.dev614192.app679673.AudioCache.broadcast.";
    private static final String EXTRA = "com.mivorio.dev614192.app679673.extra.";
    /**
     * Served as audio/mpeg and compared byte for byte with the cached file after a download.
     */
    private static final byte[] AUDIO = "ID3 audio bytes".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names of the states the cache reports to its listener, in the order they arrive; a full
     * download expects [QUEUED, DOWNLOADING, DOWNLOADED].
     */
    private final List<String> changes = new ArrayList<String>();
    private LocalServer server;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask work then runs synchronously when it is executed, so its results are posted
        // before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new LocalServer();
        server.serve("/a.mp3", "audio/mpeg", AUDIO);
        cache = startCache();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private AudioCacheService startCache() {
        // The service is built once and fetched back through its binder, so the listener is set on
        // the instance the tests drive; savedCacheLoadsWithTheSameItems calls this again to get a
        // fresh service with no items.
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        ((ServiceBinder<AudioCacheService>) service.onBind(new Intent())).getService().setListener(new CacheStateListener() {
            @Override
            public void onStateChanged(String uri, CacheItemState state) {
                changes.add(state.name());
            }
        });
        return service;
    }

    /** Runs each service that was started, as the system would, with the broadcasts that follow. */
    private void runStartedServices() throws Exception {
        // Drains the started-service queue, including intents that earlier intents start.
        // AudioCacheService intents go to the existing cache so its in-memory items are shared;
        // any other class is built as a new IntentService and handled on this thread. Idling after
        // each intent delivers what it posted to the main looper before the next intent runs.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (type == AudioCacheService.class) {
                cache.onStartCommand(intent, 0, 1);
            } else {
                IntentService service = (IntentService) Robolectric.buildService(type.asSubclass(IntentService.class)).create().get();
                handle(service, intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void handle(IntentService service, Intent intent) throws Exception {
        // getDeclaredMethod looks only at the concrete class, so the service must declare
        // onHandleIntent itself; setAccessible is needed because the method is protected.
        Method onHandleIntent = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
    }

    /**
     * Returns the latest broadcast whose action starts with the prefix, or null if there is none;
     * a short prefix such as BROADCAST + "D" matches any action beginning with D.
     */
    private Intent lastBroadcast(String prefix) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(prefix)) {
                found = intent;
            }
        }
        return found;
    }

    private String download(String path) throws Exception {
        String url = server.url(path);
        // The request must be accepted; the test below checks that, with the last argument true,
        // the DOWNLOADED broadcast carries AUTOPLAY true.
        assertTrue(cache.downloadFile(url, false, true));
        runStartedServices();
        return url;
    }

    @Test
    public void downloadEndsDownloadedWithTheFileInTheCache() throws Exception {
        String url = download("/a.mp3");
        assertEquals(CacheItemState.DOWNLOADED, cache.getState(url));
        assertTrue(cache.isCached(url));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(cache.getFilePath(url)).toPath()));
        assertTrue(cache.getFilePath(url).startsWith(cache.getDirectory()));
        // The temporary download file is gone once the download completes.
        assertFalse(new File(cache.getTempPath(url)).exists());
        Intent downloaded = lastBroadcast(BROADCAST);
        assertEquals(BROADCAST + "DOWNLOADED", downloaded.getAction());
        assertTrue(downloaded.getBooleanExtra(EXTRA + "AUTOPLAY", false));
        assertEquals("[QUEUED, DOWNLOADING, DOWNLOADED]", changes.toString());
        assertEquals("DOWNLOADED", lastBroadcast(BROADCAST + "STATUS_CHANGE").getStringExtra(EXTRA + "STATUS"));

        // A second request for a cached URL starts no service, broadcasts ALREADY_IN_CACHE and
        // leaves the item READY rather than DOWNLOADED.
        assertTrue(cache.downloadFile(url, false, false));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(BROADCAST + "ALREADY_IN_CACHE", lastBroadcast(BROADCAST + "A").getAction());
        assertEquals(CacheItemState.READY, cache.getState(url));
    }

    @Test
    public void refusedDownloads() throws Exception {
        // An HTML response ends in ERROR, and the error message names the content type it got.
        server.serve("/page", "text/html; charset=utf-8", "<html></html>".getBytes());
        String url = download("/page");
        assertEquals(CacheItemState.ERROR, cache.getState(url));
        assertTrue(lastBroadcast(BROADCAST + "ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
        // An empty URL, and any URL while storage is removed, are refused before a service is
        // started.
        assertFalse(cache.downloadFile("", false, false));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(cache.downloadFile(server.url("/a.mp3"), false, false));
    }

    @Test
    public void cancelStopsADownloadInProgress() throws Exception {
        final CountDownLatch cancelled = new CountDownLatch(1);
        // Sends the headers and one chunk, then blocks until the test has cancelled, so the cancel
        // arrives while the download is in progress.
        server.serve("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(AUDIO);
            exchange.getResponseBody().flush();
            try {
                cancelled.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseBody().write(AUDIO);
            exchange.close();
        });
        final String url = server.url("/slow.mp3");
        cache.downloadFile(url, false, false);
        final Intent download = shadowOf(app).getNextStartedService();
        // The downloader is run on its own thread, because onHandleIntent blocks on the server
        // until the latch is released.
        final FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        Thread worker = new Thread(() -> downloader.onHandleIntent(download));
        worker.start();
        // Waits up to 1000 rounds of 10 ms, idling the main looper so that state changes posted
        // there reach the cache.
        for (int wait = 0; wait < 1000 && cache.getState(url) != CacheItemState.DOWNLOADING; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        cache.cancelDownload(url);
        // The cancel intent the cache started is passed, as a second start, to the same downloader
        // instance that is still running the download.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // The server is released only after the cancel, so the worker's read can finish; join
        // waits at most 10 s.
        cancelled.countDown();
        worker.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheItemState.CANCELLED, cache.getState(url));
        // A cancelled download leaves no file at the final cache path.
        assertFalse(new File(cache.getFilePath(url)).exists());
    }

    @Test
    public void deleteOfAPresentAMissingAndAnUndeletableFile() throws Exception {
        String url = download("/a.mp3");
        File file = new File(cache.getFilePath(url));
        assertTrue(cache.deleteCachedFile(url));
        // Idled because the delete reports through the main looper; the DELETED broadcast is
        // checked only afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(BROADCAST + "DELETED", lastBroadcast(BROADCAST + "D").getAction());
        assertEquals(CacheItemState.READY, cache.getState(url));
        assertFalse(cache.isCached(url));

        url = download("/a.mp3");
        new File(cache.getFilePath(url)).delete();
        // The file was removed behind the cache's back; the delete still succeeds and sends
        // exactly one broadcast.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        assertTrue(cache.deleteCachedFile(url));
        assertFalse(cache.isCached(url));
        assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size());

        url = download("/a.mp3");
        file = new File(cache.getFilePath(url));
        file.delete();
        // A non-empty directory at the file's path cannot be deleted, so the error broadcast
        // carries unable_to_delete_file with that path.
        new File(file, "inside").mkdirs();
        cache.deleteCachedFile(url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.unable_to_delete_file, file.getPath()),
                lastBroadcast(BROADCAST + "ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));

        // The service is destroyed before the delete reports.
        server.serve("/b.mp3", "audio/mpeg", AUDIO);
        url = download("/b.mp3");
        cache.deleteCachedFile(url);
        // The DELETED broadcast must still arrive after the service is destroyed.
        cache.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BROADCAST + "DELETED", lastBroadcast(BROADCAST + "D").getAction());
    }

    @Test
    public void savedCacheLoadsWithTheSameItems() throws Exception {
        String url = download("/a.mp3");
        // SAVE_CACHE writes under the FILENAME extra, and the SAVED broadcast echoes that name.
        cache.onStartCommand(new Intent(ACTION + "SAVE_CACHE").putExtra(EXTRA + "FILENAME", "saved.dat"), 0, 1);
        runStartedServices();
        assertEquals("saved.dat", lastBroadcast(BROADCAST + "SAVED").getStringExtra(EXTRA + "FILENAME"));

        // A new service starts empty, so any item found after LOAD_CACHE came from the saved file;
        // it is restored as DOWNLOADED and its file still exists.
        cache = startCache();
        cache.onStartCommand(new Intent(ACTION + "LOAD_CACHE").putExtra(EXTRA + "FILENAME", "saved.dat"), 0, 1);
        runStartedServices();
        assertEquals(BROADCAST + "LOADED", lastBroadcast(BROADCAST + "LOADED").getAction());
        assertTrue(cache.isCached(url));
        assertEquals(CacheItemState.DOWNLOADED, cache.getState(url));
        assertTrue(new File(cache.getFilePath(url)).exists());
    }

    @Test
    public void requestCacheSavesTheLoadedCacheBeforeLoadingTheNext() throws Exception {
        // With no FILENAME extra, LOAD_CACHE uses the name checked below.
        cache.onStartCommand(new Intent(ACTION + "LOAD_CACHE"), 0, 1);
        runStartedServices();
        String first = lastBroadcast(BROADCAST + "LOADED").getStringExtra(EXTRA + "FILENAME");
        assertEquals("com.mivorio.dev614192.app679673_cache.dat", first);
        String url = download("/a.mp3");

        // Switching files first saves the loaded cache under its own name and then loads
        // "other.dat", which lacks the item; switching back brings the item back.
        cache.requestCache("other.dat");
        runStartedServices();
        assertEquals(first, lastBroadcast(BROADCAST + "SAVED").getStringExtra(EXTRA + "FILENAME"));
        assertEquals("other.dat", lastBroadcast(BROADCAST + "LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertFalse(cache.hasItem(url));

        cache.requestCache(first);
        runStartedServices();
        assertTrue(cache.isCached(url));
    }
}
