package com.ixronia.nabil_alawadhy_mp3;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Sets a loaded drawable on an ImageView only if the view's tag is still an Integer equal to the
 * id given at construction, so a view whose tag changed since the request keeps its image.
 * Clearing the tag on success makes later deliveries for the same id do nothing. The view is held
 * through a soft reference.
 */
public final class IconTagTarget
	implements DrawableCallback
{
	private final SoftReference viewRef;
	private final int tagId;

	public IconTagTarget(ImageView image, int id)
	{
		viewRef = new SoftReference(image);
		tagId = id;
	}

	public final void onDrawableLoaded(Drawable drawable)
	{
		ImageView imageView = (ImageView)viewRef.get();
		if (imageView == null) {
			return;
		}
		Object tagObject = imageView.getTag();
		if ((tagObject == null) ||
			(!(tagObject instanceof Integer))) {
			return;
		}
		int tag = ((Integer)tagObject).intValue();
		if (tag != tagId) {
			return;
		}
		imageView.setTag(null);
		imageView.setImageDrawable(drawable);
	}
}
