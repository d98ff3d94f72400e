package com.ixronia.nabil_alawadhy_mp3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * IconCache backed by Picasso's LruCache, which stores bitmaps under the decimal string of the
 * key. Drawables are turned into bitmaps on the way in and wrapped back into BitmapDrawables with
 * the context's resources on the way out.
 */
public final class LruIconCache
	implements IconCache
{
	private final LruCache cache;
	private WeakReference contextRef = null;

	public LruIconCache(Context context)
	{
		cache = new LruCache(context);
		contextRef = new WeakReference(context);
	}

	/**
	 * Returns null when the key is missing, and also when the weakly held context has been
	 * collected, since its resources are needed to build the drawable.
	 */
	public final Drawable getIcon(int key)
	{
		Bitmap icon = (Bitmap)cache.get(Integer.toString(key));
		Resources resources = null;
		if (contextRef != null)
		{
			Context context = (Context)contextRef.get();
			if (context != null) {
				resources = context.getResources();
			}
		}
		if ((icon != null) && (resources != null)) {
			return new BitmapDrawable(resources, icon);
		}
		return null;
	}

	public final void putIcon(int key, Drawable icon)
	{
		Bitmap bitmap = null;
		if ((icon instanceof BitmapDrawable)) {
			bitmap = ((BitmapDrawable)icon).getBitmap();
		} else {
			// A drawable that is not a bitmap is drawn onto a new ARGB_8888 bitmap of its
			// intrinsic size. Sizes of zero or less become 1 so createBitmap gets a valid size;
			// for example, -1 by 24 is drawn at 1 by 24.
			int width = icon.getIntrinsicWidth();
			if (width <= 0) {
				width = 1;
			}
			int height = icon.getIntrinsicHeight();
			if (height <= 0) {
				height = 1;
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
		}
		if (bitmap != null) {
			cache.set(Integer.toString(key), bitmap);
		}
	}

	/**
	 * Checks only the bitmap, so this can return true while getIcon returns null after the context
	 * is gone.
	 */
	public final boolean hasIcon(int key)
	{
		Bitmap icon = (Bitmap)cache.get(Integer.toString(key));
		return icon != null;
	}
}
