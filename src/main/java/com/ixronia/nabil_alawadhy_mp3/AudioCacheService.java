/*
 * Holds the audio cache store and hands work to other services through startService: downloads go
 * to FileDownloader, saving to AudioCacheSaver and loading to AudioCacheLoader. Their outcome
 * broadcasts are picked up by the three receivers registered in onCreate. Those receivers update
 * the store and these fields, and send the broadcast* results to the rest of the app. The
 * PlaylistLoadTask methods forward to cacheStore and return empty values once onDestroy has set it
 * to null. Switching caches follows a fixed order: requestPlay records the new file in
 * pendingLoadFile and saves the current one, and the saver receiver loads the pending file when
 * that save ends.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/** Main cache service responsible for downloading and deleting available audio files */
public class AudioCacheService extends Service implements PlaylistLoadTask
{
    /**
     * The store exists from construction, so the forwarding methods work even before onCreate
     * runs.
     */
    public AudioCacheService()
    {
        cacheStore = new AudioCacheMap();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; a null field means not registered,
     * which keeps onCreate from registering a receiver twice.
     */
    private AudioCacheService$FileDownloaderReceiver downloadReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saveReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loadReceiver;

    /**
     * Declared as the interface but cast to AudioCacheMap when saved, so it must hold that class;
     * the load receiver replaces it with each loaded cache.
     */
    PlaylistLoadTask cacheStore;
    CacheListener listener;
    private final Handler m_handler = new Handler();

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new binder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
   	public boolean onUnbind(Intent intent)
    {
    	// Returning true asks the system to call onRebind when clients bind again after all have
    	// unbound.
    	return true;
    }

           /**
            * An empty string, not null, means nothing is pending; requestPlay sets it, and
            * loadCache or the saver receiver clears it.
            */
           String pendingLoadFile="";   // File that should be loaded when all operations are finished
               /**
                * Names the load in flight so the load receiver can tell its reply from any other;
                * it is empty between loads.
                */
               String loadingFile; // Currently loading
    boolean loading;
               /**
                * Names the save in flight; saveCache skips a second request for the same name
                * while this is set.
                */
               String savingFile;  // Currently saving
    boolean saving;
               /**
                * Name of the cache held in cacheStore; it stays empty until the first LOADED reply
                * arrives, and onDestroy saves it again under this name.
                */
               String currentCacheFile="";

    /**
     * This method and the PlaylistLoadTask methods after it forward to cacheStore. When the store
     * is null they fall back to an empty string, false, CacheItem.empty() or CacheState.NONE.
     */
    @Override
    public final String getCacheDirectory() {
        if (cacheStore != null)
            return cacheStore.getCacheDirectory();
        return "";
    }

    @Override
    public final boolean isCached(String uri) {
        if (cacheStore != null)
            return cacheStore.isCached(uri);
        return false;
    }

    @Override
    public final boolean contains(String uri) {
        if (cacheStore != null)
            return cacheStore.contains(uri);
        return false;
    }

    @Override
    public final CacheItem getItem(String uri) {
        if (cacheStore != null)
            return cacheStore.getItem(uri);
        return CacheItem.empty();
    }

    @Override
    public final CacheState getStatus(String uri) {
        if (cacheStore != null)
            return cacheStore.getStatus(uri);
        return CacheState.NONE;
    }

    @Override
    public final String getPath(String uri) {
        if (cacheStore != null)
            return cacheStore.getPath(uri);
        return "";
    }

    @Override
    public final String getFileName(String uri) {
        if (cacheStore != null)
            return cacheStore.getFileName(uri);
        return "";
    }

    /**
     * Setters do nothing, and report no error, when there is no store.
     */
    @Override
    public final void setStatus(String uri, CacheState status) {
        if (cacheStore != null)
            cacheStore.setStatus(uri, status);
    }

    @Override
    public final void setPath(String uri, String path) {
        if (cacheStore != null) {
            cacheStore.setPath(uri, path);
        }
    }

    @Override
    public final void setProgress(String uri, int percentCompleted) {
        if (cacheStore != null)
            cacheStore.setProgress(uri, percentCompleted);
    }

    @Override
    public final void setProgressStatus(String uri, int percentCompleted, CacheState status) {
        if (cacheStore != null)
            cacheStore.setProgressStatus(uri, percentCompleted, status);
    }

    @Override
    public final void setPinned(String uri, boolean value) {
        if (cacheStore != null)
            cacheStore.setPinned(uri, value);
    }

    @Override
    public final String createTempPath(String uri) {
        if (cacheStore != null) {
            return cacheStore.createTempPath(uri);
        }
        return "";
    }

    /**
     * Only stored here; the store itself gets a CacheListenerAdapter in onCreate and after a
     * load.
     */
    @Override
    public final void setListener(CacheListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate()
    {
        // Initialised first because download and deleteItem check NetworkUtils.isConnected.
        NetworkUtils.init(getApplicationContext());
        // The store made in the constructor is kept; a new one is made only if it was cleared or
        // is the shared EMPTY instance.
        if (cacheStore == null || cacheStore == AudioCacheMap.EMPTY)
            cacheStore = new AudioCacheMap();
        // The adapter passes store change notifications back to this service; it must be set again
        // whenever the store object is replaced.
        cacheStore.setListener(new CacheListenerAdapter(this));
        if (downloadReceiver == null)
        {
            // Broadcast receiver to be notified when file downloads are started, completed, cancelled or failed
            IntentFilter filter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.FileDownloader.broadcast.ERROR");
            // Listing CATEGORY_DEFAULT lets broadcasts that carry that category still match the
            // filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloadReceiver != null) {
                registerAppReceiver(downloadReceiver,filter);
            }
        }
        if (saveReceiver == null) {
            // Broadcast receiver to know when the cache has been saved
            IntentFilter filter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saveReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saveReceiver != null) {
                registerAppReceiver(saveReceiver,filter);
                // Save state starts idle when its receiver is registered, so no save counts as
                // running before a reply could be received.
                saving = false;
                savingFile = "";
            }
        }
        if (loadReceiver == null) {
            // Broadcast receiver to know when the cache has been loaded
            IntentFilter filter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loadReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loadReceiver != null) {
                registerAppReceiver(loadReceiver,filter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it; earlier versions take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        if (action.equals(ACTION_START))
        { /// Nothing to do here yet
        }
        else if (action.equals(ACTION_SAVE_CACHE))
        {
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // A missing or empty name falls back to DEFAULT_CACHEFILENAME, so a bare SAVE_CACHE
            // request writes the default file.
            if (fileName == null || fileName.length() == 0) {
                fileName = DEFAULT_CACHEFILENAME; // default cache file
            }
            saveCache(fileName);
        }
        else if (action.equals(ACTION_LOAD_CACHE))
        {
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            if (fileName == null || fileName.length() == 0)
                fileName = DEFAULT_CACHEFILENAME; // default cache file
            loadCache(fileName);
        }
        else if (action.equals(ACTION_SET_ITEM))
        {   /// Nothing to do here yet
        }
        else if (action.equals(ACTION_DOWNLOAD))
        {
            String from = intent.getStringExtra(EXTRA_FROM_URI);
            // Both flags are false when the extras are absent.
            boolean forceOverWrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            download(from,forceOverWrite,autoPlay);
        }
        else if (action.equals(ACTION_DELETE))
        {
            String from = intent.getStringExtra(EXTRA_FROM_URI);
            deleteItem(from);
        }
        return START_NOT_STICKY;    // not restarted after the system kills it
    }

    @Override
    public void onDestroy()
    {
        // Receivers go first, so no reply can change state while the service is being torn down.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (saveReceiver != null) {
           unregisterReceiver(saveReceiver);
           saveReceiver = null;
           saving = false;
           savingFile = "";
        }
        if (loadReceiver != null) {
            unregisterReceiver(loadReceiver);
            loadReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // savingFile was cleared just above, so this save is not skipped as a duplicate, and its
        // reply is no longer received. If no cache was ever loaded, currentCacheFile is empty and
        // nothing is saved. This must run before cacheStore is nulled, because saveCache puts the
        // store into the intent.
        saveCache(currentCacheFile);
        if (cacheStore != null)
            cacheStore.setListener(null);
        // From here on, every forwarding method returns its fallback value.
        cacheStore = null;
    }

    final void broadcastDeleted(String from, String to)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, from);
        intent.putExtra(EXTRA_TO_PATH, to);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String from, String to)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI,from);
        intent.putExtra(EXTRA_TO_PATH, to);
        sendBroadcast(intent);
    }

    /**
     * Passes on the autoplay flag that the download receiver read from the downloader's broadcast.
     */
    final void notifyDownloaded(String from, String to, boolean autoPlay)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, from);
        intent.putExtra(EXTRA_TO_PATH, to);
        intent.putExtra(EXTRA_AUTOPLAY,autoPlay);
        sendBroadcast(intent);
    }

    /**
     * Sends ERROR with an empty EXTRA_FILE and no message, for failures that have no file or text
     * to report.
     */
    final void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE,"");
        sendBroadcast(intent);
    }

    /**
     * Same action as broadcastError, but carrying both the file and the message.
     */
    final void broadcastErrorMessage(String file, String message)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE,message);
        intent.putExtra(EXTRA_FILE, file);
        sendBroadcast(intent);
    }

    final void broadcastStatus(String file, CacheState newStatus)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as its enum name, a String, so a listener can turn it back with
        // CacheState.valueOf.
        intent.putExtra(EXTRA_STATUS,newStatus.name());
        intent.putExtra(EXTRA_FILE, file);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }

    /**
     * Sends ERROR with the given text under EXTRA_FILE and no EXTRA_ERROR_MESSAGE.
     */
    final void broadcastFileError(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, fileName);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }

    /**
     * Skipped for an empty name, a missing store, or a name already being saved, so repeated
     * requests for the same file start only one save. saving and savingFile are set before
     * startService, so the saver receiver can match the reply.
     */
    private void saveCache(String fileName)
    {
        if (fileName != null && fileName.length() > 0 && cacheStore != null && !fileName.equals(savingFile)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra(EXTRA_CACHE, (AudioCacheMap) cacheStore);
                intent.putExtra(EXTRA_FILENAME, fileName);
                saving = true;
                savingFile = fileName;
                startService(intent);
        }
    }

    /**
     * Same guards as saveCache, checked against loadingFile. The new store is not set here; the
     * load receiver installs it when LOADED arrives. This method does not wait for a running save;
     * requestPlay does that by going through pendingLoadFile.
     */
    final void loadCache(String fileName)
    {
        if (fileName != null && fileName.length() > 0 && cacheStore != null && !fileName.equals(loadingFile)) {
            Intent intent = new Intent(this, AudioCacheLoader.class );
            intent.putExtra(EXTRA_FILENAME, fileName);
            loading = true;
            loadingFile = fileName;
            startService(intent);
            // Starting the pending file clears it, so the saver receiver does not start it a
            // second time.
            if (fileName.equals(pendingLoadFile)) {
                pendingLoadFile = "";
            }
        }
    }

    /**
     * Example: with currentCacheFile "a.dat", requestPlay("b.dat") sets pendingLoadFile to "b.dat"
     * and saves "a.dat". When SAVED, CANCELLED or ERROR for "a.dat" arrives, the saver receiver
     * calls loadCache("b.dat"), and LOADED then sets currentCacheFile to "b.dat". With no current
     * cache the file is loaded at once; asking for the current file only clears any pending
     * request.
     */
    public final void requestPlay(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (currentCacheFile == null || currentCacheFile.length() == 0) {
                loadCache(fileName);    // Load the file if no cache is loaded yet
            }
            else if (!fileName.equals(currentCacheFile)) {
                pendingLoadFile = fileName; // Save this file name in the pending cache load field, so it can be loaded after the current cache is saved
                saveCache(currentCacheFile);    // Must save current cache before loading the next cache
            }
            else {
                pendingLoadFile = "";   // Requested cache is already the current one
            }
        }
    }

    /**
     * Only an item whose status is DOWNLOADING gets a CANCEL action sent to FileDownloader, and
     * QUEUED and all other states are left alone. This method changes no status itself; the
     * download receiver sets CANCELLED when that broadcast arrives.
     */
    public final void cancelDownload(String from)
    {   // Cancels downloading the specified item
        if (cacheStore != null && from!=null && from.length()>0) {
            CacheState status = cacheStore.getStatus(from);
            if (status != CacheState.QUEUED) {
                if (status == CacheState.DOWNLOADING) {
                    Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.FileDownloader.action.CANCEL",null,getApplicationContext(),FileDownloader.class);
                    intent.putExtra(EXTRA_FROM_URI, from);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Returns true whenever the device is online and the uri is a cached item, even though the
     * file is not removed here. A path whose file exists goes to CacheFileValidator with a
     * CacheCheckCallback. When the file is already gone, the item is just unpinned and set back to
     * READY. The method returns false for an empty uri, an uncached item or no connection.
     */
    public final boolean deleteItem(String from)
    {
        boolean result = false;
        String filePath = null;
        if (cacheStore!=null && from!=null && from.length()>0 && NetworkUtils.isConnected()) {
            if (cacheStore.isCached(from)) {
                result = true;
                filePath = cacheStore.getPath(from);
                if ( filePath != null && filePath.length() > 0) {
                    final File file = new File(filePath);
                    if (file.exists()) {
                        new CacheFileValidator(new CacheCheckCallback(this,from,filePath)).execute(filePath);
                    }
                    else {
                        cacheStore.setPinned(from, false);
                        cacheStore.setStatus(from, CacheState.READY);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true if the item was found in the cache or a download was started, and false for bad
     * input or when offline. Unless forceOverWrite is set, a cached item whose file still exists
     * is not fetched again; ALREADY_IN_CACHE is broadcast instead with its path and the autoplay
     * flag. If that file is missing, the method falls through to a fresh download.
     */
    public final boolean download(String from, boolean forceOverWrite, boolean autoPlay)
    {
        if (cacheStore==null || from==null || from.length()==0)
            return false;
        if (!forceOverWrite && cacheStore.isCached(from)) {
            String filePath = cacheStore.getPath(from);
            final File file = new File(filePath);
            if (file.exists()) {
                cacheStore.setStatus(from, CacheState.READY); //already downloaded
                Intent intent = new Intent();
                intent.setAction(BROADCAST_ACTION_ALREADY_IN_CACHE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FROM_URI,from);
                intent.putExtra(EXTRA_TO_PATH, filePath);
                intent.putExtra(EXTRA_AUTOPLAY,autoPlay);
                sendBroadcast(intent);
                return true;
            }
        }
        if (NetworkUtils.isConnected())
        {   // Download the file if this device is connected to the internet
            // QUEUED is set before the download starts; the download receiver later moves the item
            // to DOWNLOADING and then DOWNLOADED, CANCELLED or ERROR.
            cacheStore.setStatus(from,CacheState.QUEUED); // initialize the item status as the files are added to the queue
            // Make sure the cache directory exists
            new File(cacheStore.getCacheDirectory()).mkdirs();
            // While downloading, the item's path points at the temp file, and the downloader is
            // told to write there.
            String temp = cacheStore.createTempPath(from);  // files are downloaded to a temp path
            cacheStore.setPath(from,temp);
            Intent i = new Intent(this, FileDownloader.class);
            i.putExtra(EXTRA_FROM_URI, from);    // Url of the resource to download
            i.putExtra(EXTRA_TO_PATH, cacheStore.getPath(from));  // Path to save file
            i.putExtra(EXTRA_ACCEPT_HEADER,"audio/*");    // Web server should send attachment with an audio stream file type
            i.putExtra(EXTRA_AUTOPLAY,autoPlay);
            // Always false for the downloader, whatever forceOverWrite was; forceOverWrite only
            // decides whether the cache check above is skipped.
            i.putExtra(EXTRA_OVERWRITE, false);
            ArrayList<String> list = new ArrayList<String>();
            list.add("text/html");
            i.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, list);
            startService(i);
            return true;
        }
        return false;
    }

    /**
     * Actions handled by onStartCommand; START and SET_ITEM are accepted but do nothing.
     */
    public static final String ACTION_START = "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.START";
    public static final String ACTION_SET_ITEM = "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.SET_ITEM";
    public static final String ACTION_DOWNLOAD = "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE = "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE";
    public static final String ACTION_SAVE_CACHE = "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE = "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.LOAD_CACHE";

    /**
     * Actions of the broadcasts this service sends. Its receivers listen for the FileDownloader,
     * AudioCacheSaver and AudioCacheLoader actions instead, so these do not reach them.
     */
    public static final String BROADCAST_ACTION_DOWNLOADING = "com.ixronia.nabil_alawadhy_mp3.AudioCache.broadcast.DOWNLOADING";
    public static final String BROADCAST_ACTION_DOWNLOADED = "com.ixronia.nabil_alawadhy_mp3.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_ACTION_DELETED = "com.ixronia.nabil_alawadhy_mp3.AudioCache.broadcast.DELETED";
    public static final String BROADCAST_ACTION_ALREADY_IN_CACHE = "com.ixronia.nabil_alawadhy_mp3.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String BROADCAST_ACTION_STATUS_CHANGE = "com.ixronia.nabil_alawadhy_mp3.AudioCache.broadcast.STATUS_CHANGE";
    public static final String BROADCAST_ACTION_ERROR = "com.ixronia.nabil_alawadhy_mp3.AudioCache.broadcast.ERROR";
    public static final String BROADCAST_ACTION_SAVED = "com.ixronia.nabil_alawadhy_mp3.AudioCache.broadcast.SAVED";
    public static final String BROADCAST_ACTION_LOADED = "com.ixronia.nabil_alawadhy_mp3.AudioCache.broadcast.LOADED";
    public static final String BROADCAST_ACTION_CANCELLED = "com.ixronia.nabil_alawadhy_mp3.AudioCache.broadcast.CANCELLED";

    /**
     * Extra keys shared by the service's own intents, the downloader, saver and loader replies,
     * and the broadcasts it sends.
     */
    public static final String EXTRA_FROM_URI = "com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.ixronia.nabil_alawadhy_mp3.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.ixronia.nabil_alawadhy_mp3.extra.ACCEPT_HEADER";
    public static final String EXTRA_AUTOPLAY = "com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY";
    public static final String EXTRA_OVERWRITE = "com.ixronia.nabil_alawadhy_mp3.extra.OVERWRITE";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixronia.nabil_alawadhy_mp3.extra.UNACCEPTABLE_MIME_TYPES";
    static final String EXTRA_STATUS = "com.ixronia.nabil_alawadhy_mp3.extra.STATUS";
    static final String EXTRA_FILE = "com.ixronia.nabil_alawadhy_mp3.extra.FILE";
    static final String EXTRA_ERROR_MESSAGE = "com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE";
    public static final String EXTRA_FILENAME = "com.ixronia.nabil_alawadhy_mp3.extra.FILENAME";
    public static final String EXTRA_CACHE = "com.ixronia.nabil_alawadhy_mp3.extra.AUDIO_CACHE";
    /**
     * Used by onStartCommand when SAVE_CACHE or LOAD_CACHE comes without a file name.
     */
    public static final String DEFAULT_CACHEFILENAME = "com.ixronia.nabil_alawadhy_mp3_cache.dat";
}
