package com.ixronia.nabil_alawadhy_mp3;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <ul>
 *  <li>Loads a {@link Playlist} from a file in internal storage, unless it is older than the given max age</li>
 *  <li>Expands the current {@link Playlist} with the files, titles, descriptions and track types
 *  taken from the resources and optionally saves it to internal storage after that</li>
 *  <li>Saves the current {@link Playlist} to internal storage</li>
 *  <li>Keeps its status in shared preferences so that {@link #isLoading}, {@link #isSaving}
 *  and {@link #isExpanding} can be asked from outside</li>
 *  <li>Cancels the running tasks when {@link #ACTION_CANCEL} is received</li>
 * </ul>
 */
public class Audio66301_PlaylistManager extends IntentService
{


    //region Fields


    private static final String SHARED_PREFERENCES_FILENAME       = "com.ixronia.nabil_alawadhy_mp3.Audio66301.PlaylistManager";
    /**
     * Each manager class uses its own preferences file, so this status is kept apart from the
     * status of any other manager class.
     */
    private static final String SHARED_PREFERENCES_KEY_STATUS     = "STATUS";

    private static final String ACTION_LOAD                       = "com.ixronia.nabil_alawadhy_mp3.Audio66301.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND                     = "com.ixronia.nabil_alawadhy_mp3.Audio66301.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE                       = "com.ixronia.nabil_alawadhy_mp3.Audio66301.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL                     = "com.ixronia.nabil_alawadhy_mp3.Audio66301.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED         = "com.ixronia.nabil_alawadhy_mp3.Audio66301.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED     = "com.ixronia.nabil_alawadhy_mp3.Audio66301.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED       = "com.ixronia.nabil_alawadhy_mp3.Audio66301.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED          = "com.ixronia.nabil_alawadhy_mp3.Audio66301.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR                   = "com.ixronia.nabil_alawadhy_mp3.Audio66301.PlaylistManager.broadcast.ERROR";

    /**
     * These extra keys carry no class-specific part, unlike the action and broadcast names above.
     */
    private static final String EXTRA_FILENAME                    = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS                      = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID                 = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_PLAYLIST_AGE_MILLISECS  = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RESOURCE_ID           = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RESOURCE_ID          = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RESOURCE_ID    = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RESOURCE_ID     = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING        = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // One day
    private static final long   MAX_PLAYLIST_AGE_MILLIS           = 86400000L;

    /**
     * Static, so it outlives each service instance. It holds the result of the last successful
     * load or expand in this process, and ACTION_EXPAND and ACTION_SAVE read it back.
     */
    private static Playlist                  s_currentPlaylist;

    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent runs on the IntentService worker thread. A cancel request must be visible to
     * the running task.
     */
    private volatile PlaylistStore           playlistStore;
    private volatile PlaylistExpander        playlistExpander;
    /**
     * This flag is set only by ACTION_CANCEL and is never reset in this instance, so every later
     * intent handled by the same instance is treated as cancelled.
     */
    private volatile boolean                 cancelled;
    private volatile PlaylistStatus          status = PlaylistStatus.UNKNOWN;


    //endregion Fields


    //region public Constructors


    public
    Audio66301_PlaylistManager()
    {
        // The name given here is the name of the IntentService worker thread.
        super(Audio66301_PlaylistManager.class.getSimpleName());
    }


    //endregion public Constructors


    //region Private Methods


    static
    Playlist
    getCurrentPlaylist()
    {
        return s_currentPlaylist;
    } // end getCurrentPlaylist()


    /**
     * Set this before sending a loaded or expanded broadcast, so that receivers calling
     * getCurrentPlaylist see the new playlist.
     */
    static
    void
    setCurrentPlaylist(final Playlist playlist)
    {
        s_currentPlaylist = playlist;
    } // end setCurrentPlaylist(Playlist)


    /**
     * Loads the playlist from internal storage.
     * Returns {@code null} if the file cannot be found or read, if loading was cancelled
     * or if the loaded {@link Playlist} is older than maxPlaylistAgeMillis
     * @param   playlistFilename        Of the playlist as saved in internal storage
     * @param   maxPlaylistAgeMillis    Max age for the saved playlist to be fresh enough to be used;
     *                                  0 or less means any age
     */
    private Playlist
    loadPlaylist(final String playlistFilename, final long maxPlaylistAgeMillis)
    {
        //region Variables

        long            currentTimeMillis = 0L;
        long            playlistAgeMillis = 0L;

        Playlist        playlist          = null;

        //endregion Variables

        playlistStore = new PlaylistStore();
        if (playlistStore != null)
        {
            try
            {
                // The time is taken before loading, so a slow read cannot make the playlist look
                // older than it was when asked for.
                currentTimeMillis = System.currentTimeMillis();
                playlistStore.load(this, playlistFilename);

                // On a cancelled or failed load the status is left as set by the caller (LOADING),
                // and null is returned.
                if ( (playlistStore.isCancelled() == false)
                        && (playlistStore.isFailed() == false) )
                {
                    playlistAgeMillis = currentTimeMillis - playlistStore.timestamp;
                    // Example: now = 100,000,000 and the saved timestamp = 20,000,000 gives an age
                    // of 80,000,000. That is under one day, so the playlist is FRESH. A negative
                    // age means the timestamp lies in the future, and it counts as STALE whenever
                    // a positive max age is given.
                    if ((maxPlaylistAgeMillis > 0)
                            && ((playlistAgeMillis < 0) || (playlistAgeMillis > maxPlaylistAgeMillis)))
                    {
                        // A stale file is not read at all, so null is returned.
                        setStatus(PlaylistStatus.STALE);
                    } // end if(The playlist is older than it can be)
                    else
                    {
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } // end else(The playlist is fresh enough to be used)
                } // end if(Reading was neither cancelled nor failed)
            } // end try
            catch(final FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to be reported as NOT_FOUND and not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } // end catch
            catch(final IOException e)
            {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            } // end catch
        } // end if(A playlist store is in use)

        return playlist;
    } // end loadPlaylist(String, long)


    /**
     * Reads the status from shared preferences and returns it.
     * @param   pContext    The context to use.
     * @return  Current status of the playlist manager or {@link PlaylistStatus#UNKNOWN} if this setting does not exist.
     */
    static
    PlaylistStatus
    readStatus(final ContextWrapper pContext)
    {
        //region Variables

        PlaylistStatus      playlistManagerStatus = PlaylistStatus.UNKNOWN; // Default value.
        SharedPreferences   sharedPreferences     = null;               // Will be used to read settings from.

        //endregion Variables

        // Read in the setting.
        sharedPreferences = pContext.getSharedPreferences(SHARED_PREFERENCES_FILENAME,
                MODE_PRIVATE);
        // Enum.valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
        // constant.
        if ((sharedPreferences != null) && sharedPreferences.contains(
                SHARED_PREFERENCES_KEY_STATUS))
        {
            playlistManagerStatus = PlaylistStatus.valueOf(sharedPreferences.getString(
                    SHARED_PREFERENCES_KEY_STATUS,PlaylistStatus.UNKNOWN.name()));
        } // end if(The setting exists)

        return playlistManagerStatus;
    } // end readStatus(ContextWrapper)


    private
    void
    savePlaylist(final Playlist playlist, final String filename)
    {
        // A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an error
        // broadcast.
        if ((playlist != null) && (filename != null) && ("".equals(filename) == false))
        {
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null)
            {
                return;
            } // end if(No playlist store is available)

            try
            {
                playlistStore.save(this, filename);

                // SAVED is set before the broadcast so that receivers calling readStatus see the
                // finished state.
                setStatus(PlaylistStatus.SAVED);

                //Send broadcast

                final Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);

                // Returning here keeps a successful save from reaching the error path below.
                return;
            } // end try
            catch(final IOException e)
            {
                e.printStackTrace();
            } // end catch
        } // end if(Partial preconditions for success are met)

        // This is reached both on unmet preconditions and on an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);

        return;
    } // end savePlaylist(Playlist, String)


    /**
     * Sets the current status and saves it to this app's {@link SharedPreferences}.
     * Updates {@link #status}
     * @param   status  To set it to
     */

    private
    void
    setStatus(final PlaylistStatus status)
    {
        // The field is updated first because saveStatus writes this.status, and broadcastError
        // sends it. Call setStatus before broadcastError.
        this.status = status;
        saveStatus();
        return;
    } // end setStatus(PlaylistStatus)


    private
    void
    saveStatus()
    {
        // Write playlistManagerStatus status to shared preferences:

        final SharedPreferences pref = getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                MODE_PRIVATE);
        if (pref != null)
        {
            // commit writes synchronously, so the new status is on disk before the next step
            // starts. Other components polling isLoading or isSaving see it at once.
            final SharedPreferences.Editor edit = pref.edit();
            if (edit != null)
            {
                edit.putString(
                        SHARED_PREFERENCES_KEY_STATUS,
                        status.name());
                // Save the new setting.
                edit.commit();
            } // end if(The editor is available)
        } // end (The shared preferences are available)

        return;
    } // end saveStatus()


    /**
     * Broadcasts the current {@link #status} as an error and optionally its details
     * @param   filename        [optional][can be null]   Optional filename
     * @param   playlistId      [optional][can be null]   Optional playlist ID
     */
    private
    void
    broadcastError(final String filename,
                   final String playlistId)
    {
        //region Variables

        final Intent    intent                        = new Intent();

        //endregion Variables

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This sends whatever status was set last, so the caller must set the error status first.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        } // end if(There's a filename)
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        } // end if(There is a playlist ID)
        sendBroadcast(intent);

        return;
    } // end broadcastError(String, String)


    //endregion Private methods


    //region Static Methods


    /**
     * Tests to see if the playlist is loading or expanding
     *
     * @return  true if it's loading, false otherwise
     */
    static
    boolean
    isLoading(final ContextWrapper pContext)
    {
        //region Variables

        PlaylistStatus      playlistManagerStatus = PlaylistStatus.UNKNOWN;
        boolean             loading               = false;

        //endregion Variables

        playlistManagerStatus = readStatus(pContext);

        // EXPANDING also counts as loading, since the current playlist is being replaced.
        loading = ((playlistManagerStatus == PlaylistStatus.LOADING)
                   || (playlistManagerStatus == PlaylistStatus.EXPANDING));

        return loading;
    } // end isLoading(Context)


    /**
     * Tests to see if the playlist is saving or expanding
     *
     * @return  true if it's saving, false otherwise
     */
    static
    boolean
    isSaving(final ContextWrapper pContext)
    {
        //region Variables

        PlaylistStatus      playlistManagerStatus = PlaylistStatus.UNKNOWN;
        boolean             saving               = false;

        //endregion Variables

        playlistManagerStatus = readStatus(pContext);
        // EXPANDING also counts as saving, because an expand may end with a save.
        saving = ((playlistManagerStatus == PlaylistStatus.SAVING)
                || (playlistManagerStatus == PlaylistStatus.EXPANDING));
        return saving;
    } // end isSaving(Context)


    /**
     * Tests to see if the playlist is expanding
     *
     * @return  true if it's expanding, false otherwise
     */
    static
    boolean
    isExpanding(final ContextWrapper pContext)
    {
        //region Variables

        PlaylistStatus      playlistManagerStatus = PlaylistStatus.UNKNOWN;
        boolean             saving               = false;

        //endregion Variables

        playlistManagerStatus = readStatus(pContext);
        saving = (playlistManagerStatus == PlaylistStatus.EXPANDING);
        return saving;
    } // end isExpanding(Context)


    //endregion Static Methods


    //region Protected Methods


    @Override // android.app.Service
    public void
    onCreate()
    {
        super.onCreate();
    } // end onCreate()


    @Override // android.app.Service
    public
    void
    onDestroy()
    {
        // A save in progress is left running so the file is not cut off when the service is
        // destroyed. Loads are cancelled.
        if (status != PlaylistStatus.SAVING)
        {
            if (playlistStore != null)
            {
                if (playlistStore.isRunning() || playlistStore.isPending())
                {
                    playlistStore.state = TaskState.CANCELLED;
                } // end if(The saving or loading task can be cancelled)
            } // end if(The playlist store is in use)
        } // end if(We are not trying to save)

        if (playlistExpander != null)
        {
            if (playlistExpander.isRunning()
                || playlistExpander.isPending())
            {
                playlistExpander.cancel();
            } // end if(The playlist expander is in use)
        } // end if(The playlist expander is in use)

        super.onDestroy();
    } // end onDestroy()


    /**
     * Deals with these actions:
     * <ul>
     *  <li>{@link #ACTION_LOAD}</li>
     *  <li>{@link #ACTION_EXPAND}</li>
     *  <li>{@link #ACTION_SAVE}</li>
     * </ul>
     */
    @Override // Handle intent
    protected void
    onHandleIntent(final Intent intent)
    {
        //region Variables

        Playlist    loadedPlaylist   = null;
        // These locals are declared up front and filled in only by the action that uses them.
        Playlist    expandedPlaylist = null;

        String      filename              = null;

        int         filesResourceID       = 0,
                    titlesResourceID      = 0,
                    descriptionsID        = 0,
                    trackTypesID          = 0;

        long        maxPlaylistAgeMillis  = 0L;

        Resources   resources             = null;
        String[]    files                 = null,
                    titles                = null,
                    descriptions          = null,
                    trackTypesStrings     = null;

        boolean     saveAfterExpanding    = false;

        //endregion Variables

        if (intent != null)
        {
            //region Variables
            String      action   = intent.getAction();
            Playlist    playlist = null;
            //endregion Variables
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                filename             = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives one day. Zero or a negative value means any age is
                // accepted.
                maxPlaylistAgeMillis = intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE_MILLISECS,MAX_PLAYLIST_AGE_MILLIS);

                if ((filename != null) && ("".equals(filename) == false))
                {
                    loadedPlaylist = loadPlaylist(filename, maxPlaylistAgeMillis);

                    // The cancel check comes before the null check. Otherwise a cancelled load,
                    // which also returns null, would be reported as PLAYLIST_NOT_LOADED.
                    if ( cancelled
                         || ( (playlistStore != null)
                              && playlistStore.isCancelled() )
                         || ((playlistExpander != null)
                              && playlistExpander.isCancelled()) )
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } // end if(The playlist was cancelled)
                    else if (loadedPlaylist != null)
                    {
                        if (loadedPlaylist != null)
                        {
                            final Intent    intent2 = new Intent();
                            intent2.setAction(BROADCAST_PLAYLIST_LOADED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(loadedPlaylist);
                            intent2.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(intent2);
                        } // end if(This really belongs here)
                    } // end if(It loaded the playlist successfully)
                    else
                    {
                        // EXTRA_STATUS tells receivers why the load gave no playlist: STALE,
                        // NOT_FOUND, ERROR_LOADING, or LOADING after a failed load.
                        final Intent    brdcstIntent        = new Intent();
                        brdcstIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        brdcstIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        brdcstIntent.putExtra(EXTRA_STATUS, status.name());
                        brdcstIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(brdcstIntent);
                    } // end else(We can't load the playlist)
                } // end if(Partial preconditions for success are met)
                else
                {
                    // A null or empty filename is rejected before any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } // end else(Partial preconditions for success are not met)
            } // end if(The ACTION_LOAD is specified)
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                playlist              = getCurrentPlaylist();

                if (playlist != null)
                {
                    //region Variables

                    String  playlistID = playlist.getId();

                    //endregion Variables

                    filesResourceID       = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
                    titlesResourceID      = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
                    descriptionsID        = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
                    trackTypesID          = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
                    filename              = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving. A null filename does not, and it then
                    // ends in ERROR_SAVING inside savePlaylist.
                    saveAfterExpanding    = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if ( cancelled )
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } // end if(We have been cancelled)
                    else
                    {
                        if (playlist != null)
                        {
                            resources = getResources();
                            if (resources != null)
                            {
                                playlistExpander = new PlaylistExpander(playlist.getId(),playlist.getName());
                                if (playlistExpander != null)
                                {
                                    // The four arrays come from the resource IDs in the intent
                                    // extras. Each missing extra gives 0.
                                    files             = resources.getStringArray(filesResourceID);
                                    titles            = resources.getStringArray(titlesResourceID);
                                    descriptions      = resources.getStringArray(descriptionsID);
                                    trackTypesStrings = resources.getStringArray(trackTypesID);

                                    // The expanded playlist keeps the current playlist's ID, name,
                                    // source URL, last-updated time, description and tracks. The
                                    // resource entries are added after the existing tracks.
                                    expandedPlaylist = playlistExpander
                                            .setSourceUrl(playlist.getSourceUrl())
                                            .setTimestamp(playlist.getTimestamp())
                                            .setDescription(playlist.getDescription())
                                            .setTracks(playlist.getTracks())
                                            .addTracks(files,titles,descriptions,trackTypesStrings)
                                            .build();
                                } // end if(The playlist expander is available)
                            } // end if(Resources are available)
                        } // end if(The playlist is available)
                    } // end else(We weren't cancelled)

                    // The expander can be cancelled from onStartCommand while build runs. This
                    // check overrides any result built.
                    if ( (playlistExpander != null)
                          && playlistExpander.isCancelled() )
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } // end if(This task has been cancelled)
                    else
                    {
                        if (expandedPlaylist != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (expandedPlaylist != null)
                            {
                                final Intent    brdcstIntent   = new Intent();
                                brdcstIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                brdcstIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The current playlist is replaced before the broadcast, so that
                                // receivers see the expanded one.
                                setCurrentPlaylist(expandedPlaylist);
                                brdcstIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                sendBroadcast(brdcstIntent);
                            } // end if(The expanded playlist reference is available)

                            if (saveAfterExpanding)
                            {
                                // The save runs after EXPANDED is broadcast, so a save error
                                // follows a successful expand broadcast.
                                savePlaylist(expandedPlaylist, filename);
                            } // end if(We are supposed to save the expanded playlist as well)
                        } // end if(The playlist was expanded)
                        else if (!cancelled)
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        } // end else(The playlist was not expanded)
                    } // end else(This task has not been cancelled)
                } // end if(The playlist to start playing back currently is available)
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } // end else(There is no current playlist)
            } // end else if(The ACTION_EXPAND is to be handled)
            else if (ACTION_SAVE.equals(action))
            {
                //region Variables

                final Playlist  currentPlaylist = getCurrentPlaylist();

                //endregion Variables

                setStatus(PlaylistStatus.SAVING);

                filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(currentPlaylist, filename);
            } // end if(The ACTION_SAVE is specified)
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand()
            } // end if(A UI cancel request has been made)
        } // end if(The intent object is valid)

        return;
    } // end onHandleIntent(Intent)


    /**
     * Cancelling is done here, on the main thread. The worker thread handles intents one at a
     * time, so a CANCEL queued for onHandleIntent would run only after the task it should stop.
     */
    @Override // android.app.Service
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if (intent != null)
        {
            final String    action = intent.getAction();

            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                // Then cancel anything that's interruptible

                if (playlistStore != null)
                {
                    // Setting the state is how the store is cancelled. The running load or save is
                    // expected to notice it.
                    playlistStore.state = TaskState.CANCELLED;
                } // end if(A playlist store is in use)

                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                } // end if(The playlist expander is in use)

                // The CANCEL intent is still passed to super, so it is queued and later reaches
                // onHandleIntent, where it does nothing.
                stopSelf();

            } // end if(The ACTION_CANCEL is specified)
        } // end if(This intent is valid)

        return super.onStartCommand(intent,flags,startId);
    } // end onStartCommand(Intent)


    //endregion Protected Methods
}
