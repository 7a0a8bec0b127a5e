/*
 * Rebuilds an HxttDataSource or HxttConnectionPoolDataSource from a JNDI Reference by matching the
 * class name it carries; any other class name yields null.
 */
package com.valsalia.sql.ext20;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * HxttDataSourceFactory is an ObjectFactory
 */
public class HxttDataSourceFactory implements ObjectFactory {
    public Object getObjectInstance(Object obj, Name name, Context context, Hashtable environment) throws Exception {
        Reference ref = (Reference) obj;

        // obj is cast to Reference without a check, so a non-Reference argument throws
        // ClassCastException.
        if (ref.getClassName().equals("com.valsalia.sql.ext20.HxttDataSource")) {
            return new HxttDataSource(ref);
        } else if (ref.getClassName().equals("com.valsalia.sql.ext20.HxttConnectionPoolDataSource")) {
            return new HxttConnectionPoolDataSource(ref);
        } else {
            return null;
        }
    }
}
