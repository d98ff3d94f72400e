/*
 * Holds lookup tables that turn an enum constant's ordinal into a small case number, for switches
 * over PlayOrder, PlaylistStatus, PlaybackState and RepeatMode. Each array is sized to its enum's
 * values() length. Each listed constant gets a number from 1 upward, in the order written. Every
 * assignment has its own try catching NoSuchFieldError, so a constant missing at run time leaves
 * its slot at 0 while the others are still filled.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class EnumSwitchMaps {
    /**
     * Example: SEQUENTIAL reads 1 and SHUFFLE 2; any other ordinal reads 0, which matches no case.
     */
    static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Indexed by PlaylistStatus ordinals: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3.
     */
    static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistError;
    /**
     * Indexed by PlaybackState ordinals: Preparing 1, Stopped 2, Playing 3, Paused 4.
     */
    static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayerState;
    /**
     * Indexed by RepeatMode ordinals: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
     */
    static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode;

    static {
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        // Each array is created just before its assignments; the PlayOrder array comes from its
        // field initializer, which runs before this block.
        $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayerState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
