/*
 * JSON array node that keeps its elements in an ObjectList and writes itself through
 * JsonSerializer.writeArray. Each of add, insert, remove and setAt clears the inherited cache with
 * setCache(null) after changing the list. Reads accept negative indices counted from the end. The
 * typed getters either fall back to a default when a value is missing or unconvertible or, in the
 * Required forms, throw an SQLException built by TypeErrors.
 */
package com.dorlafen.json;

import com.dorlafen.global.Coerce;
import com.dorlafen.global.JsonBase;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.TypeErrors;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class JsonArray extends JsonBase implements Serializable, Iterable {

    private static final long SERIAL_VERSION = 1L;

    private ObjectList items;

    @Override
    public byte typeCode() {
        return 51;
    }

    public ObjectList getItems() {
        return items;
    }

    protected void setItems(ObjectList items) {
        this.items = items;
    }

    @Override
    public boolean equals(Object o) {
        // Unwrapping lets an array compare equal to a bare ObjectList, with the test then
        // delegated to the list's equals. When this list is null, only a null list or a null
        // argument matches.
        if (o instanceof JsonArray) {
            o = ((JsonArray) o).getItems();
        }
        if (o == this.getItems()) {
            return true;
        }
        if (this.getItems() != null) {
            return this.getItems().equals(o);
        }
        return false;
    }

    public int size() {
        return this.getItems().size();
    }

    public Object getAt(int index) {
        // With 3 items, -1 becomes 2 and -3 becomes 0; an index below -size stays negative and is
        // passed on unchanged.
        if (index < 0) {
            index += this.getItems().size();
        }
        return this.getItems().get(index);
    }

    public void setAt(int index, Object value) {
        // Pads with nulls until index is in range: with size 2, setAt(4, x) adds three nulls and
        // then stores x at 4. Each padding add also clears the cache.
        while (this.size() <= index) {
            this.add(null);
        }
        this.getItems().set(index, value);
        this.setCache(null);
    }

    public void add(Object item) {
        this.getItems().add(item);
        this.setCache(null);
    }

    public void insert(int index, Object item) {
        this.getItems().insert(index, item);
        this.setCache(null);
    }

    public Object remove(int index) {
        Object ans = this.getItems().removeAt(index);
        this.setCache(null);
        return ans;
    }

    public int indexOf(Object item) {
        for (int i = 0; i < this.getItems().size(); ++i) {
            final Object obj = this.getItems().get(i);
            // Equality is null-safe, so indexOf(null) finds the first null element; the first
            // match wins.
            if ((obj == item) || (obj != null && obj.equals(item))) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfKey(String key, boolean ignoreCase) {
        for (int i = 0; i < this.getItems().size(); ++i) {
            final Object obj = this.getItems().get(i);
            // Only JsonEntry elements are checked and other values are skipped. The key is
            // dereferenced at each entry, so a null key throws NullPointerException once an entry
            // is met.
            if (obj instanceof JsonEntry) {
                final JsonEntry e = (JsonEntry) obj;
                if (ignoreCase && key.equalsIgnoreCase(e.getKey())) {
                    return i;
                } else if (!ignoreCase && key.equals(e.getKey())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Object clone() {
        final JsonArray clone = (JsonArray) super.clone();
        // clone and deepCopy differ only in the Coerce helper that copies the item list.
        clone.setItems((ObjectList) Coerce.cloneValue(this.getItems()));
        return clone;
    }

    @Override
    public Object deepCopy() {
        final JsonArray clone = (JsonArray) super.clone();
        clone.setItems((ObjectList) Coerce.deepCopyValue(this.getItems()));
        return clone;
    }

    public JsonArray(final ObjectList items) {
        this.setItems(items);
    }
    
    public JsonArray(final List list) {
        this.setItems(new ObjectList(list));
    }

    protected void appendJson(StringBuffer buff) throws SQLException {
        JsonSerializer.writeArray(buff, this.getItems());
    }

    private void writeState(final ObjectOutputStream oos) throws IOException {
        oos.writeObject(this.getItems());
    }

    private void readState(final ObjectInputStream ois) throws IOException, ClassNotFoundException {
        this.setItems((ObjectList) ois.readObject());
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }
    
    public int getRequiredInt(final int index) throws SQLException {
        final Object value = this.getAt(index);
        if (value != null) {
            // A null value throws below; a non-null value that Coerce.toInt cannot convert throws
            // its own SQLException.
            return Coerce.toInt(value, null);
        }
        throw TypeErrors.wrongType(value, "an int value");
    }
    
    public int getIntOr(final int index, final int defaultValue) {
        final Object value = this.getAt(index);
        if (value != null) {
            try {
                // Conversion failures are swallowed, so both a null and an unconvertible value
                // yield defaultValue.
                return Coerce.toInt(value, null);
            } catch (SQLException e) {
                // ignored
            }
        }
        return defaultValue;
    }

    public double getDoubleOr(final int index, final double defaultValue) {
        final Object value = this.getAt(index);
        if (value != null) {
            try {
                return Coerce.toDouble(value, null, null);
            } catch (SQLException e) {
                // ignored
            }
        }
        return defaultValue;
    }

    public JsonArray getArray(final int index) {
        final Object value = this.getAt(index);
        if (value instanceof JsonArray) {
            return (JsonArray) value;
        }
        return null;
    }

    public String getString(final int index) {
        final Object value = this.getAt(index);
        // Only String, Number and Boolean become text; nested arrays, objects and null give null.
        // getRequiredString instead passes any non-null value to Coerce.toText.
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Number) {
            return ((Number) value).toString();
        } else if (value instanceof Boolean) {
            return ((Boolean) value).toString();
        }
        return null;
    }

    public String getRequiredString(final int index) throws SQLException {
        final Object value = this.getAt(index);
        if (value != null) {
            return Coerce.toText(value, null);
        }
        throw TypeErrors.wrongType(value, "a string value");
    }
}
