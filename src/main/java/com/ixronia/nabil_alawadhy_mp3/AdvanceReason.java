package com.ixronia.nabil_alawadhy_mp3;

/**
 * Why a playlist moves on: the user asked for the next track, or the current one finished.
 */
public enum AdvanceReason
{
  MANUAL,
  /**
   * COMPLETED is the reason when playback ends by itself.
   */
  COMPLETED
}
