package com.ixronia.nabil_alawadhy_mp3;

/**
 * Holds one shared SentinelToken, created when this class is initialized.
 */
final class SentinelHolder
{
  public static final SentinelToken SENTINEL = new SentinelToken((byte) 0);
}
