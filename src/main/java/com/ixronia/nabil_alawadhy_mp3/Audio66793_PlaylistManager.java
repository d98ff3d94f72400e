/*
 * Handles playlist load, expand and save requests one after another on the IntentService worker
 * thread, handing results between steps through the static currentPlaylist and announcing each
 * outcome by broadcast. Loading reads a PlaylistStore from the named file, rejects it as STALE
 * when it is older than the allowed age, and otherwise publishes the converted Playlist. Expanding
 * builds a playlist from the current one plus four string-array resources and may save it
 * afterwards; saving writes the current playlist through a new PlaylistStore. Every change of the
 * status field passes through setStatus, which also stores the status name in SharedPreferences
 * for the static query helpers. A cancel intent is acted on in onStartCommand on the main thread,
 * flagging the running store or expander rather than waiting in the queue.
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

public class Audio66793_PlaylistManager extends IntentService {

    /**
     * Actions handled by onHandleIntent; CANCEL is also picked up by onStartCommand, which
     * performs the cancelling before the intent is queued.
     */
    static public final String ACTION_LOAD_PLAYLIST          = "com.ixronia.nabil_alawadhy_mp3.Audio66793.PlaylistManager.action.LOAD";
    static public final String ACTION_EXPAND_PLAYLIST        = "com.ixronia.nabil_alawadhy_mp3.Audio66793.PlaylistManager.action.EXPAND";
    static public final String ACTION_SAVE_PLAYLIST          = "com.ixronia.nabil_alawadhy_mp3.Audio66793.PlaylistManager.action.SAVE";
    static public final String ACTION_CANCEL_PLAYLIST_TASK   = "com.ixronia.nabil_alawadhy_mp3.Audio66793.PlaylistManager.action.CANCEL";

    /**
     * Intent extra keys, which lack the Audio66793 segment found in the action and broadcast
     * names. The four *_RES_ID extras default to 0 and must name string-array resources when
     * expanding.
     */
    public static final String EXTRA_FILES_RES_ID            = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID           = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID     = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID      = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME                = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID             = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS       = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING    = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS                  = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS";


    /**
     * Replies sent with CATEGORY_DEFAULT: LOADED and SAVED carry EXTRA_FILENAME, EXPANDED carries
     * EXTRA_PLAYLIST_ID, and NOT_LOADED and ERROR carry EXTRA_STATUS with the status name.
     */
    static public final String BROADCAST_PLAYLIST_LOADED     = "com.ixronia.nabil_alawadhy_mp3.Audio66793.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static public final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixronia.nabil_alawadhy_mp3.Audio66793.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static public final String BROADCAST_PLAYLIST_EXPANDED   = "com.ixronia.nabil_alawadhy_mp3.Audio66793.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static public final String BROADCAST_PLAYLIST_SAVED      = "com.ixronia.nabil_alawadhy_mp3.Audio66793.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static public final String BROADCAST_PLAYLIST_ERROR      = "com.ixronia.nabil_alawadhy_mp3.Audio66793.PlaylistManager.broadcast.ERROR";

    /**
     * Shared by all instances of the service and by callers via the accessors below: a successful
     * load or expand replaces it, and expand and save take it as input.
     */
    static private Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }


    /**
     * Written by setStatus on the worker thread and read by onDestroy on the main thread, hence
     * volatile; getStatus reads the copy in SharedPreferences instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent in onStartCommand and checked after each load and before each expand;
     * once set it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * The store or expander of the current task, kept so onStartCommand and onDestroy can flag it
     * cancelled from the main thread.
     */
    private volatile PlaylistStore playlistStore ;
    private volatile PlaylistExpander expander;


    public Audio66793_PlaylistManager() {
        super("Audio66793_PlaylistManager");
    }

    /**
     * Returns the converted playlist only when the store loads and is young enough; otherwise
     * returns null, setting STALE, NOT_FOUND or ERROR_LOADING, or leaving the status to the caller
     * when the store reports cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;

        if ((playlistStore = new PlaylistStore()) != null) {
            try {
                // Read before load so the time spent reading is not counted in the file's age.
                long currentTimestamp = System.currentTimeMillis();
                playlistStore.load(Audio66793_PlaylistManager.this, filename);
                // If we are cancelled or failed, then bail
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    return null;
                }

                // With maxAgeMilliseconds 60000 and a store stamped 90000 ms before the request,
                // fileAge is 90000 and the result is STALE; a future timestamp gives a negative
                // age and is STALE too; a limit of 0 or less skips the check.
                long fileAge = currentTimestamp - playlistStore.timestamp;

                // If the file is too old, then consider it stale and don't load it.
                if (maxAgeMilliseconds > 0 && (fileAge < 0 || fileAge > maxAgeMilliseconds)) {
                    setStatus(PlaylistStatus.STALE);
                }

                else {
                    // Only a store within the limit is converted, so a STALE result leaves
                    // playlist null and onHandleIntent sends NOT_LOADED with STALE.
                    playlist = playlistStore.toPlaylist(Audio66793_PlaylistManager.this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of the general IOException so a missing file reports NOT_FOUND
                // rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        return playlist;
    }

    /**
     * Writes playlist to filename and reports SAVED with BROADCAST_PLAYLIST_SAVED; a null
     * playlist, a null or empty filename, or an IOException gives ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The saving store takes the place of playlistStore; onDestroy does not flag it while the
        // status is SAVING.
        if ((playlistStore = new PlaylistStore(playlist)) == null) {
            return;
        }

        try {
            playlistStore.save(Audio66793_PlaylistManager.this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * These static checks read the persisted status, so an activity can learn whether work is
     * under way without holding this service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {

        PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Gives UNKNOWN when nothing has been stored yet; the preference name must match the one
     * setStatus writes to.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.Audio66793.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // constant name; setStatus stores only name() values.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Flags a running or pending store cancelled unless a save is in progress, so a saving store
     * is left unflagged, and cancels a running or pending expander regardless of status.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the single worker thread, one intent at a time in arrival order, so LOAD, EXPAND and
     * SAVE never overlap; each of these branches sets its starting status first and reports its
     * outcome by broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent
                    .getStringExtra(EXTRA_FILENAME);
            // Without the extra a limit of 86400000 ms applies; 0 or a negative value disables the
            // age check in loadPlaylist.
            final long maxAgeMilliseconds = intent.
                    getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

            // A CANCEL that arrived during the load has already set this flag from onStartCommand,
            // so any loaded result is dropped and CANCELLED_LOADING is reported.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Also catches a task cancelled through onDestroy, which flags the store without
            // setting the cancelled field.
            if (playlistStore != null && playlistStore.isCancelled()
                    || expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before the broadcast so receivers calling getCurrentPlaylist on LOADED
                    // get the new playlist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
            }
            else {
                // Reached when loadPlaylist returned null without a cancel; EXTRA_STATUS carries
                // the status it left, such as STALE or NOT_FOUND.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            }
        }

        else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // A local snapshot, so a setCurrentPlaylist call from another thread during the build
            // cannot swap the source midway.
            Playlist threadPlaylist = currentPlaylist;
            if (threadPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String playlistId = threadPlaylist.getId();

            // Resource ids of the string arrays the tracks are read from
            final int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes the empty check here, but savePlaylist then rejects it with
            // ERROR_SAVING; an empty filename disables saving.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist playlist = null;

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, threadPlaylist.getId());
                return;
            }

            else if (threadPlaylist != null) {
                Resources res = getResources();
                if (res != null) {
                    // expander is assigned to the field before building so onStartCommand or
                    // onDestroy can cancel it while build runs.
                    if ((expander = new PlaylistExpander(threadPlaylist.getId(), threadPlaylist.getName())) != null) {
                        // Each id must name a string-array resource; getStringArray throws
                        // Resources.NotFoundException for an id with no such resource, the default
                        // included.
                        String[] tracks = res.getStringArray(resIdFiles);
                        String[] trackTitles = res.getStringArray(resIdTitles);
                        String[] trackDescriptions = res.getStringArray(resIdDescriptions);
                        String[] trackTypes = res.getStringArray(resIdTrackTypes);

                        // The expander receives the snapshot's title, description, tracks and
                        // image, then the four resource arrays; build returns the result.
                        playlist = expander.setTitle(threadPlaylist.getTitle()).setDescription(threadPlaylist.getDescription())
                                .setTracks(threadPlaylist.getTracks()).setImage(threadPlaylist.getImage())
                                .addTracks(tracks, trackTitles, trackDescriptions, trackTypes).build();
                    }
                }
            }

            // Checked after the build so a cancel arriving while it ran drops its result.
            if ((expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replacing currentPlaylist makes the expanded list the input of any later
                    // SAVE or EXPAND.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                    sendBroadcast(broadcastIntent);
                }

                // Runs after the EXPANDED broadcast and moves the status through SAVING to SAVED
                // or ERROR_SAVING, with its own broadcast.
                if (saveAfterExpanding) {
                    this.savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }

        }

        else if (ACTION_SAVE_PLAYLIST.equals(action)) {
            // Writes whatever currentPlaylist holds, so it must come after a successful LOAD or
            // EXPAND or a setCurrentPlaylist call; a null playlist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            String filename = intent
                    .getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        }

        else if (ACTION_CANCEL_PLAYLIST_TASK.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, so a CANCEL
     * acts while an earlier intent is still being handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL_PLAYLIST_TASK.equals(action)) {
                // Sets the flag that onHandleIntent checks, flags the task objects in progress,
                // then asks the service to stop, which leads to onDestroy.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent then does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Changes the field and the persisted copy together so getStatus from any context sees each
     * update.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.Audio66793.PlaylistManager",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = null;
        if (prefs != null && (prefsEditor = prefs.edit()) != null) {
            prefsEditor.putString("STATUS", newStatus.name());
            // commit writes synchronously on the worker thread, so the stored status is up to date
            // before the next broadcast is sent.
            prefsEditor.commit();
        }
    }

    /**
     * Sends BROADCAST_PLAYLIST_ERROR with the current status name, so setStatus must run first to
     * give the reason; filename and playlistId are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast the current status as an error
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
}
