/*
 * Shows an audio playlist in a list with play, pause, previous, next, shuffle and repeat controls,
 * and drives a bound AudioService through direct calls and Intents. The playlist is built straight
 * from resource arrays or, when expandable, comes from Audio66786_PlaylistManager. The manager's
 * LOAD, EXPAND and SAVE results arrive as broadcasts handled by
 * Audio66786$PlaylistManagerReceiver. Playback state and position broadcasts go to
 * Audio66786$AudioServiceReceiver, which calls package-private members here such as setTrackTitle,
 * updateSeekBar and seekBar. The binding and the receivers are set up in onStart and torn down in
 * onStop. Shuffle and repeat modes are kept in shared preferences so the activity, its playlist
 * and the service stay in step.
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
import android.widget.ListAdapter;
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

public class Audio66786 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids go to showDialog and are dispatched in onCreateDialog and onPrepareDialog. The
	 * menu ids below are group ids: onContextItemSelected switches on the group and reads the list
	 * position from the item id.
	 */
	private final static int MESSAGE_DIALOG = 0;
	private final static int TRACK_INFO_DIALOG = 2;
	private final static int GETTING_TRACK_INFO_DIALOG = 3;
	private final static int CONTEXT_MENU_RINGTONE_ID = 1;
	private final static int CONTEXT_MENU_NOTIFICATION_ID = 2;
	private final static int CONTEXT_MENU_ALARM_ID = 3;
	private final static int CONTEXT_MENU_SHARE_ID = 4;
	private final static int CONTEXT_MENU_TRACK_INFO_ID = 6;
	private final static int DOWNLOAD_PLAY_CONTEXT_MENU_ID = 11;
	private final static int DOWNLOAD_CONTEXT_MENU_ID = 12;
	private final static int CACHE_CONTEXT_MENU_ID = 13;
	private final static int PLAY_CONTEXT_MENU_ID = 14;
	private final static int PLAY_START_CONTEXT_MENU_ID = 15;
	private final static int PAUSE_CONTEXT_MENU_ID = 16;
	private final static int STOP_CONTEXT_MENU_ID = 17;
	private final static int RESET_CONTEXT_MENU_ID = 18;
	private final static int DELETE_CACHED_CONTEXT_MENU_ID = 19;
	/**
	 * Neither autoPlayOnStart nor the retainingConfig flag is read anywhere in this class.
	 */
	static boolean autoPlayOnStart = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
	 * list screen.
	 */
	private static ActionBarHomeAsUpHelper themeHelper = new ActionBarHomeAsUpHelper();

	/**
	 * Vertical scroll offset of the track info text, saved while that dialog is open and read back
	 * in onCreate.
	 */
	int trackInfoScrollY = 0;
	/**
	 * -1 means the theme is not resolved yet; onCreate looks it up once, and later calls reuse it
	 * for theming and for the share fallback title.
	 */
	int themeId = -1;
	AudioCacheService audioCacheService;
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One reusable toast, so repeated shuffle or repeat taps replace the message instead of
	 * queueing several toasts.
	 */
	private Toast toast = null;
	/**
	 * bindRequested keeps onStart from issuing a second bind; onStop resets both flags after
	 * unbinding so the next start binds again.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate the context menu entries and their handlers. All start true and nothing in
	 * this class changes them; shareEnabled decides whether the action bar share item is kept.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareEnabled = true;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. The receiver
     * compares it with the no_track string, and it survives recreation through the saved-state
     * bundle.
     */
    String statusText;
    /**
     * Null by default and after onDestroy; callers check it for null before use.
     */
    AudioService audioService;
	/**
	 * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item.
	 * progressPending records a spinner request made before that item existed, so
	 * onCreateOptionsMenu can show the spinner later.
	 */
	private boolean needRefreshAction;
	private boolean progressPending;
	private MenuItem refreshMenuItem;
	private Audio66786$AudioServiceReceiver audioServiceReceiver;
	private Audio66786$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio66786$SetRingtoneReceiver setRingtoneReceiver;
	private View trackInfoView;
	boolean showingTrackInfo = false;
	/**
	 * Track info texts shown by onPrepareDialog and carried across recreation in the saved-state
	 * bundle.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set before the progress dialog opens, saved under
	 * GettingTrackInfo, and cleared on an asset error and in onDestroy.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info lookup, kept so onDestroy can cancel it.
	 */
	TrackInfoTask infoTask;
	/**
	 * True when the resource playlist must be expanded by the playlist manager. It selects the
	 * load, restart and save paths in onCreate, onRestart and onStop.
	 */
	private boolean playlistIsExpandable;
	/**
	 * When set, the next updateList with a bound service may start track 0; updateList clears it
	 * after one attempt.
	 */
	boolean pendingPlaylistStart;
    /**
     * Added to each adapter position to get a playlist index; nothing in this class assigns it, so
     * it stays 0.
     */
    private int listOffset;
	/**
	 * ListView state captured in onSaveInstanceState, read again in onRestoreInstanceState, and
	 * applied once then cleared in onResume.
	 */
	private Parcelable listState;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask2 loadTask;
	private boolean retainingConfig;
	/**
	 * The playlist shown here. It can be a different object from the service's playlist;
	 * isSamePlaylist decides whether the two count as the same.
	 */
	Playlist playlist;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	boolean storageReady;
	private TextView totalTimeView;
	TextView currentTimeView;
	private TextView trackTitleView;
	boolean blinkVisible = false;
	/**
	 * Created on the thread that creates the activity; track-info error and failure tasks are
	 * posted to it.
	 */
	private final Handler handler = new Handler();
	SeekBar seekBar;
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
    PlaylistLoadTask playlistLoadTask;
    /**
     * updateSeekBar posts this on the seek bar one second ahead while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdater3(this);
    /**
     * Used for the playback binding made in onStart or playTrackAt and released in onStop.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection3(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);
    /**
     * The receiver starts the blinking on pause and stops it on the other states, when the current
     * time is shown again.
     */
    ProgressTimer progressIndicator = new ProgressTimer(new VisibilityBlinkTask2(this));

	/**
	 * Builds the "listening to" text: title plus " (artist, album, year)" using only the non-empty
	 * parts, then the URI when showsUri() is true. Example: title "A", artist "B", year "1999" gives "A
	 * (B, 1999)".
	 */
	private String describeTrack(AudioItem trackItem) {
		String desc = "";
		if (trackItem != null) {
			desc = trackItem.getTitle();
			// Only a non-empty title gets the metadata suffix and the URI; a null or empty title
			// falls back to the bare URI, or to empty text.
			if (desc != null && desc.length() > 0) {
				String artist = trackItem.getAlbum();
				String album = trackItem.getArtist();
				String year = trackItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The suffix appears only when at least one part is non-empty, and commas go only
				// between parts that are present, so a year alone gives the suffix (1999).
				if (hasArtist || hasAlbum || hasYear) {
					String metaText = " (";
					if (hasArtist) {
						metaText += artist;
						if (hasAlbum)
							metaText += ", " + album;
						if (hasYear)
							metaText += ", " + year;
					} else if (hasAlbum) {
						metaText += album;
						if (hasYear)
							metaText += ", " + year;
					} else if (hasYear)
						metaText += year;
					metaText += ")";
					desc += metaText;
				}
				// The URI follows the text after one space.
				if (trackItem.showsUri()) {
					if (desc.length() > 0)
						desc += " ";
					desc += trackItem.getUri();
				}
			} else {
				String text = trackItem.getUri();
				if (text == null || text.length() <= 0)
					desc = "";
				else
					desc = trackItem.getUri();
			}
		}
		// Every path, even an empty description, ends wrapped in the listening_to format string.
		desc = getString(R.string.listening_to, desc);
		return desc;
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the position is a
	 * valid index, the item is not a live stream, and, for the ringtone type only, that the device
	 * has telephony. Each failed check shows its own long toast and sends nothing. Notification
	 * and alarm sounds are allowed without telephony.
	 */
	private void setTrackAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (!"mounted".equals(state)) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		} else if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
			}
			if (item != null) {
			    if (item.getTrackType().isLiveStream()) {
			    	Toast.makeText(this,
			    			getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)),
			    			Toast.LENGTH_LONG).show();
			    } else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
				    // The item, the playlist folder and the ringtone type travel as extras to
				    // SetRingtoneService, whose result comes back as a RINGTONE_SET or ERROR
				    // broadcast.
				    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
				    serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM", item);
				    serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				    serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				    startService(serviceIntent);
			    } else
				    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge through in
	 * milliseconds; onCreate passes 0 or 86400000, which is 24 hours. The result returns as
	 * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
	 */
	private void loadPlaylistFromFile(long maxAge) {
		Intent playlistLoadIntent = new Intent(
				"com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.action.LOAD",
				null,
				this,
				Audio66786_PlaylistManager.class);
		playlistLoadIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio66786_playlist.json");
		playlistLoadIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(playlistLoadIntent);
	}

	/**
	 * Binds the playlist to the list, restores the scroll position written by saveListPosition,
	 * and may start playback; it does nothing when listView is null.
	 */
	void updateList(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = getListAdapter();
            // The first call creates the PlaylistAdapter. Later calls reuse it and only swap the
            // playlist, so the adapter must already be a PlaylistAdapter.
            if (adapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66786));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop come from the activity's own preferences; with nothing saved,
            // the list goes to row 0 at offset 0.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (pendingPlaylistStart && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // The parse is isStopped() || (isPaused() && !samePlaylist), because && binds tighter than ||.
                if (audioService.isStopped() || audioService.isPaused() &&
                        !samePlaylist) {
                    playTrackAt(0);
                }
                // The flag is cleared whether or not playback started, so a pending start is tried
                // only once.
                pendingPlaylistStart = false;
            }
        }
    }

	/**
	 * paramPlaylistMode must not be null, because a switch on a null enum throws
	 * NullPointerException; any value other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlayOrder paramPlaylistMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null)
			switch (paramPlaylistMode) {
			case SHUFFLE: {
				Drawable shuffleOn = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
				imageView.setImageDrawable(shuffleOn);
				break;
			}
			case SEQUENTIAL:
			default: {
				Drawable shuffleOff = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				imageView.setImageDrawable(shuffleOff);
				break;
			}
			}
	}

	/**
	 * Applies the order to the activity playlist and to the service's playlist, then persists its
	 * name under PLAYLIST_MODE, which getShuffleMode reads back.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String toastText) {
		Playlist service_pl = null;
		if (playlist != null) {
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		if (audioService != null)
			service_pl = audioService.getPlaylist();
		if (service_pl != null) {
			service_pl.setPlayOrder(shuffleMode);
			// If the service copy already has the same order as the freshly shuffled local
			// playlist, it is not shuffled again, so the list and the service agree. With no local
			// playlist it is always shuffled.
			if (shuffleMode == PlayOrder.SHUFFLE) {
				boolean shuffle = true;
				if (playlist != null)
					shuffle = !service_pl.hasSameOrder(playlist);
				if (shuffle)
					service_pl.shuffle();
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", shuffleMode.name());
				ed.commit();
			}
		}
		// Menu paths pass null, so only button taps show a toast.
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * The same null rule as updateShuffleIndicator applies; OFF and any other value show the off
	 * icon.
	 */
	void updateRepeatIndicator(RepeatMode paramRepeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null)
			switch (paramRepeatMode) {
			case ONE_TRACK: {
				Drawable repeatOne = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
				imageView.setImageDrawable(repeatOne);
				break;
			}
			case ALL_TRACKS: {
				Drawable repeatAll = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
				imageView.setImageDrawable(repeatAll);
				break;
			}
			case OFF:
			default: {
				Drawable repeatOff = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				imageView.setImageDrawable(repeatOff);
			}
			}
	}

	/**
	 * Pushes the mode to the service and to the local playlist, then persists it under REPEAT_MODE
	 * in the preferences file that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode paramRepeatMode, String paramString) {
		if (audioService != null)
			audioService.setRepeatMode(paramRepeatMode);
		if (playlist != null)
			playlist.setRepeatMode(paramRepeatMode);
		updateRepeatIndicator(paramRepeatMode);
		SharedPreferences localSharedPreferences = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity",
				MODE_PRIVATE);
		if (localSharedPreferences != null) {
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			if (localEditor != null) {
				localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
				localEditor.commit();
			}
		}
		if ((paramString != null) && (paramString.length() > 0))
			showToast(paramString);
	}

	/**
	 * Null or empty text shows nothing. Otherwise the cached toast gets the new text and is shown
	 * again.
	 */
	private void showToast(String str) {
		if ((str != null) && (str.length() > 0)) {
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (this.toast != null) {
				this.toast.setText(str);
				this.toast.show();
			}
		}
	}

	/**
	 * When both views exist, exactly one of play and pause is visible. Pause shows only when
	 * playing is true and the service is on this activity's playlist, so another playlist's
	 * playback leaves play visible here. The buttons are looked up lazily in case they were not
	 * found earlier.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean show_pause = false;
		if (playing && isPlayingCurrentPlaylist())
			show_pause = true;
		if (this.playButton == null)
			this.playButton = ((ImageButton) findViewById(R.id.play));
		if (this.playButton != null) {
			if (show_pause)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}
		if (this.pauseButton == null)
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		if (this.pauseButton != null) {
			if (show_pause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for that URI.
	 */
	final boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Starts the given playlist index on the service. The playlist is handed to the service first
	 * so the TRACK_INDEX extra refers to it, and auto-play is turned off before the play Intent
	 * goes out.
	 */
	void playTrackAt(int trackIndex) {
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		// The item is read through the list adapter, so updateList must already have set one.
		// Nothing is sent when the item or the service is null.
		AudioItem trackItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if ((trackItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", trackIndex);
			startService(playIntent);
			// Dropping the cached title view makes the next updateSeekBar look it up again and
			// reload the title from the service.
			this.trackTitleView = null;
			// Without a live connection, the play Intent is also used to bind; when already
			// connected, the seek bar is refreshed at once.
			if (!serviceConnected) {
                bindRequested = true;
				bindService(playIntent, serviceConnection, BIND_AUTO_CREATE);
            } else {
				updateSeekBar();
            }
		}
	}

	/**
	 * Hands the activity's playlist to the service while keeping the service's place in it. If the
	 * service's playlist is not equal to the current one but is the same playlist, the service's
	 * current item is located in the new copy. If the service is on a different playlist, the
	 * method returns and leaves the service alone. A service with no playlist simply receives this
	 * one.
	 */
	void applyPlaylist(Playlist playlist) {
		if ((audioService == null) || (playlist == null)) {
			return;
		}
		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			Playlist.prepareSync();
			if (!servicePlaylist.isEqualTo(this.playlist)) {
				if (!servicePlaylist.isSamePlaylist(playlist)) {
					return;
				}
				// The service index is kept only if it still points at the service's current item.
				// Otherwise the item is searched for by identity, then by URI. Example: the
				// service index is 3 but its item now sits at 5 in the reloaded playlist, so
				// indexOf gives 5 and the current index becomes 5. An index of -1 is not applied.
				int serviceIndex = servicePlaylist.getCurrentIndex();
				if ((serviceIndex == -1) || (!AudioItem.isSameItem(servicePlaylist.getItem(serviceIndex), audioService.getCurrentItem()))) {
					AudioItem serviceItem = audioService.getCurrentItem();
					serviceIndex = -1;
					if (serviceItem != null) {
						serviceIndex = playlist.indexOf(serviceItem);
						if (serviceIndex == -1) {
							serviceIndex = playlist.indexOfUri(serviceItem.getUri());
                        }
                    }
				}
				if (playlist.isValidIndex(serviceIndex)) {
					playlist.setCurrentIndex(serviceIndex);
                }
			}
			// The playback state is copied whenever the service had a playlist, equal or not.
			playlist.setPlaybackState(audioService.getState());
		}
		audioService.setPlaylist(playlist);
		audioService.refreshPlaylist();
	}

	/**
	 * Looks the view up lazily, like setCurrentTimeText, and does nothing when the layout has no
	 * total-time view.
	 */
	private void setTotalTimeText(String paramString) {
		if (this.totalTimeView == null)
			this.totalTimeView = ((TextView) super.findViewById(R.id.time_total));
		if (this.totalTimeView != null)
			this.totalTimeView.setText(paramString);
	}

	/**
	 * Maps the three RingtoneManager types to labels for toasts. Any other value throws
	 * IllegalArgumentException, so callers must pass one of the three.
	 */
	private String getRingtoneTypeLabel(int paramInt) {
		switch (paramInt) {
		case RingtoneManager.TYPE_ALARM: {
			return getString(R.string.alarm_sound);
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			return getString(R.string.notification_sound);
		}
		case RingtoneManager.TYPE_RINGTONE: {
			return getString(R.string.ringtone);
		}
		default:
			throw new IllegalArgumentException("Invalid type: " + paramInt);
		}
	}

	void setCurrentTimeText(String paramString) {
		if (this.currentTimeView == null)
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		if (this.currentTimeView != null)
			this.currentTimeView.setText(paramString);
	}

	final void setTrackTitle(String paramString) {
		// statusText is stored before the view check, so it holds the latest title even when the
		// view is missing.
		this.statusText = paramString;
		if (this.trackTitleView == null)
			this.trackTitleView = ((TextView) findViewById(R.id.track_title));
		if (this.trackTitleView != null)
			this.trackTitleView.setText(paramString);
	}

	/**
	 * Restarts the playlist from its resource arrays. A base playlist with the fixed id and the
	 * stored modes becomes the manager's current playlist. The EXPAND Intent then names the four
	 * resource arrays and asks for a save afterwards. The refresh spinner stays on until
	 * PLAYLIST_EXPANDED, or an ERROR_EXPANDING status, hides it.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio66786_PlaylistManager.class);
		Playlist oldPlaylist = new PlaylistBuilder(this).setId("Audio66786/playlist_388125_409637_66786")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
		// If build returns null, a toast is shown and the list is redrawn from the existing
		// playlist.
		if (oldPlaylist != null) {
			Audio66786_PlaylistManager.setCurrentPlaylist(oldPlaylist);
			i.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66786_track_files);
			i.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66786_track_titles);
			i.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66786_track_descriptions);
			i.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio66786_track_types);
			i.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio66786_playlist.json");
			i.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE and defaults to OFF. valueOf throws IllegalArgumentException if the stored
	 * name matches no constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatMode == null)
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		return repeatMode;
	}

	/**
	 * Reads PLAYLIST_MODE and defaults to SEQUENTIAL, with the same valueOf rule as getRepeatMode.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null)
			shuffleMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		if (shuffleMode == null)
			if (playlist != null)
				shuffleMode = playlist.getPlayOrder();
			else if (audioService != null)
				shuffleMode = audioService.getPlayOrder();
			else
				shuffleMode = PlayOrder.SEQUENTIAL;
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge. Example: row 7 scrolled
	 * 12 px above the list top saves listIndex 7 and listTop -12, which updateList restores with
	 * setSelectionFromTop. An empty list saves top 0. The playlist's state and current index are
	 * stored with them.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
		int top = (firstChild == null) ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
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
	 * True only when a service is bound, a playlist exists and the service's playlist is the same
	 * one. The playback receiver ignores every broadcast while this is false.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

    /**
     * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE reports none. That
     * hides the ringtone menu entry and blocks the ringtone type.
     */
    private boolean hasTelephony() {
	    TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
	    return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	/**
	 * Picks the share text in three steps. First, when the service is prepared, its now-playing
	 * text (skipped if it equals no_track) plus the current URI when that is shown. Otherwise, the
	 * local current track through describeTrack. If the text is still empty, the app title in the
	 * listening_to format.
	 */
	private Intent createShareIntent() {
		String subject = "";
		if ((audioService != null) && audioService.isPrepared()) {
			String serviceTitle = audioService.getNowPlayingText();
			if (serviceTitle != null && serviceTitle.length() > 0 &&
                    !serviceTitle.equals(getString(R.string.no_track))) {
				subject += getString(R.string.listening_to, serviceTitle);
            }
			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.showsUri()) {
				if (subject.length() > 0) {
					subject += " ";
                }
				subject += currentTrack.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			subject = describeTrack(playlist.getCurrentItem());
		}
		if (subject.length() == 0)
			subject = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, subject);
		return intent;
	}

	/**
	 * If the refresh item does not exist yet, progressPending records the request, and
	 * onCreateOptionsMenu shows the spinner once the item exists.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			this.progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		// The pending flag is cleared even when there is no menu item, so a hidden request is
		// never replayed.
		this.progressPending = false;
	}

	/**
	 * Refreshes the seek bar from the service. The bar is looked up on every call because onStop
	 * nulls the field. It is enabled only while the service is on this activity's playlist. An
	 * unprepared track shows progress 0, and a position or duration of -1 shows 0:00.
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if ((this.audioService != null) && isPlayingCurrentPlaylist()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.isPrepared()) {
					this.seekBar.setMax(this.audioService.getDuration());
					if (this.trackTitleView == null) {
						setTrackTitle(this.audioService.getNowPlayingText());
                    }
					int position = this.audioService.getPosition();
					if (position != -1) {
						this.seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						this.seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = this.audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
                    } else {
						setTotalTimeText("0:00");
                    }
					// The updater is posted, one second ahead, only while the service is playing.
					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.seekUpdater, 1000L);
                    }
				} else {
					this.seekBar.setProgress(0);
                }
				// A new listener is attached on every call.
				this.seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
				updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
            }
		}
	}

	/**
	 * The manager takes the playlist through its static current-playlist slot, so the slot is set
	 * before the SAVE Intent goes out. The receiver ignores the PLAYLIST_SAVED reply.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.action.SAVE", null, this,
				Audio66786_PlaylistManager.class);
		i.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio66786_playlist.json");
		Audio66786_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		// ActivityTracker is told about Back before the default handling runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service and sends the current index, or 0 when there is no
	 * playlist. Prev and next go to the service only when it is on this playlist; otherwise they
	 * move the local cursor and redraw the list, and with no playlist they show an error toast.
	 */
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
					startService(playIntent);
					Analytics.trackEvent("Audio", "Play", "Audio66786");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingCurrentPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the stored mode, not the
                // playlist's.
                PlayOrder playOrder = getShuffleMode();
                if (playOrder == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
			} else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
                // each step.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
				}
			}
		}
	}

	/**
	 * The item id holds the adapter position and the group id selects the action; an id of -1 goes
	 * straight to super. listOffset turns the position into a playlist index, so offset 0 and
	 * position 4 mean track 4.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;
		int index = menuItem.getItemId();
		if (index != -1) {
			handled = true;
			index = listOffset + index;
			switch(menuItem.getGroupId()) {
                case CONTEXT_MENU_RINGTONE_ID:
                    if (ringtoneAllowed)
                        setTrackAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CONTEXT_MENU_NOTIFICATION_ID:
                    if (notificationAllowed)
                        setTrackAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CONTEXT_MENU_ALARM_ID:
                    if (alarmAllowed)
                        setTrackAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                case CONTEXT_MENU_SHARE_ID:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String desc = describeTrack(audioItem);
                                if (desc.length() == 0) {
                                    desc = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,
                                            themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, desc);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Live streams and other tracks are handled alike here: the item is recorded and
                // the progress dialog opens, and onPrepareDialog then picks the task that fetches
                // the info.
                case CONTEXT_MENU_TRACK_INFO_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.getTrackType().isLiveStream()) {
                                pendingTrackItem = audioItem;
                                showDialog(GETTING_TRACK_INFO_DIALOG);
                            } else {
                                pendingTrackItem = audioItem;
                                showDialog(GETTING_TRACK_INFO_DIALOG);
                            }
                        }
                    }
                    break;
                // Download-and-play passes autoplay true; the plain download below passes false.
                // When the cache service is not bound, the same request goes to it by Intent.
                case DOWNLOAD_PLAY_CONTEXT_MENU_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Downloads run only for items where isDownloadable() is true and that are not live
                        // streams. If the cache service is not bound, the request is sent by
                        // Intent instead.
                        if (audioItem != null && audioItem.isDownloadable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                                Analytics.trackEvent("Audio", "Play", "Audio66786");
                            }
                        }
					}
					break;
                case DOWNLOAD_CONTEXT_MENU_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case CACHE_CONTEXT_MENU_ID:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case PLAY_CONTEXT_MENU_ID:
                    playTrackAt(index);
                    Analytics.trackEvent("Audio", "Play", "Audio66786");
                    break;
                case PLAY_START_CONTEXT_MENU_ID:
                    playTrackAt(index);
                    Analytics.trackEvent("Audio", "Play", "Audio66786");
                    break;
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing.
                case PAUSE_CONTEXT_MENU_ID:
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (samePlaylist && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case STOP_CONTEXT_MENU_ID:
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (samePlaylist && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                // Reset seeks the service to 0 when the row is its current track, and clears the
                // cached progress for the row's URI when the cache service is bound. The list is
                // redrawn only if one of these ran.
                case RESET_CONTEXT_MENU_ID:
                    if (audioService != null && playlist != null) {
                        boolean playlistSynced = false;
                        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (samePlaylist && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            playlistSynced = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            playlistSynced = true;
                        }
                        if (playlistSynced) {
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes through the bound cache service, or by Intent when it is not bound.
                case DELETE_CACHED_CONTEXT_MENU_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Unknown groups return super's result directly.
                default:
                    return super.onContextItemSelected(menuItem);
				}

		} else {
			handled = super.onContextItemSelected(menuItem);
        }
		return handled;
	}

	/**
	 * Builds the UI, restores saved dialog and title state, then obtains the playlist. An
	 * expandable playlist is loaded from its saved file, with a max age of 0 when track info was
	 * showing and 86400000 ms otherwise. A plain playlist is built from the resource arrays at
	 * once. If the manager is already loading, no new load starts.
	 */
	public void onCreate(Bundle savedInstanceState) {
        boolean trackInfoWasShown;

        super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls layout is inflated into the stub; if inflation yields nothing, the stub is
		// hidden.
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			View musicControlsInflatedView = musicControlsStub.inflate();
			if (musicControlsInflatedView == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) musicControlsInflatedView.findViewById(R.id.track_title);
				if (trackTitle != null) {
                    try {
				        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
				    } catch(IllegalArgumentException ex)
				    {
						// Keep the default text color.
				    }
                }
			}
		}
		// Every control routes its clicks to onClick, which dispatches on the view id.
		this.playButton = ((ImageButton) findViewById(R.id.play));
		if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
		this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}
		Analytics.init(this);
		// themeId is resolved once per instance.
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView listView = getListView();
		// A long-press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		this.backgroundImage = ((ImageView) findViewById(R.id.background_image));
		if (this.backgroundImage != null)
			ImageLoader.load(this.backgroundImage, getResources(), R.drawable.audio66786_background_image);
		View backgroundFrosting = findViewById(R.id.background_frosting);
		// Semi-transparent dark gray (0x7F333333) over the background image.
		if (backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(2134061875);
		// The keys read here match the ones written in onSaveInstanceState.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.pendingTrackItem = ((AudioItem) savedInstanceState.getParcelable("GettingTrackInfo"));
			// Track info counts as shown if the dialog was open or a lookup was still pending.
			trackInfoWasShown = (this.pendingTrackItem != null) || (this.showingTrackInfo);
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
				setTrackTitle(this.statusText);
			// A spinner request survives recreation, so onCreateOptionsMenu can still show it.
			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoWasShown = false;
		}
		this.pendingPlaylistStart = false;
		// No second load is started while the manager is busy.
		if (!Audio66786_PlaylistManager.isLoading(this)) {
			this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio66786_track_types, R.array.Audio66786_track_files);
			if (this.playlistIsExpandable) {
				this.needRefreshAction = true;
				loadPlaylistFromFile((this.showingTrackInfo || trackInfoWasShown) ? 0L : 86400000L);
			} else {
				// A non-expandable playlist is built directly from the four resource arrays with
				// the stored modes, and shown at once.
				this.playlist = new PlaylistBuilder(this).setId("Audio66786/playlist_388125_409637_66786")
                        .setTracks(this, R.array.Audio66786_track_files, R.array.Audio66786_track_titles, R.array.Audio66786_track_descriptions, R.array.Audio66786_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(listView);
			}
		} else {
			// On a fresh start during a load, the refresh flag is derived here; after recreation
			// it came from the bundle.
			if (savedInstanceState == null) {
				this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio66786_track_types, R.array.Audio66786_track_files);
				this.needRefreshAction = this.playlistIsExpandable;
			}
			if (Audio66786_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
        AppSetup.init(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			this.lastRotation = display.getRotation();
	}

	/**
	 * Builds a menu only for a valid playlist index. Items use the raw adapter position as id,
	 * because onContextItemSelected adds listOffset itself. The ringtone entry also needs
	 * telephony, and track info needs a non-null item.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) {
        super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
        int i = ((AdapterView.AdapterContextMenuInfo) paramContextMenuInfo).position + this.listOffset;
        boolean validEntry = false;
        if (this.playlist != null) {
            validEntry = this.playlist.isValidIndex(i);
        }
        if (validEntry) {
            AudioItem audioItem = null;
            audioItem = this.playlist.getItem(i);
            if (audioItem != null) {
                paramContextMenu.setHeaderTitle(audioItem.getTitle());
				paramContextMenu.add(CONTEXT_MENU_TRACK_INFO_ID, ((AdapterView.AdapterContextMenuInfo) paramContextMenuInfo).position, 0, R.string.audio_context_menu_track_info);
			} else {
				paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
			if (this.ringtoneAllowed) {
				if (hasTelephony()) {
					paramContextMenu.add(CONTEXT_MENU_RINGTONE_ID, ((AdapterView.AdapterContextMenuInfo) paramContextMenuInfo).position, 0, R.string.audio_context_menu_ringtone);
                }
            }
			if (this.notificationAllowed) {
				paramContextMenu.add(CONTEXT_MENU_NOTIFICATION_ID, ((AdapterView.AdapterContextMenuInfo) paramContextMenuInfo).position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmAllowed) {
				paramContextMenu.add(CONTEXT_MENU_ALARM_ID, ((AdapterView.AdapterContextMenuInfo) paramContextMenuInfo).position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareAllowed) {
				paramContextMenu.add(CONTEXT_MENU_SHARE_ID, ((AdapterView.AdapterContextMenuInfo) paramContextMenuInfo).position, 0, R.string.audio_context_menu_share);
            }
        }
    }

	/**
	 * The track info view is kept in trackInfoView so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll position. The progress dialog only opens here;
	 * onPrepareDialog starts the lookup.
	 */
	protected Dialog onCreateDialog(int paramInt) {
		Dialog localDialog = null;
		switch (paramInt) {
		case TRACK_INFO_DIALOG: {
			LayoutInflater localLayoutInflater = LayoutInflater.from(this);
			this.trackInfoView = localLayoutInflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
			AlertDialog localAlertDialog = localBuilder.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView).setPositiveButton(android.R.string.ok,
							new DialogOkListener3(this))
					.setOnCancelListener(new DialogCancelListener4(this)).create();
			localDialog = localAlertDialog;
			break;
		}
		case MESSAGE_DIALOG: {
			localDialog = DialogFactory.create(this);
			break;
		}
		case GETTING_TRACK_INFO_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			localDialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogCancelTask(this));
			break;
		}
		default:
			localDialog = super.onCreateDialog(paramInt);
		}
		return localDialog;
	}

	/**
	 * The share provider gets its Intent here, built from the state at that moment. The refresh
	 * item is kept only when needRefreshAction is set, and a spinner requested earlier is shown
	 * now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		MenuInflater localMenuInflater = getSupportMenuInflater();
        localMenuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);
        if (shareEnabled) {
            MenuItem localMenuItem = paramMenu.findItem(R.id.share);
            if (localMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) localMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            paramMenu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(localMenuInflater, paramMenu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = paramMenu.findItem(R.id.refresh);
            if (this.progressPending)
                showRefreshProgress();
        } else {
            this.refreshMenuItem = null;
            paramMenu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(paramMenu);
	}

	/**
	 * Cancels a running info task and drops the service reference and the background drawables, so
	 * none of them stays held after destruction.
	 */
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        pendingTrackItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

	/**
	 * Negative indexes are ignored; any other index starts playback at once.
	 */
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int i = this.listOffset + position;
		if (i >= 0) {
			playTrackAt(i);
			Analytics.trackEvent("Audio", "Play", "Audio66786");
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Shuffle items leave handled false, so ActionBarHelper and super still see them. Repeat items
	 * count as handled only when there is a playlist.
	 */
	public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
		switch (menuItem.getItemId()) {
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case R.id.refresh:
                handled = true;
                // The list position is saved first, so updateList can restore it when the expanded
                // playlist arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio66786");
                Analytics.logEvent("Audio", "Refresh", null);
                break;
            case R.id.share:
                handled = true;
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.goto_current_track:
                handled = true;
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
        }
		if (!handled && ActionBarHelper.handleMenuItem(this, menuItem))
			handled = true;
		if (!handled)
			handled = super.onOptionsItemSelected(menuItem);
		return handled;
	}

	/**
	 * The list position is saved each time the activity leaves the foreground.
	 */
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		this.retainingConfig = false;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// An empty title shows the no-title string. For artist, album, year, Shoutcast and
			// description, the heading, the divider and the text are shown only when the value is
			// non-empty; otherwise all three are hidden.
			if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
				TextView view = null;
				View heading = null;
				View line = null;
				view = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
						view.setText(this.trackInfoTitle);
					} else {
						view.setText(getString(R.string.track_has_no_title));
					}
				}
				heading = this.trackInfoView.findViewById(R.id.artist_heading);
				line = this.trackInfoView.findViewById(R.id.artist_line);
				view = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(this.trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				view = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(this.trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				view = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(this.trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(this.trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				view = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(this.trackInfoDescription);
						view.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionTask3(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			if (this.pendingTrackItem != null) {
				// Live streams are queried by URI, asset tracks are read through an asset file
				// descriptor, and other tracks are read by file URI. The started task is kept in
				// infoTask so onDestroy can cancel it.
				if (pendingTrackItem.getTrackType().isLiveStream()) {

					AudioItem trackItem = pendingTrackItem;
					ShowTrackInfoCallbackV2 taskCallback = new ShowTrackInfoCallbackV2(this, trackItem);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(taskCallback);
					this.infoTask = task;
                    task.execute(trackItem.getUri());

				} else {
					AudioItem trackItem = pendingTrackItem;

					TrackInfoListener taskCallback = new TrackInfoListener(this, trackItem);
                    boolean getMeta = trackItem.isAsset();
                    if (getMeta) {
						MetadataTask task = new MetadataTask(taskCallback);
						this.infoTask = task;
						try {
							String assetName = trackItem.getUri();
							// A non-empty playlist folder prefixes the asset name, so folder music
							// and URI a.mp3 open music/a.mp3.
							String folderName = (playlist != null) ? playlist.getFolder() : null;
							if ((folderName != null) && (!"".equals(folderName))) {
								assetName = folderName + "/" + assetName;
                            }
                            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetName);
                            task.execute(assetFileDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							this.infoTask = null;
							this.pendingTrackItem = null;
							if (this.handler != null)
								this.handler.post(new TrackInfoErrorTask2(this, trackItem));
						}
					} else {
						FileInfoTask task = new FileInfoTask(taskCallback);
						this.infoTask = task;
						task.execute(trackItem.getUri());
					}
				}
			} else {
				// With no pending item there is nothing to look up, so a failure toast is posted
				// and the event is logged.
				if (this.handler != null) {
					this.handler.post(new TrackInfoFailedToast(this));
                }
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == MESSAGE_DIALOG) {
			DialogFactory.prepare(dialog);
		}
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the stored modes; any repeat mode
	 * other than the three known ones checks off.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (modeMenuItem != null) {
			SubMenu modeMenu = modeMenuItem.getSubMenu();
			if (modeMenu != null) {
				PlayOrder playOrder = getShuffleMode();
				int index = (playOrder == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem playOrderItem = modeMenu.findItem(index);
				if (playOrderItem != null) {
					playOrderItem.setChecked(true);
                }
			}
		}
		modeMenuItem = menu.findItem(R.id.repeat_mode);
		if (modeMenuItem != null) {
			SubMenu modeMenu = modeMenuItem.getSubMenu();
			if (modeMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatResId;
				switch(repeatMode) {
					case OFF:
						repeatResId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatResId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatResId = R.id.repeat_mode_all;
						break;
					default:
						repeatResId = R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatModeItem = modeMenu.findItem(repeatResId);
				if (repeatModeItem != null)
					repeatModeItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, re-syncs on return: an EXPANDED status expands again, a SAVED
	 * status reloads from file with a 24 hour max age, and any other status does nothing.
	 */
	protected void onRestart() {
		super.onRestart();
		if (this.playlistIsExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio66786_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(86400000L);
            }
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

	protected void onResume() {
		super.onResume();
        // The list state is applied once and cleared, so later resumes do not jump back to it.
        if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
        }
		ActivityTracker.onResume(this);
	}

	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Also captures the list state for onRestoreInstanceState. The scroll position is read only
	 * while the track info dialog is open.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
			View childView = this.trackInfoView.findViewById(R.id.scrollview);
			if (childView != null) {
				this.trackInfoScrollY = childView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the playback service once and registers the three receivers. Each receiver field is
	 * null after onStop, so the receivers are created anew on each start, matching the
	 * unregistering there.
	 */
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), this.themeId);
		this.playerType = PodcastPreferences.getPlayerType(this);
		if ((!this.serviceConnected) && (!this.bindRequested)) {
			this.bindRequested = true;
			Intent serviceIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.audio.action.START", null, this,
					AudioService.class);
			// PLAYER_TYPE 0 is the same value the play button sends.
			serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, this.serviceConnection, BIND_AUTO_CREATE);
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter stateFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED");
			stateFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			stateFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED");
			stateFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED");
			stateFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR");
			stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio66786$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				registerReceiver(this.audioServiceReceiver, stateFilter);
		}
		if (this.setRingtoneReceiver == null) {
			IntentFilter ringtoneCompleteFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET");
			ringtoneCompleteFilter.addAction("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR");
			ringtoneCompleteFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Audio66786$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				registerReceiver(this.setRingtoneReceiver, ringtoneCompleteFilter);
            }
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio66786$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, playlistManagerFilter);
            }
		}
		// The seek bar refresh runs after registration and uses the service only if it is already
		// bound.
		updateSeekBar();
		Analytics.startSession(this, "Audio");
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless a save is already running, cancels
	 * the load task, unbinds, unregisters the receivers, and drops the cached title view and seek
	 * bar so later lookups find them again.
	 */
	protected void onStop() {
		super.onStop();
		if ((this.playlistIsExpandable) && (!Audio66786_PlaylistManager.isSaving(this)))
			savePlaylist();
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		// Unbinds only when connected; both flags are reset so the next onStart binds again.
		if (this.serviceConnected) {
			unbindService(this.serviceConnection);
			this.serviceConnected = false;
			this.bindRequested = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		this.trackTitleView = null;
		this.seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}

	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
