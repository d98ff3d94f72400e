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
 * IntentService hands each start intent, one at a time, to a single worker thread that runs
 * onHandleIntent. onStartCommand and onDestroy run on the main thread, so the fields they share
 * with the worker are volatile.
 */
public class Audio66790_PlaylistManager extends IntentService {

	/**
	 * This is replaced on every load and save, so a cancel only reaches the store of the task
	 * running at that moment.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * This is the in-memory copy of the persisted status. broadcastError reads it, so setStatus
	 * must run before each error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it is shared by every instance and outlives the service for as long as the
	 * process lives. The worker thread writes it and other threads read it without
	 * synchronization.
	 */
	private static Playlist loadedPlaylist;
	
	public Audio66790_PlaylistManager() {
		super("Audio66790_PlaylistManager");
	}
	
	// Returns the loaded playlist
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	// This method which is only called on the Playlist Manager
	// thread will try to load a playlist file.It will return
	// a Playlist object on success or null on failure or if
	// the playlist file is stale (its save time is beyond the
	// provided maximum age).
	private Playlist loadPlaylist( String file, long maxAgeInMillisecs )
	{
		// This stays null, and the status is left unchanged, when the store reports cancelled or
		// failed without throwing.
		Playlist playlist = null;
		
		// Instantiate a playlist store object
		store = new PlaylistStore();

		if (store != null) {
			try {
				// Load the playlist record from the file
				long currentTime = System.currentTimeMillis();
				// currentTime is taken before this call, so the age is measured from when loading
				// began and not from when it ended.
				store.load(this, file);
				
				// Unless loading was interrupted due to cancelling the task,
				// retrieve the playlist record just loaded
				if (!store.isCancelled() && !store.isFailed()) {
					// Get the playlist's save time
					long savedTime = store.timestamp;
					
					// If the playlist timer value is enabled and the playlist file
					// has expired then return null, otherwise return the playlist record
					long age = currentTime - savedTime;
					// Zero or a negative max age turns the check off. A negative age means the
					// save time is later than now, and that is treated as stale too. For example,
					// a max age of 86400000 with an age of 90000000 gives STALE.
					if (maxAgeInMillisecs > 0 && (age < 0 || age > maxAgeInMillisecs)) {
						// Show that the playlist file is stale and therefore it
						// cannot be used
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// Convert the record to a playlist
						playlist = store.toPlaylist(this);
						
						// Show that the playlist file has loaded successfully
						setStatus(PlaylistStatus.FRESH);						
					}
				}
			} catch (FileNotFoundException e) {
				// Show that the playlist file could not be found
				setStatus(PlaylistStatus.NOT_FOUND);				
			} catch (IOException e) {
				// Show that playlist file failed to load
				e.printStackTrace();
				// FileNotFoundException is a subclass of IOException, so its catch must stay first
				// or NOT_FOUND could never be set.
				setStatus(PlaylistStatus.ERROR_LOADING);				
			}
		}

		return playlist;
	}

	// Returns the current playlist manager task status as a
	// PlaylistStatus enum value. This info is persisted locally
	// by using Android's SharedPreferences.
	static PlaylistStatus readStatus( ContextWrapper contextWrapper ) {
		// This is returned when the preference is missing. A stored name that no longer matches an
		// enum constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		
        // Get our preferences holder for this application
        SharedPreferences appPreferencesHolder = contextWrapper.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.Audio66790.PlaylistManager", Context.MODE_PRIVATE);
        
        // If it was able to to be retrieved by us, try to get our preferences from it
        if (appPreferencesHolder != null && appPreferencesHolder.contains("STATUS")) {
	    	// Get the stored status
	        String status = appPreferencesHolder.getString("STATUS",PlaylistStatus.UNKNOWN.name());
	        
	        // Convert it to a status code
	        playlistStatus = PlaylistStatus.valueOf(status);
        }

        // Return the status code
        return playlistStatus;
	}

	/**
	 * This replaces the playlist used by the SAVE and EXPAND actions that run after it.
	 */
	static void setLoadedPlaylist( Playlist playlist ) {
		loadedPlaylist = playlist;
	}

