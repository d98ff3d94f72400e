/*
 * Runs the audio playlist screen: a list activity that shows a playlist, drives AudioService
 * through start intents and a bound connection, and mirrors the service's state in a seek bar,
 * time texts, play/pause buttons and shuffle and repeat indicators. onStart binds the service and
 * registers three broadcast receivers, which call back into the package-level fields and helpers
 * here. onStop unregisters them, unbinds, and may save the playlist. Playlists either come
 * straight from resource arrays or, when expandable, are loaded, expanded and saved by
 * Audio66792_PlaylistManager, whose current playlist is the hand-off point between the two.
 * Shuffle and repeat modes live in named shared preferences and the list scroll position in the
 * activity's own preferences, while track info is fetched by background tasks behind a progress
 * dialog.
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

public class Audio66792 extends SherlockListActivity
   implements
   View.OnClickListener
{
   static boolean autoPlayOnStart = true;
   private static ActionBarHomeAsUpHelper themeHelper = new ActionBarHomeAsUpHelper();
   /**
    * Track info fields hold the last lookup result shown by the info dialog and survive restarts
    * through the instance state bundle.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose info lookup was requested and not yet finished. It is saved across restarts so
    * onCreate knows a lookup was pending, and it is cleared by dismissTrackInfoRingDialog, on
    * lookup errors and in onDestroy.
    */
   AudioItem pendingTrackItem;
   boolean showingTrackInfo;
   TrackInfoTask trackInfoTask;
   /**
    * Playlist shown in the list. It may be a different object from the one the service plays; the
    * two are compared with isSamePlaylist.
    */
   Playlist playlist;
   PlaylistLoadTask pendingLoadTask;
   SeekBar seekBar;
   TextView timeCurrentView;
   /**
    * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
    * is saved in the instance state.
    */
   String statusText;
   AudioService audioService;
   AudioCacheService audioCacheService;
   /**
    * Blinks the time indicator while playback is paused; startProgressTimer and stopProgressTimer
    * are the only methods here that drive it.
    */
   ProgressTimer progressTimer = new ProgressTimer(new BlinkIndicatorRunnable(this));
   /**
    * Posted on the seek bar one second after updateSeekBar sees the service playing.
    */
   Runnable progressRunnable = new ProgressUpdateRunnable3(this);
   boolean pendingSelectionRestore;
   int trackInfoScrollY;
   /**
    * Same file name is used for loading, saving and expanding, so all three manager actions work
    * on one stored playlist.
    */
   private final static String PLAYLIST_FILENAME = "Audio66792_playlist.json";
   private final static String AUDIO_ACTIVITY_PREFS_NAME = "com.ixronia.nabil_alawadhy_mp3.AudioActivity";
   private final static String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
   private final static String REPEAT_MODE_PREF = "REPEAT_MODE";
   private final static String STATUS_TEXT = "StatusText";
   private final static String PENDING_TRACK_ITEM = "GettingTrackInfo";
   private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
   private final static String TRACK_INFO_TITLE = "TrackInfoTitle";
   private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";
   private final static String TRACK_INFO_ARTIST = "TrackInfoArtist";
   private final static String TRACK_INFO_YEAR = "TrackInfoYear";
   private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
   private final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
   private final static String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
   private final static String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
   private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
   private final static String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
   private final static String PLAYLIST_LAST_INDEX = "listIndex";
   private final static String PLAYLIST_LAST_TOP = "listTop";
   private static final String PLAYLIST_STATE = "playerState";
   private static final String CURRENT_TRACK = "currentTrack";
   private final static String LIST_STATE = "listState";
   private final static int DIALOG_MESSAGE_WITH_CLOSE = 0;
   private final static int DIALOG_TRACK_INFO = 2;
   private final static int DIALOG_WAIT_FOR_TRACK_INFO = 3;
   /**
    * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. It is the maximum age passed to loadPlaylist on
    * a normal start and on a restart after a save.
    */
   private final static int VALID_FOR_MILLISECS = 24 * 60 * 60 * 1000;
   /**
    * -1 means not yet resolved; onCreate asks ActionBarHelper only in that case.
    */
   int themeId = -1;
   private TextView trackTitleView;
   private ImageView backgroundImageView;
   private PlayerType playerType = PlayerType.STREAM;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private TextView timeTotalView;
   private Toast statusToast = null;
   private ServiceConnection audioServiceConnection = new AudioServiceConnection5(this);
   private Audio66792$AudioServiceReceiver audioServiceReceiver;
   private ServiceConnection cacheServiceConnection = new CacheServiceConnection10(this);
   private Audio66792$SetRingtoneReceiver setRingtoneReceiver;
   private Audio66792$PlaylistManagerReceiver playlistManagerReceiver;
   boolean serviceReady;
   private View trackInfoView;
   boolean serviceBound = false;
   /**
    * serviceBound guards the unbind in onStop. serviceBindRequested stops onStart and playTrack
    * from issuing a second bind while one is outstanding. onStop clears both.
    */
   private boolean serviceBindRequested = false;
   private CacheStateRefreshTask2 loadTask;
   /**
    * Feature switches for the context menu entries and the share action; menu building and item
    * handling check them before adding or acting.
    */
   private boolean ringtoneMenuEnabled = true;
   private boolean notificationMenuEnabled = true;
   private boolean alarmMenuEnabled = true;
   private boolean shareMenuEnabled = true;
   private boolean shareActionEnabled = true;
   private boolean playlistExpandable;
   boolean blinkVisible = false;
   private MenuItem refreshMenuItem;
   /**
    * Set when refresh progress is requested before the menu item exists. onCreateOptionsMenu
    * applies it, and it is kept in the instance state.
    */
   private boolean refreshInProgress;
   /**
    * True when the playlist is expandable, so the options menu keeps its refresh item.
    */
   private boolean needRefreshAction;
   /**
    * List scroll state taken in onRestoreInstanceState and applied once in onResume.
    */
   private Parcelable listState;
   private boolean retainingInstance;
   // offset added to list positions to get playlist indexes
   private int positionOffset;
   private final Handler handler = new Handler();
   /**
    * Display rotation read at the end of onCreate; -1 until then.
    */
   private int lastRotation = -1;



   /**
    * Builds the listening-to text for one item. With a title, the non-empty artist, album and year
    * follow in parentheses in that order, comma-separated: title Song, artist A, no album and year
    * 1999 give Song (A, 1999). The URI follows after a space when showsUri is set. Without a title
    * the URI stands alone, or nothing when it is empty too, and a null item also gives an empty
    * body. The body is always wrapped in the listening_to string.
    */
   private String formatNowPlaying(final AudioItem audioItem)
   {
      String artistAndAlbum = "";
      if (audioItem != null)
      {
         artistAndAlbum = audioItem.getTitle();
         if ((artistAndAlbum != null) && (artistAndAlbum.length() > 0))
         {
            final String artist = audioItem.getArtist();
            final String album = audioItem.getAlbum();
            final String year = audioItem.getYear();
            final boolean haveArtist = (artist != null) && (artist.length() > 0);
            final boolean haveAlbum = (album != null) && (album.length() > 0);
            final boolean haveYear = (year != null) && (year.length() > 0);
            if (haveArtist || haveAlbum || haveYear)
            {
               artistAndAlbum += " (";
               if (haveArtist)
               {
                  artistAndAlbum += artist;
                  if (haveAlbum)
                     artistAndAlbum += ", " + album;
                  if (haveYear)
                     artistAndAlbum += ", " + year;
               }
               else if (haveAlbum)
               {
                  artistAndAlbum += album;
                  if (haveYear)
                     artistAndAlbum += ", " + year;
               }
               else if (haveYear)
                  artistAndAlbum += year;
               artistAndAlbum += ")";
            }
            if (audioItem.showsUri())
            {
               if (artistAndAlbum.length() > 0)
                  artistAndAlbum += " ";
               artistAndAlbum += audioItem.getUri();
            }
         }
         else
         {
            final String description = audioItem.getUri();
            if ((description != null) && (description.length() > 0))
               artistAndAlbum = audioItem.getUri();
            else
               artistAndAlbum = "";
         }
      }
      return (getString(R.string.listening_to, artistAndAlbum));
   }



   /**
    * Asks SetRingtoneService to set one playlist item as the ringtone, notification or alarm
    * sound. Each check ends in a long toast on failure: external storage mounted, a playlist
    * present, a valid index with an item, and no live stream. The ringtone type is further limited
    * to devices isCellularPhone accepts, while notification and alarm sounds are allowed on any
    * device.
    */
   private void setRingtone(final int itemIndex, final int type)
   {
      final String state = Environment.getExternalStorageState();
      if (android.os.Environment.MEDIA_MOUNTED.equals(state))
      {
         if (playlist != null)
         {
            AudioItem item = null;
            if (playlist.isValidIndex(itemIndex))
               item = playlist.getItem(itemIndex);
            if (item != null)
            {
               if (item.getTrackType().isLiveStream())
               {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
               }
               else
               {
                  if (isCellularPhone() || (type != RingtoneManager.TYPE_RINGTONE))
                  {
                     // The service gets the item itself, the playlist folder and the type; its
                     // result comes back as a broadcast to SetRingtoneReceiver.
                     final Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM", item);
                     intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                     intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE", type);
                     startService(intent);
                  }
                  else
                  {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  }
               }
            }
            else
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
         }
         else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      else
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
   }



   private void loadPlaylist(final long maxAgeMillis)
   {
      // Asks the playlist manager to load the saved playlist file with maxAgeMillis as the maximum
      // age. The outcome arrives in PlaylistManagerReceiver as PLAYLIST_LOADED or
      // PLAYLIST_NOT_LOADED.
      final Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.action.LOAD", null,
            this, Audio66792_PlaylistManager.class);
      intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(intent);
   }



   /**
    * Publish the current playlist to the list view.
    * 
    * @param listView
    */
   void bindPlaylistToList(final ListView listView)
   {
      // Does nothing without a list view.
      if (listView != null)
      {
         // The adapter is created once; afterwards the same adapter instance is only handed each
         // new playlist.
         if (getListAdapter() == null)
            setListAdapter(new PlaylistAdapter(Audio66792.this, playlist, R.layout.audio_list_row_audio66792));
         else
         {
            final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null)
               adapter.setPlaylist(playlist);
         }
         // restore previous scroll position
         final SharedPreferences scrollPrefs = getPreferences(Context.MODE_PRIVATE);
         // Index and pixel offset come from saveListPosition; both default to 0, the top of the
         // list.
         if (scrollPrefs != null)
         {
            final int index = scrollPrefs.getInt(PLAYLIST_LAST_INDEX, 0);
            final int top = scrollPrefs.getInt(PLAYLIST_LAST_TOP, 0);
            getListView().setSelectionFromTop(index, top);
         }
         // A pending restore starts the first track when the service is stopped, or when it is
         // paused on a different playlist. Either way the flag is cleared, so this runs once.
         if (pendingSelectionRestore && (playlist != null) && (audioService != null))
         {
            final Playlist servicePlaylist = audioService.getPlaylist();
            final boolean isServicePlaylist = playlist.isSamePlaylist(servicePlaylist);
            if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist))
               playTrack(0);
            pendingSelectionRestore = false;
         }
      }
   }



   /**
    * Update the shuffle indicator to match the current play order.
    * 
    * @param playOrder
    */
   private void updateShuffleIndicator(final PlayOrder playOrder)
   {
      final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
      if (shuffleIndicator != null)
      {
         // Any play order other than SHUFFLE shows the off icon; a missing indicator view is
         // skipped.
         switch (playOrder)
         {
            case SEQUENTIAL:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            case SHUFFLE:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            default:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }



   /**
    * Apply a shuffle mode to the current playlist and the service playlist.
    * Also store it in preferences.
    * 
    * @param playOrder
    * @param feedbackMessage
    */
   private void setShuffleMode(final PlayOrder playOrder, final String feedbackMessage)
   {
      // The local playlist is reordered first so the service playlist can be compared against it.
      if (playlist != null)
      {
         playlist.setPlayOrder(playOrder);
         if (playOrder == PlayOrder.SHUFFLE)
            playlist.shuffle();
      }
      Playlist servicePlaylist = null;
      if (audioService != null)
         servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null)
      {
         servicePlaylist.setPlayOrder(playOrder);
         if (playOrder == PlayOrder.SHUFFLE)
         {
            // The service playlist is shuffled only when its order differs from the local one.
            // When the orders already match it keeps that order, so the list and playback stay
            // aligned.
            boolean playlistsMatch = false;
            if (playlist != null)
               playlistsMatch = servicePlaylist.hasSameOrder(playlist);
            if (!playlistsMatch)
               servicePlaylist.shuffle();
         }
      }
      updateShuffleIndicator(playOrder);
      // remember
      final SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, Context.MODE_PRIVATE);
      // Stored under PLAYLIST_MODE_PREF in the named preferences, which getShuffleMode reads;
      // commit writes synchronously.
      if (prefs != null)
      {
         final SharedPreferences.Editor prefsEditor = prefs.edit();
         if (prefsEditor != null)
         {
            prefsEditor.putString(PLAYLIST_MODE_PREF, playOrder.name());
            prefsEditor.commit();
         }
      }
      if ((feedbackMessage != null) && (feedbackMessage.length() > 0))
         showToast(feedbackMessage);
   }



   /**
    * Update the repeat indicator to match the current repeat mode.
    * 
    * @param repeatMode
    */
   private void updateRepeatIndicator(final RepeatMode repeatMode)
   {
      final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
      if (repeatIndicator != null)
      {
         // OFF and any unlisted mode show the off icon.
         switch (repeatMode)
         {
            case OFF:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            case ONE_TRACK:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;
            case ALL_TRACKS:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
            default:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }



   /**
    * Apply a repeat mode to the service and the current playlist. Also store it
    * in preferences.
    * 
    * @param repeatMode
    * @param feedbackMessage
    */
   private void setRepeatMode(final RepeatMode repeatMode, final String feedbackMessage)
   {
      // The service takes the repeat mode directly, whereas shuffle is set on the service's
      // playlist.
      if (audioService != null)
         audioService.setRepeatMode(repeatMode);
      if (playlist != null)
         playlist.setRepeatMode(repeatMode);
      updateRepeatIndicator(repeatMode);
      // remember
      final SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, Context.MODE_PRIVATE);
      // Stored under REPEAT_MODE_PREF, which getRepeatMode and the menus read.
      if (prefs != null)
      {
         final SharedPreferences.Editor prefsEditor = prefs.edit();
         if (prefsEditor != null)
         {
            prefsEditor.putString(REPEAT_MODE_PREF, repeatMode.name());
            prefsEditor.commit();
         }
      }
      if ((feedbackMessage != null) && (feedbackMessage.length() > 0))
         showToast(feedbackMessage);
   }



   /**
    * Show a message in a reused toast.
    * 
    * @param message
    *           to display
    */
   private void showToast(final String message)
   {
      // Null or empty messages show nothing. A single toast is created lazily and reused, so
      // repeated messages update that one toast.
      if ((message != null) && (message.length() > 0))
      {
         if (statusToast == null)
            statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         if (statusToast != null)
         {
            statusToast.setText(message);
            statusToast.show();
         }
      }
   }



   /**
    * Update play and pause buttons.
    * 
    * @param playing
    */
   void updatePlayPauseButtons(final boolean playing)
   {
      // Pause shows and play hides only when playing is true and this activity shows the service's
      // playlist; otherwise play shows and pause hides. Both buttons are looked up lazily and
      // cached.
      final boolean onScreen = (playing && isPlayingPlaylist());
      if (playButton == null)
         playButton = (ImageButton) findViewById(R.id.play);
      if (playButton != null)
         if (onScreen)
            playButton.setVisibility(View.GONE);
         else
            playButton.setVisibility(View.VISIBLE);
      if (pauseButton == null)
         pauseButton = (ImageButton) findViewById(R.id.pause);
      if (pauseButton != null)
         if (onScreen)
            pauseButton.setVisibility(View.VISIBLE);
         else
            pauseButton.setVisibility(View.GONE);
   }



   static boolean isCached(final Audio66792 audio, final String uri)
   {
      // True only when the cache service is bound, the URI is non-empty, and a file exists at the
      // cache service's path for that URI.
      return ((audio.audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audio.audioCacheService.getPath(uri)).exists());
   }



   /**
    * Start playing a particular track.
    * 
    * @param position
    *           of the track to select
    */
   void playTrack(final int position)
   {
      // The same position serves as the playlist index and the adapter position, and the list
      // adapter must already be set. Nothing is sent when the adapter yields no item or there is
      // no service.
      if (playlist != null)
         playlist.setCurrentIndex(position);
      final AudioItem item = (AudioItem) getListAdapter().getItem(position);
      if ((item != null) && (audioService != null))
      {
         // The service receives this playlist and refreshes before the play intent, so TRACK_INDEX
         // refers to this list; autoplay is turned off for this explicit start.
         audioService.setPlaylist(playlist);
         audioService.refreshPlaylist();
         audioService.setAutoPlay(false);
         final Intent intent = new Intent(audioService.getPlayAction(), null, Audio66792.this, audioService.getClass());
         intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", position);
         startService(intent);
         // Clearing the cached title view makes the next updateSeekBar take the title from the
         // service.
         trackTitleView = null;
         // Without a bound connection the play intent is reused for binding; otherwise the seek
         // bar is refreshed at once.
         if (!serviceBound)
         {
            serviceBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
         }
         else
            updateSeekBar();
      }
   }



   /**
    * Bring the service in line with the given playlist, keeping the track that
    * is currently playing selected where possible.
    */
   static void syncServicePlaylist(final Audio66792 audio, final Playlist playlist)
   {
      // Needs both a service and a playlist. When the service's playlist is not equal to the
      // activity's, the sync goes on only if the two are the same playlist; otherwise it returns
      // and the service keeps what it has.
      if ((audio.audioService != null) && (playlist != null))
      {
         final Playlist servicePlaylist = audio.audioService.getPlaylist();
         if (servicePlaylist != null)
         {
            Playlist.prepareSync();
            if (!servicePlaylist.isEqualTo(audio.playlist))
            {
               if (!servicePlaylist.isSamePlaylist(playlist))
                  return;
               // The service's current index is kept when it points at the item the service is
               // playing. Otherwise the playing item is looked up in the local playlist, first as
               // an item and then by URI. For example, service index -1 while playing an item at
               // local index 5 gives 5. An invalid result such as -1 leaves the local index
               // unchanged.
               int position = servicePlaylist.getCurrentIndex();
               if ((position == -1)
                     || !AudioItem.isSameItem(servicePlaylist.getItem(position),
                           audio.audioService.getCurrentItem()))
               {
                  final AudioItem currentItem = audio.audioService.getCurrentItem();
                  if (currentItem != null)
                  {
                     position = playlist.indexOf(currentItem);
                     if (position == -1)
                        position = playlist.indexOfUri(currentItem.getUri());
                  }
                  else
                     position = -1;
               }
               if (playlist.isValidIndex(position))
                  playlist.setCurrentIndex(position);
            }
            // The local playlist takes the service's playback state and then replaces the service
            // playlist; when the service had no playlist, it is handed over directly.
            playlist.setPlaybackState(audio.audioService.getState());
         }
         audio.audioService.setPlaylist(playlist);
         audio.audioService.refreshPlaylist();
      }
   }



   /**
    * Update the text info for the total time.
    * 
    * @param timeText
    *           for the total time
    */
   private void setTotalTimeText(final String timeText)
   {
      if (timeTotalView == null)
         timeTotalView = (TextView) findViewById(R.id.time_total);
      if (timeTotalView != null)
         timeTotalView.setText(timeText);
   }



   private String getRingtoneTypeName(final int type)
   {
      // Returns the display name for a RingtoneManager type, and any other type throws;
      // setRingtone is only given the ringtone, notification and alarm constants here.
      String result;
      switch (type)
      {
         case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
         case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      return (result);
   }



   /**
    * Set the text info for the current time.
    * 
    * @param timeText
    *           for the current time
    */
   void setCurrentTimeText(final String timeText)
   {
      // Found lazily and cached; onStop does not clear this view, unlike the title view and seek
      // bar.
      if (timeCurrentView == null)
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      if (timeCurrentView != null)
         timeCurrentView.setText(timeText);
   }



   /**
    * Set the status text shown as the track title.
    * 
    * @param title
    *           text to show
    */
   final void setTrackTitle(final String title)
   {
      // statusText is updated even when the title view cannot be found, so the saved state and the
      // receivers still see the latest title.
      statusText = title;
      if (trackTitleView == null)
         trackTitleView = (TextView) findViewById(R.id.track_title);
      if (trackTitleView != null)
         trackTitleView.setText(title);
   }



   /**
    * End a track info lookup: the item is no longer pending, so it is not looked up again after a
    * restart.
    */
   final void dismissTrackInfoRingDialog()
   {
      pendingTrackItem = null;
   }



   /**
    * Fresh track info opens scrolled to the top.
    */
   final void updateTrackInfoViews()
   {
      trackInfoScrollY = 0;
   }



   /**
    * Expand the playlist asynchronously.
    */
   final void expandPlaylist()
   {
      // The new playlist is built without setTracks, using the stored modes. It is installed as
      // the manager's current playlist before the EXPAND intent is sent. The intent carries the
      // resource array IDs for files, titles, descriptions and track types, plus the file name,
      // and asks for a save after expanding. The result reaches PlaylistManagerReceiver as
      // PLAYLIST_EXPANDED.
      final Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio66792_PlaylistManager.class);
      final Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio66792/playlist_388125_409637_66792")
            .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName()).build();
      if (newPlaylist != null)
      {
         Audio66792_PlaylistManager.setCurrentPlaylist(newPlaylist);
         intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66792_track_files);
         intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66792_track_titles);
         intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66792_track_descriptions);
         intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio66792_track_types);
         intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
         intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showRefreshProgress();
      }
      else
      {
         // When the builder returns null, the existing playlist is rebound to the list.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         bindPlaylistToList(getListView());
      }
   }



   final RepeatMode getRepeatMode()
   {
      // Reads REPEAT_MODE_PREF and defaults to OFF when nothing is stored; valueOf throws if the
      // stored name is not a RepeatMode constant. The playlist, service and OFF fallbacks apply
      // only when no preferences object is returned.
      RepeatMode result = null;
      final SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null)
         result = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREF, RepeatMode.OFF.name()));
      if (result == null)
      {
         if (playlist != null)
            result = playlist.getRepeatMode();
         else if (audioService != null)
            result = audioService.getRepeatMode();
         else
            result = RepeatMode.OFF;
      }
      return (result);
   }



   /**
    * @return the playOrder
    */
   final PlayOrder getShuffleMode()
   {
      // Same pattern as getRepeatMode, with PLAYLIST_MODE_PREF and a SEQUENTIAL default.
      PlayOrder result = null;
      final SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null)
         result = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE_PREF, PlayOrder.SEQUENTIAL.name()));
      if (result == null)
      {
         if (playlist != null)
            result = playlist.getPlayOrder();
         else if (audioService != null)
            result = audioService.getPlayOrder();
         else
            result = PlayOrder.SEQUENTIAL;
      }
      return (result);
   }



   /**
    * Save the scroll position to preferences.
    */
   private void saveListPosition()
   {
      // save current position of the list
      final int index = getListView().getFirstVisiblePosition();
      // Child 0 is the first visible row, so its top is that row's pixel offset. A row 7 scrolled
      // 24 px above the list edge saves index 7 and top -24, which bindPlaylistToList passes back
      // to setSelectionFromTop. An empty list saves top 0.
      View child = getListView().getChildAt(0);
      final int top;
      if (child == null)
         top = 0;
      else
         top = child.getTop();
      final SharedPreferences scrollPrefs = getPreferences(Context.MODE_PRIVATE);
      if (scrollPrefs != null)
      {
         final SharedPreferences.Editor editor = scrollPrefs.edit();
         if (editor != null)
         {
            editor.putInt(PLAYLIST_LAST_INDEX, index);
            editor.putInt(PLAYLIST_LAST_TOP, top);
            // remember the player state and current track
            if (playlist != null)
            {
               // Playback state and current index are stored alongside the scroll position, but
               // only when a playlist exists.
               editor.putString(PLAYLIST_STATE, playlist.getPlaybackState().name());
               editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }



   /**
    * Check whether the currently loaded playlist is the one currently playing.
    * 
    * @return true
    *         if this activity is showing the one that is currently playing.
    */
   final boolean isPlayingPlaylist()
   {
      // Identity test behind most playback UI. It is false without a service or playlist, and
      // otherwise the result of isSamePlaylist against the service's playlist.
      return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
   }



   static void stopProgressTimer(final Audio66792 audio)
   {
      // Skipped until the time view has been found; stopping the blink then makes the time text
      // visible again.
      if ((audio.progressTimer != null) && (audio.timeCurrentView != null))
      {
         audio.progressTimer.stopBlinking();
         audio.timeCurrentView.setVisibility(View.VISIBLE);
      }
   }



   private boolean isCellularPhone()
   {
      final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
      // A missing TelephonyManager counts as a phone; otherwise any phone type other than NONE
      // does.
      return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
   }



   private Intent buildShareIntent()
   {
      // Uses the service's now-playing text when the service is prepared, skipping the no-track
      // placeholder, and appends the current item's URI when it is shown. Without a prepared
      // service, the playlist's current item is formatted instead. An empty result falls back to
      // listening to the app title, and the whole text is sent as a plain-text ACTION_SEND intent.
      String listeningTo = "";
      if ((audioService != null) && audioService.isPrepared())
      {
         String trackTitle = audioService.getNowPlayingText();
         if ((trackTitle != null) && (trackTitle.length() > 0))
         {
            final String noTrackString = getString(R.string.no_track);
            if (!trackTitle.equals(noTrackString))
               listeningTo = getString(R.string.listening_to, trackTitle);
         }
         final AudioItem item = audioService.getCurrentItem();
         if ((item != null) && item.showsUri())
         {
            if (listeningTo.length() > 0)
               listeningTo += " ";
            listeningTo += item.getUri();
         }
      }
      else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
         listeningTo = formatNowPlaying(playlist.getCurrentItem());
      if (listeningTo.length() == 0)
         listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,
               themeId));
      final Intent result = new Intent(android.content.Intent.ACTION_SEND);
      result.setType("text/plain");
      result.putExtra(Intent.EXTRA_TEXT, listeningTo);
      return (result);
   }



   /**
    * Show progress in the refresh action, or remember to do so once the menu
    * item exists.
    */
   private void showRefreshProgress()
   {
      // With the menu item available, the progress view is set and the pending flag cleared;
      // otherwise the flag is left for onCreateOptionsMenu.
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshInProgress = false;
      }
      else
         // menu item not created yet
         refreshInProgress = true;
   }



   static void resetSeekBar(final Audio66792 audio)
   {
      // Finds the seek bar if it is not cached, then returns it and the current time text to zero.
      if (audio.seekBar == null)
         audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
      if (audio.seekBar != null)
         audio.seekBar.setProgress(0);
      audio.setCurrentTimeText("0:00");
   }



   /**
    * Stop showing progress in the refresh action.
    */
   final void hideRefreshProgress()
   {
      // Clears the pending flag too, so a later menu creation does not restart the progress.
      if (refreshMenuItem != null)
         refreshMenuItem.setActionView(null);
      refreshInProgress = false;
   }



   /**
    * Update the seek bar, the time texts and the play/pause buttons from the
    * state of the service.
    */
   final void updateSeekBar()
   {
      // Looked up on each call because onStop clears the cached reference.
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null)
         if ((audioService != null) && isPlayingPlaylist())
         {
            seekBar.setEnabled(true);
            // Before the service is prepared only the progress is zeroed; the duration, times and
            // title are set once it is prepared.
            if (audioService.isPrepared())
            {
               seekBar.setMax(audioService.getDuration());
               // The title is taken from the service only when the cached title view was cleared,
               // as playTrack and onStop do.
               if (trackTitleView == null)
                  setTrackTitle(audioService.getNowPlayingText());
               final int currentPosition = audioService.getPosition();
               // -1 from getPosition or getDuration shows 0:00.
               if (currentPosition != -1)
               {
                  seekBar.setProgress(currentPosition);
                  setCurrentTimeText(TimeFormatter.format(currentPosition));
               }
               else
               {
                  seekBar.setProgress(0);
                  setCurrentTimeText("0:00");
               }
               final int duration = audioService.getDuration();
               if (duration != -1)
                  setTotalTimeText(TimeFormatter.format(duration));
               else
                  setTotalTimeText("0:00");
               // While playing, progressRunnable is posted to run one second later.
               if (audioService.isPlaying())
                  seekBar.postDelayed(progressRunnable, 1000L);
            }
            else
               seekBar.setProgress(0);
            // A new seek listener is attached on every enabled update, and the play/pause buttons
            // follow isPlaying.
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else
            seekBar.setEnabled(false);
   }



   /**
    * Save the current playlist to storage.
    */
   final void savePlaylist()
   {
      // The manager saves its current playlist, so this activity's playlist is installed before
      // the SAVE intent starts the service.
      final Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.action.SAVE", null,
            this, Audio66792_PlaylistManager.class);
      intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      Audio66792_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }



   static void startProgressTimer(final Audio66792 audio)
   {
      // Begins blinking; the state receiver pairs this with stopProgressTimer.
      if (audio.progressTimer != null)
         audio.progressTimer.startBlinking();
   }



   static void updateModeIndicators(final Audio66792 audio)
   {
      // Indicators are drawn from the stored preferences, not from the playlist.
      audio.updateShuffleIndicator(audio.getShuffleMode());
      audio.updateRepeatIndicator(audio.getRepeatMode());
   }



   @Override
   protected void onActivityResult(final int requestCode, final int resultCode,
         final Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }



   @Override
   public void onBackPressed()
   {
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }



   @Override
   public void onClick(final View button)
   {
      if (button != null)
      {
         final int buttonId = button.getId();
         if (buttonId == R.id.play)
         {
            // Play pushes this playlist to the service and sends its play action with the
            // playlist's current index, or 0 without a playlist, and player type 0.
            if (audioService != null)
            {
               audioService.setPlaylist(playlist);
               audioService.refreshPlaylist();
               final Intent intent = new Intent(audioService.getPlayAction(), null,
                     Audio66792.this, audioService.getClass());
               final int trackIndex;
               if (playlist != null)
                  trackIndex = playlist.getCurrentIndex();
               else
                  trackIndex = 0;
               intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", trackIndex);
               intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
               startService(intent);
               Analytics.trackEvent("Audio", "Play", "Audio66792");
            }
         }
         else if (buttonId == R.id.pause)
         {
            if (audioService != null)
               startService(new Intent(audioService.getPauseAction(), null,
                     Audio66792.this, audioService.getClass()));
         }
         else if (buttonId == R.id.stop)
         {
            if (audioService != null)
               startService(new Intent(audioService.getStopAction(), null,
                     Audio66792.this, audioService.getClass()));
         }
         else if (buttonId == R.id.prev)
         {
            // While the service plays this playlist, previous and next go to the service.
            // Otherwise only the local selection moves and the list is redrawn, without starting
            // playback.
            if (isPlayingPlaylist())
               startService(new Intent(audioService.getPreviousAction(), null,
                     Audio66792.this, audioService.getClass()));
            else
            {
               if (playlist != null)
               {
                  playlist.previous();
                  final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null)
                     adapter.notifyDataSetChanged();
               }
               else
                  Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
         }
         else if (buttonId == R.id.next)
         {
            if (isPlayingPlaylist())
               startService(new Intent(audioService.getNextAction(), null,
                     Audio66792.this, audioService.getClass()));
            else
            {
               if (playlist != null)
               {
                  playlist.advance(AdvanceReason.MANUAL);
                  final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null)
                     adapter.notifyDataSetChanged();
               }
               else
                  Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
         }
         else if (buttonId == R.id.indicator_shuffle_box)
         {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the stored mode.
            if (getShuffleMode() == PlayOrder.SEQUENTIAL)
               setShuffleMode(PlayOrder.SHUFFLE,
                     getString(R.string.audio_shuffle_is_on));
            else
               setShuffleMode(PlayOrder.SEQUENTIAL,
                     getString(R.string.audio_shuffle_is_off));
         }
         else if (buttonId == R.id.indicator_repeat_box)
         {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
            // step.
            final RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode)
            {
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
   public boolean onContextItemSelected(final android.view.MenuItem item)
   {
      boolean processed;
      // The menu item ID holds the list position, as onCreateContextMenu adds it, and the group ID
      // holds the action; an ID of -1 is left to the superclass.
      final int selectedPosition = item.getItemId();
      if (selectedPosition != -1)
      {
         // positionOffset turns the list position into a playlist index; offset 2 and row 3 give
         // index 5.
         final int playlistPosition = positionOffset + selectedPosition;
         switch (item.getGroupId())
         {
            case 1: // set as ringtone
               if (ringtoneMenuEnabled)
                  setRingtone(playlistPosition, RingtoneManager.TYPE_RINGTONE);
               break;
            case 2: // set as notification sound
               if (notificationMenuEnabled)
                  setRingtone(playlistPosition,
                        RingtoneManager.TYPE_NOTIFICATION);
               break;
            case 3: // set as alarm sound
               if (alarmMenuEnabled)
                  setRingtone(playlistPosition, RingtoneManager.TYPE_ALARM);
               break;
            // Shares the long-pressed item rather than the playing one, with the app title as
            // fallback text.
            case 4: // share
               if (shareMenuEnabled)
               {
                  Intent intent = null;
                  if (playlist != null)
                  {
                     final AudioItem audioItem = playlist
                           .getItem(playlistPosition);
                     if (audioItem != null)
                     {
                        String listeningTo = formatNowPlaying(audioItem);
                        if (listeningTo.length() == 0)
                           listeningTo = getString(R.string.listening_to,
                                 ActionBarHelper.getAppTitle(this, themeId));
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                     }
                     else
                        Toast.makeText(this,
                              R.string.error_could_not_get_selected_item,
                              Toast.LENGTH_LONG).show();
                  }
                  else
                     Toast.makeText(this, R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
                  if (intent != null)
                     startActivity(intent);
               }
               break;
            case 6: // track info
               // The item must be stored before showDialog, because onPrepareDialog reads
               // pendingTrackItem to start the lookup.
               if (playlist != null)
               {
                  final AudioItem audioItem = playlist
                        .getItem(playlistPosition);
                  if (audioItem != null)
                  {
                     // The dialog's prepare step picks the lookup by track type.
                     pendingTrackItem = audioItem;
                     showDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                  }
               }
               break;
            // Downloads go through the bound cache service when available, or as a DOWNLOAD intent
            // otherwise. Non-downloadable items and live streams are skipped. This case and case
            // 12 differ only in the last download argument and the AUTOPLAY extra, which are true
            // here and false there.
            case 11: // download and play
               if (playlist != null)
               {
                  final AudioItem audioItem = playlist.getItem(playlistPosition);
                  if ((audioItem != null) && audioItem.isDownloadable()
                        && !audioItem.getTrackType().isLiveStream())
                  {
                     if (audioCacheService != null)
                        audioCacheService.download(audioItem.getUri(),
                              false, true);
                     else
                     {
                        final Intent intent = new Intent(
                              "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null,
                              getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI",
                              audioItem.getUri());
                        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                     Analytics.trackEvent("Audio", "Play", "Audio66792");
                  }
               }
               break;
            case 12: // download
               if (playlist != null)
               {
                  final AudioItem audioItem = playlist.getItem(playlistPosition);
                  if ((audioItem != null) && audioItem.isDownloadable()
                        && !audioItem.getTrackType().isLiveStream())
                  {
                     if (audioCacheService != null)
                        audioCacheService.download(audioItem.getUri(),
                              false, false);
                     else
                     {
                        final Intent intent = new Intent(
                              "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", null,
                              getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI",
                              audioItem.getUri());
                        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               break;
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13: // remove
               if ((playlist != null) && (audioCacheService != null))
               {
                  final AudioItem audioItem = playlist.getItem(playlistPosition);
                  if (audioItem != null)
                     audioCacheService.cancelDownload(audioItem.getUri());
               }
               break;
            // Groups 14 and 15 both play the chosen track.
            case 14:
               playTrack(playlistPosition);
               Analytics.trackEvent("Audio", "Play", "Audio66792");
               break;
            case 15:
               playTrack(playlistPosition);
               Analytics.trackEvent("Audio", "Play", "Audio66792");
               break;
            // Pause and stop act only when the chosen row is the current item of the playlist the
            // service holds.
            case 16: // pause
               if (audioService != null)
               {
                  if (playlist != null)
                  {
                     final boolean playingItem = (playlist.isSamePlaylist(audioService
                           .getPlaylist()) && playlist.isCurrentIndex(playlistPosition));
                     if (playingItem)
                     {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null,
                              Audio66792.this, audioService.getClass()));
                     }
                  }
               }
               break;
            case 17: // stop
               if (audioService != null)
               {
                  if (playlist != null)
                  {
                     final boolean playingItem = (playlist.isSamePlaylist(audioService
                           .getPlaylist()) && playlist.isCurrentIndex(playlistPosition));
                     if (playingItem)
                     {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null,
                              Audio66792.this, audioService.getClass()));
                     }
                  }
               }
               break;
            // Rewind seeks the service to 0 only for the playing item. For any item, when the
            // cache service is bound, the stored progress for its URI is reset to 0. The list is
            // redrawn when either happened.
            case 18: // rewind
               if ((audioService != null) && (playlist != null))
               {
                  final boolean changed;
                  if (playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(playlistPosition))
                  {
                     audioService.refreshPlaylist();
                     audioService.setAutoPlay(false);
                     audioService.seekTo(0);
                     if (audioCacheService != null)
                        audioCacheService.setProgress(playlist.getItemUri(playlistPosition),
                              0);
                     changed = true;
                  }
                  else if (audioCacheService != null)
                  {
                     audioCacheService.setProgress(playlist.getItemUri(playlistPosition), 0);
                     changed = true;
                  }
                  else
                     changed = false;
                  if (changed)
                  {
                     final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null)
                        adapter.notifyDataSetChanged();
                  }
               }
               break;
            case 19: // delete
               // Deletes through the bound cache service when available, or as a DELETE intent
               // otherwise.
               if (playlist != null)
               {
                  final AudioItem audioItem = playlist.getItem(playlistPosition);
                  if (audioItem != null)
                     if (audioCacheService != null)
                        audioCacheService.deleteItem(audioItem.getUri());
                     else
                     {
                        final Intent intent = new Intent(
                              "com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE", null,
                              getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
                     }
               }
               break;
            // Unknown groups return the superclass result directly instead of reporting the item
            // as processed.
            default:
               return (super.onContextItemSelected(item));
         }
         processed = true;
      }
      else
         processed = super.onContextItemSelected(item);
      return (processed);
   }



   /**
    * Create the activity.
    */
   @SuppressWarnings("deprecation")
   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      // The controls are inflated from the stub; if inflation yields nothing, the stub is hidden.
      final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null)
      {
         stub.setLayoutResource(R.layout.music_controls);
         stub.setInflatedId(View.NO_ID);
         final View inflated = stub.inflate();
         if (inflated != null)
         {
            final TextView statusTextView = (TextView) inflated
                  .findViewById(R.id.track_title);
            if (statusTextView != null)
               try
               {
                  // An unparsable color throws IllegalArgumentException, and the layout's color
                  // then remains.
                  statusTextView.setTextColor(ColorParser
                        .parse("#bebebe"));
               }
               catch (IllegalArgumentException e)
               {
                  // keep the default color
               }
         }
         else
            stub.setVisibility(View.GONE);
      }
      // Clicks on all six controls are routed to onClick.
      if (playButton == null)
         playButton = (ImageButton) findViewById(R.id.play);
      if (playButton != null)
         playButton.setOnClickListener(this);
      if (pauseButton == null)
         pauseButton = (ImageButton) findViewById(R.id.pause);
      if (pauseButton != null)
         pauseButton.setOnClickListener(this);
      final ImageButton leftButton = (ImageButton) findViewById(R.id.prev);
      if (leftButton != null)
         leftButton.setOnClickListener(this);
      final ImageButton rightButton = (ImageButton) findViewById(R.id.next);
      if (rightButton != null)
         rightButton.setOnClickListener(this);
      final View shuffleBox = (View) findViewById(R.id.indicator_shuffle_box);
      if (shuffleBox != null)
         shuffleBox.setOnClickListener(this);
      final View repeatBox = (View) findViewById(R.id.indicator_repeat_box);
      if (repeatBox != null)
         repeatBox.setOnClickListener(this);
      Analytics.init(this);
      // The theme is resolved only while themeId is still -1.
      if (themeId == -1)
         themeId = ActionBarHelper.getThemeId(this);
      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
         ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this,
               "list"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }
      final ListView listView = getListView();
      registerForContextMenu(listView);
      backgroundImageView = (ImageView) findViewById(R.id.background_image);
      if (backgroundImageView != null)
         ImageLoader.load(
               backgroundImageView,
               getResources(),
               R.drawable.audio66792_background_image);
      final View frosting = (View) findViewById(R.id.background_frosting);
      // 0x7f333333 is ARGB: alpha 0x7f, about half opaque, over dark gray.
      if (frosting != null)
         frosting.setBackgroundColor(0x7f333333);
      boolean trackInfoPending = false;
      // Restores track info and UI flags. trackInfoPending becomes true when the info dialog was
      // showing or a lookup was pending, which changes the playlist age accepted below.
      if (savedInstanceState != null)
      {
         showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
         trackInfoPending = showingTrackInfo;
         pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(PENDING_TRACK_ITEM);
         if (pendingTrackItem != null)
            trackInfoPending = true;
         trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
         trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
         trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
         trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
         trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
         trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
         trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
         statusText = savedInstanceState.getString(STATUS_TEXT);
         if (statusText != null)
            setTrackTitle(statusText);
         refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
         needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
         playlistExpandable = savedInstanceState
               .getBoolean(PLAYLIST_IS_EXPANDABLE);
      }
      pendingSelectionRestore = false;
      // When the manager is idle, the playlist is loaded or built now. When it is busy, its
      // broadcast will deliver the playlist instead, and only the expandable flag and refresh
      // progress are restored.
      if (!Audio66792_PlaylistManager.isLoadingOrExpanding(this))
      {
         playlistExpandable = Playlist.isExpandable(this,
               R.array.Audio66792_track_types, R.array.Audio66792_track_files);
         if (playlistExpandable)
         {
            needRefreshAction = true;
            // accept a saved playlist up to a day old, or any age when
            // restoring track info
            loadPlaylist((!showingTrackInfo && !trackInfoPending) ? VALID_FOR_MILLISECS : 0);
         }
         else
         {
            // A non-expandable playlist is built directly from the four resource arrays with the
            // stored modes and bound at once.
            playlist = new PlaylistBuilder(this)
                  .setId("Audio66792/playlist_388125_409637_66792").setTracks(this, R.array.Audio66792_track_files,
                        R.array.Audio66792_track_titles, R.array.Audio66792_track_descriptions,
                        R.array.Audio66792_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
                  .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
            bindPlaylistToList(listView);
         }
      }
      else
      {
         // On a fresh start with the manager busy, expandability is recomputed; after a restart
         // the saved flag stands.
         if (savedInstanceState == null)
            needRefreshAction = playlistExpandable = Playlist.isExpandable(
                  this, R.array.Audio66792_track_types, R.array.Audio66792_track_files);
         if (Audio66792_PlaylistManager.isExpanding(this))
            showRefreshProgress();
      }
      // Hardware volume keys adjust the music stream while this activity is in front.
      Audio66792.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityTracker.onCreate(this);
      AppSetup.init(this);
      final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null)
         lastRotation = display.getRotation();
   }



   @Override
   public void onCreateContextMenu(final ContextMenu menu, final View view,
         final ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, view, menuInfo);
      final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // The menu is built only for a valid playlist index. Item IDs carry the raw list position,
      // and onContextItemSelected adds the offset again.
      final int itemIndex = info.position + positionOffset;
      if (playlist != null)
         if (playlist.isValidIndex(itemIndex))
         {
            final AudioItem item = playlist.getItem(itemIndex);
            if (item != null)
            {
               menu.setHeaderTitle(item.getTitle());
               // Track info is offered only when the item exists; otherwise the header uses the
               // generic title.
               menu.add(6, info.position, 0,
                     R.string.audio_context_menu_track_info);
            }
            else
               menu.setHeaderTitle(R.string.audio_context_menu_title);
            // The ringtone entry needs a phone, matching setRingtone's check.
            if (ringtoneMenuEnabled && isCellularPhone())
               menu.add(1, info.position, 0,
                     R.string.audio_context_menu_ringtone);
            if (notificationMenuEnabled)
               menu.add(2,
                     info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmMenuEnabled)
               menu.add(3, info.position,
                     0, R.string.audio_context_menu_alarm_sound);
            if (shareMenuEnabled)
               menu.add(4, info.position, 0,
                     R.string.audio_context_menu_share);
         }
   }



   @Override
   protected Dialog onCreateDialog(final int id)
   {
      Dialog dialog;
      switch (id)
      {
         case DIALOG_MESSAGE_WITH_CLOSE:
            dialog = DialogFactory.create(this);
            break;
         // The wait dialog only shows progress. The lookup itself starts in onPrepareDialog, and
         // cancelling goes to TrackInfoCancelListener2.
         case DIALOG_WAIT_FOR_TRACK_INFO:
         {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new TrackInfoCancelListener2(this));
            break;
         }
         case DIALOG_TRACK_INFO:
            final LayoutInflater inflater = LayoutInflater.from(this);
            // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
            // read its scroll offset.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new InfoDialogOkListener(this))
                  .setOnCancelListener(new InfoDialogCancelListener2(this)).create();
            break;
         default:
            dialog = super.onCreateDialog(id);
      }
      return (dialog);
   }



   @Override
   public boolean onCreateOptionsMenu(final Menu menu)
   {
      final MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if (shareActionEnabled)
      {
         final MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null)
         {
            final ShareActionProvider shareActionProvider= (ShareActionProvider)shareItem.getActionProvider();
            if (shareActionProvider!= null)
            {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               // The share intent is built when the menu is created, so it reflects the track at
               // that moment.
               shareActionProvider.setShareIntent(buildShareIntent());
            }
         }
      }
      else
         // remove share button from ActionBar
         menu.removeItem(R.id.share);
      ActionBarHelper.addMenuItems(inflater, menu);
      // The refresh item is kept only for expandable playlists, and a progress request made before
      // the menu existed is applied now.
      if (needRefreshAction)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (refreshInProgress)
            showRefreshProgress();
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return (super.onCreateOptionsMenu(menu));
   }



   @Override
   protected void onDestroy()
   {
      ActivityTracker.onDestroy(this);
      super.onDestroy();
      final AudioService serviceToStop = audioService;
      // A running track info lookup is cancelled and its pending item dropped.
      if (trackInfoTask != null)
      {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      pendingTrackItem = null;
      audioService = null;
      // Drawables are detached from the background view before the reference is dropped.
      if (backgroundImageView != null)
      {
         backgroundImageView.setImageDrawable(null);
         backgroundImageView.setBackgroundDrawable(null);
         backgroundImageView = null;
      }
   }



   @Override
   protected void onListItemClick(final ListView list, final View view,
         final int position, final long id)
   {
      // A tap plays the row's playlist index; negative indexes produced by the offset are ignored.
      final int playlistPosition = positionOffset + position;
      if (playlistPosition >= 0)
      {
         playTrack(playlistPosition);
         Analytics.trackEvent("Audio", "Play", "Audio66792");
      }
      super.onListItemClick(list, view, position, id);
   }



   @Override
   public boolean onOptionsItemSelected(final MenuItem item)
   {
      boolean handled = false;
      switch (item.getItemId())
      {
         case R.id.stop:
            if (audioService != null)
               startService(new Intent(audioService.getStopAction(), null,
                     Audio66792.this, audioService.getClass()));
            handled = true;
            break;
         case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio66792");
            Analytics.logEvent("Audio", "Refresh", null);
            handled = true;
            break;
         case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
         case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
         case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
         case R.id.repeat_mode_off:
         {
            // Repeat menu items apply only with a playlist; otherwise they are passed on
            // unhandled.
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
            break;
         }
         case R.id.repeat_mode_single:
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            break;
         }
         case R.id.repeat_mode_all:
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            break;
         }
         case R.id.goto_current_track:
            if (playlist != null)
            {
               final AudioService service = audioService;
            }
            Toast.makeText(Audio66792.this, R.string.no_current_track,
                  Toast.LENGTH_LONG).show();
            handled = true;
            break;
      }
      // Unhandled items go to ActionBarHelper first, then to the superclass.
      return ((handled) ? true : (ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)));
   }



   @Override
   protected void onPause()
   {
      ActivityTracker.onPause(this);
      super.onPause();
      // The scroll position is stored on every pause so bindPlaylistToList can restore it.
      saveListPosition();
      retainingInstance = false;
   }



   /**
    * Prepare the track info dialogs.
    * 
    * @param id
    *           of the dialog to prepare
    * @param dialog
    *           to prepare
    */
   @Override
   protected void onPrepareDialog(final int id, final Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
      if (id == DIALOG_TRACK_INFO)
      {
         // The info dialog is filled only while showingTrackInfo is set and its view exists.
         if (showingTrackInfo)
         {
            if (trackInfoView != null)
            {
               TextView textView;
               textView = (TextView) trackInfoView.findViewById(R.id.title_text);
               // An empty title shows the no-title text; the title row itself is never hidden.
               if (textView != null)
                  if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                     textView.setText(trackInfoTitle);
                  else
                     textView.setText(getString(R.string.track_has_no_title));
               // Artist, album, year, stream and description each show their heading, divider and
               // text only when the value is non-empty, and hide all three otherwise.
               View heading;
               View divider;
               TextView artistText = null;
               heading = trackInfoView.findViewById(R.id.artist_heading);
               divider = trackInfoView.findViewById(R.id.artist_line);
               artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
               if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
               {
                  if (heading != null)
                     heading.setVisibility(View.VISIBLE);
                  if (divider != null)
                     divider.setVisibility(View.VISIBLE);
                  if (artistText != null)
                  {
                     artistText.setText(trackInfoArtist);
                     artistText.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if (heading != null)
                     heading.setVisibility(View.GONE);
                  if (divider != null)
                     divider.setVisibility(View.GONE);
                  if (artistText != null)
                     artistText.setVisibility(View.GONE);
               }
               TextView albumText = null;
               heading = trackInfoView.findViewById(R.id.album_heading);
               divider = trackInfoView.findViewById(R.id.album_line);
               albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
               if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
               {
                  if (heading != null)
                     heading.setVisibility(View.VISIBLE);
                  if (divider != null)
                     divider.setVisibility(View.VISIBLE);
                  if (albumText != null)
                  {
                     albumText.setText(trackInfoAlbum);
                     albumText.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if (heading != null)
                     heading.setVisibility(View.GONE);
                  if (divider != null)
                     divider.setVisibility(View.GONE);
                  if (albumText != null)
                     albumText.setVisibility(View.GONE);
               }
               TextView yearText;
               heading = trackInfoView.findViewById(R.id.year_heading);
               divider = trackInfoView.findViewById(R.id.year_line);
               yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
               if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
               {
                  if (heading != null)
                     heading.setVisibility(View.VISIBLE);
                  if (divider != null)
                     divider.setVisibility(View.VISIBLE);
                  if (yearText != null)
                  {
                     yearText.setText(trackInfoYear);
                     yearText.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if (heading != null)
                     heading.setVisibility(View.GONE);
                  if (divider != null)
                     divider.setVisibility(View.GONE);
                  if (yearText != null)
                     yearText.setVisibility(View.GONE);
               }
               TextView shoutcastText;
               heading = trackInfoView.findViewById(R.id.shoutcast_heading);
               divider = trackInfoView.findViewById(R.id.shoutcast_line);
               shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
               if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
               {
                  if (heading != null)
                     heading.setVisibility(View.VISIBLE);
                  if (divider != null)
                     divider.setVisibility(View.VISIBLE);
                  if (shoutcastText != null)
                  {
                     shoutcastText.setText(trackInfoShoutcast);
                     shoutcastText.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if (heading != null)
                     heading.setVisibility(View.GONE);
                  if (divider != null)
                     divider.setVisibility(View.GONE);
                  if (shoutcastText != null)
                     shoutcastText.setVisibility(View.GONE);
               }
               TextView descriptionText;
               heading = trackInfoView.findViewById(R.id.description_heading);
               divider = trackInfoView.findViewById(R.id.description_line);
               descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
               if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
               {
                  if (heading != null)
                     heading.setVisibility(View.VISIBLE);
                  if (divider != null)
                     divider.setVisibility(View.VISIBLE);
                  if (descriptionText != null)
                  {
                     descriptionText.setText(trackInfoDescription);
                     descriptionText.setVisibility(View.VISIBLE);
                     final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                     // Scrolling is posted to the view's queue so it runs after the new text has
                     // been laid out.
                     if (scrollView != null)
                        scrollView.post(new ScrollToPositionRunnable4(this,
                              scrollView));
                  }
               }
               else
               {
                  if (heading != null)
                     heading.setVisibility(View.GONE);
                  if (divider != null)
                     divider.setVisibility(View.GONE);
                  if (descriptionText != null)
                     descriptionText.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == DIALOG_WAIT_FOR_TRACK_INFO)
      {
         // The lookup is chosen by track type and runs in the background, and its callback
         // receives the item. The task is kept in trackInfoTask so onDestroy can cancel it.
         final AudioItem item = pendingTrackItem;
         if (item != null)
         {
            pendingTrackItem = item;
            // Live streams are queried remotely by URI.
            if (item.getTrackType().isLiveStream())
            {
               final StreamInfoCallback2 callback = new StreamInfoCallback2(this, item);
               final RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
               trackInfoTask = task;
               task.execute(item.getUri());
            }
            else
            {
               final MetadataTrackInfoCallback callback = new MetadataTrackInfoCallback(
                     this, item);
               if (item.isAsset())
               {
                  final MetadataTask task = new MetadataTask(callback);
                  trackInfoTask = task;
                  try
                  {
                     // Assets are opened relative to the playlist folder when it is non-empty;
                     // folder audio and URI a.mp3 give audio/a.mp3.
                     String filename = item.getUri();
                     final String path = (playlist != null) ? playlist.getFolder() : null;
                     if ((path != null) && !"".equals(path))
                        filename = path + "/" + filename;
                     final AssetFileDescriptor afd = getAssets().openFd(filename);
                     task.execute(afd);
                  }
                  catch (final IOException e)
                  {
                     // An asset that cannot be opened clears the task and pending item and posts
                     // the error runnable instead of throwing.
                     e.printStackTrace();
                     trackInfoTask = null;
                     pendingTrackItem = null;
                     if (handler != null)
                        handler.post(new TrackInfoErrorRunnable6(this,
                              item));
                  }
               }
               else
               {
                  // Other items are read as files by URI.
                  final FileInfoTask task = new FileInfoTask(callback);
                  trackInfoTask = task;
                  task.execute(item.getUri());
               }
            }
         }
         else
         {
            // Without a pending item the dialog cannot be filled, so a failure runnable is posted
            // and the event logged.
            if (handler != null)
               handler.post(new ShowTrackInfoFailedRunnable2(this));
            Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
         }
      }
      else if (id == DIALOG_MESSAGE_WITH_CLOSE)
         DialogFactory.prepare(dialog);
   }



   @Override
   public boolean onPrepareOptionsMenu(final Menu menu)
   {
      // Each time the menu opens, the submenu options matching the stored shuffle and repeat modes
      // are checked; any unlisted repeat mode checks off.
      final MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
      if (shuffleModeMenuItem != null)
      {
         final SubMenu shuffleModeSubMenu = shuffleModeMenuItem.getSubMenu();
         if (shuffleModeSubMenu != null)
         {
            final MenuItem shuffleModeMenuOption = shuffleModeSubMenu
                  .findItem((getShuffleMode() == PlayOrder.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (shuffleModeMenuOption != null)
               shuffleModeMenuOption.setChecked(true);
         }
      }
      final MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
      if (repeatModeMenuItem != null)
      {
         final SubMenu repeatModeSubMenu = repeatModeMenuItem.getSubMenu();
         if (repeatModeSubMenu != null)
         {
            RepeatMode repeatMode = getRepeatMode();
            final int optionId;
            switch (repeatMode)
            {
               case OFF:
                  optionId = R.id.repeat_mode_off;
                  break;
               case ONE_TRACK:
                  optionId = R.id.repeat_mode_single;
                  break;
               case ALL_TRACKS:
                  optionId = R.id.repeat_mode_all;
                  break;
               default:
                  optionId = R.id.repeat_mode_off;
                  break;
            }
            final MenuItem repeatModeMenuOption = repeatModeSubMenu
                  .findItem(optionId);
            if (repeatModeMenuOption != null)
               repeatModeMenuOption.setChecked(true);
         }
      }
      return (super.onPrepareOptionsMenu(menu));
   }



   @Override
   protected void onRestart()
   {
      super.onRestart();
      // Only expandable playlists are refreshed. An EXPANDED status is expanded again, a SAVED one
      // is reloaded if under a day old, and other statuses are left alone.
      if (playlistExpandable)
      {
         ActivityTracker.onRestart();
         final PlaylistStatus status = Audio66792_PlaylistManager
               .getStatus(this);
         if (status == PlaylistStatus.EXPANDED)
            expandPlaylist();
         else if (status == PlaylistStatus.SAVED)
            loadPlaylist(VALID_FOR_MILLISECS);
      }
   }



   @Override
   protected void onRestoreInstanceState(final Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
      // The list state is held here and applied in onResume.
      listState = savedInstanceState.getParcelable(LIST_STATE);
   }



   @Override
   protected void onResume()
   {
      super.onResume();
      // restore list state
      if (listState != null)
      {
         // Applied once and cleared, so later resumes keep the user's scroll.
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      ActivityTracker.onResume(this);
   }



   @Override
   public Object onRetainNonConfigurationInstance()
   {
      // Set here and cleared in onPause.
      retainingInstance = true;
      return (super.onRetainNonConfigurationInstance());
   }



   /**
    * Save current activity state, when we might be killed soon.
    */
   @Override
   public void onSaveInstanceState(final Bundle savedInstanceState)
   {
      super.onSaveInstanceState(savedInstanceState);
      // The list state is also kept in listState, not only in the bundle.
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable(LIST_STATE, listState);
      if (pendingTrackItem != null)
         savedInstanceState.putParcelable(PENDING_TRACK_ITEM, pendingTrackItem);
      savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
      // The info dialog's scroll offset is written only while the dialog is showing and its view
      // exists.
      if (showingTrackInfo)
      {
         if (trackInfoView != null)
         {
            final View viewToScroll = trackInfoView
                  .findViewById(R.id.scrollview);
            if (viewToScroll != null)
            {
               trackInfoScrollY = viewToScroll.getScrollY();
               savedInstanceState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
         }
      }
      savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
      savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
      savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
      savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
      savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
      savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
      // Refresh progress and menu flags are saved so onCreate can restore the action bar.
      savedInstanceState.putBoolean(START_PROGRESS_WHEN_READY, refreshInProgress);
      savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
      savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
      savedInstanceState.putString(STATUS_TEXT, statusText);
   }



   @Override
   protected void onStart()
   {
      super.onStart();
      ActivityTracker.onStart(this);
      ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
      playerType = PodcastPreferences.getPlayerType(this);
      // Binds to the service only when it is neither bound nor already requested; the START intent
      // carries player type 0.
      if (!serviceBound && !serviceBindRequested)
      {
         serviceBindRequested = true;
         final Intent serviceIntent = new Intent("com.ixronia.nabil_alawadhy_mp3.audio.action.START",
               null, this, AudioService.class);
         serviceIntent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
         bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
      // Each receiver is registered once per start and released in onStop, which sets the field
      // back to null.
      if (audioServiceReceiver == null)
      {
         final IntentFilter audioServiceFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED");
         audioServiceFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
         audioServiceFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED");
         audioServiceFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED");
         audioServiceFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR");
         audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Audio66792$AudioServiceReceiver(this);
         if (audioServiceReceiver != null)
            registerReceiver(audioServiceReceiver, audioServiceFilter);
      }
      if (setRingtoneReceiver == null)
      {
         final IntentFilter setRingtoneFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET");
         setRingtoneFilter.addAction("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR");
         setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new Audio66792$SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null)
            registerReceiver(setRingtoneReceiver, setRingtoneFilter);
      }
      if (playlistManagerReceiver == null)
      {
         final IntentFilter playlistManagerFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.broadcast.PLAYLIST_LOADED");
         playlistManagerFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         playlistManagerFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.broadcast.PLAYLIST_SAVED");
         playlistManagerFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         playlistManagerFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.broadcast.ERROR");
         playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Audio66792$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null)
            registerReceiver(playlistManagerReceiver, playlistManagerFilter);
      }
      // The seek bar is synced from the service right away, which also sets the play/pause buttons
      // when this playlist is the service's.
      updateSeekBar();
      Analytics.startSession(this, "Audio");
   }



   @Override
   protected void onStop()
   {
      super.onStop();
      // An expandable playlist is saved unless the manager is already saving or expanding.
      if (playlistExpandable && !Audio66792_PlaylistManager.isSavingOrExpanding(this))
         savePlaylist();
      if (loadTask != null)
      {
         loadTask.cancel(true);
         loadTask = null;
      }
      // Unbinding resets both binding flags so the next onStart binds again.
      if (serviceBound)
      {
         unbindService(audioServiceConnection);
         serviceBound = false;
         serviceBindRequested = false;
      }
      if (audioServiceReceiver != null)
      {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (setRingtoneReceiver != null)
      {
         unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }
      if (playlistManagerReceiver != null)
      {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      // The cached title view and seek bar are dropped and looked up again later, and the refresh
      // progress is hidden.
      trackTitleView = null;
      seekBar = null;
      hideRefreshProgress();
      ActivityTracker.onStop(this);
      Analytics.endSession(this);
   }



   @Override
   protected void onUserLeaveHint()
   {
      final AudioService service = this.audioService;
      return;
   }
}
