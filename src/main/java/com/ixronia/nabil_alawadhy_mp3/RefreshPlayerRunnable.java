package com.ixronia.nabil_alawadhy_mp3;

// Runnable (trim and re-sort the model once its history has been read)
final class RefreshPlayerRunnable implements Runnable {
    /**
     * Reads the model through the task that owns this runnable.
     */
    final HistoryReadTask host;

    RefreshPlayerRunnable(HistoryReadTask host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // The history is trimmed before the activities are sorted, so the sort sees the
        // trimmed history.
        synchronized (host.model.dataLock) {
            host.model.trimHistory();
            host.model.sortActivities();
        }
    }
}
