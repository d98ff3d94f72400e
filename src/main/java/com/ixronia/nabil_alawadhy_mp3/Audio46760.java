/*
 * Drives a playlist screen whose list and play, pause, previous, next, shuffle and repeat controls
 * act through a bound AudioService. onCreate either builds the playlist from four resource arrays
 * or asks Audio46760_PlaylistManager to load one; PlaylistManagerReceiver later installs the
 * result, merges service state through syncServicePlaylist and refreshes the list. onStart binds
 * the service and registers three receivers, which onStop unregisters. Playback commands hand the
 * playlist to the service with setPlaylist and refreshPlaylist before sending an action intent
 * through startService. Shuffle and repeat persist in shared preferences, and the list scroll
 * position persists in the activity's own preferences.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Main activity for the playlist.
 */
public class Audio46760 extends SherlockListActivity implements View.OnClickListener {
	private static final boolean DEBUG = true;

	/**
	 * Shared by every instance. onCreate asks it whether the action bar should show home-as-up for
	 * the "list" screen.
	 */
	private static ActionBarHomeAsUpHelper themeHelper = new ActionBarHomeAsUpHelper();

	/**
	 * The value -1 means the theme has not been resolved yet. onCreate fills it in once from
	 * ActionBarHelper.getThemeId, and later restarts of the same instance keep that value.
	 */
	int actionBarTheme = -1;
	/**
	 * Refreshed in onStart from PodcastPreferences.getPlayerType.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * Null until a playlist is built in onCreate or installed by PlaylistManagerReceiver, so most
	 * methods check it before use.
	 */
	Playlist playlist;
	/**
	 * Cancelled and cleared in onStop.
	 */
	TrackInfoTask playlistLoadTask;
	TrackInfoTask pendingTask;
	/**
	 * When true, the next refreshListView call with a bound service may start track 0 and then
	 * clears the flag. onCreate always resets it to false.
	 */
	boolean playlistSyncPending;
	/**
	 * Holds the list view state from onSaveInstanceState or onRestoreInstanceState until onResume
	 * applies it and clears it.
	 */
	private Parcelable listState;
	/**
	 * Created lazily by showStatus and then reused, so each new status message goes to the same
	 * toast instead of a new one.
	 */
	private Toast toast = null;
	/**
	 * Null while the service is not bound, and cleared in onDestroy. Uses are either null-checked
	 * or sit behind isCurrentPlaylistPlaying, which is only true when it is set.
	 */
	AudioService audioService;
	/**
	 * When this is null, the cache actions in onContextItemSelected send intents to
	 * AudioCacheService instead of calling it.
	 */
	AudioCacheService audioCacheService;
	/**
	 * At most one of the play and pause buttons is visible. Both are looked up lazily by
	 * updatePlayPauseButtons.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * playTrackAt and onStop set this to null. refreshPlaybackControls treats null as the signal
	 * to take the title from the service again.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * refreshPlaybackControls looks this up again on every call, and onStop sets it to null.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * True while the track info dialog (id 2) is showing. It is saved across restarts and makes
	 * onCreate load the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * These text fields, together with the album, artist, year, shoutcast and description fields
	 * below, fill the track info dialog in onPrepareDialog. They are saved in and restored from
	 * the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Track whose information is being fetched for dialog 3. It is saved as a parcelable so that a
	 * recreated activity can start the fetch again.
	 */
	AudioItem pendingTrack;
	/**
	 * The fetch task currently running. onDestroy cancels it with interruption.
	 */
	TrackInfoTask currentTask;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item, and always null when
	 * needRefreshAction is false.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner was requested before the refresh menu item existed. onCreateOptionsMenu
	 * then shows it, and the flag is saved as "StartProgressWhenActionReady".
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it for playlists
	 * that can be expanded.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Added to list positions to get playlist indices. No code in this class assigns it, so it
	 * stays 0 and a list position equals a playlist index.
	 */
	private int positionOffset;
	/**
	 * Each receiver is non-null only between its registration in onStart and its unregistration in
	 * onStop. This null check is what stops onStart from registering it twice.
	 */
	private Audio46760$AudioServiceReceiver audioServiceReceiver;
	private Audio46760$SetRingtoneReceiver setRingtoneReceiver;
	private Audio46760$PlaylistManagerReceiver playlistManagerReceiver;
	boolean cacheBound;
	/**
	 * serviceBindRequested stops onStart and playTrackAt from calling bindService again while a
	 * bind is already pending. onStop resets both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * This flag and the notification, alarm, share and share-action flags below start true and are
	 * never changed in this class, so every such menu entry is offered.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * The last value passed to setTrackTitle, kept even when the title view is missing. The
	 * receivers compare it with the "no track" string, and it is saved as "StatusText".
	 */
	String statusText;
	boolean blinkVisible = false;
	/**
	 * Created while the activity is constructed, so runnables posted to it run on that thread's
	 * looper. onPrepareDialog posts track info error messages through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Recorded in onCreate from the default display.
	 */
	private int displayRotation = -1;

	private ServiceConnection audioServiceConnection = new PlayerConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheConnection(this);

    /**
     * The receivers call startBlinking when playback pauses and stopBlinking for the other states.
     */
    ProgressTimer seekUpdater = new ProgressTimer(new BlinkRunnable(this));

    /**
     * refreshPlaybackControls posts this to the seek bar one second later while the service is
     * playing.
     */
    Runnable seekUpdateRunnable = new ProgressRunnable(this);

