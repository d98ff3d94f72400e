/*
 * Shows one fixed playlist in a list screen and drives its playback through a bound AudioService.
 * onCreate either builds the playlist from resource arrays or asks the playlist manager service to
 * load or expand it. The manager's replies and the audio service's state and position broadcasts
 * come back through receivers that onStart registers and onStop removes. Those receivers call the
 * package-private methods here, which share the playlist, audioService and cached view fields.
 * Shuffle and repeat choices live in named SharedPreferences, while the list scroll position lives
 * in the activity's own preferences.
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
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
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
 * Implements OnClickListener itself, so one onClick handles the transport buttons and the shuffle
 * and repeat boxes wired up in onCreate.
 */
public class Audio66780 extends SherlockListActivity implements View.OnClickListener {

	static boolean autoPlayOnStart = true;
	private static ActionBarHomeAsUpHelper actionBarFactory = new ActionBarHomeAsUpHelper(); 
	
	/**
	 * -1 means not yet resolved. onCreate fills it from ActionBarHelper, and it is reused for
	 * theming and for the app title in share text.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Added to list positions to get playlist indices in the click and context-menu handlers.
	 * Nothing in this class assigns it, so it stays 0.
	 */
	private int listOffset;
	private Toast toast = null;
	private Audio66780CacheSyncTask loadTask;
	/**
	 * The playlist this screen shows. The playlist manager receiver replaces it, and
	 * isSamePlaylist() compares it with the service's playlist to decide whether the controls
	 * reflect this screen.
	 */
	Playlist playlist;
	/**
	 * Not assigned in this class except to null in onDestroy, so every use checks it for null
	 * first.
	 */
	AudioService audioService;
	/**
	 * Used, when present, for cache lookups, progress resets, cancels, downloads and deletes.
	 * Delete and download fall back to starting AudioCacheService with an intent when it is null.
	 */
	AudioCacheService audioCacheService;
	private ImageView backgroundImage;

	/**
	 * Together with serviceBindRequested, keeps onStart and playTrack from binding twice. onStop
	 * clears both after unbinding, so the next onStart binds again.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	boolean audioCacheBound;
	boolean blinkVisible = false;

	/**
	 * The same connection instance must be passed to bindService and unbindService, so it is
	 * created once per activity.
	 */
	private ServiceConnection audioConnection = new AltPlaybackServiceConnection(this);
	private ServiceConnection audioCacheConnection = 
			new Audio66780CacheConnection(this);

	/**
	 * Each receiver is created and registered in onStart only when null, then unregistered and
	 * nulled in onStop, so each is registered at most once at a time.
	 */
	private Audio66780$AudioServiceReceiver audioServiceReceiver;
	private Audio66780$SetRingtoneReceiver setRingtoneReceiver;
	private Audio66780$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * These flags gate the matching context-menu entries and their handlers; nothing in this class
	 * sets them to false.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * playlistExpandable comes from Playlist.isExpandable() on the track arrays. needRefreshAction
	 * decides whether the refresh menu item is kept. Both are saved and restored with the instance
	 * state.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	private boolean shareActionEnabled = true;

	/**
	 * Null until onCreateOptionsMenu finds the refresh item. Before that, showRefreshProgress can
	 * only set refreshInProgress and leave the menu to start the spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configurationChanging;
	private boolean refreshInProgress;
	/**
	 * The view fields are looked up lazily and cleared in onStop. A null trackTitleView also makes
	 * updateSeekBar re-read the now-playing title from the service.
	 */
	private TextView trackTitleView;
	private TextView totalTimeView;
	TextView currentTimeView;
	/**
	 * The last text given to setTrackTitle, kept even without a view. The receivers compare it
	 * with no_track, and onSaveInstanceState stores it.
	 */
	String statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * When true, updateList auto-plays track 0 once; onCreate sets it to false.
	 */
	boolean initialSelectionPending;
	SeekBar seekBar;
	/**
	 * stopProgressTimer starts it blinking and startProgressTimer stops it, so the current time
	 * blinks while paused.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new Audio66780BlinkTask(this));
	/**
	 * updateSeekBar posts this on the seek bar one second ahead while the service is playing.
	 */
	Runnable progressRunnable = new Audio66780ProgressUpdater(this);
	/**
	 * Used to post the error and toast tasks from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set from the saved bundle in onRestoreInstanceState, then applied and cleared in onResume
	 * once the list exists.
	 */
	private Parcelable listState;
	private int displayRotation = -1;

