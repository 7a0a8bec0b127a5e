package com.dorlafen.json;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.Sized;

import java.sql.SQLException;

/**
 * A JSON object whose members are held in order in a list of XPathWildcard entries; a name is
 * looked up along the list and the first match wins.
 */
public class ListJsonObject extends AbstractJsonObject {
    private final ObjectArrayList list;

    public ListJsonObject() {
        this(new ObjectArrayList(10));
    }

    public ListJsonObject(ObjectArrayList list) {
        this.list = list;
    }

    public Object getList() {
        return list;
    }

    public void put(String key, Object value) {
        putValue(key, value, true);
    }

    /** The members become those of the list given (kind 35, a list of members). */
    public void setContent(Object content) {
        list.clear();
        list.addAllFrom((Sized) content);
    }

    private int indexOf(String key, boolean ignoreCase) {
        for (int i = 0; i < list.size(); i++) {
            String name = ((XPathWildcard) list.get(i)).getKey();
            if (ignoreCase ? key.equalsIgnoreCase(name) : key.equals(name))
                return i;
        }
        return -1;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public byte getKind() {
        return 31;
    }

    @Override
    public Object getValue() {
        return list;
    }

    @Override
    public boolean hasBoolean(String key, boolean ignoreCase) {
        return indexOf(key, ignoreCase) >= 0;
    }

    @Override
    public Object getRaw(String key, boolean ignoreCase) {
        int i = indexOf(key, ignoreCase);
        return i < 0 ? null : ((XPathWildcard) list.get(i)).getValue();
    }

    @Override
    public Object[] toArray() {
        Object[] keys = new Object[list.size()];
        for (int i = 0; i < keys.length; i++)
            keys[i] = ((XPathWildcard) list.get(i)).getKey();
        return keys;
    }

    @Override
    public String valueToString(Object value) {
        for (int i = 0; i < list.size(); i++) {
            XPathWildcard entry = (XPathWildcard) list.get(i);
            if (JsonUtil.matches(entry.getValue(), value, false))
                return entry.getKey();
        }
        return null;
    }

    @Override
    public void clear() {
        list.clear();
    }

    /** A member of that name is replaced where it stands; a new one is added at the end. */
    @Override
    public void putValueRaw(String key, Object value, boolean ignoreCase) throws SQLException {
        XPathWildcard entry = elementOf(key, value);
        int i = indexOf(key, ignoreCase);
        if (i >= 0)
            list.set(i, entry);
        else
            list.add(entry);
    }

    /** Takes the member out and gives its value. */
    @Override
    public Object fetchObject(String key, boolean ignoreCase) {
        int i = indexOf(key, ignoreCase);
        return i < 0 ? null : ((XPathWildcard) list.takeAt(i)).getValue();
    }
}
