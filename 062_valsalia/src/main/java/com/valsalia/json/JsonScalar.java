/*
 * Wraps a single plain value as a json value, written through JsonUtil.writeValue and encoded by
 * JsonCodec under type code 52. setValue resets the inherited cache.
 */
package com.valsalia.json;

import com.valsalia.global.KeyEquality;
import com.valsalia.global.StructuredValue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * A json value that holds a single java value.
 */
public class JsonScalar extends StructuredValue implements Serializable {

    Object value;

    public byte getTypeCode() {
        return 52;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
        setCache(null);
    }

    public Object clone() {
        // The new scalar shares the value object, while copy passes it through
        // KeyEquality.deepCopy.
        return new JsonScalar(value);
    }

    public Object copy() {
        return new JsonScalar(KeyEquality.deepCopy(value));
    }

    public JsonScalar(Object value) {
        // Unwraps a scalar passed in, so new JsonScalar(new JsonScalar(x)) holds x directly.
        if (value instanceof JsonScalar) {
            value = ((JsonScalar) value).value;
        }
        // A StringBuffer is turned into its String content now, so later edits to the buffer don't
        // reach this value.
        if(value instanceof StringBuffer) {
            value = value.toString();
        }
        this.value = value;
    }

    protected void appendText(StringBuffer buffer) throws SQLException {
        JsonUtil.writeValue(buffer, value);
    }

    private void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeObject(value);
    }

    private void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        value = stream.readObject();
    }

    private static final long VERSION = 1L;
}
