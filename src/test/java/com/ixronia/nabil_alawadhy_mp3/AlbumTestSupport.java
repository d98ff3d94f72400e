package com.ixronia.nabil_alawadhy_mp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * The host's part for album screens under Robolectric, as a device does it: media info for every
 * data source, the AudioService that bindService hands to a screen's connection, and the
 * delivery of each intent a screen starts to its service (AudioService, the playlist managers,
 * SetRingtoneService).
 */
final class AlbumTestSupport
{
  /** Every track plays for two seconds. */
  static final int DURATION = 2000;

  final Application app = RuntimeEnvironment.getApplication();
  final ServiceController<AudioService> audio;
  private int startId;

  AlbumTestSupport()
  {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(DURATION, 0));
    audio = Robolectric.buildService(AudioService.class).create();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, AudioService.class), audio.get().onBind(null));
  }

  AudioService audioService()
  {
    return audio.get();
  }

  /** Opens a screen with the intent that started it, and runs what it started. */
  <T extends Activity> T open(Class<T> screen, Intent intent)
  {
    T activity = Robolectric.buildActivity(screen, intent).setup().get();
    runServices();
    return activity;
  }

  /** Opens a screen as the home screen's tap does. */
  <T extends Activity> T open(Class<T> screen)
  {
    return open(screen, new Intent(app, screen).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
  }

  /** Hands each started intent to its service, and lets the main looper deliver the results. */
  void runServices()
  {
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null)
    {
      String name = intent.getComponent().getClassName();
      if (name.equals(AudioService.class.getName()))
      {
        audio.withIntent(intent).startCommand(0, ++startId);
      }
      else
      {
        try
        {
          Class<? extends IntentService> type = Class.forName(name).asSubclass(IntentService.class);
          IntentService service = Robolectric.buildService(type).create().get();
          Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
          handle.setAccessible(true);
          handle.invoke(service, intent);
        }
        catch (ReflectiveOperationException e)
        {
          throw new AssertionError(name, e);
        }
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