	// Track info dialog-related members
	private View trackInfoView;
	/**
	 * The text fields, showingTrackInfo, trackInfoScrollY and pendingTrackItem go into the
	 * instance bundle and come back in onCreate, so the track-info dialog survives recreation.
	 */
	boolean showingTrackInfo;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	int trackInfoScrollY;
	/**
	 * The lookup started in onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoTask infoTask;
	/**
	 * The item whose info is being fetched. A non-null value on restore counts as showing track
	 * info in onCreate.
	 */
	AudioItem pendingTrackItem;

	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_DEFAULT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * Context-menu group ids. Each menu item's id carries the row's list position, and
	 * onContextItemSelected switches on the group.
	 */
	private static final int GROUP_ID_SET_AS_RINGTONE = 1;
	private static final int GROUP_ID_SET_AS_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ID_SET_AS_ALARM_SOUND = 3;
	private static final int GROUP_ID_SHARE = 4;
	private static final int GROUP_ID_TRACK_INFO = 6;
	private static final int GROUP_ID_PLAYLIST_CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_ID_DOWNLOAD = 12;
	private static final int GROUP_ID_CACHE_OPERATION = 13;
	private static final int GROUP_ID_PLAY = 14;
	private static final int GROUP_ID_PLAY_ORIGINAL = 15;
	private static final int GROUP_ID_PAUSE = 16;
	private static final int GROUP_ID_STOP = 17;
	private static final int GROUP_ID_RESET = 18;
	private static final int GROUP_ID_DELETE_FROM_CACHE = 19;

	/**
	 * 24 hours in milliseconds (24 * 60 * 60 * 1000), sent as the maximum playlist age when
	 * loading.
	 */
	private static final long DEFAULT_REFRESH_AFTER_MILLISECS = 86400000L;

