package com.ixronia.nabil_alawadhy_mp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p/>
 * An {@link IntentService} subclass for loading, expanding and saving playlists in a background thread.
 * <p/>
 * Summary of Intent actions recognized by this service:
 * - <code>LOAD</code>:   load a playlist from the indicated filename
 * - <code>EXPAND</code>: expand the current playlist with the tracks from the given string array resources
 * - <code>SAVE</code>:   save the current playlist to the indicated filename
 * - <code>CANCEL</code>: notify an ongoing operation to stop & stop this service
 * <p/>
 * The status of the service is kept in the shared preferences; results and errors are sent as broadcasts.
 * <p/>
 */
public class Audio66778_PlaylistManager extends IntentService {

    /**
     * Preferences file name for this service; getStatus() and setStatus() must use the same name
     * or the status written by the service will not be seen by activities.
     */
    private static final String PREFS_PLAYLIST = "com.ixronia.nabil_alawadhy_mp3.Audio66778.PlaylistManager";

    private static final String PREF_CURRENT_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives a single service instance and can be read by activities
     * through getCurrentPlaylist() after the service has stopped.
     */
    private static Playlist currentPlaylist;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;  // last status, also reported in broadcasts
    /**
     * Volatile because onStartCommand() and onDestroy() run on the main thread while
     * onHandleIntent() runs on the worker thread.
     */
    private volatile PlaylistStore store;  // kept here so that a running operation can be cancelled
    private volatile PlaylistExpander expander;  // this one too
    /**
     * Once set it is never cleared, so every later LOAD or EXPAND handled by this instance is
     * reported as cancelled.
     */
    private volatile boolean cancelRequested = false;  // set by a CANCEL request

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;  // will be null if there's no current playlist
    }

    public Audio66778_PlaylistManager() {
        super( "Audio66778_PlaylistManager" );
    }

    /**
     * Load the playlist data; called by onHandleIntent.
     * <p/>
     * A non-positive maxAgeMillisecs means that any age is good.
     *
     * @return the loaded playlist; null otherwise
     */
    private Playlist loadPlaylist( String filename, long maxAgeMillisecs ) {
        Playlist newPlaylist = null;
        long now, millisecsAgo;

        store = new PlaylistStore();
        if ( store != null ) {
            try {
                now = System.currentTimeMillis();
                store.load( this, filename );
                if ( !store.isCancelled() && !store.isFailed() ) {  // if loading was neither cancelled nor failed
                    // now is read before the file is loaded, so the time spent loading does not
                    // count toward the age.
                    millisecsAgo = now - store.timestamp;
                    // A negative age means the stored timestamp lies in the future; that is
                    // treated as stale as well. For example, with the default limit of 86400000 ms
                    // (24 hours), a file saved 90000000 ms ago is STALE.
                    if ( maxAgeMillisecs > 0 && ( millisecsAgo < 0 || millisecsAgo > maxAgeMillisecs ) ) {  // ignore if timestamp bad
                        setStatus( PlaylistStatus.STALE );
                    } else {
                        newPlaylist = store.toPlaylist( this );
                        setStatus( PlaylistStatus.FRESH );
                    }
                }
            } catch ( FileNotFoundException fnfe ) {
                // The file is missing, which is not an error here: LOAD reports it with
                // PLAYLIST_NOT_LOADED and not with ERROR.
                setStatus( PlaylistStatus.NOT_FOUND );
            } catch ( IOException e ) {
                e.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }
        return newPlaylist;
    }

    /**
     * Get the current status of the Service; useful for checking what's happening from an activity
     */
    static PlaylistStatus getStatus( ContextWrapper contextWrapper ) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                PREFS_PLAYLIST, Context.MODE_PRIVATE );

        if ( prefs != null && prefs.contains( PREF_CURRENT_STATUS ) ) {
            // valueOf throws IllegalArgumentException if the stored name is not a constant of
            // PlaylistStatus, for example after a constant is renamed.
            playlistStatus = PlaylistStatus.valueOf(
                    prefs.getString( PREF_CURRENT_STATUS, PlaylistStatus.UNKNOWN.name() ) );
        }
        return playlistStatus;
    }

    static void setCurrentPlaylist( Playlist playlist ) {
        currentPlaylist = playlist;
    }

    /**
     * Returns true if the current status means an expansion operation is in progress
     *
     * @param contextWrapper a contextWrapper of some kind, such as the calling Activity
     * @return true if an expansion may be in progress
     */
    static boolean isExpanding( ContextWrapper contextWrapper ) {
        return ( getStatus( contextWrapper ) == PlaylistStatus.EXPANDING );
    }

    /**
     * Returns true if the current status means a loading or expansion operation is in progress
     *
     * @param contextWrapper a contextWrapper of some kind, such as the calling Activity
     * @return true if a loading or expansion operation may be in progress
     */
    static boolean isLoadingOrExpanding( ContextWrapper contextWrapper ) {
        PlaylistStatus status = getStatus( contextWrapper );

        return ( ( status == PlaylistStatus.LOADING ) || ( status == PlaylistStatus.EXPANDING ) );
    }

    /**
     * Returns true if the current status means a saving or expansion operation is in progress
     *
     * @param contextWrapper a contextWrapper of some kind, such as the calling Activity
     * @return true if a saving or expansion operation may be in progress
     */
    static boolean isSavingOrExpanding( ContextWrapper contextWrapper ) {
        PlaylistStatus status = getStatus( contextWrapper );

        return ( ( status == PlaylistStatus.SAVING ) || ( status == PlaylistStatus.EXPANDING ) );
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancel any unfinished operation before being destroyed
     */
    @Override
    public void onDestroy() {
        // A running save is left alone so that the file is not left half written; only loads are
        // cancelled.
        if ( status != PlaylistStatus.SAVING && store != null && ( store.isPending() || store.isRunning() ) ) {
            store.state = TaskState.CANCELLED;
        }
        if ( expander != null && ( expander.isPending() || expander.isRunning() ) ) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Save the file data; done synchronously
     *
     * @param playlist the playlist to save
     * @param filename name of the file to save to
     */
    private void savePlaylist( final Playlist playlist, final String filename ) {
        // A null or empty filename, or no playlist, falls through to the error path below without
        // touching the store.
        if ( playlist != null && filename != null && !"".equals( filename ) ) {
            setStatus( PlaylistStatus.SAVING );
            store = new PlaylistStore( playlist );
            if ( store != null ) {
                try {
                    store.save( this, filename );
                    setStatus( PlaylistStatus.SAVED );

                    Intent intent = new Intent();

                    intent.setAction( "com.ixronia.nabil_alawadhy_mp3.Audio66778.PlaylistManager.broadcast.PLAYLIST_SAVED" );
                    intent.addCategory( Intent.CATEGORY_DEFAULT );
                    intent.putExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", filename );
                    sendBroadcast( intent );
                    // Returning here skips the shared error path below; every other exit from this
                    // method reports ERROR_SAVING.
                    return;  // normal exit
                } catch ( IOException ioe ) {
                    ioe.printStackTrace();
                }
            }
        }

        // if we're here it means an error has occurred

        setStatus( PlaylistStatus.ERROR_SAVING );
        broadcastError( filename, null );
    }

    /**
     * Set the status to the indicated value
     *
     * @param playlistStatus the new status value to set
     */
    private void setStatus( PlaylistStatus playlistStatus ) {

        // This field is the value sent in the STATUS extra of later broadcasts, so it must be set
        // before any broadcast.
        status = playlistStatus;  // store in service variable for potential manual fetching

        // persist the status so that getStatus() can read it

        SharedPreferences prefs = getSharedPreferences( PREFS_PLAYLIST, Context.MODE_PRIVATE );

        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();

            if ( editor != null ) {
                editor.putString( PREF_CURRENT_STATUS, playlistStatus.name() );
                // commit() is synchronous, so the status is persisted before the broadcast that
                // follows and a receiver calling getStatus() sees it.
                editor.commit();
            }
        }
    }

    /**
     * Send a broadcast message with error information, specifying the filename &/or playlist ID
     *
     * @param filename   omitted if null
     * @param playlistId omitted if null
     */
    private void broadcastError( final String filename, final String playlistId ) {
        final Intent intent = new Intent();

        intent.setAction( "com.ixronia.nabil_alawadhy_mp3.Audio66778.PlaylistManager.broadcast.ERROR" );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        // The broadcast carries whatever status was last set, so callers must call setStatus()
        // before this method.
        intent.putExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS", status.name() );
        if ( filename != null ) {
            intent.putExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", filename );
        }
        if ( playlistId != null ) {
            intent.putExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID", playlistId );
        }
        sendBroadcast( intent );
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        if ( intent != null ) {
            if ( "com.ixronia.nabil_alawadhy_mp3.Audio66778.PlaylistManager.action.CANCEL".equals( intent.getAction() ) ) {
                cancelRequested = true;

                if ( store != null ) {
                    store.state = TaskState.CANCELLED;
                }
                if ( expander != null ) {
                    expander.cancel();
                }
                // The CANCEL intent is still queued through super.onStartCommand() and later
                // reaches onHandleIntent(), where it is ignored.
                stopSelf();
            }
        }
        return super.onStartCommand( intent, flags, startId );
    }

    /**
     * Handles the LOAD, EXPAND and SAVE actions; the result or any detected error is broadcast,
     * and the current playlist is updated when a playlist was loaded or expanded.
     */
    @Override
    protected void onHandleIntent( Intent intent ) {
        if ( intent != null ) {
            final String action = intent.getAction();

            if ( "com.ixronia.nabil_alawadhy_mp3.Audio66778.PlaylistManager.action.LOAD".equals( action ) ) {
                Playlist newPlaylist;
                setStatus( PlaylistStatus.LOADING );

                final String filename = intent.getStringExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME" );
                // Defaults to one day if the extra is absent; pass zero or a negative value to
                // accept a playlist of any age.
                final long maxAgeMillisecs = intent.getLongExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L );

                if ( filename == null || "".equals( filename ) ) {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                } else {
                    newPlaylist = loadPlaylist( filename, maxAgeMillisecs );

                    // The cancel flags are checked after loading, so a load that finished before
                    // CANCEL arrived is still reported as CANCELLED_LOADING.
                    if ( cancelRequested || ( store != null && store.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );
                    } else {
                        if ( newPlaylist != null ) {
                            // we have a valid playlist

                            if ( newPlaylist != null ) {
                                Intent broadcastIntent = new Intent();

                                broadcastIntent.setAction( "com.ixronia.nabil_alawadhy_mp3.Audio66778.PlaylistManager.broadcast.PLAYLIST_LOADED" );
                                broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                                currentPlaylist = newPlaylist;  // update current playlist
                                broadcastIntent.putExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", filename );
                                sendBroadcast( broadcastIntent );
                            }
                        } else {
                            // we did not load a playlist, e.g. the file was not found or its timestamp was too old

                            Intent notLoadedIntent = new Intent();

                            notLoadedIntent.setAction( "com.ixronia.nabil_alawadhy_mp3.Audio66778.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
                            notLoadedIntent.addCategory( Intent.CATEGORY_DEFAULT );
                            // STATUS tells the receiver why nothing was loaded: STALE, NOT_FOUND
                            // or ERROR_LOADING.
                            notLoadedIntent.putExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS", status.name() );
                            notLoadedIntent.putExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", filename );
                            sendBroadcast( notLoadedIntent );
                        }
                    }
                }
            } else if ( "com.ixronia.nabil_alawadhy_mp3.Audio66778.PlaylistManager.action.EXPAND".equals( action ) ) {
                // expand the current playlist with the tracks from the given resource arrays

                setStatus( PlaylistStatus.EXPANDING );

                Playlist sourcePlaylist = currentPlaylist;

                if ( sourcePlaylist != null ) {
                    // initialize local variables

                    String channelName = sourcePlaylist.getId();
                    // A missing extra gives resource id 0, and getStringArray(0) throws
                    // Resources.NotFoundException, which is not caught here.
                    int trackUrlsResID = intent.getIntExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID", 0 );
                    int titlesResID = intent.getIntExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID", 0 );
                    int descsResID = intent.getIntExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
                    int trackTypesResID = intent.getIntExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
                    String outFilename = intent.getStringExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME" );
                    // A null filename passes this check, but savePlaylist() then rejects it and
                    // broadcasts ERROR_SAVING.
                    boolean needsSaving = ( !"".equals( outFilename ) &&
                            intent.getBooleanExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ) );
                    Playlist newPlaylist = null;

                    if ( cancelRequested ) {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, sourcePlaylist.getId() );
                    } else if ( sourcePlaylist != null ) {
                        Resources resources = getResources();

                        if ( resources != null ) {
                            expander = new PlaylistExpander( sourcePlaylist.getId(), sourcePlaylist.getName() );
                            if ( expander != null ) {
                                String[] trackURLs = resources.getStringArray( trackUrlsResID );
                                String[] titles = resources.getStringArray( titlesResID );
                                String[] descriptions = resources.getStringArray( descsResID );
                                String[] trackTypes = resources.getStringArray( trackTypesResID );

                                // The existing tracks go in first and the resource arrays are
                                // appended after them; the four arrays are passed together, index
                                // by index.
                                newPlaylist = expander.setTracks( sourcePlaylist.getTracks() )
                                        .setTitles( sourcePlaylist.getTitles() )
                                        .setDescriptions( sourcePlaylist.getDescriptions() )
                                        .setTrackTypes( sourcePlaylist.getTrackTypes() )
                                        .addTracks( trackURLs, titles, descriptions, trackTypes )
                                        .build();  // blocking call
                            }
                        }
                    }
                    if ( ( expander != null && expander.isCancelled() ) ) {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, channelName );
                    } else if ( newPlaylist != null ) {
                        // we have a valid playlist

                        setStatus( PlaylistStatus.EXPANDED );

                        if ( newPlaylist != null ) {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction( "com.ixronia.nabil_alawadhy_mp3.Audio66778.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
                            broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                            currentPlaylist = newPlaylist;  // update current playlist
                            broadcastIntent.putExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId() );
                            sendBroadcast( broadcastIntent );
                        }
                        // Saving happens after PLAYLIST_EXPANDED is sent, so a receiver can see
                        // EXPANDED before the status moves on to SAVING or SAVED.
                        if ( needsSaving ) {
                            savePlaylist( newPlaylist, outFilename );
                        }
                    } else if ( !cancelRequested ) {
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, channelName );
                    }
                } else {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }
            } else if ( "com.ixronia.nabil_alawadhy_mp3.Audio66778.PlaylistManager.action.SAVE".equals( action ) ) {
                // savePlaylist() sets SAVING itself only when its inputs are valid; setting it
                // here means a rejected save still shows SAVING before ERROR_SAVING.
                setStatus( PlaylistStatus.SAVING );
                savePlaylist( currentPlaylist, intent.getStringExtra( "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME" ) );
            } else if ( "com.ixronia.nabil_alawadhy_mp3.Audio66778.PlaylistManager.action.CANCEL".equals( action ) ) {
                // nothing to do here, all actions handled in onStartCommand()
            }
        }
    }
}
