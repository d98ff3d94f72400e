/*
 * Shows the Audio66782 tracks in a list with playback controls and drives playback through a bound
 * AudioService. When Playlist.isExpandable says so, onCreate asks Audio66782_PlaylistManager to
 * load or expand the playlist, and Audio66782$PlaylistManagerReceiver installs the result.
 * Otherwise onCreate builds the playlist straight from the track resource arrays. onStart binds
 * the service and registers three receivers, and onStop saves the playlist, unbinds and
 * unregisters them, so service-driven UI updates happen only in between. Shuffle and repeat modes
 * are kept in a shared preferences file and copied to the activity's playlist and the service's
 * playlist on each change.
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
import android.content.SharedPreferences.Editor;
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

/*
 * Activity that lists the Audio66782 tracks together with playback controls.
 * 
 * The user can play, pause, stop, skip forward and skip back, and toggle the
 * shuffle and repeat modes.
 * 
 * The user can long-tap a track for additional options, such as track info,
 * setting it as ringtone, notification or alarm sound, and sharing.
 */
public class Audio66782 extends SherlockListActivity implements View.OnClickListener 
{
	// Not referenced by this activity
	static boolean autoPlayOnStart = true;
	
	// Theme for the UI
	int themeId = -1;
	/**
	 * This field is static, so every instance shares one helper. onCreate asks it whether the
	 * action bar should show home-as-up for the list screen.
	 */
	private static ActionBarHomeAsUpHelper themeHelper = new ActionBarHomeAsUpHelper();
	
    // The playlist for this activity
    Playlist playlist;
    
	// Type of player for playback
	private PlayerType playerType = PlayerType.STREAM;

	// Broadcast receivers
	private Audio66782$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each of the three receiver fields is created and registered in onStart only while it is
	 * null. onStop unregisters it and sets it back to null, so a receiver is never registered
	 * twice.
	 */
	private Audio66782$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio66782$SetRingtoneReceiver ringtoneReceiver;
	
    // Views
    private View trackInfoView;
    
    // State information for list view
    private int listOffset;
    /**
     * Set in onRetainNonConfigurationInstance when state is kept across a configuration change,
     * and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * Scroll state of the list view. onSaveInstanceState saves it, onRestoreInstanceState reads it
     * back, and onResume applies it once and then clears it.
     */
    private Parcelable listState;
	/**
	 * Holds the last title passed to setTrackTitle, even when the title view is missing. The
	 * receivers compare it with the no_track string, and it survives restarts under StatusText.
	 */
	String statusText;
	/**
	 * A single toast that showToast creates on first use and reuses for every later message.
	 */
	private Toast statusToast = null;
	/**
	 * The refresh action item. onCreateOptionsMenu finds it only when needRefreshAction is set.
	 * While it is null, spinner requests are deferred through showProgressWhenReady.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the refresh item existed. onCreateOptionsMenu replays
	 * it, and it is saved as StartProgressWhenActionReady.
	 */
	private boolean showProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu. It is set in onCreate when the playlist is
	 * expandable and restored from instance state.
	 */
	private boolean needRefreshAction;
	
	// State information for displaying track info in the UI
	boolean showingTrackInfo;
	/**
	 * The track whose info is being fetched for dialog 3. It is saved as GettingTrackInfo. It is
	 * cleared by endTrackInfoRequest, when an asset cannot be opened, and in onDestroy.
	 */
	AudioItem infoItem;
    /**
     * Track info fields shown by dialog 2. onPrepareDialog hides the heading, rule and text of any
     * field that is null or empty. All of them are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog. onSaveInstanceState captures it while the dialog is
     * showing, and applyTrackInfo resets it to 0.
     */
    int trackInfoScrollY;

    // State information for loading track info
    TrackInfoTask infoTask;
	
	// State information for playback
	AudioService audioService;
	/**
	 * bindRequested stops onStart from binding again while a bind is pending. playTrack binds
	 * whenever serviceConnected is false. onStop clears both flags after unbinding a connected
	 * service.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
    boolean blinkVisible = false;

    // State information for playlist
	boolean pendingSync;
	/**
	 * True when the track resources must go through the playlist manager. onCreate uses it to
	 * choose between loading and building the playlist, and onRestart and onStop act on the
	 * manager only when it is set.
	 */
	private boolean playlistExpandable;
	
	// Context menu and share options
	private boolean ringtoneEnabled = true;
	/**
	 * All four flags start true and are not changed in this class. Each one gates both adding its
	 * context menu entry and running that entry's handler.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Decides whether onCreateOptionsMenu wires up the share action provider or removes the share
	 * item.
	 */
	private boolean shareVisible = true;
	
    // Image view for displaying the main image behind the main layout
	private ImageView backgroundImage;
    
	// Views for player controls
	SeekBar seekBar;
	/**
	 * Looked up lazily. When both buttons exist, updatePlayPauseButtons keeps exactly one of them
	 * visible.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Package-visible so the service receiver can make it visible again after pause blinking. It
	 * stays null until setCurrentTime first finds it.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;

	// UI Tasks
	final private Handler handler = new Handler();
	/**
	 * Cancelled and cleared in onStop when set.
	 */
	private CacheStateRefreshTask cacheStateRefreshTask;

	// State information for the cache service
    boolean cacheReady;
    /**
     * Null until the cache service connects, and every use checks for that. While it is null, the
     * download and delete menu actions send intents to AudioCacheService instead.
     */
    AudioCacheService cacheService;

    // State information for loading the playlist
    PlaylistLoadTask loadTask;

    // State information for orientation changes
    private int displayRotation = -1;
	
    // Service connections
	private ServiceConnection playbackConnection = new Audio66782PlaybackConnection(this); 
	/**
	 * playbackConnection is bound from onStart or playTrack. onStop unbinds it only once
	 * serviceConnected is set.
	 */
	private ServiceConnection cacheConnection = new Audio66782CacheConnection(this); 

	// Progress display
	ProgressTimer progressTimer = new ProgressTimer(new Audio66782BlinkTask(this));
    /**
     * The receivers start progressTimer blinking on pause and stop it on prepare, play and stop.
     * refreshPlaybackUi posts progressUpdater one second later while the service is playing.
     */
    Runnable progressUpdater = new Audio66782ProgressUpdater(this);

