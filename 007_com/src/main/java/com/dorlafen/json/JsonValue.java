package com.dorlafen.json;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Sentinels;

/**
 * The content of a JSON or XML node: a single value, or an ExprList of items once more than one
 * is added, with the node's type.
 */
public class JsonValue extends JsonNode {
    protected Object value;
    private byte type;

    public JsonValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** A plain value has no name. */
    public String getName() {
        return null;
    }

    public void assign(Object value) {
        this.value = value;
    }

    public void clear() {
        value = null;
    }

    /** The value becomes a list when a second item comes. */
    public void appendItem(Object item) {
        if (value == null)
            value = item;
        else if (value instanceof ExprList)
            ((ExprList) value).add(item);
        else
            value = new ExprList(new Object[] { value, item });
    }

    public void insertItem(int index, Object item) {
        if (value == null)
            value = item;
        else {
            if (!(value instanceof ExprList))
                value = new ExprList(new Object[] { value });
            ((ExprList) value).insert(index, item);
        }
    }

    /** Puts item at index and returns the item that was there. */
    public Object replaceItem(int index, Object item) {
        if (value instanceof ExprList)
            return ((ExprList) value).set(index, item);
        Object old = value;
        value = item;
        return old;
    }

    public void setItem(int index, Object item) {
        replaceItem(index, item);
    }

    /**
     * Removes item (by identity) and returns its 1-based position, or -1 when it is not held. A
     * list left empty leaves no value.
     */
    public int removeItem(Object item) {
        if (value instanceof ExprList) {
            ExprList list = (ExprList) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == item) {
                    list.remove(i);
                    if (list.size() == 0)
                        value = null;
                    return i + 1;
                }
            }
            return -1;
        }
        if (value == item && item != null) {
            value = null;
            return 1;
        }
        return -1;
    }

    public Object getItem(long index) {
        if (value instanceof ExprList)
            return index >= 0 && index < ((ExprList) value).size() ? ((ExprList) value).get((int) index) : Sentinels.END;
        return index == 0 && value != null ? value : Sentinels.END;
    }

    public int size() {
        return value instanceof ExprList ? ((ExprList) value).size() : value == null ? 0 : 1;
    }

    public Object getChild(int index) {
        return getItem(index);
    }

    public int getChildCount() {
        return size();
    }

    public void addChild(Object child) {
        appendItem(child);
    }

    public int removeChild(Object child) {
        return removeItem(child);
    }

    public void setChildValue(int index, Object value) {
        setItem(index, value);
    }
}
