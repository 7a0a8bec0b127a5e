/*
 * Keeps a map between option names and integer kinds, looked up both ways, that can be copied and
 * overridden from properties.
 */
package com.valsalia.sql;

import com.dorlafen.global.ColumnMap;

import java.util.Properties;

public class ConnectionOptions {

    ColumnMap map = new ColumnMap(10, true);

    public String getName(int kind) {
        return (String)map.keyOf(kind);
    }

    public int indexOfName(String name) {
        return map.get(name);
    }

    public ConnectionOptions(ConnectionOptions another) {
        map = (ColumnMap)another.map.clone();
    }

    public ConnectionOptions(String[] names, int[] types) {
        for (int i = 0; i < names.length; i++)
            map.put(names[i], types[i]);
    }

    /**
     * If the property is set and differs, ignoring case, from the name now mapped to compressIdx,
     * that name is also mapped to compressIdx; when this is the shared temp instance it is copied
     * first so temp stays unchanged.
     */
    public ConnectionOptions withOverride(Properties conf, String propName, int compressIdx,
            ConnectionOptions temp) {
        ConnectionOptions ret = this;
        String val = conf.getProperty(propName);
        if (val != null && !val.equalsIgnoreCase((String)map.keyOf(compressIdx))) {
            if (ret == temp) ret = new ConnectionOptions(ret);
            ret.map.put(val, compressIdx);
        }
        return ret;
    }
}
