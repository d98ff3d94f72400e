/*
 * Runs SetRingtoneService's intent handler inside Robolectric and checks the default sound it
 * sets, the copied audio bytes, the MediaStore row and the broadcast it sends. setUp registers a
 * receiver that records each broadcast's action without the class prefix. setAs builds the intent
 * from the item, folder and type extras, calls onHandleIntent directly so the work finishes before
 * it returns, and then idles the main looper so the broadcasts reach the receiver before the
 * assertions run.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
  /**
   * Prefix shared by the extra keys and the action names. The receiver strips it, so broadcasts
   * holds plain "RINGTONE_SET" or "ERROR".
   */
  private static final String P = "com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.";

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * JUnit makes a new test instance for each test, so this list starts empty in every test.
   */
  private final List<String> broadcasts = new ArrayList<String>();

  @Before
  public void setUp()
  {
    // The filter every AudioNNNNN screen registers.
    IntentFilter filter = new IntentFilter(P + "RINGTONE_SET");
    filter.addAction(P + "ERROR");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    context.registerReceiver(new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        // Records the actions in the order they arrive, which lets tests compare the whole
        // sequence.
        broadcasts.add(intent.getAction().substring(P.length()));
      }
    }, filter);
  }

  private void setAs(String file, int type)
  {
    Intent intent = new Intent(context, SetRingtoneService.class);
    // The item's URI is a file name inside the AUDIO_FOLDER asset folder: "tone.mp3" with
    // "Audio46760" refers to the asset Audio46760/tone.mp3.
    intent.putExtra(P + "AUDIO_ITEM", new AudioItem(file, "Tone", "", TrackType.ASSET, "", "", ""));
    intent.putExtra(P + "AUDIO_FOLDER", "Audio46760");
    intent.putExtra(P + "RINGTONE_TYPE", type);
    // create() runs the service's onCreate. Calling onHandleIntent directly runs the work on the
    // test thread instead of a worker.
    Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
    // Broadcasts are delivered through the main looper, so without this idle the list would still
    // be empty.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static byte[] read(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // Only the n bytes actually read go to the output, so a short final read adds no stale buffer
    // bytes.
    for (int n; (n = in.read(buffer)) != -1; )
    {
      out.write(buffer, 0, n);
    }
    in.close();
    return out.toByteArray();
  }

  @Test
  public void setsEachDefaultSoundToACopyOfAnAssetTrack() throws IOException
  {
    byte[] asset = read(context.getAssets().open("Audio46760/tone.mp3"));
    // The two arrays are parallel: entry i of types pairs with the directory its copy is expected
    // in.
    int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
    String[] directories = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
    for (int i = 0; i < types.length; i++)
    {
      setAs("tone.mp3", types[i]);
      Uri sound = RingtoneManager.getActualDefaultRingtoneUri(context, types[i]);
      // The new default must point to an exact byte copy of the asset.
      assertArrayEquals(asset, read(context.getContentResolver().openInputStream(sound)));
      Cursor row = context.getContentResolver().query(sound, new String[] {MediaStore.MediaColumns.RELATIVE_PATH,
          MediaStore.MediaColumns.TITLE, MediaStore.Audio.AudioColumns.IS_RINGTONE,
          MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM}, null, null, null);
      row.moveToFirst();
      // The trailing slash is stripped from the relative path. Exactly one flag is 1, the one
      // matching the type: at i = 1 the flags read "0", "1", "0" for ringtone, notification and
      // alarm.
      assertEquals(Arrays.asList(directories[i], "Tone", String.valueOf(i == 0 ? 1 : 0),
          String.valueOf(i == 1 ? 1 : 0), String.valueOf(i == 2 ? 1 : 0)),
          Arrays.asList(row.getString(0).replaceAll("/$", ""), row.getString(1), row.getString(2), row.getString(3), row.getString(4)));
      row.close();
    }
    // Each of the three calls sends one RINGTONE_SET and no ERROR.
    assertEquals(Arrays.asList("RINGTONE_SET", "RINGTONE_SET", "RINGTONE_SET"), broadcasts);
  }

  @Test
  public void aTrackThatCannotBeReadLeavesTheDefaultAndBroadcastsError()
  {
    // When the asset is missing, the ringtone default is left unset (still null) and a single
    // ERROR is the only broadcast.
    setAs("missing.mp3", RingtoneManager.TYPE_RINGTONE);
    assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
    assertEquals(Arrays.asList("ERROR"), broadcasts);
  }
}
