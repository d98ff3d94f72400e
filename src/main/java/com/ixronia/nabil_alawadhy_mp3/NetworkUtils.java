package com.ixronia.nabil_alawadhy_mp3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks for the audio cache. AudioCacheService hands it the application Context in
 * onCreate; before that every check answers false.
 */
final class NetworkUtils {
    /**
     * Volatile, so a Context set by init on one thread is seen by checks made on other threads.
     */
    private static volatile Context context;

    private NetworkUtils() {
    }

    static void init(Context c) {
        // Keeps the application Context, not the caller's, so no activity or service is held after
        // it ends.
        context = c.getApplicationContext();
    }

    /** The application Context given to init, or null. */
    static Context getContext() {
        return context;
    }

    /** True when the active network is connected. */
    static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** True when the active network is a connected Wi-Fi network. */
    static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        // Read once into a local, so the null check and the use see the same value.
        Context c = context;
        if (c == null)
            return null;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
