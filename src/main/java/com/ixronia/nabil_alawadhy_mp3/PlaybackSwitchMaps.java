/*
 * Builds int lookup tables indexed by enum ordinal, so switch code can turn a PlayOrder,
 * PlaylistStatus, PlaybackState or RepeatMode value into a small case number. Each table has one
 * slot per constant of its enum; the listed constants get 1, 2, 3 in order, and any other constant
 * stays 0.
 */
package com.ixronia.nabil_alawadhy_mp3;

// Enum ordinal lookup tables used by switch statements
final class PlaybackSwitchMaps {
    /**
     * For example, if SEQUENTIAL has ordinal 0 and SHUFFLE has ordinal 1, the table becomes {1,
     * 2}, and looking up SHUFFLE yields case 2.
     */
    static final int[] playOrderMap = new int[PlayOrder.values().length];
    static final int[] playlistErrorMap;
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static {
        try {
            // Each entry is guarded on its own, so a constant that is missing at run time leaves
            // only its own slot at 0 instead of failing class initialization.
            playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        playlistErrorMap = new int[PlaylistStatus.values().length];
        try {
            playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
