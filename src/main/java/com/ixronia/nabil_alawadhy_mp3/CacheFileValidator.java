package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and hands the callback whether the file is gone.
 */
final class CacheFileValidator extends AsyncTask<String, Void, Boolean> {
    private final CacheCheckCallback callback;

    CacheFileValidator(CacheCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        // A file that was already gone counts as deleted. Only a file that still exists is a
        // failure.
        return file.delete() || !file.exists();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // onPostExecute runs on the main thread, so the callback updates the service there.
        callback.onChecked(deleted);
    }
}
