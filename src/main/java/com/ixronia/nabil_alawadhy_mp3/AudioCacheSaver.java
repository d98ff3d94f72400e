/*
 * Stores an AudioCacheMap by writing its parcel bytes, in the layout AudioCacheLoader reads back,
 * to a private file that replaces any earlier contents. It then broadcasts SAVED or ERROR with the
 * file name.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Service. Writes the audio cache map it is given to a file in the app's internal storage and
 * broadcasts SAVED, or ERROR when the write fails.
 */
public class AudioCacheSaver extends IntentService {

    static final String BROADCAST_SAVED = "com.ixronia.nabil_alawadhy_mp3.AudioCacheSaver.broadcast.SAVED";
    static final String BROADCAST_ERROR = "com.ixronia.nabil_alawadhy_mp3.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_CACHE);
        String action = BROADCAST_ERROR;
        // A missing or empty file name, or no map extra, skips the write and is reported as ERROR.
        if (fileName != null && fileName.length() > 0 && map != null) {
            Parcel parcel = Parcel.obtain();
            try {
                map.writeToParcel(parcel, 0);
                FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
                try {
                    // marshall gives the raw bytes of the parcel, the same form unmarshall expects
                    // when the loader reads them.
                    out.write(parcel.marshall());
                } finally {
                    out.close();
                }
                // Reached only after the bytes are written and the stream closed without an
                // exception.
                action = BROADCAST_SAVED;
            } catch (IOException e) {
                // reported as ERROR
            } finally {
                parcel.recycle();
            }
        }
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        sendBroadcast(reply);
    }
}
