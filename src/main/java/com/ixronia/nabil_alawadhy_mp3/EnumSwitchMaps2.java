/*
 * Holds lookup tables, one array per enum indexed by ordinal, that map constants to small numbers
 * for use as switch case labels. Listed constants get numbers from 1 upward in the order shown.
 * Any ordinal not listed stays 0, so a switch on it takes its default path.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class EnumSwitchMaps2
{
  /**
   * Sized from PlayOrder.values() and filled with PlayOrder constants, whatever its field name
   * says; SEQUENTIAL maps to 1 and SHUFFLE to 2.
   */
  static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$ShuffleMode = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistErrorType;
  static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState;
  static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode;

  static
  {
    // Each store sits in its own try block, so a constant missing at run time (NoSuchFieldError)
    // leaves only that entry at 0 and the rest still fill.
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistErrorType = new int[PlaylistStatus.values().length];
    try
    {
      // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3.
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    // Example: Playing maps to 3 and Paused to 4, whatever their ordinals are.
    $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
    $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
