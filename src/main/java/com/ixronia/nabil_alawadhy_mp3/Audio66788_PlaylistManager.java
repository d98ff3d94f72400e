package com.ixronia.nabil_alawadhy_mp3;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager provides access to a background thread which asynchronously
 * LOADs and SAVEs a playlist to local storage or EXPANDs a playlist from the
 * app's string array resources. Interested parties will receive broadcasts with details of
 * status changes and may register a BroadcastReceiver to receive the
 * broadcast(s) for which they are interested. Intent actions are available
 * which allow the caller to CANCEL a load or expand operation in progress.
 */
public class Audio66788_PlaylistManager extends IntentService {

    // Name of the shared prefs which hold the status of the playlist actions
    private static final String PREFS_NAME = "com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager";

    // Default maximum staleness for a Playlist which has been obtained from local storage
    private static final long PLAYLIST_MAX_STALENESS = 86400000;

    // Intent actions that can be sent to this IntentService
    private static final String ACTION_LOAD = "com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.action.CANCEL";

    // Extras used with ACTION_LOAD intents
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // Extras used with ACTION_EXPAND intents
    private static final String EXTRA_FILES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Broadcast actions that this Service can send
    // ACTION_PLAYLIST_LOADED is broadcast when a playlist has been successfully loaded
    // ACTION_PLAYLIST_EXPANDED is broadcast when a playlist  has successfully expanded
    // ACTION_PLAYLIST_NOT_LOADED is broadcast when a playlist could not be loaded
    // ACTION_PLAYLIST_SAVED is broadcast when the current playlist has been successfully saved
    // ACTION_ERROR is broadcast when there was a processing error
    public static final String ACTION_PLAYLIST_LOADED     = "com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED   = "com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_SAVED      = "com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR               = "com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.ERROR";

    // Extras used with ACTION_PLAYLIST_LOADED intents
    // EXTRA_FILENAME an extra with the filename previously supplied in an ACTION_LOAD Intent
    public static final String EXTRA_FILENAME    = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME";
    // Extras used with ACTION_ERROR and ACTION_PLAYLIST_NOT_LOADED intents
    public static final String EXTRA_STATUS      = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS";
    // EXTRA_PLAYLIST_ID is an extra with the id of the playlist which was successfully expanded for an ACTION_PLAYLIST_EXPANDED broadcast
    public static final String EXTRA_PLAYLIST_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID";

    //The PlaylistManager holds a reference to a Playlist that is being cached
    private static Playlist currentPlaylist;

    // References to the PlaylistStore and the PlaylistExpander so they can be cancelled
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;

    // A start up or continuation Intent may be trapped to indicate a cancellation
    private volatile boolean cancelled;
    /**
     * This mirrors the last value written to shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Create the PlaylistManager which creates a background thread to process
     * each Intent request with the default constructor.
     */
    public Audio66788_PlaylistManager() {
        // The name labels the worker thread. IntentService handles intents one at a time on that
        // thread.
        super("Audio66788_PlaylistManager");
    }

