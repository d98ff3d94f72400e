/*
 * Shows one fixed playlist as a list with playback controls and drives a bound background audio
 * service. On create it either builds the playlist from resource arrays or, when the list can be
 * expanded, asks a playlist manager service to load it; three receivers then feed back manager
 * results, playback state and ringtone results. onStart binds the service and registers the
 * receivers, and onStop saves the list, unbinds and unregisters them, so most control fields are
 * valid only between those calls. Shuffle and repeat modes are stored in shared preferences and
 * copied into both the screen's playlist and the service's. Track info dialog state is carried
 * across recreation in the saved instance bundle.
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

public class Audio66412 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Handed to the service as its auto-play flag when the playback connection is made. Being
	 * static, any change would be shared by every instance of this activity.
	 */
	static boolean autoPlayOnStart = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
	 * list screen.
	 */
	private static ActionBarHomeAsUpHelper themeHelper = new ActionBarHomeAsUpHelper();

	/**
	 * Registered in onStart and unregistered in onStop; null means it is not registered.
	 */
	private Audio66412$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTaskB trackInfoLoadTask;

	// Most recently retrieved track info for the Track Info dialog
	private View trackInfoView;

	/**
	 * Scroll offset of the track info dialog's scroll view. It is saved in onSaveInstanceState,
	 * restored in onCreate and reset to zero by prepareTrackInfoDialog.
	 */
	int trackInfoScrollY;

	/**
	 * The title and the following strings hold the last track info result; each one is shown in
	 * the info dialog only when non-empty, and all of them are carried through the instance
	 * bundle.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * The item whose info is being fetched. A non-null value marks a pending lookup, which
	 * onSaveInstanceState records so that the recreated activity can resume it.
	 */
	AudioItem trackInfoItem;

	/**
	 * The running lookup task, kept so that onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * True when the playlist manager may expand the track list; it gates saving in onStop,
	 * reloading in onRestart, and the refresh action.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, refreshList may auto-play the first track once and then clears it; onCreate starts
	 * it false.
	 */
	boolean needsInitialScroll;

	/**
	 * Set true while a configuration change retains the instance and cleared in onPause.
	 */
	private boolean retainingConfiguration;

	/**
	 * List scroll state captured in onSaveInstanceState and reapplied once in onResume.
	 */
	private Parcelable listState;

	// Used to show a "working" indicator on the action bar
	private MenuItem refreshMenuItem;

	// If true, progress should be shown once the refresh action is found by
	// onCreateOptionsMenu
	private boolean refreshInProgress;

	/**
	 * Whether the options menu keeps the refresh action; it is true for expandable playlists and
	 * is carried across recreation.
	 */
	private boolean needRefreshAction;

	boolean showingTrackInfo;

	/**
	 * Added to list row positions to get playlist indexes; while it is zero, the row position
	 * equals the index.
	 */
	private int listOffset;

	// Audio playlist
	Playlist playlist;

	// Playlist load task
	PlaylistLoadTask playlistLoadTask;

	// Components in the music controls layout
	SeekBar seekBar;

	/**
	 * Looked up lazily by setCurrentTime; the receiver also toggles its visibility around
	 * blinking.
	 */
	TextView timeCurrentView;

	private TextView timeTotalView;

	/**
	 * Cleared in playTrack and onStop so the next setTrackTitle looks it up again; updateSeekBar
	 * takes a null value as the cue to refill the title.
	 */
	private TextView trackTitleView;

	private ImageView backgroundImage;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * The last text passed to setTrackTitle. It is compared against the no-track string and saved
	 * across recreation.
	 */
	String statusText;

	// Audio Service connection
	AudioService audioService;

	/**
	 * Registered in onStart and unregistered in onStop; null means it is not registered.
	 */
	private Audio66412$AudioServiceReceiver audioServiceReceiver;

	boolean playerBound;

	/**
	 * Called directly when available; otherwise cache requests are sent as service intents.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Registered and unregistered together with the other receivers in onStart and onStop.
	 */
	private Audio66412$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * The value -1 means unresolved; onCreate replaces it with the theme id from ActionBarHelper,
	 * and it also feeds the app title used in share text.
	 */
	int actionBarColor = -1;

	/**
	 * Refreshed from preferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * A single Toast reused by showToast, so quick mode changes replace each other's text instead
	 * of stacking.
	 */
	private Toast toast = null;

	/**
	 * True while bound. onStop unbinds only when it is set, and onStart binds only when both it
	 * and serviceBinding are clear.
	 */
	boolean serviceConnected = false;

	// True if the audio service is binding (so don't try again just yet)
	private boolean serviceBinding = false;

	// Controls the optional menu items
	private boolean ringtoneEnabled = true;

	/**
	 * These flags control which optional actions onCreateContextMenu adds and
	 * onContextItemSelected carries out.
	 */
	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action entirely.
	 */
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Posts track info failure runnables to the main thread from onPrepareDialog.
	 */
	private final Handler handler = new Handler();

	/**
	 * The display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * Passed to bindService in onStart and playTrack and to unbindService in onStop; the same
	 * instance must be used for both.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);

	/**
	 * Blinks the current time while playback is paused; the receivers start and stop it.
	 */
	ProgressTimer playbackTimer = new ProgressTimer(new BlinkRunnable2(this));

	/**
	 * updateSeekBar posts it on the seek bar one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);

	/**
	 * Builds the share label for an item. Without a title it falls back to the URI, or to empty.
	 * With a title it appends whichever of artist, album and year are non-empty in parentheses,
	 * then the URI when the item shows it. For example, title Song, artist A, no album and year
	 * 1999 give "Song (A, 1999)". Every path returns the label wrapped in the listening_to
	 * resource string.
	 */
	private String formatTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			// Assemble the item description: "title (artist, album, year)"
			label = item.getTitle();
			if (label == null || label.length() == 0) {
				String description = item.getUri();
				if (description == null || description.length() == 0) {
					label = "";
				} else {
					label = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					label += " (";
					if (hasArtist) {
						label += artist;
						if (hasAlbum) {
							label += ", " + album;
						}
						if (hasYear) {
							label += ", " + year;
						}
					} else {
						if (hasAlbum) {
							// Album only, or album and year
							label += album;
							if (hasYear) {
								label += ", " + year;
							}
						} else if (hasYear) {
							// Year only
							label += year;
						}
					}
					label += ")";
				}
				if (item.showsUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, label);
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the index is
	 * valid, that the item is not a live stream, and that telephony is present for the ringtone
	 * type; each failure shows a toast. On success the item, the playlist folder and the type go
	 * to SetRingtoneService, whose result broadcasts reach SetRingtoneReceiver.
	 */
	private void setAsRingtone(int index, int type) {
		// If external storage not available, show warning
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (null != playlist) {
				// Get the playlist item at the index
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (null != audioItem) {
					// A live stream can't be set as ringtone
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						// Only the phone ringtone needs telephony; notification and alarm sounds
						// proceed on devices without it.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// Send an intent to process this work in the background
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// Can't set ringtone because no storage
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the stored JSON playlist, forwarding maxAgeMillis as its
	 * max-age extra. Callers pass 24*60*60*1000 (86,400,000, one day), or 0 from onCreate when
	 * track info was pending. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.action.LOAD", null,
				this, Audio66412_PlaylistManager.class);
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
				"Audio66412_playlist.json");
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}

	// Refresh the Audio66412 playlist
	void refreshList(ListView list) {
		// Creates the adapter on the first call and afterwards swaps the current playlist into it,
		// then restores the scroll position written by savePlaybackPosition.
		if (list != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66412));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				// The defaults 0 and 0 place a first run at the top of the list.
				getListView().setSelectionFromTop(index, top);
			}
			// Only auto-plays the first track when the service is stopped, or paused on a different
			// playlist, so it never interrupts playback the user started. The flag is cleared
			// after one try.
			if (needsInitialScroll && playlist != null && audioService != null) {
				// Same-playlist test used to decide between auto-playing and leaving the paused
				// service alone.
				boolean samePlaylists = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylists)) {
					playTrack(0);
				}
				needsInitialScroll = false;
			}
		}
	}

	// Update shuffle indicator view
	void updateShuffleIndicator(PlayOrder order) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any order other than SHUFFLE shows the off icon; if the indicator view is missing,
			// nothing is drawn.
			switch (order) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	// Set the given shuffle mode in both the current playlist and the service's one
	private void setShuffleMode(PlayOrder order, String title) {
		// The screen's list is reshuffled each time shuffle is chosen, even if it was already on.
		if (null != playlist) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = null;
		if (null != audioService) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (null != currentPlaylist) {
			currentPlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// The service's list is reshuffled only when there is no screen list or
				// hasSameOrder reports a difference, so a service list already matching the
				// screen's keeps that order.
				if (null == playlist || !currentPlaylist.hasSameOrder(playlist)) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(order);
		// Save in preferences in case activity is killed and restarted before
		// list reloads
		SharedPreferences settings = this.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity",
				Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored by enum name and read back with valueOf in getShuffleMode, so renaming a
				// PlayOrder constant invalidates stored values.
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		if (title != null && title.length() > 0) {
			showToast(title);
		}
	}

	// Update repeat indicator
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
				case OFF:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	// Set the given repeat mode in both the service and the current playlist
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Unlike shuffle, repeat is set on the service itself rather than on the service's
		// playlist.
		if (null != audioService) {
			audioService.setRepeatMode(repeatMode);
		}
		if (null != playlist) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		// Save in preferences in case activity is killed and restarted before
		// list reloads
		SharedPreferences settings = this.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity",
				Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored by enum name for getRepeatMode's valueOf; the same renaming rule applies
				// as for PLAYLIST_MODE.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		// Null or empty messages are ignored, which lets the menu handlers pass null to change
		// modes without a toast.
		if (message != null && message.length() > 0) {
			if (null == toast) {
				// Keep a reusable Toast instead of having messages accumulate
				toast = Toast.makeText(Audio66412.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	// Show or hide the play and pause buttons
	void updatePlayPauseButtons(boolean animate) {
		// The pause button shows only when the caller's flag is true and the service holds this
		// playlist; in every other case the play button shows.
		boolean isPlaying = animate && isServicePlayingThisPlaylist();
		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True if the given track is already in the audio cache
	boolean isCached(String uri) {
		// The file path comes from the cache service, so without a bound cache service every track
		// counts as uncached.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	// Play the given index in the current playlist
	void playTrack(int index) {
		// Moves the screen's list to the index, pushes the whole list into the service, turns its
		// auto-play off and starts it with a play intent carrying the index. It reads the item
		// through the list adapter, so refreshList must have set an adapter first.
		if (null != playlist) {
			playlist.setCurrentIndex(index);
		}
		final AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", index);
			this.startService(playIntent);
			// Cleared so the next setTrackTitle, reached through updateSeekBar, looks the view up
			// and refills it.
			trackTitleView = null;
			// If not yet bound, it binds with the same intent; otherwise the seek bar is refreshed
			// at once.
			if (!serviceConnected) {
				serviceBinding = true;
				this.bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				this.updateSeekBar();
			}
		}
	}

	// Merges the given playlist into the service's current queue
	void mergePlaylist(Playlist newList) {
		// Carries the service's playing position over to a newly loaded list. With no service
		// list, the new list is simply installed. If the service list equals this screen's list,
		// only the playback state is copied. If it is a different playlist, nothing changes.
		// Otherwise the index is recovered when the stored one is -1 or no longer points at the
		// service's current item: first by item, then by URI. For example, index -1 with the
		// current item at position 6 of the new list gives index 6.
		if (null != audioService && null != newList) {
			Playlist oldList = audioService.getPlaylist();
			if (null != oldList) {
				Playlist.prepareSync();
				if (!oldList.isEqualTo(playlist)) {
					if (!oldList.isSamePlaylist(newList)) {
						// A service on another playlist keeps its queue untouched, because this
						// return skips the setPlaylist below.
						return;
					}
					int oldpos = oldList.getCurrentIndex();
					if (oldpos == -1
							|| !AudioItem.isSameItem(oldList.getItem(oldpos), audioService.getCurrentItem())) {
						// Find the current track on the new playlist
						AudioItem current = audioService.getCurrentItem();
						if (null != current) {
							oldpos = newList.indexOf(current);
							if (oldpos == -1) {
								// Couldn't find item; try the URI
								oldpos = newList.indexOfUri(current.getUri());
							}
						} else {
							oldpos = -1;
						}
					}
					// An item found in neither way leaves -1, which is not a valid index, so the
					// new list keeps its own index.
					if (newList.isValidIndex(oldpos)) {
						newList.setCurrentIndex(oldpos);
					}
				}
				// Runs whenever the service had a list, including when that list equals this
				// screen's list.
				newList.setPlaybackState(audioService.getState());
			}
			// Replace the contents of current queue with new queue
			audioService.setPlaylist(newList);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Looked up lazily, like the other control views.
	 */
	private void setTotalTime(String time) {
		if (null == timeTotalView) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (null != timeTotalView) {
			timeTotalView.setText(time);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other type throws
	 * IllegalArgumentException, which callers such as setAsRingtone do not catch.
	 */
	private String ringtoneTypeName(int type) {
		String name;
		switch (type) {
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	void setCurrentTime(String time) {
		if (null == timeCurrentView) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (null != timeCurrentView) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Records the text in statusText even when the view is missing, so the title survives
	 * recreation through the saved bundle.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (null == trackTitleView) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (null != trackTitleView) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Installs a fresh playlist, built with the stored shuffle and repeat modes but with no tracks
	 * set, as the manager's current one. It then asks the manager to fill it from the four track
	 * resource arrays and save it afterwards. The refresh indicator spins until PLAYLIST_EXPANDED
	 * or an expanding error arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio66412_PlaylistManager.class);
		Playlist newList = new PlaylistBuilder(this)
				.setId("Audio66412/playlist_388125_409637_66412")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(this.getShuffleMode())
				.setRepeatMode(this.getRepeatMode()).setOwner(getClass().getName()).build();
		// If the builder yields nothing, no expansion starts and the existing list is redrawn.
		if (null != newList) {
			Audio66412_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio66412_track_files);
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio66412_track_titles);
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio66412_track_descriptions);
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio66412_track_types);
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
					"Audio66412_playlist.json");
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			// The playlist manager broadcasts when expanding is done
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The preference is read first, with OFF as its default, so the fallbacks to the playlist, the
	 * service or OFF run only when the preferences object is null. valueOf throws for a stored
	 * name that is not a RepeatMode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		// Check if repeat mode preference is available
		SharedPreferences settings = this.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity",
				Context.MODE_PRIVATE);
		if (settings != null) {
			final String repeatModeName = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}
		if (null == repeatMode) {
			if (null != playlist) {
				repeatMode = playlist.getRepeatMode();
			} else if (null != audioService) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup order as getRepeatMode, defaulting to SEQUENTIAL; a stored name outside
	 * PlayOrder throws.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
		// Check if shuffle preference is available
		SharedPreferences settings = this.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity",
				Context.MODE_PRIVATE);
		if (settings != null) {
			final String shuffleModeName = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			order = PlayOrder.valueOf(shuffleModeName);
		}
		if (null == order) {
			if (null != playlist) {
				order = playlist.getPlayOrder();
			} else if (null != audioService) {
				order = this.audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	// Save list position and player state for later
	private void savePlaybackPosition() {
		// Records the first visible row and its pixel offset so refreshList can restore the exact
		// scroll. For example, row 12 scrolled 30 px up stores 12 and -30, because getTop is
		// negative for a partly hidden row.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (null != playlist) {
					// The playback state and index are added only when a playlist exists; the list
					// position is written regardless.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	// Indicate if the service is playing this playlist
	final boolean isServicePlayingThisPlaylist() {
		// True whenever the service holds the same playlist, whether it is playing, paused or
		// stopped; it does not check the playback state.
		boolean playing = false;
		if (null != this.audioService) {
			Playlist serviceList = audioService.getPlaylist();
			if (null != playlist && playlist.isSamePlaylist(serviceList)) {
				playing = true;
			}
		}
		return playing;
	}

	// Only enable ringtone menu option if telephony available
	private boolean hasTelephony() {
		// A missing telephony manager counts as telephony being present; only PHONE_TYPE_NONE
		// disables the ringtone option.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (null == tm) {
			return true;
		}
		return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	// Share intent builder
	private Intent createShareIntent() {
		// Prefers the service's now-playing text, wrapped in listening_to unless it is empty or
		// the no-track text, plus the URI when the item shows it. Without a prepared service it
		// formats the screen's current item. An empty result falls back to listening to the app
		// title.
		String title = "";
		if (null != audioService && audioService.isPrepared()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = formatTrackLabel(playlist.getCurrentItem());
		}
		// If the text is empty, just say we're listening to the app
		String text = title.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarColor))
				: title;
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text);
		return share;
	}

	// Show progress action button while the playlist is expanding or loading
	private void showRefreshProgress() {
		// Before onCreateOptionsMenu has found the refresh item, the request is remembered in
		// refreshInProgress and replayed there.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// Flag it for later (onCreateOptionsMenu hasn't been called yet)
			refreshInProgress = true;
		}
	}

	// Hide progress action icon when list completes
	final void hideRefreshProgress() {
		// The flag is cleared even when there is no menu item yet, so a pending request is dropped
		// rather than replayed.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	// Update the state of the seekbar
	final void updateSeekBar() {
		// Looked up on every call because onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (null != audioService && isServicePlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// The bar's maximum is the service duration, so positions from the service and
					// from POSITION_CHANGED share its scale.
					seekBar.setMax(audioService.getDuration());
					if (null == trackTitleView) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// current time
					int position = audioService.getPosition();
					// The value -1 from the service means no position is available, so the bar and
					// label reset to zero.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					// total time
					position = audioService.getDuration();
					if (position != -1) {
						setTotalTime(TimeFormatter.format(position));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Schedules progressUpdater one second ahead, and only while the service
						// is playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Disabled when the service is absent or holds another list, so the bar cannot
				// seek a track from a different queue.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the list from its static current playlist, so that is set before the SAVE
	 * intent starts the service.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.action.SAVE", null,
				this, Audio66412_PlaylistManager.class);
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
				"Audio66412_playlist.json");
		Audio66412_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
	}

	/**
	 * Ends a track info lookup: the item is no longer pending, so it is not saved and looked up
	 * again after a rotation.
	 */
	void clearTrackInfoState() {
		trackInfoItem = null;
	}

	/**
	 * New track info opens at the top of the dialog.
	 */
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/**
	 * The lookup has ended or was cancelled, so there is no task left to cancel.
	 */
	void resetTrackInfoFlags() {
		trackInfoTask = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Lets ActivityTracker record the back press before the default handling runs.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			// Dispatches on the ids of the views that onCreate gave this listener.
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play pushes this screen's list into the service first, so pressing play here
					// takes over the service queue.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// If we have a current track, start playing that,
					// otherwise, start the playlist
					int track;
					if (playlist != null) {
						// The playlist's current index can be -1, which other methods test for,
						// and that value is sent unchanged.
						track = playlist.getCurrentIndex();
					} else {
						track = 0;
					}
					playIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", track);
					playIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
					this.startService(playIntent);
					Analytics.trackEvent("Audio", "Play", "Audio66412");
				}
			} else if (id == R.id.pause) {
				if (null != audioService) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (null != audioService) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go through the service only when it holds this list; otherwise
				// they move the screen's own index and redraw the rows without starting playback.
				if (isServicePlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					this.startService(prevIntent);
				} else if (playlist != null) {
					// Change track without starting the service
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					this.startService(nextIntent);
				} else if (playlist != null) {
					// Change track without starting the service
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles based on the stored preference, the same source from which the
				// indicators and menu checks are drawn.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The menu item id carries the row position, as added by onCreateContextMenu, and the
		// group id selects the action; the position plus listOffset is the playlist index.
		int selectedPosition = item.getItemId();
		// An id of -1 goes to the default handler instead.
		if (selectedPosition != -1) {
			selectedPosition += listOffset;
			AudioItem audioItem;
			switch (item.getGroupId()) {
				case 1:
					// Ringtone
					if (ringtoneEnabled) {
						setAsRingtone(selectedPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					// Notification
					if (notificationEnabled) {
						setAsRingtone(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					// Alarm
					if (alarmEnabled) {
						setAsRingtone(selectedPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Share
					if (shareEnabled) {
						Intent intent;
						if (null != playlist) {
							audioItem = playlist.getItem(selectedPosition);
							if (null != audioItem) {
								String trackText = formatTrackLabel(audioItem);
								if (trackText.length() == 0) {
									// Use app name instead
									trackText = getString(R.string.listening_to,
											ActionBarHelper.getAppTitle(this, actionBarColor));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
										.show();
								intent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					// Show the track information dialog
					if (playlist != null) {
						audioItem = playlist.getItem(selectedPosition);
						if (audioItem != null) {
							trackInfoItem = audioItem;
							// The pending item is set before dialog 3 is shown, because
							// onPrepareDialog starts the lookup for that item.
							showDialog(3);
						}
					}
					break;
				case 11:
					// Download to the cache and play
					if (playlist != null) {
						audioItem = playlist.getItem(selectedPosition);
						// Live streams and non-downloadable items are skipped silently.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							// A bound cache service is called directly; otherwise an intent starts
							// it with the same URI and autoplay flag.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Audio", "Play", "Audio66412");
						}
					}
					break;
				case 12:
					// Download to the cache without playing
					if (playlist != null) {
						audioItem = playlist.getItem(selectedPosition);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && audioCacheService != null) {
						audioItem = playlist.getItem(selectedPosition);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(selectedPosition);
					Analytics.trackEvent("Audio", "Play", "Audio66412");
					break;
				case 15:
					playTrack(selectedPosition);
					Analytics.trackEvent("Audio", "Play", "Audio66412");
					break;
				case 16:
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
						// Pause acts only when the service holds this list and the row is its
						// current track.
						if (isCurrentTrack && playlist.isCurrentIndex(selectedPosition)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass());
							this.startService(pauseIntent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
						// Stop uses the same current-track test as pause.
						if (isCurrentTrack && playlist.isCurrentIndex(selectedPosition)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
									audioService.getClass());
							this.startService(stopIntent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean updated;
						boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
						// Rewinding the current track seeks the service to 0 and also clears the
						// cached progress. Other rows only have their cached progress cleared, and
						// only when a cache service is bound.
						if (isCurrentTrack && playlist.isCurrentIndex(selectedPosition)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(selectedPosition), 0);
							}
							updated = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(selectedPosition), 0);
							updated = true;
						} else {
							updated = false;
						}
						// The rows are redrawn only when something was reset.
						if (updated) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Delete the track from the cache
					if (playlist != null) {
						audioItem = playlist.getItem(selectedPosition);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					// Unrecognised groups return straight away, skipping the handled flag below.
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		// The controls layout is inflated into the stub before any button lookups; NO_ID leaves
		// the inflated root's own id in place.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// If ColorParser rejects the color, the layout's own color remains.
					try {
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex1) {
						// Leave it as-is
					}
				}
			}
		}
		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			playButton.setOnClickListener(this);
		}
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			pauseButton.setOnClickListener(this);
		}
		View btn = findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = this.findViewById(R.id.indicator_shuffle_box);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = this.findViewById(R.id.indicator_repeat_box);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		Analytics.init(this);
		// Resolved once per instance; later calls keep the first theme id.
		if (actionBarColor == -1) {
			actionBarColor = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarColor);
		}
		ListView list = getListView();
		// A long press on a row builds its menu in onCreateContextMenu.
		registerForContextMenu(list);
		backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (null != backgroundImage) {
			ImageLoader.load(backgroundImage, this.getResources(), R.drawable.audio66412_background_image);
		}
		// Set transparent grey mask on background image layer
		View layer = this.findViewById(R.id.background_frosting);
		if (null != layer) {
			layer.setBackgroundColor(0x7F333333);
		}
		// Restore the track info state
		boolean trackInfoPending;
		// Rebuilds the track info state. trackInfoPending is true when a lookup was running or the
		// dialog was open.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (null != statusText) {
				this.setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		needsInitialScroll = false;
		// When the manager is already loading or expanding, no new load starts; its result arrives
		// through the receiver registered in onStart.
		if (!Audio66412_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio66412_track_types,
					R.array.Audio66412_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Uses a one-day limit (24*60*60*1000 = 86,400,000), or 0 when track info was
				// pending or showing.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24 * 60 * 60 * 1000L : 0L);
			} else {
				// Load local R.arrays playlist
				playlist = new PlaylistBuilder(this)
						.setId("Audio66412/playlist_388125_409637_66412")
						.setTracks(this, R.array.Audio66412_track_files,
								R.array.Audio66412_track_titles,
								R.array.Audio66412_track_descriptions,
								R.array.Audio66412_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(this.getShuffleMode())
						.setRepeatMode(this.getRepeatMode())
						.setOwner(this.getClass().getName()).build();
				// A list built from resources is shown immediately, with no round trip to the
				// manager.
				refreshList(list);
			}
		} else {
			// On a fresh start the expandability is computed here, because the load branch above
			// was skipped; after recreation it comes from the bundle.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio66412_track_types,
						R.array.Audio66412_track_files);
			}
			if (Audio66412_PlaylistManager.isExpanding(this)) {
				// Loading playlist...show indeterminate progress
				this.showRefreshProgress();
			}
		}
		// Hardware volume keys adjust music volume while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AppSetup.init(this);
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Kept in lastRotation; nothing else in onCreate uses it.
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Each item uses the row position as its id and an action group number that
		// onContextItemSelected switches on; an invalid index adds nothing. With listOffset at 0,
		// row 3 maps to playlist index 3.
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (null != playlist && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (null != audioItem) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs both the flag and telephony; onContextItemSelected checks
			// only the flag, and setAsRingtone checks telephony again.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new InfoDialogCancelListener(this));
				break;
			case 2:
				LayoutInflater vi = LayoutInflater.from(this);
				trackInfoView = vi.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
						.setOnCancelListener(new DialogCancelListener2(this)).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			// Add sharing option
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareAction = (ShareActionProvider) item.getActionProvider();
				if (null != shareAction) {
					shareAction.setShareHistoryFileName("share_history.xml");
					// The share intent is computed when the menu is built, so it reflects the
					// track at that moment.
					shareAction.setShareIntent(createShareIntent());
				}
			}
		} else {
			// Removing the item leaves no share action in the bar at all.
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		// Keeps the refresh item only for expandable playlists, and replays a pending progress
		// request now that the item exists.
		if (needRefreshAction) {
			// Only show refresh for playlists which may be downloaded
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			// Nulling the field makes later showRefreshProgress calls fall back to the pending
			// flag.
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels and clears the pending track info lookup, drops the service reference, and
		// clears the background image's drawables.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (null != backgroundImage) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The row position plus listOffset gives the playlist index; negative results are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Audio", "Play", "Audio66412");
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.stop:
				if (null != audioService) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so that refreshList can restore it after the
				// expanded list arrives.
				savePlaybackPosition();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio66412");
				Analytics.logEvent("Audio", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				// Shuffle items return false, so ActionBarHelper and the superclass also receive
				// them.
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat items count as handled only when a playlist exists.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.goto_current_track:
				if (null != playlist) {
					AudioService service = audioService;
				}
				// The toast is shown whether or not a playlist exists.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		// Unhandled items go to ActionBarHelper first, then to the superclass.
		return handled ? true : ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The scroll position is saved each time the screen leaves the foreground.
		savePlaybackPosition();
		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Fill in the track info before showing the dialog
			if (showingTrackInfo && trackInfoView != null) {
				// The title always shows, with a placeholder when empty. Each of the five
				// following sections (artist, album, year, shoutcast and description) shows its
				// heading, rule and text only when its value is non-empty.
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(this.getString(R.string.track_has_no_title));
					}
				}
				View headerView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				TextView bodyText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (bodyText != null) {
						bodyText.setText(trackInfoArtist);
						bodyText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (bodyText != null) {
						bodyText.setVisibility(View.GONE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (bodyText != null) {
						bodyText.setText(trackInfoAlbum);
						bodyText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (bodyText != null) {
						bodyText.setVisibility(View.GONE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (bodyText != null) {
						bodyText.setText(trackInfoYear);
						bodyText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (bodyText != null) {
						bodyText.setVisibility(View.GONE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (bodyText != null) {
						bodyText.setText(trackInfoShoutcast);
						bodyText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (bodyText != null) {
						bodyText.setVisibility(View.GONE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (bodyText != null) {
						bodyText.setText(trackInfoDescription);
						bodyText.setVisibility(View.VISIBLE);
						// Scroll to the most recent view position
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now, so the scroll happens after the view has
							// been laid out.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (bodyText != null) {
						bodyText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the lookup. Live streams use the remote task, asset items read an
			// asset file descriptor, and other items use the file task; each task is stored in
			// trackInfoTask so onDestroy can cancel it.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				// Check the type of playlist item: live stream or file
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					ShowTrackInfoCallback callback = new ShowTrackInfoCallback(this, item);
					RemoteTrackInfoTask loader = new RemoteTrackInfoTask(callback);
					trackInfoTask = loader;
					loader.execute(item.getUri());
				} else {
					trackInfoItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataTask loader = new MetadataTask(callback);
						trackInfoTask = loader;
						try {
							String trackName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The folder and the track URI are joined with a slash; for example,
							// folder music and track a.mp3 give music/a.mp3. A null or empty
							// folder uses the URI alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + trackName : trackName;
							loader.execute(this.getAssets().openFd(path));
						} catch (IOException e) {
							// A missing asset clears the pending state and reports the failure on
							// the main thread through the handler.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							// Post a message to the UI thread
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable3(this, item));
							}
						}
					} else {
						FileInfoTask loader = new FileInfoTask(callback);
						trackInfoTask = loader;
						loader.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, the failure is posted and logged to analytics.
				if (handler != null) {
					handler.post(new ShowTrackInfoFailedRunnable(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			// DialogFactory prepares its own dialog.
			DialogFactory.prepare(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Show shuffle mode
		MenuItem preference = menu.findItem(R.id.shuffle_mode);
		// Checks the submenu item that matches the stored mode; any order other than SEQUENTIAL
		// checks the on item.
		if (preference != null) {
			SubMenu sub = preference.getSubMenu();
			if (sub != null) {
				PlayOrder order = this.getShuffleMode();
				preference = sub.findItem(order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (preference != null) {
					preference.setChecked(true);
				}
			}
		}
		// Show repeat mode
		preference = menu.findItem(R.id.repeat_mode);
		if (preference != null) {
			SubMenu sub = preference.getSubMenu();
			if (sub != null) {
				// An unmatched repeat mode falls back to checking the off item.
				RepeatMode order = this.getRepeatMode();
				int id;
				switch (order) {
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
				preference = sub.findItem(id);
				if (preference != null) {
					preference.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			// On return from the background, the reload follows the manager's status: EXPANDED
			// re-expands from resources, SAVED loads with the one-day limit, and other statuses do
			// nothing.
			PlaylistStatus status = Audio66412_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, when it is applied to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Applied once and then cleared, so later resumes keep the user's current scroll.
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only records the flag; the superclass value is returned unchanged.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	// Preserve the track info across rotation by copying it to the bundle
	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		listState = getListView().onSaveInstanceState();
		savedState.putParcelable("listState", listState);
		// The pending item is saved only while a lookup is running, which is how onCreate
		// recognises a pending lookup.
		if (null != trackInfoItem) {
			savedState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The scroll offset is read from the live dialog only while it is showing;
					// otherwise the key is not written and onCreate reads 0.
					trackInfoScrollY = scrollView.getScrollY();
					savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedState.putString("TrackInfoTitle", trackInfoTitle);
		savedState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedState.putString("TrackInfoArtist", trackInfoArtist);
		savedState.putString("TrackInfoYear", trackInfoYear);
		savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedState.putString("TrackInfoDescription", trackInfoDescription);
		savedState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedState.putString("StatusText", statusText);
	}

	// Service connection for seek bar and play/pause/stop buttons
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(this.getSupportActionBar(), actionBarColor);
		playerType = PodcastPreferences.getPlayerType(this);
		// serviceBinding prevents a second bind while one is in progress.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent playIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.audio.action.START", null, this,
					AudioService.class);
			playIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
			bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only if it is not already registered, matching the
		// unregister-and-null steps in onStop.
		if (null == audioServiceReceiver) {
			IntentFilter intentFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio66412$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (null == setRingtoneReceiver) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio66412$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (null == playlistManagerReceiver) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio66412$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// bindService completes asynchronously, so when no service is held yet this call leaves
		// the bar disabled.
		this.updateSeekBar();
		// Start tracking session
		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// The list is saved unless the manager is already saving or expanding it.
			if (!Audio66412_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (null != trackInfoLoadTask) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		// Unbinds and resets both binding flags only when connected.
		if (serviceConnected) {
			// Disconnect from service
			this.unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cleared so that the next start looks up fresh views.
		trackTitleView = null;
		seekBar = null;
		// Ensure that the progress indicator goes away if leaving the activity
		hideRefreshProgress();
		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