	private void savePlaylist( Playlist playlist, String file )
	{
		// This is set for a missing playlist, a null or empty file name, or an IOException. Each
		// case ends in ERROR_SAVING and an error broadcast.
		boolean saveFailed = false;
		
		// If the playlist is not null and a file name is supplied
		if (playlist != null && file != null && !"".equals(file)) {
				
			// Show that saving the playlist file has started
			setStatus(PlaylistStatus.SAVING);			
			
			// Instantiate a playlist store object and initilize it with the given playlist
			store = new PlaylistStore(playlist);

			if (store != null) {
				try {
					// Save the playlist
					store.save(this, file);
					
					// Show that the saving the playlist file is over and successful
					setStatus(PlaylistStatus.SAVED);
					
					// Send a broadcast to tell the interested listeners that the
					// playlist has been saved
					Intent intent = new Intent();
					// SAVED is persisted before this broadcast, so receivers that call readStatus
					// see the finished state.
					intent.setAction("com.ixronia.nabil_alawadhy_mp3.Audio66790.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",file);
					sendBroadcast(intent);
				}
				catch (IOException ex)
				{
					// Handle any error and show that one has occured while saving the playlist
					saveFailed = true;
					ex.printStackTrace();
				}
			}
			else {
				return;
			}
		}
		else {
			saveFailed = true;
		}
		
		if (saveFailed) {
			// Show that an error has occured while saving the playlist
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			// Send a broadcast to tell the interested listeners that an error has
			// occured and the playlist was not saved
			broadcastError(file,null);						
		}
	}
	
	// Persists the playlist manager status locally by using the
	// SharedPreferences facility and keeps it in a field
	private void setStatus( PlaylistStatus state )
	{
		// The field is updated before the preference write, so broadcastError on this thread sees
		// the new state at once.
		this.status = state;
		
	    // Get our preferences holder for this application
	    SharedPreferences appPreferencesHolder = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.Audio66790.PlaylistManager", Context.MODE_PRIVATE);
	    
	    // If it was able to to be retrieved by us, try to get our preferences from it
	    if (appPreferencesHolder != null) {

		    // Get the editor so we can make any changes to our preferences
	        SharedPreferences.Editor appPreferencesEditor = appPreferencesHolder.edit();
	
			// Check if we got our editor and, if we did, save our new preferences
			if (appPreferencesEditor != null) {
				// Store our preferences
				appPreferencesEditor.putString("STATUS", state.name());
	
				// Commit changes
				appPreferencesEditor.commit();
			}
	    }
	}
	
	// Use a broadcast to notify interested listeners of errors
	private void broadcastError( String playlistFile, String playlistID )
	{
		// Broadcast the state with the playlist file and id if they are given.
		Intent intent = new Intent();
		// The STATUS extra is the last value passed to setStatus. The file and id extras are added
		// only when they are non-null.
		intent.setAction("com.ixronia.nabil_alawadhy_mp3.Audio66790.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS", status.name());
		if (playlistFile != null) {
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", playlistFile);
		}
		if (playlistID != null) {
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}

		sendBroadcast(intent);
	}
	
