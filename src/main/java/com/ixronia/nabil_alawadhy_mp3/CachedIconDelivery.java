package com.ixronia.nabil_alawadhy_mp3;

import android.graphics.drawable.Drawable;

/**
 * Posted to the loader's handler when a requested icon is already cached. When it runs, it reads
 * the icon from the cache again and passes it to the request's callback. It skips a null callback
 * and an icon that is no longer cached.
 */
final class CachedIconDelivery
  implements Runnable
{
  final IconLoadTask loader;
  final IconRequest request;
  
  CachedIconDelivery(IconLoadTask loader, IconRequest request)
  {
    this.loader = loader;
    this.request = request;
  }
  
  /**
   * @see java.lang.Runnable#run()
   */
  public final void run()
  {
    if (this.request.callback != null)
    {
      Drawable drawable = this.loader.owner.cache.getIcon(request.position);
      if (drawable != null) {
        this.request.callback.onDrawableLoaded(drawable);
      }
    }
  }
}
