/*
 * Shows a resource-defined audio playlist as a list with play, pause, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService. The playlist is either built
 * directly from resource arrays or, when those arrays mark it as expandable, loaded, expanded and
 * saved by the Audio66788_PlaylistManager service, which answers through broadcasts. The receivers
 * and the service binding are set up in onStart and torn down in onStop, and the receivers write
 * into this activity's package-visible fields. Shuffle and repeat settings live in shared
 * preferences and are pushed onto both the activity's playlist and the service's playlist.
 * Long-press menu groups lead to ringtone setting, sharing, track info dialogs and cache
 * downloads.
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

public class Audio66788 extends SherlockListActivity implements View.OnClickListener {


	static boolean autoPlayOnStart = true;
	private static ActionBarHomeAsUpHelper themeHelper = new ActionBarHomeAsUpHelper();
	/**
	 * True when the track resource arrays describe an expandable playlist. In that case the
	 * playlist comes from the playlist manager, is saved in onStop, and is reloaded or expanded
	 * again in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, refreshListView may start track 0 on the service and then clears the flag;
	 * onCreate resets it to false.
	 */
	boolean needsPlaylistSync;
	/**
	 * Added to list positions to turn them into playlist indexes in the click and context-menu
	 * handlers.
	 */
	private int listOffset;
	
	private ImageView backgroundImage;
	/**
	 * The playlist this screen shows; it counts as playing only when isSamePlaylist matches it
	 * against the service's playlist.
	 */
	Playlist playlist;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask3 loadTask;
	PlaylistLoadTask playlistAdapter;
	/**
	 * Dropped in onStop, so code that runs afterwards looks it up again by id.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The bound playback service; it is null until the service connection supplies it, and
	 * onDestroy clears it again.
	 */
	AudioService audioService;
	private Audio66788$AudioServiceReceiver  audioServiceReceiver;
	private Audio66788$SetRingtoneReceiver ringtoneReceiver;
	private Audio66788$PlaylistManagerReceiver playlistReceiver;
	/**
	 * The last text given to the track title. It is kept even when the view is missing, so it
	 * survives recreation under "StatusText" and can be compared with the no_track string.
	 */
	String statusText;
	/**
	 * The bound cache service; when it is null, downloads and deletes are sent as startService
	 * intents instead.
	 */
	AudioCacheService cacheService;
	boolean cacheReady;
	/**
	 * -1 means the theme id has not been read yet; onCreate fills it in from ActionBarHelper.
	 */
	int actionBarColor = -1;
	private PlayerType streamType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Cleared together with bindingStarted when onStop unbinds.
	 */
	boolean bound = false;
	/**
	 * Set before bindService is called, so a second onStart that comes before the connection
	 * answers does not bind again.
	 */
	private boolean bindingStarted = false;
	/**
	 * These flags gate the long-press ringtone, notification, alarm and share entries and the
	 * share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private View trackInfoView;
	/**
	 * The dialog flag and the trackInfo strings below are written to the instance bundle, so the
	 * dialog reopens with the same text and scroll position after recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The track whose details are being looked up for dialog 3. It is saved as "GettingTrackInfo",
	 * so a lookup that is still running starts again after recreation.
	 */
	AudioItem pendingTrack;
	/**
	 * The running lookup task; onDestroy cancels it.
	 */
	TrackInfoTask infoLoadingTask;
	boolean blinkVisible = false;
	/**
	 * Used to post the track info error and toast tasks from the dialog setup.
	 */
	private final Handler handler = new Handler();
	/**
	 * Makes the current-time text blink while playback is paused; the receivers start and stop it.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new BlinkTask(this));
	
	private ServiceConnection serviceConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);
	/**
	 * The display rotation, read once in onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * The list scroll state, carried from onRestoreInstanceState to onResume, where it is applied
	 * once and then cleared.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * shows the spinner once the item has been created.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the refresh item stays in the options menu; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * updateSeekBar posts this with a 1000 ms delay while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateTask2(this);
	
    /**
     * Builds "title (album, artist, year)" from whichever details are non-empty, appends the URI
     * when the item asks for it, and wraps the result in the listening_to string. For the title
     * "Song", an empty album, the artist "Band" and the year "1999", the details become "Song
     * (Band, 1999)". An item with no title falls back to its URI, and a null item gives an empty
     * title inside the same wrapper.
     */
    private String buildNowPlayingLabel(AudioItem item) {
		String trackTitle = "";
		if (item != null) {
            trackTitle = item.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The brackets appear only when at least one detail is present; with no details
                // the title stays bare.
                if (hasAlbum || hasArtist || hasYear) {
                    String trackDetails = trackTitle + " (";
                    if (hasAlbum) {
                        trackDetails += album;
                        if (hasArtist) {
                            trackDetails += ", " + artist;
                        }
                        if (hasYear) {
                            trackDetails += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        trackDetails += artist;
                        if (hasYear) {
                            trackDetails += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        trackDetails += year;
                    }
                    trackTitle = trackDetails + ")";
                }
                // The URI is appended only on the titled path, because the untitled path already
                // uses the URI as the title.
                if (item.showsUri()) {
                    if (trackTitle.length() > 0)
                        trackTitle += " ";
                    trackTitle += item.getUri();
                }
            }
            else {
                String fileName = item.getUri();
                if (fileName != null && fileName.length() > 0) {
                	//If nothing else, use the file name.
                	trackTitle = item.getUri();
                }
                else {
                	trackTitle = "";
                }
            }
        }
        return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * The checks run in order: external storage must be mounted, a playlist must exist and the
	 * position must be a valid index. Live streams are refused for each sound type, and ringtones
	 * are refused on devices without telephony. If all checks pass, SetRingtoneService gets the
	 * item, the playlist folder and the RingtoneManager type, and the ringtone receiver is
	 * registered for its result actions.
	 */
	private void setAsSound(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	if (playlist != null) {
                AudioItem selectedTrack = null;
                if (playlist.isValidIndex(position)) {
                	selectedTrack = playlist.getItem(position);
                }
                if (selectedTrack != null) {
                	if (selectedTrack.getTrackType().isLiveStream()) {
                		// The message names the sound type through getSoundTypeName, which only
                		// accepts the three RingtoneManager types used by the callers.
                		Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                	}
                	else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                	}
                	else {
                		Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                		serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM", selectedTrack);
                		serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                		serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                		startService(serviceIntent);
                	}
                }
                else {
   					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
        	}
        	else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        }
        else {
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, no older than the given age. The
	 * receiver handles the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED reply, and PLAYLIST_NOT_LOADED
	 * makes it expand the playlist from resources.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
    	Intent serviceIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.action.LOAD", null, this, Audio66788_PlaylistManager.class);
    	serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio66788_playlist.json");
    	serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
    	startService(serviceIntent);
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, so the list
	 * keeps the same adapter across reloads. The scroll position that saveListPosition stored is
	 * then applied again, as 0 and 0 when nothing was saved.
	 */
	void refreshListView(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66788));
			}
			else {
	            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	            if (adapter != null)
	            	adapter.setPlaylist(playlist);
			}
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
            	int index = prefs.getInt("listIndex", 0);
            	int top = prefs.getInt("listTop", 0);
            	// This uses getListView() rather than the list argument; the argument only serves
            	// as the null check.
            	getListView().setSelectionFromTop(index, top);
            }
            // When a sync is pending, the service starts track 0 if it is stopped, or if it is
            // paused on a different playlist. If it is paused on this playlist or is playing, it
            // is left alone. The flag is cleared in every case, so this runs once.
            if (needsPlaylistSync && playlist != null && audioService != null) {
            	boolean playlistsSame = playlist.isSamePlaylist(audioService.getPlaylist());
            	// && binds tighter than ||, so this reads: stopped, or paused on a different
            	// playlist.
            	if (audioService.isStopped() || audioService.isPaused() && !playlistsSame) {
            		playTrackAt(0);
            	}
            	needsPlaylistSync = false;
            }
		}
	}

    void updateShuffleIcon(PlayOrder playlistMode) {
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
	        // Any value other than SHUFFLE shows the off icon.
	        switch (playlistMode) {
		        case SEQUENTIAL:
		        	shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
		        	break;
		        case SHUFFLE:
		        	shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
		        	break;
		        default:
		        	shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
		        	break;
	        }
        }
    }
    
    /**
     * The mode is applied to the activity's playlist first, and that playlist is shuffled when the
     * mode is SHUFFLE. The service's playlist then gets the same mode; it is shuffled only when
     * there is no activity playlist or when hasSameOrder reports that the two orders differ. The
     * mode name is committed under PLAYLIST_MODE, which getPlaylistMode reads back. A null or
     * empty message skips the toast.
     */
    private void applyPlaylistMode(PlayOrder playlistMode, String message) {
    	Playlist activePlaylist = null;
    	if (playlist != null) {
    		playlist.setPlayOrder(playlistMode);
    		if (playlistMode == PlayOrder.SHUFFLE)
    			playlist.shuffle();
    	}
    	if (audioService != null)
    		activePlaylist = audioService.getPlaylist();
    	if (activePlaylist != null) {
    		activePlaylist.setPlayOrder(playlistMode);
    		if (playlistMode == PlayOrder.SHUFFLE) {
    			boolean shuffleNeeded = true;
    			if (playlist != null)
    				shuffleNeeded = !activePlaylist.hasSameOrder(playlist);
    			if (shuffleNeeded)
    				activePlaylist.shuffle();
    		}
    	}
        updateShuffleIcon(playlistMode);
    	SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("PLAYLIST_MODE", playlistMode.name());
    			editor.commit();
    		}
    	}
        if (message != null && message.length() > 0) {
        	showMessage(message);
        }
    }

    void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
	        // Any value that is not recognised falls back to the repeat-off icon.
	        switch (repeatMode) {
		        case OFF:
		        	repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
		        	break;
		        case ONE_TRACK:
		        	repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
		        	break;
		        case ALL_TRACKS:
		        	repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
		        	break;
		        default:
		        	repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
		        	break;
	        }
        }
    }
    
    /**
     * Pushes the mode onto the service and the activity's playlist, updates the icon, and commits
     * the mode under REPEAT_MODE for getRepeatMode. Unlike the shuffle setting, nothing is
     * reordered.
     */
    private void applyRepeatMode(RepeatMode repeatMode, String message) {
    	if (audioService != null)
    		audioService.setRepeatMode(repeatMode);
    	if (playlist != null)
    		playlist.setRepeatMode(repeatMode);
        updateRepeatIcon(repeatMode);
    	SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", repeatMode.name());
    			editor.commit();
    		}
    	}
        if (message != null && message.length() > 0) {
        	showMessage(message);
        }
    }
    
    /**
     * A single Toast is created on first use and reused afterwards, so quick successive taps
     * replace its text instead of queueing several toasts.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
        		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
            	toast.setText(message);
            	toast.show();
            }
        }
    }
    
    /**
     * The pause button shows only when the argument is true and this screen's playlist is the one
     * the service holds; otherwise the play button shows. Both buttons are looked up by id on
     * first use.
     */
    void updatePlayPauseButtons(boolean isPlayingPlaylist) {
    	boolean playTrack = false;
    	if (isPlayingPlaylist && isPlayingPlaylist()) {
    		playTrack = true;
    	}
    	if (playButton == null)
    		playButton = (ImageButton) findViewById(R.id.play);
    	if (playButton != null) {
    		if (playTrack) {
    			playButton.setVisibility(View.GONE);
    		}
    		else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if (pauseButton == null)
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	if (pauseButton != null) {
    		if (playTrack) {
    			pauseButton.setVisibility(View.VISIBLE);
    		}
    		else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker is told about the back press before the default handling runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles clicks on the transport buttons and on the shuffle and repeat boxes, all of which
	 * are wired up in onCreate.
	 */
	@Override
	public void onClick(View clickedView) {
		if (clickedView != null) {
			int id = clickedView.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Before the play request is sent, the service is given this playlist, so it
					// plays the current index of this list (index 0 when there is no playlist).
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, 
							this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", trackIndex); 
					serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
					Analytics.trackEvent("Audio", "Play", "Audio66788");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.prev) {
				//If this playlist is playing, ask the service to go to the previous track.
				//Otherwise, move back in the playlist without playing it.
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        	adapter.notifyDataSetChanged();
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				//If this playlist is playing, ask the service to go to the next track.
				//Otherwise, move forward in the playlist without playing it.
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else {
					if (playlist != null) {
						// The move is marked MANUAL, and the adapter refresh redraws the list with
						// the new current index.
						playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        	adapter.notifyDataSetChanged();
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Only SEQUENTIAL switches to shuffle; any other order switches back to
				// sequential.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					applyPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					applyPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
				// step.
				switch(getRepeatMode()) {
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Each item id carries the adapter position that onCreateContextMenu set, and is shifted by
	 * listOffset to give a playlist index; the group id picks the action. INVALID_POSITION ids
	 * (-1) and unhandled groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int position = item.getItemId();
		if (position != AdapterView.INVALID_POSITION) {
			position += listOffset;
		}
		else {
			result = super.onContextItemSelected(item);
			return result;
		}
		// Groups 1 to 4 match the entries that onCreateContextMenu adds, and each enabling flag is
		// checked again here.
		switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled)
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					String subject = "";
					if (playlist != null) {
						AudioItem selectedTrack = playlist.getItem(position);
						if (selectedTrack != null) {
				            subject = buildNowPlayingLabel(selectedTrack);
				            // Falls back to the app title when the label comes out empty.
				            if (subject.length() == 0) {
				            	String appName = ActionBarHelper.getAppTitle(this, actionBarColor);
				            	subject = getString(R.string.listening_to, appName);
				            }
				            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				            shareIntent.setType("text/plain");
				            shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Remembers the track and opens dialog 3; onPrepareDialog for that dialog starts the
			// info lookup.
			case 6:
				if (playlist != null) {
					AudioItem selectedTrack = playlist.getItem(position);
					if (selectedTrack != null) {
						pendingTrack = selectedTrack;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 download the track into the cache, with autoplay on and off
			// respectively. Tracks that are not downloadable, and live streams, are skipped. When
			// no cache service is bound, the same request goes out as a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					AudioItem selectedTrack = playlist.getItem(position);
					if (selectedTrack != null && selectedTrack.isDownloadable()
							&& !selectedTrack.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(selectedTrack.getUri(), false, true);
						}
						else {
					    	Intent serviceIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null, 
					    			getApplicationContext(), AudioCacheService.class);
					    	serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", selectedTrack.getUri());
					    	serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", true);
					    	startService(serviceIntent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio66788");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem selectedTrack = playlist.getItem(position);
					if (selectedTrack != null && selectedTrack.isDownloadable()
							&& !selectedTrack.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(selectedTrack.getUri(), false, false);
						}
						else {
					    	Intent serviceIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null, 
					    			getApplicationContext(), AudioCacheService.class);
					    	serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", selectedTrack.getUri());
					    	serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", false);
					    	startService(serviceIntent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; there is no intent path for it.
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem selectedTrack = playlist.getItem(position);
					if (selectedTrack != null) {
						cacheService.cancelDownload(selectedTrack.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the track at the position.
			case 14:
				playTrackAt(position);
				Analytics.trackEvent("Audio", "Play", "Audio66788");
				break;
			case 15:
				playTrackAt(position);
				Analytics.trackEvent("Audio", "Play", "Audio66788");
				break;
			// Groups 16 and 17 pause or stop only when the item is the current track of the
			// playlist the service holds, and autoplay is turned off first.
			case 16:
				if (audioService != null && playlist != null) {
					boolean sameTrack = false;
					sameTrack = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (sameTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean sameTrack = false;
					sameTrack = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (sameTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			// Restarts a track from zero. For the current track of the service's playlist, the
			// service seeks to 0 and the cached progress is reset; for any other track, only the
			// cached progress is reset. The list is redrawn only when one of these happened.
			case 18:
				if (audioService != null && playlist != null) {
					boolean updateList = false;
					boolean sameTrack = false;
					sameTrack = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (sameTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						updateList = true;
						if (cacheService != null)
							cacheService.setProgress(playlist.getItemUri(position), 0);
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(position), 0);
						updateList = true;
					}
					if (updateList) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        	adapter.notifyDataSetChanged();
					}
				}
				break;
			// Deletes the cached copy, either directly or, when no cache service is bound, through
			// a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem selectedTrack = playlist.getItem(position);
					if (selectedTrack != null) {
						if (cacheService != null) {
							cacheService.deleteItem(selectedTrack.getUri());
						}
						else {
							Intent serviceIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", selectedTrack.getUri());
							startService(serviceIntent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item); 
		}
		return result;
	}

	/**
	 * Inflates the player controls into their stub, wires up the click listeners, themes the
	 * action bar and restores saved state, then decides where the playlist comes from. If the
	 * playlist manager is idle, an expandable playlist is loaded from its saved file, and a fixed
	 * playlist is built from the resource arrays and shown at once. If the manager is busy, only
	 * the refresh flags are set, plus the spinner when it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub playerView = (ViewStub) findViewById(R.id.music_controls);
		if (playerView != null) {
			playerView.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id.
			playerView.setInflatedId(View.NO_ID);
			View inflated = playerView.inflate();
			if (inflated == null) {
				playerView.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parse("#" + "bebebe"));
					} catch (IllegalArgumentException e) {
						//Failed to parse the color string.
					}
				}
			}
		}
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
    	if (pauseButton == null)
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	if (pauseButton != null)
    		pauseButton.setOnClickListener(this);
        ImageButton rewindButton = (ImageButton) findViewById(R.id.prev);
        if (rewindButton != null)
            rewindButton.setOnClickListener(this);
        ImageButton fastForwardButton = (ImageButton) findViewById(R.id.next);
        if (fastForwardButton != null)
        	fastForwardButton.setOnClickListener(this);
        View shuffleButton = (View) findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null)
        	shuffleButton.setOnClickListener(this);
        View repeatButton = (View) findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null)
        	repeatButton.setOnClickListener(this);
        Analytics.init(this);
        // The theme id is read only once; -1 marks it as not set yet.
        if (actionBarColor == -1) {
        	actionBarColor = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarColor);
		}
		
		ListView list = getListView();
		// Needed so that long presses on rows reach onCreateContextMenu.
		registerForContextMenu(list);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio66788_background_image);
		}
		
		View frostingView = (View) findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// An ARGB colour with alpha 0x7f, so the background image shows through a grey layer
			// at about half opacity.
			frostingView.setBackgroundColor(0x7f333333);
		}

		boolean trackInfoActive = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a lookup is pending or its dialog is open; for an expandable playlist this
			// makes the saved playlist be fetched with a maximum age of 0.
			trackInfoActive = pendingTrack != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	// Restoring the title through setTrackTitle also puts it back into statusText.
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
        	refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsPlaylistSync = false;
        if (!Audio66788_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, 
        			R.array.Audio66788_track_types, R.array.Audio66788_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
	        	// 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int before it is widened
	        	// to long.
	        	long maxAgeMillisecs = 1000 * 60 * 60 * 24; //1 day in milliseconds
					//Reload the saved playlist if it's more than a day old.
	        	if (showingTrackInfo || trackInfoActive)
	        		maxAgeMillisecs = 0;
        		loadPlaylist(maxAgeMillisecs);
        	}
        	else {
        		// A fixed playlist is available at once, so the list is filled here rather than by
        		// a broadcast.
        		playlist = new PlaylistBuilder(this)
        			.setId("Audio66788/playlist_388125_409637_66788")
        			.setTracks(this, 
        					R.array.Audio66788_track_files, 
        					R.array.Audio66788_track_titles,
        					R.array.Audio66788_track_descriptions, 
        					R.array.Audio66788_track_types)
        			.setSource(PlaylistSource.AUTOMATIC)
        			.setPlayOrder(getPlaylistMode())
        			.setRepeatMode(getRepeatMode())
        			.setOwner(getClass().getName())
        			.build();
        		refreshListView(list);
        	}
        }
        else {
        	// After recreation, playlistExpandable and needRefreshAction have already been read
        	// from the bundle.
        	if (savedInstanceState == null) {
        		//Just started - check whether the resources hold an expandable playlist.
        		playlistExpandable = Playlist.isExpandable(this, 
            			R.array.Audio66788_track_types, R.array.Audio66788_track_files);
            	needRefreshAction = playlistExpandable;
        	}
        	if (Audio66788_PlaylistManager.isExpanding(this))
        		showRefreshSpinner();
        }
		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AppSetup.init(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Uses the adapter position as each item's id and leaves the listOffset shift to
	 * onContextItemSelected. Nothing is added for an index outside the playlist, and the ringtone
	 * entry also requires telephony.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
    	super.onCreateContextMenu(menu, view, info);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) info;
        int trackIndex = adapterInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
        	AudioItem selectedTrack = playlist.getItem(trackIndex);
        	if (selectedTrack != null) {
        		menu.setHeaderTitle(selectedTrack.getTitle());
    	        menu.add(6, adapterInfo.position, 0,
    	                R.string.audio_context_menu_track_info);
        	}
        	else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
	        if (ringtoneEnabled && hasTelephony()) {
		        menu
		                .add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationEnabled)
		        menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
	        if (alarmEnabled)
		        menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
	        if (shareEnabled)
		        menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
        }
    }
	
	/**
	 * Dialog 3 is the cancellable progress spinner for track info lookups. Dialog 2 is the track
	 * info view, kept in trackInfoView so onPrepareDialog can fill it. Dialog 0 comes from
	 * DialogFactory.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				dialog.setOnCancelListener(new CancelTaskCancelListener2(this));
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				break;
			}
			case 2: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
		        .setView(trackInfoView)
		        .setPositiveButton(android.R.string.ok, new ClearFlagClickListener2(this))
		        .setOnCancelListener(new DismissFlagCancelListener2(this)).create();
				break;
			}
			case 0:
				dialog = DialogFactory.create(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built from what is playing at this moment. The refresh
	 * item is kept only when needRefreshAction is set, and a spinner requested earlier is shown
	 * once the item exists. When the item is removed, the field is cleared so the spinner helpers
	 * skip it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
		    	ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
		    	if (shareActionProvider != null) {
		            shareActionProvider.setShareHistoryFileName("share_history.xml");
			        shareActionProvider.setShareIntent(createShareIntent());
		    	}
	        }
        }
        else {
        	menu.removeItem(R.id.share);
        }
    	ActionBarHelper.addMenuItems(inflater, menu);
		if (needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (this.refreshInProgress) {
	        	showRefreshSpinner();
	        }
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
	    return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running track info lookup and drops the service reference and the background
	 * drawables; unbinding is left to onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService tempService = audioService;
		if (infoLoadingTask != null) {
			infoLoadingTask.cancel(true);
			infoLoadingTask = null;
		}
		pendingTrack = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Negative indexes are ignored; any other index plays that row's track.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
			Analytics.trackEvent("Audio", "Play", "Audio66788");
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Items that leave result false are also handed to ActionBarHelper and then to the superclass.
	 * This includes both shuffle items after their mode has been applied, and the repeat items
	 * when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			case R.id.refresh: {
				// The list position is saved first, so refreshListView can restore it when the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio66788");
				Analytics.logEvent("Audio", "Refresh", null);
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
				break;
			}
			case R.id.shuffle_mode_on:
				applyPlaylistMode(PlayOrder.SHUFFLE, null);
				result = false;
				break;
			case R.id.shuffle_mode_off:
				applyPlaylistMode(PlayOrder.SEQUENTIAL, null);
				result = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
					applyRepeatMode(RepeatMode.OFF, null);
				else
					result = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
				else
					result = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				else
					result = false;
				break;
			// This branch always ends with the no-current-track toast.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService tempService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default:
				result = false;
				break;
		}
		if (!result) {
			result = ActionBarHelper.handleMenuItem(this, item);
		}
		if (!result)
			result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves the scroll position that refreshListView restores.
		saveListPosition();
		retainingConfig = false;
	}
	
	/**
	 * Dialog 2 is filled from the trackInfo fields, and dialog 3 starts the lookup that fills
	 * them. This runs on each showDialog call, so each time dialog 3 is shown a new lookup starts.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) { 
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
			        	text.setText(trackInfoTitle);
					}
		        	else {
		        		text.setText(getString(R.string.track_has_no_title));
		        	}
				}
				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each optional section shows its heading, divider and text only when its value is
				// non-empty; otherwise all three are hidden. The same pattern repeats for album,
				// year, shoutcast and description.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView text2 = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text2 != null) {
						text2.setText(trackInfoAlbum);
						text2.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text2 != null)
						text2.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so that the saved scroll offset is applied after the dialog
							// has laid out its text.
							scrollView.post(new ScrollToTask2(this, scrollView));
						}
					}
				}
				else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3) {
			AudioItem selectedTrack = pendingTrack;
			if (selectedTrack != null) {
				// Live streams are queried remotely by URI; other tracks are read for metadata
				// either from the app's assets or from a file path.
				if (selectedTrack.getTrackType().isLiveStream()) {
					pendingTrack = selectedTrack;
					ShoutcastInfoCallback callback = new ShoutcastInfoCallback(this, selectedTrack);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					infoLoadingTask = task;
					task.execute(selectedTrack.getUri());
				}
				else {
					pendingTrack = selectedTrack;
					MediaMetadataCallback2 callback = new MediaMetadataCallback2(this, selectedTrack);
					if (selectedTrack.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						infoLoadingTask = task;
						try {
							String fileName = selectedTrack.getUri();
							String bundledFolder = playlist != null ? playlist.getFolder() : null;
							// With the folder "audio" and the URI "a.mp3", the asset opened is
							// "audio/a.mp3"; a null or empty folder leaves the URI unchanged.
							if (bundledFolder != null && !"".equals(bundledFolder)) {
								fileName = bundledFolder + "/" + fileName;
							}
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();
							infoLoadingTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorTask22(this, selectedTrack));
							}
						}
					}
					else {
						FileInfoTask task = new FileInfoTask(callback);
						infoLoadingTask = task;
						task.execute(selectedTrack.getUri());
					}
				}
			}
			else {
				// With no track to look up, a toast task is posted and the error is logged.
				if (handler != null)
					handler.post(new TrackInfoToastTask2(this));
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0) {
			DialogFactory.prepare(dialog);
		}
	}

	/**
	 * Each time the menu is shown, checks the submenu entries that match the stored shuffle and
	 * repeat settings.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
        	SubMenu shuffle_submenu = shuffleItem.getSubMenu();
        	if (shuffle_submenu != null) {
        		MenuItem item = shuffle_submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
        				? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
	            if (item != null) {
	            	item.setChecked(true);
	            }
        	}
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
        	SubMenu repeat_submenu = repeatItem.getSubMenu();
        	if (repeat_submenu != null) {
        		MenuItem item;
        		
		        switch(getRepeatMode()) {
			        case OFF:
			        	item = repeat_submenu.findItem(R.id.repeat_mode_off);
			        	break;
			        case ONE_TRACK:
			        	item = repeat_submenu.findItem(R.id.repeat_mode_single);
			        	break;
			        case ALL_TRACKS:
			        	item = repeat_submenu.findItem(R.id.repeat_mode_all);
			        	break;
			        default:
			        	item = repeat_submenu.findItem(R.id.repeat_mode_off);
			        	break;
		        }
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
		// Only an expandable playlist is revisited. Status EXPANDED expands again from resources,
		// SAVED reloads the saved file with a one-day maximum age, and any other status changes
		// nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			//Check the validity of the current
			//auto-generated playlist. Reload it
			//if it's more than a day old.
			PlaylistStatus status = Audio66788_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume rather than applied here.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied here and then cleared, so a later resume does not jump back to this
			// position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Records that this instance is being kept for a configuration change.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, the pending lookup track, the track info text, and the refresh
	 * and status flags, under the same keys that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null)
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog is open; otherwise no offset is stored
		// and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the audio service once and registers the three receivers. Each step is guarded by a
	 * null check, so a second onStart without an onStop in between does not register anything
	 * twice. onStop undoes all of this.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), actionBarColor);
		streamType = PodcastPreferences.getPlayerType(this);
    	if (!bound && !bindingStarted) {
    		bindingStarted = true;
    		Intent audioIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.audio.action.START", null, this, AudioService.class);
    		audioIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
    		// BIND_AUTO_CREATE creates the service if it is not already running.
    		bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    	}
    	if (audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Audio66788$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, filter);
    		}
    	}
    	if (ringtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new Audio66788$SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, filter);
    		}
    	}
    	if (playlistReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistReceiver = new Audio66788$PlaylistManagerReceiver(this);
    		if (playlistReceiver != null) {
    			registerReceiver(playlistReceiver, filter);
    		}
    	}
    	// Brings the seek bar in line with whatever the service is doing at this moment.
    	updateSeekBar();
    	Analytics.startSession(this, "Audio");
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then unbinds
	 * the service, unregisters the receivers and drops cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable 
				&& !Audio66788_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
			bindingStarted = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// setTrackTitle and updateSeekBar look these views up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}
	

	@Override
	protected void onUserLeaveHint() {
		AudioService tempService = audioService;
	}
	
	/**
	 * The test that most of the UI code uses to decide whether service events belong to this
	 * screen: the service must be bound, a playlist must be loaded, and the service must hold that
	 * same playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean hasTelephony() {
		boolean hasTelephony = false;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony being present; only PHONE_TYPE_NONE
		// reports that there is none.
		if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			hasTelephony = true;
		return hasTelephony;
	}

	final void setTrackTitle(String trackTitle) {
		// The text is stored before the view is touched, so it is kept for saving even when the
		// title view cannot be found.
		statusText = trackTitle;
    	if (trackTitleView == null)
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	if (trackTitleView != null)
    		trackTitleView.setText(trackTitle);
	}

	/**
	 * For a prepared service, the text is the listening_to wrapper around the now-playing text,
	 * unless that text is empty or equals no_track, plus the item URI when the item shows it.
	 * Otherwise the playlist's current item is described by buildNowPlayingLabel. An empty result
	 * falls back to the app title.
	 */
	private Intent createShareIntent() {
		String musicText = "";
		if (audioService != null && audioService.isPrepared()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null 
					&& nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				musicText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (musicText.length() > 0)
					musicText += " ";
				musicText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			musicText = buildNowPlayingLabel(playlist.getCurrentItem());
		}
		if (musicText.length() == 0) {
			musicText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarColor));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, musicText);
        return shareIntent;
	}

	private void showRefreshSpinner() {
    	// Before the menu item exists, the request is held in refreshInProgress for
    	// onCreateOptionsMenu.
    	if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
    	}
    	else {
    		refreshInProgress = true;
    	}
	}
	
	final void hideRefreshSpinner() {
		// Called by the receiver after an expansion or an expansion error, and by onStop.
		if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * The playlist is handed over through the manager's static field before the SAVE intent
	 * starts, and it uses the same file name as loadPlaylist.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.action.SAVE", 
				null, this, Audio66788_PlaylistManager.class);
		serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio66788_playlist.json");
		Audio66788_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}
	
	/**
	 * Builds a playlist holding only the id, source and current modes, and gives it to the manager
	 * together with the four resource array ids, asking for a save afterwards. The spinner stays
	 * up until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the build
	 * returns null, a toast is shown and the current list is redrawn.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio66788_PlaylistManager.class);
		Playlist defaultPlaylist = new PlaylistBuilder(this)
			.setId("Audio66788/playlist_388125_409637_66788")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (defaultPlaylist != null) {
			Audio66788_PlaylistManager.setCurrentPlaylist(defaultPlaylist);
			serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66788_track_files);
			serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66788_track_titles);
			serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66788_track_descriptions);
			serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio66788_track_types);
			serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio66788_playlist.json");
			serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showRefreshSpinner();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

    /**
     * Looks the seek bar up again on each call, because onStop clears it, and disables it unless
     * this playlist is playing. For a prepared track, the maximum becomes the duration and the
     * progress the position, and a -1 from the service shows as 0:00. While playback runs,
     * seekUpdater is posted to run after one second. The change listener and the play and pause
     * buttons are refreshed whenever this playlist is playing.
     */
    final void updateSeekBar() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
	        if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
	            if (audioService.isPrepared()) {
	            	seekBar.setMax(audioService.getDuration());
	            	// trackTitleView is null after onStop or playTrackAt, so this reloads the
	            	// title from the service after either of those.
	            	if (trackTitleView == null)
	            		setTrackTitle(audioService.getNowPlayingText());
	                int position = audioService.getPosition();
	                if (position != -1) {
	            	    seekBar.setProgress(position);
	            	    setCurrentTimeText(TimeFormatter.format(position));
	                }
	                else {
	            	    seekBar.setProgress(0);
	            	    setCurrentTimeText("0:00");
	                }
	                int duration = audioService.getDuration();
	    		    if (duration != -1) {
	    		        setTotalTimeText(TimeFormatter.format(duration));
	    		    }
	    		    else {
	    		    	setTotalTimeText("0:00");
	    		    }
	    		    if (audioService.isPlaying()) {
	    		    	//The music is playing, start updating the
	    		    	//progress bar.
	    		    	seekBar.postDelayed(seekUpdater, 1000L);
	                }
	            }
	            else {
		    	    seekBar.setProgress(0);
	            }
	    	    seekBar.setOnSeekBarChangeListener(new SeekBarListener22(this));
	    	    updatePlayPauseButtons(audioService.isPlaying());
	    	}
    	}
	}

	void setCurrentTimeText(String timeText) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeText);
	}

	private void setTotalTimeText(String timeText) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(timeText);
	}

	/**
	 * The stored PLAYLIST_MODE name wins and defaults to SEQUENTIAL when absent. valueOf never
	 * returns null, so the playlist's or service's order is consulted only when the preferences
	 * object is null; a stored name that matches no constant makes valueOf throw.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", 
					PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null)
				playOrder = playlist.getPlayOrder();
			else if (audioService != null)
				playOrder = audioService.getPlayOrder();
			else
				playOrder = PlayOrder.SEQUENTIAL;
		}
		return playOrder;
	}
	
	/**
	 * Follows the same rule as getPlaylistMode, for REPEAT_MODE with OFF as the default.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", 
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset. For example, row 5 scrolled 20 px up is
	 * stored as 5 and -20, which setSelectionFromTop applies again. The playlist's playback state
	 * name and current index are stored alongside them.
	 */
	private void saveListPosition() {
    	int listIndex = getListView().getFirstVisiblePosition();
    	View firstView = getListView().getChildAt(0);
    	int top = (firstView == null) ? 0 : firstView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putInt("listIndex", listIndex);
        		editor.putInt("listTop", top);
        		if (playlist != null) {
        			editor.putString("playerState", playlist.getPlaybackState().name());
        			editor.putInt("currentTrack", playlist.getCurrentIndex());
        		}
        		editor.commit();
        	}
        }
	}
	
	/**
	 * Only the three RingtoneManager types have names; any other value throws.
	 */
	private String getSoundTypeName(int type) {
		String typeName = "";
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * A track is cached when the file at the cache service's path for its URI exists; without a
	 * cache service, or with an empty URI, it is not cached.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * The lookup has answered: the pending track is dropped, so it is not saved as
	 * "GettingTrackInfo" and looked up again after a rotation.
	 */
	void endTrackInfoLoading() {
		pendingTrack = null;
	}

	/**
	 * New track info opens scrolled to the top.
	 */
	void prepareTrackInfo() {
		trackInfoScrollY = 0;
	}

	void clearTrackInfoTask() {
		infoLoadingTask = null;
	}
	
	/**
	 * Sets the playlist's current index, hands the playlist to the service with autoplay off, and
	 * asks the service to play that index. The track is fetched from the adapter, so the position
	 * must be valid for the adapter. If the service is not bound, the same intent is also used to
	 * bind it; otherwise the seek bar is updated.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem track = (AudioItem) getListAdapter().getItem(position);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, 
					Audio66788.this, audioService.getClass());
			serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", position); 
			startService(serviceIntent);
			// Clearing the cached view makes the next updateSeekBar reload the title from the
			// service.
			trackTitleView = null;
			if (!bound) {
				bindingStarted = true;
				bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	//Hands the new playlist to the service, carrying over the service's current track.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a bound service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			// When the service has no playlist, the new one is handed over unchanged.
			if (servicePlaylist != null) {
				Playlist.prepareSync();
				// At both call sites, the activity's playlist field already points at newPlaylist,
				// so this checks whether the service's copy differs from it.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						// The service holds a different playlist, so it is left alone.
						return;
					}
					// The service's own index is trusted only if it still points at the item being
					// played. Otherwise the playing item is searched for in the new playlist,
					// first as an item and then by URI.
					int servicePlayPosition = servicePlaylist.getCurrentIndex();
					if (servicePlayPosition == -1 || !AudioItem.isSameItem(
							servicePlaylist.getItem(servicePlayPosition), 
							audioService.getCurrentItem())) {
						AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null) {
							servicePlayPosition = newPlaylist.indexOf(playingItem);
							if (servicePlayPosition == -1) {
								servicePlayPosition = newPlaylist.indexOfUri(playingItem.getUri());
							}
						}
						else {
							servicePlayPosition = -1;
						}
					}
					// An index that was not found (-1) leaves the new playlist's current index as
					// it was.
					if (newPlaylist.isValidIndex(servicePlayPosition)) { 
						newPlaylist.setCurrentIndex(servicePlayPosition);
					}
				}
				// The service's playback state is copied onto the new playlist whether or not the
				// index changed.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
}
