/*
 * Keeps one value per running service, keyed by service name, and leaves creating, updating and
 * releasing those values to subclasses. The constructor fills the cache from the registry's
 * current services. Service events 1 and 2 add or release entries. Transaction events turn into a
 * message from the registry's factory, which storeValue receives together with that service's
 * cached value.
 */
package com.valsalia.msg.channel;

import com.valsalia.collect.RowCache;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.ServerInfo;
import com.valsalia.msg.TransactionListener;

import java.sql.SQLException;

public abstract class ServerObjectCache implements TransactionListener, ServiceConfigHandler {
  
  private RowCache cache = new RowCache(111);
  private ServiceRegistry server;
  
  protected Object lookup(String key){
    return cache.get(key);
  }

  /**
   * With fetchExisting false, each running service maps to its own name instead of a created
   * value, and doTransaction later passes that name to storeValue.
   */
  protected ServerObjectCache(ServiceRegistry server, boolean fetchExisting){
    this.server = server;
    if(server != null){
      Object[] keys = server.toArray();
      for(int i = 0;i < keys.length;i++){
        cacheEntry(((RemoteService)keys[i]), fetchExisting);
      }
    }
  }

  public void doTransaction(int event, GetServerInterface o) throws SQLException{
    try{
      String name = o.getServer().getName();
      // Services with no cached value are ignored.
      Object thang = cache.get(name);
      if(thang != null){
        storeValue(thang, server.getFactory().getRemoteMessage(event, o));
      }
    }catch(NullPointerException npe){}
  }
 
  private void cacheEntry(RemoteService keyase, boolean fetchExisting){
    // Services that are not running are skipped. A creation failure is printed and leaves no
    // entry, and a null value is not stored.
    if(keyase != null && keyase.isRunning()){
      try{
        if(fetchExisting){
          Object thang = createValue(keyase);
          if(thang != null) cache.put(keyase.getName(), thang);
        }
        else{
          cache.put(keyase.getName(), keyase.getName());
        }
      }catch(Exception e){
          System.err.println(e);
      }
    }
  }
  
  public void onServiceEvent(int event, ServerInfo service){
    RemoteService ase = (RemoteService)service;
    if(event == 1){
      // Event 1 always creates a real value, whatever fetchExisting was at construction.
      cacheEntry(ase, true);
    }
    else if(event == 2){
      Object value = lookup(ase.getName());
      if(value != null){
          try{
              releaseValue(value);
          }catch(SQLException e){
              System.err.println(e);
          }
      }
      // The entry is removed even when releasing its value failed.
      cache.remove(ase.getName());
    }
  }
    
  public void releaseAll(){
    // Values are released but left in the cache. Each failure is printed and the loop goes on.
    Object[] values = cache.values();
    for(int i = 0;i < values.length;i++){
      if(values[i] != null){
        try{
          releaseValue(values[i]);
        }
        catch(SQLException e){
            System.err.println(e);
        }
      }
    }
  }

  protected abstract Object createValue(RemoteService ase) throws SQLException;
  protected abstract void storeValue(Object obj, String serverName) throws SQLException;
  protected abstract void releaseValue(Object obj) throws SQLException;
}
