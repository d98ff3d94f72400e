package com.ixronia.nabil_alawadhy_mp3;

/**
 * A running track info lookup, kept by a screen so that it can be cancelled (AsyncTask's cancel
 * fits).
 */
interface TrackInfoTask
{
  /**
   * This has the same signature as AsyncTask.cancel, so an AsyncTask subclass implements it with
   * no extra method.
   */
  boolean cancel(boolean mayInterruptIfRunning);
}