	//-----------------------------------------------------------------------------------------
    /*
     * Builds the "listening to" text for the given item.
     */
    private String getListeningText(AudioItem item)
    {
        // The code below only builds the argument for the listening_to format string. A null item
        // gives an empty argument.
        String listeningTo = "";
        
        if (item != null)
        {
	        String title = item.getTitle();
	        // An untitled item falls back to its URI alone, or to an empty argument when it has
	        // none. showsUri is not consulted on this path.
	        if ((title == null) || (title.length() <= 0))
	        {
	            String uri = item.getUri();
	            if ((uri != null) && (uri.length() > 0))
	            {
	                listeningTo = item.getUri();
	            }
	            else
	            {
	                listeningTo = "";
	            }
	        }
	        else
	        {
		        String album = item.getAlbum();
		        String year = item.getYear();
		        // genre holds the item's artist value.
		        String genre = item.getArtist();
		    
		        boolean haveAlbum = (album != null) && (album.length() > 0);
		        boolean haveYear = (year != null) && (year.length() > 0);
		        boolean haveGenre = (genre != null) && (genre.length() > 0);
		        
		        // Only the non-empty parts go inside the parentheses, separated by commas, in the
		        // order album, year, artist. Example: title Song, album LP, no year and artist X
		        // give Song (LP, X). With only year 1999 the result is Song (1999). With none of
		        // the three it is just Song.
		        if (haveAlbum || haveYear || haveGenre)
		        {
		            listeningTo = title + " (";
		            if (haveAlbum)
		            {
		                listeningTo += album;
		                if (haveYear)
		                {
		                    listeningTo += (", " + year);
		                }
		                if (haveGenre)
		                {
		                    listeningTo += (", " + genre);
		                }
		            }
		            else if (haveYear)
		            {
		                listeningTo += year;
		                if (haveGenre)
		                {
		                    listeningTo += (", " + genre);
		                }
		            }
		            else if (haveGenre)
		            {
		                listeningTo += genre;
		            }
		            listeningTo += ")"; 
		        } 
		        else
		        {
		            listeningTo = title;
		        }
		    
			    if (item.showsUri())
		        {
		            // An item that shows its URI gets it appended after a space, or the URI stands
		            // alone if the text so far is empty.
		            listeningTo += ((listeningTo.length() > 0 ? " " : "") + item.getUri());
		        }
	        }
        }

        // The built text fills the format argument of the listening_to string resource.
        return getString(R.string.listening_to, listeningTo);
    }

