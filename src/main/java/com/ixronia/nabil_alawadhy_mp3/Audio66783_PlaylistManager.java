/*
 * Handles playlist requests on a single IntentService worker thread and reports each result with a
 * broadcast in the default category. Loading reads a PlaylistStore from a file and keeps the
 * playlist only if its stored timestamp is within a maximum age. Expanding rebuilds the current
 * playlist with tracks taken from four string-array resources and can save the result. Saving
 * writes the current playlist to a named file. The static currentPlaylist links these requests,
 * and every status change is written to private SharedPreferences, which the static query helpers
 * read; a cancel intent is caught in onStartCommand before it joins the queue.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio66783_PlaylistManager extends IntentService {

    /**
     * Actions and broadcasts are named with this class's own prefix, while the extra keys below
     * are the same strings as in the other manager class.
     */
    private static final String ACTION_LOAD = "com.ixronia.nabil_alawadhy_mp3.Audio66783.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixronia.nabil_alawadhy_mp3.Audio66783.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixronia.nabil_alawadhy_mp3.Audio66783.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixronia.nabil_alawadhy_mp3.Audio66783.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID";

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixronia.nabil_alawadhy_mp3.Audio66783.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixronia.nabil_alawadhy_mp3.Audio66783.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixronia.nabil_alawadhy_mp3.Audio66783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixronia.nabil_alawadhy_mp3.Audio66783.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixronia.nabil_alawadhy_mp3.Audio66783.PlaylistManager.broadcast.ERROR";

    /**
     * Equals 86,400,000 ms, which is applied when a load intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 1000L * 60L * 60L * 24L; //one day

    private static final String SHARED_PREFS_NAME = "com.ixronia.nabil_alawadhy_mp3.Audio66783.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    /**
     * The static field is shared by every instance of this service and stays set after an instance
     * is destroyed.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private static Playlist currentPlaylist;

    /**
     * Mirrors the last setStatus call; the error and not-loaded broadcasts send its name, so they
     * must follow the matching setStatus.
     */
    private volatile PlaylistStatus status;

    /**
     * The PlaylistStore of the latest load or save. It is volatile because the main thread, in
     * onStartCommand and onDestroy, marks it cancelled while the worker thread is using it.
     */
    private volatile PlaylistStore store;

    private volatile PlaylistExpander expander;

    /**
     * No code resets this flag, so one cancel affects every later request on the same instance.
     */
    private volatile boolean cancelled;

    public Audio66783_PlaylistManager() {
        // The worker thread of the IntentService takes this name.
        super(Audio66783_PlaylistManager.class.getSimpleName());

        status = PlaylistStatus.UNKNOWN;
    }

    // SUPPORT METHODS ******************************************************************************

    private Playlist loadPlaylist(String filename, long maxAge){
        // Gives back a playlist only for a completed, uncancelled read that passes the age test; a
        // missing file gives null with NOT_FOUND, other IOExceptions give ERROR_LOADING, and an
        // old file gives STALE.
        Playlist playlist = null;

        store = new PlaylistStore();
        if (store != null) {
            try {
                // Because the time is read before the load, the age does not include the time
                // spent reading the file.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // If the store was cancelled or has failed, the status stays LOADING and the
                // method returns null.
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;
                    // For example, with maxAge 86,400,000 a file stamped 25 hours earlier has age
                    // 90,000,000 and becomes STALE, while maxAge 0 accepts it. A future timestamp
                    // makes the age negative and also counts as STALE.
                    if(maxAge<=0L || (age >= 0L && age <= maxAge)){
                        // The store is only converted for a fresh file, so a stale one makes the
                        // method return null.
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else{
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch(FileNotFoundException e){
                // a FileNotFoundException is not really an error, as the file that is being read may
                // possibly not exist.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN until something has been stored; since setStatus stores name(), valueOf
     * turns the text back into the enum constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context){
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
            if (sharedPreferences.contains(PREFS_STATUS))
                playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        return playlistStatus;
    }

    /**
     * Sets the playlist that the next expand or save request will use.
     */
    static void setCurrentPlaylist(Playlist playlist){
        Audio66783_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Needs a playlist and a non-empty filename. A good save sets SAVED and sends the saved
     * broadcast, and any other outcome falls through to ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename){
        if(playlist!= null && filename!=null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);

                    sendBroadcast(intent);

                    // The early return keeps a successful save away from the error lines below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the stored preference in step; the synchronous commit() runs on the
     * worker thread, since that is where every caller runs.
     */
    private void setStatus(PlaylistStatus status){
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null){
                editor.putString(PREFS_STATUS, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn the reason from the status name, and they get the filename or id only
        // when it is not null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        sendBroadcast(intent);
    }

    /**
     * These three checks read the stored status, so they work without a reference to a service
     * instance.
     */
    static boolean isExpanding(ContextWrapper context){
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context){
        PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context){
        PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    // SERVICE METHODS ******************************************************************************

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is not marked cancelled, so a save in progress is not interrupted
        // by destroying the service.
        if(status != PlaylistStatus.SAVING) {
            if (store != null)
                if (store.isRunning() || store.isPending())
                    store.state = TaskState.CANCELLED;
        }
        // Only a running or pending expander is cancelled.
        if(expander != null)
            if(expander.isRunning() || expander.isPending())
                expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests are taken one by one, in arrival order, on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Storing LOADING first means isLoadingOrExpanding stays true until the load ends.
                setStatus(PlaylistStatus.LOADING);

                Playlist playlist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Sending 0 or a negative value turns the age check off.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
                // The error broadcast includes an empty filename but leaves out a null one.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // A cancelled store, or a cancelled expander, means the load was
                    // interrupted. This check comes before the null test, so a cancel wins even
                    // when a playlist was read.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()) ){
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if(playlist != null){
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is set before sending, so receivers read the new
                            // playlist through getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }

                    }
                    else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells the receiver why nothing was loaded, for example STALE
                        // for an old file, or LOADING when the store failed without throwing.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // The local copy keeps this request on one playlist even if the static field
                // changes meanwhile.
                Playlist playlistToExpand = currentPlaylist;
                if(playlistToExpand!=null) {
                    String origPlaylistId = playlistToExpand.getId();

                    // Each missing id becomes 0, and getStringArray throws
                    // Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is off for an empty filename; a null filename still enables it, and
                    // savePlaylist then ends at ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Resources resources;
                    String[] trackFilenames;
                    String[] trackTitles;
                    String[] trackDescriptions;
                    String[] trackTypes;

                    // A cancel flag that is already set reports CANCELLED_EXPANDING without
                    // building anything.
                    if(cancelled){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                    }
                    else if(playlistToExpand != null) {
                        resources = getResources();
                        if (resources != null) {
                            // The field holds the expander so that onStartCommand or onDestroy can
                            // cancel it mid-build.
                            expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
                            if (expander != null) {
                                trackFilenames = resources.getStringArray(filesResId);
                                trackTitles = resources.getStringArray(titlesResId);
                                trackDescriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);

                                // The new playlist keeps the original id and name, copies the
                                // metadata fields, and adds one track per entry of the four
                                // arrays.
                                playlist = expander
                                        .setTitle(playlistToExpand.getTitle())
                                        .setArtist(playlistToExpand.getArtist())
                                        .setAlbum(playlistToExpand.getAlbum())
                                        .setGenre(playlistToExpand.getGenre())
                                        .addTracks(trackFilenames, trackTitles, trackDescriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // The cancel check comes first, so a cancelled build is never reported as
                    // expanded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if(playlist != null){
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one, which an ACTION_SAVE
                            // request would then write.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // Saving happens after the expanded broadcast, and the stored status ends
                        // at SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) savePlaylist(playlist, filename);
                    }
                    else if (!cancelled) {
                        // The cancel-flag branch has already broadcast its error, so this error is
                        // sent only when that flag is clear.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }

                }
                else {
                    // With no current playlist the error broadcast has no filename and no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Writes the static playlist; savePlaylist repeats SAVING and then sets SAVED or
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for each start, before super queues the intent, so a cancel does
        // not wait behind the request being handled.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag is set before the store and expander are flagged, so a request that
                // starts afterwards is also cancelled.
                cancelled = true;
                if(store != null) store.state = TaskState.CANCELLED;
                if(expander != null) expander.cancel();

                // stopSelf() with no start id stops the service even with requests still queued,
                // and onDestroy then runs its own cancel checks.
                stopSelf();
            }
        }
        // The cancel intent is queued like any other, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
