/*
 * Shows a list of audio tracks, plays them through a bound AudioService, and keeps the play and
 * pause buttons, seek bar, title line and shuffle and repeat indicators in step with the service's
 * broadcasts. The playlist is either built at once from resource arrays or obtained from
 * Audio66787_PlaylistManager, which loads a saved JSON file or expands the arrays and then
 * broadcasts the result. The result is handed over through the manager's static current-playlist
 * holder. Shuffle and repeat choices live in a shared preferences file and are read again on each
 * use. onStart binds the service and registers the receivers, and onStop undoes both. Track-info
 * lookups run as tasks started from onPrepareDialog and survive rotation through the saved bundle.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Log;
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

public class Audio66787 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper only in
	 * that case.
	 */
	private int themeId = -1;

	/**
	 * The list shown in this activity. PlaylistManagerReceiver replaces it when a load or expand
	 * finishes, and it is compared with the service's list through isSamePlaylist to decide
	 * whether broadcasts apply here.
	 */
	Playlist playlist;
	private PlaylistManagerReceiver playlistManagerReceiver;
	static boolean autoPlayOnStart = true;
	private static ActionBarHomeAsUpHelper themeHelper = new ActionBarHomeAsUpHelper();
	private CacheRefreshTask2 loadTask;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and cleared.
	 */
	private Parcelable listState;

	// Context menu groups
	private static final int MENU_RINGTONE = 1;
	/**
	 * Group ids for context-menu entries; onContextItemSelected switches on the group and reads
	 * the item id as the list position.
	 */
	private static final int MENU_NOTIFICATION = 2;
	private static final int MENU_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	/**
	 * The two download groups differ only in the autoplay value sent to the cache service.
	 */
	private static final int MENU_DOWNLOAD = 11;
	private static final int MENU_DOWNLOAD_NO_AUTOPLAY = 12;

	// Dialog ids
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Showing this dialog is what starts a track-info lookup: onPrepareDialog picks and runs the
	 * task for trackInfoItem.
	 */
	private static final int PROGRESS_TRACK_INFO = 3;
	View trackInfoView;
	/**
	 * Not read in this class.
	 */
	boolean cacheServiceBound;
	/**
	 * Set and cleared through the cache connection and handleCacheServiceLost; while null,
	 * download and delete requests are sent as service intents instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Scroll offset of the track-info dialog, saved across rotation and reset to 0 by
	 * prepareTrackInfo when new info arrives.
	 */
	int trackInfoScrollY;

	// Saved task and item
	TrackInfoTask trackInfoTask;
	/**
	 * Item whose info is being fetched; non-null means a lookup is still pending, so it is saved
	 * in the bundle and onCreate treats it as a reason to show track info again.
	 */
	AudioItem trackInfoItem;

	// Saved dialog display info
	boolean showingTrackInfo;
	/**
	 * Texts shown by onPrepareDialog; a null or empty value hides that section together with its
	 * heading and line.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * True when the resource arrays describe an expandable playlist; it selects the
	 * load-and-expand path in onCreate and onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updatePlaylistView may start track 0 automatically, and it then clears
	 * the flag so one load triggers at most one start.
	 */
	boolean playlistLoaded;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Last text given to setTrackTitle, kept even when the view is missing so it can be saved in
	 * the bundle and compared with the no-track text.
	 */
	String statusText;
	/**
	 * Added to list positions to get playlist indices in the click and context-menu handlers.
	 */
	private int listOffset;
	/**
	 * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a spinner request that arrived before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean refreshInProgress;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item; reset there on each menu creation.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * These flags gate the share action and each context-menu entry, both when the menu is built
	 * and when an entry is handled.
	 */
	private boolean shareMenuEnabled = true;
	private boolean shareEnabled = true;
	private boolean alarmEnabled = true;
	private boolean notificationEnabled = true;
	private boolean ringtoneEnabled = true;
	/**
	 * One toast is reused so quick taps on the mode indicators replace the text instead of
	 * queueing several toasts.
	 */
	private Toast statusToast = null;

	// Settings
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Looked up lazily by setCurrentTimeText and checked by stopProgressBlink before it makes the
	 * text visible.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Looked up again on every updateSeekBar and dropped in onStop, so a stale view is not kept
	 * after the activity stops.
	 */
	SeekBar seekBar;
	/**
	 * Filled by the service connection and cleared in onDestroy; every use checks for null because
	 * broadcasts and clicks can arrive before binding.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate.
	 */
	private static final String SAVED_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String SAVED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String SAVED_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String SAVED_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String SAVED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String SAVED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String SAVED_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String SAVED_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SAVED_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String SAVED_START_PROGRESS_SPINNER = "StartProgressWhenActionReady";
	private static final String SAVED_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String SAVED_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String SAVED_STATUS_TEXT = "StatusText";
	/**
	 * Marks a bind that is already pending so onStart and playTrack do not bind twice; onStop
	 * clears it with serviceBound.
	 */
	private boolean serviceRequested = false;
	private SetRingtoneReceiver setRingtoneReceiver;

	private AudioServiceReceiver audioServiceReceiver;

	PlaylistLoadTask playlistTask;
	boolean blinkVisible = false;

	/**
	 * Posts track-info error and toast tasks from onPrepareDialog so they run after the current
	 * dialog callback returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate; -1 until then or when no display is found.
	 */
	private int displayRotation = -1;

	/**
	 * Connection objects that hold this activity and fill audioService and audioCacheService when
	 * binding completes.
	 */
	private ServiceConnection audioServiceConnection = new AltPlaybackServiceConnection2(this);
	private ServiceConnection cacheServiceConnection = new AltCacheServiceConnection(this);

	/**
	 * Drives the blinking of the current-time text while playback is paused; startProgressBlink
	 * and stopProgressBlink control it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(
			new AltVisibilityBlinkTask(this));
	/**
	 * Posted by updateSeekBar one second ahead while the service is playing, to refresh progress.
	 */
	Runnable updateProgressRunnable = new AltProgressUpdater(this);

	/**
	 * Keys in the shared preferences file used by the mode getters and setters, separate from the
	 * per-activity preferences that hold the list position.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Builds the share and status label: title, then present metadata in parentheses, then the URI
	 * when the item shows it. For example, title "Intro", album "Live" and artist "Band" give
	 * "Intro (Live, Band)". Without a title only the URI is used, and a null item gives an empty
	 * label. The label is always wrapped in the listening_to string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";

		if (item != null) {
			label = item.getTitle();
			if ((label != null) && (label.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean validAlbum = ((album != null) && (album.length() > 0));
				boolean validArtist = ((artist != null) && (artist.length() > 0));
				boolean validYear = ((year != null) && (year.length() > 0));

				// Comma-separated and only for present fields, so no empty parentheses or stray
				// commas appear.
				if (validAlbum || validArtist || validYear) {
					label += " (";
					if (validAlbum) {
						label += album;
						if (validArtist)
							label += ", " + artist;
						if (validYear)
							label += ", " + year;
					} else if (validArtist) {
						label += artist;
						if (validYear)
							label += ", " + year;
					} else if (validYear)
						label += year;
					label += ")";
				}

				// A space separates the URI from any text before it.
				if (item.showsUri()) {
					if (label.length() > 0)
						label += " ";
					label += item.getUri();
				}
			} else {
				// An untitled item falls back to its URI, or to an empty label when that is
				// missing too.
				label = item.getUri();
				if ((label != null) && (label.length() > 0))
					label = item.getUri();
				else
					label = "";
			}
		}

		return getString(R.string.listening_to, label);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the position is valid,
	 * the item is not a live stream, and, for a ringtone, that the device has telephony. Only then
	 * does it start SetRingtoneService with the item, the playlist folder and the type. Each
	 * failed check shows a long toast.
	 */
	private void setAsRingtoneType(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item != null) {
					if (item.getTrackType().isLiveStream())
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					else {
						Intent serviceIntent = new Intent(this,
								SetRingtoneService.class);
						serviceIntent.putExtra(
								"com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM",
								item);
						serviceIntent
								.putExtra(
										"com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER",
										playlist.getFolder());
						serviceIntent
								.putExtra(
										"com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE",
										ringtoneType);
						startService(serviceIntent);
					}
				} else
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the manager to load the saved JSON playlist, passing maxAgeMillis as the age limit. The
	 * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter leads
	 * to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent;

		intent = new Intent(
				"com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.action.LOAD",
				null, this, Audio66787_PlaylistManager.class);
		intent.putExtra(
				"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
				"Audio66787_playlist.json");
		intent.putExtra(
				"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps the new playlist into the
	 * existing one. The scroll position saved by saveListPosition is then restored. If a load has
	 * just finished, playback may be started.
	 */
	private void updatePlaylistView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio66787));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Restores the row index and its pixel offset from the top as recorded in
				// saveListPosition.
				getListView().setSelectionFromTop(index, top);
			}

			// Auto-start rule: after a load, play track 0 when the service is stopped, or when it
			// is paused on another playlist; a paused track from this list is left alone.
			if (playlistLoaded && (playlist != null) && (audioService != null)) {
				boolean playlistIsPlaying = playlist.isSamePlaylist(audioService
						.getPlaylist());

				if (audioService.isStopped()
						|| (audioService.isPaused() && !playlistIsPlaying)) {
					playTrack(0);
				}
				playlistLoaded = false;
			}
		}
	}

	/**
	 * Unknown orders show the "off" icon.
	 */
	private void updatePlaylistModeIndicator(PlayOrder playOrder) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			@SuppressWarnings("deprecation")
			Drawable indicator;

			switch (playOrder) {
			case SEQUENTIAL:
				indicator = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off);
				break;
			case SHUFFLE:
				indicator = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on);
				break;
			default:
				indicator = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off);
				break;
			}
			view.setImageDrawable(indicator);
		}
	}

	/**
	 * Applies the order to both the activity's list and the service's list, updates the indicator,
	 * stores the choice, and toasts statusMsg when it is non-empty.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String statusMsg) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist tmpPlaylist = null;
		if (audioService != null)
			tmpPlaylist = audioService.getPlaylist();
		if (tmpPlaylist != null) {
			tmpPlaylist.setPlayOrder(playOrder);
			// The service's list is reshuffled only when its order differs from the activity's
			// list, so a list whose order already matches the one just shuffled is not shuffled a
			// second time.
			if (playOrder == PlayOrder.SHUFFLE)
				if ((playlist == null) || (!tmpPlaylist.hasSameOrder(playlist)))
					tmpPlaylist.shuffle();
		}
		updatePlaylistModeIndicator(playOrder);
		// Stored under PLAYLIST_MODE so getPlaylistMode returns this choice from now on; commit
		// writes synchronously.
		SharedPreferences prefs = getSharedPreferences(
				"com.ixronia.nabil_alawadhy_mp3.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, playOrder.name());
				editor.commit();
			}
		}
		if ((statusMsg != null) && (statusMsg.length() > 0))
			showStatusToast(statusMsg);
	}

	private void updateRepeatModeIndicator(RepeatMode repeatMode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			@SuppressWarnings("deprecation")
			Drawable indicator;

			switch (repeatMode) {
			case OFF:
				indicator = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
				break;
			case ONE_TRACK:
				indicator = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one);
				break;
			case ALL_TRACKS:
				indicator = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all);
				break;
			default:
				indicator = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
				break;
			}
			view.setImageDrawable(indicator);
		}
	}

	/**
	 * Same pattern as setPlaylistMode: service, local list, indicator, stored preference, then an
	 * optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusMsg) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatModeIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(
				"com.ixronia.nabil_alawadhy_mp3.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if ((statusMsg != null) && (statusMsg.length() > 0))
			showStatusToast(statusMsg);
	}

	private void showStatusToast(String statusMsg) {
		if ((statusMsg != null) && (statusMsg.length() > 0)) {
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(statusMsg);
				statusToast.show();
			}
		}
	}

	/**
	 * Playback counts as playing only when the service is on this playlist, so another list's
	 * playback still shows the play button. Exactly one of play and pause is left visible.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean doPlay = playing;

		if (doPlay && !isPlayingThisPlaylist())
			doPlay = false;

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			if (doPlay)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			if (doPlay)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cache path it
	 * reports exists on disk.
	 */
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Makes position current, hands the list to the service and sends the play action with
	 * TRACK_INDEX. The list adapter must already be set by updatePlaylistView, because the item is
	 * read from it.
	 */
	private void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		AudioItem item = ((AudioItem) getListAdapter().getItem(position));
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);

			Intent serviceIntent;
			serviceIntent = new Intent(audioService.getPlayAction(), null, Audio66787.this,
					audioService.getClass());
			serviceIntent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", position);
			startService(serviceIntent);

			// Dropping the cached title view makes updateSeekBar set the title again from the
			// service's now-playing text.
			trackTitleView = null;

			// When not yet bound, the same intent is used to bind, and serviceRequested stops
			// onStart from binding again; once bound, the seek bar is refreshed directly.
			if (!serviceBound) {
				serviceRequested = true;
				bindService(serviceIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else
				updateSeekBar();
		}
	}

	// Hands the given playlist to the service, keeping the track that is playing selected
	private void swapServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist tmpPlaylist = audioService.getPlaylist();
			if (tmpPlaylist != null) {
				// Called before isEqualTo and isSamePlaylist so the comparisons see the state they
				// expect; keep it ahead of both checks.
				Playlist.prepareSync();
				// If the service already holds a list equal to this one, index recovery is skipped
				// and only the playback state is copied.
				if (!tmpPlaylist.isEqualTo(playlist)) {
					// A service playing an unrelated list keeps it; nothing is handed over.
					if (!tmpPlaylist.isSamePlaylist(newPlaylist))
						return;
					// Try to get index from currently playing track list
					int index = tmpPlaylist.getCurrentIndex();
					// Index recovery tries, in order, the service list's current index if it still
					// points at the playing item, then the playing item's position in the new
					// list, then a match by URI. For example, a service index of 3 whose item
					// differs from the playing one falls through to the search.
					if ((index == -1)
							|| !AudioItem.isSameItem(tmpPlaylist.getItem(index),
									audioService.getCurrentItem())) {
						// Could not get index, try the item that is playing
						// in the service
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1)
								// If that doesn't work, try the URI
								index = newPlaylist.indexOfUri(audioItem.getUri());
						} else
							index = -1;
					}

					// With no match, index is -1 and the new list keeps its own current index.
					if (newPlaylist.isValidIndex(index))
						// Select the track that is playing
						newPlaylist.setCurrentIndex(index);
				}
				// Copies the service's state into the new list before the service receives it.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void setTotalTimeText(String text) {
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(text);
	}

	/**
	 * Gives the display name used in the ringtone toasts; any type other than the three
	 * RingtoneManager constants throws IllegalArgumentException, and the callers here pass only
	 * those three.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR results of SetRingtoneService and
	 * unregistered in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio66787 activity;

		public SetRingtoneReceiver(Audio66787 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET"
					.equals(action)) {
			} else if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR"
					.equals(action)) {
			}
		}
	}

	void setCurrentTimeText(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * Stores the text in statusText before touching the view, so the value is saved and compared
	 * even when the view is not found.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * The lookup has answered: the item is no longer saved as pending, so a rotation does not
	 * start it again.
	 */
	final void endTrackInfoLoading() {
		trackInfoItem = null;
	}

	/**
	 * New info opens at the top of the dialog.
	 */
	final void prepareTrackInfo() {
		trackInfoScrollY = 0;
	}

	/**
	 * Drops the task reference so onDestroy does not cancel a task that has already finished.
	 */
	final void clearTrackInfoTask() {
		trackInfoTask = null;
	}

	/**
	 * Playback that waited for the loaded playlist starts with its first track.
	 */
	final void runPendingAction() {
		playTrack(0);
	}

	/**
	 * Clears playlistLoaded so the next updatePlaylistView does not start track 0.
	 */
	final void resetPendingAction() {
		playlistLoaded = false;
	}

	/**
	 * After this, download and delete requests go out as intents to AudioCacheService.
	 */
	final void handleCacheServiceLost() {
		audioCacheService = null;
	}

	/**
	 * Logs the playback state after a bind, or when the progress updater finds no seek bar.
	 */
	static void logStatus() {
		Log.d("Audio66787", "playback status checked");
	}

	/**
	 * Both modes are read from preferences, so the indicators show the stored choice rather than
	 * the list's own.
	 */
	void updateModeIndicators() {
		updatePlaylistModeIndicator(getPlaylistMode());
		updateRepeatModeIndicator(getRepeatMode());
	}

	/**
	 * Used when the service reports Stopped; progress and current-time text both return to zero.
	 */
	void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Forces the time text visible after stopping, so it is not left hidden in the off phase of a
	 * blink; this runs only when the time view has already been found.
	 */
	void stopProgressBlink() {
		if ((progressTimer != null) && (timeCurrentView != null)) {
			progressTimer.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressBlink() {
		if (progressTimer != null)
			progressTimer.startBlinking();
	}

	/**
	 * Handles the manager's results. LOADED and EXPANDED install the playlist from the static
	 * holder, NOT_LOADED starts an expansion, and ERROR may hide the refresh spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio66787 activity;

		public PlaylistManagerReceiver(Audio66787 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// playlistIsPlaying is worked out before the list is replaced, by comparing the
			// service's list with the old activity list. It is false when no service is bound, and
			// it stays true when the service has no list.
			if ("com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				boolean playlistIsPlaying = true;

				if ((activity.audioService == null)
						|| ((activity.audioService.getPlaylist() != null) && !activity.audioService
								.getPlaylist().isSamePlaylist(activity.playlist)))
					playlistIsPlaying = false;
				// The stored user modes override whatever the loaded file contained.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlaylistMode();

				// The result is read from the manager's static holder, not from the broadcast
				// intent.
				Playlist receivedPlaylist = Audio66787_PlaylistManager.getCurrentPlaylist();
				if (receivedPlaylist != null) {
					activity.playlist = receivedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);

					activity.swapServicePlaylist(activity.playlist);
					activity.updatePlaylistView(activity.getListView());
					activity.updateModeIndicators();

					// Writes the list back, now carrying the current modes.
					activity.savePlaylist();
					if (playlistIsPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}

					activity.updateSeekBar();

					// After a reload while paused on this list, the time text starts blinking
					// again.
					if ((activity.audioService != null)
							&& activity.isPlayingThisPlaylist()
							&& (activity.audioService.getState() == PlaybackState.Paused))
						activity.startProgressBlink();
				}
			} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action))
				activity.expandPlaylist();
			else if ("com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same installation as the LOADED branch, without the save; the expand request
				// already asked the manager to save afterwards.
				boolean playlistIsPlaying = true;

				if ((activity.audioService == null)
						|| ((activity.audioService.getPlaylist() != null) && !activity.audioService
								.getPlaylist().isSamePlaylist(activity.playlist)))
					playlistIsPlaying = false;
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlaylistMode();

				Playlist receivedPlaylist = Audio66787_PlaylistManager.getCurrentPlaylist();
				if (receivedPlaylist != null) {
					activity.playlist = receivedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);

					activity.swapServicePlaylist(activity.playlist);
					activity.updatePlaylistView(activity.getListView());
					activity.updateModeIndicators();

					if (playlistIsPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}

				// The spinner is hidden even when the holder was empty, so a failed expansion does
				// not leave it running.
				activity.hideRefreshProgress();

			} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {

			} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// PlaylistStatus.valueOf throws on an unknown name; only ERROR_EXPANDING stops the
				// spinner, and other errors leave the UI as it is.
				String statusStr = intent
						.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	final void expandPlaylist() {
		Intent intent;

		intent = new Intent(
				"com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio66787_PlaylistManager.class);

		// The static holder is filled before startService, so the manager finds this skeleton list
		// when it handles EXPAND. The id string must match the one used in onCreate so isSamePlaylist
		// recognises the same list.
		Playlist playlist = new PlaylistBuilder(this)
				.setId("Audio66787/playlist_388125_409637_66787")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

		// If the builder returns null, the user gets a toast and the list view is refreshed with
		// whatever playlist is current.
		if (playlist != null) {
			Audio66787_PlaylistManager.setCurrentPlaylist(playlist);
			// The arrays are passed by resource id, so the manager builds the tracks from them
			// into the skeleton list.
			intent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio66787_track_files);
			intent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio66787_track_titles);
			intent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio66787_track_descriptions);
			intent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio66787_track_types);
			intent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
					"Audio66787_playlist.json");
			intent.putExtra(
					"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// Shows the spinner, or records the request if the refresh item is not created yet.
			showRefreshProgress();
		} else {
			Toast.makeText(this,
					R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			updatePlaylistView(getListView());
		}
	}

	/**
	 * The stored name wins, with OFF as the default when nothing is stored; for example, a stored
	 * "ONE_TRACK" gives ONE_TRACK. RepeatMode.valueOf throws on a name it does not know. The
	 * fallback chain below runs only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.ixronia.nabil_alawadhy_mp3.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE,
					RepeatMode.OFF.name()));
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
	 * Same rule as getRepeatMode, with SEQUENTIAL as the default when nothing is stored.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.ixronia.nabil_alawadhy_mp3.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null)
			playOrder = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE,
					PlayOrder.SEQUENTIAL.name()));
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
	 * Places the current list in the manager's static holder, then starts the SAVE action for the
	 * same file name used by load and expand.
	 */
	final void savePlaylist() {
		Intent intent;

		intent = new Intent(
				"com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.action.SAVE",
				null, this, Audio66787_PlaylistManager.class);
		intent.putExtra(
				"com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
				"Audio66787_playlist.json");
		Audio66787_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Records the first visible row and its top offset in pixels, so a list scrolled to row 12
	 * with that row 30 px above the top is stored as 12 and -30. updatePlaylistView restores it
	 * with setSelectionFromTop. An empty list gives top 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * True only when both the service and a playlist exist and the service's list is the same
	 * playlist; the receivers, buttons and seek bar use it to ignore other lists' playback.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isPlayingThisPlaylist = false;
		if (audioService != null)
			if (playlist != null)
				if (playlist
						.isSamePlaylist(audioService.getPlaylist()))
					isPlayingThisPlaylist = true;
		return isPlayingThisPlaylist;
	}

	/**
	 * A device counts as a phone when no TelephonyManager is returned or its phone type is not
	 * NONE, so only devices reporting no radio return false.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Every broadcast is ignored unless the service is playing this activity's playlist, so
	 * another list's playback leaves this screen unchanged.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio66787 activity;

		public AudioServiceReceiver(Audio66787 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingThisPlaylist()) {
				if ("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED".equals(action)) {
					String stateStr = intent
							.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.STATE");
					int playerType = intent
							.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE",
									0);
					// valueOf throws on a missing or unknown state name, and a null extra also
					// throws. The service must always send a valid PlaybackState name.
					switch (PlaybackState.valueOf(stateStr)) {
					// A new track is preparing: show its title, show pause, stop blinking and
					// start progress from zero.
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService
									.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						activity.stopProgressBlink();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTimeText("0:00");
						break;
					// The title is cleared unless it already shows the no-track text.
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopProgressBlink();
						if ((activity.statusText != null)
								&& !activity.statusText
										.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					// updateSeekBar sets the maximum and schedules periodic progress updates.
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopProgressBlink();
						break;
					// Paused shows the play button and blinks the current time.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startProgressBlink();
						break;
					default:
						break;
					}
					// The list is redrawn so its rows reflect the new state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}

				else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int position = intent
								.getIntExtra(
										"com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTimeText(TimeFormatter
								.format(position));
					}
				}

				else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					// An empty text becomes the no-track text. While stopped, any other text
					// clears the title, unless the title already shows no-track.
					String statusText = null;

					statusText = intent
							.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT");
					if ((statusText == null) || (statusText.length() == 0))
						statusText = activity.getString(R.string.no_track);
					else if ((activity.audioService != null)
							&& (activity.audioService.getState() == PlaybackState.Stopped)
							&& ((activity.statusText != null) && !activity.statusText
									.equals(activity.getString(R.string.no_track)))) {
						statusText = "";
					}

					activity.setTrackTitle(statusText);
				}

				else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED".equals(action)) {

				}

				else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR".equals(action)) {
					// Playback errors are shown in the title line.
					String msg = intent
							.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE");
					if (msg != null)
						activity.setTrackTitle(msg);

				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio66787 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Share text priority: the service's now-playing text plus the URI when the player is
	 * prepared; otherwise the label of the list's current item; and when both are empty, a line
	 * naming the app.
	 */
	private Intent buildShareIntent() {
		String message = "";

		if ((audioService != null) && audioService.isPrepared()) {
			String trackTitle = audioService.getNowPlayingText();

			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track)))
				message = getString(R.string.listening_to, trackTitle);

			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.showsUri()) {
				if (message.length() > 0)
					message += " ";
				message += currentTrack.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			message = buildTrackLabel(item);
		}

		if (message.length() == 0)
			message = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeId));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The tracker hears about the back press before the activity finishes.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();

			// Play hands this list to the service and plays its current index, or 0 when there is
			// no playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					Intent intent;

					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra(
							"com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE",
							0);
					startService(intent);

					Analytics.trackEvent("Audio", "Play", "Audio66787");
				}
			}

			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				}
			}

			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				}
			}

			else if (viewId == R.id.prev) {
				// When the service plays this list it moves to the previous track; otherwise only
				// the local selection moves, and no playback starts.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
			}

			else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
			}

			else if (viewId == R.id.indicator_shuffle_box) {
				// The toggle reads the stored mode, so it flips the preference even when no
				// playlist is loaded.
				PlayOrder shuffleMode = getPlaylistMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			}

			else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
				// toast.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					setRepeatMode(repeatMode,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The menu item id carries the list position; adding listOffset gives the playlist index, and
	 * the group id picks the action. For each group handled here the method reports true, even
	 * when a guard skipped the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean success;
		int listId = item.getItemId();
		// An id of -1 carries no position, so it goes to the default handling.
		if (listId != -1) {
			listId += listOffset;

			switch (item.getGroupId()) {
			case MENU_RINGTONE:
				if (ringtoneEnabled)
					setAsRingtoneType(listId, RingtoneManager.TYPE_RINGTONE);
				break;
			case MENU_NOTIFICATION:
				if (notificationEnabled)
					setAsRingtoneType(listId,
							RingtoneManager.TYPE_NOTIFICATION);
				break;
			case MENU_ALARM:
				if (alarmEnabled)
					setAsRingtoneType(listId, RingtoneManager.TYPE_ALARM);
				break;
			case MENU_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listId);
						if (audioItem != null) {
							String message = buildTrackLabel(audioItem);
							if (message.length() == 0)
								message = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this, themeId));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
				}
				break;
			case MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listId);
					if (audioItem != null) {
						// Stored before showDialog, because onPrepareDialog for the progress
						// dialog reads trackInfoItem to start the lookup.
						trackInfoItem = audioItem;
						showDialog(PROGRESS_TRACK_INFO);
					}
				}
				break;
			// Live streams and items that are not downloadable are skipped. With the cache bound
			// the download is requested directly; otherwise a DOWNLOAD intent with AUTOPLAY true
			// starts the cache service.
			case MENU_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listId);
					if ((audioItem != null) && (audioItem.isDownloadable())
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(),
									false, true);
						else {
							Intent serviceIntent = new Intent(
									"com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							serviceIntent
									.putExtra(
											"com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI",
											audioItem.getUri());
							serviceIntent
									.putExtra(
											"com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY",
											true);
							startService(serviceIntent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio66787");
					}
				}
				break;
			case MENU_DOWNLOAD_NO_AUTOPLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listId);
					if ((audioItem != null) && (audioItem.isDownloadable())
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(),
									false, false);
						else {
							Intent serviceIntent = new Intent(
									"com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							serviceIntent
									.putExtra(
											"com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI",
											audioItem.getUri());
							serviceIntent
									.putExtra(
											"com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY",
											false);
							startService(serviceIntent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache; without it nothing happens.
			case 13:
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist.getItem(listId);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
				break;

			case 14:
				playTrack(listId);
				Analytics.trackEvent("Audio", "Play", "Audio66787");
				break;
			case 15:
				playTrack(listId);
				Analytics.trackEvent("Audio", "Play", "Audio66787");
				break;

			// Pauses only when the chosen row is the current track of the list the service is
			// playing.
			case 16:// pause
				if ((audioService != null) && (playlist != null)) {
					boolean selectedItemIsPlaying = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()))
						selectedItemIsPlaying = playlist
								.isCurrentIndex(listId);
					if (selectedItemIsPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;

			case 17:// stop
				if ((audioService != null) && (playlist != null)) {
					boolean selectedItemIsPlaying = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()))
						selectedItemIsPlaying = playlist
								.isCurrentIndex(listId);
					if (selectedItemIsPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;

			// Resets the stored progress of the chosen item to zero; if it is the playing track,
			// the player also seeks to the start. The list is redrawn only when something was
			// reset.
			case 18:// rewind to start
				if ((audioService != null) && (playlist != null)) {
					boolean selectedItemIsPlaying = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()))
						selectedItemIsPlaying = playlist
								.isCurrentIndex(listId);
					boolean lastIndex = false;

					if (selectedItemIsPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(
									playlist.getItemUri(listId),
									0);
						lastIndex = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(listId), 0);
						lastIndex = true;
					}

					if (lastIndex) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			// Removes the item's cached copy, through the bound cache or through a DELETE intent.
			case 19:// delete
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listId);
					if (audioItem != null) {
						if (audioCacheService != null)
							audioCacheService.deleteItem(audioItem.getUri());
						else {
							Intent serviceIntent = new Intent(
									"com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							serviceIntent
									.putExtra(
											"com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI",
											audioItem.getUri());
							startService(serviceIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			success = true;
		} else
			success = super.onContextItemSelected(item);
		return success;
	}

	/**
	 * Inflates the controls, wires the buttons, applies the theme and background, and restores
	 * saved state. It then gets a playlist: it waits for a manager job already running, loads the
	 * saved file when the list is expandable, or builds the list directly from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);

		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);

			musicControls.setInflatedId(-1);
			View inflatedView = musicControls.inflate();
			if (inflatedView == null)
				musicControls.setVisibility(View.GONE);
			else {
				TextView trackTitle = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (trackTitle != null)
					try {
						// If the colour cannot be parsed, the exception is swallowed and the
						// layout's default colour stays.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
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

		ImageButton button;
		button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);

		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null)
			view.setOnClickListener(this);

		view = findViewById(R.id.indicator_repeat_box);
		if (view != null)
			view.setOnClickListener(this);

		Analytics.init(this);

		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this,
					"list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader
					.load(backgroundImage,
							getResources(),
							R.drawable.audio66787_background_image);
		view = findViewById(R.id.background_frosting);
		if (view != null)
			view.setBackgroundColor(0x7f333333);

		boolean startShowingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean(SAVED_SHOWING_TRACK_INFO);
			trackInfoItem = savedInstanceState
					.getParcelable(SAVED_GETTING_TRACK_INFO);
			// A lookup that was pending at rotation is shown again.
			if (trackInfoItem != null)
				startShowingTrackInfo = true;

			trackInfoTitle = savedInstanceState
					.getString(SAVED_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(SAVED_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(SAVED_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState
					.getString(SAVED_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(SAVED_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(SAVED_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(
					SAVED_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(SAVED_STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);
			refreshInProgress = savedInstanceState
					.getBoolean(SAVED_START_PROGRESS_SPINNER);
			needRefreshAction = savedInstanceState
					.getBoolean(SAVED_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState
					.getBoolean(SAVED_PLAYLIST_EXPANDABLE);
		}
		playlistLoaded = false;
		// A manager job already running, for example one started before a rotation, is not
		// duplicated; its broadcast will deliver the list.
		if (!Audio66787_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio66787_track_types,
					R.array.Audio66787_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Saved playlist may be up to one day old
				loadPlaylist(!showingTrackInfo && !startShowingTrackInfo ? 86400000L
						: 0L);
			} else {
				// This id must match the one used in expandPlaylist, so both paths produce lists
				// that isSamePlaylist treats as the same.
				playlist = new PlaylistBuilder(this)
						.setId("Audio66787/playlist_388125_409637_66787")
						.setTracks(this, R.array.Audio66787_track_files,
								R.array.Audio66787_track_titles,
								R.array.Audio66787_track_descriptions,
								R.array.Audio66787_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updatePlaylistView(listView);
			}
		} else {
			// The flags are computed only on a fresh start; after rotation they come from the
			// bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio66787_track_types,
						R.array.Audio66787_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner shows only for an expansion, not for a plain load.
			if (Audio66787_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys control the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		AppSetup.init(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Each entry uses the adapter position as its item id, and onContextItemSelected adds
	 * listOffset back. Rows that do not map to a valid playlist index get no entries. The ringtone
	 * entry appears only on devices with telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			int id = info.position;
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(MENU_TRACK_INFO, id, 0,
						R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled)
				if (hasTelephony())
					menu.add(MENU_RINGTONE, id, 0,
							R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(MENU_NOTIFICATION, id, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(MENU_ALARM, id, 0,
						R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(MENU_SHARE, id, 0,
						R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialogs are created once per id and reused; onPrepareDialog fills them each time they are
	 * shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title).setView(
					trackInfoView);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Clearing the flag on OK or cancel stops the dialog from being
							// reopened after a rotation.
							showingTrackInfo = false;
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
				}
			});
			dialog = builder.create();
			break;
		case PROGRESS_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskCancelListener(
					this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets an intent built now, so its text reflects the state when the
		// menu was created.
		if (shareMenuEnabled) {
			MenuItem item = menu
					.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);

		ActionBarHelper.addMenuItems(mi, menu);
		// Reset on each creation; a spinner requested earlier through refreshInProgress is shown
		// once the item is found.
		refreshMenuItem = null;
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showRefreshProgress();
		} else
			menu.removeItem(R.id.refresh);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Without the menu item, the request is only recorded, and onCreateOptionsMenu shows the
	 * spinner later.
	 */
	final void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else
			refreshInProgress = true;
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * Cancels a pending lookup and releases the background drawable along with the view reference.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService tmpService = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;

		// A negative index gives no playable track, so the click starts nothing.
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Audio", "Play", "Audio66787");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first so that updatePlaylistView can restore it after
			// the expansion broadcast.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio66787");
			Analytics.logEvent("Audio", "Refresh", null);
			handled = true;
			break;

		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;

		// Repeat changes from the menu are applied only when a playlist exists.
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
				AudioService tmpService = audioService;
			}

			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();

			handled = true;
			break;
		}

		if (!handled)
			handled = ActionBarHelper.handleMenuItem(this, item)
					|| super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving in onPause keeps the scroll position even if the process is killed later.
		saveListPosition();

		retainingConfig = false;
	}

	/**
	 * The track-info dialog shows each section (artist, album, year, shoutcast, description) with
	 * its heading and divider only when the text is non-empty; the title falls back to a no-title
	 * string. The progress dialog starts the lookup task.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}

				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset is applied after the dialog's
							// layout pass.
							scrollView.post(new ScrollToTask(this, scrollView));
						}
					}
				} else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		}

		else if (id == PROGRESS_TRACK_INFO) {
			// Picks the lookup: live streams query the URI remotely, assets are read from an asset
			// file descriptor, and everything else is read as a file path. The chosen task is kept
			// in trackInfoTask so onDestroy can cancel it.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					AltTrackInfoListener listener = new AltTrackInfoListener(this,
							item);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);
					trackInfoTask = remoteTask;
					remoteTask.execute(item.getUri());
				} else {
					trackInfoItem = item;
					MediaMetadataCallback callback = new MediaMetadataCallback(this,
							item);
					if (item.isAsset()) {
						MetadataTask assetTask = new MetadataTask(callback);
						trackInfoTask = assetTask;
						try {
							String assetPath = item
									.getUri();
							// A non-empty playlist folder is prefixed, so folder "audio" and URI
							// "a.mp3" open "audio/a.mp3".
							String assetFolder = (playlist != null) ? playlist.getFolder() : null;
							if ((assetFolder != null)
									&& !assetFolder.equals(""))
								assetPath = assetFolder + "/" + assetPath;
							assetTask.execute(getAssets()
									.openFd(assetPath));
						} catch (IOException e) {
							// If the asset cannot be opened, the pending state is cleared and the
							// error task is posted.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new TrackInfoErrorTask3(this,
										item));
						}

					} else {
						FileInfoTask fileTask = new FileInfoTask(callback);
						trackInfoTask = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			} else {
				// Without an item, a toast task is posted and the failure is logged.
				if (handler != null)
					handler.post(new TrackInfoToastTask(this));
				Analytics.logEvent("Audio", "Show Track Info",
						"Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT)
			DialogFactory.prepare(dialog);
	}

	/**
	 * Checks the radio items that match the stored shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem submenuItem = menu.findItem(R.id.shuffle_mode);
		if (submenuItem != null) {
			SubMenu submenu = submenuItem.getSubMenu();
			if (submenu != null) {
				PlayOrder playOrder = getPlaylistMode();

				MenuItem item = submenu
						.findItem(playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}

		submenuItem = menu.findItem(R.id.repeat_mode);
		if (submenuItem != null) {
			SubMenu submenu = submenuItem.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();

				int id;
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

				MenuItem item = submenu.findItem(id);
				if (item != null)
					item.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable list, an expanded status triggers a new expansion and a saved one triggers
	 * a reload with the same one-day limit used in onCreate; any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Audio66787_PlaylistManager
					.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (playlistStatus == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Applied in onResume, after the adapter exists.
		listState = savedState.getParcelable("listState");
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
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state, any pending lookup item and the dialog texts and flags. The dialog's
	 * scroll offset is read from the live view and written only while the dialog is showing;
	 * otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null)
			outState.putParcelable(SAVED_GETTING_TRACK_INFO, trackInfoItem);

		outState.putBoolean(SAVED_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(SAVED_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(SAVED_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(SAVED_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(SAVED_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(SAVED_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(SAVED_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState
				.putString(SAVED_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(SAVED_START_PROGRESS_SPINNER, refreshInProgress);
		outState.putBoolean(SAVED_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(SAVED_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(SAVED_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds only when neither bound nor already requested; PLAYER_TYPE 0 matches the value
		// sent with play requests from onClick.
		if (!serviceBound && !serviceRequested) {
			serviceRequested = true;
			Intent serviceIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE",
					0);
			bindService(serviceIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null; onStop unregisters it and
		// clears the field, so a start and stop pair never registers one twice.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, intentFilter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter
					.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66787.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentFilter);
		}

		// Refreshes the seek bar from the service if it is already bound; otherwise the bar is
		// disabled until binding completes.
		updateSeekBar();

		Analytics.startSession(this, "Audio");
	}

	/**
	 * The bar is enabled only while the service plays this list. Its maximum is the track
	 * duration, its progress the current position, and a -1 position or duration shows "0:00".
	 * While playing, updateProgressRunnable is posted one second later, and the change listener
	 * and buttons are then refreshed.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);

					// The title is filled only when no title view is held, which is the case after
					// playTrack or onStop dropped it.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1)
						setTotalTimeText(TimeFormatter.format(duration));
					else
						setTotalTimeText("0:00");

					if (audioService.isPlaying())
						seekBar.postDelayed(updateProgressRunnable, 1000);
				} else
					seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else
				seekBar.setEnabled(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable list is saved unless the manager is already saving or expanding it.
		if (playlistExpandable
				&& !Audio66787_PlaylistManager
						.isSavingOrExpanding(this))
			savePlaylist();

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Both flags are reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceRequested = false;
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

		// Views are dropped so they are looked up again after restart; the spinner is hidden
		// because the menu item may not survive.
		trackTitleView = null;

		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService tmpService = audioService;
	}
}
