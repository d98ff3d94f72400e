package com.ixronia.nabil_alawadhy_mp3;

/**
 * One queued icon load: the array position to read and the callback to notify. The loader sets
 * both fields after construction.
 */
final class IconRequest
{
  final IconLoader owner;
  public int position;
  public DrawableCallback callback;
  
  private IconRequest(IconLoader owner)
  {
    this.owner = owner;
  }

  IconRequest(IconLoader owner, byte b)
  {
    this(owner);
  }
}