    /**
     * Describes what's now playing.
     *
     * @param audioItem
     * 			Track to describe.
     * @return
     * 			"Listening to" text for the track.
     */
    private String describeNowPlaying(final AudioItem audioItem) {
    	// The title falls back to the URI, and to "" when both are empty. Album, artist and year
    	// are appended in parentheses only when the item has a title. For example, title "Song",
    	// album "A", artist "B" and an empty year give "Song (A, B)". Without an album, artist "B"
    	// and year "1999" give "Song (B, 1999)". A null item still returns the listening_to format
    	// with an empty title.
    	String title = "";

        if (audioItem != null) {
        	title = audioItem.getTitle();
	        if (title == null || title.length() <= 0) {
	        	title = audioItem.getUri();
	        	if (title == null || title.length() <= 0) {
	        		title = "";
	        	} else {
	        		title = audioItem.getUri();
	        	}
	        } else {
	        	String album = audioItem.getAlbum();
	        	String artist = audioItem.getArtist();
	        	String year = audioItem.getYear();
	        	boolean hasAlbum = (album != null && album.length() > 0);
	        	boolean hasArtist = (artist != null && artist.length() > 0);
	        	boolean hasYear = (year != null && year.length() > 0);

	        	if (hasAlbum || hasArtist || hasYear) {
	        		title += " (";

	        		if (hasAlbum) {
	        			title += album;
	        			if (hasArtist) {
	        				title += ", " + artist;
	        			}
	        			if (hasYear) {
	        				title += ", " + year;
	        			}
	        		} else {
	        			if (hasArtist) {
	        				title += artist;
	        				if (hasYear) {
	        					title += ", " + year;
	        				}
	        			} else if (hasYear) {
	        				title += year;
	        			}
	        		}

	        		title += ")";
	        	}

	        	// The URI is added after the details, separated by a space, only for items that
	        	// ask for it.
	        	if (audioItem.showsUri()) {
	        		if (title.length() > 0) {
	        			title += " ";
	        		}
	        		title += audioItem.getUri();
	        	}
	        }
        }

    	return getString(R.string.listening_to, title);
    }

    /**
     * Checks run in this order: external storage mounted, a playlist present, a valid index, not a
     * live stream, and a phone radio for ringtones. The first check that fails shows a long toast
     * and stops. Only after all of them pass is SetRingtoneService started with the item, the
     * playlist folder and the type. getSoundTypeName throws for any type other than the three
     * RingtoneManager types, and onContextItemSelected only passes those three.
     */
    private void setAsSound(final int index, final int ringtoneType)    {
        // Check whether there is an SD card
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
	        if (playlist != null) {
		        AudioItem selectedItem = null;
		        // An index out of range leaves selectedItem null, which leads to the "could not
		        // get selected item" toast below.
		        if (playlist.isValidIndex(index)) {
		        	selectedItem = playlist.getItem(index);
		        }
		        if (selectedItem != null) {
	            	if (selectedItem.getTrackType().isLiveStream()) {
		                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
		                    Toast.LENGTH_LONG).show();
	            	} else {
	            		// Only TYPE_RINGTONE needs a phone radio. Notification and alarm sounds
	            		// can still be set on devices without one.
	            		if (!isPhoneTypeSupported() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
	            			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	            		} else {
		                    Intent intent = new Intent(this, SetRingtoneService.class);
		                    intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM", selectedItem);
		                    intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		                    intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		                    startService(intent);
	            		}
	            	}
		        } else {
	                Toast.makeText(this, R.string.error_could_not_get_selected_item,
	                    Toast.LENGTH_LONG).show();
		        }
	        } else {
                Toast.makeText(this, R.string.error_no_playlist,
	                    Toast.LENGTH_LONG).show();
	        }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
	                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a playlist that has the fixed id and the current shuffle and repeat modes but no
     * tracks. It is stored in Audio46760_PlaylistManager before the EXPAND service is started with
     * the four resource array ids, the JSON filename and SAVE_AFTER_EXPANDING.
     * PlaylistManagerReceiver reads it back with getPlaylist on PLAYLIST_EXPANDED. The spinner
     * shown here is hidden on that broadcast or on an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent;

