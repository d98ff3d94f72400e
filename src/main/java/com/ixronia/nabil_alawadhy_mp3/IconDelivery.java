package com.ixronia.nabil_alawadhy_mp3;

import android.graphics.drawable.Drawable;

/**
 * Carries a freshly loaded drawable to the request's callback. The loader thread posts it to the
 * handler, so the callback runs on the handler's thread rather than on the loading thread. A null
 * callback is skipped.
 */
final class IconDelivery
  implements Runnable
{
  final IconLoadTask loader;
  final IconRequest request;
  final Drawable drawable;
  
  IconDelivery(IconLoadTask loader, IconRequest request, Drawable drawable)
  {
    this.loader = loader;
    this.request = request;
    this.drawable = drawable;
  }
  
  /**
   * @see java.lang.Runnable#run()
   */
  public final void run()
  {
    if (this.request.callback != null)
    {
      this.request.callback.onDrawableLoaded(this.drawable);
    }
  }
}
