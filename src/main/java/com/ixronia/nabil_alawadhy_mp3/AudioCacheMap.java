/*
 * Holds one CacheItem per track URI and answers the cache questions of PlaylistLoadTask. The
 * setters create an entry on first use, and status changes go to the single listener. The whole
 * map flattens to a parcel as a count followed by five fields per entry. Readers never create
 * entries: an unknown URI gives NONE, "" or a fresh, unsaved empty item.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache entries keyed by URI. It travels to AudioCacheSaver and back from
 * AudioCacheLoader as a Parcelable; its listener stays behind. The methods are synchronized
 * because the screens' cache tasks call them off the main thread.
 */
public final class AudioCacheMap implements PlaylistLoadTask, Parcelable {

    /** Shared placeholder; the service swaps it for a map of its own. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /** Returns the entry for the URI, creating it when absent. */
    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = CacheItem.empty();
            items.put(uri, item);
        }
        return item;
    }

    private void changeStatus(String uri, CacheItem item, CacheState status) {
        // The listener is told only on a real change; setting DOWNLOADING twice notifies once.
        if (item.state != status) {
            item.state = status;
            if (listener != null)
                listener.onStatusChanged(uri, status);
        }
    }

    @Override
    public String getCacheDirectory() {
        Context context = NetworkUtils.getContext();
        if (context == null)
            return "";
        return new File(context.getCacheDir(), "audio").getPath();
    }

    @Override
    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        // An entry counts as cached only when pinned; its state alone, even READY, is not enough.
        return item != null && item.pinned;
    }

    @Override
    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // The fresh item returned for an unknown URI is not stored, so changing it does not touch
        // the map.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized CacheState getStatus(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.state : CacheState.NONE;
    }

    @Override
    public synchronized String getPath(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.path : "";
    }

    @Override
    public synchronized String getFileName(String uri) {
        // Takes the last path segment; an unknown URI has path "" and so gives "".
        return new File(getPath(uri)).getName();
    }

    @Override
    public synchronized void setStatus(String uri, CacheState status) {
        changeStatus(uri, item(uri), status);
    }

    @Override
    public synchronized void setPath(String uri, String path) {
        item(uri).path = path;
    }

    @Override
    public synchronized void setProgress(String uri, int percentCompleted) {
        item(uri).progress = percentCompleted;
    }

    @Override
    public synchronized void setProgressStatus(String uri, int percentCompleted, CacheState status) {
        // Progress is stored before the status change, so a listener that calls getItem on the new
        // status already sees the new percentage.
        CacheItem item = item(uri);
        item.progress = percentCompleted;
        changeStatus(uri, item, status);
    }

    @Override
    public synchronized void setPinned(String uri, boolean value) {
        item(uri).pinned = value;
    }

    @Override
    public String createTempPath(String uri) {
        // Example: a URI whose hashCode is 255, with a clock of 1000, gives audio_ff_1000.tmp,
        // then audio_ff_1001.tmp if that name is taken, and so on until a name is free. The file
        // itself is not created here.
        String prefix = "audio_" + Integer.toHexString(uri.hashCode()) + "_";
        File file;
        long stamp = System.currentTimeMillis();
        do {
            file = new File(getCacheDirectory(), prefix + (stamp++) + ".tmp");
        } while (file.exists());
        return file.getPath();
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        // The field order written here must match createFromParcel exactly. The listener is not
        // written, so a map read back has none until setListener is called.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.state.name());
            out.writeString(item.path);
            out.writeInt(item.progress);
            out.writeInt(item.pinned ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                CacheItem item = map.item(in.readString());
                // valueOf throws IllegalArgumentException on an unknown name, which
                // AudioCacheLoader reports as ERROR.
                item.state = CacheState.valueOf(in.readString());
                item.path = in.readString();
                item.progress = in.readInt();
                item.pinned = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
