package com.ixronia.nabil_alawadhy_mp3;

/**
 * Has no fields. Code outside this package cannot create one, because both constructors are
 * non-public.
 */
public final class SentinelToken
{
  private SentinelToken()
  {
    
  }

  SentinelToken(byte b)
  {
    this();
  }
}
