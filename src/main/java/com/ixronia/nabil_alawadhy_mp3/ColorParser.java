package com.ixronia.nabil_alawadhy_mp3;

import android.graphics.Color;

/**
 * Parses colour strings for the screens.
 */
public final class ColorParser
{
  private ColorParser()
  {
  }

  /**
   * Parses "#RRGGBB", "#AARRGGBB" or a colour name as Color.parseColor does.
   *
   * @throws IllegalArgumentException if the string is not a colour
   */
  public static int parse(String color)
  {
    // Malformed strings throw, for example "#12345" with five hex digits.
    return Color.parseColor(color);
  }
}
