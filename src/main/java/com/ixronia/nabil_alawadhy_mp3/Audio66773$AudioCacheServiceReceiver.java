package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache.
 */
public class Audio66773$AudioCacheServiceReceiver extends BroadcastReceiver {
  /**
   * Never assigned; onReceive ignores every broadcast.
   */
  Audio66773 activity;

  @Override
  public void onReceive(Context context, Intent intent) {

    // No action is taken for these broadcasts.

  }

}
