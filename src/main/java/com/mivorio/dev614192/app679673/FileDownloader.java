/*
 * Each request runs on the IntentService's single worker thread. It connects to the source URI
 * with the caller's Accept header, rejects a listed MIME type, copies the body into the temporary
 * file and renames that file to the target. A CANCEL intent is read in onStartCommand on the main
 * thread, so it marks the running download at once instead of waiting behind it in the queue. The
 * copy loop checks that mark after each buffer, and every outcome ends as one broadcast carrying
 * both the URI and the path.
 */
package com.mivorio.dev614192.app679673;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time, and broadcasts DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR. The file is written under its temporary path until it is whole.
 */
public class FileDownloader extends IntentService {
    private static final String ACTION_CANCEL = "com.mivorio.dev614192.app679673.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.mivorio.dev614192.app679673.FileDownloader.broadcast.";
    private static final String EXTRA_FROM_URI = "com.mivorio.dev614192.app679673.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.mivorio.dev614192.app679673.extra.TO_PATH";
    private static final String EXTRA_AUTOPLAY = "com.mivorio.dev614192.app679673.extra.AUTOPLAY";

    /** Set on the main thread by CANCEL, read by the download on the worker thread. */
    private volatile String cancelledUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * For example, song.mp3 is written as song.mp3.part until the rename.
     */
    static String tempPath(String path) {
        return path + ".part";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Holds one URI, so a later CANCEL replaces an earlier one.
            cancelledUri = intent.getStringExtra(EXTRA_FROM_URI);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents are queued too and end here, since their work was already done in
        // onStartCommand.
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        File temp = new File(tempPath(toPath));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra("com.mivorio.dev614192.app679673.extra.ACCEPT_HEADER"));
            try {
                InputStream in = connection.getInputStream();
                // Keeps only the media type: "audio/mpeg; charset=x" gives audio/mpeg, and a
                // missing header gives the text null.
                String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
                ArrayList<String> refused = intent.getStringArrayListExtra("com.mivorio.dev614192.app679673.extra.UNACCEPTABLE_MIME_TYPES");
                // Checked before DOWNLOADING is sent and before the file is opened, so a refused
                // type reports only ERROR.
                if (refused != null && refused.contains(type)) {
                    throw new IOException(getString(R.string.unacceptable_mime_type, type));
                }
                sendBroadcast(result("DOWNLOADING", fromUri, toPath));
                boolean cancelled = false;
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    // After each write the URI of the running download is compared with the mark,
                    // so a cancel stops the copy after the buffer in hand.
                    for (int n; !cancelled && (n = in.read(buffer)) > 0; cancelled = fromUri.equals(cancelledUri)) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                if (cancelled) {
                    // Clears the mark so that a later request for the same URI is not stopped by
                    // it.
                    cancelledUri = null;
                    temp.delete();
                    sendBroadcast(result("CANCELLED", fromUri, toPath));
                } else if (temp.renameTo(new File(toPath))) {
                    sendBroadcast(result("DOWNLOADED", fromUri, toPath)
                            .putExtra(EXTRA_AUTOPLAY, intent.getBooleanExtra(EXTRA_AUTOPLAY, false)));
                } else {
                    // Goes to the catch below, so a failed rename is reported as ERROR.
                    throw new IOException(getString(R.string.unable_to_save_file, toPath));
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Removes whatever part was written, whichever step failed.
            temp.delete();
            sendBroadcast(result("ERROR", fromUri, toPath)
                    .putExtra("com.mivorio.dev614192.app679673.extra.ERROR_MESSAGE", e.getMessage()));
        }
    }

    private static Intent result(String broadcast, String fromUri, String toPath) {
        // The action is BROADCAST plus the state name, so each state has its own action to filter
        // on.
        return new Intent(BROADCAST + broadcast).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_FROM_URI, fromUri).putExtra(EXTRA_TO_PATH, toPath);
    }
}
