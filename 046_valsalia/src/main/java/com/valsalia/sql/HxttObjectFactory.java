package com.valsalia.sql;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * The JNDI object factory that getReference names: rebuilds the data source a Reference describes,
 * of the class the Reference names, from the settings it holds.
 */
public class HxttObjectFactory implements ObjectFactory {

  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
      throws Exception {
    if (!(obj instanceof Reference)) {
      return null;
    }
    Reference ref = (Reference) obj;
    String className = ref.getClassName();
    if (HxttXADataSource.class.getName().equals(className)) {
      return new HxttXADataSource(ref);
    }
    if (HxttConnectionPoolDataSource.class.getName().equals(className)) {
      return new HxttConnectionPoolDataSource(ref);
    }
    if (HxttDataSource.class.getName().equals(className)) {
      return new HxttDataSource(ref);
    }
    return null;
  }
}
