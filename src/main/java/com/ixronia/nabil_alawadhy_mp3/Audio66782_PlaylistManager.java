/*
 * Runs playlist load, expand and save requests one after another on the IntentService worker
 * thread, and reports each outcome as a broadcast with the default category. A load reads a
 * PlaylistStore from a named file and keeps the result only if its timestamp is within a maximum
 * age. An expand builds a new playlist from the current playlist's metadata plus four string-array
 * resources, and may save it afterwards; a save writes the current playlist. The static
 * currentPlaylist passes results between requests: load and expand replace it, and expand and save
 * read it. Every status change is also written to private SharedPreferences so the static helpers
 * can report progress, and a cancel intent is handled in onStartCommand before it is queued.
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

public class Audio66782_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names carry the class-specific prefix, while the extra keys below share
     * a prefix without it, so receivers read the same extra keys from either manager.
     */
    private static final String ACTION_LOAD = "com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID";

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.ERROR";

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms; a load uses this when its intent has no max-age extra.
     */
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 1000L * 60L * 60L * 24L; //one day

    private static final String SHARED_PREFS_NAME = "com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    /**
     * Reads the static field, which the service instance does not own: it stays set after the
     * service is destroyed, for as long as the class stays loaded.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private static Playlist currentPlaylist;

    /**
     * Holds the last value passed to setStatus; broadcastError and the not-loaded broadcast send
     * its name, so setStatus has to run before them.
     */
    private volatile PlaylistStatus status;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark this store
     * cancelled while onHandleIntent uses it on the worker thread; it points at the store of the
     * latest load or save.
     */
    private volatile PlaylistStore store;

    private volatile PlaylistExpander expander;

    /**
     * Only ever set to true, so after one cancel every later request handled by this instance sees
     * it.
     */
    private volatile boolean cancelled;

    public Audio66782_PlaylistManager() {
        // The name passed to super is used for the worker thread.
        super(Audio66782_PlaylistManager.class.getSimpleName());

        status = PlaylistStatus.UNKNOWN;
    }

    // SUPPORT METHODS ******************************************************************************

    private Playlist loadPlaylist(String filename, long maxAge){
        // Returns a playlist only when the store finished without cancel or failure and passed the
        // age test; otherwise it returns null, with status NOT_FOUND, ERROR_LOADING or STALE
        // depending on the outcome.
        Playlist playlist = null;

        store = new PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before the read, so the time spent reading the file is not
                // counted in the age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // If the store reports it was cancelled or has failed, the status stays LOADING
                // and null is returned. The caller then sends either a cancel or a not-loaded
                // broadcast.
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;
                    // A max age of zero or less accepts any age. With the default 86,400,000 and a
                    // file saved two hours earlier, age is 7,200,000 and the playlist is FRESH; a
                    // timestamp later than now gives a negative age and counts as STALE.
                    if(maxAge<=0L || (age >= 0L && age <= maxAge)){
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
     * Reads the persisted status, so any component holding a context can ask for it, even when no
     * service instance is running; UNKNOWN is returned when nothing has been stored yet.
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
     * Lets other code choose the playlist that later expand and save requests act on.
     */
    static void setCurrentPlaylist(Playlist playlist){
        Audio66782_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Requires a non-null playlist and a non-empty filename. On success it ends at SAVED with a
     * saved broadcast, and bad input or an IOException leads to ERROR_SAVING and an error
     * broadcast.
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

                    // Returning here skips the shared error path at the end.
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
     * Updates the field and the stored preference together; commit() writes synchronously, which
     * is acceptable because each caller runs on the worker thread.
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
        // The status name lets receivers tell the cause apart, for example ERROR_LOADING from
        // CANCELLED_LOADING; the filename and id are added only when they are non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        sendBroadcast(intent);
    }

    /**
     * Like the two checks below, this goes through getStatus and so reflects the stored
     * preference, not the field of a running instance.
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
        // While status is SAVING the store is left alone, so destroying the service does not mark
        // a save in progress as cancelled.
        if(status != PlaylistStatus.SAVING) {
            if (store != null)
                if (store.isRunning() || store.isPending())
                    store.state = TaskState.CANCELLED;
        }
        if(expander != null)
            if(expander.isRunning() || expander.isPending())
                expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService hands intents to this method one at a time, in the order they arrived.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                Playlist playlist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A caller can send 0 or a negative value to accept a file of any age.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
                // A null filename gives an error broadcast with no filename extra, while an empty
                // string is sent back as the filename.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // A store marked cancelled after load returns, or an expander that was
                    // cancelled, is treated as an interrupted load rather than a miss. This check
                    // comes before the null test, so a cancel wins even when a playlist was read.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()) ){
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if(playlist != null){
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so a receiver
                            // that calls getCurrentPlaylist sees the new one.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }

                    }
                    else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // For example a missing file sends NOT_FOUND, and a store that failed
                        // without throwing sends LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Copied into a local so the rest of this request works on one playlist even if
                // setCurrentPlaylist is called meanwhile.
                Playlist playlistToExpand = currentPlaylist;
                if(playlistToExpand!=null) {
                    String origPlaylistId = playlistToExpand.getId();

                    // An absent id arrives as 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off, but a null filename passes this test,
                    // and savePlaylist then ends at ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Resources resources;
                    String[] trackFilenames;
                    String[] trackTitles;
                    String[] trackDescriptions;
                    String[] trackTypes;

                    // A cancel that came in before this request started skips the build and
                    // reports CANCELLED_EXPANDING straight away.
                    if(cancelled){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                    }
                    else if(playlistToExpand != null) {
                        resources = getResources();
                        if (resources != null) {
                            // Kept in the field so a cancel intent or onDestroy can cancel the
                            // build while it runs.
                            expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
                            if (expander != null) {
                                trackFilenames = resources.getStringArray(filesResId);
                                trackTitles = resources.getStringArray(titlesResId);
                                trackDescriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);

                                // The expander gets the original id and name, copies title,
                                // artist, album and genre, and adds the tracks from the four
                                // arrays before build() returns the result.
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

                    // As in the load path, a cancel is checked before the result, so a cancelled
                    // build is reported even if it returned a playlist.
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
                            // The expanded playlist becomes the current one, so a later save
                            // request writes it.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // The save runs after the expanded broadcast, so the final status is SAVED
                        // or ERROR_SAVING.
                        if (saveAfterExpanding) savePlaylist(playlist, filename);
                    }
                    else if (!cancelled) {
                        // This is reached only when the cancel flag is clear; when the flag was
                        // set, the early branch has already sent its cancel error.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }

                }
                else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the latest load, expand or setCurrentPlaylist left in the static
                // field; savePlaylist sets SAVING again and settles the final status.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for every start request, before super queues the intent, so a
        // cancel can reach a store or expander that the worker thread is busy with.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(store != null) store.state = TaskState.CANCELLED;
                if(expander != null) expander.cancel();

                // stopSelf() with no start id stops the service even if other requests are still
                // queued, and onDestroy then runs its own cancel checks.
                stopSelf();
            }
        }
        // super queues every intent, the cancel one included, and onHandleIntent does nothing for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
