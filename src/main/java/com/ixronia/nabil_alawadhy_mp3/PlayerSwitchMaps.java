/*
 * Lookup tables that turn enum constants into small case numbers for switch statements. Each array
 * is sized to its enum's values() and indexed by ordinal, and a listed constant maps to a number
 * from 1 up. For example, Paused's slot holds 4, so a switch on a Paused state takes case 4. Slots
 * for constants not listed keep the default 0. The array names do not match the enums they index:
 * the ShuffleMode array uses PlayOrder and the FileError array uses PlaylistStatus.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class PlayerSwitchMaps
{
  /**
   * This array is the only one built in its declaration; the other three are created in the static
   * block just before their entries are filled.
   */
  static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$ShuffleMode = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$FileError;
  static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState;
  static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode;

  static
  {
    // Each store has its own try, so a constant missing from the enum at run time raises
    // NoSuchFieldError for that entry only and the rest of the table is still built.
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
    $SwitchMap$com$ixronia$nabil_alawadhy_mp3$FileError = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$FileError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$FileError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$ixronia$nabil_alawadhy_mp3$FileError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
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