	/**
	 * Preferences file for the shuffle and repeat choices. The list scroll position goes to
	 * getPreferences() instead.
	 */
	private static final String SHARED_PREFS_NAME = "com.ixronia.nabil_alawadhy_mp3.AudioActivity";
	private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
	
	
	/**
	 * Builds the "listening to" text for an item. With a title it gives "title (composer, artist,
	 * trackNum)", keeping only the parts that are non-empty. For example, title "A", artist "B"
	 * and track "3" give "A (B, 3)". With no title it uses getUri() alone. A null item still yields
	 * the wrapper string with an empty argument.
	 */
	private String describeTrack(AudioItem item) {
		String result = "";
			
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				boolean haveComposer = false;
				boolean haveArtist = false;
				boolean haveTrackNum = false;
				// The composer slot holds getAlbum() and the track-number slot holds getYear().
				String composer = item.getAlbum();
				String artist = item.getArtist();
				String trackNum = item.getYear();
				if (composer != null && composer.length() > 0) {
					haveComposer = true;
				}
				if (artist != null && artist.length() > 0) {
					haveArtist = true;
				}
				if (trackNum != null && trackNum.length() > 0) {
					haveTrackNum = true;
				}
				// Parentheses are added only when at least one of the three parts is present;
				// otherwise the bare title is used.
				if (haveComposer || haveArtist || haveTrackNum) {
					StringBuilder builder = new StringBuilder(title);
					builder.append(" (");
					if (haveComposer) {
						builder.append(composer);
						if (haveArtist) {
							builder.append (", ");
							builder.append(artist);
						}
						if (haveTrackNum) {
							builder.append (", ");
							builder.append(trackNum);
						}
					} else {
						if (haveArtist) {
							builder.append(artist);
							if (haveTrackNum) {
								builder.append (", ");
								builder.append(trackNum);
							}					
						} else {
							// Must have track number
							builder.append(trackNum);
						}
					}
					builder.append(")");
					title = builder.toString();
				}
				result = title;
				// When showsUri() is true, getUri() is appended after a space.
				boolean hasDescription = item.showsUri();
				if (hasDescription) {
					if (result.length() > 0) {
						result = result + " ";					
					}
					result = result + item.getUri();
				}
			} else {
				// Without a title the URI alone is used. A null or empty URI leaves the result
				// empty.
				title = item.getUri();
				if (title != null && title.length() > 0) {
					result = item.getUri();
				}
			}
		}		
		
		return getString(R.string.listening_to, result);
	}


	/**
	 * Checks in order that external storage is mounted, a playlist exists, the position is valid
	 * and the item is not a live stream. For TYPE_RINGTONE only, it also checks that the device
	 * has phone service. Each failure shows a long toast. On success SetRingtoneService gets the
	 * item, the playlist folder and the type, and it reports back through the actions
	 * SetRingtoneReceiver listens for.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String status = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(status)) {
			if (playlist != null) {
				AudioItem item = null;
				// An invalid position leaves item null, which leads to the error toast instead of
				// a getItem call.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					boolean isLiveStream = item.getTrackType().isLiveStream(); 
					if (!isLiveStream) {
						if (!hasPhoneService() && ringtoneType ==
								RingtoneManager.TYPE_RINGTONE) {
							Toast toast = Toast.makeText(this, 
									R.string.unable_to_set_ringtone_on_wifi, 
									Toast.LENGTH_LONG);
							toast.show();							
						} else {
							Intent serviceIntent = new Intent(this, 
									SetRingtoneService.class);
							serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM", item);
							String folder = playlist.getFolder();
							serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER", folder);
							serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE", 
									ringtoneType);
							startService(serviceIntent);
						}
					} else {
						String error = getString(R.string.unable_to_set_live_stream, 
								getRingtoneTypeName(ringtoneType));
						Toast toast = Toast.makeText(this, error,
								Toast.LENGTH_LONG);
						toast.show();	
					}
				} else {
					Toast toast = Toast.makeText(this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG);
					toast.show();						
				}
			} else {
				Toast toast = Toast.makeText(this, 
						R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();				
			}
		} else {
			String error = getString(R.string.unable_to_set_no_external_storage, 
					getRingtoneTypeName(ringtoneType));
			Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	
	/**
	 * Asks the playlist manager service to load the saved JSON file, passing nRefreshAfterMsecs as
	 * MAX_AGE_MILLISECS. The reply arrives at the playlist manager receiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and PLAYLIST_NOT_LOADED leads to expandPlaylist().
	 */
	private void loadPlaylist(long nRefreshAfterMsecs) {
		Intent intent = new Intent(
				"com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.action.LOAD", 
				null, 
				this,
				Audio66780_PlaylistManager.class);
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", 
				"Audio66780_playlist.json");
		intent.putExtra(
				"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				nRefreshAfterMsecs);
		startService(intent);
	}


	/**
	 * The first call installs a PlaylistAdapter; later calls swap the playlist into the existing
	 * adapter. The scroll position is then restored from the listIndex and listTop values that
	 * saveListState wrote, with the top of the list as the default. The listView argument only
	 * guards against null, because the scrolling uses getListView().
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_audio66780));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int pos = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView2 = getListView();
				listView2.setSelectionFromTop(pos, top);
			}
			// Runs at most once, because the flag is cleared whether or not a track is started.
			if (initialSelectionPending && playlist != null && audioService != null) {
				boolean playingSame = playlist.isSamePlaylist(
						audioService.getPlaylist());
				// Auto-plays track 0 when the service reports isStopped(), or when it reports isPaused()
				// and is on a different playlist.
				if (audioService.isStopped() || (audioService.isPaused() && !playingSame)) {
					playTrack(0);
				}
				initialSelectionPending = false;
			}
		}
	}


	/**
	 * Any order other than SHUFFLE shows the off icon. Nothing happens if the layout has no
	 * indicator.
	 */
	private void updateShuffleIndicator(PlayOrder newOrder) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (newOrder) {
			case SEQUENTIAL:
				Drawable d = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off);
				iv.setImageDrawable(d);
				break;
			case SHUFFLE:
				d = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on);
				iv.setImageDrawable(d);
				break;
			default:
				d = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off);
				iv.setImageDrawable(d);
				break;
			}
		}
	}


	/**
	 * Applies the order to both the local playlist and the service's playlist. The service copy is
	 * reshuffled only when it differs by hasSameOrder() from the local one, so a shared playlist is
	 * not shuffled twice. The new mode is then persisted.
	 */
	private void setPlaylistMode(PlayOrder newMode, String displayMsg) {
		if (playlist != null) {
			playlist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// This local shadows the field. Below, playlist is the service's copy and this.playlist is
		// the activity's.
		Playlist playlist = null;
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		if (playlist != null) {
			playlist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				if (this.playlist != null) {
					if (!playlist.hasSameOrder(this.playlist)) {
						playlist.shuffle();
					}
				} else {
					playlist.shuffle();
				}
			}	
		}
		updateShuffleIndicator(newMode);
		// Stored with commit(), and getPlaylistMode() reads it back for refreshIndicators and
		// onPrepareOptionsMenu.
		SharedPreferences prefs = 
				getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(KEY_PLAYLIST_MODE, newMode.name());
				prefsEditor.commit();
			}				
		}
		if (displayMsg != null && displayMsg.length() > 0) {
			showToast(displayMsg);
		}
	}


	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
			case OFF:
				Drawable d = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
				iv.setImageDrawable(d);
				break;
			case ONE_TRACK:
				d = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one);
				iv.setImageDrawable(d);
				break;
			case ALL_TRACKS:
				d = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all);
				iv.setImageDrawable(d);
				break;
			default:
				d = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
				iv.setImageDrawable(d);
				break;
			}
		}
	}


	/**
	 * Repeat mode goes to the service through its own setter, not through the service's playlist.
	 * The local playlist, the indicator and the stored preference follow, and a non-empty
	 * displayMsg is shown as a toast.
	 */
	private void setRepeatMode(RepeatMode newMode, String displayMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		updateRepeatIndicator(newMode);
		SharedPreferences prefs = 
				getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(KEY_REPEAT_MODE, newMode.name());
				prefsEditor.commit();
			}			
		}

		if (displayMsg != null && displayMsg.length() > 0) {
			showToast(displayMsg);
		}
	}


	/**
	 * Reuses a single Toast, so repeated toggles replace the text instead of queueing separate
	 * toasts. Null or empty messages are ignored.
	 */
	private void showToast(String message) {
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
	 * Shows pause and hides play only when flag is true and the service is on this playlist;
	 * otherwise it does the reverse. Buttons missing from the layout are skipped.
	 */
	void updatePlayPauseButtons(boolean flag) {
		boolean isServicePlaying = flag && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isServicePlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isServicePlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}


	// True when the cache service has a local copy of the given URI.
	boolean isCached(String uri) {
		// A null or empty URI, or no cache service, gives false without touching the file system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}


	/**
	 * Marks trackIndex as current, gives the service the playlist with autoplay off, and sends the
	 * play action with TRACK_INDEX. The list adapter must already be set, because the item is read
	 * from it. Nothing is sent without a track or a service.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {	
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem track = (AudioItem) getListAdapter().getItem(trackIndex);
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				Intent service = new Intent(
						audioService.getPlayAction(), 
						null,
						this,
						audioService.getClass());
				service.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", trackIndex);
				startService(service);
				// Clearing the cached title view makes the next updateSeekBar reload the
				// now-playing title from the service.
				trackTitleView = null;
				// The start intent alone runs the service. Binding is also requested when no
				// connection exists, so the controls can follow it.
				if (!serviceConnected) {
					serviceBindRequested = true;
					bindService(service, audioConnection, 
							Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	
	/**
	 * Hands a newly loaded playlist to the service while keeping the service's current track. If
	 * the service is on a different playlist that isSamePlaylist() does not match, nothing changes.
	 * Otherwise the current index is remapped into newPlaylist, by item first and then by URI. An
	 * unmatched index of -1 is left unset.
	 */
	void applyPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareSync();
				// When the service still holds the activity's current playlist, the remapping is
				// skipped and only the play state is copied.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The old index is kept only if it still points at the item the service is
					// playing. Example: the service is on index 3, but the playing item now sits
					// at 5 in newPlaylist; indexOf returns 5, and that becomes the current index.
					if (trackIndex == -1 ||
							!AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null) {
							trackIndex = newPlaylist.indexOf(playingItem);
							if (trackIndex == -1) {
								String uri = playingItem.getUri();
								trackIndex = newPlaylist.indexOfUri(uri);
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Preserve the current play state
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist; newPlaylist is then installed without
			// any remapping.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();			
		}
	}


	/**
	 * Looks up the view lazily and ignores the call when the layout has no total-time view.
	 */
	void updateTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}


	/**
	 * Maps the three RingtoneManager types to their display names. Any other value throws
	 * IllegalArgumentException, so callers pass only these constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String result = null;
		switch(ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}


	/**
	 * Looks up the view lazily and ignores the call when the layout has no current-time view.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}


	/**
	 * statusText is updated before the view lookup, so it stays current even when the layout has
	 * no title view.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}


	/**
	 * Rebuilds the playlist from the resource arrays through the playlist manager. A playlist with
	 * this screen's id, order, repeat mode and owner goes into the manager's static slot first.
	 * The EXPAND intent then carries the four array ids, the JSON filename and
	 * SAVE_AFTER_EXPANDING. The spinner starts here, and PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * status stops it. If build() returns null, a toast is shown and the list is redrawn with the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.action.EXPAND", 
				null, 
				getApplicationContext(),
				Audio66780_PlaylistManager.class);
		Playlist temp = new PlaylistBuilder(this)
		.setId("Audio66780/playlist_388125_409637_66780")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		if (temp != null) {
			Audio66780_PlaylistManager.setCurrentPlaylist(temp);
			intent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio66780_track_files);
			intent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio66780_track_titles);
			intent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio66780_track_descriptions);
			intent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio66780_track_types);
			intent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", 
					"Audio66780_playlist.json");
			intent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast toast = Toast.makeText(this, 
					R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG);
			toast.show();
			updateList(getListView());
		}
	}


	/**
	 * Reads the stored repeat mode name, with OFF as the default. Enum.valueOf never returns null,
	 * so the playlist, service and OFF fallbacks run only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences prefs = 
				getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			result = RepeatMode.valueOf(prefs.getString(KEY_REPEAT_MODE, 
					RepeatMode.OFF.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}


	/**
	 * The same lookup as getRepeatMode, for the play order, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
		SharedPreferences prefs = 
				getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			result = PlayOrder.valueOf(prefs.getString(KEY_PLAYLIST_MODE, 
					PlayOrder.SEQUENTIAL.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else if (audioService != null) {
				result = audioService.getPlayOrder();
			} else {
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}


	/**
	 * Records the first visible row and its pixel offset from the top, so updateList can restore
	 * the exact scroll; with no visible child the offset is 0. The playlist's state and current
	 * index are stored as well.
	 */
	private void saveListState() {
		int pos = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", pos);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString("playerState", 
							playlist.getPlaybackState().name());
					prefsEditor.putInt("currentTrack", 
							playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}


	/**
	 * Stops the blinking and makes the time visible. It does nothing until setCurrentTimeText has
	 * looked up currentTimeView, the only method here that assigns it.
	 */
	final void startProgressTimer() {
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * True only when both sides exist and isSamePlaylist() matches. The receivers and controls use
	 * it to decide whether service events belong to this screen.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}


	/**
	 * Reports whether the phone type is something other than PHONE_TYPE_NONE. The ringtone menu
	 * entry and setAsRingtone require it for TYPE_RINGTONE.
	 */
	private boolean hasPhoneService() {
		boolean result = false;
		final TelephonyManager tManager = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);

		if (tManager == null) {
			// If for some reason we can't get the phone service, *assume* we have one.
			result = true;
		} else {
			result = tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}


	/**
	 * Share text priority: the service's now-playing title plus getUri() of the service's item;
	 * else the playlist's current track; else the app name.
	 */
	private Intent createShareIntent() {
		String msg = "";
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is left out of the message.
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (msg.length() > 0) {
					msg = msg + " ";					
				}
				msg = msg + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			msg = describeTrack(playlist.getCurrentItem());
		}
		
		// msg is still empty when neither source applied. Examples are no prepared service and a
		// current index of -1, or a prepared service with no title and no shown URI.
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(
					this, themeId));
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		return shareIntent;
	}


	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Cleared once the spinner is attached, so onCreateOptionsMenu does not attach it
			// again.
			refreshInProgress = false;
		} else {
			// The menu has not been created yet, so set a flag to start
			// the progress bar later.
			refreshInProgress = true;
		}		
	}


	/**
	 * Reuses a cached seek bar and only zeroes the progress and time text, leaving the maximum and
	 * the enabled state as they were.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");	
	}


	/**
	 * The flag is cleared even without a menu item, which cancels any spinner deferred by
	 * showRefreshProgress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;		
	}


	/**
	 * Re-reads the seek bar view on every call because onStop nulls the field. It syncs the
	 * maximum, position and times from the service. While the service reports isPlaying(), it
	 * schedules progressRunnable one second ahead. The bar is disabled when the service is not on
	 * this playlist.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// Set the current track pos.
					int pos = audioService.getPosition();
					// A position of -1 is shown as 0:00; a duration of -1 below is handled the
					// same way.
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					// Set the total time text.
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						updateTotalTimeText(
								TimeFormatter.format(totalTime));
					} else {
						updateTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Update the seek bar 1 second from now.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					// When the service is not prepared, the bar is zeroed but the maximum and time
					// texts are left alone.
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call and replaces the previous one.
				Audio66780SeekListener listener = new 
						Audio66780SeekListener(this);
				seekBar.setOnSeekBarChangeListener(listener);
				// The buttons follow the service's own playing flag, not the broadcast that
				// triggered this update.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}


	/**
	 * The playlist goes into the manager's static slot before the SAVE request starts.
	 * expandPlaylist fills the same slot, and the receiver reads it back with
	 * getCurrentPlaylist().
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.action.SAVE", 
				null, 
				this,
				Audio66780_PlaylistManager.class);
		intent.putExtra(
				"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", 
				"Audio66780_playlist.json");
		Audio66780_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}


	/**
	 * Used for the paused state: the current time starts blinking.
	 */
	void stopProgressTimer() {
		if (progressUpdater != null) {
			progressUpdater.startBlinking();
		}
	}


	/**
	 * The info lookup has ended (or was cancelled); the task is no longer running.
	 */
	void clearInfoTask() {
		infoTask = null;
	}


	/**
	 * The info fields are filled: new info opens at the top of the dialog.
	 */
	void refreshInfoFields() {
		trackInfoScrollY = 0;
	}


	/**
	 * The info dialog takes over from the pending lookup, so the item is no longer saved for a
	 * restart of the lookup.
	 */
	void updateInfoDialog() {
		pendingTrackItem = null;
	}


	/**
	 * Reads the stored modes rather than the playlist's own, so the icons match what the toggles
	 * and menus use.
	 */
	void refreshIndicators() {
		PlayOrder order = getPlaylistMode();	
		updateShuffleIndicator(order);

		RepeatMode repeatMode = getRepeatMode();
		updateRepeatIndicator(repeatMode);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		// The tracker is told before the superclass handles the key.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}


	/**
	 * One handler for every control view, chosen by view id. Play, pause and stop act through
	 * start intents to the service, so they do nothing before audioService is known. Previous and
	 * next go to the service only while it is on this playlist. Otherwise they move the local
	 * current index and redraw the list without playing anything.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			if (v.getId() == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist first. Playback starts from the playlist's
					// current index, or 0 without a playlist, and PLAYER_TYPE is always 0.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent startIntent = new Intent(
							audioService.getPlayAction(), 
							null, 
							this,
							audioService.getClass());
					int startingTrack = 0;
					if (playlist != null) {
						startingTrack = playlist.getCurrentIndex();
					}
					startIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", 
							startingTrack);
					startIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 
							0);
					startService(startIntent);
					Analytics.trackEvent("Audio", 
							"Play", "Audio66780");
				}
			} else if (v.getId() == R.id.pause) {
				if (audioService != null) {
					Intent startIntent = new Intent(
							audioService.getPauseAction(), 
							null, 
							this,
							audioService.getClass());										
					startService(startIntent);
				}
			} else if (v.getId() == R.id.stop) {
				if (audioService != null) {
					Intent startIntent = new Intent(
							audioService.getStopAction(), 
							null, 
							this,
							audioService.getClass());					
					startService(startIntent);
				}
			}  else if (v.getId() == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent startIntent = new Intent(
							audioService.getPreviousAction(), 
							null, 
							this,
							audioService.getClass());					
					startService(startIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}					
				} else {
					Toast toast = Toast.makeText(this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (v.getId() == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent startIntent = new Intent(
							audioService.getNextAction(), 
							null, 
							this,
							audioService.getClass());					
					startService(startIntent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (v.getId() == R.id.indicator_shuffle_box) {
				PlayOrder order = getPlaylistMode();
				// Shuffle toggles between the two orders, and any order other than SEQUENTIAL
				// switches back to SEQUENTIAL.
				if (order == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (v.getId() == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own
				// toast.
				switch(mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
				default:
					break;
				}
			} 
		}
	}


	/**
	 * The menu item id is the list position stored by onCreateContextMenu, and adding listOffset
	 * gives the playlist index. Handled groups return true. An id of -1 or an unknown group goes
	 * on to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		if (position != -1) {
			result = true;
			position = position + listOffset;
			switch (item.getGroupId()) {
			case GROUP_ID_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// The item is saved before showDialog, so onPrepareDialog can start its
						// lookup and onSaveInstanceState can keep it.
						pendingTrackItem = audioItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;
			case GROUP_ID_SET_AS_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case GROUP_ID_SET_AS_NOTIFICATION_SOUND:
				if (notificationSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case GROUP_ID_SET_AS_ALARM_SOUND:
				if (alarmSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case GROUP_ID_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String msg = describeTrack(selectedItem);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, 
										ActionBarHelper.getAppTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast toast = Toast.makeText(this, 
									R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG);
							toast.show();						
						}
					} else {
						Toast toast = Toast.makeText(this, 
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();				
					}	
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case GROUP_ID_PLAY:
				playTrack(position);
				Analytics.trackEvent("Audio", 
						"Play", "Audio66780");
				break;
			case GROUP_ID_PLAY_ORIGINAL:
				playTrack(position);
				Analytics.trackEvent("Audio", 
						"Play", "Audio66780");
				break;
			case GROUP_ID_PAUSE:
				// Pause and stop act only when the row is the current track of the playlist the
				// service is playing; other rows are ignored.
				if (audioService != null && playlist != null) {
					boolean currentTrackisItemTrack =
							playlist.isSamePlaylist(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(position);
					if (currentTrackisItemTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent startIntent = new Intent(
								audioService.getPauseAction(), 
								null, 
								this,
								audioService.getClass());										
						startService(startIntent);
					}
				}
				break;
			case GROUP_ID_STOP:
				if (audioService != null && playlist != null) {
					boolean currentTrackisItemTrack =
							playlist.isSamePlaylist(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(position);
					if (currentTrackisItemTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent startIntent = new Intent(
								audioService.getStopAction(), 
								null, 
								this,
								audioService.getClass());					
						startService(startIntent);
					}
				}
				break;
			case GROUP_ID_RESET:
				// When the row is the current track, the service is also sought to 0. For any row,
				// the cache service's stored progress is set to 0 when the service is present, and
				// the list is redrawn.
				if (audioService != null && playlist != null) {
					boolean updateNeeded = false;
					boolean currentTrackisItemTrack =
							playlist.isSamePlaylist(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(position);					
					if (currentTrackisItemTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
						updateNeeded = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
						updateNeeded = true;
					} 
					if (updateNeeded) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;			
			case GROUP_ID_CACHE_OPERATION:
				// Cancels the download for the row's URI. Nothing happens when there is no cache
				// service.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case GROUP_ID_DELETE_FROM_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							// Without a cache service, the delete goes to AudioCacheService as a
							// DELETE intent.
							Intent intent = new Intent(
									"com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE", 
									null, 
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", 
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			case GROUP_ID_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Only items reporting isDownloadable() are downloaded; live streams are never
					// cached.
					if (audioItem != null && audioItem.isDownloadable()) {
						// Don't try to cache a live stream.
						if (!audioItem.getTrackType().isLiveStream()) {
							// The direct call is used when the cache service is present. Otherwise
							// the same request goes by intent, with AUTOPLAY false here and true
							// for download-and-play below.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), 
										false, 
										false);
							} else {
								Intent startCacheServiceIntent = new Intent(
										"com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", 
										null, 
										getApplicationContext(),
										AudioCacheService.class);
								startCacheServiceIntent.putExtra(
										"com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", 
										audioItem.getUri());
								startCacheServiceIntent.putExtra(
										"com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", 
										false);
								startService(startCacheServiceIntent);
							}
						}
					}
				}
				break;
			case GROUP_ID_PLAYLIST_CONTEXT_MENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()) {
						// Don't try to cache a live stream.
						if (!audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), 
										false, 
										true);
							} else {
								Intent startCacheServiceIntent = new Intent(
										"com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", 
										null, 
										getApplicationContext(),
										AudioCacheService.class);
								startCacheServiceIntent.putExtra(
										"com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", 
										audioItem.getUri());
								startCacheServiceIntent.putExtra(
										"com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", 
										true);
								startService(startCacheServiceIntent);
							}
							Analytics.trackEvent("Audio", 
									"Play", "Audio66780");
						}
					}
				}
				break;
			default:
				result = false;
				break;
			}
		}
		if (!result) {
			result = super.onContextItemSelected(item);
		}
		return result;
	}


	/**
	 * Sets up the screen in this order: the controls are inflated from the stub, click listeners
	 * are wired, analytics and the theme are set up, then the background, the saved state and the
	 * playlist follow. When the manager is idle, an expandable playlist is loaded asynchronously,
	 * and a fixed one is built here from the resource arrays. When the manager is busy, its
	 * pending result is awaited, and the spinner is restored if it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id, so the controls inside it are found by
			// their own ids.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					String color = "#bebebe";
					// A parse failure leaves the layout's default colour.
					try {
						trackTitle.setTextColor(ColorParser.parse(color));
					} catch (IllegalArgumentException iae) {
						;
					}
				}
			}
		}
		if (playButton == null) {
			ImageButton button = (ImageButton) findViewById(R.id.play);
			playButton = button;
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			ImageButton button = (ImageButton) findViewById(R.id.pause);
			pauseButton = button;
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View v  = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v  = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		
		Analytics.init(this);
		
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarFactory.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			int resId = R.drawable.audio66780_background_image;
			ImageLoader.load(backgroundImage, getResources(), resId);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			int color = 0x7F333333;
			frosting.setBackgroundColor(color);
		}

		boolean wasShowingTrackInfo = false;
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Either a lookup in progress or an open dialog counts as showing track info, which
			// sets the load's maximum age to 0 below.
			wasShowingTrackInfo = pendingTrackItem != null || showingTrackInfo;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 
					0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// A spinner that was running before recreation comes back once the menu exists.
			refreshInProgress = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean(
					"PlaylistIsExpandable");
		}
		initialSelectionPending = false;

		// The playlist may already be loaded. If so, then update the
		// playlist list adapter.
		if (!Audio66780_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable playlists are loaded from the saved file and get the refresh menu item.
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio66780_track_types, 
					R.array.Audio66780_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long nRefreshAfterMsecs = DEFAULT_REFRESH_AFTER_MILLISECS;
				if (showingTrackInfo || wasShowingTrackInfo) {
					// Reload at once when the track info is being shown again.
					nRefreshAfterMsecs = 0;
				}				
				loadPlaylist(nRefreshAfterMsecs);
			} else {
				playlist = new PlaylistBuilder(this)
				.setId("Audio66780/playlist_388125_409637_66780")
				.setTracks(this, 
						R.array.Audio66780_track_files, 
						R.array.Audio66780_track_titles, 
						R.array.Audio66780_track_descriptions,
						R.array.Audio66780_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateList(listView);
			}
		} else {
			// Only a fresh start recomputes these flags; after recreation the saved values are
			// kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio66780_track_types, 
						R.array.Audio66780_track_files);
				needRefreshAction = playlistExpandable;
			}
			// in case it was started, but pending
			if (Audio66780_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys then adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		AppSetup.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}		
	}


	/**
	 * Builds the row menu only for a valid playlist index. Items use info.position as their id
	 * without listOffset, because onContextItemSelected adds the offset itself. The ringtone entry
	 * also needs phone service. A null item gets a generic header and no track-info entry.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {	
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(GROUP_ID_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);

			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);				
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(GROUP_ID_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(GROUP_ID_SET_AS_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);				
			}
			if (alarmSoundEnabled) {
				menu.add(GROUP_ID_SET_AS_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);				
			}
			if (shareEnabled) {
				menu.add(GROUP_ID_SHARE, info.position, 0, R.string.audio_context_menu_share);				
			}
		}
	}


	/**
	 * Creates each dialog once per id; onPrepareDialog fills in its contents each time it is
	 * shown. The track-info layout is kept in trackInfoView, so onPrepareDialog and
	 * onSaveInstanceState can reach it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TRACK_INFO:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(
					trackInfoView =
					LayoutInflater.from(this).inflate(
							R.layout.audio_track_info, null))
							.setPositiveButton(android.R.string.ok, 
									new Audio66780ClickListener(this))
									.setOnCancelListener(new Audio66780DismissListener(this))
									.create();
			break;
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			String msg = getString(R.string.getting_track_info);
			pd.setMessage(msg);
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new Audio66780CancelListener(this));			
			break;
		case DIALOG_DEFAULT:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		break;
		}
		return dialog;	
	}


	/**
	 * The share provider's intent is built from the playing state once, when the menu is created.
	 * The separate share handler in onOptionsItemSelected builds a fresh intent on each use.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = 
						(ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");


					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		// Keep the refresh item only if the playlist can be expanded.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Starts a spinner that was deferred because the menu did not exist yet.
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Cancels any track-info lookup, drops the service reference, and clears the background
	 * image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService retainedAudioService = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}


	/**
	 * A tap plays the row at once. The playlist index is the position plus listOffset, and
	 * negative results are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
			Analytics.trackEvent("Audio", 
					"Play", "Audio66780");
		}
		super.onListItemClick(l, v, position, id);
	}


	/**
	 * Handled items set result. Items left false, including both shuffle entries, go on to
	 * ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent startIntent = new Intent(
						audioService.getStopAction(), 
						null, 
						this,
						audioService.getClass());				
				startService(startIntent);
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so updateList can return to it when the expanded
			// playlist is shown.
			saveListState();
			expandPlaylist();	
			Analytics.trackEvent("Audio", 
					"Refresh", "Audio66780");
			Analytics.logEvent("Audio", 
					"Refresh", null);
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, 
					R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			result = true;		
			break;
		} 

		if (!result) {
			result = ActionBarHelper.handleMenuItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}


	/**
	 * Saves the list scroll position each time the screen leaves the foreground, and clears the
	 * flag set by onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListState();
		configurationChanging = false;		
	}


	/**
	 * DIALOG_TRACK_INFO shows each metadata row (heading, divider, text) only when its field is
	 * non-empty. DIALOG_GET_TRACK_INFO starts the fetch: remote for live streams, asset metadata
	 * when isAsset() is true, and file metadata otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch(id) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = 
							(TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackTitle != null && trackTitle.length() > 0) {
							titleText.setText(trackTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = 
							(TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackArtist != null && trackArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);		
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);		
						}
						if (line != null) {
							line.setVisibility(View.GONE);		
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}	
					}			
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = 
							(TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackAlbum != null && trackAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);		
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);		
						}
						if (line != null) {
							line.setVisibility(View.GONE);		
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}	
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = 
							(TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackYear != null && trackYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);		
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);		
						}
						if (line != null) {
							line.setVisibility(View.GONE);		
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}	
					}			
					heading	= trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = 
							(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackShoutcast != null && trackShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);		
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);		
						}
						if (line != null) {
							line.setVisibility(View.GONE);		
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}	
					}				
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = 
							(TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackDescription != null && 
							trackDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);		
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackDescription);
							descriptionText.setVisibility(View.VISIBLE);
							final ScrollView scrollView = 
									(ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Audio66780ScrollTask(this, scrollView));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);		
						}
						if (line != null) {
							line.setVisibility(View.GONE);		
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}	
					}
				}
			}
			break;
		case DIALOG_GET_TRACK_INFO:
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					pendingTrackItem = item;
					AltShowTrackInfoListener listener = new AltShowTrackInfoListener(this, item);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);
					infoTask = remoteTask;
					remoteTask.execute(item.getUri());					
				} else {
					pendingTrackItem = item;
					Audio66780TrackInfoCallback taskListener = 
							new Audio66780TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(taskListener);
						infoTask = metadataTask;
						try {
							String filename = item.getUri();
							// Asset tracks are read from under the playlist's folder when it has
							// one: folder "music" and URI "a.mp3" give "music/a.mp3".
							String folderName = playlist != null ? playlist.getFolder() : null;
							if (folderName != null && 
									!"".equals(folderName)) {
								filename = folderName + "/" + filename;
							}
							metadataTask.execute(getAssets().openFd(filename));
						} catch (IOException io) {
							io.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new Audio66780TrackInfoErrorTask(this, item));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(taskListener);
						infoTask = fileTask;
						fileTask.execute(item.getUri());						
					}
				}
			} else {
				// With no pending item, a posted toast reports the problem and the event is
				// logged.
				if (handler != null) {
					handler.post(new Audio66780InfoToastTask(this));
				}
				Analytics.logEvent("Audio", 
						"Show Track Info", "Error (AudioItem null)");
			}
			break;
		case DIALOG_DEFAULT:
			DialogFactory.prepare(dialog);
			break;
		}
	}


	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown. Any order other than SEQUENTIAL checks shuffle on.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder order = getPlaylistMode();
				int id = 0;
				if (order == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id = 0;
				switch(mode) {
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
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * Acts only for expandable playlists. A manager status of EXPANDED re-expands from resources,
	 * SAVED reloads the saved file with the 24-hour age, and any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio66780_PlaylistManager.getStatus(this);
		if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long nRefreshAfterMsecs = DEFAULT_REFRESH_AFTER_MILLISECS;
				loadPlaylist(nRefreshAfterMsecs);
			}
		}
	}


	/**
	 * Only keeps the list state, which onResume applies once the list is ready.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The list state is applied once and then cleared, so a later resume does not jump back to
		// it.
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	

	/**
	 * Marks a configuration change in progress; onPause clears the mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}


	/**
	 * Writes the keys that onCreate reads back, and also keeps the list state in listState. The
	 * dialog's scroll offset is taken from the view only while the dialog is showing. Otherwise it
	 * is not written, and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);		
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoScrollView = 
					trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollView != null) {
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}


	/**
	 * Binds to AudioService unless a connection exists or a bind is already pending. It then
	 * registers the three receivers with the actions their handlers check and CATEGORY_DEFAULT.
	 * updateSeekBar runs last, so the controls show the service state before any new broadcast
	 * arrives.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent serviceIntent = new Intent(
					"com.ixronia.nabil_alawadhy_mp3.audio.action.START", 
					null, 
					this,
					AudioService.class);
			serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 
					0);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = 
					new IntentFilter("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio66780$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}		
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = 
					new IntentFilter("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio66780$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}		
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = 
					new IntentFilter("com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio66780$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}		
		}

		updateSeekBar();
		Analytics.startSession(this, "Audio");
	}


	/**
	 * Undoes onStart. An expandable playlist is saved unless the manager is already saving or
	 * expanding. The service is unbound only when connected, and every receiver is unregistered
	 * and nulled, so onStart registers it again. The refresh spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();		
		if (playlistExpandable) {
			if (!Audio66780_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Nulling these makes the next updateSeekBar look up the seek bar again and reload the
		// title from the service.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}


	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
