package com.ixronia.nabil_alawadhy_mp3;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service hands to its connections, which take the service back from it.
 */
public class ServiceBinder<S extends Service> extends Binder
{
  private final S service;

  public ServiceBinder(S service)
  {
    this.service = service;
  }

  /**
   * The service object itself is returned, so this only works for connections in the service's own
   * process.
   */
  public S getService()
  {
    return service;
  }
}
