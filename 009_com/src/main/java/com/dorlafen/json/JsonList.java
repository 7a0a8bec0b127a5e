package com.dorlafen.json;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ObjectArrayList;

import java.sql.SQLException;

/**
 * A JSON array: its items in a list, read by position and converted on request.
 */
public class JsonList extends JsonContainer {
    private AbstractObjectList items;

    public JsonList() {
        this(new ObjectArrayList());
    }

    public JsonList(ObjectArrayList items) {
        this.items = items;
    }

    public Object getItems() {
        return items;
    }

    public void setItems(AbstractObjectList items) {
        this.items = items;
    }

    private AbstractObjectList list() {
        return (AbstractObjectList) getItems();
    }

    @Override
    public int size() {
        return list().size();
    }

    @Override
    public Object get(int index) {
        return list().get(index);
    }

    public void add(Object value) {
        list().add(value);
    }

    @Override
    public byte getKind() {
        return 33;
    }

    @Override
    public void clear() {
        list().clear();
    }

    @Override
    public Object getValue() {
        return getItems();
    }

    public int getInt(int index) throws SQLException {
        return Equality.asInt(get(index), null);
    }

    public double getDouble(int index) throws SQLException {
        return Equality.asDouble(get(index), null, null);
    }

    public boolean getBoolean(int index) throws SQLException {
        return Equality.asBoolean(get(index), null);
    }

    public String getString(int index) throws SQLException {
        Object value = get(index);
        if (value == null)
            throw com.dorlafen.global.CodecExceptions.typeMismatch(null, "a string value");
        return Equality.asString(value, null);
    }

    /** The item's text, or null where the item is null or isn't a text, number or boolean. */
    public String getStringOrNull(int index) {
        Object value = get(index);
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean ? value.toString() : null;
    }
}
