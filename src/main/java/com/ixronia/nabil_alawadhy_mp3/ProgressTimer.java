package com.ixronia.nabil_alawadhy_mp3;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the elapsed-time label while playback is paused: runs the screen's blink runnable, which
 * toggles the label, every half second on the UI thread until blinking stops.
 */
public class ProgressTimer
{
  /**
   * This is the time between toggles. The first toggle comes half a second after startBlinking,
   * not at once.
   */
  private static final long INTERVAL_MILLIS = 500;

  /**
   * The main looper is used, so the blink runnable touches views on the UI thread whatever thread
   * built the timer.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable blink;
  private final Runnable tick = new Runnable()
  {
    @Override
    public void run()
    {
      blink.run();
      // The tick posts itself again; only removeCallbacks in stopBlinking ends the chain.
      handler.postDelayed(this, INTERVAL_MILLIS);
    }
  };
  private boolean blinking;

  public ProgressTimer(Runnable blink)
  {
    this.blink = blink;
  }

  /** Starts blinking; a second call while blinking changes nothing. */
  public void startBlinking()
  {
    if (!blinking)
    {
      // The flag keeps a second start from posting a second, overlapping chain of ticks.
      blinking = true;
      handler.postDelayed(tick, INTERVAL_MILLIS);
    }
  }

  /** Stops blinking and drops the pending toggle; the caller shows the label again. */
  public void stopBlinking()
  {
    blinking = false;
    handler.removeCallbacks(tick);
  }
}
