package com.ixronia.nabil_alawadhy_mp3;

import android.graphics.drawable.Drawable;

/**
 * Icon store keyed by integer position, which the icon loader checks before decoding an icon
 * again.
 */
public abstract interface IconCache
{
  public abstract Drawable getIcon(int key);
  
  public abstract void putIcon(int key, Drawable icon);
  
  public abstract boolean hasIcon(int key);
}
