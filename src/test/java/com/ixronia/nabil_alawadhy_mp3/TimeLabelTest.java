/*
 * Checks TimeFormatter's text and ProgressTimer's blinking. The main looper's clock is advanced by
 * hand with idleFor, so the timer's posted callbacks run without any real waiting.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The elapsed and total time labels: their text, and the elapsed label's blinking while paused. */
@RunWith(RobolectricTestRunner.class)
public class TimeLabelTest
{
  @Test
  public void formatsMinutesAndSecondsAndHoursFromOneHourOn()
  {
    // Milliseconds are truncated, not rounded. Below an hour the minutes are not padded; from an
    // hour on the format is h:mm:ss, so 3723000 gives 1:02:03.
    assertEquals("0:00", TimeFormatter.format(999));
    assertEquals("1:05", TimeFormatter.format(65000));
    assertEquals("59:59", TimeFormatter.format(3599000));
    assertEquals("1:02:03", TimeFormatter.format(3723000));
  }

  @Test
  public void blinksEveryHalfSecondOnceStartedUntilStopped()
  {
    final AtomicInteger toggles = new AtomicInteger();
    ProgressTimer timer = new ProgressTimer(new Runnable()
    {
      @Override
      public void run()
      {
        toggles.incrementAndGet();
      }
    });
    timer.startBlinking();
    // A second start must not schedule a second chain. Over 1600 ms with a 500 ms period there are
    // toggles at 500, 1000 and 1500, giving 3; a doubled chain would give 6.
    timer.startBlinking();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    assertEquals(3, toggles.get());
    timer.stopBlinking();
    // Once stopped, no toggle fires over a further 2000 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    assertEquals(3, toggles.get());
  }
}
