/*
 * Four lookup tables that turn enum ordinals into small fixed case numbers, so switches over
 * PlayOrder, PlaylistStatus, PlaybackState and RepeatMode can branch on constant integers. Each
 * array is sized to its enum's number of constants and filled in the static block. Any entry left
 * unassigned stays 0, a value that no case number uses.
 */
package com.ixronia.nabil_alawadhy_mp3;

/**
 * Lookup tables that map enum ordinals to switch cases.
 */
final class SwitchMapHolder2 {
	/**
	 * This array is created at its declaration, which runs before the static block because static
	 * initializers run in textual order.
	 */
	static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistStatus;
	static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState;
	static final int[] $SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode;

	static {
		// Each assignment sits in its own try. If a constant is absent from the loaded enum, the
		// NoSuchFieldError is swallowed and only that entry stays 0. The remaining entries still
		// get filled and class initialization does not fail.
		try {
			$SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState = new int[PlaybackState.values().length];
		try {
			// Case numbers follow the order listed here, not the ordinals. For example, Paused
			// always maps to 4 wherever it sits in PlaybackState.
			$SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$ixronia$nabil_alawadhy_mp3$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode = new int[RepeatMode.values().length];
		// Any RepeatMode constant other than these three keeps entry 0, so a switch using this
		// table falls to its default branch for it.
		try {
			$SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$ixronia$nabil_alawadhy_mp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
