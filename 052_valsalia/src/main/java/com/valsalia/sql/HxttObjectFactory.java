package com.valsalia.sql;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * The JNDI factory HxttDataSource.getReference names: it rebuilds the data source from the
 * reference's addresses, each the entry of the same name the HxttDataSource(Properties)
 * constructor reads.
 */
public class HxttObjectFactory implements ObjectFactory {

  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
      throws Exception {
    // Any other object is left to other factories, as a null tells JNDI.
    if (!(obj instanceof Reference)
        || !HxttDataSource.class.getName().equals(((Reference) obj).getClassName())) {
      return null;
    }
    Properties info = new Properties();
    for (Enumeration e = ((Reference) obj).getAll(); e.hasMoreElements();) {
      RefAddr addr = (RefAddr) e.nextElement();
      // subprotocol and database are added even when null.
      if (addr.getContent() != null) {
        info.setProperty(addr.getType(), (String) addr.getContent());
      }
    }
    return new HxttDataSource(info);
  }
}
