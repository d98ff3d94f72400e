package com.ixronia.nabil_alawadhy_mp3;

// Ordinal lookup tables used by switches over these enums.
final class SwitchMapHolderB {
	
	/**
	 * Same mappings as the other holder; keep the case numbers matching the switches that read
	 * them.
	 */
	static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
	static final int[] PLAYLIST_RESULT;
	static final int[] PLAYBACK_STATE;
	static final int[] REPEAT_MODE;
	
	static {
		// A missing constant throws NoSuchFieldError; catching it per entry keeps the rest usable.
		try {
			PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex1) { /* Do nothing */ }
		try {
			PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex2) { /* Do nothing */ }
		
		// Sized from values() so every ordinal indexes in range.
		PLAYLIST_RESULT = new int[PlaylistStatus.values().length];
		try {
			PLAYLIST_RESULT[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex3) { /* Do nothing */ }
		try {
			PLAYLIST_RESULT[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex4) { /* Do nothing */ }
		try {
			PLAYLIST_RESULT[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex5) { /* Do nothing */ }
		
		PLAYBACK_STATE = new int[PlaybackState.values().length];
		try {
			PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex6) { /* Do nothing */ }
		try {
			PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex7) { /* Do nothing */ }
		try {
			PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex8) { /* Do nothing */ }
		try {
			PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex9) { /* Do nothing */ }
		
		// Unset ordinals stay 0, matching no case, so they go to the default branch.
		REPEAT_MODE = new int[RepeatMode.values().length];
		try {
			REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex10) { /* Do nothing */ }
		try {
			REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex11) { /* Do nothing */ }
		try {
			REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex12) { /* Do nothing */ }
	}
	
} // End class SwitchMapHolderB