	// Indicates if the playlist manager is currently in the
	// expanding playlists state
	static boolean isExpanding( ContextWrapper contextWrapper ) {
		// This reads the persisted value, so it works from any component without a reference to
		// the running service.
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	// Indicates if the playlist manager is currently in the
	// loading or expanding playlists state
	static boolean isLoadingOrExpanding( ContextWrapper contextWrapper ) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	// Indicates if the playlist manager is currently in the
	// saving or expanding playlists state
	static boolean isSavingOrExpanding( ContextWrapper contextWrapper ) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * The override only delegates, so IntentService still creates its worker thread.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A store task is not cancelled while the status is SAVING, so a save under way is left to
	 * finish. Load tasks and the expander are cancelled.
	 */
	@Override
	public void onDestroy() {
		// If not saving and the playlist store has a pending or running task
		if (status != PlaylistStatus.SAVING
		&& store != null
		&& (
			store.isPending()
		||	store.isRunning() 
		   )
		) {
			// Cancel all (load /save) tasks if not saving playlists
			store.state = TaskState.CANCELLED;
		}
		
		// If the expander has a pending or running task then cancel it
		if (expander != null 
		&& (
			expander.isPending()
		||	expander.isRunning() 
		   )
		) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	

	/**
	 * Cancel requests never act here, because onStartCommand sees them on the main thread before
	 * they are queued behind a running task.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onHandleIntent(Intent intent) {
		// Check if the playlist manager ordered an action
		if (intent != null) {
			// Get the action from the intent
			String action = intent.getAction();

			// If the action is to load a playlist file
			if ("com.ixronia.nabil_alawadhy_mp3.Audio66790.PlaylistManager.action.LOAD".equals(action)) {

				// Initialize the loaded playlist variable
				Playlist playlist = null;
				
				// Show that loading the playlist file has started
				setStatus(PlaylistStatus.LOADING);
				
				// Get the playlist file from the intent
				String file = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME");
				
				// Get the maximum age of the playlist file from the intent
				// (one day by default). A positive age is checked to ensure
				// it hasn't elapsed, otherwise the playlist file will not load.
				long maxAge = intent.getLongExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS",86400000L);

				// If a playlist file was supplied by the caller
				if (file != null && !"".equals(file)) {
					
					// Load the playlist
					playlist = loadPlaylist(file, maxAge);

					// If the playlist loading task was not cancelled and neither the store
					// nor the expander object indicates that its task was cancelled
					if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
						// If the playlist hasn't loaded
						if (playlist == null) {

							// A non-cancelled load that returned null ends here, with a status of
							// STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the store
							// failed without an exception.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.ixronia.nabil_alawadhy_mp3.Audio66790.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS",status.name());
							broadcastIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",file);
							sendBroadcast(broadcastIntent);	    							    					
						}
						else {
							// If the playlist was loaded properly
							if (playlist != null) {
								// Broadcast a message to all interested broadcast receivers 
								// to tell them that that a new playlist has been
								// loaded
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.ixronia.nabil_alawadhy_mp3.Audio66790.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast is sent, so
								// receivers that call getLoadedPlaylist get the new one.
								loadedPlaylist = playlist;		
								broadcastIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",file);
								sendBroadcast(broadcastIntent);	    					
							}
						}
					}
					else {
						// Then show that the task was actually cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						// Notify listeners of error
						broadcastError(file,null);						
					}
				}
				else {
					// Show that the given playlist file is wrong
					setStatus(PlaylistStatus.ERROR_LOADING);

					// Notify listeners of error
					broadcastError(file,null);
				}
			} 
			// If the action is to save a playlist, then save the currently
			// loaded playlist into a file
			else if ("com.ixronia.nabil_alawadhy_mp3.Audio66790.PlaylistManager.action.SAVE".equals(action)) {
				
				// Show that the save action has started
				setStatus(PlaylistStatus.SAVING);

				// Save the playlist
				savePlaylist(loadedPlaylist,intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME"));
			} 
			// If the action is to expand a playlist, then expand the loaded playlist
			else if ("com.ixronia.nabil_alawadhy_mp3.Audio66790.PlaylistManager.action.EXPAND".equals(action)) {
				
				// Show that the expand action has started
				setStatus(PlaylistStatus.EXPANDING);

				// Initialize the expanded playlist
				Playlist expanded = null;

				// Work on the playlist that is loaded when the task starts
				Playlist playlistToExpand = loadedPlaylist;

				// The playlist is read once into a local variable, so a setLoadedPlaylist call
				// during expansion does not change what is expanded.
				if (playlistToExpand != null) {
					// The id is captured now for the error broadcasts, because loadedPlaylist may
					// change later.
					String loadedPlaylistID = playlistToExpand.getId();

					// Get the resource ID for the expandable playlist's 
					// file list which is to be used to expand the loaded playlist
					int expandableFilesResID = intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID", 0);
					
					// Get the resource ID for the expandable playlist's 
					// title list which is to be used to expand the loaded playlist
					int expandableTitlesResID = intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID", 0);
		
					// Get the resource ID for the expandable playlist's 
					// description list which is to be used to expand the loaded playlist
					int expandableDescriptionsResID = intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

					// Get the resource ID for the expandable playlist's 
					// track groups list which is to be used to expand the loaded playlist
					int expandableTrackGroupsResID = intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					// Get the file name of the playlist in which the expanded playlist is stored if caller wants to
					String fileName = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME");

					// Retrieve the instruction to save the expanded playlist automatically after expanding from the intent sent to us
					boolean saveExpandedAfter = (!"".equals(fileName)) && intent.getBooleanExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false);

					// If the task was cancelled
					if (cancelled) {
						// Show that the expand task is cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						// Notify listeners of error
						broadcastError(null,playlistToExpand.getId());						
					}
					else if (playlistToExpand != null) {
						// Every resource id defaults to 0 when its extra is missing, and
						// getStringArray throws Resources.NotFoundException for an id that does
						// not exist. Callers must therefore supply all four ids.
						Resources appResources = getResources();
						
						if (appResources != null) {
							// This is assigned to the field before the build, so onStartCommand
							// and onDestroy can cancel the running expansion.
							expander = new PlaylistExpander(playlistToExpand.getId(),playlistToExpand.getName());
							
							if (expander != null) {
								// Get the resources of the expandable playlist
								String[] expandableFiles = appResources.getStringArray(expandableFilesResID);
								String[] expandableTitles = appResources.getStringArray(expandableTitlesResID);
								String[] expandableDescriptions = appResources.getStringArray(expandableDescriptionsResID);
								String[] expandableTrackTypes = appResources.getStringArray(expandableTrackGroupsResID);
	
								// Expand the loaded playlist with the expandable items
								expanded = expander.setDescription(playlistToExpand.getDescription())
									.setTracks(playlistToExpand.getTracks())
									.setCurrentIndex(playlistToExpand.getCurrentIndex())
									.setOptions(playlistToExpand.getOptions())
									.addTracks(expandableFiles,expandableTitles,expandableDescriptions,expandableTrackTypes)
									.build();
							}
						}
					}
					
					// If the expanding playlist task was cancelled
					if (expander != null && expander.isCancelled()) {
						
						// Then show that the task was actually cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						// Notify listeners of error
						broadcastError(null,loadedPlaylistID);						
					}
					else {
						// If the loaded playlist has expanded successfully
						if (expanded != null) {
							
							// Then show that expanding the loaded playlist has been completed successfully
							setStatus(PlaylistStatus.EXPANDED);
							
							// Broadcast a message to all interested broadcast receivers 
							// to tell them that the currently loaded playlist has been
							// expanded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.ixronia.nabil_alawadhy_mp3.Audio66790.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The loaded playlist is replaced only on success. A failed or
							// cancelled expansion leaves the previous playlist in place.
							loadedPlaylist = expanded;		
							broadcastIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID",expanded.getId());
							sendBroadcast(broadcastIntent);	    					
						}
						else if (!cancelled) {
							// If the loaded playlist hasn't expanded then inform the 
							// interested listeners about it
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							
							// Notify listeners of error
							broadcastError(null,loadedPlaylistID);						
						}
	
						// If the expanded playlist needs to be saved and it was expanded ...
						if (saveExpandedAfter && expanded != null) {
							// A null file name passes the empty-string test in saveExpandedAfter,
							// and then savePlaylist reports ERROR_SAVING.
							savePlaylist(expanded,fileName);
						}
					}
				}
				else {
					// If no playlist is loaded then inform the 
					// interested listeners that nothing was expanded
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					// Notify listeners of error
					broadcastError(null,null);						
				}
			} 
			// Cancel requests are handled in onStartCommand
			else if ("com.ixronia.nabil_alawadhy_mp3.Audio66790.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}	

	/**
	 * This runs on the main thread for every start request, including ones that arrive while a
	 * task is running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// If the intent contains a cancel request then cancel the current
		// task and stop this service
		if (intent != null && "com.ixronia.nabil_alawadhy_mp3.Audio66790.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// This is set first so that a worker thread between steps sees the cancel even when no
			// store or expander exists yet.
			cancelled = true;
			if (store != null) {
				// Cancel the store's task
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf asks the system to stop the service, and onDestroy then cancels whatever is
			// still pending.
			stopSelf();
		}
		
		// The super call queues the intent for onHandleIntent. A CANCEL intent is queued too and
		// has no effect there.
		return super.onStartCommand(intent, flags, startId);
	}

}
