/*
 * Shows a playlist of audio tracks with transport controls and keeps it in step with a bound
 * AudioService. An expandable playlist is loaded or expanded by the Audio66785_PlaylistManager
 * service; any other is built on the spot from resource arrays. Manager results arrive through
 * PlaylistManagerReceiver, which feeds them to mergeServicePlaylist and updateList. onStart binds
 * the service and registers the three receivers that onStop removes, and those receivers write
 * into package-private fields such as playlist, seekBar and statusText. Shuffle and repeat live in
 * a shared preferences file, while scroll position and playback details go to the activity's own
 * preferences.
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

public class Audio66785 extends SherlockListActivity implements View.OnClickListener {
    static boolean autoPlayOnStart = true;

    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    /**
     * Set true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfig;

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and kept null when needRefreshAction
     * is false.
     */
    private MenuItem refreshItem;
    /**
     * Holds a spinner request made while refreshItem was null so onCreateOptionsMenu can apply it;
     * it survives rotation as StartProgressWhenActionReady.
     */
    private boolean refreshSpinning;

    /**
     * These flags decide which row menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on groups 1 to 4; shareMenuEnabled decides whether the action bar
     * share item stays.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared
     * so a later resume does not jump back.
     */
    private Parcelable listState;
    private Audio66785$PlaylistManagerReceiver playlistReceiver;

    /**
     * Whether the refresh menu item is kept; set from playlistExpandable in onCreate and saved as
     * NeedRefreshAction.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * True while the track info dialog is up; after a restore it forces a playlist load with max
     * age 0.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog; onSaveInstanceState captures it from the dialog's scroll
     * view and prepareTrackInfo resets it to 0.
     */
    int infoScrollY;

    /**
     * Values shown by dialog 2; a null or empty value hides its section, and all of them go
     * through instance state.
     */
    String infoTitle, infoArtist, infoAlbum, infoYear, infoShoutcast, infoDescription;
    /**
     * The running info lookup, started in onPrepareDialog for dialog 3 and cancelled in onDestroy.
     */
    TrackInfoTask infoLoadTask;
    /**
     * The item whose info lookup is under way; saved as GettingTrackInfo so a recreated activity
     * knows a lookup had started.
     */
    AudioItem pendingItem;
    /**
     * When true, the next updateList may start track 0 on the service and then clears it; onCreate
     * sets it false.
     */
    boolean pendingPlaylistSync;

    private static ActionBarHomeAsUpHelper layoutSelector = new ActionBarHomeAsUpHelper();
    CacheRefreshTaskV2 infoTask;

    /**
     * Added to list positions to get playlist indexes; nothing in this class assigns it, so it
     * stays 0 and list row 3 is playlist index 3.
     */
    private int positionOffset;

    /**
     * Package-private so the receiver classes can read and replace them; statusText mirrors the
     * last text given to setTrackTitle.
     */
    Playlist playlist;
    SeekBar seekBar;
    TextView currentTimeView;
    String statusText;

    /**
     * Views are looked up lazily. onStop drops trackTitleView and seekBar, and playTrack drops
     * trackTitleView so the next updateSeekBar rewrites the title from the service.
     */
    private View infoView;
    private TextView trackTitleView;
    private TextView totalTimeView;
    private ImageView backgroundImage;
    private ImageButton playButton, pauseButton;

    /**
     * Reread from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private Audio66785$AudioServiceReceiver audioServiceReceiver;
    /**
     * Null until the service is bound and again after onDestroy; callers check it directly or
     * through isPlaybackActive(), which does.
     */
    AudioService audioService;
    private Audio66785$SetRingtoneReceiver ringtoneReceiver;
    boolean cacheBound;
    AudioCacheService cacheService;
    private CacheRefreshTaskV2 pendingLoad;

    private Toast toast = null;
    /**
     * serviceBindRequested stops onStart and playTrack from binding again while a bind is
     * outstanding; onStop resets both flags only when serviceConnected is true.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;

    /**
     * -1 until onCreate asks ActionBarHelper for the theme; used for the app title and action bar
     * styling.
     */
    int themeIndex = -1;

    boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, so runnables posted to it run on that
     * thread.
     */
    private final Handler handler = new Handler();

    private ServiceConnection playerConnection = new PlayerServiceConnection(
            this);
    private ServiceConnection cacheConnection = new CacheServiceConnection5(
            this);

    /**
     * The receivers call startBlinking on Paused and stopBlinking on Playing, Preparing and
     * Stopped.
     */
    ProgressTimer progressAnimator = new ProgressTimer(
            new BlinkRunnable3(this));
    /**
     * Posted from updateSeekBar one second ahead while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(
            this);

    /**
     * Builds the now-playing sentence: the title, then album, year and artist in parentheses with
     * empty parts skipped, then the URI when showsUri() holds; with no title the URI alone is
     * used. Title Song, album A, year 1999 and no artist give Song (A, 1999). Every path goes
     * through the listening_to format, so a null item yields that format with an empty argument.
     */
    private String formatNowPlaying(AudioItem item) {
        String nowPlayingText = "";

        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String album = item.getAlbum();
                String year = item.getYear();
                String artist = item.getArtist();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                // Parentheses appear only when at least one part exists, so a bare title gets no
                // empty ().
                if (hasAlbum || hasYear || hasArtist) {
                    StringBuilder sb = new StringBuilder(nowPlayingText);
                    sb.append(" (");
                    if (hasAlbum) {
                        sb.append(album);
                        if (hasYear) {
                            sb.append(", ");
                            sb.append(year);
                        }
                        if (hasArtist) {
                            sb.append(", ");
                            sb.append(artist);
                        }
                    } else if (hasYear) {
                        sb.append(year);
                        if (hasArtist) {
                            sb.append(", ");
                            sb.append(artist);
                        }
                    } else if (hasArtist) {
                        sb.append(artist);
                    }
                    sb.append(")");
                    nowPlayingText = sb.toString();
                }
                // When showsUri() is true the URI goes after the title text, separated by one
                // space.
                if (item.showsUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            } else {
                // Without a title the URI stands alone and showsUri() is not consulted.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = item.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Sets the track at the given position as a ringtone, notification or alarm sound. This needs
     * mounted external storage, a playlist and a valid position. Live streams are refused, and so
     * is the phone ringtone when hasPhoneRadio() is false.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        // The checks run in the order storage, playlist, index, item, track type, phone radio; the
        // first failure shows a long toast and nothing is started.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast
                                .makeText(
                                        this,
                                        getString(
                                                R.string.unable_to_set_live_stream,
                                                getRingtoneTypeName(ringtoneType)),
                                        Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneRadio()
                            && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService gets the item, the playlist's folder and the type;
                        // SetRingtoneReceiver listens for its RINGTONE_SET and ERROR actions.
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load Audio66785_playlist.json with the given max age; callers
     * pass 0 or 86400000, one day in milliseconds. PlaylistManagerReceiver handles PLAYLIST_LOADED
     * and PLAYLIST_NOT_LOADED, the second of which starts an expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.action.LOAD",
                null, this, Audio66785_PlaylistManager.class);
        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
                "Audio66785_playlist.json");
        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * The first call creates the PlaylistAdapter; later calls only swap its playlist. The list
     * argument is only tested for null and then replaced by getListView(). The scroll comes from
     * listIndex and listTop, written by savePlaybackState, with row 0 at offset 0 as the default.
     */
    void updateList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio66785));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                list = getListView();
                list.setSelectionFromTop(index, top);
            }
            // A pending sync starts track 0 when the service is stopped, or when it is paused and
            // isSamePlaylist() returned false; the flag is then cleared so this fires once.
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                boolean changed = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !changed)) {
                    playTrack(0);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    // Returns whether the given track has a file in the audio cache.
    boolean isTrackCached(String uri) {
        // False whenever the cache service is unbound, whatever is on disk; otherwise the file at
        // getPath(uri) must exist.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    // Hands a loaded playlist to the audio service, keeping the current track
    // when the service is playing a matching playlist.
    void mergeServicePlaylist(Playlist loaded) {
        // With no service playlist, loaded is handed over unchanged. Unless the service list
        // isEqualTo the activity's playlist field, it must be isSamePlaylist with loaded, or the
        // method returns without touching the service.
        if (audioService != null && loaded != null) {
            Playlist playbackPlaylist = audioService.getPlaylist();
            if (playbackPlaylist != null) {
                Playlist.prepareSync();
                if (!playbackPlaylist.isEqualTo(playlist)) {
                    if (!playbackPlaylist.isSamePlaylist(loaded)) {
                        return;
                    }
                    // The service list's own current index is kept when its item isSameItem as the
                    // service's current item; otherwise that item is searched in loaded, first as
                    // an item and then by URI.
                    int index = playbackPlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSameItem(playbackPlaylist.getItem(index),
                                    audioService.getCurrentItem())) {
                        AudioItem playbackTrack = audioService.getCurrentItem();
                        if (playbackTrack != null) {
                            index = loaded.indexOf(playbackTrack);
                            if (index == -1) {
                                index = loaded.indexOfUri(playbackTrack.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // isValidIndex() guards the index, so an unfound -1 leaves the loaded list's
                    // current track as it was.
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // Loaded takes over the service's playback state before it replaces the service's
                // playlist.
                loaded.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(loaded);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon; nothing happens when the layout has no
     * indicator.
     */
    void updateShuffleIndicator(PlayOrder orderMode) {
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            switch (orderMode) {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies the play order to both the local and the service playlist and stores it under
     * PLAYLIST_MODE. Shuffle reshuffles the local list. The service list first tries
     * hasSameOrder(playlist) to follow the local order, and shuffles itself only when that returns
     * false.
     */
    private void setShuffleMode(PlayOrder orderMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(orderMode);
            // Each switch to SHUFFLE reshuffles the local list, even one already shuffled.
            if (orderMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist nowPlaying = null;
        if (audioService != null) {
            nowPlaying = audioService.getPlaylist();
        }
        if (nowPlaying != null) {
            nowPlaying.setPlayOrder(orderMode);
            if (orderMode == PlayOrder.SHUFFLE) {
                boolean shuffled = false;
                if (playlist != null) {
                    shuffled = nowPlaying.hasSameOrder(playlist);
                }
                if (!shuffled) {
                    nowPlaying.shuffle();
                }
            }
        }
        updateShuffleIndicator(orderMode);
        // getShuffleMode and getRepeatMode read this same preferences file, so the new value wins
        // there from now on; commit() writes synchronously.
        SharedPreferences prefs = getSharedPreferences(
                "com.ixronia.nabil_alawadhy_mp3.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", orderMode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Any mode other than ONE_TRACK and ALL_TRACKS shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch (repeatMode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Applies the mode to the service, then the local playlist, the indicator and the REPEAT_MODE
     * preference; a null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences(
                "com.ixronia.nabil_alawadhy_mp3.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * One Toast is made lazily and reused, so each call changes its text rather than creating
     * another; null or empty messages are ignored.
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
     * Shows exactly one of play and pause. isPlaying is forced false unless the service holds this
     * playlist, so playback of another playlist shows play here.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlaybackActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * Sets the playlist's current index, hands the playlist to the service and sends a play intent
     * with TRACK_INDEX. The item comes from the list adapter, so one must be set; with no item or
     * no service nothing is sent, though the index already changed. Flag 1 is
     * Context.BIND_AUTO_CREATE; bound callers get an immediate seek bar refresh instead.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
            if (!serviceConnected) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, 1);
            } else {
                updateSeekBar();
            }
        }
    }

    private void setTotalTimeText(String timeStr) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeStr);
        }
    }

    void setCurrentTimeText(String timeStr) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeStr);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, so callers pass only the three TYPE_ constants.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    /**
     * statusText is set even when the view is missing, because the receivers compare it with
     * no_track to decide whether to blank the title.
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
     * The lookup has answered: the item is no longer saved as pending, so a rotation does not
     * start it again.
     */
    final void endTrackInfoLoading() {
        pendingItem = null;
    }

    /**
     * New info opens at the top of the dialog.
     */
    final void prepareTrackInfo() {
        infoScrollY = 0;
    }

    final void clearTrackInfoTask() {
        infoLoadTask = null;
    }

    /**
     * Logs the playback state after a bind, or when the progress updater finds no seek bar.
     */
    static void logStatus() {
        Log.d("Audio66785", "playback status checked");
    }

    /**
     * Publishes a playlist with this screen's id, shuffle and repeat modes but no setTracks call
     * as the manager's current playlist. The manager gets the resource arrays to expand from and
     * the file to save to. The local playlist shadows the field, so the activity's own playlist is
     * not replaced. The spinner starts now; a null build shows a toast and redraws the existing
     * list.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio66785_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setId(
                "Audio66785/playlist_388125_409637_66785").setSource(
                PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Audio66785_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio66785_track_files);
            intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio66785_track_titles);
            intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio66785_track_descriptions);
            intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio66785_track_types);
            intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
                    "Audio66785_playlist.json");
            intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The REPEAT_MODE preference wins, OFF when unset; a stored name that is not a RepeatMode
     * constant makes valueOf throw. The playlist and service fallbacks apply only if
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.ixronia.nabil_alawadhy_mp3.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String value = prefs.getString("REPEAT_MODE", RepeatMode.OFF
                    .name());
            repeatMode = RepeatMode.valueOf(value);
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL; getter and setters
     * must keep using the same file name.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.ixronia.nabil_alawadhy_mp3.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String value = prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());
            shuffleMode = PlayOrder.valueOf(value);
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlayOrder();
            } else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and its top offset in pixels, the pair setSelectionFromTop
     * takes back in updateList; row 5 scrolled 20 pixels up is stored as 5 and -20. The playback
     * state name and current index go beside them.
     */
    private void savePlaybackState() {
        int currentPosition = getListView().getFirstVisiblePosition();
        View top = getListView().getChildAt(0);
        int y = (top == null) ? 0 : top.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", currentPosition);
                editor.putInt("listTop", y);
                if (playlist != null) {
                    editor
                            .putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The prev and next buttons and every audio service broadcast depend on this test.
     */
    final boolean isPlaybackActive() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Returns true when a phone radio is present, meaning the phone type is not NONE, or when
     * no TelephonyManager is available.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager manager = (TelephonyManager) getSystemService(
                TELEPHONY_SERVICE);
        return (manager != null) ? (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) : true;
    }

    /**
     * Share text comes from the service's live title while isPrepared() holds, and otherwise from
     * the playlist's current track. The last fallback is the action bar title from ActionBarHelper.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";
        // The no_track placeholder is treated like an empty title, while the URI is still appended
        // when showsUri() holds.
        if (audioService != null && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to,
                        trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = formatNowPlaying(playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(this,
                            themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return shareIntent;
    }

    /**
     * With the refresh item present its action view becomes the progress layout; otherwise the
     * request waits in refreshSpinning until onCreateOptionsMenu calls this again.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Clears both the spinner and any waiting request.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Looks up the seek bar again each time, because onStop clears the field. It is enabled only
     * while this playlist is the one playing, and it schedules progressUpdater after 1 second
     * while isPlaying() holds.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaybackActive()) {
                seekBar.setEnabled(true);
                // Until the service is prepared the bar only goes to 0; duration, position and
                // times wait for a later call.
                if (audioService.isPrepared()) {
                    // The max is the duration, so service positions and POSITION_CHANGED values
                    // map straight onto the bar.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int current = audioService.getPosition();
                    // A position or duration of -1 is shown as 0 and 0:00 rather than formatted.
                    if (current != -1) {
                        seekBar.setProgress(current);
                        setCurrentTimeText(TimeFormatter.format(current));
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
                    // The updater is queued only while playing; the Playing broadcast calls this
                    // method again to restart it.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Each call attaches a new listener, replacing the previous one.
                seekBar
                        .setOnSeekBarChangeListener(new ProgressSeekBarListenerV2(
                                this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The save intent carries only the file name, so the playlist is published as the manager's
     * current one first.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.action.SAVE",
                null, this, Audio66785_PlaylistManager.class);
        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
                "Audio66785_playlist.json");
        Audio66785_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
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

    /**
     * Play, pause and stop go to the service whenever it is bound; prev and next go to it only
     * when isPlaybackActive(), and otherwise move this playlist's current index and redraw the
     * rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(
                            audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    // Play resumes at the playlist's current index, or 0 without a playlist;
                    // handing over the playlist first makes the index refer to this list.
                    int trackIndex = (playlist != null) ? playlist
                            .getCurrentIndex() : 0;
                    intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra(
                            "com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio66785");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlaybackActive()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaybackActive()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles, and any non-SEQUENTIAL mode counts as on.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each
                // step.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
                }
            }
        }
    }

    /**
     * Items from onCreateContextMenu use the list position as id and the action as group, so
     * position plus positionOffset is the playlist index. onCreateContextMenu adds groups 1, 2, 3,
     * 4 and 6. Id -1 and unknown groups go to the default handler; every group handled here
     * returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;

        int itemId = item.getItemId();
        if (itemId != -1) {
            int position = positionOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    // The enable flags are checked again here as well as when the menu is built.
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Shares the chosen row's formatted text, not the live title that
                    // buildShareIntent uses.
                    if (shareEnabled) {
                        String nowPlayingText;
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                nowPlayingText = formatNowPlaying(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getAppTitle(
                                                    this,
                                                    themeIndex));
                                }
                                shareIntent = new Intent(
                                        Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent
                                        .putExtra(
                                                Intent.EXTRA_TEXT,
                                                nowPlayingText);
                            } else {
                                Toast
                                        .makeText(
                                                this,
                                                R.string.error_could_not_get_selected_item,
                                                Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Dialog 3 does the work: onPrepareDialog reads pendingItem and starts
                            // the lookup.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Queue a download request that starts playback when done.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Only downloadable items that are not live streams (per isDownloadable()
                        // and isLiveStream()) are queued.
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent with FROM_URI and AUTOPLAY starts the service, so the request
                            // still goes out while unbound.
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(),
                                        false, true);
                            } else {
                                Intent cacheIntent
                                        = new Intent(
                                        "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent
                                        .putExtra(
                                                "com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI",
                                                audioItem.getUri());
                                cacheIntent
                                        .putExtra(
                                                "com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY",
                                                true);
                                startService(cacheIntent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio66785");
                        }
                    }
                    break;
                case 12:
                    // Queue a download request.
                    if (playlist != null) {
                        // Same as group 11 except false takes the place of true, in download()'s
                        // last argument and in AUTOPLAY, and no analytics event is sent.
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(),
                                        false, false);
                            } else {
                                Intent cacheIntent
                                        = new Intent(
                                        "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent
                                        .putExtra(
                                                "com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI",
                                                audioItem.getUri());
                                cacheIntent
                                        .putExtra(
                                                "com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY",
                                                false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; there is no intent path.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both start playback at the chosen row.
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio66785");
                    break;
                case 15:
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio66785");
                    break;
                case 16:
                    // Pause, like stop and reset below, acts only when the row is the current
                    // track of the playlist the service holds.
                    if (audioService != null && playlist != null) {
                        boolean playingTrack = playlist.isSamePlaylist(audioService
                                .getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (playingTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean playingTrack = playlist.isSamePlaylist(audioService
                                .getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (playingTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    // For the current track this rewinds to 0 and zeroes its cached progress; for
                    // another row it zeroes only cached progress, which needs the cache service.
                    // Rows are redrawn only if something was reset.
                    if (audioService != null && playlist != null) {
                        boolean playingTrack = playlist
                                .isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        boolean didReset = false;
                        if (playingTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            didReset = true;
                            if (cacheService != null) {
                                cacheService.setProgress(
                                        playlist.getItemUri(position), 0);
                            }
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            didReset = true;
                        }
                        if (didReset) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Queue a cache removal request.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // As in group 11, the bound service is called directly, with a DELETE
                            // intent as the fallback.
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem
                                        .getUri());
                            } else {
                                Intent cacheIntent
                                        = new Intent(
                                        "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent
                                        .putExtra(
                                                "com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI",
                                                audioItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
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
        // Inflates the controls, wires the buttons, applies theme and background, restores saved
        // state, then gets the playlist. With the manager idle, an expandable playlist is
        // requested through it and arrives later via PlaylistManagerReceiver, while a plain one is
        // built and shown here. With the manager busy, only flags and spinner are restored.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflated
                        .findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A parse failure leaves the layout's own text colour.
                        textView.setTextColor(ColorParser
                                .parse("#bebebe"));
                    } catch (IllegalArgumentException e) { }
                }
            }
        }
        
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
        
        View repeatButton= findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        
        Analytics.init(this);
        
        // The theme id is fetched once and reused by onStart and by the share fallback text.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    layoutSelector.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) this
                .findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio66785_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean previouslyStarted = false;
        // Restores the info dialog's data and the title; a saved pendingItem marks a lookup that
        // had started, which forces max age 0 below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                previouslyStarted = true;
            }
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Load saved playlist if possible.
        pendingPlaylistSync = false;
        // When isLoading(this) is false, expandable playlists are loaded through the manager. An
        // open info dialog or an in-flight info request forces maxAge 0, and otherwise a
        // one-day-old file is accepted. Non-expandable playlists are built synchronously.
        if (!Audio66785_PlaylistManager.isLoading(this)) {
            // Playlist.isExpandable decides from the type and file arrays whether the manager path
            // is used.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio66785_track_types,
                    R.array.Audio66785_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || previouslyStarted ? 0
                        : 86400000L);
            } else {
                this.playlist = new PlaylistBuilder(this).setId(
                        "Audio66785/playlist_388125_409637_66785").setTracks(
                        this, R.array.Audio66785_track_files,
                        R.array.Audio66785_track_titles,
                        R.array.Audio66785_track_descriptions,
                        R.array.Audio66785_track_types).setSource(
                        PlaylistSource.AUTOMATIC).setPlayOrder(
                        getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                updateList(list);
            }
        } else {
            // While the manager is busy no request is sent; a fresh start works the flags out
            // again, and otherwise the restored values stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio66785_track_types,
                        R.array.Audio66785_track_files);
                needRefreshAction = playlistExpandable;
            }
            boolean loading = Audio66785_PlaylistManager.isExpanding(this);
            // The spinner shows during an expansion; PLAYLIST_EXPANDED or ERROR_EXPANDING hides
            // it.
            if (loading) {
                showRefreshProgress();
            }
        }
        
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AppSetup.init(this);
        Display dpy = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (dpy != null) {
            displayRotation = dpy.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is built only for a valid playlist index. Each item id is the raw list
        // position, which onContextItemSelected offsets again. The ringtone entry also needs
        // hasPhoneRadio(), and the info entry needs a non-null item.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneRadio()) {
                menu.add(1,
                        info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu
                        .add(2, info.position, 0,
                                R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);

            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 comes from DialogFactory, 2 is track info and 3 the progress dialog shown while
        // info loads. The activity keeps each dialog once built and onPrepareDialog refills it on
        // every show; infoView is kept for onPrepareDialog and onSaveInstanceState.
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // Set up the track info dialog.
                LayoutInflater factory = LayoutInflater.from(this);
                infoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(infoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogOkReset(this))
                        .setOnCancelListener(
                                new DialogCancelReset(this)).create();
                break;
            case 3:
                // Set up the progress dialog while fetching track info.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(
                        R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new TaskCancelListenerV2(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider gets an intent built from the track playing at menu creation. The
        // refresh item stays only when needRefreshAction holds, and a waiting spinner request is
        // applied once the item exists.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider
                        = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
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
        // Cancels the info lookup, forgets the pending item and the service, and clears the
        // background view's drawables so it stops referencing them.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService lastService = audioService;
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a row plays it at row plus positionOffset; negative indexes are ignored.
        int startAtIndex = position + positionOffset;
        if (startAtIndex >= 0) {
            playTrack(startAtIndex);
            Analytics.trackEvent("Audio", "Play", "Audio66785");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh saves the scroll first so updateList can restore it when the new playlist
        // arrives. Shuffle items leave handled false, so ActionBarHelper and the default handler
        // still see them; repeat items count as handled only with a playlist.
        boolean handled = false;
        int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        } else if (itemId == R.id.refresh) {
            savePlaybackState();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio66785");
            Analytics.logEvent("Audio", "Refresh", null);
            handled = true;
        } else if (itemId == R.id.share) {
            startActivity(buildShareIntent());
            handled = true;
        } else if (itemId == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService lastService = audioService;
            }
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
        } else if (itemId == R.id.shuffle_mode_on) {
            setShuffleMode(PlayOrder.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        return handled || ActionBarHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Keeps listIndex and listTop current for the next updateList.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 shows the title, or track_has_no_title when empty, and each of artist, album,
        // year, shoutcast and description with heading and divider only when non-empty. Dialog 3
        // picks a lookup by item kind: RemoteTrackInfoTask on the URI for live streams,
        // MetadataTask on an opened asset for assets, FileInfoTask on the URI otherwise.
        // infoLoadTask holds it so onDestroy can cancel it.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Update the track info dialog.
            TextView textView;
            View view;
            if (showingTrackInfo && infoView != null) {
                textView = (TextView) infoView
                        .findViewById(R.id.title_text);
                if (textView != null) {
                    if (infoTitle != null && infoTitle.length() > 0) {
                        textView.setText(infoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                view = infoView.findViewById(R.id.artist_heading);
                View divider = infoView.findViewById(R.id.artist_line);
                textView = (TextView) infoView
                        .findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = infoView.findViewById(R.id.album_heading);
                divider = infoView.findViewById(R.id.album_line);
                textView = (TextView) infoView
                        .findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = infoView.findViewById(R.id.year_heading);
                divider = infoView.findViewById(R.id.year_line);
                textView = (TextView) infoView
                        .findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = infoView.findViewById(R.id.shoutcast_heading);
                divider = infoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) infoView
                        .findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = infoView
                        .findViewById(R.id.description_heading);
                divider = infoView.findViewById(R.id.description_line);
                textView = (TextView) infoView
                        .findViewById(R.id.description_text);
                if (infoDescription != null
                        && infoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView) infoView
                                .findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posting defers the scroll until after this call returns and the new
                            // content is set.
                            scroller
                                    .post(new ScrollToPositionRunnableV2(
                                            this, scroller));
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    pendingItem = audioItem;
                    ShowTrackInfoCallback2 callback
                            = new ShowTrackInfoCallback2(
                            this, audioItem);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(
                            callback);
                    infoLoadTask = task;
                    task.execute(audioItem.getUri());
                } else {
                    pendingItem = audioItem;
                    MediaMetadataInfoCallback callback
                            = new MediaMetadataInfoCallback(
                            this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataTask task = new MetadataTask(
                                callback);
                        infoLoadTask = task;
                        try {
                            // Asset names are relative to the playlist's folder: folder audio and
                            // URI t1.mp3 open audio/t1.mp3, and an empty or null folder uses the
                            // URI alone.
                            String filename = audioItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }

                            AssetFileDescriptor assetFile = getAssets()
                                    .openFd(filename);
                            task.execute(assetFile);
                        } catch (IOException e) {
                            // An asset that cannot be opened clears the task and pending item and
                            // reports through the handler instead of from inside this callback.
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable4(
                                        this, audioItem));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(
                                callback);
                        infoLoadTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no pending item the failure runnable is posted and the case is logged.
                if (handler != null) {
                    handler.post(new TrackInfoFailedRunnable(this));
                }
                Analytics
                        .logEvent("Audio", "Show Track Info",
                                "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepare(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The checked submenu items follow the stored preferences, not the playlist's own modes.
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleMenu = shuffleModeItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem item = null;
                PlayOrder currentShuffle = getShuffleMode();
                if (currentShuffle == PlayOrder.SEQUENTIAL) {
                    item = shuffleMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    item = shuffleMenu.findItem(R.id.shuffle_mode_on);
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatMenu = repeatModeItem.getSubMenu();
            if (repeatMenu != null) {
                MenuItem item = null;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        item = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        item = repeatMenu
                                .findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        item = repeatMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        item = repeatMenu.findItem(R.id.repeat_mode_off);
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
        // Only expandable playlists react: EXPANDED from the manager starts a new expansion, SAVED
        // a load accepting a one-day-old file, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Audio66785_PlaylistManager
                    .readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart; the list state read here is applied in onResume.
        super.onRestoreInstanceState(savedInstanceState);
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreate and onRestoreInstanceState read these keys, so both sides must rename together.
        // The dialog's scroll offset is read from the live view only while it is showing;
        // otherwise no offset is stored and onCreate reads 0.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && infoView != null) {
            View v = infoView.findViewById(R.id.scrollview);
            if (v != null) {
                infoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Rereads the player type, binds the service once, registers the three receivers onStop
        // removes, and refreshes the seek bar. Receiver fields are null after onStop, so each
        // start registers fresh ones; each filter lists exactly the actions its receiver tests.
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(),
                themeIndex);
        // Preference may have changed since the last onStart() call.
        playerType = PodcastPreferences.getPlayerType(this);

        // A bind goes out only when neither connected nor already requested; PLAYER_TYPE 0 matches
        // the value the play button sends.
        if (!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent service = new Intent(
                    "com.ixronia.nabil_alawadhy_mp3.audio.action.START", null, this,
                    AudioService.class);
            service.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE",
                    0);
            bindService(service, playerConnection, 1);
        }
        
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio66785$AudioServiceReceiver(
                    this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio66785$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio66785$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        updateSeekBar();
        Analytics.startSession(this, "Audio");
    }

    /**
     * Saves an expandable playlist unless isSaving(this) returns true. It cancels pending work,
     * unbinds and unregisters everything registered in onStart, and drops view references that may
     * go stale.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable
                && !Audio66785_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (pendingLoad != null) {
            pendingLoad.cancel(true);
            pendingLoad = null;
        }

        // The flags reset only after an actual unbind; a bind still pending keeps
        // serviceBindRequested true.
        if (serviceConnected) {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBindRequested = false;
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
        
        // updateSeekBar and setTrackTitle look these views up again on next use.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService lastService = audioService;
    }

}
