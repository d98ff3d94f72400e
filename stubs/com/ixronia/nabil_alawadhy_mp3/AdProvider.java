// Stand-in: the app's ad service is not rebuilt. This is the type NullAdProvider extends.
package com.ixronia.nabil_alawadhy_mp3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad provider type: shows an ad in a container.
 */
public abstract class AdProvider
{
  public abstract boolean show(Activity activity, ViewGroup adContainer, AdSettings settings);

  public abstract boolean prepare(Activity activity);

  protected abstract boolean attachView(Activity activity, View adView);

  protected abstract int getAdHeight();

  protected abstract boolean isAvailable();

  protected abstract int getAdWidth();
}
