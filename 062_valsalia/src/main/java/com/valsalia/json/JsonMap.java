/*
 * Holds a json object as an ObjectHashtable keyed by name, with lookup and insertion by key. put
 * resets the inherited cache, and text and binary output go through JsonUtil.writeMap and
 * JsonCodec under type code 50.
 */
package com.valsalia.json;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.global.StructuredValue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * A json object kept as a hashtable.
 */
public class JsonMap extends StructuredValue implements Serializable {

    ObjectHashtable map;

    public byte getTypeCode() {
        return 50;
    }

    public Object get(String key) {
        return map.get(key);
    }

    public void put(String key, Object value) {
        map.put(key, value);
        setCache(null);
    }

    public Object clone() {
        return new JsonMap((ObjectHashtable) map.clone());
    }

    public Object copy() {
        return new JsonMap((ObjectHashtable) map.copy());
    }

    /**
     * Keeps the given table itself, not a copy, so the caller and this map share it.
     */
    public JsonMap(ObjectHashtable map) {
        this.map = map;
    }

    /**
     * Creates a map from a list of <code>JsonPair</code>s.
     */
    public JsonMap(ObjectArrayList pairs, boolean ignoreCase) {
        // Capacity is twice the pair count, and ignoreCase is handed to the table, which decides
        // how keys compare.
        this.map = new ObjectHashtable(pairs.size() * 2, ignoreCase);
        for (int i = 0; i < pairs.size(); ++i) {
            // Every element must be a JsonPair, or the cast throws ClassCastException.
            JsonPair pair = (JsonPair) pairs.get(i);
            map.put(pair.getKey(), pair.getValue());
        }
    }

    protected void appendText(StringBuffer buffer) throws SQLException {
        JsonUtil.writeMap(buffer, this);
    }

    private void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeObject(map);
    }

    private void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        map = (ObjectHashtable) stream.readObject();
    }

    private static final long VERSION = 1L;
}
