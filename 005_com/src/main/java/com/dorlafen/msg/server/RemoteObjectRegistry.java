/*
 * Keeps one subclass-made object per logging service, keyed by the service URL, and hands
 * formatted log entries to it. Endpoint events look up the object by the endpoint's pool URL and
 * pass the factory's log text to applyResult, while config events 1 and 2 add an entry, or release
 * and remove one.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.EventTarget;
import com.dorlafen.msg.ServiceConfig;

import java.sql.SQLException;

public abstract class RemoteObjectRegistry
  implements EventTarget, HostedWindow
{
  private ObjectHashMap objects = new ObjectHashMap(111);
  
  private ServiceHost source;
  
  protected Object getObject(String name)
  {
    return this.objects.get(name);
  }
  
  /**
   * With register false, each handler's URL is removed from the map instead of added.
   */
  protected RemoteObjectRegistry(ServiceHost source, boolean register) {
    this.source = source;
    if (source != null) {
      Object[] handlers = source.getHandlers();
      for (int i = 0; i < handlers.length; i++)
        registerObject((ConnectionPool)handlers[i], register);
    }
  }
  
  /**
   * A null pool, URL, source or factory ends the call through the caught NullPointerException, and
   * nothing is applied.
   */
  public void handleEvent(int eventType, Endpoint endpoint) throws SQLException {
    try {
      String name = endpoint.getPool().getUrl();
      Object object = this.objects.get(name);
      if (object != null) {
        applyResult(object, this.source.getFactory().formatLogEntry(eventType, endpoint));
      }
    }
    catch (NullPointerException ex) {}
  }
  
  /**
   * Only configs flagged isLogMessage take part; a null from createObject adds no entry, and any
   * exception is printed rather than thrown.
   */
  private void registerObject(ServiceConfig config, boolean register) { if ((config == null) || (!config.isLogMessage())) return;
    try
    {
      if (register) {
        Object object = createObject(config);
        if (object != null) {
          this.objects.put(config.getUrl(), object);
        }
      }
      else
      {
        this.objects.remove(config.getUrl());
      }
    }
    catch (Exception ex) {
      System.err.println(ex);
    }
  }
  
  /**
   * Event 2 removes the URL from the map even when releaseObject throws.
   */
  public void handleEvent(int eventType, ServiceConfig config) {
    if (eventType == 1)
      registerObject(config, true);
    else if (eventType == 2) {
      Object object = getObject(config.getUrl());
      if (object != null) {
        try {
          releaseObject(object);
        } catch (SQLException ex) {
          System.err.println(ex);
        }
      }
      this.objects.remove(config.getUrl());
    }
  }
  
  /**
   * Releases every stored object but leaves the map entries in place.
   */
  public void releaseAll() { Object[] values = this.objects.values();
    for (int i = 0; i < values.length; i++)
      if (values[i] != null)
        try {
          releaseObject(values[i]);
        } catch (SQLException ex) {
          System.err.println(ex);
        }
  }
  
  protected abstract Object createObject(ServiceConfig paramServiceContext)
    throws SQLException;
  
  protected abstract void applyResult(Object paramObject, String paramString)
    throws SQLException;
  
  protected abstract void releaseObject(Object paramObject) throws SQLException;
}
