/*
 * Wraps a single scalar value for the JSON tree and serializes it through
 * JsonSerializer.writeValue. The value's type is not checked when it is set; a type that
 * writeValue rejects fails, with an SQLException, only when the JSON text is produced.
 */
package com.dorlafen.json;

import com.dorlafen.global.Coerce;
import com.dorlafen.global.JsonBase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonPrimitive extends JsonBase implements Serializable {

    private static final long SERIAL_VERSION = 1L;

    Object value;

    @Override
    public byte typeCode() {
        return 52;
    }

    @Override
    public boolean equals(Object o) {

        // Unwrapping lets a primitive equal its bare value, so a primitive holding "x" equals the
        // String "x".
        if (o instanceof JsonPrimitive) {
            o = ((JsonPrimitive) o).value;
        }
        if (o == this.value) {
            return true;
        }
        if (this.value != null) {
            return this.value.equals(o);
        }
        return false;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
        this.setCache(null);
    }

    public Object clone() {
        final JsonPrimitive clone = (JsonPrimitive) super.clone();
        clone.value = Coerce.cloneValue(this.value);
        return clone;
    }

    @Override
    public Object deepCopy() {
        final JsonPrimitive clone = (JsonPrimitive) super.clone();
        clone.value = Coerce.deepCopyValue(this.value);
        return clone;
    }

    public JsonPrimitive(byte[] value) throws SQLException {
        // The bytes are decoded with Coerce.toText under the ISO-8859-1 charset name before being
        // stored as text.
        this(Coerce.toText(value, "ISO-8859-1"));
    }

    public JsonPrimitive(Object value) {
        // Unwraps one level of JsonPrimitive and turns a StringBuffer into a String, so neither is
        // stored nested or mutable.
        if (value instanceof JsonPrimitive) {
            value = ((JsonPrimitive) value).value;
        }
        if (value instanceof StringBuffer) {
            value = ((StringBuffer) value).toString();
        }
        this.value = value;
    }

    @Override
    protected void appendJson(StringBuffer buff) throws SQLException {
        JsonSerializer.writeValue(buff, this.value);
    }

    private void writeState(ObjectOutputStream oos) throws IOException {
        oos.writeObject(this.value);
    }

    private void readState(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        this.value = ois.readObject();
    }
}
