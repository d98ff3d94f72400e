package com.ixronia.nabil_alawadhy_mp3;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track as the default ringtone, notification or alarm sound, one request at a time on a
 * worker thread: copies it to the public directory for that sound in external storage, adds it to
 * the MediaStore and makes it the default. Broadcasts RINGTONE_SET when done, ERROR on any failure
 * (WRITE_SETTINGS is special access from API 23 on: without it the last step throws).
 */
public class SetRingtoneService extends IntentService
{
  private static final String EXTRA_AUDIO_ITEM = "com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_ITEM";
  private static final String EXTRA_AUDIO_FOLDER = "com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.AUDIO_FOLDER";
  private static final String EXTRA_RINGTONE_TYPE = "com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_TYPE";

  private static final String BROADCAST_RINGTONE_SET = "com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET";
  private static final String BROADCAST_ERROR = "com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR";

  public SetRingtoneService()
  {
    super("SetRingtoneService");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    String action = BROADCAST_RINGTONE_SET;
    try
    {
      // An intent without a type sets the default ringtone.
      int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
      // A missing item, a failed copy or a refused insert throws here and ends up as the ERROR
      // broadcast.
      Uri sound = save((AudioItem) intent.getParcelableExtra(EXTRA_AUDIO_ITEM), intent.getStringExtra(EXTRA_AUDIO_FOLDER), type);
      // The returned MediaStore URI, not the file path, becomes the default.
      RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
    }
    catch (Exception e)
    {
      Log.w("SetRingtoneService", "Cannot set the sound", e);
      action = BROADCAST_ERROR;
    }
    // Exactly one broadcast goes out per request, whether it succeeded or not.
    Intent broadcast = new Intent(action);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    sendBroadcast(broadcast);
  }

  /**
   * Copies the track, under its own file name, into the public directory for the sound type and
   * adds it to the MediaStore as a sound of that type. Returns its MediaStore URI.
   */
  private Uri save(AudioItem item, String folder, int type) throws IOException
  {
    String uri = item.getUri();
    // The file name is the text after the last slash, so "music/track.mp3" gives "track.mp3".
    String name = uri.substring(uri.lastIndexOf('/') + 1);
    String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
        : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
        : Environment.DIRECTORY_RINGTONES;
    // Asset paths are relative to the folder when one is given. A null or empty folder opens the
    // URI as the asset path itself.
    InputStream in = item.isAsset()
        ? getAssets().open(folder == null || folder.length() == 0 ? uri : folder + "/" + uri)
        : new URL(uri).openStream();
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
    // guessContentTypeFromName returns null for an extension it does not know.
    values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
    // Not music, so the copy is kept out of music lists.
    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
    ContentResolver resolver = getContentResolver();
    Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    {
      // Scoped storage: the MediaStore makes the file in the shared directory, the app fills it.
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
      values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
      Uri sound = insert(resolver, table, values);
      // The stream is opened on the inserted row's URI, so the bytes go to the file the MediaStore
      // made.
      copy(in, resolver.openOutputStream(sound));
      return sound;
    }
    File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
    // The public directory may not exist yet on older devices.
    file.getParentFile().mkdirs();
    copy(in, new FileOutputStream(file));
    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
    // Any row for the same path is deleted first, so setting the same track twice leaves one row,
    // not two.
    resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
    return insert(resolver, table, values);
  }

  private static Uri insert(ContentResolver resolver, Uri table, ContentValues values) throws IOException
  {
    Uri uri = resolver.insert(table, values);
    // A null URI is turned into IOException so the request reports ERROR rather than going on with
    // no row.
    if (uri == null)
    {
      throw new IOException("MediaStore refused " + values);
    }
    return uri;
  }

  private static void copy(InputStream in, OutputStream out) throws IOException
  {
    try
    {
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) != -1; )
      {
        out.write(buffer, 0, n);
      }
    }
    finally
    {
      in.close();
      out.close();
    }
  }
}