    /*
     * Sets the track at the given position as the ringtone, notification sound, or alarm sound.
     */
    private void setAsRingtone(int position, int type)
    {
        // Setting a sound needs mounted external storage. Otherwise a toast names the kind of
        // sound using getTypeLabel.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
        	if (playlist != null)
        	{
	        	AudioItem item = null;

	        	// An out-of-range position leaves item null, which ends in the could-not-get-item
	        	// toast.
	        	if (playlist.isValidIndex(position))
        		{
	        		item = playlist.getItem(position);
        		}
        		
        		if (item != null)
        		{
        		    // Live streams are refused for every type. Without a phone radio only the
        		    // ringtone type is refused, so notification and alarm sounds still go ahead.
        		    if (item.getTrackType().isLiveStream())
		            {
        		        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		            }
        		    else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE))
        		    {
        		        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        		    }
        		    else
        		    {
        		        // SetRingtoneService does the work, given the item, the playlist folder
        		        // and the RingtoneManager type. Its broadcasts reach
        		        // Audio66782$SetRingtoneReceiver.
        		        Intent intent = new Intent(this, SetRingtoneService.class);
        	            intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM", item);
        	        	intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        	            intent.putExtra("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE", type);
        	            startService(intent);
        		    }
        		}
        		else
        		{
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();        		    
        		}
        	}
        	else
        	{
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();        		    
        	}
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();        		    
        }
    }
    
    /*
     * Request load playlist.
     */
    private void requestPlaylistLoad(long maxAge)
    {
    	// Asks the playlist manager to load the saved JSON copy, passing maxAge in milliseconds.
    	// The receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches react to the outcome.
    	Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.action.LOAD", 
			                null, 
			                this, 
			                Audio66782_PlaylistManager.class);
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio66782_playlist.json");
		intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
    }
    
    /*
     * Refresh list adapter after the playlist has been loaded or built.
     */
    void refreshListAdapter(ListView listView)
	{
		// A null list view makes the whole call do nothing, including any pending sync.
		if (listView != null)
		{
			//-- Apply the current playlist to the list
		    
	        if (getListAdapter() == null)
	        {
	            // The adapter is created on the first call and only handed each new playlist
	            // afterwards, so the list keeps a single adapter.
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66782));
	        }
	        else
	        {
	            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	            if (adapter != null)
	            {
	                adapter.setPlaylist(playlist);
	            }
	        }
	        
			//-- Update the list view from preferences
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	        if (prefs != null)
			{
				// Restores the scroll position written by saveListPosition: the first visible row
				// and its top offset in pixels. Both default to 0, which is the top of the list.
				int lastListIndex = prefs.getInt("listIndex", 0);
				int lastListTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(lastListIndex, lastListTop);
			}
			
			//-- Sync the activity to the audio service
			
			if (pendingSync && (playlist != null) && (audioService != null))
			{
	            // This block runs only while pendingSync is set and both the playlist and the
	            // service exist. Otherwise the flag stays set for a later call.
	            boolean syncOK = playlist.isSamePlaylist(audioService.getPlaylist()); 
	            // Playback restarts at track 0 when the service is stopped, or when it is paused
	            // on a different playlist. A playing service, or one paused on this playlist, is
	            // left alone.
	            if (audioService.isStopped() || (audioService.isPaused() && !syncOK))
	            {
					playTrack(0);
	            }
				pendingSync = false;
			}
		}
	}

    /*
     * Refresh the shuffle indicator when the play order changes.
     */
	void updateShuffleIndicator(PlayOrder playOrder)
    {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (indicator != null)
        {
            // Any order other than SHUFFLE shows the off drawable. A missing indicator view is
            // skipped.
            switch (playOrder)
            {
                case SEQUENTIAL:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /*
     * Sets the play order on the playlist and the service, and saves it.
     */
    private void setPlayOrder(PlayOrder playOrder, String message)
    {
        // Update playlist
        
        if (this.playlist != null)
        {
            // The activity's list is reshuffled every time SHUFFLE is chosen, even when it was
            // already shuffled.
            this.playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
            {
                this.playlist.shuffle();
            }
        }

        // Update service
        
        Playlist servicePlaylist = ((audioService != null) ? audioService.getPlaylist() : null);
        // The service's own playlist gets the same order. It is shuffled only when its order does
        // not already match the activity's freshly shuffled list, or when the activity has no
        // list.
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlayOrder(playOrder);
            if ((playOrder == PlayOrder.SHUFFLE) && 
                ((this.playlist != null) ? !servicePlaylist.hasSameOrder(this.playlist) : true))
            {
                servicePlaylist.shuffle();
            }
        }
        
        // Update UI
        
        updateShuffleIndicator(playOrder);
        
        // Save preferences
        
        SharedPreferences prefs = this.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            Editor editor = prefs.edit();
            if (editor != null)
            {
                // Stored by enum name under PLAYLIST_MODE in the file that getPlayOrder reads.
                // commit writes synchronously, before any toast is shown.
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        
        // Show toast
        
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }
    
	/**
	 * Maps each RepeatMode to its indicator drawable. A missing view is skipped, and any mode not
	 * listed shows the off drawable.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (indicator != null)
        {
            switch (repeatMode)
            {
                case OFF:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }
    
    /*
     * Sets the repeat mode on the service and the playlist, and saves it.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        // Update service
        
        if (audioService != null)
        {
            // Unlike the play order, the repeat mode is set on the service itself and then on the
            // activity's playlist. The service's playlist is not changed directly here.
            audioService.setRepeatMode(repeatMode);
        }
        
        // Update playlist
        
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }
        
        // Update UI
        
        updateRepeatIndicator(repeatMode);
        
        // Save preferences
        
        SharedPreferences prefs = this.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            Editor editor = prefs.edit();
            if (editor != null)
            {
                // Stored by enum name under REPEAT_MODE, which getRepeatMode reads back with
                // valueOf.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        
        // Show toast
        
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /*
     * Display status message in a toast.
     */
    private void showToast(String message)
    {
        // A null or empty message shows nothing, which is how the options menu changes modes
        // without a toast.
        if ((message != null) && (message.length() > 0))
        {
	        if (statusToast == null)
	        {
	            // Created once with empty text. Each later call only replaces the text and shows
	            // the same toast again.
	            statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        if (statusToast != null)
	        {
	            statusToast.setText(message);
	            statusToast.show();
	        }
        }
    }
    
    /*
     * Shows/hides the play and pause button.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        // The pause button shows only when playing is true and the service is playing this
        // activity's playlist. Example: if playing is true but the service plays another list, the
        // play button is still shown.
        boolean showPause = playing && isPlayingPlaylist();
        
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPause)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /*
     * Returns true if the given URI has a cached copy on disk.
     */
    boolean isCached(String uri)
    {
        // True only when the cache service is connected, the URI is non-empty and a file exists at
        // the path getPath gives for it. The disk is checked on every call.
        return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getPath(uri)).exists();
    }
    
	//-----------------------------------------------------------------------------------------
	// HELPER METHODS - PLAYBACK
	//-----------------------------------------------------------------------------------------

    /*
     * Starts playback of the track at the given position.
     */
    void playTrack(int position)
	{
		// The playlist's current index is set first, so the playlist already points at the chosen
		// track when the service receives it.
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		
    	// Needs an installed list adapter, because the adapter is read without a null check. A
    	// null item or a missing service skips playback.
    	AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				// Auto-play is turned off before the play intent is sent. The intent itself
				// carries the chosen TRACK_INDEX.
				audioService.setAutoPlay(false);
				
		        Intent intent = new Intent(audioService.getPlayAction(),
		        		                   null,
		        		                   this, 
		        		                   audioService.getClass());
		        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", position);
		        startService(intent);

				//-- Update the UI
				
				titleView = null;
				
				// Without a connection, the same play intent is also used to bind, and
				// bindRequested stops onStart from binding again. When already connected, the UI
				// refreshes at once. Because titleView was just cleared, refreshPlaybackUi then
				// takes the title from the service.
				if (!serviceConnected)
				{
				    bindRequested = true;
				    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
		        	refreshPlaybackUi();
				}
			}
		}   		
	}

    /*
     * Hands the playlist to the audio service, keeping the playing track selected
     * when the service already plays the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing unless both the service and the new playlist exist.
        if ((audioService != null) && (newPlaylist != null))
        {
            Playlist currentPlaylist = audioService.getPlaylist();
            // A service without a playlist simply receives the new one. The index and state
            // matching below runs only when the service already holds a playlist.
            if (currentPlaylist != null)
            {
                Playlist.prepareSync();
	            
                // The comparison is against the activity's playlist field. When the two are equal,
                // the index matching is skipped and only the playback state is copied.
                if (!currentPlaylist.isEqualTo(playlist))
                {
                    // A service list for a different playlist is left in place and nothing is
                    // handed over, so a sync never replaces playback of another list.
                    if (!currentPlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    
            		int currentlyPlayingCurrentListPos = currentPlaylist.getCurrentIndex();
                    // The service's current index is trusted only when it is set and points at the
                    // item the service is actually playing. Otherwise the position is searched
                    // for.
                    if ((currentlyPlayingCurrentListPos == -1) || !AudioItem.isSameItem(currentPlaylist.getItem(currentlyPlayingCurrentListPos), audioService.getCurrentItem()))
            		{
                    	AudioItem ai = audioService.getCurrentItem();
                        if (ai != null)
                        {
                            // The playing item is looked up in the new list first as an item, then
                            // by URI, giving -1 when neither matches. Example: if the track the
                            // service plays now sits at position 4 of the reloaded list, the new
                            // list's current index becomes 4.
                            currentlyPlayingCurrentListPos = newPlaylist.indexOf(ai);
                            if (currentlyPlayingCurrentListPos == -1)
                            {
                                currentlyPlayingCurrentListPos = newPlaylist.indexOfUri(ai.getUri());
                            }
                        }
                        else
                        {
                            currentlyPlayingCurrentListPos = -1;
                        }
            		}
                    
                    // An index of -1, or one out of range, leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentlyPlayingCurrentListPos))
                    {
                        newPlaylist.setCurrentIndex(currentlyPlayingCurrentListPos);
                    }
                }
	            
                // The new list takes over the service's current playback state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
	        
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

	//-----------------------------------------------------------------------------------------
	// HELPER METHODS - MISCELLANEOUS
	//-----------------------------------------------------------------------------------------

    /*
     * Set the total time on the view.
     */
    private void setTotalTime(String time)
	{
    	// Looked up lazily. If the view is missing, the text is dropped.
    	if (totalTimeView == null)
    	{
	    	totalTimeView = (TextView) findViewById(R.id.time_total);
    	}
    	if (totalTimeView != null)
    	{
	    	totalTimeView.setText(time);
    	}
	}
	
	/**
	 * Maps a RingtoneManager type to its label string and throws IllegalArgumentException for any
	 * other value. The callers in this class pass only the three handled types.
	 */
	private String getTypeLabel(int type)
	{
		String result = null;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				result = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				result = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM:
			{
				result = getString(R.string.alarm_sound);
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return result;
	}
	
	/*
	 * Set the current time on the view.
	 */
	void setCurrentTime(String time)
	{
    	// Uses the same lazy lookup as setTotalTime. The receivers call it with 0:00 on prepare
    	// and on stop.
    	if (currentTimeView == null)
    	{
	    	currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null)
    	{
	    	currentTimeView.setText(time);
    	}
	}

	/**
	 * Ends a track info request: the item is no longer pending, so it is not saved and fetched
	 * again after a restart.
	 */
	void endTrackInfoRequest()
	{
		infoItem = null;
	}

	/**
	 * Readies freshly fetched track info for the dialog, which opens it scrolled to the top.
	 */
	void applyTrackInfo()
	{
		trackInfoScrollY = 0;
	}

	//-----------------------------------------------------------------------------------------
	// HELPER METHODS - INITIALIZATION
	//-----------------------------------------------------------------------------------------
	
	/*
	 * Sets the track title and keeps it as the status text.
	 */
	final void setTrackTitle(String title)
	{
	    // statusText is updated even when the title view cannot be found. That way the saved state
	    // and the receivers' no_track comparisons see the latest title.
	    statusText = title;
	    
		if (titleView == null)
        {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(title);
        }
	}

	/*
	 * Asks the playlist manager to expand the playlist.
	 */
	final void expandPlaylist()
	{
    	Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.action.EXPAND", 
                null, 
                this.getApplicationContext(), 
                Audio66782_PlaylistManager.class);
    	
		// A fresh expandable playlist carrying the saved modes becomes the manager's current
		// playlist before the service starts. The resource arrays, the file name and the
		// save-after-expanding flag travel as extras.
		Playlist expandablePlaylist = new PlaylistBuilder(this)
											   	   .setId("Audio66782/playlist_388125_409637_66782")
											   	   .setSource(PlaylistSource.AUTOMATIC)
												   .setPlayOrder(getPlayOrder())
												   .setRepeatMode(getRepeatMode())
												   .setOwner(getClass().getName())
											   	   .build();
		// If the build returns null, an error toast appears and the existing list is shown again,
		// without starting the service or the spinner.
		if (expandablePlaylist != null)
		{
			Audio66782_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
	    	intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio66782_track_files);
	    	intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio66782_track_titles);
	    	intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio66782_track_descriptions);
	    	intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio66782_track_types);
	    	intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio66782_playlist.json");
	    	intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(intent);
        	
        	// The spinner starts now, or is deferred until the options menu exists. The receiver's
        	// expanded and error branches hide it.
        	showRefreshProgress();
		}
		else
		{
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(this.getListView());
		}
	}
	
    final RepeatMode getRepeatMode()
    {
        // Preferences take precedence. A missing key gives OFF, and valueOf throws for an unknown
        // stored name rather than returning null.
        RepeatMode result = null;
        SharedPreferences prefs = this.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            String name = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            result = RepeatMode.valueOf(name);
        }
        // So the fallback to the playlist, then the service, then OFF is reached only when
        // getSharedPreferences returns null.
        if (result == null)
        {
            if (playlist != null)
            {
                result = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                result = audioService.getRepeatMode();
            }
            else
            {
                result = RepeatMode.OFF;
            }
        }
        return result;
    }
    
    final PlayOrder getPlayOrder()
    {
        // Follows the same rules as getRepeatMode. A missing PLAYLIST_MODE gives SEQUENTIAL, and
        // the playlist and service fallbacks apply only when the preferences are null.
        PlayOrder result = null;
        SharedPreferences prefs = this.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            String name = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            result = PlayOrder.valueOf(name);
        }
        if (result == null)
        {
            if (playlist != null)
            {
                result = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                result = audioService.getPlayOrder();
            }
            else
            {
                result = PlayOrder.SEQUENTIAL;
            }
        }
        return result;
    }
    
	/*
	 * Saves the current list position.
	 */
	private void saveListPosition()
	{
		//-- Get the current position and top
		
		int lastListIndex = getListView().getFirstVisiblePosition();
		// The first visible row and its top offset are what refreshListAdapter restores. Example:
		// row 5 scrolled up by 40 pixels saves listIndex 5 and listTop -40. With no child view the
		// offset saved is 0.
		View view = getListView().getChildAt(0);
		int lastListTop = (view == null) ? 0 : view.getTop();

		//-- Save the current position and top
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
		{
			Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putInt("listIndex", lastListIndex);
                prefsEditor.putInt("listTop", lastListTop);
                // When there is a playlist, its playback state name and current index are saved
                // too, under playerState and currentTrack.
                if (playlist != null)
				{
                	prefsEditor.putString("playerState", playlist.getPlaybackState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before onPause or the
				// refresh action goes on.
				prefsEditor.commit();
            }
        }
	}
	
	/*
	 * Returns true if the player is playing the playlist.
	 */
	final boolean isPlayingPlaylist()
	{
        boolean result = false;
        // False whenever the service or the playlist is missing. Otherwise the answer comes from
        // isSamePlaylist against the service's playlist, which may itself be null.
        if ((audioService != null) && (playlist != null))
        {
            Playlist pp = audioService.getPlaylist();
            result = playlist.isSamePlaylist(pp);
        }
        return result;
	}
	
	/*
	 * Returns true unless the device reports that it has no phone radio.
	 */
	private boolean hasTelephony()
	{
		// A phone radio is assumed when no TelephonyManager is available. Only PHONE_TYPE_NONE
		// counts as having none.
		boolean result = true;
		
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null)
		{
			result = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		
		return result;
	}
	
	/*
	 * Create the share intent.
	 */
	private Intent buildShareIntent()
	{
        //-- Get share text
		
	    String listeningTo = "";
		// A prepared service supplies the text: its now-playing text, unless that is empty or
		// equal to the no_track text. The current item's URI is then added when the item shows it.
		if (audioService != null && audioService.isPrepared())
        {
		    String description = audioService.getNowPlayingText();
		    if ((description != null) && (description.length() > 0) && 
		        !description.equals(getString(R.string.no_track)))
		    {
		        listeningTo = getString(R.string.listening_to, description);
		    }
		    
		    AudioItem item = audioService.getCurrentItem();
		    if ((item != null) && item.showsUri())
	        {
	            listeningTo += ((listeningTo.length() > 0 ? " " : "") + item.getUri());
	        }
        }
		else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
	        // Without a prepared service, getListeningText describes the playlist's current item
	        // instead. A current index of -1 skips this step.
	        AudioItem item = playlist.getCurrentItem();
	        listeningTo = getListeningText(item);
        }
	
		// When nothing produced any text, the share says the user is listening to the app title.
		if (listeningTo.length() == 0)
		{
			listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
	    
		//-- Create and return share intent
		
	    Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        
        return intent;
	}
	
	/*
	 * Switch to refresh progress bar.
	 */
	private void showRefreshProgress()
	{
		// Swaps the refresh icon for the indeterminate progress view when the item exists.
		// Otherwise the request is remembered for onCreateOptionsMenu to replay.
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressWhenReady = false;
		}
		else
		{
		    showProgressWhenReady = true;
		}
	}

	/*
	 * Switch from refresh progress bar back to the refresh icon.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		// The deferred request is cleared as well, so a later menu build does not show a spinner
		// for a refresh that has already ended.
		showProgressWhenReady = false;
	}
	
    final void refreshPlaybackUi()
    {
        // The seek bar is looked up afresh on every call, because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            // The controls are enabled only while the service plays this activity's playlist.
            // Otherwise the bar is only disabled, and its progress is left as it is.
            if ((audioService != null) && isPlayingPlaylist())
            {
                //-- Enable / configure the position sliders and set the track title
                
                seekBar.setEnabled(true);
                
                // Before the service is prepared, only the bar's progress is zeroed. The maximum,
                // the times and the updater are set once it is prepared.
                if (audioService.isPrepared())
                {
	                // The bar runs from 0 to the service's duration. getPosition below and the
	                // POSITION_CHANGED broadcasts both set progress on that scale.
	                seekBar.setMax(audioService.getDuration());
	
	                // The title is taken from the service only while titleView is null, which
	                // playTrack and onStop arrange.
	                if (titleView == null)
	                {
	                    setTrackTitle(audioService.getNowPlayingText());
	                }
                
	                //-- Display current progress
	                
	                int currentPosition = audioService.getPosition();
	                // A position of -1 is shown as 0:00, and so is a duration of -1 below.
	                if (currentPosition != -1)
	                {
	                	seekBar.setProgress(currentPosition);
	                    setCurrentTime(TimeFormatter.format(currentPosition));
	                }
	                else
	                {
	                	seekBar.setProgress(0);
	                    setCurrentTime("0:00");
	                }
	                
	                //-- Display total duration
	                
	                int totalDuration = audioService.getDuration();
	                if (totalDuration == -1)
	                {
	                	setTotalTime("0:00");
	                }
	                else
	                {
	                	setTotalTime(TimeFormatter.format(totalDuration));
	                }
	                
	                if (audioService.isPlaying())
	                {
		                // The updater is posted on the seek bar for one second later, and only
		                // while the service is playing.
		                seekBar.postDelayed(progressUpdater, 1000);
	                }
                }
                else
                {
                	seekBar.setProgress(0);
                }
                
                // A new listener that wraps this activity is attached on every call.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
                
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }
    
	final void requestSavePlaylist()
	{
    	// The playlist to save becomes the manager's current playlist before the SAVE intent
    	// starts the service.
    	Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.action.SAVE", 
                null, 
                this, 
                Audio66782_PlaylistManager.class);
     	intent.putExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.FILENAME", "Audio66782_playlist.json");
     	Audio66782_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
	}
    
	//-----------------------------------------------------------------------------------------
	// EVENT HANDLERS
	//-----------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }
	
    @Override
    public void onBackPressed ()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            switch (v.getId())
            {
                case R.id.play:
                {
					// Play first hands the activity's playlist to the service. It then starts
					// playback at the playlist's current index, or at 0 when there is no playlist.
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
				        Intent intent = new Intent(audioService.getPlayAction(),
				                                   null,
				                                   this, 
				                                   audioService.getClass());
				        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
				        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
				        startService(intent);

				        Analytics.trackEvent("Audio", "Play", "Audio66782");
					}
					break;
                }
                case R.id.pause:
                {
					if (audioService != null)
					{
				        Intent intent = new Intent(audioService.getPauseAction(),
				                                   null,
				                                   this, 
				                                   audioService.getClass());
				        startService(intent);
					}
					break;
                }
                case R.id.stop:
                {
					if (audioService != null)
					{
				        // Stop is sent whatever playlist the service holds. Pause above behaves
				        // the same way.
				        Intent intent = new Intent(audioService.getStopAction(),
				                                   null,
				                                   this, 
				                                   audioService.getClass());
				        startService(intent);
					}
                    break;
                }
                case R.id.prev:
                {
                    // While the service plays this list, skipping is left to the service.
                    // Otherwise only the activity's playlist moves, and the adapter redraws to
                    // show the new selection without starting playback.
                    if (isPlayingPlaylist())
                    {
						Intent intent = new Intent(audioService.getPreviousAction(),
				                                   null,
				                                   this, 
				                                   audioService.getClass());
				        startService(intent);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            playlist.previous();
                            
                            // refresh the list to show the new selection
                            
                            BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                            if (listAdapter != null)
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.next:
                {
                    if (isPlayingPlaylist())
                    {
						Intent intent = new Intent(audioService.getNextAction(),
				                                   null,
				                                   this, 
				                                   audioService.getClass());
				        startService(intent);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            playlist.advance(AdvanceReason.MANUAL);
                            
                            // refresh the list to show the new selection
                            
                            BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                            if (listAdapter != null)
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.indicator_shuffle_box:
                {
                    // The shuffle box toggles between SEQUENTIAL and SHUFFLE, starting from the
                    // saved order, and shows a toast.
                    if (this.getPlayOrder() == PlayOrder.SEQUENTIAL)
                    {
                        setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat_box:
                {
                    RepeatMode repeatMode = getRepeatMode();
                    // The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Each
                    // step is saved and shows a toast.
                    switch (repeatMode)
                    {
                        case OFF:
                        {
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK:
                        {
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS:
                        {
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handles the long-press context menu of a track.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
    	boolean result;
    	
        // onCreateContextMenu stores the raw adapter position as the item id and the action as the
        // group id. The list offset is added here, just as it was for the menu header.
        int position = menuItem.getItemId();
        // An id of -1 skips every action and defers to the superclass.
        if (position != -1)
        {
            //-- Adjust for the offset
            
        	position += listOffset;
        
        	switch (menuItem.getGroupId())
        	{
    			case 1:
    			{
    				// Groups 1 to 3 set the track as ringtone, notification sound or alarm sound,
    				// each only while its flag is enabled.
    				if (ringtoneEnabled)
    				{
    					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
    				}
    				break;
    			}
    			case 2:
    			{
    				if (notificationEnabled)
    				{
    					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
    				}
    				break;
    			}
    			case 3:
    			{
    				if (alarmEnabled)
    				{
    					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
    				}
    				break;
    			}
    			case 4:
    			{
    			    if (shareEnabled)
    			    {
    	                Intent intent = null;
        				// Sharing describes the long-pressed track, not the one playing. It falls
        				// back to the app title when the text is empty.
        				if (playlist != null)
    					{
    						AudioItem item = playlist.getItem(position);
    						if (item != null)
    						{
    					        String listeningTo = getListeningText(item);
    					        if (listeningTo.length() == 0)
    					        {
    					        	listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
    					        }
    					        
    							intent = new Intent(Intent.ACTION_SEND);
    							intent.setType("text/plain");
    	                        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
    						}
    						else
    						{
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();        		    
    						}
    					}
    					else
    					{
    						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    					}
    					
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
    			    }
    				break;
    			}
    			case 6:
    			{
    	            if (playlist != null)
    	            {
    	                AudioItem item = playlist.getItem(position);
    	                if (item != null)
    	                {
    	                    // Track info runs for both live streams and files. The live-stream
    	                    // branch is chosen in onPrepareDialog.
    	                    infoItem = item;

    	                    // Dialog 3 is the indeterminate progress dialog, and onPrepareDialog
    	                    // starts the fetch task for infoItem.
    	                    showDialog(3);
                		}
    	            }
    				break;
    			}
    			case 11:
    			{
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(position);
                        // Downloads apply only to downloadable items that are not live streams.
                        if ((item != null) && item.isDownloadable() && !item.getTrackType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                // Groups 11 and 12 differ only in the last download argument and
                                // the AUTOPLAY extra: true for 11, false for 12. Without a
                                // connected cache service the request goes out as a DOWNLOAD
                                // intent instead.
                                cacheService.download(item.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", 
                                                           null, 
                                                           this.getApplicationContext(), 
                                                           AudioCacheService.class);
                                intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            
                            Analytics.trackEvent("Audio", "Play", "Audio66782");
                        }
                    }
    				break;
    			}
    			case 12:
    			{
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(position);
                        if ((item != null) && item.isDownloadable() && !item.getTrackType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(item.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DOWNLOAD", 
                                                           null, 
                                                           this.getApplicationContext(), 
                                                           AudioCacheService.class);
                                intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
    				break;
    			}
    			case 13:
    			{
    			    // Cancelling needs a connected cache service. There is no intent fallback for
    			    // it.
    			    if ((playlist != null) && (cacheService != null))
    			    {
                        AudioItem item = playlist.getItem(position);
                        if (item != null)
                        {
                            cacheService.cancelDownload(item.getUri());
                        }
    			    }
    				break;
    			}
    			case 14:
    			{
    				// Groups 14 and 15 both play the track at the adjusted position.
    				playTrack(position);
    			    Analytics.trackEvent("Audio", "Play", "Audio66782");
    				break;
    			}
    			case 15:
    			{
    				playTrack(position);
				    Analytics.trackEvent("Audio", "Play", "Audio66782");
					break;
    			}
    			case 16:
    			{
    				if (audioService != null && playlist != null)
    				{
    		            // Pause and stop act only when the service holds this playlist and the
    		            // chosen row is the current track. Otherwise nothing is sent.
    		            boolean isLoaded = (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
    		            if (isLoaded)
    		            {
    		            	audioService.refreshPlaylist();
    		            	audioService.setAutoPlay(false);
    		        		Intent intent = new Intent(audioService.getPauseAction(),
    		        				                   null,
    		        				                   this, 
    		        				                   audioService.getClass());
    		        		startService(intent);
    				    }
    				}
    				break;
    			}
    			case 17:
    			{
    				if (audioService != null && playlist != null)
    				{
    		            boolean isLoaded = (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
    		            if (isLoaded)
    		            {
    		            	audioService.refreshPlaylist();
    		            	audioService.setAutoPlay(false);
    		        		Intent intent = new Intent(audioService.getStopAction(),
    		        				                   null,
    		        				                   this, 
    		        				                   audioService.getClass());
    		        		startService(intent);
    				    }
    				}
    				break;
    			}
    			case 18:
    			{
                    if (audioService != null && playlist != null)
                    {
                        boolean changed;
                        // When resetting progress, the loaded current track is also sought to 0 in
                        // the service. Any other track only has its cached progress set to 0.
                        // Without a cache service, nothing changes.
                        boolean isLoaded = (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
                        if (isLoaded)
                        {
                        	audioService.refreshPlaylist();
                        	audioService.setAutoPlay(false);
                        	
                        	// set play position to 0 since the track is loaded in the play service
                        	
                        	audioService.seekTo(0);
                        	if (cacheService != null)
                        	{
                        	    cacheService.setProgress(playlist.getItemUri(position), 0);
                        	}
                        	changed = true;
                        }
                        else if (cacheService != null)
                        {
                            // set play position to 0 in the cache
                            
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            changed = true;
                        }
                        else
                        {
                            changed = false;
                        }
                        
                        // Rows are redrawn only when some progress value was reset.
                        if (changed)
                		{
							BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
							if (listAdapter != null)
							{
							    listAdapter.notifyDataSetChanged();
							}
                		}
                    }
    				break;
    			}
    			case 19:
    			{
    	            if (playlist != null)
    	            {
    	                AudioItem item = playlist.getItem(position);
    	                if (item != null)
    	                {
                            // The cached copy is deleted through the cache service when it is
                            // connected, and through a DELETE intent otherwise.
                            if (cacheService != null)
                            {
                                cacheService.deleteItem(item.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.AudioCache.action.DELETE", 
                                                           null, 
                                                           this.getApplicationContext(), 
                                                           AudioCacheService.class);
                                intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
    	                }
    	            }
    				break;
    			}
    			default:
    			{
    				// An unknown group returns the superclass result directly and skips the true
    				// result below.
    				return super.onContextItemSelected(menuItem);
    			}
        	}
        	result = true;
		}
        else
        {
        	result = super.onContextItemSelected(menuItem);
        }
        
    	return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        //-- Inflate the playback controls

        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        // The stub is inflated in place. setInflatedId(NO_ID) leaves the inflated root's own id
        // unchanged.
        if (controls != null)
        {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(View.NO_ID);
            View inflated = controls.inflate();
            if (inflated == null)
            {
                controls.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitleView != null)
                {
                    try
                    {
                        int trackTitleColor = ColorParser.parse("#bebebe");

                        trackTitleView.setTextColor(trackTitleColor);
                    }
                    catch (IllegalArgumentException e)
                    {
                        // keep the default color
                    }
                }
            }
        }
        // The buttons and indicator boxes all use this activity as their click listener, and
        // onClick tells them apart by view id. Missing views are skipped.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton skipBackButton = (ImageButton) findViewById(R.id.prev);
        if (skipBackButton != null)
        {
            skipBackButton.setOnClickListener(this);
        }
        ImageButton skipForwardButton = (ImageButton) findViewById(R.id.next);
        if (skipForwardButton != null)
        {
            skipForwardButton.setOnClickListener(this);
        }
        View shuffle = findViewById(R.id.indicator_shuffle_box);
        if (shuffle != null)
        {
            shuffle.setOnClickListener(this);
        }
        View repeat = findViewById(R.id.indicator_repeat_box);
        if (repeat != null)
        {
            repeat.setOnClickListener(this);
        }

		//-- Analytics
        
        Analytics.init(this);
        
        //-- Theme defaults to the theme from preferences
        
        if (themeId == -1)
        {
        	// -1 means no theme has been chosen yet. Only then is the theme read from
        	// ActionBarHelper.
        	themeId = ActionBarHelper.getThemeId(this);
        }

        //-- Apply the theme to the action bar

        final ActionBar ab = this.getSupportActionBar();
        if (ab != null)
        {
        	ActionBarHelper.setupActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, ab, themeId);
        }
        
		//-- Display the list

		ListView listView = getListView();
		// Registering the list for context menus enables the long-press options built in
		// onCreateContextMenu.
		registerForContextMenu(listView);

        //-- Show the main background image
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio66782_background_image);
        }
        
        //-- Show the frosting

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            frosting.setBackgroundColor(0x7f333333);
        }
            
        //-- If the activity has been restarted, restore state
        
        boolean retrievingTrackInfo;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending info item, or a dialog that was showing, counts as info being retrieved.
            // That choice sets the maximum age for the playlist load below.
            retrievingTrackInfo = (infoItem != null) || showingTrackInfo;
        	
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            // The saved title is applied again only when one was saved.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            
            showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            retrievingTrackInfo = false;
        }
        
        //-- Make sure there is no pending sync
        
        pendingSync = false;

        //-- Model-controller
        
		if (Audio66782_PlaylistManager.isLoadingOrExpanding(this))
		{
		    // While the manager is still busy from an earlier instance, no new request is sent.
		    // The flags are computed only on a fresh start, because a restart restores them. An
		    // expansion in progress shows the spinner.
		    if (savedInstanceState == null)
		    {
		        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio66782_track_types, R.array.Audio66782_track_files);
		    }
	        if (Audio66782_PlaylistManager.isExpanding(this))
	        {
	        	// Show the refresh button in its refreshing state instead of showing the icon
	        	
	        	showRefreshProgress();
	        }
		}
        else
        {
        	// Otherwise an expandable playlist is loaded from its saved copy, and a plain playlist
        	// is built at once from the four resource arrays and shown.
        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio66782_track_types, R.array.Audio66782_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                
                // Accept a saved playlist up to a day old, or any age while track info is being restored
            
                requestPlaylistLoad(!showingTrackInfo && !retrievingTrackInfo ? 1000 * 60 * 60 * 24 : 0);
            }
            else
            {
                // The built list takes the saved play order and repeat mode, and this class's name
                // as its owner.
                playlist = new PlaylistBuilder(this)
                                	   .setId("Audio66782/playlist_388125_409637_66782")
                				       .setTracks(this, R.array.Audio66782_track_files, R.array.Audio66782_track_titles, R.array.Audio66782_track_descriptions, R.array.Audio66782_track_types)
				                       .setSource(PlaylistSource.AUTOMATIC)
				                       .setPlayOrder(getPlayOrder())
				                       .setRepeatMode(getRepeatMode())
									   .setOwner(getClass().getName())
                                       .build();
                
                // Initialize the list from the current state
                
                refreshListAdapter(listView);
            }
        }
        
        //-- Volume keys control the music stream
        
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//-- Activity Tracker
		    
		ActivityTracker.onCreate(this);

	    AppSetup.init(this);

	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null)
	    {
	        displayRotation = display.getRotation();
	    }
	}

	/**
	 * Builds the long press context menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
	    // The cast assumes the menu comes from the list, the only view registered for context
	    // menus in onCreate.
	    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    
	    //-- Adjust for the offset
	    
	    int position = adapterMenuInfo.position + listOffset;
	    
	    // Rows outside the playlist get no menu entries at all.
	    if (playlist != null && playlist.isValidIndex(position))
	    {
			AudioItem item = playlist.getItem(position);
			
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// The raw adapter position is stored as the item id so onContextItemSelected can
				// add the offset. The track-info entry appears only for a non-null item.
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs a phone radio, and setAsRingtone checks hasTelephony
			// again when it runs.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
	    }
	}
	
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog result = null;
        
        // Dialog 0 is built by DialogFactory. Dialog 2 is the track info view with OK and cancel
        // handlers. Dialog 3 is a cancellable spinner whose cancel handler gets this activity.
        // Other ids go to the superclass.
        switch (id)
        {
            case 0:
            {
                // busy dialog
                result = DialogFactory.create(this);
                break;
            }
            case 2:
            {
                // track info dialog
                LayoutInflater factory = LayoutInflater.from(this);
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // child views.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        
                result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissFlagOnClick(this))
                    .setOnCancelListener(new DismissFlagOnCancel(this))
                    .create();
                break;
            }
            case 3:
            {
                // loading track info dialog
                result = new ProgressDialog(this);                
                ((ProgressDialog) result).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) result).setIndeterminate(true);                    
                ((ProgressDialog) result).setOnCancelListener(new CancelInfoTaskOnCancel(this));
                
                break;
            }
            default:
            {
                result = super.onCreateDialog(id);
                break;
            }
        }
        
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareVisible)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The provider gets a share intent built from the track at the moment the menu
                    // is created.
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(menuInflater, menu);
        // The refresh item stays only when needRefreshAction is set. A spinner requested earlier
        // is applied now that the item exists.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            
            if (showProgressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            // Without the item, showRefreshProgress goes on deferring its requests.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
    
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
		
        AudioService tempService = audioService;
        
		// A running info task is cancelled and the pending item is dropped before the service
		// reference is released.
		if (infoTask != null)
		{
		    infoTask.cancel(true);
		    infoTask = null;
		}
        infoItem = null;
		
        audioService = null;

        // Release the main background image
        
        if (backgroundImage != null)
        {
            // The background drawables are released together with the view reference.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Called when a list item is clicked; plays the track.
     */
    @Override
    protected void onListItemClick(
            ListView l, 
            View v, 
            int position, 
            long id)
    {
        //-- Adjust for the offset
        
        int trackIndex = position + listOffset;
        
    	// The list offset is added before playing. A negative index skips playback but still
    	// reaches the superclass.
    	if (trackIndex >= 0)
    	{
    		playTrack(trackIndex);
		    Analytics.trackEvent("Audio", "Play", "Audio66782");
    	}
    	
        super.onListItemClick(l, v, position, id);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Items handled here set result to true. Anything left false goes to ActionBarHelper and
        // then to the superclass.
        boolean result = false;

        switch (menuItem.getItemId())
		{
			case R.id.stop:
			{
				if (audioService != null)
				{
			        Intent intent = new Intent(audioService.getStopAction(),
			                                   null,
			                                   this, 
			                                   audioService.getClass());
			        startService(intent);
				}
                result = true;
				break;
			}
			case R.id.refresh:
			{
				// The list position is saved before expanding, so refreshListAdapter can restore
				// it when the new list arrives.
				saveListPosition();
				expandPlaylist();
				
			    Analytics.trackEvent("Audio", "Refresh", "Audio66782");
			    Analytics.logEvent("Audio", "Refresh", null);
			    
                result = true;
				break;
			}
			case R.id.share:
			{
		    	startActivity(buildShareIntent());
                result = true;
		    	break;
			}
            // The shuffle items change the order silently and leave result false, so they also
            // pass on to ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
            {
                setPlayOrder(PlayOrder.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off:
            {
                setPlayOrder(PlayOrder.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off:
            {
                // The repeat items need a playlist. Without one nothing changes, and the item
                // falls through to the helpers.
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }
            case R.id.goto_current_track:
            {
                if (playlist != null)
                {
                    AudioService service = audioService;
                }
                // This item shows the no_current_track toast whether or not there is a playlist.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }
		}
		
		if (!result)
		{
			result = ActionBarHelper.handleMenuItem(this, menuItem);
		}
		
		if (!result)
		{
			result = super.onOptionsItemSelected(menuItem);
		}
	
        return result;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
    	super.onPause();
		
    	//-- Save current position and playlist state
    	
    	saveListPosition();
		
        // retainingConfig is cleared after the list position and the playback state have been
        // saved.
        retainingConfig = false;
    }
    
    @Override 
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        // Dialog 2 is filled only while showingTrackInfo is set and the view exists. Each field
        // follows the same rule: heading, line and text are shown when the value is non-empty, and
        // all three are hidden otherwise.
        if (id == 2)
        {
            if (showingTrackInfo && 
                (trackInfoView != null))
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // An empty title shows the track_has_no_title text instead of hiding the row.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }
                
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }
                
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The scroll task is posted to the scroll view, so it runs after the
                        // current pass has handled the new description.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new ScrollToPositionTask2(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 0)
        {
            DialogFactory.prepare(dialog);
        }
        else if (id == 3)
        {
            // Dialog 3 starts a fetch for infoItem each time it is prepared. A null item posts an
            // error toast and logs the event instead.
            AudioItem item = infoItem;
            if (item != null)
            {
                // Live streams are looked up remotely by URI. Files go through a metadata
                // listener.
                if (item.getTrackType().isLiveStream())
                {
                    infoItem = item;
                    Audio66782TrackInfoCallback callback = new Audio66782TrackInfoCallback(this, item);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    infoTask = remoteTask;
                    remoteTask.execute(item.getUri());
                }
                else
                {
                    infoItem = item;
                    TrackInfoMetadataListener metadataListener = new TrackInfoMetadataListener(this, item);
                    // Bundled assets are opened by path inside the app's assets, under the
                    // playlist's folder. Example: folder audio and URI a.mp3 open audio/a.mp3, and
                    // an empty folder opens a.mp3.
                    if (item.isAsset())
                    {
                        MetadataTask metadataTask = new MetadataTask(metadataListener);
                        infoTask = metadataTask;
                        try
                        {
                            String filename = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder))
                            {
                               filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(filename);
                            metadataTask.execute(assetFileDescriptor);
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, the task and the pending item are
                            // dropped and an error task is posted to the handler.
                            e.printStackTrace();
                            infoTask = null;
                            infoItem = null;
                            if (handler != null)
                            {
                                handler.post(new TrackInfoErrorTask(this, item));
                            }
                        }
                    }
                    else
                    {
                        // Other files are read by FileInfoTask from the item's URI.
                        FileInfoTask fileTask = new FileInfoTask(metadataListener);
                        infoTask = fileTask;
                        fileTask.execute(item.getUri());
                    }
                }
            }
            else
            {
                if (handler != null)
                {
                    handler.post(new UnableToGetInfoToast2(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem smi = menu.findItem(R.id.shuffle_mode);
        if (smi != null)
        {
            SubMenu sm = smi.getSubMenu();
            if (sm != null)
            {
                MenuItem shuffleModeOn = sm.findItem(R.id.shuffle_mode_on);
                MenuItem shuffleModeOff = sm.findItem(R.id.shuffle_mode_off);
                
                PlayOrder playOrder = getPlayOrder();
                // Any order other than SEQUENTIAL checks the shuffle-on item.
                MenuItem checkedItem = (playOrder != PlayOrder.SEQUENTIAL) ? shuffleModeOn : shuffleModeOff;
                if (checkedItem != null)
                {
                    checkedItem.setChecked(true);
                }
            }
        }
        
        MenuItem rmi = menu.findItem(R.id.repeat_mode);
        if (rmi != null)
        {
            SubMenu rm = rmi.getSubMenu();
            if (rm != null)
            {
                MenuItem repeatModeOn = rm.findItem(R.id.repeat_mode_single);
                MenuItem repeatModeOnAll = rm.findItem(R.id.repeat_mode_all);
                MenuItem repeatModeOff = rm.findItem(R.id.repeat_mode_off);

                RepeatMode repeatMode = getRepeatMode();
                MenuItem checkedItem = null;
                // The checked repeat item follows the saved mode, with off as the default.
                switch (repeatMode)
                {
                    case OFF:
                    {
                        checkedItem = repeatModeOff;
                        break;
                    }
                    case ONE_TRACK:
                    {
                        checkedItem = repeatModeOn;
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        checkedItem = repeatModeOnAll;
                        break;
                    }
                    default:
                    {
                        checkedItem = repeatModeOff;
                        break;
                    }
                }
                if (checkedItem != null)
                {
                    checkedItem.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        // Only an expandable playlist reacts to the manager's last status. An EXPANDED status
        // expands the list again, and a SAVED status reloads it with a maximum age of
        // 1000*60*60*24 = 86,400,000 ms.
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus action = Audio66782_PlaylistManager.getStatus(this);
            if (action == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (action == PlaylistStatus.SAVED)
            {
                requestPlaylistLoad(1000 * 60 * 60 * 24);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle inState)
    {
        super.onRestoreInstanceState(inState);
        // The list state is held here until onResume applies it.
        listState = inState.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
		// Restore position in list
		
        if (listState != null)
        {
            // The list state is applied once and then cleared, so later resumes keep the user's
            // current scroll position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        //-- Activity tracker
        
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list's own scroll state is also kept in listState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // The pending info item is saved only when present, so a restart reads null otherwise.
        if (infoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", infoItem);
        }
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the dialog is showing. Otherwise the
        // key is absent and onCreate reads 0.
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null)
                {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
	
    @Override
    protected void onStart()
    {
        super.onStart();
        
        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);
        
        // The player type preference is read again on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        
		// Binds at most once until onStop resets the flags. BIND_AUTO_CREATE creates the service
		// when it is not yet running.
		if (!serviceConnected && !bindRequested)
		{
		    bindRequested = true;
	        Intent intent = new Intent("com.ixronia.nabil_alawadhy_mp3.audio.action.START", 
	                                   null, 
	                                   this, 
	                                   AudioService.class);
	        intent.putExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
	        bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		// The receivers are registered here and removed in onStop, so the activity reacts to
		// service and manager broadcasts only while it is started.
		if (audioServiceReceiver == null)
		{
	        IntentFilter audioServiceFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED");
	        audioServiceFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        audioServiceFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED");
	        audioServiceFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED");
	        audioServiceFilter.addAction("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR");
	        audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio66782$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
	        IntentFilter ringtoneFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET");
	        ringtoneFilter.addAction("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR");
	        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Audio66782$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		
		// Register playlist manager receiver
		
		if (playlistManagerReceiver == null)
		{
	        IntentFilter playlistFilter = new IntentFilter("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio66782$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}
		
		// The playback controls are refreshed at once. Before the service connects, this only
		// disables the seek bar.
		refreshPlaybackUi();
		
        Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        
        // An expandable playlist is saved on every stop, unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && 
            !Audio66782_PlaylistManager.isSavingOrExpanding(this))
        {
        	requestSavePlaylist();
        }

        if (cacheStateRefreshTask != null)
        {
            cacheStateRefreshTask.cancel(true);
            cacheStateRefreshTask = null;
        }
		
        // Unbinding happens only when connected. Both flags are then reset, so the next onStart
        // binds again.
        if (serviceConnected)
        {
            unbindService(playbackConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        //-- UI
        
    	titleView = null;
	    // Clearing the view fields forces fresh lookups on the next start. The null titleView also
	    // makes the next refreshPlaybackUi take the title from the service.
	    seekBar = null;

    	// Any spinner is removed, and any deferred spinner request is dropped.
    	hideRefreshProgress();
	    
        //-- Activity tracker
        
        ActivityTracker.onStop(this);
        
		Analytics.endSession(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }

}