    /**
     * Static method to provide access to the PlaylistManager's static cached Playlist
     * @return The current Playlist, or null
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a Playlist from local storage.
     * @param filename the name of the file to load
     * @param maxAge an age in milliseconds which specifies the maximum staleness of the Playlist
     * @return the Playlist which was loaded or null
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        // This replaces any earlier store so cancel requests reach this load.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The clock is read before load, so time spent reading the file does not add to
                // the measured age.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled or failed load sets no status here, so the status stays LOADING and
                // the playlist stays null.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long diff = now - playlistStore.timestamp;
                    // With maxAge of zero or less the age check is skipped and any loaded playlist
                    // counts as fresh. A timestamp later than now (diff < 0) counts as stale.
                    // Example: the default maxAge of 86400000 ms is 24 hours, so a file stamped 25
                    // hours ago (diff 90000000) gives STALE and no playlist.
                    if ((maxAge > 0) && ((diff < 0) || (diff > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch(FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Return the internal status of the PlaylistManager
     * @param contextWrapper the context used to read the shared preferences
     * @return the status stored in the shared preferences, or UNKNOWN
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            // The stored string must match a PlaylistStatus constant name, because valueOf throws
            // IllegalArgumentException otherwise.
            retVal = PlaylistStatus.valueOf(prefs.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
        }
        return retVal;
    }

    /**
     * Provide access to store a Playlist in a static member of the PlaylistManager
     * @param playlist the Playlist to cache
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save the current playlist
     * @param playlist the Playlist to be saved
     * @param filename the name of the file in which the Playlist is to be saved
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an
        // ACTION_ERROR broadcast.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                intent.setAction(ACTION_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                this.sendBroadcast(intent);
                return;
            } catch(IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit() writes synchronously, so getStatus called from another component sees the new value
     * as soon as this returns. The field copy is what broadcastError and onDestroy read.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This carries the status set just before the call, for example ERROR_SAVING or
        // CANCELLED_LOADING.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These read shared preferences, so they reflect the last status written by this service, even
     * after the service has stopped.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus statusValue = getStatus(contextWrapper);
        return (statusValue == PlaylistStatus.LOADING) || (statusValue == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus statusValue = getStatus(contextWrapper);
        return (statusValue == PlaylistStatus.SAVING) || (statusValue == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is left to finish so the file is not cut off part way. Only loads
        // are cancelled here.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_STALENESS);
                if ((filename != null) && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation takes precedence over the load result, so a playlist loaded
                    // just before a cancel is dropped and not cached.
                    if (cancelled || (playlistStore != null) && playlistStore.isCancelled() || (playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent intentLoaded = new Intent();
                                intentLoaded.setAction(ACTION_PLAYLIST_LOADED);
                                intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The cache is set before the broadcast so receivers can read the
                                // playlist through getCurrentPlaylist.
                                setCurrentPlaylist(playlist);
                                intentLoaded.putExtra(EXTRA_FILENAME, filename);
                                this.sendBroadcast(intentLoaded);
                            }
                        } else {
                            final Intent intentNotLoaded = new Intent();
                            intentNotLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // This is the status loadPlaylist left: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING if the store was cancelled or failed
                            // without an exception.
                            intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
                            intentNotLoaded.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(intentNotLoaded);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    final String currentPlaylistId = currentPlaylist.getId();
                    // A missing extra defaults to resource id 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check. savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    final boolean savePlaylistFlag = !"".equals(savePlaylistFilename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    final Playlist playlist;
                    // A cancel received before expansion starts skips building the playlist
                    // entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        playlist = null;
                    } else if (currentPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = playlistExpander.setDescription(currentPlaylist.getDescription()).
                                        setArtist(currentPlaylist.getArtist()).
                                        setTimestamp(currentPlaylist.getTimestamp()).
                                        setImage(currentPlaylist.getImage()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                    // Cancellation is checked before success, so a playlist built by a cancelled
                    // expander is not cached.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            final Intent intentExpanded = new Intent();
                            intentExpanded.setAction(ACTION_PLAYLIST_EXPANDED);
                            intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the cached one before it is
                            // announced.
                            setCurrentPlaylist(playlist);
                            intentExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            this.sendBroadcast(intentExpanded);
                        }
                        // Saving runs after the EXPANDED broadcast, so the status moves on to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (savePlaylistFlag) {
                            savePlaylist(playlist, savePlaylistFilename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // This saves the static cached playlist. If none has been loaded or expanded, it
                // reports ERROR_SAVING.
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while onHandleIntent runs on the worker thread,
        // so a cancel reaches the running task at once instead of waiting behind it in the queue.
        // The volatile fields make these writes visible to the worker. The CANCEL intent is still
        // passed to super, so it is queued, and onHandleIntent does nothing with it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            // This flag is only ever set to true, so every later LOAD or EXPAND handled by this
            // same instance reports cancellation.
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // stopSelf() without a start id stops the service even with intents still queued, and
            // onDestroy then cancels any pending or running work.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
