/*
 * Holds a json array as an ObjectArrayList of values and lets callers read, grow, replace and
 * search its items. Each change resets the inherited cache through setCache(null). Text output
 * goes through JsonUtil.writeArray, and binary encoding goes through JsonCodec under type code 51.
 */
package com.valsalia.json;

import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.StructuredValue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * A json array.
 */
public class JsonArray extends StructuredValue implements Serializable {

    protected ObjectArrayList items;

    public byte getTypeCode() {
        return 51;
    }

    public ObjectArrayList getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    // A negative index counts from the end of the array.
    public Object get(int index) {
        // For size 3, index -1 becomes 2, the last item.
        if (index < 0) {
            index += items.size();
        }
        return items.get(index);
    }

    // Pads the array with nulls up to the index before setting the value.
    public void set(int index, Object value) {
        // For size 2, set(4, v) adds nulls at 2, 3 and 4, then overwrites index 4; add resets the
        // cache on each pass.
        while (size() <= index) {
            add(null);
        }
        items.replace(index, value);
        setCache(null);
    }

    public void add(Object value) {
        items.add(value);
        setCache(null);
    }

    /**
     * Only JsonPair items are matched, the first hit wins and -1 means none; key must not be null
     * once a pair is met, since key.equals or key.equalsIgnoreCase is called on it.
     */
    public int indexOfKey(String key, boolean ignoreCase) {
        for (int i = 0; i < items.size(); ++i) {
            Object item = items.get(i);
            if (item instanceof JsonPair) {
                JsonPair pair = (JsonPair) item;
                if (ignoreCase && key.equalsIgnoreCase(pair.getKey())) {
                    return i;
                } else if (!ignoreCase && key.equals(pair.getKey())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Object clone() {
        return new JsonArray((ObjectArrayList) KeyEquality.shallowCopy(items));
    }

    public Object copy() {
        return new JsonArray((ObjectArrayList) KeyEquality.deepCopy(items));
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show in this array.
     */
    public JsonArray(ObjectArrayList items) {
        this.items = items;
    }

    protected void appendText(StringBuffer buffer) throws SQLException {
        JsonUtil.writeArray(buffer, items);
    }

    private void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeObject(items);
    }

    private void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        items = (ObjectArrayList) stream.readObject();
    }

    private static final long VERSION = 1L;
}
