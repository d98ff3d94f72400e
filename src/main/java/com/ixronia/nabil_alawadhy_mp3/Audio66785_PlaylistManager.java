package com.ixronia.nabil_alawadhy_mp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// A service that runs on a separate thread
// and that manages a playlist, loading it from
// or saving it to a file or expanding it from 
// the application's resources. The user may cancel 
// the operation. The service sends notification when
// appropriate by sending a broadcast. It updates the 
// playlist as needed and persists it to storage.   
public class Audio66785_PlaylistManager extends IntentService {
	
	// Action constants
	public static final String ACTION_LOAD = "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.action.CANCEL";
	
	// Broadcast constants
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.ERROR";

	// Name of pref file and pref name
	public static final String PREFS_NAME = "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager";
	public static final String PREFS_STATUS = "STATUS";

	// Number of milliseconds in a day
	private static final long DAY_IN_MS = 1000L * 60L * 60L * 24L;
	
	// Extra constants
	public static final String EXTRA_FILENAME = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.PLAYLIST_ID";

	
	// The current playlist, shared by all instances of the service
	private static Playlist currentPlaylist = null;
	/**
	 * The playlist is static, so every instance of this service shares it, and so does any code in
	 * the package that calls these accessors. A successful load or expand replaces it whole.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	
	// Playlist status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Reads the status from shared preferences rather than from the field. This lets other
	 * components read the state of a running service. If nothing has been stored yet, the result
	 * is UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(Audio66785_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(Audio66785_PlaylistManager.PREFS_STATUS)) {
			// valueOf needs the stored text to match a PlaylistStatus constant name exactly.
			// setStatus only ever writes name(), which keeps the two in step.
			playlistStatus = PlaylistStatus.valueOf(
					sharedPreferences.getString(
							Audio66785_PlaylistManager.PREFS_STATUS,PlaylistStatus.UNKNOWN.name()));
		}
		
		return playlistStatus;
	}
	/**
	 * EXPANDING counts as loading here because an expand builds a new current playlist.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	/**
	 * EXPANDING also counts as saving, since an expand may end by saving to EXTRA_FILENAME.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	// Persists playlist information to storage
	private volatile PlaylistStore playlistFile;
	
	// Expands a playlist
	private volatile PlaylistExpander playlistExpander;
	
	// Whether user cancelled the operation
	private volatile boolean cancelled;

	
	/**
	 * The name passed to super names the worker thread. Intents are handled one at a time on that
	 * thread, in the order they arrive.
	 */
	public Audio66785_PlaylistManager() {
		super("Audio66785_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		// Cancel reading the playlist file unless
		// the playlist is being saved
		if (status != PlaylistStatus.SAVING) {
			// A save is left running when the service is destroyed, so that a partly written file
			// is not left behind. Only a store task that is pending or running gets cancelled.
			if (playlistFile != null) {
				if (playlistFile.isPending() || playlistFile.isRunning()) {
					playlistFile.state = TaskState.CANCELLED;
				}
			}
		}			
		
		// Cancel expanding the playlist if need be
		if (playlistExpander != null 
				&& (playlistExpander.isPending()
						|| playlistExpander.isRunning() )) 
		{
			// Only an expander that has not finished is cancelled. A finished expander keeps its
			// state, so the check after build still sees the true outcome.
			playlistExpander.cancel();
		} 
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Update status
				setStatus(PlaylistStatus.LOADING);
				
				// Do the requested load

				// Extract information from intent
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is missing, the file may be up to one day old: 1000 * 60 * 60 *
				// 24 = 86,400,000 ms. A value of 0 or less turns the age check off (see
				// loadPlaylist).
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, Audio66785_PlaylistManager.DAY_IN_MS);	    	        
				
				// Handle the load
				if (filename == null || "".equals(filename)) {
					// The request was not well-formed
					setStatus(PlaylistStatus.ERROR_LOADING);
					// The filename may be null here. In that case broadcastError leaves
					// EXTRA_FILENAME out.
					broadcastError(filename, null);
				} else {
					// Load the playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A cancel can arrive through onStartCommand on the main thread while this
					// load is running. So all three places a cancel is recorded are checked, and a
					// cancelled load is reported before a null result.
					if (cancelled 
							|| (playlistFile != null && playlistFile.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						// The user cancelled loading the playlist
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					} else if (playlist == null) {
						// Something went wrong loading the playlist
						// If the cause was that the file does not exist
						// or that it is too old, then this is more a 
						// notification rather than an error.
						// What an error means is that the playlist file exists
						// and that it is recent enough (not older than the
						// maximum age), but something else is wrong. So we treat this 
						// issue differently in the UI.  
						Intent broadcastIntent = new Intent();
						// A missing or stale file is not broadcast as an error. Receivers tell the
						// cause apart by EXTRA_STATUS, which holds NOT_FOUND, STALE, ERROR_LOADING
						// or FRESH.
						broadcastIntent.setAction(
								Audio66785_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
								Audio66785_PlaylistManager.EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(
								Audio66785_PlaylistManager.EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);						
					} else {
						// Store the playlist
						if (playlist != null) {
							// The current playlist is replaced before the broadcast goes out. That
							// way a receiver that calls getCurrentPlaylist already gets the new
							// one.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									Audio66785_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Update the current playlist
							Audio66785_PlaylistManager.setCurrentPlaylist(playlist);
							// Set the extras for the message
							broadcastIntent.putExtra(
									Audio66785_PlaylistManager.EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}				
			} else if (ACTION_EXPAND.equals(action)) {				
				// Update status
				setStatus(PlaylistStatus.EXPANDING);
			    
				int filesResId;
				int titlesResId;
				int descriptionsResId;
				int trackTypesResId;
				String filename;
				boolean saveExpandedPlaylist = false;
				Playlist unexpandedPlaylist;
				String unexpandedPlaylistId = null;
				
				// Get the playlist to start with
				unexpandedPlaylist = currentPlaylist;
				// The expand works on whatever load or earlier expand left behind. With no current
				// playlist it ends at once with ERROR_EXPANDING and no ids.
				if (unexpandedPlaylist != null) {
					unexpandedPlaylistId = unexpandedPlaylist.getId();
				} else {
					// There is no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// Extract information from intent
				filesResId = intent.getIntExtra(Audio66785_PlaylistManager.EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(Audio66785_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(Audio66785_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(Audio66785_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(Audio66785_PlaylistManager.EXTRA_FILENAME);
				// The save flag is read only when the filename is not the empty string.
				// savePlaylist then turns away null or empty names with ERROR_SAVING.
				if (!"".equals(filename)) {
					saveExpandedPlaylist = intent.getBooleanExtra(Audio66785_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				
				// Handle the expand
				Playlist expandedPlaylist = null;
				// This catches a cancel that arrived before the expander was created.
				if (cancelled) {
					// User cancelled the operation
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,unexpandedPlaylist.getId());
					return;
				} else if (unexpandedPlaylist != null) {
					// Get the resources
					Resources resources = getResources();
					if (resources != null) {
						// Create a new playlist expander
						playlistExpander = 
							new PlaylistExpander(
								unexpandedPlaylist.getId(),unexpandedPlaylist.getName());
						if (playlistExpander != null) {
							// Get the data
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);

							// Expand the playlist
							expandedPlaylist = 
								playlistExpander
								.setDescription(unexpandedPlaylist.getDescription())
								.setTimestamp(unexpandedPlaylist.getTimestamp())
								.setTracks(unexpandedPlaylist.getTracks())
								.setOptions(unexpandedPlaylist.getOptions())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
						}
					}
				}
				// This catches a cancel that arrived during build. It is checked before the null
				// result so that it is reported as a cancel, not an error.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					// The user cancelled expanding the playlist
					// in the middle 
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,unexpandedPlaylistId);
				} else if (expandedPlaylist == null) {
					// Something went wrong expanding the playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,unexpandedPlaylistId);
				} else {
					// EXPANDED may last only briefly: if a save follows, it moves the status on to
					// SAVING and then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					// Store the current playlist and tell the client that the
					// playlist has been expanded
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								Audio66785_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Update the current playlist
						Audio66785_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
						// Set the extras for the message
						broadcastIntent.putExtra(Audio66785_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
						sendBroadcast(broadcastIntent);
					}
					// The save runs only after the expanded playlist is already current and
					// broadcast. A failed save therefore does not undo the expand.
					if (saveExpandedPlaylist) {
						savePlaylist(expandedPlaylist,filename);
					}
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				// Update status
				setStatus(PlaylistStatus.SAVING);

				// Extract information from intent
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Handle the save
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	// Cancel loading/saving/expanding a playlist before it finishes
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued. That lets a cancel
		// reach work already running on the worker thread, which is why the shared fields are
		// volatile.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Flag operation as cancelled
				cancelled = true;
				// Stop the playlist file task if operating it
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				// Stop expanding a playlist if need be
				if (playlistExpander != null) {
					// Cancelling the expander makes isCancelled true, which the handler checks
					// once build returns.
					playlistExpander.cancel();
				}
				// Stop the service
				stopSelf();
			}
		}
		// The cancel intent is still passed to super, which queues it. onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	// Load the named file and return any playlist contained within
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		// Create a playlist file object
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			// Open the file
			try {
				// The time is taken before open, so the time open takes is not counted in the
				// file's age.
				long curMillisecs = System.currentTimeMillis();
				playlistFile.load(this, filename);

				if (!(playlistFile.isCancelled() || playlistFile.isFailed())) {
					// Read the playlist if the file is not too old
					long ageInMillisecs = curMillisecs - playlistFile.timestamp;
					// Age is now minus the file timestamp. For example, now = 10,000 with
					// timestamp 4,000 gives age 6,000, which passes a maximum of 86,400,000. A
					// timestamp in the future gives a negative age and is treated as STALE.
					if (maxAgeMillisecs <= 0L 
								|| (ageInMillisecs >= 0L && ageInMillisecs <= maxAgeMillisecs)) {
						// FRESH is set even if read returns null, and that case then goes out as
						// PLAYLIST_NOT_LOADED.
						playlist = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// No playlist up on disk yet
				// Not an error
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	// Attempt to save a playlist to the named
	// file in the application's private file storage 
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename and an empty filename all skip straight to ERROR_SAVING
		// below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing playlistFile points onDestroy and cancel at this save task instead of any
			// earlier load task.
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(Audio66785_PlaylistManager.this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(Audio66785_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(Audio66785_PlaylistManager.EXTRA_FILENAME, filename);
					sendBroadcast(intent);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on invalid input and after an IOException. A successful save returns earlier.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename,null);
	}

	// Update the status of the playlist operation and
	// persist the status to disk
	private void setStatus(PlaylistStatus newStatus) {
		// Update status variable
		status = newStatus;

		// Write status variable to preferences file
		SharedPreferences sharedPrefs = 
			getSharedPreferences(
					Audio66785_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(
						Audio66785_PlaylistManager.PREFS_STATUS,
						status.name());
				// commit writes synchronously, so readStatus in other components sees the new
				// status as soon as setStatus returns. This runs on the worker thread.
				editor.commit();
			}
		}
	}
	
	// Broadcast error indicators
	private void broadcastError(String filename,String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Audio66785_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// EXTRA_STATUS comes from the field, so setStatus must be called before broadcastError.
		intent.putExtra(Audio66785_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(Audio66785_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(Audio66785_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
}
