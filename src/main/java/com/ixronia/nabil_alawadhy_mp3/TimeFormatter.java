package com.ixronia.nabil_alawadhy_mp3;

import java.util.Locale;

/**
 * Formats track times for the elapsed and total time labels.
 */
public final class TimeFormatter
{
  private TimeFormatter()
  {
  }

  /** Milliseconds as m:ss, or h:mm:ss from one hour on. */
  public static String format(int milliseconds)
  {
    // 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as "1:02:05". 65000 ms gives
    // "1:05".
    int seconds = milliseconds / 1000;
    int hours = seconds / 3600;
    int minutes = seconds / 60 % 60;
    seconds %= 60;
    // Locale.US keeps ASCII digits whatever the device's locale.
    return hours > 0
        ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        : String.format(Locale.US, "%d:%02d", minutes, seconds);
  }
}
