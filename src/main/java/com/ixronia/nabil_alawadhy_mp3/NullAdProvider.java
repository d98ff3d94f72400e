package com.ixronia.nabil_alawadhy_mp3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An AdProvider whose show, prepare and attachView return false, whose isAvailable is false and
 * whose ad width and height are 0. Nothing is ever prepared, attached or displayed through it.
 */
public final class NullAdProvider extends AdProvider
{
  @Override
  public final boolean show(Activity activity, ViewGroup adContainer, AdSettings settings)
  {
    return false;
  }
  
  @Override
  public final boolean prepare(Activity activity)
  {
    return false;
  }
  
  @Override
  protected final boolean attachView(Activity activity, View adView)
  {
    return false;
  }
  
  @Override
  protected final int getAdHeight()
  {
    return 0;
  }
  
  @Override
  protected final boolean isAvailable()
  {
    return false;
  }
  
  @Override
  protected final int getAdWidth()
  {
    return 0;
  }
}
