package com.dorlafen.global;

/** A node of a JSON or XML value tree: its own value and its ordered children. */
public interface TreeNode {
    /** The kind of node (the XPath layer tells containers apart by it: 31, 32, 33). */
    int getType();

    Object getValue();

    /** The child at index, or {@link Sentinels#NOT_FOUND} past the last one. */
    Object getChild(int index);

    default Object getChild(long index) {
        return getChild((int) index);
    }

    int getChildCount();

    void addChild(Object child);

    int removeChild(Object child);

    /** Drops the node's value and children. */
    void clear();

    void setChildValue(int index, Object value);
}
