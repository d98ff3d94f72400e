package com.ixronia.nabil_alawadhy_mp3;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Loads a screen's background image.
 */
public final class ImageLoader
{
  private ImageLoader()
  {
  }

  /**
   * Sets the drawable resource as the image of the view.
   */
  public static void load(ImageView imageView, Resources resources, int drawableId)
  {
    // The drawable is read from resources on every call; nothing is cached here.
    imageView.setImageDrawable(resources.getDrawable(drawableId));
  }
}