    	intent = new Intent(
    			"com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.action.EXPAND", null,
    			getApplicationContext(), Audio46760_PlaylistManager.class);
    	Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio46760/playlist_388125_409637_46760").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    	if (newPlaylist != null) {
    		Audio46760_PlaylistManager.setPlaylist(newPlaylist);
    		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio46760_track_files);
    		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio46760_track_titles);
    		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio46760_track_descriptions);
    		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio46760_track_types);
    		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio46760_playlist.json");
    		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    		showRefreshSpinner();
    	} else {
            // If the builder returns null, nothing is sent and the list is redrawn with whatever
            // playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListView(this.getListView());
    	}
    }

    /**
     * Gets the selected repeat mode.
     *
     * @return
     * 			Repeat mode.
     */
    final RepeatMode getRepeatMode() {
        // The stored preference wins over the playlist and the service. Because getString falls
        // back to OFF's name, repeatMode stays null only when getSharedPreferences returns null,
        // and only then is the fallback chain below used. A stored name that is not a RepeatMode
        // constant makes valueOf throw.
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
        	repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
	        if (playlist != null) {
	            // No repeat mode preference; get value from playlist, if we have one
	        	repeatMode = playlist.getRepeatMode();
	        } else if (audioService != null) {
	            // No repeat mode preference; get value from audio service, if we have one
	        	repeatMode = audioService.getRepeatMode();
	        } else {
	            // Use default value
	        	repeatMode = RepeatMode.OFF;
	        }
        }

        return repeatMode;
    }

    /**
     * Gets the selected shuffle mode.
     *
     * @return
     * 			Play order.
     */
    final PlayOrder getShuffleMode() {
        // Resolved the same way as getRepeatMode. The preference defaults to SEQUENTIAL's name, so
        // the playlist, service and default fallbacks apply only when no preferences object is
        // returned.
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
        	playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if (playOrder == null) {
	        if (playlist != null) {
	            // No shuffle mode preference; get value from playlist, if we have one
	        	playOrder = playlist.getPlayOrder();
	        } else if (audioService != null) {
	            // No shuffle mode preference; get value from audio service, if we have one
	        	playOrder = audioService.getPlayOrder();
	        } else {
	            // Use default value
	        	playOrder = PlayOrder.SEQUENTIAL;
	        }
        }

        return playOrder;
    }

    /**
     * Refreshes the list view.
     *
     * @param listView
     * 			Current list view.
     */
    void refreshListView(final ListView listView) {
        // Does nothing when no list view is given. The first call creates a PlaylistAdapter, and
        // later calls swap the playlist into the existing adapter. It then restores the scroll
        // position that savePlaylistPosition stored, with row 0 and offset 0 when nothing was
        // stored, and finally handles a pending sync.
        if (listView != null) {
	        if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio46760));
	        } else {
	            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

	            if (adapter != null) {
        			adapter.setPlaylist(playlist);
	            }
	        }

	        // Restore list position

	        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

	        if (prefs != null) {
	            int listIndex = prefs.getInt("listIndex", 0);
	            int listTop = prefs.getInt("listTop", 0);
	            getListView().setSelectionFromTop(listIndex, listTop);
	        }

	        // Set the selected item, if we have one

	        if (playlistSyncPending && playlist != null && audioService != null) {
	        	// A pending sync plays track 0 when the service is stopped, or is paused on a
	        	// different playlist. The flag is cleared after this one attempt either way.
	        	boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	        	
	        	if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
			        // Play the first track
		            playTrackAt(0);
	        	}
	        	playlistSyncPending = false;
	        }
        }
    }

    /**
     * Updates the shuffle icon, which is part of the bottom toolbar.
     *
     * @param playOrder
     * 			Play order.
     */
    void updateShuffleIcon(final PlayOrder playOrder) {
        // Any play order other than SHUFFLE, including SEQUENTIAL, shows the "off" drawable.
        // Passing null would make the switch throw, but getShuffleMode never returns null.
        ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
        	switch (playOrder) {
        	  case SEQUENTIAL:
        		  shuffleIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        		  break;
        	  case SHUFFLE:
        		  shuffleIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        		  break;
        	  default:
        		  shuffleIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        		  break;
        	}
        }
    }

    /**
     * Sets shuffle mode.
     *
     * @param playOrder
     * 			Play order.
     * @param statusMessage
     * 			Status message to display in a toast message. If {@code null}, no message is displayed.
     */
    private void setShuffleMode(final PlayOrder playOrder, final String statusMessage) {
    	// The activity's playlist is reordered first. The service's playlist is then updated
    	// separately, because it can be a different playlist object.
    	if (playlist != null) {
    		playlist.setPlayOrder(playOrder);

    		// If shuffling, shuffle playlist contents

    		if (playOrder == PlayOrder.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}

    	Playlist serviceList = null;

    	if (audioService != null) {
    		serviceList = audioService.getPlaylist();
    	}

    	if (serviceList != null) {
    		serviceList.setPlayOrder(playOrder);

    		// If shuffling, shuffle playlist contents

    		if (playOrder == PlayOrder.SHUFFLE) {
    			// Shuffle the service's playlist too, unless it has the same tracks as this one

    			if (playlist != null) {
    				// The service list is reshuffled only when hasSameOrder reports that its order
    				// differs from the just-shuffled activity playlist. With no activity playlist
    				// it is always reshuffled.
    				if (!serviceList.hasSameOrder(playlist)) {
    	    			serviceList.shuffle();
    				}
    			} else {
	    			serviceList.shuffle();
    			}
    		}
    	}

        // Update icons to represent mode settings.
    	updateShuffleIcon(playOrder);

        // Remember the selected shuffle mode

    	SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by constant name, which getShuffleMode later turns back into a PlayOrder
                // with valueOf. commit writes synchronously before the toast appears.
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        // Menu selections pass null here, so only the toolbar toggles in onClick show a toast.
        if (statusMessage != null && statusMessage.length() > 0) {
        	showStatus(statusMessage);
        }
    }

    /**
     * Updates the repeat icon, which is part of the bottom toolbar.
     *
     * @param repeatMode
     * 			Repeat mode.
     */
    void updateRepeatIcon(RepeatMode repeatMode) {
        // Update icons to represent mode settings.
        ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);

        // Any repeat mode outside the three listed ones falls back to the "off" drawable.
        if (repeatIcon != null) {
        	switch (repeatMode) {
        	  case OFF:
        		  repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        		  break;
        	  case ONE_TRACK:
        		  repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        		  break;
        	  case ALL_TRACKS:
        		  repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        		  break;
        	  default:
        		  repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        		  break;
        	}
        }
    }

    /**
     * Sets repeat mode.
     *
     * @param repeatMode
     * 			The repeat mode.
     * @param statusMessage
     * 			Status message to display in a toast message. If {@code null}, no message is displayed.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String statusMessage) {
        // Update the service player.

        if (audioService != null) {
            // The service is updated before the playlist. Unlike shuffle, no reordering happens,
            // and the mode is persisted under REPEAT_MODE for getRepeatMode.
            audioService.setRepeatMode(repeatMode);
        }

        // Update the playlist.

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Update icons to represent mode settings.

        updateRepeatIcon(repeatMode);

        // Remember the selected repeat mode.

        SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (statusMessage != null && statusMessage.length() > 0) {
        	showStatus(statusMessage);
        }
    }

    /**
     * Shows a status message in a toast.
     * @param message
     *          Message to display.
     */
    private void showStatus(final String message) {
        // null or empty messages are ignored. The toast is created once with empty text and then
        // only has its text replaced.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Audio46760.this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Sets the correct value for the Play and Pause buttons.
     * @param isPlaying
     *          If true, show the Pause icon. Otherwise, show the Play icon.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // A playing service only shows the Pause button when it holds this activity's playlist.
        // Otherwise the Play button stays visible even if another playlist is playing. Exactly one
        // of the two buttons ends up visible when both are found.
        isPlaying = (isPlaying && isCurrentPlaylistPlaying());

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plays the track at the specified location in the track list.
     *
     * @param index
     * 			Index of track in track list.
     */
    void playTrackAt(int index) {
        // The index is set on the playlist first, but the item is read through the list adapter.
        // Playback starts only when both the item and the service exist.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);

        if (audioItem != null) {
            // The service receives this playlist and autoplay is turned off before the play intent
            // carries the chosen TRACK_INDEX.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", index);
                startService(intent);

                // Setting this to null makes the next refreshPlaybackControls take the title from
                // the service.
                trackTitleView = null; // force it to be looked up again

                // If the service is not bound yet, the play intent is also used for binding.
                // Otherwise the controls are refreshed right away.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackControls();
                }
            }
        }
    }

    /**
     * Sets total track time.
     *
     * @param time
     * 			Text to display for total track time, in h:mm:ss format.
     */
    private void setTotalTimeText(String time) {
        // The view is looked up lazily and is skipped if the layout does not contain it.
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
        	timeTotalView.setText(time);
        }
    }

    /**
     * Gets a string that names the sound type.
     *
     * @param ringtoneType
     * 			Ringtone type, as defined in the RingtoneManager class.
     *
     * @return
     * 			Sound type name
     */
    private String getSoundTypeName(int ringtoneType) {
        // Maps the three RingtoneManager types to display names for toasts. Any other value throws
        // IllegalArgumentException.
        String name;
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		name = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		name = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		name = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return name;
    }

    /**
     * Sets current track time.
     *
     * @param time
     * 			Text to display for current track time, in h:mm:ss format.
     */
    void setCurrentTimeText(String time) {
        // Sets timeCurrentView on first use, which the receivers rely on when they make the label
        // visible again.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
        	timeCurrentView.setText(time);
        }
    }

    /**
     * Updates the track title.
     */
    final void setTrackTitle(String trackTitle) {
        // statusText is updated before the view lookup, so saved state and the receivers' "no
        // track" checks stay in line even when the view is missing.
        this.statusText = trackTitle;

    	if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
        	trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Saves position of playlist.
     */
    private void savePlaylistPosition() {
        // Save list scroll position

        int listIndex = getListView().getFirstVisiblePosition();
        // listTop is the pixel offset of the first visible child and can be negative when that row
        // is partly scrolled off. For example, index 12 and top -30 restore row 12 shifted 30
        // pixels up. With no children, the offset is 0.
        View view = getListView().getChildAt(0);
        int listTop = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();

	        if (editor != null) {
	            editor.putInt("listIndex", listIndex);
	            editor.putInt("listTop", listTop);

	            // Save track position in playlist

	            if (playlist != null) {
	                // The playback state name and the current index are stored next to the scroll
	                // position in the same commit.
	                editor.putString("playerState", playlist.getPlaybackState().name());
	                editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }

	            editor.commit();
	        }
        }
    }

    /**
     * Utility method to determine whether the playlist corresponds to the
     * playlist in the audio service.
     *
     * @return
     * 		<code>true</code> if the playlist corresponds to the playlist in the audio service.
     */
    final boolean isCurrentPlaylistPlaying() {
    	// Compares only playlist identity through isSamePlaylist. A paused or stopped service that
    	// holds this playlist also counts as true.
    	return ((audioService != null) &&
        	(playlist != null) &&
        	playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Determines whether the current phone type supports setting ringtones.
     *
     * @return
     * 		<code>true</code> if the current phone type supports setting ringtones.
     */
    private boolean isPhoneTypeSupported() {
        // When no TelephonyManager is returned, the device is treated as supported. Only
        // PHONE_TYPE_NONE returns false.
        boolean isSupported = true;
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        if (manager != null) {
            int phoneType = manager.getPhoneType();

            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
            	isSupported = false;
            }
        }

        return isSupported;
    }

    /**
     * Determines whether a track has a cached copy on disk.
     *
     * @param uri
     * 			URI of the track.
     * @return
     * 			<code>true</code> if the cached file exists.
     */
    final boolean isCached(String uri) {
        // Returns false while the cache service is not bound or the URI is null or empty.
        // Otherwise it checks that the cache path for the URI exists as a file.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Creates the intent for sharing what's playing.
     *
     * @return
     *          Share intent.
     */
    private Intent createShareIntent() {
    	// Picks the share text in this order: the now-playing text from a prepared service, then
    	// the playlist's current item, then the app title. For example, a prepared service whose
    	// text equals no_track but whose item shows its URI shares just the URI, without the
    	// listening_to prefix.
    	String title = "";

    	if (audioService != null && audioService.isPrepared()) {
	    	String trackTitle = audioService.getNowPlayingText();
	        if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
	        	title = getString(R.string.listening_to, trackTitle);
	        }

	        AudioItem audioItem = audioService.getCurrentItem();
	        if (audioItem != null && audioItem.showsUri()) {
	            if (title.length() > 0) {
	                title += " ";
	            }
	            title += audioItem.getUri();
	        }
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		// Used only when the service is not prepared and the playlist has a current index.
    		title = describeNowPlaying(playlist.getCurrentItem());
    	}

        // The app title fills in when neither source produced text.
        if (title.length() == 0) {
        	title = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarTheme));
        }

    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_TEXT, title);

    	return intent;
    }

    /**
     * Shows the refresh progress spinner in place of the refresh button.
     */
    private void showRefreshSpinner() {
        // If the menu item already exists, the spinner is applied now. Otherwise refreshInProgress
        // is set so that onCreateOptionsMenu applies it once the item exists.
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	refreshInProgress = false;
        } else {
        	// Action view will be created later

        	refreshInProgress = true;
        }
    }

    /**
     * Hides the refresh progress spinner and shows the refresh button.
     */
    final void hideRefreshSpinner() {
        // The flag is cleared even without a menu item, so that a spinner requested earlier is not
        // shown later.
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
        }
    	refreshInProgress = false;
    }

    /**
     * Refreshes playback controls and status.
     */
    final void refreshPlaybackControls() {
        // The seek bar is looked up on every call because onStop sets it to null. When the service
        // does not hold this playlist, the bar is only disabled and the buttons are left
        // unchanged.
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
        	if (audioService != null && isCurrentPlaylistPlaying()) {
        		seekBar.setEnabled(true);

                // Update UI with current info.

        		if (audioService.isPrepared()) {
                    // The bar's maximum is the service duration, in the same units as the
                    // POSITION_CHANGED values.
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when trackTitleView was cleared,
                    // for example by playTrackAt or onStop.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();

                    // A position of -1 is shown as 0 and "0:00". Likewise, a duration of -1 is
                    // shown as "0:00" below.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();

                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // The progress runnable is posted only while the service is playing. A paused
                    // or stopped player leaves the bar where it is.
                    if (audioService.isPlaying()) {
                        // Update the progress bar every second

                        seekBar.postDelayed(seekUpdateRunnable, 1000);
                    }
        		} else {
                    // A service that is not prepared resets the bar to 0 but still gets a listener
                    // and updated buttons.
                    seekBar.setProgress(0);
        		}

        		// Set event handler for SeekBar

                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

        		// Set icons for play and pause

        		updatePlayPauseButtons(audioService.isPlaying());
        	} else {
        		seekBar.setEnabled(false);
        	}
        }
    }

    /**
     * Merges the audio service's playlist state into the newly loaded playlist
     * and hands the new playlist to the service.
     *
     * @param newPlaylist
     * 			Newly loaded playlist.
     */
    void syncServicePlaylist(final Playlist newPlaylist) {
        // Does nothing unless both the service and the new playlist exist. A service without a
        // playlist just receives the new one without any merging. Otherwise, when the service's
        // playlist differs from the activity's playlist field, the service's current track is
        // located in the new playlist, and its playback state is then copied over before the
        // service receives the new playlist.
        if (audioService != null && newPlaylist != null) {
        	Playlist audioPlaylist = audioService.getPlaylist();

        	if (audioPlaylist != null) {
        		// prepareSync is called before any of the comparisons below.
        		Playlist.prepareSync();

            	// The comparison is made against the playlist field, not newPlaylist.
            	// PlaylistManagerReceiver assigns the field before calling, so both refer to the
            	// same object there.
            	if (!audioPlaylist.isEqualTo(playlist)) {
            		// The two playlists are incompatible; leave the service alone

            		if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
            			// An unrelated playlist in the service is kept, and the service is not
            			// given the new one.
            			return;
            		}

            		// If not pointing to same track, try to move to same track

            		int index = audioPlaylist.getCurrentIndex();
            		// If the service playlist's index still points at the service's current item,
            		// that index is reused. Otherwise the item is searched for in the new
            		// playlist.
            		if (index == -1 || !AudioItem.isSameItem(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
            			AudioItem item = audioService.getCurrentItem();

            			if (item != null) {
            				index = newPlaylist.indexOf(item);
            				// Didn't find it by object match, so try match by URI

            				if (index == -1) {
            					// For example, if the playing item has URI "x" and the reloaded
            					// playlist holds a different object with that URI at position 5,
            					// indexOf returns -1 and indexOfUri returns 5.
            					index = newPlaylist.indexOfUri(item.getUri());
            				}
            			} else {
            				index = -1;
            			}
            		}

            		// An index of -1 or one outside the new playlist leaves its current index
            		// unchanged.
            		if (newPlaylist.isValidIndex(index)) {
               		   newPlaylist.setCurrentIndex(index);
            		}
            	}

        		// Set the new playlist's state

        		newPlaylist.setPlaybackState(audioService.getState());
        	}

            // Update the service player's playlist.

        	audioService.setPlaylist(newPlaylist);
			// refreshPlaylist() follows setPlaylist here, as everywhere else this activity hands the
			// service a playlist.
			audioService.refreshPlaylist();
        }
    }

    /**
     * Saves the playlist.
     */
    final void savePlaylist() {
        // The playlist is placed in Audio46760_PlaylistManager before the SAVE service is started,
        // using the same JSON filename that the load and expand requests use.
        Intent intent;

    	intent = new Intent(
    			"com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.action.SAVE", null,
    			this, Audio46760_PlaylistManager.class);
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio46760_playlist.json");
		Audio46760_PlaylistManager.setPlaylist(playlist);
		startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is notified before super.onBackPressed, which by default finishes the
        // activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Every button command goes through startService with an action taken from the bound
        // service. With no service, play, pause and stop do nothing.
        if (view != null) {
            AudioService audioService = this.audioService;
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays from the playlist's current index, or from index 0 when there is no
                    // playlist.
                    intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", ((playlist != null) ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    Analytics.trackEvent("Audio", "Play", "Audio46760");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop)                {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
            	// Previous and next only control the service when it holds this playlist.
            	// Otherwise they just move this playlist's current index and redraw the list
            	// without starting playback.
            	if (isCurrentPlaylistPlaying()) {
                	startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            	} else if (playlist != null) {
            		playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
            	} else {
	                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}
            } else if (id == R.id.next) {
            	if (isCurrentPlaylistPlaying()) {
                	startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            	} else if (playlist != null) {
            		playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
            	} else {
	                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder playOrder = getShuffleMode();

                // Toggles between the two orders. Any order other than SEQUENTIAL turns shuffle
                // off.
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();

                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each
                // step.
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    /**
     * The item id is the list position that onCreateContextMenu stored, and positionOffset turns
     * it back into a playlist index. The group id selects the action: 1 to 3 set sounds, 4 shares,
     * 6 fetches track info, and 11 to 19 cover download, cancel, play, pause, stop, position reset
     * and cache delete. An id of -1 and unknown groups go to super. Unknown groups return directly
     * without setting handled.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = false;
    	int itemId = item.getItemId();

    	if (itemId != -1) {
    		int index = positionOffset + itemId;

    		switch (item.getGroupId()) {
    			case 1:
    				if (ringtoneMenuEnabled) {
    					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
    				}
    				break;

    			case 2:
    				if (notificationMenuEnabled) {
    					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
    				}
    				break;

    			case 3:
    				if (alarmMenuEnabled) {
    					setAsSound(index, RingtoneManager.TYPE_ALARM);
    				}
    				break;

           		case 4:
           			if (shareMenuEnabled) {
           				Intent intent = null;

           				if (playlist != null) {
           					AudioItem audioItem = playlist.getItem(index);
           					if (audioItem != null) {
           			        	// Shares the text for the chosen row rather than for whatever is
           			        	// currently playing.
           			        	String title = describeNowPlaying(audioItem);
           			        	if (title.length() == 0) {
           			        		title = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarTheme));
           			        	}
           			        	intent = new Intent(Intent.ACTION_SEND);
           			        	intent.setType("text/plain");
           			        	intent.putExtra(Intent.EXTRA_TEXT, title);
           					} else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
           					}
           				} else {
                            Toast.makeText(this, R.string.error_no_playlist,
                            		Toast.LENGTH_LONG).show();
           				}

           				if (intent != null) {
           					startActivity(intent);
           				}
           			}
           			break;

           		case 6:
        			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(index);
	    				if (audioItem != null) {
	    					// pendingTrack must be set before showDialog(3), because
	    					// onPrepareDialog reads it to start the fetch.
	    					pendingTrack = audioItem;
	    					showDialog(3); // getting info
	    				}
        			}
       				break;

           		// Cases 11 and 12 differ only in the boolean they pass, true for 11 and false for
           		// 12, both to download's last argument and to the fallback intent's AUTOPLAY
           		// extra. Only case 11 records a play event.
           		case 11:
        			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(index);
	    				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
    						// Download from remote URL
	    					if (audioCacheService != null) {
	    						audioCacheService.download(audioItem.getUri(), false, true);
	    					} else {
		    					// Without a bound cache service, the download is requested through
		    					// an intent to AudioCacheService.
		    					Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    					intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
		    					intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", true);
		    					startService(intent);
	    					}

		                    Analytics.trackEvent("Audio", "Play", "Audio46760");
	    				}
	    			}
           			break;

           		case 12:
        			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(index);
	    				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
	    					// Download from remote URL
	    					if (audioCacheService != null) {
	    						audioCacheService.download(audioItem.getUri(), false, false);
	    					} else {
		    					Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    					intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
		    					intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", false);
		    					startService(intent);
	    					}
	    				}
	    			}
           			break;

           		case 13:
        			// Cancelling needs a bound cache service, and there is no intent fallback.
        			if (playlist != null && audioCacheService != null) {
	    				AudioItem audioItem = playlist.getItem(index);
	    				if (audioItem != null) {
	    					audioCacheService.cancelDownload(audioItem.getUri());
	    				}
        			}
           			break;

           		case 14:
           		case 15:
                    playTrackAt(index);

                    Analytics.trackEvent("Audio", "Play", "Audio46760");
           			break;

           		case 16:
        			if (audioService != null && playlist != null) {
        				// If this is the selected item, pause it.

        				boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));

        				// Pause and stop act only when the chosen row is the current track of the
        				// playlist the service holds. Any other row is ignored.
        				if (isCurrentTrack) {
		                    audioService.refreshPlaylist();
		                    audioService.setAutoPlay(false);
		                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        				}
        			}
           			break;

           		case 17:
        			if (audioService != null && playlist != null) {
        				// If this is the selected item, stop it

        				boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));

        				if (isCurrentTrack) {
		                    audioService.refreshPlaylist();
		                    audioService.setAutoPlay(false);
		                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        				}
        			}
           			break;

           		case 18:
        			if (audioService != null && playlist != null) {
	    				boolean refreshListView;

	        			// If this is the selected item, stop it and set its current position to 0

	        			if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
		                    audioService.refreshPlaylist();
		                    audioService.setAutoPlay(false);
		                	audioService.seekTo(0);

		                	// Make sure the stored progress is reset as well

		                	if (audioCacheService != null) {
		                		audioCacheService.setProgress(playlist.getItemUri(index), 0);
		                	}
		                	refreshListView = true;
	        			} else if (audioCacheService != null) {
	        				// The track is not loaded; just clear its stored position

	        				audioCacheService.setProgress(playlist.getItemUri(index), 0);
	        				refreshListView = true;
	        			} else {
	        				refreshListView = false;
	        			}

	        			// If the view needs to be refreshed, do so

	        			if (refreshListView) {
	                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

			                if (adapter != null) {
			        			adapter.notifyDataSetChanged();
			        		}
	        			}
        			}
        			break;

           		case 19:
        			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(index);
	    				if (audioItem != null) {
	    					// Delete from cache
	    					if (audioCacheService != null) {
		    					audioCacheService.deleteItem(audioItem.getUri());
	    					} else {
		    					Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    					intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
		    					startService(intent);
	    					}
	    				}
	    			}
        			break;

           		default:
           			return super.onContextItemSelected(item);
    		}

    		// Every handled group reaches this line. Unknown groups left through the default
    		// branch above.
    		handled = true;
    	} else {
    		handled = super.onContextItemSelected(item);
    	}

        return handled;
     }

    /**
     * Wires the controls, restores saved state, and then either builds the playlist directly or
     * leaves it to Audio46760_PlaylistManager, depending on whether that manager is already busy.
     * The service is not bound here; onStart does that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Set up music controls; they're in a ViewStub.

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        // Attaches music controls to view stub.

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // Passing -1 (View.NO_ID) keeps the id that the inflated layout declares for its root
            // view.
            stub.setInflatedId(-1);
            View musicControlsView = stub.inflate();

            // If we failed to inflate the music controls, hide the view stub.

            if (musicControlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)musicControlsView.findViewById(R.id.track_title);

                if (trackTitle != null) {
	                try {
		            	// If the parser rejects the color string, the title keeps its default
		            	// color.
		            	trackTitle.setTextColor(ColorParser.parse("#bebebe"));
		            } catch (IllegalArgumentException exception) {
		                // Don't change the color
		            }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View buttonBox = findViewById(R.id.indicator_shuffle_box);
        if (buttonBox != null) {
        	buttonBox.setOnClickListener(this);
        }

        buttonBox = findViewById(R.id.indicator_repeat_box);
        if (buttonBox != null) {
        	buttonBox.setOnClickListener(this);
        }

        Analytics.init(this);

    	// The theme is resolved only once per instance.
    	if (actionBarTheme == -1) {
    		actionBarTheme = ActionBarHelper.getThemeId((Context)this);
       	}

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
        }

        ListView lv = getListView();

        // Long presses on list rows lead to onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);

        if (backgroundImage != null) {
        	ImageLoader.load(backgroundImage, getResources(), R.drawable.audio46760_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);

        if (backgroundFrosting != null) {
        	// ARGB color with alpha 0x7f, about half opacity, over gray 0x333333.
        	backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // Restore the user's last state

        boolean needGetTrack = false;

        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A saved track means a fetch was still running, so the playlist is loaded with
            // maximum age 0 below and onPrepareDialog can start the fetch again.
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
            	// We need to start the task that updates the dialog that is displayed.

            	needGetTrack = true;
            }

        	// Keep the field values so that they can be used to update the
        	// track info, if necessary.

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored text is shown at once, before any service information is available.
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
	    	refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        playlistSyncPending = false;

        // If the manager is busy loading or expanding, no new request is sent. The playlist stays
        // null until PlaylistManagerReceiver installs one.
        if (!Audio46760_PlaylistManager.isLoadingOrExpanding(this)) {
        	// Attempt to load the playlist

        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio46760_track_types, R.array.Audio46760_track_files);

        	if (playlistExpandable) {
            	needRefreshAction = true;
        		// 86400000 ms is 24 hours. A showing info dialog or a pending fetch passes 0
        		// instead.
        		loadPlaylistFile((!showingTrackInfo && !needGetTrack) ? 86400000L : 0L);
	        } else {
	        	// A playlist that cannot be expanded is built synchronously from the four resource
	        	// arrays and shown right away.
	        	playlist = new PlaylistBuilder(this).setId("Audio46760/playlist_388125_409637_46760").setTracks(this, R.array.Audio46760_track_files, R.array.Audio46760_track_titles, R.array.Audio46760_track_descriptions, R.array.Audio46760_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
	        	refreshListView(lv);
	        }
        } else {
        	// After a restart, the saved expandable and refresh flags are kept instead of being
        	// computed again.
        	if (savedInstanceState == null) {
	        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio46760_track_types, R.array.Audio46760_track_files);
            	needRefreshAction = playlistExpandable;
        	}
	        if (Audio46760_PlaylistManager.isExpanding(this)) {
	        	showRefreshSpinner();
	        }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AppSetup.init(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

    /**
     * Each item id is the raw list position, not the playlist index, and onContextItemSelected
     * adds positionOffset back. A row with an invalid index gets no items. The ringtone item is
     * also left out on devices without a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 		{
    	super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + positionOffset;

        if (playlist != null) {
        	if (playlist.isValidIndex(index)) {
        		AudioItem audioItem = playlist.getItem(index);
        		if (audioItem != null) {
        			menu.setHeaderTitle(audioItem.getTitle());
        			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        		} else {
        			menu.setHeaderTitle(R.string.audio_context_menu_title);
        		}
                if (ringtoneMenuEnabled && isPhoneTypeSupported()) {
                	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationMenuEnabled) {
                	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareMenuEnabled) {
                	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
        	}
        }
    }

    /**
     * Dialog 0 comes from DialogFactory, 2 is the track info dialog and 3 is the progress shown
     * while info is fetched. trackInfoView is kept so that onPrepareDialog can fill it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 0:
        	dialog = DialogFactory.create(this);
        	break;
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
            .setOnCancelListener(new DialogCancelListener(this))
            .create();
            break;

        case 3:
            // Display dialog indicating we are trying to get the track info.

        	ProgressDialog progressDialog = new ProgressDialog(this);
        	dialog = progressDialog;
        	progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener(this));
            break;

        default:
        	dialog = super.onCreateDialog(id);
        	break;
        }

        return dialog;
    }

    /**
     * The share intent is built when the menu is created, so it describes what was playing at that
     * moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

    	if (shareActionEnabled) {
            MenuItem actionItem = menu.findItem(R.id.share);
            if (actionItem != null) {
	            ShareActionProvider actionProvider = (ShareActionProvider)actionItem.getActionProvider();
	            if (actionProvider != null) {
	                actionProvider.setShareHistoryFileName("share_history.xml");
	                actionProvider.setShareIntent(createShareIntent());
	            }
            }
        } else {
        	menu.removeItem(R.id.share);
        }

    	ActionBarHelper.addMenuItems(inflater, menu);

        // Get the menu item for the refresh button

        if (needRefreshAction) {
        	// A spinner requested before the menu existed is applied once the item is found.
        	refreshMenuItem = menu.findItem(R.id.refresh);

        	if (refreshInProgress) {
        		showRefreshSpinner();
        	}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The running info task is cancelled, and the activity drops its references to the service,
     * the pending track and the background drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (this.currentTask != null) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }
        this.pendingTrack = null;
        this.audioService = null;

        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	int index = position + positionOffset;

    	// A negative index is not played, but it is still passed to super.
    	if (index >= 0) {
	        playTrackAt(index);

	        Analytics.trackEvent("Audio", "Play", "Audio46760");
    	}
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle cases leave handled false, so those items also reach
     * ActionBarHelper.handleMenuItem and super. The repeat cases act only when a playlist exists.
     * goto_current_track always shows the no_current_track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
    	case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
    		handled = true;
    		break;

    	case R.id.refresh:
    		// The scroll position is saved before expanding, so that refreshListView can restore
    		// it when the new playlist arrives.
    		savePlaylistPosition();

	        // Show the refresh progress bar

        	expandPlaylist();

        	Analytics.trackEvent("Audio", "Refresh", "Audio46760");

			Analytics.logEvent("Audio", "Refresh", null);

    		handled = true;
    		break;

    	case R.id.share:
        	startActivity(createShareIntent());
    		handled = true;
    		break;

        case R.id.shuffle_mode_on:
    		setShuffleMode(PlayOrder.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
    		setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
        		handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
        		handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
        		handled = true;
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService audioService = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        }

    	if (!handled) {
    		handled = ActionBarHelper.handleMenuItem(this, item);
    	}

        if (!handled) {
        	handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position and track are saved on every pause, not only when leaving the
        // screen.
        savePlaylistPosition();
        retainingInstance = false;
    }

    /**
     * For dialog 2, each info field shows its heading, divider and text only when it is non-empty.
     * Dialog 3 starts the fetch that matches the type of pendingTrack.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
        	// Fill in the track info dialog, if it is showing.

            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Artist

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }


                // Album

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Year

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Shoutcast

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Description

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                    	// Force it to scroll back to the top

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                        	// The scroll is posted to the view's queue instead of run now, so it
                        	// happens after the new description text has been set.
                        	scrollView.post(new ScrollToTopTask(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
        	AudioItem audioItem = pendingTrack;

        	if (audioItem != null) {
        		// Live streams are queried remotely by URI. Asset items are opened from the app's
        		// assets, and other items are read from their URI.
        		if (audioItem.getTrackType().isLiveStream()) {
	            	// URI is remote

	                pendingTrack = audioItem; // in case the activity restarts before task is done

		            OnlineTrackInfoListener listener = new OnlineTrackInfoListener(this, audioItem);
	            	RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
		            currentTask = task;
		            task.execute(audioItem.getUri());
	            } else {
	            	// URI is local or from archive

	                pendingTrack = audioItem; // in case the activity restarts before task is done

	            	MetadataCallback callback = new MetadataCallback(this, audioItem);

	            	if (audioItem.isAsset()) {
		            	MetadataTask task = new MetadataTask(callback);
		            	currentTask = task;

		            	try {
		            		String filename = audioItem.getUri();
			                String folderName = playlist != null ? playlist.getFolder() : null;

			                // If the file is in a subfolder, add its path

	                        if (folderName != null && !("".equals(folderName))) {
	                            // For example, folder "audio" and URI "a.mp3" open "audio/a.mp3".
	                            // A null or empty folder opens the URI as is.
	                            filename = folderName + "/" + filename;
	                        }

		            		task.execute(getAssets().openFd(filename));
		            	} catch (IOException e) {
		            		// If the asset cannot be opened, the task and the pending track are
		            		// cleared and the error message is posted to the handler.
		            		e.printStackTrace();
		            		currentTask = null;
		            		pendingTrack = null;
			                if (handler != null) {
			                    handler.post(new TrackInfoErrorRunnable(this, audioItem));
			                }
		            	}
	            	} else {
		            	FileInfoTask task = new FileInfoTask(callback);
		            	currentTask = task;
		            	task.execute(audioItem.getUri());
	            	}
	            }
	        } else {
                // Without a pending track, a message is posted saying that no info could be
                // fetched, and the event is logged.
                if (handler != null) {
                    handler.post(new UnableToGetInfoRunnable(this));
                }

                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
        	}
        } else if (id == 0) {
        	// Invoked every time the dialog is about to be displayed.

        	DialogFactory.prepare(dialog);
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is shown. Any repeat mode outside the three known ones checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	if (item != null) {
        	SubMenu shuffleMenu = item.getSubMenu();
        	if (shuffleMenu != null) {
            	item = shuffleMenu.findItem((getShuffleMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            	if (item != null) {
            		item.setChecked(true);
            	}
        	}
    	}

    	item = menu.findItem(R.id.repeat_mode);
    	if (item != null) {
        	SubMenu repeatMenu = item.getSubMenu();
        	if (repeatMenu != null) {
        		int id;
        		RepeatMode repeatMode = getRepeatMode();
        		switch (repeatMode) {
        		case OFF:
        			id = R.id.repeat_mode_off;
        			break;
        		case ONE_TRACK:
        			id = R.id.repeat_mode_single;
        			break;
        		case ALL_TRACKS:
        			id = R.id.repeat_mode_all;
        			break;
        		default:
        			id = R.id.repeat_mode_off;
        			break;
        		}
            	item = repeatMenu.findItem(id);
            	if (item != null) {
            		item.setChecked(true);
            	}
        	}
    	}

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // If the playlist can be updated, see whether it was expanded or saved meanwhile.

        if (playlistExpandable) {
	        ActivityTracker.onRestart();
	        PlaylistStatus status = Audio46760_PlaylistManager.getStatus(this);

	        if (status == PlaylistStatus.EXPANDED) {
	        	// Make sure that the playlist is recreated

	        	expandPlaylist();
	        } else if (status == PlaylistStatus.SAVED) {
				// The playlist was saved; reload it

	        	loadPlaylistFile(86400000L);
				}
	    }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied to the list in onResume and then cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns what super returns and only records that the instance is being retained.
        retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here must match the ones onCreate and onRestoreInstanceState read back. The
     * scroll offset of the info dialog is only captured while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save the selected item, if there is one

        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // Save the track whose info is being fetched

        if (pendingTrack != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                 trackInfoScrollY = scrollView.getScrollY();
                 savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    	savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the service with a START intent only when it is neither bound nor already requested,
     * then registers the three receivers and refreshes the controls. Each receiver is created only
     * when its field is null, which prevents double registration.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(this.getSupportActionBar(), actionBarTheme);
        streamType = PodcastPreferences.getPlayerType(this);

    	if (!serviceBound) {
    		if (!serviceBindRequested) {
                serviceBindRequested = true;
                Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    		}
    	}

        // Create/register the audio service broadcast receiver

        if (audioServiceReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio46760$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, intentFilter);
	        }
        }

        // Create/register a receiver that gets broadcasts from the SetRingtoneService

        if (setRingtoneReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio46760$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
		        registerReceiver(setRingtoneReceiver, intentFilter);
	        }
        }

        // Create/register a receiver that gets broadcasts from the playlist manager
        // when it finishes loading, saving, or expanding the playlist

        if (playlistManagerReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio46760$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
		        registerReceiver(playlistManagerReceiver, intentFilter);
	        }
        }

        // Runs after the receivers are registered, so that state broadcasts arriving afterwards
        // update the same controls.
        refreshPlaybackControls();

		Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only when it can be expanded and the manager is not already saving
        // or expanding it.
        if (playlistExpandable && !Audio46760_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }

        if (playlistLoadTask != null) {
        	playlistLoadTask.cancel(true);
        	playlistLoadTask = null;
        }

        // Unbinding resets both bind flags, so the next onStart binds again.
        if (this.serviceBound) {
            unbindService(audioServiceConnection);
            this.serviceBound = false;
            serviceBindRequested = false;
        }

        // Unregister the audio service broadcast receiver.

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Unregister the SetRingtoneService broadcast receiver.

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Unregister the playlist manager broadcast receiver.

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The view references are cleared so that the next lookups find the views again.
        // hideRefreshSpinner below also clears any pending spinner request.
        trackTitleView = null;
        seekBar = null;

        hideRefreshSpinner();

        ActivityTracker.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint () {
    	AudioService audioService = this.audioService;
    }

     /**
      * Loads a previously saved playlist file.
      *
      * @param expirationTimeMillisecs
      *			Number of milliseconds after which the playlist will need to be downloaded.
      */
     private void loadPlaylistFile(long expirationTimeMillisecs) {
         // Asks Audio46760_PlaylistManager to LOAD the saved JSON file, passing the maximum age in
         // milliseconds. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
         // broadcast, and the second one makes PlaylistManagerReceiver call expandPlaylist.
         Intent intent;

     	intent = new Intent(
    			 "com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.action.LOAD", null,
    			 this, Audio46760_PlaylistManager.class);
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio46760_playlist.json");
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationTimeMillisecs);
		startService(intent);
     }
}
