/*
 * Holds lookup tables that turn enum constants into small case numbers, one int array per enum,
 * indexed by ordinal(). Each array is as long as its enum's values(), so a slot for a constant not
 * listed here stays 0; for example RepeatMode.ONE_TRACK maps to 2 and PlaybackState.Paused to 4.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class PlaybackEnumMaps {
    /**
     * The PlayOrder table is created in its own initializer; the other three are created in the
     * static block, each just before it is filled.
     */
    static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Indexed by PlaylistStatus ordinals and covering only the three error statuses, numbered 1 to
     * 3.
     */
    static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistError;
    static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState;
    static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode;

    static {
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
