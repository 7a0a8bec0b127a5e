/*
 * Wraps a ValueList as a JSON array whose list is tagged with format code 33, the same code get2
 * reports. Each changing method works on the list from getValue2 and then clears the cached text
 * held by JsonValue, so the next toString renders again. Typed getters resolve an index through
 * getElement, where negative indexes count back from the end, and convert with ValueConverter. The
 * throwing variants raise the PlatformInfo failure on a null element, while the OrDefault variants
 * return the caller's default. Copying, text output, byte encoding and equality go through
 * ValueConverter, ValueWriter, ValueCodec and JsonHelper.
 */
package com.dorlafen.json;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.PlatformInfo;
import com.dorlafen.global.SqlErrorHandler;
import com.dorlafen.global.SqlRecordSource;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueList;
import com.dorlafen.global.ValueWriter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonArray extends JsonValue implements Serializable {
    /**
     * Backing list. setItems stamps it with get2's format code, and the no-argument constructor
     * sets the same code directly.
     */
    private ValueList items;
    private static final long SERIAL_VERSION = 1L;

    public Object getValue2() {
        return items;
    }

    /**
     * Takes a long index and passes it to ValueList.getOrDefault. Unlike getElement, it does not
     * wrap negative indexes.
     */
    public Object getAt(long idx) {
        return ((ValueList) getValue2()).getOrDefault(idx);
    }

    public void add(Object item) {
        ((ValueList) getValue2()).add(item);
        // Dropping the cached text makes toString render again through invoke on its next call.
        setCachedText(null);
    }

    public void addAll(JsonArray arr) {
        ((ValueList) getValue2()).addAll(((ValueList) arr.getValue2()));
        setCachedText(null);
    }

    public void clear() {
        ((ValueList) getValue2()).clear();
        setCachedText(null);
    }

    public boolean remove(Object item) {
        // The search uses indexOf, so a match is by identity or equals, scanning from the front.
        // Only the first match is handed to removeAt, and the boolean reports whether any match
        // was found.
        int i = indexOf(item);
        if (i >= 0) {
            removeAt(i);
        }
        return i >= 0;
    }

    protected void setItems(ValueList s) {
        items = s;
        // Null is accepted and stored as is; only a non-null list gets its format set.
        if (s != null) {
            s.setFormat(get2());
        }
    }

    // a negative index counts from the end
    public Object getElement(int idx) {
        // For a list of length 4, idx -1 becomes 3 and idx -4 becomes 0. idx -5 becomes -1 and is
        // passed to get3 unchanged.
        return ((ValueList) getValue2()).get3(idx < 0 ? idx + ((ValueList) getValue2()).length() : idx);
    }

    public Object replaceAt(int idx, Object value) {
        // Pads with null elements through add until idx is a valid position. For example,
        // replaceAt(5, v) on a 2-element array first grows it to 6 elements and then replaces
        // position 5.
        while (size() <= idx) {
            add(null);
        }
        setCachedText(null);
        return ((ValueList) getValue2()).replaceAt(idx, value);
    }

    public void insert(int idx, Object element) {
        ((ValueList) getValue2()).insert(idx, element);
        setCachedText(null);
    }

    public Object removeAt(int idx) {
        // Reads the element at idx through getOrNull and returns it after clearing the cached
        // text.
        Object oldelem = ((ValueList) getValue2()).getOrNull(idx);
        setCachedText(null);
        return oldelem;
    }

    public int indexOf(Object element) {
        ValueList items1 = (ValueList) getValue2();
        // Linear scan from index 0. A null element matches a null argument through the reference
        // check, and equals is only called on non-null elements. The first hit wins, and -1 means
        // no element matched.
        for (int i = 0; i < items1.length(); i++) {
            Object el = items1.get3(i);
            if (el == element || el != null && el.equals(element)) {
                return i;
            }
        }
        return -1;
    }

    public Object clone() {
        // super.clone leaves the copy sharing this list, so the copy's list is replaced with
        // ValueConverter.deepCopy of it; setItems re-stamps the copy's format.
        JsonArray newone = (JsonArray) super.clone();
        newone.setItems((ValueList) ValueConverter.deepCopy(getValue2()));
        return newone;
    }

    public Object getValue3() {
        // Same steps as clone, but the list is copied with deepCopyCopyable instead of deepCopy.
        JsonArray newone = (JsonArray) super.clone();
        newone.setItems((ValueList) ValueConverter.deepCopyCopyable(getValue2()));
        return newone;
    }

    public JsonArray() {
        // Starts with an empty ObjectList whose format is set here directly rather than through
        // setItems.
        items = new ObjectList();
        items.setFormat((byte) 33);
    }

    public JsonArray(ValueList l) {
        // The given list becomes the body as it is; a null list leaves items null.
        setItems(l);
    }

    public JsonArray(Object[] items) {
        // Wraps the given array in a new ObjectList, which setItems stamps with the array format.
        setItems(new ObjectList(items));
    }

    public final void invoke(SqlErrorHandler handler, CharBuilder quoted, String encoding) throws SQLException {
        // Renders this array with its format code into the builder, then flushes the builder to
        // the handler. toString calls this with a null handler and a null encoding.
        ValueWriter.writeValue(get2(), handler, quoted, this, encoding);
        CharBuilder.flushTo(handler, quoted, encoding);
    }

    private void writeBody(ObjectOutputStream out) throws IOException {
        out.writeObject(getValue2());
    }

    private void readBody(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        setItems((ValueList) in.readObject());
    }

    public byte get2() {
        return 33;
    }

    public void readRow(ByteBuilder bb, CustomTypeHandler _params) throws SQLException {
        // Encodes the backing list into bb through ValueCodec; fromBytes does the opposite step.
        ValueCodec.writeValueWith(bb, getValue2(), _params);
    }

    public SqlRecordSource fromBytes(byte[] buff, int[] pos, CustomTypeHandler _params) throws SQLException {
        // Decodes from buff at the position held in pos and installs the result as the backing
        // list. A decoded value that is not a ValueList fails the cast with ClassCastException.
        setItems((ValueList) ValueCodec.readBytesWith(buff, pos, _params));
        return this;
    }

    public int getInt(int idx) throws SQLException {
        Object obj2 = getElement(idx);
        // A null element raises the failure built with the element and a description of the
        // expected type. Conversion errors from ValueConverter propagate as SQLException.
        if (obj2 != null) {
            return ValueConverter.toInt(obj2, null);
        } else {
            throw PlatformInfo.buildFailure(obj2, "an int value");
        }
    }

    public float getFloat(int idx) throws SQLException {
        Object obj2 = getElement(idx);
        if (obj2 != null) {
            return ValueConverter.toFloat(obj2, null);
        } else {
            throw PlatformInfo.buildFailure(obj2, "a float value");
        }
    }

    public double getDouble(int idx) throws SQLException {
        Object obj2 = getElement(idx);
        if (obj2 != null) {
            return ValueConverter.toDoubleWithFallbacks(obj2, null, null);
        } else {
            throw PlatformInfo.buildFailure(obj2, "a double value");
        }
    }

    public int getIntOrDefault(int idx, int def) {
        Object r = getElement(idx);
        // A null element and a failed conversion both yield def, so a stored value that cannot be
        // converted looks the same as an absent one.
        if (r != null) {
            try {
                return ValueConverter.toInt(r, null);
            } catch (SQLException e) {
                return def;
            }
        } else {
            return def;
        }
    }

    public double getDoubleOrDefault(int idx, double def) {
        Object r = getElement(idx);
        // Same contract as getIntOrDefault for doubles; the empty catch falls through to return
        // def.
        if (r != null) {
            try {
                return ValueConverter.toDoubleWithFallbacks(r, null, null);
            } catch (SQLException e) {
                // fall back to the default
            }
        }
        return def;
    }

    public JsonArray getJsonArray(int idx) {
        Object obj2 = getElement(idx);
        // Returns null unless the element is itself a JsonArray.
        return obj2 instanceof JsonArray ? ((JsonArray) obj2) : null;
    }

    public JsonObject getJsonObject(int idx) {
        Object obj2 = getElement(idx);
        return obj2 instanceof JsonObject ? ((JsonObject) obj2) : null;
    }

    public String getStringOrNull(int idx) {
        Object r = getElement(idx);
        // Only strings, numbers and booleans are turned into text. Nested arrays, other JSON
        // values and null all give null rather than their JSON text.
        if (r instanceof String) {
            return (String) r;
        } else if (r instanceof Number) {
            return r.toString();
        } else if (r instanceof Boolean) {
            return r.toString();
        }
        return null;
    }

    public String getString(int idx) throws SQLException {
        Object obj2 = getElement(idx);
        // Unlike getStringOrNull, any non-null element is converted by ValueConverter.toString2.
        if (obj2 != null) {
            return ValueConverter.toString2(obj2, null);
        } else {
            throw PlatformInfo.buildFailure(obj2, "a string value");
        }
    }

    public boolean matches(Object obj, boolean caseSensitive) {
        // JsonValue.equals calls this with caseSensitive false.
        return JsonHelper.jsonEquals(this, obj, caseSensitive);
    }
}
