package com.ixronia.nabil_alawadhy_mp3;

import android.graphics.drawable.Drawable;

/**
 * Receives a drawable once an icon load finishes, called through the icon loader's handler.
 */
public abstract interface DrawableCallback
{
  public abstract void onDrawableLoaded(Drawable drawable);
}
