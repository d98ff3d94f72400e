/*
 * Runs playlist load, expand and save requests as queued work on an IntentService worker thread,
 * one intent at a time, and reports each outcome by broadcast. The current playlist lives in a
 * static field that other components read through getPlaylist. Progress status is written to
 * private SharedPreferences, so static helpers such as isLoadingOrExpanding can read it from any
 * context. Expanding works on whatever playlist an earlier load or setPlaylist left in place, so a
 * load normally comes first, and an expand can chain into a save. A cancel request is acted on at
 * once in onStartCommand on the main thread, by flagging the service and the current store or
 * expander, instead of waiting in the queue.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio46760_PlaylistManager extends IntentService {

    /**
     * Mirrors the last value given to setStatus; broadcastError and the not-loaded broadcast read
     * it, so a status must be set before they run. These fields are volatile because
     * onStartCommand and onDestroy touch them on the main thread while onHandleIntent runs on the
     * worker.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds whichever PlaylistStore the latest load or save created, so a cancel or onDestroy can
     * mark that store CANCELLED while it works.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Set to true only by a cancel request in onStartCommand, and checked between the steps of
     * load and expand.
     */
    private volatile boolean cancelled;

    /**
     * Being static, it outlives each service instance and is separate from the copy held by the
     * other manager class. It stays null until a load succeeds or setPlaylist is called, and an
     * expand with it null ends in ERROR_EXPANDING.
     */
    private static Playlist loadedPlaylist; // shared with the rest of the app through getPlaylist/setPlaylist


    public Audio46760_PlaylistManager() {
        // The name given to super names the worker thread that runs onHandleIntent.
        super("Audio46760_PlaylistManager");
    }


    static Playlist getPlaylist() {
        return loadedPlaylist;
    }

    static void setPlaylist(Playlist newPlaylist) {
        loadedPlaylist = newPlaylist;
    }


    /**
     * Reads the name stored by setStatus under the key STATUS in the same preferences file, and
     * returns UNKNOWN when nothing has been written yet. The text goes through
     * PlaylistStatus.valueOf, so it must match a constant name exactly or an
     * IllegalArgumentException is thrown; renaming a constant breaks values that are already
     * stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager", MODE_PRIVATE);
        if(prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * In a chained expand-then-save the persisted status moves from EXPANDING through EXPANDED to
     * SAVING, so this reports true in the first and last of those steps but not in between.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
    }


    /**
     * Updates the in-memory field and persists the name with commit, which writes synchronously,
     * so a getStatus call from another component right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus){
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }

        }
    }

    /**
     * Sends the ERROR action with the current status name, so the receiver learns which step
     * failed from the status alone; the file name and playlist id are added only when non-null.
     * The literal keys equal EXTRA_STATUS, EXTRA_FILENAME and EXTRA_PLAYLIST_ID.
     */
    private void broadcastError(String errorPlaylistFileName, String errorPlaylistID){
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS", status.name());
        if (errorPlaylistFileName != null) broadcastIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", errorPlaylistFileName);
        if (errorPlaylistID != null) broadcastIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID", errorPlaylistID);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns a playlist only when the store loads without being cancelled or failing and the data
     * passes the age check; every other path returns null. FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING is set here, but a cancelled or failed store leaves the status at LOADING for
     * onHandleIntent to resolve.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist playlist = null;
        // The store goes into the field before loading, so a cancel arriving in onStartCommand
        // during the load can mark it CANCELLED.
        store = new PlaylistStore();
        if(store == null) return playlist;
        try {
            // The time is taken before the load, so age is measured from when the request began
            // rather than from when reading finished.
            long loadAttemptMillies = System.currentTimeMillis();
            store.load(this, fileName);

            if(store.isCancelled() || store.isFailed()) { // if loading has been cancelled or if it has failed
                return playlist;
            }

            // Example: a request at 100,000,000 ms with a stored timestamp of 10,000,000 gives an
            // age of 90,000,000, which exceeds the default 86,400,000 and yields STALE with a null
            // result. A limit of zero or less turns the check off; a negative age, from a
            // timestamp later than the request, counts as stale whenever a limit is set.
            long ageMillies = loadAttemptMillies-store.timestamp;
            if(maxAgeMilliSecs <= 0 || (ageMillies >= 0 && ageMillies <= maxAgeMilliSecs)) { // if the loaded metadata is not older than allowed

                playlist = store.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } else {
                setStatus(PlaylistStatus.STALE);
            }
        } catch (FileNotFoundException fnfe) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioex) {
            ioex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * A null playlist, a null or empty file name, and an IOException from the store all fall
     * through to ERROR_SAVING and an error broadcast carrying the file name. Only a completed save
     * returns early, after SAVED and the PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field while the status is SAVING makes onDestroy leave this store
            // alone instead of cancelling it.
            store = new PlaylistStore(playlist);
            if(store == null) return;
            try {
                store.save(this, fileName);

                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }


    @Override
    public void  onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // status here is this instance's in-memory field, so the test reflects its own last
        // setStatus call, not the persisted value.
        if(status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {   // cancel a running load, but never an ongoing save
            store.state = TaskState.CANCELLED;
        }

        // The expander is cancelled whenever it is still pending or running, whatever the status.
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent inputIntent) {

        if (inputIntent != null) {
            final String ACTION = inputIntent.getAction();

            if (Audio46760_PlaylistManager.ACTION_LOAD.equals(ACTION)) {
                // LOADING is set first, so static helpers report it for the whole load, including
                // the file name check.
                setStatus(PlaylistStatus.LOADING);
                String fileName = inputIntent.getStringExtra(EXTRA_FILENAME);
                // The default limit is 24*60*60*1000 = 86,400,000 ms, one day; the int product
                // fits in int range before it is widened to long.
                Long maxAgeMillisecs = inputIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
                if(fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);

                } else {

                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // Cancellation is checked before the result, so a cancel that arrived during
                    // the load wins even if a playlist was read. The expander test sees whichever
                    // expander an earlier expand request left in the field.
                    if (cancelled
                        || ((store != null) && store.isCancelled())
                        || ((expander != null) && expander.isCancelled())
                    ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {

                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // setPlaylist runs before sendBroadcast, so receivers that call
                                // getPlaylist see the new playlist.
                                setPlaylist(playlist);
                                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                                sendBroadcast(broadcastIntent);
                            }

                        } else {
                            // The status sent here is the one loadPlaylist left behind, such as
                            // STALE, NOT_FOUND, ERROR_LOADING or LOADING after a failed store. The
                            // playlist held before this request is kept.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }

            } else if (Audio46760_PlaylistManager.ACTION_EXPAND.equals(ACTION)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = getPlaylist();
                if(playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // The id is captured before expanding because playlist may become null below,
                    // and the error broadcasts still need it.
                    String playlistID = playlist.getId();
                    // Absent extras give 0. Each id is passed to Resources.getStringArray, which
                    // throws Resources.NotFoundException for an id with no string array, so all
                    // four extras are needed.
                    int mediaFilesResID = inputIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int mainTrackTitlesResID = inputIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int mainTrackDescriptionsResID = inputIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int mainTrackTypesResID = inputIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveToFileName = inputIntent.getStringExtra(EXTRA_FILENAME);
                    // A missing file name (null) still passes the empty check; savePlaylist then
                    // reports ERROR_SAVING for it.
                    boolean willSave = (!"".equals(saveToFileName) && inputIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel seen before the expander is built reports CANCELLED_EXPANDING here.
                    // Setting playlist to null skips the expanded path, and the cancelled flag
                    // stops a second ERROR_EXPANDING broadcast further down.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else
                        if(playlist != null) {

                            Resources res = getResources();
                            if(res != null) {

                                // The expander goes into the field before building, so a cancel or
                                // onDestroy can reach it while addTracks and build run.
                                expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                                if (expander != null) {
                                    String[] mediaFiles = res.getStringArray(mediaFilesResID);
                                    String[] titles = res.getStringArray(mainTrackTitlesResID);
                                    String[] descriptions = res.getStringArray(mainTrackDescriptionsResID);
                                    String[] trackTypes = res.getStringArray(mainTrackTypesResID);

                                    // The result keeps the current playlist's id, name, tracks,
                                    // description, image and options and adds tracks from the four
                                    // resource arrays, which are passed in the same order as their
                                    // ids were read.
                                    playlist = expander
                                            .setTracks(playlist.getTracks())
                                            .setDescription(playlist.getDescription())
                                            .setImage(playlist.getImage())
                                            .setOptions(playlist.getOptions())
                                            .addTracks(mediaFiles, titles, descriptions, trackTypes)
                                            .build();
                                } else playlist = null;


                            } else playlist = null;

                        }

                    // A cancelled expander takes precedence over any playlist that build returned.
                    if(expander != null && expander.isCancelled()){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        if(playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The new playlist is stored before the broadcast, so receivers
                                // reading getPlaylist get the expanded one.
                                setPlaylist(playlist);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            // The save comes only after the EXPANDED broadcast; savePlaylist then
                            // sets SAVING and then SAVED or ERROR_SAVING, and sends its own
                            // broadcast.
                            if(willSave) {
                                savePlaylist(playlist, saveToFileName);
                            }
                        } else if(!cancelled) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        }
                    }
                }

            } else if (Audio46760_PlaylistManager.ACTION_SAVE.equals(ACTION)) {
                // SAVING is set before any validation, so even a request without a playlist or
                // file name passes through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Whatever playlist the class holds now, loaded or expanded, is the one written.
                savePlaylist(getPlaylist(), inputIntent.getStringExtra(EXTRA_FILENAME));

            } else if (Audio46760_PlaylistManager.ACTION_CANCEL.equals(ACTION)) {
                // cancelling is handled in onStartCommand
            }
        }
    }


    @Override
    public int onStartCommand(Intent inputIntent, int flags, int startId) {
        // This runs on the main thread before the intent is queued. Cancelling here matters
        // because onHandleIntent handles intents in order, so a cancel queued behind a long load
        // would only be seen after that load ended.
        if (inputIntent != null) {
            final String ACTION = inputIntent.getAction();

            if (Audio46760_PlaylistManager.ACTION_CANCEL.equals(ACTION)) {
                // The flag, the store state and the expander cancel cover different phases: the
                // flag before work starts, the store during a load, the expander during expansion.
                cancelled = true;
                if(store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if(expander != null)
                    expander.cancel();
                // stopSelf asks the system to stop the service, which leads to onDestroy. The
                // cancel intent is still passed to super below and queued, but onHandleIntent does
                // nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(inputIntent, flags, startId);
    }


    // (*) Actions
    public static final String ACTION_LOAD = "com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.action.LOAD";
    /**
     * Action names carry this class's own number, so each manager class answers only its own
     * requests.
     */
    public static final String ACTION_SAVE = "com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.action.CANCEL";

    // (*) Extras
    public static final String EXTRA_STATUS = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS";
    /**
     * Extra keys lack the number and are the same strings in both manager classes; broadcastError
     * and savePlaylist write some of these keys as literals, so changing one here means changing
     * those too.
     */
    public static final String EXTRA_FILENAME = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


}
