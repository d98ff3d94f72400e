/*
 * Shows a playlist of audio tracks as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives a bound AudioService that does the playing. When the track resources are
 * expandable, Audio66775_PlaylistManager loads, expands and saves the playlist in the background
 * and answers with broadcasts; PlaylistManagerReceiver swaps the result in and syncs it into the
 * audio service. While the activity is started, AudioServiceReceiver turns the service's state,
 * position and title broadcasts into seek bar, time and play/pause updates; onStart binds and
 * registers, and onStop undoes both. Shuffle and repeat choices are stored in shared preferences
 * and read back by getPlayOrder and getRepeatMode. Each row's context menu can set a ringtone,
 * share, download or show track info, and the dialog state is kept across recreation through the
 * saved-instance bundle.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * User interface for the audio playlist.
 */
public class Audio66775 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so one helper serves every instance; onCreate asks it whether the action bar should
	 * show the home-as-up arrow for the "list" screen.
	 */
	private static ActionBarHomeAsUpHelper themeHelper = new ActionBarHomeAsUpHelper();
	/**
	 * Handed to the service as its auto-play flag when the playback connection is made.
	 */
	static boolean autoPlayOnStart = true;

	/**
	 * Created on the thread that builds the activity; onPrepareDialog posts its track info
	 * fallback and error runnables here so they run after the dialog has finished preparing.
	 */
	private final Handler handler = new Handler();
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	boolean cacheServiceBound;
	/**
	 * List scroll state captured by onRestoreInstanceState; onResume applies it once and then
	 * clears it so a later resume does not jump back.
	 */
	private Parcelable listState;

	/**
	 * Vertical scroll of the track info dialog, saved under "TrackInfoScrollY" and read back in
	 * onCreate so a reopened dialog returns to the same spot.
	 */
	int trackInfoScrollY;
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it once, and onStart and the share
	 * fallback reuse it.
	 */
	int themeId = -1;
	/**
	 * Saved across recreation; onPrepareDialog fills the track info views only while this is true,
	 * and onCreate uses it to ask for a playlist load with a max age of zero.
	 */
	boolean showingTrackInfo;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Checked together with bindRequested before any bindService call so that only one bind is
	 * made; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Added to every list position to get a playlist index; with its default of zero, list rows
	 * and playlist indexes are the same.
	 */
	private int positionOffset;
	/**
	 * The playlist shown in the list; null until it is built in onCreate or arrives through a
	 * PlaylistManagerReceiver broadcast, so every user is null-checked.
	 */
	Playlist playlist;
	/**
	 * When null, download and delete requests fall back to starting AudioCacheService with an
	 * intent instead of calling it directly.
	 */
	AudioCacheService audioCacheService;
	ServiceBinder<AudioService> token;
	SeekBar seekBar;
	private AudioServiceReceiver audioServiceReceiver;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	/**
	 * One toast is reused so quick shuffle or repeat toggles replace its text instead of queueing
	 * a new toast each time.
	 */
	private Toast toast = null;
	private AltCacheRefreshTask cacheRefreshTask;
	/**
	 * The item whose info is being looked up; saved as "GettingTrackInfo" so a lookup cut off by
	 * recreation is started again, and cleared once the lookup answers.
	 */
	AudioItem pendingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * True when the tracks come through the playlist manager; this turns on the refresh action,
	 * the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	AudioService audioService;
	String trackInfoDescription;
	/**
	 * Set as soon as a bind is started, before the connection callback arrives, so onStart and
	 * playTrack do not bind a second time in between.
	 */
	private boolean bindRequested = false;
	private boolean retainingInstance;
	private boolean shareMenuEnabled = true;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_LOAD_DIALOG = 3;
	private static final int ABOUT_DIALOG = 0;

	/**
	 * Null until the options menu is built, or when no refresh action is offered;
	 * showRefreshProgress then defers the spinner through startProgressWhenReady.
	 */
	private MenuItem refreshItem;

	/**
	 * These four flags decide both which rows onCreateContextMenu adds and whether
	 * onContextItemSelected acts on the matching group.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	/**
	 * Records a spinner request made before refreshItem existed; onCreateOptionsMenu starts it
	 * once the menu is built, and it is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	boolean blinkOn = false;
	private boolean needRefreshAction;
	private TextView timeTotalView;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	TextView timeCurrentView;
	/**
	 * Makes the current time blink while paused: the state receiver calls startBlinking on Paused
	 * and stopBlinking on Preparing, Stopped and Playing.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new TickerListener(this));

	/**
	 * updateSeekBar posts this one second later while the service is playing.
	 */
	Runnable progressRunnable = new AltProgressRunnable(this);
	/**
	 * When true, the next updateList with both playlist and service present may start track 0, and
	 * then clears it.
	 */
	boolean selectionPending;
	private View trackInfoView;
	/**
	 * Last text given to showTrackTitle; saved under "StatusText" and shown again in onCreate, and
	 * compared with the no_track text by the state receiver.
	 */
	String statusText;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
	/**
	 * -1 until onCreate reads the display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds as much of the UI as it can without data: the music controls, button listeners,
		// action bar theme, background and context menu registration, then restores saved state
		// and either builds the playlist or asks the playlist manager for it.
		super.onCreate(savedInstanceState);

		// Construct as much of the UI as we can before data is ready
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			// setInflatedId(NO_ID) lets the inflated controls keep the id from their own layout,
			// so the findViewById calls below find their children.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View createView = stub.inflate();

			// With nothing inflated the stub is hidden so no empty space is left for the controls.
			if (createView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) createView.findViewById(R.id.track_title);

				if (trackTitleView != null) {
					// If ColorParser rejects the value, the title keeps the colour from its
					// layout.
					try {
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						;
					}
				}
			}
		}

		// The field is only filled when empty because updatePlayPause looks the same buttons up
		// lazily and caches them here.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		// All the controls share this activity as their listener; onClick tells them apart by view
		// id.
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);

		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);

		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);

		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		View repeatButton = findViewById(R.id.indicator_repeat_box);

		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		Analytics.init(this);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		// Registering the list lets a long press on a row reach onCreateContextMenu and
		// onContextItemSelected.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.load(this.backgroundImage, getResources(), R.drawable.audio66775_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);

		if (frosting != null) {
			// Colour in ARGB form with alpha 0x7f, about half opacity, so the background image
			// shows through the tint.
			frosting.setBackgroundColor(0x7f333333);
		}

		// Becomes true when a track info lookup was still pending at save time.
		boolean showingPendingRefresh = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			AudioItem savedTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			pendingTrackInfoItem = savedTrackInfoItem;

			if (savedTrackInfoItem != null) {
				showingPendingRefresh = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			// Restores the last title at once, before the service connects and sends a fresh one.
			if (statusText != null) {
				showTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		selectionPending = false;

		// When the manager is not loading or expanding, this activity decides how the playlist is
		// obtained; otherwise it waits for the broadcast from the running job.
		if (!Audio66775_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio66775_track_types, R.array.Audio66775_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age sent is 0 when the track info dialog was showing or a lookup was
				// pending, and 86,400,000 ms (one day) otherwise; for example, a fresh launch with
				// neither passes 86,400,000.
				requestPlaylistLoad(showingTrackInfo ? 0 : showingPendingRefresh ? 0 : 86400000L);
			} else {
				// A playlist that is not expandable is built at once from the four string-array
				// resources, with the saved play order and repeat mode.
				playlist = new PlaylistBuilder(this).setId("Audio66775/playlist_388125_409637_66775")
						.setTracks(this, R.array.Audio66775_track_files, R.array.Audio66775_track_titles,
								R.array.Audio66775_track_descriptions, R.array.Audio66775_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(listView);
			}
		} else {
			// On a fresh launch during a running job the flags are worked out again so the refresh
			// action is shown; after recreation the restored values are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio66775_track_types, R.array.Audio66775_track_files);
				needRefreshAction = playlistExpandable;
			}

			// Shows the spinner; if the menu is not built yet, showRefreshProgress only records
			// the request.
			if (Audio66775_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		AppSetup.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the share text for one item: the title, then album, year and artist joined in
	 * brackets, then the URI when the item shows it, all wrapped in the listening_to string. For
	 * example title "Intro", album "A", no year, artist "B" gives "Intro (A, B)". With no title,
	 * the URI alone is used, and with no item or URI an empty string.
	 */
	private String getItemDescription(AudioItem item) {
		String code;

		if (item != null) {
			String title = item.getTitle();

			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String year = item.getYear();
				String code2 = item.getArtist();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasCode = code2 != null && code2.length() > 0;

				if (hasAlbum || hasYear || hasCode) {
					title += " (";

					// The bracket starts with the first present field and each later one is added
					// after ", ", so no leading or trailing comma appears.
					if (hasAlbum) {
						title += album;

						if (hasYear) {
							title += ", " + year;
						}

						if (hasCode) {
							title += ", " + code2;
						}
					} else if (hasYear) {
						title += year;

						if (hasCode) {
							title += ", " + code2;
						}
					} else if (hasCode) {
						title += code2;
					}

					title += ")";
				}

				// The URI is added after a space; it is also added for a title-only item.
				if (item.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}

					title += item.getUri();
				}

				code = title;
			} else {
				code = item.getUri();

				if (code == null || code.length() <= 0) {
					code = "";
				} else {
					code = item.getUri();
				}
			}
		} else {
			code = "";
		}

		return getString(R.string.listening_to, code);
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the position
	 * is valid, that the item is not a live stream and, for ringtones, that the device has
	 * telephony; each failure shows a long toast. Otherwise SetRingtoneService gets the item, the
	 * playlist folder and the RingtoneManager type.
	 */
	private void setRingtone(int position, int type) {
		String extStorageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			if (playlist != null) {
				AudioItem item = null;

				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								Audio66775.this,
								getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Audio66775.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneService = new Intent(Audio66775.this, SetRingtoneService.class);
						setRingtoneService.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneService.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setRingtoneService.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneService);
					}
				} else {
					Toast.makeText(Audio66775.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio66775.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Audio66775.this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load the playlist from its JSON file, allowing a cached copy up
	 * to the given age; the reply comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
	 * leads to expandPlaylist.
	 */
	private void requestPlaylistLoad(long maxAgeMillisecs) {
		Intent loadPlaylistIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.action.LOAD",
				null, Audio66775.this, Audio66775_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
				"Audio66775_playlist.json");
		loadPlaylistIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(loadPlaylistIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps the playlist into it, so the
	 * list view keeps its adapter; then restores the scroll position saved by saveListPosition and
	 * handles a pending selection.
	 */
	private void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66775));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();

				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView2 = getListView();
				// Restores the first visible row and its pixel offset; for example, stored values
				// 7 and -24 put row 7 at the top, scrolled 24 pixels up.
				listView2.setSelectionFromTop(index, top);
			}

			if (selectionPending && (playlist != null) && (audioService != null)) {
				boolean same = playlist.isSamePlaylist(audioService.getPlaylist());

				// Starts the first track only when the service is stopped, or paused on another
				// playlist; a pause on this same playlist is left alone so the user can resume it.
				if ((audioService.isStopped()) || (audioService.isPaused() && !same)) {
					playTrack(0);
				}

				selectionPending = false;
			}
		}
	}

	/**
	 * Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other order show "off".
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffleView != null) {
			switch (playOrder) {
				case SHUFFLE:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				case SEQUENTIAL:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				default:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the order to the activity's playlist and to the service's playlist, redraws the
	 * indicator, stores the order name under "PLAYLIST_MODE" and shows the description when one is
	 * given.
	 */
	private void setPlayOrder(PlayOrder playOrder, String description) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);

			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist mediaPlaylist = audioService != null ? audioService.getPlaylist() : null;

		if (mediaPlaylist != null) {
			mediaPlaylist.setPlayOrder(playOrder);

			if (playOrder == PlayOrder.SHUFFLE) {
				// The service's copy is shuffled as well only when hasSameOrder reports false
				// against the just shuffled local playlist.
				boolean samePlaylist = playlist != null ? mediaPlaylist.hasSameOrder(playlist) : false;

				if (!samePlaylist) {
					mediaPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playOrder);

		SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				// The enum name is stored because getPlayOrder turns it back with valueOf; commit
				// writes at once, so a following read sees the new value.
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}

		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatView != null) {
			switch (repeatMode) {
				case ONE_TRACK:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				case OFF:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				default:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Same pattern as setPlayOrder for repeat: service and playlist are updated, the indicator
	 * redrawn and the mode name stored under "REPEAT_MODE" for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String description) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}

	private void showToast(String description) {
		if (description != null && description.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(description);
				toast.show();
			}
		}
	}

	/**
	 * Play and pause share one spot: the pause button shows only while playing and the service
	 * holds this activity's playlist; otherwise the play button shows. Another playlist playing
	 * therefore still shows play here.
	 */
	private void updatePlayPause(boolean playing) {
		boolean showingPause = playing && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showingPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showingPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A track counts as cached when the bound cache service is present and the file at the path it
	 * gives for the URI exists; with no service or an empty URI the answer is false.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Makes the index current, hands the playlist to the service and sends it the play action with
	 * TRACK_INDEX. The row is read from the list adapter, so the adapter must be set before this
	 * is called.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			// Auto-play is turned off because the play intent below starts the chosen track
			// itself.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio66775.this, audioService.getClass());
			intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar find it again and show
			// the service's now-playing text.
			trackTitleView = null;

			// Binding when not bound yet means the connection callback takes over the UI update;
			// when already bound, the seek bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Brings the playlist in the audio service in line with a newly loaded or expanded playlist
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();

			if (currentPlaylist != null) {
				// Reached only when the service already has a playlist; with none, the new
				// playlist is simply handed over below.
				Playlist.prepareSync();

				// When the service plays the very playlist this activity shows, the old current
				// index is kept; otherwise it has to be carried over to the new copy.
				if (!currentPlaylist.isEqualTo(this.playlist)) {
					// A service playing some other playlist is left untouched: the method returns
					// without replacing it.
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int currentIndex = currentPlaylist.getCurrentIndex();

					// The service's index is trusted only if that slot still holds the item being
					// played; otherwise the item is looked up in the new playlist, first as an
					// item and then by URI. For example, a track moved from index 3 to 5 by
					// expansion makes indexOf return 5.
					if (currentIndex == -1
							|| !AudioItem.isSameItem(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentAudioItem = audioService.getCurrentItem();

						if (currentAudioItem != null) {
							currentIndex = newPlaylist.indexOf(currentAudioItem);

							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentAudioItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}

				// Copying the service's playback state lets the list show the right play or pause
				// marker on the new playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void showTotalTime(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other value throws, and the callers here pass
	 * only the three shown types.
	 */
	private String getTypeLabel(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	void showCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * The lookup has answered: the item is no longer pending, so it is not saved and looked up
	 * again after a rotation.
	 */
	final void endTrackInfoLoad() {
		pendingTrackInfoItem = null;
	}

	/**
	 * New track info opens at the top of the dialog.
	 */
	final void prepareTrackInfo() {
		trackInfoScrollY = 0;
	}

	/**
	 * The lookup has ended or was cancelled, so there is no task left to cancel.
	 */
	final void clearTrackInfoTask() {
		trackInfoTask = null;
	}

	/**
	 * A track requested before the service connected starts with the first one.
	 */
	final void playPendingTrack() {
		playTrack(0);
	}

	final void clearPendingTrack() {
		selectionPending = false;
	}

	/**
	 * The text is stored even when no title view exists yet, so it is saved and shown again later.
	 */
	final void showTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads the stored mode name, with OFF as the default when nothing is stored. The playlist,
	 * service or OFF fallback below is reached only when no preferences object is returned; a
	 * stored name that is not a RepeatMode makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		// Use remembered value, if present
		SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			String repeatModeName = prefs.getString(
					"REPEAT_MODE",
					RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}

		// Otherwise, fall back to playlist's value
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				// Otherwise, use default value
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode for the play order, stored under "PLAYLIST_MODE" with
	 * SEQUENTIAL as the default.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playOrder = null;

		// Use remembered value, if present
		SharedPreferences prefs = getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			String repeatModeName = prefs.getString(
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(repeatModeName);
		}

		// Otherwise, fall back to playlist's value
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				// Otherwise, use default value
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}

		return playOrder;
	}

	/**
	 * Saves the first visible row and the pixel offset of its top, 0 for an empty list, into this
	 * activity's own preferences, plus the playback state and current index when a playlist
	 * exists. updateList reads the first two back.
	 */
	private void saveListPosition() {
		int top;
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);

		if (view == null) {
			top = 0;
		} else {
			top = view.getTop();
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();

			if (edit != null) {
				edit.putInt("listIndex", firstVisiblePosition);
				edit.putInt("listTop", top);

				if (playlist != null) {
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}

				edit.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a playlist is shown and the service holds the same
	 * playlist; many controls use this to choose between talking to the service and moving the
	 * local cursor.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Devices with no phone radio report PHONE_TYPE_NONE; when the telephony service itself is
	 * missing, telephony is assumed.
	 */
	private boolean hasTelephony() {
		boolean telephony;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			telephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		} else {
			telephony = true;
		}

		return telephony;
	}

	/**
	 * Picks the share text in order: the service's now-playing text when a track is prepared
	 * (skipping the no_track placeholder), plus the URI when the item shows it; otherwise the
	 * description of the playlist's current item; and if both give nothing, "listening to" with
	 * the app title.
	 */
	private Intent createShareIntent() 
	{
		String shareText = "";

		if (audioService != null && audioService.isPrepared()) 
		{
			String trackTitle = audioService.getNowPlayingText();

			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) 
			{
				shareText = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();

			if (item != null && item.showsUri()) 
			{
				if (shareText.length() > 0) 
				{
					shareText += " ";
				}

				shareText += item.getUri();
			}
		} 
		else if (playlist != null && playlist.getCurrentIndex() != -1) 
		{
			AudioItem item = playlist.getCurrentItem();
			String trackTitle = getItemDescription(item);
			shareText = trackTitle;
		}

		if (shareText.length() == 0) 
		{
			String appTitle = ActionBarHelper.getAppTitle(this, themeId);
			shareText = getString(R.string.listening_to, appTitle);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Puts the indeterminate progress view into the refresh action when it exists; otherwise
	 * records the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Looks the seek bar up again on every call, since onStop clears the field. When the service
	 * is playing this playlist, it sets the bar's range to the track duration and fills in
	 * position, total time and title; otherwise the bar is disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			boolean enabled = audioService != null && isPlayingCurrentPlaylist();

			if (enabled) {
				seekBar.setEnabled(true);
				boolean trackLoaded = audioService.isPrepared();

				if (trackLoaded) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);

					if (trackTitleView == null) {
						showTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getPosition();

					// A position or duration of -1 is shown as "0:00" rather than formatted.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						showCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						showCurrentTime("0:00");
					}

					int milliseconds = audioService.getDuration();

					if (milliseconds != -1) {
						showTotalTime(TimeFormatter.format(milliseconds));
					} else {
						showTotalTime("0:00");
					}

					boolean playing = audioService.isPlaying();

					if (playing) {
						// Polling starts only while playing; a paused or prepared track keeps a
						// static bar.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is attached again on each enabled call, so the latest one replaces
				// the one before.
				seekBar.setOnSeekBarChangeListener(new AltPlaybackSeekListener(this));

				updatePlayPause(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		startProgressWhenReady = false;
	}

	/**
	 * Hands the manager an empty playlist that carries the id, play order, repeat mode and owner,
	 * then sends the resource array ids so it can fill in the tracks, and asks it to save
	 * afterwards. The answer is PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING, and either hides
	 * the spinner.
	 */
	final void expandPlaylist() {
		Intent expandPlaylistIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio66775_PlaylistManager.class);
		Playlist playlist_local = new PlaylistBuilder(this).setId("Audio66775/playlist_388125_409637_66775")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

		if (playlist_local != null) {
			// The playlist goes through a static setter rather than the intent, so the manager
			// picks it up when it handles the EXPAND action.
			Audio66775_PlaylistManager.setPlaylist(playlist_local);
			expandPlaylistIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio66775_track_files);
			expandPlaylistIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio66775_track_titles);
			expandPlaylistIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio66775_track_descriptions);
			expandPlaylistIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio66775_track_types);
			expandPlaylistIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
					"Audio66775_playlist.json");
			expandPlaylistIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandPlaylistIntent);
			showRefreshProgress();
		} else {
			// If no playlist could be built, the user is told and the list is redrawn with
			// whatever it already holds.
			Toast.makeText(Audio66775.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Passes the current playlist to the manager the same static way, then asks it to write the
	 * JSON file.
	 */
	final void requestSave() {
		// Save the playlist
		Intent savePlaylistIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.action.SAVE",
				null, this, Audio66775_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
				"Audio66775_playlist.json");
		Audio66775_PlaylistManager.setPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio66775.this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
					startService(intent);

					Analytics.trackEvent("Audio", "Play", "Audio66775");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio66775.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio66775.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				boolean isPlayingCurrentPlaylist = isPlayingCurrentPlaylist();
						
				// While the service plays this playlist, previous and next go to the service;
				// otherwise only the local cursor moves and the list is redrawn so the highlight
				// follows it.
				if (isPlayingCurrentPlaylist) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio66775.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				boolean isPlayingCurrentPlaylist = isPlayingCurrentPlaylist();
								
				if (isPlayingCurrentPlaylist) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio66775.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles from the stored order, so the button and the menu always flip the same
				// saved value.
				PlayOrder playOrder = getPlayOrder();

				if (playOrder == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
				// each step.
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
		boolean handled = true;
		int id = item.getItemId();

		if (id != -1) {
			int groupId = item.getGroupId();
			int position = id + positionOffset;

			switch (groupId) {
				case 1: // Ringtone
					if (ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}

					break;
				case 2: // Notifications
					if (notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}

					break;
				case 3: // Alarm
					if (alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}

					break;
				case 4: // Share
					if (shareEnabled) {
						Intent shareIntent = null;

						if (playlist != null) {
							AudioItem shareItem = playlist.getItem(position);

							if (shareItem != null) {
								String title = getItemDescription(shareItem);

								if (title.length() == 0) {
									String appTitle = ActionBarHelper.getAppTitle(this, themeId);
									title = getString(R.string.listening_to, appTitle);
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, title);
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
				// The item is only stored here; showing the loading dialog makes onPrepareDialog
				// start the lookup for it.
				case 6: // Track Info
					AudioItem menuAudioItem = null;

					if (playlist != null) {
						menuAudioItem = playlist.getItem(position);

						if (menuAudioItem != null) {
							pendingTrackInfoItem = menuAudioItem;
							showDialog(TRACK_INFO_LOAD_DIALOG);
						}
					}

					break;

				// Live streams and items that are not downloadable are skipped. The bound cache
				// service is called directly when present; otherwise a DOWNLOAD intent with
				// AUTOPLAY true starts it.
				case 11: // Download and play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent play = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								play.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
								play.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", true);
								startService(play);
							}

							Analytics.trackEvent("Audio", "Play", "Audio66775");
						}
					}

					break;
				// Same as "download and play" with auto-play off.
				case 12: // Download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent download = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								download.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
								download.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", false);
								startService(download);
							}
						}
					}

					break;
				case 13: // Cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}

					break;

				case 14: // Play track
					playTrack(position);
					Analytics.trackEvent("Audio", "Play", "Audio66775");
					break;

				case 15: // Play track
					playTrack(position);
					Analytics.trackEvent("Audio", "Play", "Audio66775");
					break;

				// Pause and stop act only when the row is the current track of the playlist the
				// service is playing; for any other row nothing happens.
				case 16: // Pause track
					if (audioService != null && playlist != null) {
						boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position);

						if (sameTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, Audio66775.this, audioService.getClass()));
						}
					}

					break;

				case 17: // Stop track
					if (audioService != null && playlist != null) {
						boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position);

						if (sameTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, Audio66775.this, audioService.getClass()));
						}
					}

					break;

				// Seeks to the start when the row is the track now playing, and clears the saved
				// cache progress for the row's URI whenever the cache service is bound; the list
				// is redrawn when either took place.
				case 18: // Reset bookmark
					if (audioService != null && playlist != null) {
						boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position);

						if (sameTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							}
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}

						if (sameTrack || audioCacheService != null) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					break;

				case 19: // Delete cached file
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent deleteFile = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								deleteFile.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
								startService(deleteFile);
							}
						}
					}

					break;

				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + positionOffset;

		AudioItem item = null;

		if (playlist != null && playlist.isValidIndex(index)) {
			item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case ABOUT_DIALOG: {
				dialog = DialogFactory.create(this);
				break;
			}

			case TRACK_INFO_LOAD_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the loading dialog is handled by AltTrackInfoLoadCancelListener.
				progressDialog.setOnCancelListener(new AltTrackInfoLoadCancelListener(this));
				break;
			}

			case TRACK_INFO_DIALOG: {
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new AltTrackInfoDialogClickListener(this))
						.setOnCancelListener(new AltTrackInfoDialogCancelListener(this))
						.create();
				break;
			}

			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int listIndex, long id) {
		int playlistIndex = listIndex + positionOffset;

		if (playlistIndex >= 0) {
			playTrack(playlistIndex);
			Analytics.trackEvent("Audio", "Play", "Audio66775");
		}

		super.onListItemClick(listView, view, listIndex, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		int id = item.getItemId();

		switch (id) {
			case R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio66775");
				Analytics.logEvent("Audio", "Refresh", null);
				processed = true;
				break;
			}

			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio66775.this, audioService.getClass());
					startService(intent);
				}

				processed = true;
				break;
			}

			case R.id.share: {
				startActivity(createShareIntent());
				processed = true;
				break;
			}

			case R.id.shuffle_mode_on: {
				setPlayOrder(PlayOrder.SHUFFLE, null);
				break;
			}

			case R.id.shuffle_mode_off: {
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				break;
			}

			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}

				Toast.makeText(Audio66775.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
			}

			// Repeat items from the menu act, and count as handled, only when a playlist exists.
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}

				break;
			}

			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}

				break;
			}

			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}

				break;
			}
			default:
				break;
			}

			if (!processed) {
				processed = ActionBarHelper.handleMenuItem(this, item);
			}

		return processed || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
					TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (titleTextView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeadingTextView = trackInfoView.findViewById(R.id.artist_heading);
					View artistDividerView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingTextView != null) {
							artistHeadingTextView.setVisibility(View.VISIBLE);
						}

						if (artistDividerView != null) {
							artistDividerView.setVisibility(View.VISIBLE);
						}

						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						// No artist!
						if (artistHeadingTextView != null) {
							artistHeadingTextView.setVisibility(View.GONE);
						}

						if (artistDividerView != null) {
							artistDividerView.setVisibility(View.GONE);
						}

						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}

					View albumHeadingTextView = trackInfoView.findViewById(R.id.album_heading);
					View albumDividerView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingTextView != null) {
							albumHeadingTextView.setVisibility(View.VISIBLE);
						}

						if (albumDividerView != null) {
							albumDividerView.setVisibility(View.VISIBLE);
						}

						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						// No album!
						if (albumHeadingTextView != null) {
							albumHeadingTextView.setVisibility(View.GONE);
						}

						if (albumDividerView != null) {
							albumDividerView.setVisibility(View.GONE);
						}

						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}

					View yearHeadingTextView = trackInfoView.findViewById(R.id.year_heading);
					View yearDividerView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingTextView != null) {
							yearHeadingTextView.setVisibility(View.VISIBLE);
						}

						if (yearDividerView != null) {
							yearDividerView.setVisibility(View.VISIBLE);
						}

						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						// No year!
						if (yearHeadingTextView != null) {
							yearHeadingTextView.setVisibility(View.GONE);
						}

						if (yearDividerView != null) {
							yearDividerView.setVisibility(View.GONE);
						}

						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeadingTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastDividerView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingTextView != null) {
							shoutcastHeadingTextView.setVisibility(View.VISIBLE);
						}

						if (shoutcastDividerView != null) {
							shoutcastDividerView.setVisibility(View.VISIBLE);
						}

						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						// No shoutcast!
						if (shoutcastHeadingTextView != null) {
							shoutcastHeadingTextView.setVisibility(View.GONE);
						}

						if (shoutcastDividerView != null) {
							shoutcastDividerView.setVisibility(View.GONE);
						}

						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}

					View descriptionHeadingTextView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionDividerView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeadingTextView != null) {
							descriptionHeadingTextView.setVisibility(View.VISIBLE);
						}

						if (descriptionDividerView != null) {
							descriptionDividerView.setVisibility(View.VISIBLE);
						}

						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

							if (scrollView != null) {
								// Posted so the scroll runs after the dialog lays out its content.
								scrollView.post(new AltScrollToPositionRunnable(this, scrollView));
							}
						}
					} else {
						// No description!
						if (descriptionHeadingTextView != null) {
							descriptionHeadingTextView.setVisibility(View.GONE);
						}

						if (descriptionDividerView != null) {
							descriptionDividerView.setVisibility(View.GONE);
						}

						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
		} else if (id == TRACK_INFO_LOAD_DIALOG) {
			AudioItem item = pendingTrackInfoItem;

			if (item != null) {
				// Live streams are looked up remotely by URI; other items are read from an app
				// asset or from a file.
				if (item.getTrackType().isLiveStream()) {
					RingtoneInfoCallback trackInfoCallback = new RingtoneInfoCallback(this, item);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(trackInfoCallback);
					trackInfoTask = remoteTask;
					remoteTask.execute(item.getUri());
				} else {
					AltTrackInfoCallback trackInfoCallback = new AltTrackInfoCallback(this, item);

					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(trackInfoCallback);
						trackInfoTask = task;

						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder; for example folder
							// "audio" and URI "a.mp3" open "audio/a.mp3", and an empty or null
							// folder leaves the URI as it is.
							String path = uri;

							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}

							AssetFileDescriptor compressAFD = getAssets().openFd(path);
							task.execute(compressAFD);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;

							if (handler != null) {
								handler.post(new AltTrackInfoFallbackRunnable(this, item));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(trackInfoCallback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no pending item, for example after a recreate with nothing saved, the
					// error toast runnable closes the loading dialog and tells the user.
					handler.post(new AltTrackInfoErrorToastRunnable(this));
				}

				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == ABOUT_DIALOG) {
			DialogFactory.prepare(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();

			if (shuffleMenu != null) {
				PlayOrder playOrder = getPlayOrder();
				MenuItem sequentialItem = playOrder == PlayOrder.SEQUENTIAL ? shuffleMenu
						.findItem(R.id.shuffle_mode_off) : shuffleMenu
						.findItem(R.id.shuffle_mode_on);

				if (sequentialItem != null) {
					sequentialItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();

			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatId;

				switch (repeatMode) {
					case OFF:
						repeatId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatId = R.id.repeat_mode_all;
						break;
					default:
						repeatId = R.id.repeat_mode_off;
						break;
				}

				MenuItem repeatModeItem = repeatMenu.findItem(repeatId);

				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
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
			PlaylistStatus status = Audio66775_PlaylistManager.getStatus(Audio66775.this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L); // 24 hours!
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		AudioItem trackInfoItem = pendingTrackInfoItem;

		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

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
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

			if (!serviceBound && !bindRequested) {
				bindRequested = true;
				Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.audio.action.START", null,
						this, AudioService.class);
				// PLAYER_TYPE is sent as 0, matching the value onClick sends with the play action.
				intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}

		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter(
					"com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter(
					"com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter(
					"com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}

		// Brings the seek bar, times and buttons up to date with a service that may have changed
		// while the screen was stopped.
		updateSeekBar();

		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio66775_PlaylistManager.isSavingOrExpanding(this)) {
			requestSave();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			// Clearing both flags lets the next onStart bind again.
			serviceBound = false;
			bindRequested = false;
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

		trackTitleView = null;
		seekBar = null;
		// Removes the spinner from the refresh item and drops any pending request for it.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio66775 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Updates the controls from audio service broadcasts, but only while the service is playing
	 * this activity's playlist; broadcasts about other playlists are ignored.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio66775 activity;

		public AudioServiceReceiver(Audio66775 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean playingCurrentPlaylist = activity.isPlayingCurrentPlaylist();

			if (playingCurrentPlaylist) {
				// The state extra is a PlaybackState name turned back with valueOf; after any
				// state change the list is redrawn so its per-row markers follow.
				if ("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED".equals(action)) {
					String value = intent
							.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.STATE");
					intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
					PlaybackState playState = PlaybackState.valueOf(value);

					switch (playState) {
						case Preparing: {
							if (activity.audioService != null) {
								String nowPlayingText = activity.audioService.getNowPlayingText();
								activity.showTrackTitle(nowPlayingText);
							}

							activity.updatePlayPause(true);

							if (activity.progressTimer != null && activity.timeCurrentView != null) {
								activity.progressTimer.stopBlinking();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}

							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}

							activity.showCurrentTime("0:00");
							break;
						}
						// The title is cleared on stop unless it already shows the no_track
						// placeholder.
						case Stopped: {
							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
							}

							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}

							activity.showCurrentTime("0:00");
							activity.updatePlayPause(false);

							if (activity.progressTimer != null && activity.timeCurrentView != null) {
								activity.progressTimer.stopBlinking();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}

							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.showTrackTitle("");
							}

							break;
						}
						case Playing: {
							activity.updateSeekBar();
							activity.updatePlayPause(true);

							if (activity.progressTimer != null && activity.timeCurrentView != null) {
								activity.progressTimer.stopBlinking();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}

							break;
						}
						// Shows play again and starts blinking the current time to show a paused
						// track.
						case Paused: {
							activity.updatePlayPause(false);

							if (activity.progressTimer != null) {
								activity.progressTimer.startBlinking();
							}

							break;
						}
						default:
							break;
					}

					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int position = intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.showCurrentTime(TimeFormatter.format(position));
					}
				} else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String trackTitle = intent
							.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT");

					// An empty title becomes the no_track text; a non-empty title that arrives
					// while stopped is blanked unless the placeholder is showing, matching the
					// Stopped case above.
					if (trackTitle != null && trackTitle.length() != 0) {
						if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
								&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							trackTitle = "";
						}
					} else {
						trackTitle = activity.getString(R.string.no_track);
					}

					activity.showTrackTitle(trackTitle);
				} else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR".equals(action)) {
					String title = intent
							.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE");

					if (title != null) {
						activity.showTrackTitle(title);
					}
				}
			}
		}
	}

	/**
	 * Turns playlist manager broadcasts into UI updates: a loaded or expanded playlist replaces
	 * the shown one, a failed load starts an expansion, and an expansion error stops the spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio66775 activity;

		public PlaylistManagerReceiver(Audio66775 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before the swap: true when the service has no playlist yet or holds
				// the one the activity showed until now, so it should follow the new copy.
				boolean playing = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlayOrder();
				Playlist playlist = Audio66775_PlaylistManager.getPlaylist();

				if (playlist != null) {
					activity.playlist = playlist;
					// The loaded playlist takes the stored repeat mode and play order, so a file
					// saved with other settings does not override the user's choice.
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlayOrder());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					// A freshly loaded playlist is written back at once through requestSave.
					activity.requestSave();

					if (playing) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}

					activity.updateSeekBar();

					// Restarts the blinking time when the service is paused on this playlist,
					// since a new list has just been shown.
					if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
							&& activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
					}
				}
			} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				activity.expandPlaylist();
			} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same steps as PLAYLIST_LOADED without the save request, and the spinner started
				// by expandPlaylist is hidden whether or not a playlist came back.
				boolean playing = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlayOrder();
				Playlist playlist = Audio66775_PlaylistManager.getPlaylist();

				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlayOrder());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					if (playing) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}

				activity.hideRefreshProgress();
			} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66775.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// The status extra is a PlaylistStatus name; only ERROR_EXPANDING changes the UI,
				// by stopping the refresh spinner.
				String statusString = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS");

				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);

					switch (status) {
						case ERROR_EXPANDING: {
							activity.hideRefreshProgress();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio66775 activity;

		public SetRingtoneReceiver(Audio66775 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
