/*
 * Rebuilds a data source from a JNDI Reference written by getReference. The class name stored in
 * the reference selects a plain or a pooling data source. That data source is created empty and
 * filled through its setters, one optional address at a time; a missing subprotocol is an error,
 * and any other class name yields null.
 */
package com.valsalia.sql;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class HxttObjectFactory implements ObjectFactory{

  /**
   * implementation of the method defined in ObjectFactory
   * interface
   */
  public Object getObjectInstance(Object refObj,
                                  Name name,
                                  Context nameCntxt,
                                  Hashtable environment)
                                  throws Exception{

     Reference ref = (Reference)refObj;
     String className = ref.getClassName();

     // Only these two exact class names are matched; a subclass name falls through to the null
     // result.
     if(className.equals("com.valsalia.sql.HxttDataSource")){
        HxttDataSource ds = new HxttDataSource();
       RefAddr subpro = ref.get("subprotocol");
        if(subpro==null){
          throw new Exception("subprotocol can't be null!");
        }
        ds.setSubprotocol((String)subpro.getContent());

        RefAddr host = ref.get("host");
        if(host!=null){
          ds.setHost((String)host.getContent());
        }

        // Host is applied before port: setHost alone sets port 2129, and the stored port then
        // replaces it. A non-numeric port throws NumberFormatException out of this method.
        RefAddr port = ref.get("port");
        if(port!=null){
          ds.setPort(Integer.parseInt((String)port.getContent()));
        }

        RefAddr database = ref.get("database");
        if(database!=null){
          ds.setDatabase((String)database.getContent());
        }

        RefAddr user = ref.get("user");
        if(user!=null){
          ds.setUser((String)user.getContent());
        }

        RefAddr password = ref.get("password");
        if(password!=null){
          ds.setPassword((String)password.getContent());
        }
        
        //获取编码
        RefAddr charSet=ref.get("charSet");
        if(charSet!=null){
        	ds.setCharSet((String)charSet.getContent());
        }
		RefAddr lockTimeOut = ref.get("lockTimeout");
		if (lockTimeOut != null) {
			// A missing lockTimeout leaves the constructor default of 1000 ms.
			ds.setLockTimeout(Integer.parseInt((String) lockTimeOut.getContent()));
		}
        return ds;
    }else if(className.equals("com.valsalia.sql.HxttConnectionPoolDataSource")){
        // The no-argument constructor starts with maxPoolSize 1 and empty lists; setMaxPoolSize
        // below changes only the limit.
        HxttConnectionPoolDataSource ds = new HxttConnectionPoolDataSource();
        RefAddr subpro = ref.get("subprotocol");
        if(subpro==null){
          throw new Exception("subprotocol can't be null!");
        }
        ds.setSubprotocol((String)subpro.getContent());
        
        RefAddr host = ref.get("host");
        if(host!=null){
          ds.setHost((String)host.getContent());
        }
        
        RefAddr port = ref.get("port");
        if(port!=null){
          ds.setPort(Integer.parseInt((String)port.getContent()));
        }

        RefAddr database = ref.get("database");
        if(database!=null){
          ds.setDatabase((String)database.getContent());
        }        
        RefAddr user = ref.get("user");
        if(user!=null){
          ds.setUser((String)user.getContent());
        }
        
        RefAddr password = ref.get("password");
        if(password!=null){
          ds.setPassword((String)password.getContent());
        }
        
        //获取编码
        RefAddr charSet=ref.get("charSet");
        if(charSet!=null){
        	ds.setCharSet((String)charSet.getContent());
        }
		RefAddr lockTimeOut = ref.get("lockTimeout");
		if (lockTimeOut != null) {
			ds.setLockTimeout(Integer.parseInt((String) lockTimeOut.getContent()));
		}
        
        
        // Read last; it only sets the limit that getConnection checks, so its position among the
        // setters does not matter.
        RefAddr maxPoolSize = ref.get("maxPoolSize");
        if(maxPoolSize!=null){
          ds.setMaxPoolSize(Integer.parseInt((String)maxPoolSize.getContent()));
        }
        return ds;
    }else{
        // Returning null tells the JNDI naming manager that this factory cannot build the object,
        // so other factories may be tried.
        return null;
    }
  }
}
