package com.ixronia.nabil_alawadhy_mp3;

// Runnable (refresh playlist view and player state)
final class RefreshPlayerRunnable implements Runnable {
    /**
     * Reads the activity through the task that owns this runnable.
     */
    final HistoryReadTask host;

    RefreshPlayerRunnable(HistoryReadTask host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // The playlist is expanded before the player is refreshed, so the refresh sees the
        // expanded list.
        host.activity.expandPlaylist();
        host.activity.refreshPlayer();
    }
}
