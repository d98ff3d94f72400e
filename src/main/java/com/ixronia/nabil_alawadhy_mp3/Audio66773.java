/*
 * Shows one fixed audio playlist as a list and drives playback through a bound AudioService, with
 * play, pause, stop, previous, next, shuffle and repeat controls. The playlist is built straight
 * from resource arrays or, when those arrays make it expandable, obtained from a playlist manager
 * service that loads, expands and saves it and answers by broadcast. onStart binds the service and
 * registers three receivers that update the views; onStop saves, unbinds and unregisters them, and
 * drops the cached views. Repeat mode and play order persist in shared preferences and are read
 * back on every query. Long-press menus set ringtones, share, download and show track info through
 * dialogs and background tasks.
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
import android.media.AudioManager;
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

public class Audio66773 extends SherlockListActivity implements View.OnClickListener {

  /**
   * Handed to the service as its auto-play flag when the playback connection is made. Shared by
   * every instance because it is static, so its value outlives a single activity.
   */
  static boolean autoPlayOnStart = true;
  /**
   * Static, so one helper serves every instance; onCreate asks it whether the action bar uses
   * home-as-up for the "list" screen.
   */
  private static ActionBarHomeAsUpHelper actionBarHelper = new ActionBarHomeAsUpHelper();
  /**
   * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and the share text
   * uses it to find the app title.
   */
  int themeId = -1;
  /**
   * The playlist shown in the list; null until onCreate builds it or the playlist manager receiver
   * installs a loaded or expanded one.
   */
  Playlist playlist;
  PlaylistLoadTask playlistTask;
  TrackInfoTask trackInfoTask;
  private int displayRotation = -1;
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Created on first use by showToast and reused afterwards, so quick toggles replace one toast's
   * text instead of stacking several toasts.
   */
  private Toast toast = null;
  boolean serviceReady;
  /**
   * List scroll state taken in onRestoreInstanceState and applied once, then cleared, in onResume.
   */
  private Parcelable listState;
  private ImageView backgroundImage;
  private TrackInfoTask loadTask;
  /**
   * Saved and restored across recreation; onPrepareDialog fills the info dialog only while it is
   * true.
   */
  boolean showingTrackInfo;
  private View trackInfoView;
  /**
   * Scroll offset of the info dialog; prepareTrackInfoDialog sets it to 0 for new info, and
   * onSaveInstanceState records the live value while the dialog is shown.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info lookup is pending; saved in the instance state, and its presence in onCreate
   * makes the playlist load accept a saved playlist of any age.
   */
  AudioItem trackInfoItem;
  /**
   * These view fields are looked up lazily by their setters; onStop and playTrack set
   * trackTitleView to null, which also makes updateSeekBar fetch the title from the service again.
   */
  private TextView trackTitleView;
  private TextView timeTotal;
  SeekBar seekBar;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Package-visible because the service receiver shows it again after the pause blink ends.
   */
  TextView timeCurrent;
  /**
   * Last title passed to setTrackTitle; the receiver compares it with the no-track message, and it
   * is saved across recreation.
   */
  String statusText;
  /**
   * The refresh menu item, present only while needRefreshAction is true; showRefreshProgress puts
   * an indeterminate progress view into it.
   */
  private MenuItem refreshItem;
  private boolean retainingInstance;
  /**
   * True when progress was requested before the menu item existed; onCreateOptionsMenu shows the
   * progress once the item is created.
   */
  private boolean refreshInProgress;
  /**
   * Keeps the refresh item in the options menu; set to true for expandable playlists.
   */
  private boolean needRefreshAction;
  private boolean playlistIsExpandable;
  private Audio66773$AudioServiceReceiver audioServiceReceiver;
  private Audio66773$PlaylistManagerReceiver playlistManagerReceiver;
  private Audio66773$SetRingtoneReceiver setRingtoneReceiver;
  /**
   * Null while the cache service is not connected; every use checks it, and downloads and deletes
   * then fall back to intents sent to AudioCacheService.
   */
  AudioCacheService audioCacheService;
  private ServiceConnection cacheConnection = new CacheServiceConnectionB(this);
  /**
   * serviceBindRequested keeps onStart and playTrack from calling bindService a second time before
   * serviceBound becomes true; onStop resets both.
   */
  boolean serviceBound = false;
  private boolean serviceBindRequested = false;
  /**
   * These flags gate the context menu entries and actions; all start enabled.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationSoundEnabled = true;
  private boolean alarmSoundEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  boolean blinkVisible = false;
  private final Handler handler = new Handler();
  /**
   * The blink runnable drives the paused-time blink; the receivers call startBlinking and
   * stopBlinking on this timer.
   */
  ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnableB(this));
  /**
   * Posted by updateSeekBar one second ahead while the service is playing.
   */
  Runnable progressRunnable = new ProgressUpdateTask(this);
  private ServiceConnection serviceConnection = new PlaybackServiceConnectionB(this);
  /**
   * Added to every adapter position to get a playlist index; with its default of 0 the two are
   * equal.
   */
  private int listOffset;
  AudioService audioService;
  boolean pendingScroll;

  /**
   * Construct the now-playing string from the AudioItem.
   *
   * @param item The AudioItem being played.
   *
   * @return The now-playing text.
   */
  private String buildNowPlayingText(AudioItem item) {

    // The text is the title followed by any of the artist, album and getYear values in
    // parentheses, then the location when showsUri is true, all wrapped in the listening_to
    // string. For example, title "Song", artist "Ann", no album and year "1999" give "Song (Ann,
    // 1999)". Without a title, only the location is used, or an empty string.
    String itemText;
    if (item != null) {
      itemText = item.getTitle();
      if ((itemText == null) || (itemText.length() <= 0)) {
        // There's no title - fall back on the track location.
        itemText = item.getUri();
        if ((itemText == null) || (itemText.length() <= 0)) {
          itemText = "";
        } else {
          itemText = item.getUri();
        }
      } else {
        // Add any available extras: Artist, Album, Year.
        String artist = item.getArtist();
        String album = item.getAlbum();
        String genre = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasGenre = (genre != null) && (genre.length() > 0);
        if (hasArtist || hasAlbum || hasGenre) {
          // Append these extras to the track title as: Title (T, A, G)
          itemText += " (";
          if (hasArtist) {
            itemText += artist;
            if (hasAlbum) {
              itemText += ", " + album;
            }
            if (hasGenre) {
              itemText += ", " + genre;
            }
          } else if (hasAlbum) {
            itemText += album;
            if (hasGenre) {
              itemText += ", " + genre;
            }
          } else if (hasGenre) {
            itemText += genre;
          }
          // Only the values present are listed, joined by ", ", so there are never empty slots or
          // leading commas.
          itemText += ")";
        }
        // If we are playing a playlist, append its location to the track title.
        if (item.showsUri()) {
          // The space is added only when text precedes the location.
          if (itemText.length() > 0) {
            itemText += " ";
          }
          itemText += item.getUri();
        }
      }
    } else {
      itemText = "";
    }

    // Every branch ends here, so even a null item gets the listening_to wrapper, with an empty
    // argument.
    return this.getString(R.string.listening_to, itemText);

  }

  /**
   * Set the selected song as a ringtone, a notification sound, or an alarm
   * sound.
   *
   * @param listPosition The selected song.
   * @param type         The type of sound: 1 (ringtone), 2 (notification
   *                     sound) or 4 (alarm sound).
   */
  private void setAsRingtone(int listPosition, int type) {

    // The checks run in order: external storage mounted, a playlist, a valid index, not a live
    // stream, and for type 1 a device with telephony. Each failure shows its own long toast, and
    // only when all pass is SetRingtoneService started with the item, the playlist folder and the
    // type.
    String state = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(listPosition)) {
          item = playlist.getItem(listPosition);
        }
        if (item != null) {
          if (item.getTrackType().isLiveStream()) {
            // getRingtoneTypeName throws for any type other than 1, 2 or 4; every caller here
            // passes one of those.
            String typeName = getRingtoneTypeName(type);
            String message = getString(R.string.unable_to_set_live_stream,
                typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
          } else {
            // A device without a phone radio cannot take a ringtone, but notification and alarm
            // sounds are still allowed.
            if (!hasTelephony() && (type == 1)) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                  Toast.LENGTH_LONG).show();
            } else {
              Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);

              ringtoneIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM", item);
              ringtoneIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER", 
                  playlist.getFolder());
              ringtoneIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE", 
                  type);

              // The service works on its own; its RINGTONE_SET or ERROR broadcast reaches
              // SetRingtoneReceiver while the activity is started.
              startService(ringtoneIntent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      // There's no external storage mounted.
      String typeName = getRingtoneTypeName(type);
      String message = getString(R.string.unable_to_set_no_external_storage,
          typeName);
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Tells the playlist manager to load the cached playlist, if any.
   *
   * @param maxPlaylistAge The longest acceptable age of the cached playlist.
   */
  private void loadPlaylist(long maxPlaylistAge) {

    // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the receiver then installs
    // the playlist or starts an expansion.
    Intent managerIntent = new Intent(
        "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.action.LOAD", null, this, 
        Audio66773_PlaylistManager.class);
    // loadPlaylist, expandPlaylist and savePlaylist use the same file name; a different name in
    // any one of them would stop a saved playlist from being found again.
    final String playlistFileName = "Audio66773_playlist.json";

    managerIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", playlistFileName);
    managerIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 
        maxPlaylistAge);

    startService(managerIntent);

  }

  /**
   * Update the playlist list display.
   */
  void updateListView(ListView listView) {

    // Does nothing without a list view, including the position restore and the pending play below.
    if (listView != null) {
      // The first call creates the adapter; later calls give the existing adapter the current
      // playlist, keeping the same adapter instance.
      if (getListAdapter() == null) {
        PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_audio66773);

        setListAdapter(adapter);
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      // Post-adapter aware position restoration.
      SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
      if (prefs != null) {
        // Restores the row index and pixel offset that saveListPosition stored in this activity's
        // private preferences; with nothing stored, 0 and 0 put the first row at the top.
        final int listIndex = prefs.getInt("listIndex", 0);
        final int listTop = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      // One-shot request, cleared once playlist and service both exist: track 0 starts only when
      // the service is stopped, or paused on another list; otherwise playback is left alone.
      if (pendingScroll && (playlist != null) && (audioService != null)) {
        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() 
            || (audioService.isPaused() && !isCurrent)) {
          playTrack(0);
        }
        pendingScroll = false;
      }
    }

  }

  /**
   * Update the playlist mode options menu image according to current settings.
   *
   * @param order The current playlist mode.
   */
  void updateShuffleIndicator(PlayOrder order) {

    // Any order other than SHUFFLE shows the off icon; a null order would throw when the switch
    // reads it.
    final ImageView image = (ImageView) 
        findViewById(R.id.indicator_shuffle);

    if (image != null) {
      switch (order) {
        case SEQUENTIAL:
          image.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          image.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          image.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }

  }

  /**
   * Changes the current order in which tracks are played.
   *
   * @param order   The order in which tracks will be played.
   * @param message A message to display when the order is changed.
   */
  private void setPlaylistMode(PlayOrder order, String message) {

    // Update the model according to the new selected mode.
    if (playlist != null) {
      // The activity's list is reshuffled every time SHUFFLE is chosen, even if it was already
      // shuffled.
      playlist.setPlayOrder(order);
      if (order == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }
    // The service's list gets the same order but is reshuffled only when there is no activity list
    // or hasSameOrder reports that it differs, so it otherwise keeps the order just produced
    // above.
    Playlist servicePlaylist = (audioService != null)
        ? audioService.getPlaylist() : null;
    if (servicePlaylist != null) {
      servicePlaylist.setPlayOrder(order);
      if (order == PlayOrder.SHUFFLE) {
        if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
          servicePlaylist.shuffle();
        }
      }
    }
    
    // Update the playlist mode indicator.
    updateShuffleIndicator(order);
    
    // Store the playlist mode in shared preferences.
    SharedPreferences prefs = 
        getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Activity.MODE_PRIVATE);
    // Stored as the enum name under PLAYLIST_MODE; getPlaylistMode parses it back with valueOf, so
    // renaming a PlayOrder constant would make saved values fail to parse.
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", order.name());
        editor.commit();
      }
    }
    // The options menu passes null here, so only the tap on the shuffle indicator shows a toast.
    if ((message != null) && (message.length() > 0)) {
      // Tell the user what just happened.
      showToast(message);
    }
    
  }

  /**
   * Update the repeat mode options menu image according to current settings.
   *
   * @param mode The current repeat mode.
   */
  void updateRepeatIndicator(RepeatMode mode) {

    // Any mode outside the three known ones shows the off icon.
    final ImageView image = (ImageView) 
        findViewById(R.id.indicator_repeat);
    
    if (image != null) {
      switch (mode) {
        case OFF:
          image.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          image.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          image.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        default:
          image.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
    
  }

  /**
   * Changes the current repeat mode.
   *
   * @param mode    The new repeat mode.
   * @param message A message to display when the mode is changed.
   */
  private void setRepeatMode(RepeatMode mode, String message) {

    // The service and playlist are updated first, then the icon and preferences; getRepeatMode
    // reads the preferences, so they decide what the menus and the repeat cycle see next.
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    
    updateRepeatIndicator(mode);
    
    // Store the repeat mode in shared preferences.
    SharedPreferences prefs = 
        getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Activity.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      // Tell the user what just happened.
      showToast(message);
    }
    
  }

  /**
   * Display a message, reusing a single Toast.
   *
   * @param message The message to display.
   */
  private void showToast(String message) {

    if ((message != null) && (message.length() > 0)) {
      // Null or empty messages are ignored; otherwise the one toast is reused with new text.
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
   * Updates the state of the Play/Pause buttons.
   * 
   * @param playing True if playing, false if paused or stopped.
   */
  void updatePlayPauseButtons(boolean playing) {

    // Pause shows only when playing is true and the service plays this list; in every other case
    // Play shows. For example, playing=true while the service plays another playlist still shows
    // Play. When both buttons are found, exactly one is visible after each call.
    boolean enablePlay = playing && isPlayingCurrentPlaylist();

    // Update the Play button visibility.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (enablePlay) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    // Update the Pause button visibility.
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (enablePlay) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }

  }

  /**
   * @return True if the audio cache holds a file for the given track location.
   */
  boolean isCached(String uri) {

    // False without a connected cache service or with a null or empty location; otherwise true
    // only if the file at the path the cache service gives for this location exists on disk.
    return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
        && new File(audioCacheService.getPath(uri)).exists();

  }

  /**
   * Selects a track in the current playlist and starts playback.
   *
   * @param position The position of the selected track in the playlist.
   */
  private void playTrack(int position) {

    // The index is set on the playlist before the list goes to the service, so the service sees
    // this track selected.
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    // The adapter must already exist (updateListView creates it), because the item is read from it
    // rather than from the playlist.
    AudioItem item = (AudioItem) getListAdapter().getItem(position);
    if ((item != null) && (audioService != null)) {
      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      // Auto-play is turned off and playback is requested explicitly with TRACK_INDEX; starting
      // the service as well as binding keeps it running after the activity unbinds in onStop.
      audioService.setAutoPlay(false);
      Intent playStreamIntent = new Intent(audioService.getPlayAction(), null, 
          this, audioService.getClass());
      playStreamIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", position);
      this.startService(playStreamIntent);
      // Clearing the cached title view makes the next updateSeekBar fetch the title from the
      // service.
      trackTitleView = null;
      // When not yet bound, a bind is requested and no seek bar update is made here; when bound,
      // the seek bar is refreshed at once.
      if (!serviceBound) {
        serviceBindRequested = true;
        bindService(playStreamIntent, serviceConnection, 
            Context.BIND_AUTO_CREATE);
      } else {
        updateSeekBar();
      }
    }

  }

  /**
   * Hands the given playlist to the audio service, keeping the service's
   * current track selected when the service plays the same list.
   *
   * @param newPlaylist The playlist to hand to the service.
   */
  void syncServicePlaylist(Playlist newPlaylist) {

    // Nothing happens without a service or a new playlist; with no playlist in the service, the
    // new one is handed over directly.
    if ((audioService != null) && (newPlaylist != null)) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepareSync();
        // The service's list is compared with the activity's current playlist field, not with
        // newPlaylist. If they differ and the service plays another playlist altogether, the
        // method returns without touching the service.
        if (!servicePlaylist.isEqualTo(playlist)) {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // When the service's index is -1 or no longer points at its current item, the item is
          // searched in the new list, first as an item and then by location. For example, a
          // service playing the track at index 3 of the old list, now at index 5, leaves the new
          // list at index 5. A failed search gives -1, which isValidIndex rejects, so the new
          // list's index stays as it was.
          int serviceIndex = servicePlaylist.getCurrentIndex();
          if ((serviceIndex == -1)
              || !AudioItem.isSameItem(servicePlaylist.getItem(serviceIndex), audioService.getCurrentItem())) {
            // Find the service's current item in the new playlist.
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              serviceIndex = newPlaylist.indexOf(currentItem);
              if (serviceIndex == -1) {
                serviceIndex = newPlaylist.indexOfUri(currentItem.getUri());
              }
            } else {
              serviceIndex = -1;
            }
          }
          if (newPlaylist.isValidIndex(serviceIndex)) {
            newPlaylist.setCurrentIndex(serviceIndex);
          }
        }
        // The new list takes over the service's playback state so rows can draw it.
        newPlaylist.setPlaybackState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refreshPlaylist();
    }

  }

  /**
   * Sets the total playing time text view label.
   *
   * @param label A text view label.
   */
  private void setTotalTime(String label) {

    // Looked up once and cached; a missing view silently skips the update.
    if (timeTotal == null) {
      timeTotal = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotal != null) {
      timeTotal.setText(label);
    }

  }

  /**
   * Returns the Ringtone type as a string for error reporting.
   *
   * @param type Tone type
   *
   * @return Ringtone type name.
   */
  private String getRingtoneTypeName(int type) {

    String typeName = "";

    // 1, 2 and 4 are the only accepted types; any other value throws IllegalArgumentException.
    switch (type) {
      case 1:
        typeName = getString(R.string.ringtone);
        break;
      case 2:
        typeName = getString(R.string.notification_sound);
        break;
      case 4:
        typeName = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    return typeName;

  }

  /**
   * Sets the playing time text view label.
   *
   * @param label A text view label.
   */
  void setCurrentTime(String label) {

    // Looked up once; the receiver relies on this to set "0:00" even when the view was never shown
    // before.
    if (timeCurrent == null) {
      timeCurrent = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrent != null) {
      timeCurrent.setText(label);
    }

  }

  /**
   * Updates the track title field in the UI.
   *
   * @param title The new track title to show.
   */
  final void setTrackTitle(String title) {

    // Keep the track title so it can be saved and restored.
    statusText = title;
    // statusText is updated even when the view is not found, so saved state and the receiver's
    // comparisons follow the last title requested.
    if (trackTitleView == null) {
      trackTitleView = (TextView) 
          findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }

  }

  /**
   * Uses the playlist manager to expand the playlist.
   */
  final void expandPlaylist() {

    // Builds a playlist with the fixed id and the current modes, puts it in the manager's static
    // holder, and sends the resource array ids the manager uses for the tracks.
    // SAVE_AFTER_EXPANDING has the result stored under the same file. The answer arrives as
    // PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING, and both end the progress shown here.
    Intent managerIntent = new Intent(
        "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Audio66773_PlaylistManager.class);

    String playlistFileName = "Audio66773_playlist.json";
    // Same id as the list built in onCreate, so both routes produce a playlist with one identity.
    Playlist themePlaylist = new PlaylistBuilder(this)
        .setId("Audio66773/playlist_388125_409637_66773")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlayOrder(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(this.getClass().getName())
        .build();

    // If the builder yields null, a toast is shown and the list is redrawn with the current
    // playlist.
    if (themePlaylist != null) {
      Audio66773_PlaylistManager.setCurrentPlaylist(themePlaylist);
      managerIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66773_track_files);
      managerIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66773_track_titles);
      managerIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66773_track_descriptions);
      managerIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio66773_track_types);
      managerIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", playlistFileName);
      managerIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(managerIntent);
      // Either shows the spinner in the refresh item or, if the menu does not exist yet, remembers
      // to show it.
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListView(getListView());
    }

  }

  // -----------------------------------------------------------------------------------------------
  //  ACCESSORS
  // -----------------------------------------------------------------------------------------------

  /**
   * Get the current repeat mode.
   */
  final RepeatMode getRepeatMode() {

    // The stored REPEAT_MODE name wins; with nothing stored, the default OFF is parsed, and the
    // playlist and then the service are consulted only if the mode is still null. A stored name
    // that is not a RepeatMode makes valueOf throw.
    RepeatMode mode = null;
    SharedPreferences prefs = this.getSharedPreferences(
        "com.ixronia.nabil_alawadhy_mp3.AudioActivity", Activity.MODE_PRIVATE);
    if (prefs != null) {
      mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", 
          RepeatMode.OFF.name()));
    }
    if (mode == null) {
      // We don't have a repeat mode saved in shared preferences.
      if (playlist != null) {
        mode = playlist.getRepeatMode();
      } else if (audioService != null) {
        mode = audioService.getRepeatMode();
      } else {
        mode = RepeatMode.OFF;
      }
    }

    return mode;

  }

  /**
   * Get the current play order. 
   */
  final PlayOrder getPlaylistMode() {

    // Same lookup as getRepeatMode, with SEQUENTIAL as the stored default.
    PlayOrder order = null;
    SharedPreferences prefs = this.getSharedPreferences(
        "com.ixronia.nabil_alawadhy_mp3.AudioActivity", Activity.MODE_PRIVATE);
    if (prefs != null) {
      order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", 
          PlayOrder.SEQUENTIAL.name()));
    }
    if (order == null) {
      // We don't have a play order saved in shared preferences.
      if (playlist != null) {
        order = playlist.getPlayOrder();
      } else if (audioService != null) {
        order = audioService.getPlayOrder();
      } else {
        order = PlayOrder.SEQUENTIAL;
      }
    }

    return order;

  }

  /**
   * Save the current list position.
   */
  private void saveListPosition() {

    // Records the first visible row and its top pixel offset, which is negative when the row is
    // partly scrolled off. For example, row 12 at -30 reopens with row 12 shifted 30 pixels up. An
    // empty list stores 0 for the offset.
    final int listIndex = this.getListView().getFirstVisiblePosition();
    View topView = this.getListView().getChildAt(0);
    final int listTop = (topView == null) ? 0 : topView.getTop();
    SharedPreferences prefs = this.getPreferences(Activity.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);
        // Save the playlist state, too.
        if (playlist != null) {
          // Playback state and current index go into the same per-activity preferences, separate
          // from the shared AudioActivity file that holds the modes.
          editor.putString("playerState", playlist.getPlaybackState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }

  }

  /**
   * @return True if the service is playing this playlist.
   */
  final boolean isPlayingCurrentPlaylist() {

    // False whenever the service or the playlist is missing; otherwise playlist decides through
    // isSamePlaylist.
    return ((audioService != null)
        && (playlist != null)
        && (playlist.isSamePlaylist(audioService.getPlaylist())));

  }

  /**
   * @return True if the device has telephony.
   */
  private boolean hasTelephony() {

    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
        Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as having telephony, so only an explicit PHONE_TYPE_NONE
    // blocks ringtones.
    return (telephonyManager == null)
        || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

  }

  /**
   * Create the intent to share the currently playing track, or, if not playing,
   * to share the currently highlighted track.
   *
   * @return The share intent.
   */
  private Intent createShareIntent() {

    // Construct the text to share.
    String shareText = "";
    // Priority: the service's now-playing text, when it is prepared and the text is real, plus the
    // location when showsUri is true; else, when the service is not prepared, the highlighted
    // track; else the app title. A prepared service with no usable text and no location goes
    // straight to the app title, not to the highlighted track.
    if ((audioService != null) && audioService.isPrepared()) {
      String serviceTitle = audioService.getNowPlayingText();
      if ((serviceTitle != null) && (serviceTitle.length() > 0)
          && !serviceTitle.equals(this.getString(R.string.no_track))) {
        // The service is playing a track - prefix its title with "Listening to".
        shareText = this.getString(R.string.listening_to, serviceTitle);
      }
      AudioItem serviceAudioItem = audioService.getCurrentItem();
      if ((serviceAudioItem != null) && serviceAudioItem.showsUri()) {
        // We're playing a playlist - append its location.
        if (shareText.length() > 0) {
          shareText += " ";
        }
        shareText += serviceAudioItem.getUri();
      }
    } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
      // Share the highlighted track.
      shareText = buildNowPlayingText(playlist.getCurrentItem());
    }
    if (shareText.length() == 0) {
      // We fall back on "Listening to" followed by the name of the theme.
      String brandName = ActionBarHelper.getAppTitle(this, themeId);
      shareText = this.getString(R.string.listening_to, brandName);
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

    return shareIntent;

  }

  /**
   * Show the refresh progress indicator.
   */
  private void showRefreshProgress() {

    // Without the menu item the request is kept in refreshInProgress; onCreateOptionsMenu calls
    // this again once the item exists.
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshInProgress = false;
    } else {
      refreshInProgress = true;
    }

  }

  /**
   * Hide the refresh progress indicator.
   */
  final void hideRefreshProgress() {

    // Clears both the spinner and the pending request, so a later menu creation will not show it.
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    refreshInProgress = false;

  }

  /**
   * Update the seekbar on the UX depending on the audio service state.
   */
  final void updateSeekBar() {

    // Looked up on every call because onStop sets seekBar to null.
    seekBar = (SeekBar) findViewById(R.id.seekbar);

    if (seekBar != null) {
      // The bar is enabled only while the service plays this list; otherwise it is disabled and
      // keeps its last progress.
      if ((audioService != null) && isPlayingCurrentPlaylist()) {
        // We're playing this playlist - enable the seek bar.
        seekBar.setEnabled(true);
        if (audioService.isPrepared()) {
          int duration = audioService.getDuration();
          int seekPosition = -1; // Assume unprepared or no duration.
          // The maximum is the service's duration, in the same units as getPosition.
          seekBar.setMax(duration);
          // Fetches the title from the service only after trackTitleView was cleared by onStop or
          // playTrack.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          // A position of -1 means unknown and is shown as 0 and "0:00"; a duration of -1 is shown
          // as a total of "0:00".
          seekPosition = audioService.getPosition();
          if (seekPosition != -1) {
            seekBar.setProgress(seekPosition);
            setCurrentTime(TimeFormatter.format(seekPosition));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          duration = audioService.getDuration();
          if (duration != -1) {
            setTotalTime(TimeFormatter.format(duration));
          } else {
            setTotalTime("0:00");
          }
          // The next refresh is scheduled only while playing, so a paused or stopped track is not
          // refreshed.
          if (audioService.isPlaying()) {
            // The audio service is playing - update the seekbar in a second.
            seekBar.postDelayed(progressRunnable, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        // A fresh listener on every call ties seek drags to this activity.
        seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
        // The buttons follow isPlaying even when the track is not yet prepared.
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }

  }

  /**
   * Saves the current playlist. 
   */
  final void savePlaylist() {

    // The manager reads the playlist from its static holder, so setCurrentPlaylist must run before
    // startService; its PLAYLIST_SAVED answer needs no handling.
    Intent managerIntent = new Intent(
        "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.action.SAVE",
        null, this, Audio66773_PlaylistManager.class);
    final String playlistFileName = "Audio66773_playlist.json";

    managerIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME",
        playlistFileName);

    Audio66773_PlaylistManager.setCurrentPlaylist(playlist);
    startService(managerIntent);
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

  // -----------------------------------------------------------------------------------------------
  //  CALLBACKS
  // -----------------------------------------------------------------------------------------------

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

    super.onActivityResult(requestCode, resultCode, intent);

  }

  @Override
  public void onBackPressed() {

    // The tracker is told before the default handling finishes the activity.
    ActivityTracker.onBackPressed(this);

    super.onBackPressed();

  }

  @Override
  public void onClick(View v) {

    if (v != null) {
      final int widgetId = v.getId();

      // Play pushes this activity's playlist to the service and starts at its current index (0
      // without a playlist), so it takes the service over even when another list was playing.
      if (widgetId == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          Intent startIntent = 
              new Intent(audioService.getPlayAction(), null, 
                  Audio66773.this, 
                  audioService.getClass());
          int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
          startIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", index);
          startIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
          startService(startIntent);
          Analytics.trackEvent("Audio", "Play", "Audio66773"); 
        }
      } else if (widgetId == R.id.pause) {
        // Pause and stop go to the service whatever list it is playing.
        if (audioService != null) {
          Intent startIntent = 
              new Intent(audioService.getPauseAction(), null,
                  Audio66773.this, 
                  audioService.getClass());
          startService(startIntent);
        }
      } else if (widgetId == R.id.stop) {
        if (audioService != null) {
          Intent startIntent = 
              new Intent(audioService.getStopAction(), null,
                  Audio66773.this, 
                  audioService.getClass());
          startService(startIntent);
        }
      } else if (widgetId == R.id.prev) {
        // Previous and next go through the service only when it plays this list; otherwise only
        // the highlighted index moves and the rows redraw, without starting playback.
        if (isPlayingCurrentPlaylist()) {
          Intent startIntent = 
              new Intent(audioService.getPreviousAction(), null,
                  Audio66773.this, 
                  audioService.getClass());
          startService(startIntent);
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
      } else if (widgetId == R.id.next) {
        if (isPlayingCurrentPlaylist()) {
          Intent startIntent = 
              new Intent(audioService.getNextAction(), null,
                  Audio66773.this, 
                  audioService.getClass());
          startService(startIntent);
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
      } else if (widgetId == R.id.indicator_shuffle_box) {
        // Any order other than SEQUENTIAL counts as shuffle and turns it off.
        PlayOrder order = getPlaylistMode();
        if (order == PlayOrder.SEQUENTIAL) {
          setPlaylistMode(PlayOrder.SHUFFLE, 
              getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlayOrder.SEQUENTIAL, 
              getString(R.string.audio_shuffle_is_off));
        }
      } else if (widgetId == R.id.indicator_repeat_box) {
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step.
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
            break;
          default:
            break;
        }
      }
    }

  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {

    boolean consumed = false;
    // The item id carries the tapped row's position (onCreateContextMenu passes info.position as
    // the id) and the group id picks the action; an id of -1 goes straight to the superclass.
    final int arrayIndex = item.getItemId();

    if (arrayIndex != -1) {
      consumed = true;
      // Groups 1, 2 and 3 map to sound types 1, 2 and 4; a disabled flag consumes the event
      // without acting.
      final int listPosition = arrayIndex + listOffset;
      switch (item.getGroupId()) {
        case 1:
          if (ringtoneEnabled) {
            setAsRingtone(listPosition, 1);
          }
          break;
        case 2:
          if (notificationSoundEnabled) {
            setAsRingtone(listPosition, 2);
          }
          break;
        case 3:
          if (alarmSoundEnabled) {
            setAsRingtone(listPosition, 4);
          }
          break;
        // Shares the chosen row rather than the playing track; empty text falls back to the app
        // title, and a failure shows a toast without starting an activity.
        case 4: {
          Intent shareIntent = null;
          if (shareEnabled) {
            if (playlist != null) {
              AudioItem selectedItem = playlist.getItem(listPosition);
              if (selectedItem != null) {
                String nowPlayingText = buildNowPlayingText(selectedItem);
                String shareText = nowPlayingText;
                if (shareText.length() == 0) {
                  // We fall back on "Listening to" followed by the name of
                  // the theme.
                  String brandName = 
                      ActionBarHelper.getAppTitle(this, themeId);
                  shareText = this.getString(R.string.listening_to, brandName);
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
          break;
        }
        // Only stores the item and shows dialog 3; onPrepareDialog starts the lookup.
        case 6: {
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(listPosition);
            if (selectedItem != null) {
              trackInfoItem = selectedItem;
              showDialog(3);
            }
          }
          break;
        }
        // Group 11 downloads with auto-play and group 12 without; live streams and items that are
        // not downloadable are skipped. With no cache service connected, a DOWNLOAD intent
        // carrying the same location and flag is sent instead.
        case 11: {
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(listPosition);
            if ((selectedItem != null) 
                && selectedItem.isDownloadable()
                && !selectedItem.getTrackType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(selectedItem.getUri(), 
                    false, true);
              } else {
                // Let the cache service download the track.
                Intent startIntent = new Intent(
                    "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null, 
                    getApplicationContext(), AudioCacheService.class);
                startIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", 
                    selectedItem.getUri());
                startIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", 
                    true);
                startService(startIntent);
              }
              Analytics.trackEvent("Audio", "Play", "Audio66773"); 
            }
          }
          break;
        }
        case 12: {
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(listPosition);
            if ((selectedItem != null) 
                && selectedItem.isDownloadable()
                && !selectedItem.getTrackType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(selectedItem.getUri(), 
                    false, false);
              } else {
                // Let the cache service download the track.
                Intent startIntent = new Intent(
                    "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null, 
                    getApplicationContext(), AudioCacheService.class);
                startIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", selectedItem.getUri());
                startIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", false);
                startService(startIntent);
              }
            }
          }
          break;
        }
        // Cancelling needs a connected cache service; without one nothing is done.
        case 13: {
          if ((playlist != null) && (audioCacheService != null)) {
            AudioItem selectedItem = playlist.getItem(listPosition);
            if (selectedItem != null) {
              audioCacheService.cancelDownload(selectedItem.getUri());
            }
          }
          break;
        }
        // Groups 14 and 15 both play the chosen row.
        case 14:
          playTrack(listPosition);
          Analytics.trackEvent("Audio", "Play", "Audio66773");
          break;
        case 15:
          playTrack(listPosition);
          Analytics.trackEvent("Audio", "Play", "Audio66773");
          break;
        // Pause (16) and stop (17) act only when the row is the current track of the list the
        // service is playing.
        case 16:
          if ((audioService != null) && (playlist != null)) {
            boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist())
                && playlist.isCurrentIndex(listPosition);
            if (isCurrentPlaylist) {
              audioService.refreshPlaylist();
              audioService.setAutoPlay(false);
              Intent pauseIntent = 
                  new Intent(audioService.getPauseAction(), null, 
                      Audio66773.this, 
                      audioService.getClass());
              startService(pauseIntent);
            }
          }
          break;
        case 17:
          if ((audioService != null) && (playlist != null)) {
            boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist())
                && playlist.isCurrentIndex(listPosition);
            if (isCurrentPlaylist) {
              audioService.refreshPlaylist();
              audioService.setAutoPlay(false);
              Intent stopIntent = 
                  new Intent(audioService.getStopAction(), null, 
                      Audio66773.this, 
                      audioService.getClass());
              startService(stopIntent);
            }
          }
          break;
        // Group 18 rewinds: the current track seeks to 0 and its cached progress is reset, any
        // other track only has its cached progress reset, and rows redraw when something changed.
        case 18: {
          if ((audioService != null) && (playlist != null)) {
            boolean update = false;
            boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist())
                && playlist.isCurrentIndex(listPosition);
            if (isCurrentPlaylist) {
              audioService.refreshPlaylist();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getItemUri(listPosition), 0);
              }
              update = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItemUri(listPosition), 0);
              update = true;
            }
            if (update) {
              BaseAdapter adapter = (BaseAdapter)  getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        }
        case 19:
          // Delete the cached copy of the selected track.
          if (playlist != null) {
            // With no cache service connected, a DELETE intent with the location is sent instead.
            AudioItem audioItem = playlist.getItem(listPosition);
            if (audioItem != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteItem(audioItem.getUri());
              } else {
                Intent removeIntent = new Intent(
                    "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE", null, 
                    getApplicationContext(), AudioCacheService.class);
                removeIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", 
                    audioItem.getUri());
                startService(removeIntent);
              }
            }
          }
          break;
        default:
          // Don't consume the event if no case handled it.
          consumed = false;
          break;
      }
    }

    // Groups that no case handles fall through to the superclass.
    if (!consumed) {
      consumed = super.onContextItemSelected(item);
    }

    return consumed;

  }

  /**
   * Initialize the Audio activity.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.audio_list);

    // The controls come from a view stub; if inflation yields nothing the stub is hidden, and a
    // failed color parse keeps the default title color.
    ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
    if (musicControlsStub != null) {
      musicControlsStub.setLayoutResource(R.layout.music_controls);
      musicControlsStub.setInflatedId(View.NO_ID);
      View controlsView = musicControlsStub.inflate();
      if (controlsView == null) {
        musicControlsStub.setVisibility(View.GONE);
      } else {
        TextView textView = 
            (TextView) controlsView.findViewById(R.id.track_title);
        if (textView != null) {
          try {
            final String COLOR_HEX = "#bebebe";
            final int textColor = ColorParser.parse(COLOR_HEX);
            textView.setTextColor(textColor);
          } catch (IllegalArgumentException e) {
            // Keep the default text color.
          }
        }
      }
    }
    // The play and pause buttons are cached for updatePlayPauseButtons; every control routes taps
    // to onClick.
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
    final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    final View shuffleBox 
                = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null) {
      shuffleBox.setOnClickListener(this);
    }
    final View repeatBox 
                = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null) {
      repeatBox.setOnClickListener(this);
    }

    Analytics.init(this);

    // Resolved only while still -1.
    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, false, 
          actionBarHelper.shouldUseHomeAsUp(this, "list"));   
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }
    final ListView listView = getListView();
    // Long-pressing a row opens onCreateContextMenu.
    this.registerForContextMenu(listView);

    backgroundImage = (ImageView) 
        findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.load(backgroundImage, this.getResources(), 
          R.drawable.audio66773_background_image);
    }
    final View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null) {
      frostingView.setBackgroundColor(2134061875);
    }

    boolean showTrackInfo = false;

    // Restores the dialog and refresh state that onSaveInstanceState wrote; the keys must match
    // there.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // Either a pending lookup or an open dialog counts as showing track info.
      showTrackInfo = (trackInfoItem != null) || showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        // Restore the status text after a configuration change.
        setTrackTitle(statusText);
      }
      refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    pendingScroll = false;

    // While the manager is already loading or expanding, no new request is sent; the receiver
    // registered in onStart gets the answer. Expandability is computed again only on a fresh start
    // and otherwise comes from the bundle, and only an expansion shows progress.
    if (Audio66773_PlaylistManager.isLoadingOrExpanding(this)) {
      if (savedInstanceState == null) {
        playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio66773_track_types, 
            R.array.Audio66773_track_files);
        needRefreshAction = playlistIsExpandable;
      }
      if (Audio66773_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    } else {
      playlistIsExpandable = Playlist.isExpandable(this, 
          R.array.Audio66773_track_types, R.array.Audio66773_track_files);
      if (playlistIsExpandable) {
        // The playlist is expandable - load the saved playlist, if any. When
        // track info is being shown, any saved playlist is accepted.
        needRefreshAction = true;
        // Outside track info, a saved playlist up to 86400000 ms (24 hours) old is accepted.
        loadPlaylist((showingTrackInfo || showTrackInfo) ? 
            0 : 86400000L);
      } else {
        // Construct the local playlist from the resource arrays.
        playlist = new PlaylistBuilder(this).setId(
            "Audio66773/playlist_388125_409637_66773")
            .setTracks(this, R.array.Audio66773_track_files, 
            R.array.Audio66773_track_titles, 
            R.array.Audio66773_track_descriptions, 
            R.array.Audio66773_track_types)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(this.getClass().getName())
            .build();
        // A fixed playlist is built on the spot, with no round trip through the manager.
        updateListView(listView);
      }
    }

    // Volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onCreate(this);
    AppSetup.init(this);
    final WindowManager windowManager 
        = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    final Display display = windowManager.getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }

  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

    super.onCreateContextMenu(menu, view, menuInfo);
    // The cast relies on this menu being opened only for the list view registered in onCreate.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    final int listPosition = info.position + listOffset;

    if ((playlist != null) && playlist.isValidIndex(listPosition)) {
      // We're clicking on an audio item.
      AudioItem audioItem = playlist.getItem(listPosition);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
        // info.position is used as the item id, and onContextItemSelected adds listOffset back to
        // it; a null item gets the generic header and no info entry.
        menu.add(6,
            info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry appears only with telephony, the same rule setAsRingtone applies.
      if (ringtoneEnabled && hasTelephony()) {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationSoundEnabled) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmSoundEnabled) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    } 

  }

  @Override
  protected 
  Dialog onCreateDialog(int id) {

    Dialog dialog;

    // Dialog 2 displays track info, dialog 3 is the progress shown during a lookup, and dialog 0
    // comes from DialogFactory; the content of each showing is filled in onPrepareDialog.
    switch (id) {
      case 2: {
        LayoutInflater inflater = LayoutInflater.from(this);

        trackInfoView = 
            inflater.inflate(R.layout.audio_track_info, null);

        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, 
                new DismissFlagOnClickB(this))
            .setOnCancelListener(
                new DismissFlagOnCancelB(this))
            .create();
        break;
      }
      case 3: {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new TaskCancelListener(this));
        break;
      }
      case 0:
        dialog = DialogFactory.create(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // The share provider's intent is built when the menu is created, so it reflects the track at
    // that moment.
    if (shareMenuEnabled) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider shareActionProvider = 
            (ShareActionProvider) item.getActionProvider();
        if (shareActionProvider != null) {
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          Intent shareIntent = createShareIntent();
          shareActionProvider.setShareIntent(shareIntent);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    ActionBarHelper.addMenuItems(inflater, menu);

    // The refresh item is kept only when needRefreshAction is set, and a deferred spinner is
    // applied now that the item exists.
    if (this.needRefreshAction) {
      this.refreshItem = menu.findItem(R.id.refresh);
      if (this.refreshInProgress) {
        showRefreshProgress();
      }
    } else {
      this.refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);

  }

  @Override
  protected void onDestroy() {

    ActivityTracker.onDestroy(this);

    super.onDestroy();

    AudioService audioService = this.audioService;

    // A running lookup is cancelled and the service and background references are dropped as the
    // activity is destroyed.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;
    this.audioService = null;
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null); // Free the background bitmap
      backgroundImage.setBackgroundDrawable(null); // Free the background bitmap
      backgroundImage = null;
    }

  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {

    final int listPosition = position + listOffset;

    // Taps start playback of the tapped row.
    if ((listPosition >= 0)) {
      playTrack(listPosition);
      Analytics.trackEvent("Audio", "Play", "Audio66773"); 
    }

    super.onListItemClick(list, view, position, id);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean consumed = false;

    switch (item.getItemId()) {
      // Shuffle choices leave consumed false, so the result comes from ActionBarHelper or the
      // superclass.
      case R.id.shuffle_mode_on:
        setPlaylistMode(PlayOrder.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        break;
      // Repeat choices act only when there is a playlist.
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null); 
          consumed = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null); 
          consumed = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null); 
          consumed = true;
        }
        break;
      case R.id.goto_current_track: {
        if (playlist != null) {
          AudioService audioService = this.audioService;
        }
        // This always shows the no-current-track toast and consumes the item.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        consumed = true;
        break;
      }
      case R.id.share: {
        Intent shareIntent = createShareIntent();
        startActivity(shareIntent);
        consumed = true;
        break;
      }
      case R.id.stop:
        if (audioService != null) {
          Intent startIntent = 
              new Intent(audioService.getStopAction(), null,
                  Audio66773.this, 
                  audioService.getClass());
          startService(startIntent);
        }
        consumed = true;
        break;
      // The list position is saved first so updateListView can restore it when the expanded
      // playlist arrives.
      case R.id.refresh:
        // Save the list position before expanding.
        saveListPosition();
        expandPlaylist();
        Analytics.trackEvent("Audio",
            "Refresh", "Audio66773");
        Analytics.logEvent("Audio",
            "Refresh", null);
        consumed = true;
        break;
      default:
        break;
    }

    // Unconsumed items go to ActionBarHelper and then to the superclass; the method returns true
    // if any of them handles the item.
    if (!consumed && !ActionBarHelper.handleMenuItem(this, item)
        && !super.onOptionsItemSelected(item)) {
      consumed = false;
    } else {
      consumed = true;
    }

    return consumed;

  }

  @Override
  protected void onPause() {

    ActivityTracker.onPause(this);

    super.onPause();
    // The list position is saved on every pause, and the retaining flag is cleared.
    saveListPosition();
    retainingInstance = false;

  }

  @Override
  protected 
  void onPrepareDialog(int id, Dialog dialog) {

    super.onPrepareDialog(id, dialog);

    // Dialog 2 is filled from the trackInfo fields on every showing; each optional section
    // (artist, album, year, Shoutcast, description) shows its heading, divider and text only when
    // its value is non-empty, otherwise all three are hidden.
    if (id == 2) {
      if (this.showingTrackInfo && (trackInfoView != null)) {
        TextView infoText = (TextView) 
            trackInfoView.findViewById(R.id.title_text);
        if (infoText != null) {
          // A missing title shows the track_has_no_title text rather than a blank.
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
            infoText.setText(trackInfoTitle);
          } else {
            infoText.setText(getString(R.string.track_has_no_title));
          }
        }
        final int LINE_VISIBLE = View.VISIBLE;
        final int LINE_GONE = View.GONE;
        // Artist, if any.
        View infoHeadingView = trackInfoView.findViewById(R.id.artist_heading);
        View infoLineView = trackInfoView.findViewById(R.id.artist_line);
        TextView infoTextView =          (TextView) 
            trackInfoView.findViewById(R.id.artist_text);

        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
          if (infoHeadingView != null) {
            infoHeadingView.setVisibility(LINE_VISIBLE);
          }
          if (infoLineView != null) {
            infoLineView.setVisibility(LINE_VISIBLE);
          }
          if (infoTextView != null) {
            infoTextView.setText(trackInfoArtist);
            infoTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (infoHeadingView != null) {
            infoHeadingView.setVisibility(LINE_GONE);
          }
          if (infoLineView != null) {
            infoLineView.setVisibility(LINE_GONE);
          }
          if (infoTextView != null) {
            infoTextView.setVisibility(LINE_GONE);
          }
        }
        // Album, if any.
        infoHeadingView = trackInfoView.findViewById(R.id.album_heading);
        infoLineView = trackInfoView.findViewById(R.id.album_line);
        infoTextView = (TextView) 
            trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
          if (infoHeadingView != null) {
            infoHeadingView.setVisibility(LINE_VISIBLE);
          }
          if (infoLineView != null) {
            infoLineView.setVisibility(LINE_VISIBLE);
          }
          if (infoTextView != null) {
            infoTextView.setText(trackInfoAlbum);
            infoTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (infoHeadingView != null) {
            infoHeadingView.setVisibility(LINE_GONE);
          }
          if (infoLineView != null) {
            infoLineView.setVisibility(LINE_GONE);
          }
          if (infoTextView != null) {
            infoTextView.setVisibility(LINE_GONE);
          }
        }
        // Year, if any.
        infoHeadingView = trackInfoView.findViewById(R.id.year_heading);
        infoLineView = trackInfoView.findViewById(R.id.year_line);
        infoTextView =          (TextView) trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
          if (infoHeadingView != null) {
            infoHeadingView.setVisibility(LINE_VISIBLE);
          }
          if (infoLineView != null) {
            infoLineView.setVisibility(LINE_VISIBLE);
          }
          if (infoTextView != null) {
            infoTextView.setText(trackInfoYear);
            infoTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (infoHeadingView != null) {
            infoHeadingView.setVisibility(LINE_GONE);
          }
          if (infoLineView != null) {
            infoLineView.setVisibility(LINE_GONE);
          }
          if (infoTextView != null) {
            infoTextView.setVisibility(LINE_GONE);
          }
        }
        // Shoutcast info, if any.
        infoHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        infoLineView = trackInfoView.findViewById(R.id.shoutcast_line);
        infoTextView = (TextView) 
                trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
          if (infoHeadingView != null) {
            infoHeadingView.setVisibility(LINE_VISIBLE);
          }
          if (infoLineView != null) {
            infoLineView.setVisibility(LINE_VISIBLE);
          }
          if (infoTextView != null) {
            infoTextView.setText(trackInfoShoutcast);
            infoTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (infoHeadingView != null) {
            infoHeadingView.setVisibility(LINE_GONE);
          }
          if (infoLineView != null) {
            infoLineView.setVisibility(LINE_GONE);
          }
          if (infoTextView != null) {
            infoTextView.setVisibility(LINE_GONE);
          }
        }
        // Description, if any.
        infoHeadingView = trackInfoView.findViewById(R.id.description_heading);
        infoLineView = trackInfoView.findViewById(R.id.description_line);
        infoTextView = (TextView) 
                trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
          if (infoHeadingView != null) {
            infoHeadingView.setVisibility(LINE_VISIBLE);
          }
          if (infoLineView != null) {
            infoLineView.setVisibility(LINE_VISIBLE);
          }
          if (infoTextView != null) {
            infoTextView.setText(trackInfoDescription);
            infoTextView.setVisibility(View.VISIBLE);
            // Restore the last known scroll position once the dialog is ready.
            final ScrollView trackInfoScrollView = (ScrollView) 
                            trackInfoView.findViewById(R.id.scrollview);
            // The scroll is restored by a posted runnable so it runs after layout, and only when a
            // description is shown.
            if (trackInfoScrollView != null) {
              trackInfoScrollView.post(new ScrollToPositionRunnable2(this, 
                  trackInfoScrollView));
            }
          }
        } else {
          if (infoHeadingView != null) {
            infoHeadingView.setVisibility(LINE_GONE);
          }
          if (infoLineView != null) {
            infoLineView.setVisibility(LINE_GONE);
          }
          if (infoTextView != null) {
            infoTextView.setVisibility(LINE_GONE);
          }
        }
      }
    } else if (id == 3) {
      // Dialog 3 starts a lookup every time it is shown. A null item posts an error toast and logs
      // it. Live streams go to RemoteTrackInfoTask with the location, assets to MetadataTask with
      // an asset descriptor, and other files to FileInfoTask with the location. The task is kept
      // in trackInfoTask so onDestroy can cancel it.
      AudioItem item = trackInfoItem;
      if (item == null) {
        if (handler != null) {
          handler.post(new UnableToGetInfoToastB(this));
        }
        Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
      } else if (item.getTrackType().isLiveStream()) {
        // Get track info for a live stream.
        TrackInfoCallbackB callback 
                = new TrackInfoCallbackB(this, item);
        RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
        trackInfoTask = task;
        task.execute(item.getUri());
      } else {
        // Get track info for a non-streaming track.
        TrackInfoMetadataListenerB callback 
              = new TrackInfoMetadataListenerB(this, item);
        if (item.isAsset()) {
          // Read the track from the app's assets.
          MetadataTask task = new MetadataTask(callback);
          trackInfoTask = task;
          try {
            String audioPath = item.getUri();
            String folder = (playlist != null) ? playlist.getFolder() : null;
            // The playlist folder prefixes the asset path when it is non-empty; folder "a" and
            // location "b.mp3" give "a/b.mp3".
            if ((folder != null) && !"".equals(folder)) {
              audioPath = folder + "/" + audioPath;
            }
            AssetFileDescriptor afd = getAssets().openFd(audioPath);
            task.execute(afd);
          } catch (IOException ioe) {
            ioe.printStackTrace();
            trackInfoTask = null;
            trackInfoItem = null;
            if (handler != null) {
              handler.post(new TrackInfoErrorTaskB(this, item));
            }
          }
        } else {
          FileInfoTask task = new FileInfoTask(callback);
          trackInfoTask = task;
          task.execute(item.getUri());
        }
      }
    } else if (id == 0) {
      DialogFactory.prepare(dialog);
    }

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    // Each time the menu is shown, the submenu entry matching the stored play order and repeat
    // mode is checked.
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      SubMenu subMenu = item.getSubMenu();
      if (subMenu != null) {
        PlayOrder mode = getPlaylistMode();
        int modeItem = (mode == PlayOrder.SEQUENTIAL)
            ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem modeMenuItem = subMenu.findItem(modeItem);
        if (modeMenuItem != null) {
          modeMenuItem.setChecked(true);
        }
      }
    }
    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      SubMenu subMenu = item.getSubMenu();
      if (subMenu != null) {
        RepeatMode mode = getRepeatMode();
        int modeItem;
        switch (mode) {
          case OFF:
            modeItem = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            modeItem = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            modeItem = R.id.repeat_mode_all;
            break;
          default:
            modeItem = R.id.repeat_mode_off;
            break;
        }
        MenuItem modeMenuItem = subMenu.findItem(modeItem);
        if (modeMenuItem != null) {
          modeMenuItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);

  }

  @Override
  protected void onRestart() {

    super.onRestart();

    // Only expandable playlists refresh on return: EXPANDED status expands again, SAVED loads the
    // saved file up to 24 hours old, and any other status does nothing.
    if (playlistIsExpandable) {
      ActivityTracker.onRestart();
      PlaylistStatus status = Audio66773_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }

  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {

    super.onRestoreInstanceState(state);
    // The list state is held until onResume applies it once.
    listState = state.getParcelable("listState");

  }

  @Override
  protected void onResume() {

    super.onResume();

    if (listState != null) {
      // Restore the list position, then discard the saved state.
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    ActivityTracker.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {

    // Marks a configuration change in progress; onPause clears the flag.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();

  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {

    super.onSaveInstanceState(savedInstanceState);

    // List scroll state is saved under the key onRestoreInstanceState reads back.
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);

    if (trackInfoItem != null) {
      // Keep the item whose track info is being fetched.
      savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll offset is taken only while it is shown; otherwise the value restored in
    // onCreate defaults to 0.
    if (showingTrackInfo && (trackInfoView != null)) {
      // Save the scroll position of the info dialog.
      final View trackInfoScrollView = 
                trackInfoView.findViewById(R.id.scrollview);
      if (trackInfoScrollView != null) {
        trackInfoScrollY = trackInfoScrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    // Save the track info so we can put it in the track info dialog
    // after the activity is recreated.
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    // Save the state of the manual refresh progress indicator.
    savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    savedInstanceState.putString("StatusText", statusText);

  }

  @Override
  protected void onStart() {

    super.onStart();

    ActivityTracker.onStart(this);

    ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);

    playerType = PodcastPreferences.getPlayerType(this);

    // Binds at most once per start; BIND_AUTO_CREATE creates the service if needed, and
    // serviceBindRequested blocks a repeat bind until onStop.
    if (!serviceBound && !serviceBindRequested) {
      serviceBindRequested = true;
      Intent startIntent = new Intent(
          "com.ixronia.nabil_alawadhy_mp3.audio.action.START", null, this, 
          AudioService.class);
      startIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 
          0);
      bindService(startIntent, serviceConnection, 
          Context.BIND_AUTO_CREATE);
    }

    // Each receiver is registered only while its field is null; onStop unregisters it and sets the
    // field back to null, so every start registers exactly one of each.
    if (audioServiceReceiver == null) {
      IntentFilter iFilter = new IntentFilter(
          "com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED");
      iFilter.addAction(
          "com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
      iFilter.addAction(
          "com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED");
      iFilter.addAction(
          "com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED");
      iFilter.addAction(
          "com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR");
      iFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio66773$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, iFilter);
      }
    }

    if (setRingtoneReceiver == null) {
      IntentFilter iFilter = new IntentFilter(
          "com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET");
      iFilter.addAction(
          "com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR");
      iFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = 
          new Audio66773$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, iFilter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter iFilter = new IntentFilter(
          "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.PLAYLIST_LOADED");
      iFilter.addAction(
          "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      iFilter.addAction(
          "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.PLAYLIST_SAVED");
      iFilter.addAction(
          "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      iFilter.addAction(
          "com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.ERROR");
      iFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = 
          new Audio66773$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, iFilter);
      }
    }

    // Refreshed now; until the service is connected, the bar stays disabled.
    updateSeekBar();

    Analytics.startSession(this, "Audio");

  }

  @Override
  protected void onStop() {

    super.onStop();

    // Expandable playlists are saved on stop unless the manager is already saving or expanding.
    if (playlistIsExpandable
        && !Audio66773_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    // Unbinds only when bound, and resets both flags so the next onStart binds again.
    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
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

    // The cached views are dropped; their setters look them up again after the next start.
    trackTitleView = null;
    seekBar = null;
    // Clears both the spinner and the pending-progress flag.
    hideRefreshProgress();

    ActivityTracker.onStop(this);

    Analytics.endSession(this);

  }

  @Override
  protected void onUserLeaveHint() {

    AudioService audioService = this.audioService;
  }

}
