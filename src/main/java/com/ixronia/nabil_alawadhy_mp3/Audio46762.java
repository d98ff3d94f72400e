/*
 * Screen that lists one fixed playlist of tracks and drives playback through a bound AudioService.
 * onCreate builds the playlist straight from resource arrays, or, when the playlist is expandable,
 * asks Audio46762_PlaylistManager to load or expand it, and the playlist arrives later through the
 * playlist manager receiver. onStart binds the audio service and registers three broadcast
 * receivers; onStop saves the playlist, unbinds the service and unregisters the receivers. Most
 * controls act on the service only when isPlaybackOfPlaylist shows that the service holds this
 * playlist; otherwise they only move the local selection. Shuffle and repeat modes are stored in
 * shared preferences and read back from there. The track info flow runs a background lookup under
 * dialog 3 and shows the results, stored in fields here, in dialog 2.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Audio46762 extends SherlockListActivity implements View.OnClickListener {

	static boolean autoPlayOnStart = true;

	private static ActionBarHomeAsUpHelper themeHelper = new ActionBarHomeAsUpHelper();


	/**
	 * -1 means no theme has been resolved yet; onCreate fills it once, and the share text uses it
	 * for the app title.
	 */
	int themeIndex = -1;


	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;


	/**
	 * Set by the connection object; onStop unbinds only when this is true and then clears it.
	 */
	boolean serviceBound = false;
	/**
	 * True while a bindService call is in flight, so onStart does not bind a second time before
	 * the connection reports back.
	 */
	private boolean serviceBinding = false;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;
	private Audio46762$SetRingtoneReceiver setRingtoneReceiver;
	private Audio46762$AudioServiceReceiver audioServiceReceiver;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Restored from instance state; when set, onCreate loads the playlist with a maximum age of 0
	 * and onPrepareDialog fills the info dialog.
	 */
	boolean showingTrackInfo;
	boolean blinkVisible = false;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;


	/**
	 * Exists only after onCreateOptionsMenu has found the refresh item; it is null whenever the
	 * refresh action is removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Decides whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a request to show the refresh spinner made before the menu existed;
	 * onCreateOptionsMenu applies it.
	 */
	private boolean refreshProgressPending;

	private ImageView backgroundImage;

	/**
	 * Added to every list position to get a playlist index, both in the context menu and for list
	 * clicks.
	 */
	private int listOffset;
	private TrackInfoTask backgroundTask;
	TrackInfoTask trackInfoTask;
	TrackInfoTask playlistTask;
	/**
	 * Created on the thread that builds the activity, so runnables posted from the track info
	 * error paths run on that thread.
	 */
	private final Handler handler = new Handler();


	/**
	 * Builds the "listening to" text for a track.
	 */
	private String describeTrack(AudioItem audioItem) {
		// Builds "title (year, artist, album)", leaving out empty parts, then adds the URI if the
		// item shows it. For example, title "Song", year "1999", artist "A" and no album give
		// "Song (1999, A)". With no title, the URI alone is used. The result is always passed
		// through the listening_to format string.
		String trackDescription = "";
		String trackTitle = "";
		String trackArtist = "";
		String trackAlbum = "";

		if (audioItem != null) {
			trackDescription = audioItem.getTitle();
			if (trackDescription != null && trackDescription.length() > 0) {
				boolean hasTrackTitle;
				boolean hasTrackArtist;
				boolean hasTrackAlbum;

				// The value stored as trackTitle is the item's year, and when present it leads the
				// parenthesised part.
				trackTitle = audioItem.getYear();
				hasTrackTitle = trackTitle != null && trackTitle.length() > 0;

				trackArtist = audioItem.getArtist();
				hasTrackArtist = trackArtist != null && trackArtist.length() > 0;

				trackAlbum = audioItem.getAlbum();
				hasTrackAlbum = trackAlbum != null && trackAlbum.length() > 0;

				if (hasTrackTitle || hasTrackArtist || hasTrackAlbum) {
					// The commas depend on which earlier part exists: artist and album alone give
					// "(A, B)", and album alone gives "(B)".
					trackDescription += " (";
					if (hasTrackTitle) {
						trackDescription += trackTitle;
						if (hasTrackArtist) {
							trackDescription += ", " + trackArtist;
						}
						if (hasTrackAlbum) {
							trackDescription += ", " + trackAlbum;
						}
					} else {
						if (hasTrackArtist) {
							trackDescription += trackArtist;
							if (hasTrackAlbum) {
								trackDescription += ", " + trackAlbum;
							}
						} else {
							if (hasTrackAlbum) {
								trackDescription += trackAlbum;
							}
						}
					}

					trackDescription += ")";
				}

				// The URI follows after one space, or stands alone if nothing came before it.
				if (audioItem.showsUri()) {
					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += audioItem.getUri();
				}
			} else {
				// Without a title, the URI is the whole description, and a null URI becomes the
				// empty string.
				trackDescription = audioItem.getUri();
				if (trackDescription == null || trackDescription.length() <= 0) {
					trackDescription = "";
				}
			}
		} else {
			trackDescription = "";
		}

		trackDescription = getString(R.string.listening_to, trackDescription);
		return trackDescription;
	}


	/**
	 * The same connection instance is passed to every bindService and to unbindService; Android
	 * needs the instance that was bound in order to unbind.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection2(this);


	/**
	 * Null until the service connects and again after onDestroy, so every use here checks it
	 * first.
	 */
	AudioService audioService = null;
	/**
	 * Scroll offset of the track info text; it is saved across rotation, restored by a posted
	 * runnable, and reset to 0 when new info arrives.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection8(this);


	/**
	 * Item whose info is being looked up; saved as "GettingTrackInfo" so onCreate can load the
	 * playlist fresh and the lookup can run again after rotation.
	 */
	AudioItem trackInfoItem;
	/**
	 * Mirrors the title text, even when the view is missing, and is saved in instance state; the
	 * receivers compare it with the no-track string.
	 */
	String statusText;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;
	/**
	 * Blinks the elapsed time while paused; progressTick is posted by updateSeekBar one second
	 * after a refresh while the track is playing.
	 */
	ProgressTimer autoHider = new ProgressTimer(new BlinkRunnable4(this));
	Runnable progressTick = new ProgressUpdateRunnable2(this);
	private View trackInfoView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Runs its checks in order (external storage mounted, playlist present, index valid, not a
	 * live stream, phone radio present for the ringtone type) and shows a long toast at the first
	 * one that fails. Only when all pass does it send the item, the playlist folder and the type
	 * to SetRingtoneService, which answers through SetRingtoneReceiver.
	 */
	private void setAsRingtone(int trackIndex, int types) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(types)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneRadio() && types == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE", types);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(types)), Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * The activity's own playlist; it may be null until the manager reports PLAYLIST_LOADED or
	 * PLAYLIST_EXPANDED, and the playlist manager receiver then replaces it.
	 */
	Playlist playlist;
	private Audio46762$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * When set, the next restoreListPosition may start track 0 once and then clears the flag.
	 */
	boolean pendingListRestore;
	private boolean playlistExpandable;

	/**
	 * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
	 * receiver call expandPlaylist. onCreate passes 0 when track info is involved and 86,400,000
	 * (24 hours) otherwise, as does onRestart after a save.
	 */
	private void loadPlaylist(long maxPlaylistAgeMillis) {
		Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.action.LOAD", null, this, Audio46762_PlaylistManager.class);
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio46762_playlist.json");
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAgeMillis);
		startService(intent);
	}

	/**
	 * Restores position in list after device rotation
	 */
	void restoreListPosition(ListView listView) {
		// The adapter is created the first time; later calls only swap in the current playlist so
		// the view keeps its adapter. The scroll position then comes from the values
		// saveListPosition wrote to this activity's preferences.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio46762));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}

			SharedPreferences preferences;
			preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				// index is the first visible row and top is its pixel offset; with no saved values
				// both are 0, which scrolls to the top.
				getListView().setSelectionFromTop(index, top);
			}

			// A pending restore may start playback once: track 0 plays when the service is
			// stopped, or when it is paused on another playlist. The flag is then cleared
			// so this never repeats.
			if (pendingListRestore && playlist != null && audioService != null) {
				// Track 0 starts when the service is stopped or paused on another playlist; a
				// pause on this playlist or any running playback is left alone.
				boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playlistIsPlaying)) 
				{
					playTrack(0);
				}
				pendingListRestore = false;
			}
		}
	}


	/**
	 * Checks whether the given track is in the audio cache.
	 */
	final boolean isCached(String uri) {
		// Returns false when the cache service is not bound or the URI is empty; otherwise it
		// checks for a file at the path the cache service gives for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}


	/**
	 * Hands the new playlist to the audio service, keeping the track that is playing.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Keeps the track that is playing when a reloaded playlist replaces the one the service
		// holds. If the service holds a different playlist, the method returns and leaves it
		// untouched. If the content differs but the identity matches, it looks for the playing
		// item in the new playlist, first through the service's current index and then by item and
		// by URI. It then copies the playback state and hands the playlist over.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareSync();
				// The comparison is with the playlist field; the manager receiver assigns the new
				// playlist to that field before calling, so this checks whether the service
				// already holds equal content.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// See if the track that's playing is in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when it still points at the item the
					// service is playing; -1 means it has no current track.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							// Example: the service plays the item at index 4 and the reloaded list
							// has one track inserted before it, so indexOf finds it at 5 and index
							// 5 becomes current. If neither lookup finds it, index stays -1 and
							// the new playlist keeps its own current index.
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// If the track is in the new playlist, set the track number to that track
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Save playback status to new playlist
				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}


	/**
	 * Any order other than SHUFFLE shows the "off" icon.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicatorShuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			switch (playOrder) { 
			case SEQUENTIAL:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}


	/**
	 * Applies the order to the local playlist and to the service's playlist, then updates the
	 * icon, stores the mode under PLAYLIST_MODE and shows a toast if text was given. The service
	 * playlist is reshuffled only when its order does not already match the local playlist, or
	 * when there is no local playlist.
	 */
	private void setShuffleMode(PlayOrder playOrder, String notificationText) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (!audioServicePlaylist.hasSameOrder(playlist)) {
						audioServicePlaylist.shuffle();
					}
				} else {
					audioServicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playOrder);

		SharedPreferences preferences = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Activity.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// The enum name is stored so getShuffleMode can turn it back with valueOf.
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes before returning, so a getShuffleMode call that follows reads the
				// new mode.
				editor.commit();
			}
		}

		if (notificationText != null && notificationText.length() > 0) {
			showToast(notificationText);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			switch (repeatMode) { 
			case OFF:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}


	/**
	 * Applies the mode to the service and the local playlist, updates the icon and stores it under
	 * REPEAT_MODE, which getRepeatMode reads. The menu calls pass null text, so they show no
	 * toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String notificationText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences preferences = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Activity.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (notificationText != null && notificationText.length() > 0) {
			showToast(notificationText);
		}
	}


	/**
	 * One Toast is reused, so quick repeated toggles replace its text instead of queuing several
	 * toasts.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when playing is true and the service holds this playlist; in
	 * every other case the play button shows. Exactly one of the two is visible, and each is
	 * looked up on first use.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playlistPlaying = playing && isPlaybackOfPlaylist();

		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (playlistPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playlistPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Needs the list adapter to be set, because the item is read through it. The playlist goes to
	 * the service with auto-play off, and the play action carries the index. If the service is not
	 * yet bound, the same intent is used to bind it; otherwise the seek bar is refreshed at once.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null) {

			// Set the playlist and start playing
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", trackIndex);
				startService(intent);

				// With the view reference cleared, the next updateSeekBar rewrites the title from
				// the service's now-playing text.
				trackTitleView = null;

				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null) totalTimeView.setText(text);
	}

	/**
	 * Gets ringtone type name
	 * @param type One of RingtoneManager.TYPE_* values
	 * @return Name of ringtone
	 */
	private String getRingtoneTypeName(int type) {
		// Accepts only the three RingtoneManager types used here; any other value throws
		// IllegalArgumentException, so it is called only with one of them.
		String typeName = null;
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

	void setCurrentTime(String text) {
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(text);
	}

	/**
	 * Sets the now playing text in the title text view.
	 */
	final void setTrackTitle(String title) {
		// statusText is stored even when the view cannot be found, so the saved instance state
		// still holds the latest title.
		statusText = title;
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
	}


	/**
	 * Expands playlist items.  This is done through starting the playlist service.
	 */
	final void expandPlaylist() {
		// Builds an empty playlist with the fixed id and the stored modes, makes it the manager's
		// current playlist, and starts EXPAND with the resource array ids and SAVE_AFTER_EXPANDING
		// set. The refresh spinner stays until the receiver gets PLAYLIST_EXPANDED or an ERROR
		// with ERROR_EXPANDING. If the build returns null, the existing playlist is shown again.
		Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio46762_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this)
		.setId("Audio46762/playlist_388125_409637_46762")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();

		if (newPlaylist != null) {
			// Set the playlist that's going to be expanded.
			Audio46762_PlaylistManager.setCurrentPlaylist(newPlaylist);

			// The manager receives resource ids, not contents, for the files, titles, descriptions
			// and track types.
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio46762_track_files);
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio46762_track_titles);
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio46762_track_descriptions);
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio46762_track_types);
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio46762_playlist.json");
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListPosition(getListView());
		}
	}


	/**
	 * The stored preference decides the mode, and a missing key gives OFF. valueOf throws if the
	 * stored text names no RepeatMode constant. The playlist and the service are consulted only
	 * when no mode was read from preferences.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences preferences = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Activity.MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}

		return repeatMode;
	}

	/**
	 * Reads the order the same way getRepeatMode reads the repeat mode, with SEQUENTIAL as the
	 * default for a missing key.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;

		SharedPreferences preferences = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Activity.MODE_PRIVATE);
		if (preferences != null) {
			playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					playOrder = audioService.getPlayOrder();
				} else {
					playOrder = PlayOrder.SEQUENTIAL;
				}
			}
		}

		return playOrder;
	}

	/**
	 * Saves position in list.
	 */
	private void saveListPosition() {
		// Stores the first visible row and its top offset, which is 0 when the list has no
		// children. Example: if row 7 is first and its top is at -23 px, restoreListPosition later
		// puts row 7 back 23 px above the top. The playback state and current index are written as
		// well when a playlist exists.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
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
	 * The test that decides whether controls and receivers act on the service or only on the local
	 * selection.
	 */
	final boolean isPlaybackOfPlaylist() {
		return audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}


	/**
	 * A missing TelephonyManager counts as having a radio, so the ringtone option is still
	 * offered.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}


	/**
	 * Creates share intent from activity data.
	 * @return Share intent
	 */
	private Intent createShareIntent() {
		// When the service is prepared, the text is listening_to around the now-playing title,
		// skipped if empty or equal to the no-track string, plus the item's URI if it shows one.
		// Otherwise the playlist's current item is described. If nothing was produced, the app
		// title is shared instead.
		String nowPlaying = "";
		if (audioService != null && audioService.isPrepared()) {
			String audioTitle = audioService.getNowPlayingText();
			if (audioTitle != null && audioTitle.length() > 0 && !audioTitle.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, audioTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += audioItem.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				nowPlaying = describeTrack(playlist.getCurrentItem());
			}
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);

		return intent;
	}


	/**
	 * Swaps the refresh item's view for an indeterminate progress layout; if the menu does not
	 * exist yet, it only records the request.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}


	/**
	 * Clears the pending flag too, so a menu created later does not show a spinner for work that
	 * has already finished.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}


	/**
	 * The seek bar is looked up on every call because onStop clears the reference. It is enabled
	 * only when the service holds this playlist. A position or duration of -1 shows as 0 and
	 * "0:00". While playing, progressTick is posted one second later, and a new change listener
	 * and the play/pause buttons follow the service's state.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaybackOfPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					int trackDuration;
					trackDuration = audioService.getDuration();
					seekBar.setMax(trackDuration);
					// Only after playTrack or onStop has cleared the title view reference is the
					// title taken from the service here.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int playbackPosition = audioService.getPosition();
					if (playbackPosition != -1) {
						seekBar.setProgress(playbackPosition);
						setCurrentTime(TimeFormatter.format(playbackPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					if (trackDuration != -1) {
						setTotalTime(TimeFormatter.format(trackDuration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressTick, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}


				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}


	/**
	 * Saves the playlist through the playlist manager service.
	 */
	final void savePlaylist() { 
		// Saving goes through the manager's current playlist, so this activity's playlist is
		// placed there first. The receiver takes no action on the PLAYLIST_SAVED answer.
		Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.action.SAVE", null, this, Audio46762_PlaylistManager.class);
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio46762_playlist.json");

		Audio46762_PlaylistManager.setCurrentPlaylist(this.playlist);

		startService(intent);
	}

	/**
	 * The track info lookup has ended or was cancelled, so no task is left to cancel.
	 */
	static void clearTrackInfo(Audio46762 activity) {
		activity.trackInfoTask = null;
	}

	/**
	 * The lookup has answered: the item is no longer pending, so it is not saved as
	 * "GettingTrackInfo" and looked up again after a rotation.
	 */
	static void resetTrackInfoLoading(Audio46762 activity) {
		activity.trackInfoItem = null;
	}

	/**
	 * New track info opens at the top of the dialog; onPrepareDialog fills the text.
	 */
	static void refreshTrackInfoText(Audio46762 activity) {
		activity.trackInfoScrollY = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		// The tracker is notified before super, which finishes the activity.
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}



	/**
	 * Play hands the service this playlist and starts at its current index, or at 0 without a
	 * playlist. Pause and stop send their actions to the service. Previous and next go to the
	 * service only when it holds this playlist; otherwise they move the local selection and redraw
	 * the rows without starting playback.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
					startService(intent);

					Analytics.trackEvent("Audio", "Play", "Audio46762");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlaybackOfPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaybackOfPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as on, so a tap switches it off.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at each
				// step.
				RepeatMode repeatMode = getRepeatMode();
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
				default:
					break;
				}
			}
		}
	}


	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;

		// onCreateContextMenu uses the list position as the item id and the action as the group
		// id; listOffset turns the position into a playlist index.
		int index = item.getItemId();
		if (index != -1) {
			int actualPosition = listOffset + index;
			switch (item.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneEnabled) setAsRingtone(actualPosition, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: // Notification sound
				if (notificationEnabled) setAsRingtone(actualPosition, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: // Alarm sound
				if (alarmEnabled) setAsRingtone(actualPosition, RingtoneManager.TYPE_ALARM);
				break;
			case 4: // Share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(actualPosition);
						if (audioItem != null) {

							String text = describeTrack(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeIndex));
							}

							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 14: // Play selected track
				playTrack(actualPosition);
				Analytics.trackEvent("Audio", "Play", "Audio46762");
				break;
			case 15:
				playTrack(actualPosition);
				Analytics.trackEvent("Audio", "Play", "Audio46762");
				break;
			case 16: // Pause selected track
				// Pause and stop act only when the row is the current track of this playlist in
				// the service; otherwise nothing happens, but the item still counts as handled.
				if (audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(actualPosition)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17: // Stop selected track
				if (audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(actualPosition)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18: // Reset track position
				// For the current track, the service seeks to 0 and the cache progress is reset;
				// for other tracks only the cache progress is reset, and only when the cache
				// service is bound. The rows are redrawn only if something was reset.
				if (audioService != null && playlist != null) {
					boolean touched = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(actualPosition)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(actualPosition), 0);
						}

						touched = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(actualPosition), 0);
							touched = true;
						}
					}

					if (touched) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 6: // Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(actualPosition);
					if (audioItem != null) {
						if (audioItem.getTrackType().isLiveStream()) {
						} else {
						}
						// The item is kept for onPrepareDialog, which starts the lookup when
						// dialog 3 is shown.
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(actualPosition);
					// Only downloadable items that are not live streams are downloaded. A bound
					// cache service is called directly; otherwise an intent starts
					// AudioCacheService with the same URI and auto-play flag.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {

						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", true);
							startService(intent);
						}

						Analytics.trackEvent("Audio", "Play", "Audio46762");
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(actualPosition);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {

						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; there is no intent to fall back on.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(actualPosition);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 19: // Delete from cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(actualPosition);
					if (audioItem != null) {

						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri()); // File to delete from cache
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The control bar is inflated from a stub; if inflation returns no view, the stub is
		// hidden.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated view keeps the id from its own layout, so findViewById can
			// still find the controls.
			viewStub.setInflatedId(-1);
			View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTextView = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTextView != null) {
					try {
						// If the colour text cannot be parsed, the layout's own colour stays.
						trackTextView.setTextColor(ColorParser.parse("#bebeba"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);

		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) button.setOnClickListener(this);

		button = (ImageButton)findViewById(R.id.next);
		if (button != null) button.setOnClickListener(this);

		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) indicatorBox.setOnClickListener(this);
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) indicatorBox.setOnClickListener(this);

		Analytics.init(this);

		// The theme is resolved only once for each activity instance.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId((Context)this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		// Load app image as background
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, this.getResources(), R.drawable.audio46762_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB colour: alpha 0x7F, about half opaque, over the background image.
			frostingView.setBackgroundColor(0x7F333333);
		}

		// Restore state of previous activity
		boolean gettingTrackInfo = false;
		// Restores the track info fields, the title, the spinner request and the refresh and
		// expandable flags from before a restart.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingListRestore = false;

		// If the manager is already loading, as it may be after a rotation, no second load starts;
		// only on a fresh start is expandability worked out again, and the spinner is shown if an
		// expand is running.
		if (!Audio46762_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio46762_track_types, R.array.Audio46762_track_files);
			if (playlistExpandable) {
				// Load the saved playlist
				needRefreshAction = true;
				// A track info dialog forces a fresh load with a maximum age of 0; otherwise a
				// saved playlist up to 24 hours old (86,400,000 ms) is accepted.
				loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0 : 1000 * 60 * 60 * 24);
			} else {
				// Create playlist from the resource arrays
				playlist = new PlaylistBuilder(this)
				.setId("Audio46762/playlist_388125_409637_46762")
				.setTracks(this, R.array.Audio46762_track_files, R.array.Audio46762_track_titles, R.array.Audio46762_track_descriptions, R.array.Audio46762_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

				// Restore list position
				restoreListPosition(lv);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio46762_track_types, R.array.Audio46762_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio46762_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}


		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		AppSetup.init(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	private int displayRotation = -1;


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The same position is stored as each item id so onContextItemSelected can add listOffset
		// again.
		int actualPosition = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(actualPosition)) {
			AudioItem audioItem = playlist.getItem(actualPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only on devices with a phone radio, matching the check in
			// setAsRingtone.
			if (ringtoneEnabled && hasPhoneRadio()) menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled) menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled) menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog ids: 0 is "no playlist", 3 is the progress dialog shown while track info loads,
		// and 2 is the track info view, which is kept in trackInfoView so onPrepareDialog can fill
		// it.
		switch (id) {
		case 0: // No playlist
			dialog = DialogFactory.create(this);
			break;
		case 3: // Getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
			break;
		case 2: // Track info
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ResetOnClickListener(this))
			.setOnCancelListener(new ResetOnCancelListener(this))
			.create();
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
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so its text reflects the
					// track at that moment.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		// The refresh item is kept only for expandable playlists; a spinner requested earlier is
		// applied now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService as = audioService;

		// A running lookup is cancelled and the item cleared so nothing is posted back to this
		// activity later.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			// The image references are dropped so the decoded background does not outlive the
			// activity.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Start playing the selected track
		int actualPosition = listOffset + position;
		// A negative index after the offset is ignored.
		if (actualPosition >= 0) {
			playTrack(actualPosition);
			Analytics.trackEvent("Audio", "Play", "Audio46762");
		}

		super.onListItemClick(l, v, position, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;

		// The list position is saved before expanding, so restoreListPosition can return to it
		// when the expanded playlist arrives.
		case R.id.refresh:

			// Save user's position in list
			saveListPosition();

			// Load (and maybe expand) playlist
			expandPlaylist();

			Analytics.trackEvent("Audio", "Refresh", "Audio46762");
			Analytics.logEvent("Audio", "Refresh", null);
			result = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;

		// The shuffle entries leave result false, so the menu helper and super still see the item.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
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

		// Whatever the state, this shows the "no current track" toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService as = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;

		default:
			break;
		}

		// Includes home action
		return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		// The position is saved on every pause so restoreListPosition can bring it back when the
		// playlist is shown again.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each section (artist, album, year, stream info, description) is shown with its heading
		// and line only when its text is non-empty, and hidden otherwise; an empty title shows a
		// fallback string instead.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View headerView = trackInfoView.findViewById(R.id.artist_heading);
				View headerLineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (headerLineView != null) headerLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (headerLineView != null) headerLineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headerView = trackInfoView.findViewById(R.id.album_heading);
				headerLineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (headerLineView != null) headerLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (headerLineView != null) headerLineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headerView = trackInfoView.findViewById(R.id.year_heading);
				headerLineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (headerLineView != null) headerLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (headerLineView != null) headerLineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				headerLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (headerLineView != null) headerLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (headerLineView != null) headerLineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headerView = trackInfoView.findViewById(R.id.description_heading);
				headerLineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (headerLineView != null) headerLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// Set scroll position
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the dialog has laid out its
							// text.
							scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
						}
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (headerLineView != null) headerLineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {

				// Live stream
				if (audioItem.getTrackType().isLiveStream()) {
					trackInfoItem = audioItem;
					TrackInfoMetadataListener2 listener = new TrackInfoMetadataListener2(this, audioItem);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else { // Otherwise read the track itself
					trackInfoItem = audioItem;
					TrackInfoLoadedListener listener = new TrackInfoLoadedListener(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						trackInfoTask = task;

						try {
							String filename = audioItem.getUri();

							// Resolve path to folder
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								// Asset paths are relative to the playlist folder: folder "tracks"
								// and URI "a.mp3" open "tracks/a.mp3".
								filename = folder + "/" + filename;
							}
							AssetManager assetManager = this.getAssets();
							AssetFileDescriptor assetFileDescriptor = assetManager.openFd(filename);

							task.execute(assetFileDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							// When the asset cannot be opened, the task and item are cleared so
							// rotation does not retry, and the error is posted to the handler.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable5(this, audioItem));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(listener);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// With no item to look up, a failure toast is posted and the error is logged.
				if (handler != null) {
					handler.post(new TrackInfoFailedToast2(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepare(dialog);
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem submenuItem = menu.findItem(R.id.shuffle_mode);
		if (submenuItem != null) {
			SubMenu submenu = submenuItem.getSubMenu();
			if (submenu != null) {
				// Any order other than SEQUENTIAL checks the "on" entry.
				int id = R.id.shuffle_mode_on;
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} 
				MenuItem menuItem = submenu.findItem(id);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		submenuItem = menu.findItem(R.id.repeat_mode);
		if (submenuItem != null) {
			SubMenu submenu = submenuItem.getSubMenu();
			if (submenu != null) {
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

				MenuItem menuItem = submenu.findItem(id);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are reloaded: EXPANDED status expands again, SAVED loads a
		// saved playlist up to 24 hours old, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio46762_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Held until onResume, which applies it to the list once and then clears it.
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	private Parcelable listState;

	private static final String LIST_STATE_KEY = "listState";

	@Override
	protected void onResume() {
		super.onResume();

		// The list state is applied only once, then cleared, so later resumes keep the current
		// scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is under way; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, listState);

		// The item is saved only while a lookup is pending; onCreate treats its presence as a
		// lookup in progress.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the dialog only while it is showing; otherwise the last
		// known value is not written.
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
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		// Set app name and icon to current theme
		ActionBarHelper.updateTheme(this.getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);

		// Binding starts the service with the START action; serviceBinding blocks a repeat bind
		// until the connection reports back.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null, and onStop nulls
		// the fields after unregistering, so no receiver is registered twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio46762$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio46762$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio46762$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the seek bar, time and buttons up to date at once if the service is already
		// connected.
		updateSeekBar();

		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved only if it is expandable and the manager is not already saving.
		if (playlistExpandable && !Audio46762_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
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
		// The view references are dropped so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;

		// The spinner is cleared because the receivers that would hide it are no longer
		// registered.
		hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService as = audioService;
	}
}
