package com.ixronia.nabil_alawadhy_mp3;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Queues icon requests and resolves them from a cached TypedArray of icon resources.
 */
public final class IconLoader
{
  final Handler handler = new Handler();
  final IconLoadTask loaderTask = new IconLoadTask(this, (byte) 0);
  WeakReference contextRef = null;
  WeakReference iconsRef = null;
  final ArrayList queue;
  final IconCache cache;
  private int iconArrayId = 0;
  Thread thread = new Thread(this.loaderTask);
  
  IconLoader(IconCache iconCache, Context context)
  {
    this.cache = iconCache;
    this.queue = new ArrayList();
    this.iconArrayId = R.array.activity_000_icons;
    this.contextRef = new WeakReference(context);
    Resources resources = context.getResources();
    if (resources != null) {
      // The array is held weakly, so it may vanish and must be reobtained through reloadIcons.
      this.iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
    }
  }
  
  /**
   * Queues a request for the icon at the position and starts a loader thread to drain the queue.
   * A new thread is started each time, because a thread that has finished cannot be restarted.
   */
  public final void loadIcon(int position, DrawableCallback callback)
  {
    IconRequest request = new IconRequest(this, (byte) 0);
    request.position = position;
    request.callback = callback;
    // The loader task drains the queue under its own lock, so the request is added under it too.
    synchronized (this.loaderTask)
    {
      this.queue.add(request);
    }
    this.thread = new Thread(this.loaderTask);
    this.thread.start();
  }

  /**
   * The array is recycled but the reference is left in place; callers reload before reuse.
   */
  public final void recycleIcons() {
    if (this.iconsRef != null)
    {
      TypedArray typedArray = (TypedArray)this.iconsRef.get();
      if (typedArray != null) {
        typedArray.recycle();
      }
    }
  }
  
  /**
   * Recycles the old array before obtaining a new one from the same array id.
   */
  public final void reloadIcons(Resources resources) {
    recycleIcons();
    if (resources != null) {
      this.iconsRef = new WeakReference(resources.obtainTypedArray(this.iconArrayId));
    }
  }
}
