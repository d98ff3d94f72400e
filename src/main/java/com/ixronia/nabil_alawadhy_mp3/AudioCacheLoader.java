/*
 * Reads a cache file from the app's internal storage on the service's worker thread and rebuilds
 * an AudioCacheMap from the parcel bytes AudioCacheSaver wrote. It then broadcasts LOADED with the
 * map, or ERROR without one. Every reply carries the requested file name back, so a receiver can
 * tell which load it answers.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service. Reads an audio cache map saved by AudioCacheSaver and broadcasts LOADED with it. A file
 * that does not exist yet loads as an empty map; unreadable data gives ERROR.
 */
public class AudioCacheLoader extends IntentService {

    static final String BROADCAST_LOADED = "com.ixronia.nabil_alawadhy_mp3.AudioCacheLoader.broadcast.LOADED";
    static final String BROADCAST_ERROR = "com.ixronia.nabil_alawadhy_mp3.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        // Starts as ERROR and is switched to LOADED only after read returns, so any exception
        // below leaves the failure action in place.
        Intent reply = new Intent(BROADCAST_ERROR);
        try {
            AudioCacheMap map = read(fileName);
            reply.setAction(BROADCAST_LOADED);
            reply.putExtra(AudioCacheService.EXTRA_CACHE, map);
        } catch (IOException e) {
            // reported as ERROR
        } catch (RuntimeException e) {
            // corrupt data, reported as ERROR
        }
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        sendBroadcast(reply);
    }

    private AudioCacheMap read(String fileName) throws IOException {
        FileInputStream in;
        try {
            in = openFileInput(fileName);
        } catch (FileNotFoundException e) {
            // A first run has no file yet; that counts as an empty cache, not an error.
            return new AudioCacheMap();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                bytes.write(buffer, 0, n);
        } finally {
            in.close();
        }
        byte[] data = bytes.toByteArray();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data; without rewinding to 0,
            // the creator would read past it.
            parcel.setDataPosition(0);
            return AudioCacheMap.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
