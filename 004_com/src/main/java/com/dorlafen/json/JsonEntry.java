/*
 * Key/value pair used as the element type of JsonObject's list and searched by key in
 * JsonArray.indexOfKey. Its fields are set only by the constructor and readState. Copies share the
 * key string and copy the value through Coerce.
 */
package com.dorlafen.json;

import com.dorlafen.global.Coerce;
import com.dorlafen.global.DeepCopyable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * JSON 对象中的条目封装。
 * <P><B>[参考用例]</B></P>
 * <pre>{@code
 * //创建一个JSON对象，它会接纳若干键值对条目
 * JsonObject object = new JsonObject();
 * //往JSON对象中添加一个条目。key赋予"id"；value赋予 1
 * object.addEntry("id", 1);
 * }</pre>
 */
public class JsonEntry implements DeepCopyable, Serializable {

    private static final long SERIAL_VERSION = 1L;

    /**
     * 本条目的键。
     */
    private String key;

    /**
     * 本条目的值，可以是任意值。
     */
    private Object value;

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof JsonEntry) {
            final JsonEntry entry = (JsonEntry) o;
            // The key is compared with equals, so an entry with a null key throws
            // NullPointerException here; the value is compared null-safely.
            return (this.key.equals(entry.key))
                    && ((this.value == entry.value) || (this.value != null && this.value.equals(entry.value)));
        }
        return false;
    }

    @Override
    public Object clone() {
        JsonEntry result = null;
        try {
            result = (JsonEntry) super.clone();
            result.value = Coerce.cloneValue(this.value);
        } catch (final CloneNotSupportedException e) {
            // On CloneNotSupportedException the trace is printed and the method returns null;
            // deepCopy does the same.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Object deepCopy() {
        JsonEntry result = null;
        try {
            result = (JsonEntry) super.clone();
            result.value = Coerce.deepCopyValue(this.value);
        } catch (final CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }

    public JsonEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    private void writeState(ObjectOutputStream oos) throws IOException {
        oos.writeObject(this.key);
        oos.writeObject(this.value);
    }

    private void readState(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        this.key = (String) ois.readObject();
        this.value = ois.readObject();
    }
}
