package com.ixronia.nabil_alawadhy_mp3;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service. Load and store Playlists and set Tracks' data.
 *
 */
public class Audio66773_PlaylistManager extends IntentService {

    /**
     * Store the current playlist so it can be used by other components.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Current status of the playlist manager. It is also kept in shared preferences so that
     * components can read it later.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile PlaylistStore playlistStore;

    private volatile PlaylistExpander playlistExpander;

    /**
     * Flag indicating whether service was cancelled.
     */
    private volatile boolean cancelled;


    /**
     * Construct the service and name its worker thread.
     */
    public Audio66773_PlaylistManager() {
        super("Audio66773_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is not signalled, so a write in progress can finish. Loading and
        // expanding are signalled to stop.
        if (status != PlaylistStatus.SAVING) {
            // if current status is not saving, then signal playlistStore task to cancel
            if (playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }

        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel(); // signal playlistExpander task to cancel
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued. CANCEL therefore takes effect while a
     * long LOAD or EXPAND is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Audio66773_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The intent is still queued, so CANCEL also reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (Audio66773_PlaylistManager.ACTION_LOAD.equals(action)) {
                // Status is published before any work, so components polling getStatus see LOADING
                // for the whole read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default max age is 86400000 ms, which is 24 × 60 × 60 × 1000, or one day.
                final long maxAge = intent.getLongExtra(Audio66773_PlaylistManager.EXTRA_MAX_AGE,
                        86400000L);
                if (filename != null && ! "".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Report cancellation, if service was cancelled during load op
                    if (!cancelled &&
                            (playlistStore == null || ! playlistStore.isCancelled()) &&
                            (playlistExpander == null || ! playlistExpander.isCancelled())
                            ) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only on success. A stale,
                                // missing or failed load leaves the previous playlist in place.
                                Audio66773_PlaylistManager.currentPlaylist = playlist;
                                broadcastIntent.putExtra(Audio66773_PlaylistManager.EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status set by loadPlaylist, such as STALE, NOT_FOUND or
                            // ERROR_LOADING, so receivers can tell why nothing was loaded.
                            broadcastIntent.putExtra(Audio66773_PlaylistManager.EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(Audio66773_PlaylistManager.EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }

                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (Audio66773_PlaylistManager.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Takes a local snapshot, so a setCurrentPlaylist call from another thread cannot
                // swap the source midway through expanding.
                final Playlist origPlaylist = currentPlaylist;
                if (origPlaylist != null) {
                    Playlist newPlaylist = null;
                    final int filesResId = intent.getIntExtra(Audio66773_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(Audio66773_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(Audio66773_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(Audio66773_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(Audio66773_PlaylistManager.EXTRA_FILENAME);
                    // Saving after expanding needs the SAVE extra to be true. The default is
                    // DEFAULT_SAVE, which is false.
                    final boolean saveAfterExpanding = ((! "".equals(filename)) &&
                            intent.getBooleanExtra(Audio66773_PlaylistManager.EXTRA_SAVE, Audio66773_PlaylistManager.DEFAULT_SAVE));

                    if (cancelled) {
                        // do nothing with playlist, if service was cancelled before this op started
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylist.getId());
                    } else if (origPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new PlaylistExpander(origPlaylist.getId(), origPlaylist.getName());
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] trackTitles = resources.getStringArray(titlesResId);
                                String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expanded playlist keeps the source's id, title, description,
                                // tracks, current index and timestamp. Only the track data comes
                                // from the four resource arrays.
                                newPlaylist = playlistExpander.setDescription(origPlaylist.getDescription())
                                .setTracks(origPlaylist.getTracks())
                                .setCurrentIndex(origPlaylist.getCurrentIndex())
                                .setTimestamp(origPlaylist.getTimestamp())
                                .addTracks(files, trackTitles, trackDescriptions, trackTypes)
                                .build();
                            }
                        }
                    } // else do nothing

                    // Checked after build, so a CANCEL that arrives during expansion turns the
                    // result into CANCELLED_EXPANDING and the built playlist is discarded.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // report cancellation
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylist.getId());
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio66773_PlaylistManager.currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra(Audio66773_PlaylistManager.EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            // Runs after the EXPANDED broadcast, so receivers may get the new
                            // playlist before it is on disk. Saving then moves the status on to
                            // SAVED or ERROR_SAVING.
                            savePlaylist(newPlaylist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, origPlaylist.getId());
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (Audio66773_PlaylistManager.ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is shared at the moment this request runs, not the one
                // shared when the request was sent.
                savePlaylist(currentPlaylist, intent.getStringExtra(Audio66773_PlaylistManager.EXTRA_FILENAME));
            } else if (Audio66773_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // already handled
            }
        }
    }

    /**
     * Load playlist by filename.
     *
     * @param filename Name of file where playlist is stored.
     * @param maxAge Maximum age of playlist in milliseconds.
     * @return playlist built playlist or null.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The time is taken before reading, so a slow read does not add to the computed
                // age.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled or failed read returns null without setting a status here, so the
                // status stays LOADING.
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    playlist = null;
                } else {
                    final long age = now - playlistStore.timestamp;
                    // A max age of 0 or less disables the age check. A negative age, meaning a
                    // timestamp in the future, counts as stale. Example: with a max age of
                    // 86400000, a file written 3600000 ms ago is FRESH, while one written 90000000
                    // ms ago is STALE and returns null.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch(FileNotFoundException e) {
                playlist = null;
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so callers
                // can tell "nothing saved yet" apart from a failed read.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Save playlist to file.
     * @param playlist The playlist to be saved.
     * @param filename Name of file where playlist is stored.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename goes straight to ERROR_SAVING, with no write
        // attempted.
        if (playlist != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing playlistStore means onDestroy and CANCEL now see the saving store instead
            // of any earlier loading store.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // put file name in intent as identifier for playlist
                broadcastIntent.putExtra(Audio66773_PlaylistManager.EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                // Returns here so that a successful save does not fall through to the error
                // broadcast below.
                return;
            } catch(IOException e) {
                e.printStackTrace();
                // drop through to error code...
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set current status to passed status and save in shared preferences so that it can be
     * retrieved by components that did not hear the broadcast.
     * @param s The new status.
     */
    private void setStatus(PlaylistStatus s) {
        this.status = s;
        SharedPreferences prefs = getSharedPreferences(
                Audio66773_PlaylistManager.PREFS_KEY, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(Audio66773_PlaylistManager.PREFS_STATUS, s.name());
                // commit writes synchronously, so the stored status is in place before the
                // matching broadcast is sent.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Broadcast an error message.
     * @param filename Name of file that has playlist. Pass null if playlist not in file.
     * @param playlistId The playlist ID. Pass null if not known.
     */
    private void broadcastError (String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status field, so callers must call setStatus before broadcastError for the
        // receiver to see the right reason.
        broadcastIntent.putExtra(Audio66773_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(Audio66773_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(Audio66773_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Get the current playlist manager status.
     * @param context In order to access shared preferences.
     * @return The status or UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                Audio66773_PlaylistManager.PREFS_KEY, MODE_PRIVATE);
        // Without a stored key the result is UNKNOWN. A stored value must be the name of a
        // PlaylistStatus constant for valueOf to accept it.
        if (prefs != null && prefs.contains(Audio66773_PlaylistManager.PREFS_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(
                            Audio66773_PlaylistManager.PREFS_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Is the playlist manager busy expanding Track data?
     * @param context In order to access shared preferences.
     * @return true if PlaylistManager has status EXPANDING; false otherwise.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Is the playlist manager busy loading or expanding Track data?
     * @param context In order to access shared preferences.
     * @return true if PlaylistManager has status LOADING or EXPANDING; false otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    /**
     * Is the playlist manager busy saving or expanding Track data?
     * @param context In order to access shared preferences.
     * @return true if PlaylistManager has status SAVING or EXPANDING; false otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Set the current playlist so that it can be used by components.
     * @param playlist The new playlist that is in effect.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio66773_PlaylistManager.currentPlaylist = playlist;
    }

    // -------------------------------------------------------------------------------------------
    // ID FOR HANDLING INTENTS
    private static final String ACTION_CANCEL = "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD = "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.action.EXPAND";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.ERROR";

    /**
     * The extra keys match the other manager class, but the action, broadcast and preference names
     * differ, so each manager's broadcasts and stored status stay separate.
     */
    private static final String EXTRA_FILENAME = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String PREFS_KEY = "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    private static final boolean DEFAULT_SAVE = false;
}
