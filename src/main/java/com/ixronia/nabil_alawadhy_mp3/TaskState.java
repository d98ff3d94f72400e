package com.ixronia.nabil_alawadhy_mp3;

/**
 * Life cycle of a playlist load, save or expansion.
 */
public enum TaskState
{
  PENDING,
  RUNNING,
  FINISHED,
  CANCELLED,
  FAILED
}
