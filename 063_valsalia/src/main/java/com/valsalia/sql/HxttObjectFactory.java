package com.valsalia.sql;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class HxttObjectFactory implements ObjectFactory {
    public HxttObjectFactory() {
    }

    public Object getObjectInstance(Object refObj, Name name, Context nameCtx,
            Hashtable env) throws Exception {
        Reference ref = (Reference) refObj;
        HxttDataSource ds;
        String className = ref.getClassName();
        // Returning null for any other class name tells JNDI that this factory cannot build the
        // object, so other factories may be tried.
        if (className.equals("com.valsalia.sql.HxttDataSource"))
            ds = new HxttDataSource();
        else if (className.equals("com.valsalia.sql.HxttConnectionPoolDataSource"))
            ds = new HxttConnectionPoolDataSource();
        else if (className.equals("com.valsalia.sql.HxttXADataSource"))
            ds = new HxttXADataSource();
        else
            return null;
        // subprotocol is the only required address. Every other entry is optional and goes through
        // the same setters, so blank host, user or password values are normalised to null.
        RefAddr diff = ref.get("subprotocol");
        if (diff == null)
            throw new Exception("subprotocol can't be null! Now you can use DBF, Text, Paradox, or Access.");
        ds.setSubprotocol((String) (diff.getContent()));
        if ((diff = ref.get("host")) != null)
            ds.setHost((String) (diff.getContent()));
        // A non-numeric port or lockTimeout throws NumberFormatException, and the object is not
        // built.
        if ((diff = ref.get("port")) != null)
            ds.setPort(Integer.parseInt((String) (diff.getContent())));
        if ((diff = ref.get("database")) != null)
            ds.setDatabase((String) (diff.getContent()));
        if ((diff = ref.get("username")) != null)
            ds.setUsername((String) (diff.getContent()));
        if ((diff = ref.get("password")) != null)
            ds.setPassword((String) (diff.getContent()));
        if ((diff = ref.get("charSet")) != null)
            ds.setCharSet((String) (diff.getContent()));
        if ((diff = ref.get("lockTimeout")) != null)
            ds.setLockTimeout(Integer.parseInt((String) (diff.getContent())));

        // maxPoolSize is read only when the class name guarantees the cast below succeeds.
        if (className.equals("com.valsalia.sql.HxttConnectionPoolDataSource"))
            if ((diff = ref.get("maxPoolSize")) != null)
                ((HxttConnectionPoolDataSource) ds).setMaxPoolSize(Integer
                        .parseInt((String) (diff.getContent())));
        return ds;
    }
}
