/*
 * Fetches remote audio into the cache on the IntentService worker thread, one request after
 * another. For each URL it broadcasts DOWNLOADING and skips the fetch when the target already
 * exists and overwrite is off. Otherwise it checks the HTTP status and the refused MIME types,
 * then streams the body to the file. A cancel reaches the running download through the volatile
 * cancelled flag, set in onStartCommand on the main thread; the copy loop checks it between
 * buffers.
 */
package com.ixronia.nabil_alawadhy_mp3;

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
 * Service. Downloads one URL at a time to the path AudioCacheService gives it and reports
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR by broadcast. Later requests wait in the queue.
 */
public class FileDownloader extends IntentService {

    static final String ACTION_CANCEL = "com.ixronia.nabil_alawadhy_mp3.FileDownloader.action.CANCEL";
    static final String BROADCAST_DOWNLOADING = "com.ixronia.nabil_alawadhy_mp3.FileDownloader.broadcast.DOWNLOADING";
    static final String BROADCAST_DOWNLOADED = "com.ixronia.nabil_alawadhy_mp3.FileDownloader.broadcast.DOWNLOADED";
    static final String BROADCAST_CANCELLED = "com.ixronia.nabil_alawadhy_mp3.FileDownloader.broadcast.CANCELLED";
    static final String BROADCAST_ERROR = "com.ixronia.nabil_alawadhy_mp3.FileDownloader.broadcast.ERROR";

    /** URL being downloaded on the worker thread, or null. */
    private volatile String currentUri;
    /**
     * Set by onStartCommand on the main thread and read by the copy loop on the worker thread;
     * reset at the start of each download.
     */
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL reaches the download that
     * is running. The CANCEL is still queued and does nothing there.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            // Only the URL running now is cancelled; a CANCEL for a request still waiting in the
            // queue matches nothing and is dropped.
            if (from != null && from.equals(currentUri))
                cancelled = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || ACTION_CANCEL.equals(intent.getAction()))
            return;
        String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        String to = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        // Reset before currentUri is set, so a cancel meant for the previous download cannot carry
        // over.
        cancelled = false;
        currentUri = from;
        Intent reply = reply(BROADCAST_DOWNLOADING, from);
        reply.putExtra(AudioCacheService.EXTRA_TO_PATH, to);
        sendBroadcast(reply);

        File file = new File(to);
        HttpURLConnection connection = null;
        try {
            // An existing file without the overwrite extra is reported as DOWNLOADED straight
            // away, with no request made.
            if (intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false) || !file.exists()) {
                connection = (HttpURLConnection) new URL(from).openConnection();
                String accept = intent.getStringExtra(AudioCacheService.EXTRA_ACCEPT_HEADER);
                if (accept != null)
                    connection.setRequestProperty("Accept", accept);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();
                // Integer division keeps the class of the code: 200 and 206 give 2 and pass, while
                // 304 gives 3 and 404 gives 4 and fail.
                if (code / 100 != 2)
                    throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
                String type = connection.getContentType();
                ArrayList<String> refused = intent.getStringArrayListExtra(AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES);
                if (type != null && refused != null) {
                    for (String mime : refused) {
                        // Only the header is lowercased, so refused types must be given in
                        // lowercase; a header of text/html; charset=utf-8 matches a refused
                        // text/html prefix.
                        if (type.toLowerCase().startsWith(mime))
                            throw new IOException("Unacceptable content type " + type);
                    }
                }
                file.getParentFile().mkdirs();
                copy(connection.getInputStream(), file);
            }
            // A cancel that ends the copy early leaves a partial file, so it is deleted before
            // CANCELLED goes out.
            if (cancelled) {
                file.delete();
                sendBroadcast(reply(BROADCAST_CANCELLED, from));
            } else {
                reply = reply(BROADCAST_DOWNLOADED, from);
                reply.putExtra(AudioCacheService.EXTRA_TO_PATH, to);
                reply.putExtra(AudioCacheService.EXTRA_AUTOPLAY, intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
                sendBroadcast(reply);
            }
        } catch (IOException e) {
            // Removes any partial file; the error message is the exception's own, such as the HTTP
            // line built above.
            file.delete();
            reply = reply(BROADCAST_ERROR, from);
            reply.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.getMessage());
            sendBroadcast(reply);
        } finally {
            if (connection != null)
                connection.disconnect();
            // Cleared in every outcome, so a later CANCEL for this URL is ignored.
            currentUri = null;
        }
    }

    /** Streams the body to the file, stopping at the first buffer after a cancel. */
    private void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while (!cancelled && (n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } finally {
            out.close();
            in.close();
        }
    }

    private static Intent reply(String action, String from) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, from);
        return intent;
    }
}
