package com.ixronia.nabil_alawadhy_mp3;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Drains IconLoader's request queue on a background thread. A request is served from the cache
 * when possible; otherwise its drawable is read from the typed icon array, stored in the cache and
 * delivered. Results reach callbacks only through runnables posted to the loader's handler. The
 * whole drain holds this task's own monitor, which loadIcon also takes when adding a request, so
 * threads started by several loadIcon calls drain one after another.
 */
final class IconLoadTask
  implements Runnable
{
  final IconLoader owner;
  
  private IconLoadTask(IconLoader owner)
  {
    this.owner = owner;
  }

  IconLoadTask(IconLoader owner, byte b)
  {
    this(owner);
  }
  
  public final void run()
  {
    synchronized (this)
    {      
      while (this.owner.queue.size() > 0)
      {
        IconRequest request = (IconRequest)this.owner.queue.remove(0);
        if (request == null) {
          continue;
        }
        // A hit is handed to CachedIconDelivery, which reads the cache again when it runs on the
        // handler.
        if ((this.owner.cache.hasIcon(request.position)) && (this.owner.cache.getIcon(request.position) != null))
        {
          this.owner.handler.post(new CachedIconDelivery(this, request));
        }
        else
        {
          Context context = null;
          if (this.owner.contextRef != null) {
            context = (Context)this.owner.contextRef.get();
          }
          TypedArray iconArray = null;
          if (this.owner.iconsRef != null) {
            iconArray = (TypedArray)this.owner.iconsRef.get();
          }
          // The array is held weakly; if it was collected while the context is still alive, it is
          // obtained again from the resources before use.
          if ((iconArray == null) && (context != null))
          {
            this.owner.reloadIcons(context.getResources());
            if (this.owner.iconsRef != null) {
              iconArray = (TypedArray)this.owner.iconsRef.get();
            }
          }
          // A request is dropped without any callback when its position is below 0, at or above
          // 16777215, or past the array length, or when no context or array is available.
          if ((context == null) || (iconArray == null) || (request == null) || (request.position < 0) || (request.position >= 16777215)) {
            continue;
          }
          if (request.position >= iconArray.length()) {
            continue;
          }
          try
          {
            Drawable drawable = iconArray.getDrawable(request.position);
            if (drawable == null) {
              continue;
            }
            // The drawable is cached before delivery, so a later request for the same position
            // takes the cached branch.
            this.owner.cache.putIcon(request.position, drawable);
            this.owner.handler.post(new IconDelivery(this, request, drawable));
          }
          catch (Resources.NotFoundException e) {}
        }
      }
    }
  }
}
