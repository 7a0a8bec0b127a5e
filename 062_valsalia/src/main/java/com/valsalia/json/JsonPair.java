/*
 * Holds one key and its value for json objects, with package-private fields read directly by
 * JsonCodec and JsonUtil.
 */
package com.valsalia.json;

import com.valsalia.global.Copyable;
import com.valsalia.global.KeyEquality;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A key/value pair of a json object.
 */
public class JsonPair implements Copyable, Serializable {

    String key;
    Object value;

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public Object clone() {
        // Shares the same value object with the source pair.
        return new JsonPair(key, value);
    }

    public Object copy() {
        // The key is reused as is, strings being immutable; only the value goes through
        // KeyEquality.deepCopy.
        return new JsonPair(key, KeyEquality.deepCopy(value));
    }

    public JsonPair(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    private void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeObject(key);
        stream.writeObject(value);
    }

    private void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        key = (String) stream.readObject();
        value = stream.readObject();
    }

    private static final long VERSION = 1L;
}
