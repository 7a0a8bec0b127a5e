package com.valsalia.c.monitor;

import com.dorlafen.msg.ServiceConfig;
import com.dorlafen.msg.admin.AdminDispatcher;
import com.dorlafen.msg.server.RemoteObjectRegistry;
import com.dorlafen.msg.server.ServiceHost;

import java.sql.SQLException;

/**
 * Forwards the registry's object events to an AdminDispatcher.
 */
public class AdminRequestHandler  extends RemoteObjectRegistry {
	private AdminDispatcher log = null;
 
  

  /**
   * Each registry callback below is forwarded to the dispatcher.
   */
  public AdminRequestHandler(ServiceHost server,AdminDispatcher log) {
    super(server, false);
    this.log = log;
 
  }
 


  /**
   * The object has been released
   */
  protected void releaseObject(Object o) throws SQLException
  {
   // Registered objects are the URL strings returned by createObject, hence the cast.
   log.sendSignal ((String) o );
  }

  @Override
protected void applyResult(Object source,String msg) throws SQLException
  {
	  log.sendPair((String) source, msg);
  }

  /**
   * Uses the URL of the configuration as the object
   */
  @Override
protected Object createObject(ServiceConfig stream) throws SQLException
  {
    // The notice is sent before the URL is returned as the registered object.
    log.sendNotice(stream.getUrl());
    return stream.getUrl();
  }

}
