package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts a stored animation on a view when run. The view is held weakly, so a pending post does
 * not keep it alive. Nothing happens once the view has been collected, when the animation is null,
 * or while the view is GONE.
 */
final class AnimationStarter implements Runnable
{
  private final WeakReference viewRef;
  private final Animation animation;
  
  public AnimationStarter(View view, Animation animation)
  {
    viewRef = new WeakReference(view);
    this.animation = animation;
  }
  
  /**
   * @see java.lang.Runnable#run()
   */
  public final void run()
  {
    View view = (View)viewRef.get();
    if (view == null)
    {
      return;
    }

    Animation animation = this.animation;
    if (animation == null)
    {
      return;
    }

    if ((view.getVisibility() != View.GONE))
    {
      view.startAnimation(animation);
    }
  }
}
