package com.dorlafen.global;

/** A node of a JSON or XML value tree: its own value and its ordered children. */
public interface TreeNode {
    Object getValue();

    /** The child at index, or {@link Sentinels#NOT_FOUND} past the last one. */
    Object getChild(int index);

    int getChildCount();

    void addChild(Object child);

    void removeChild(Object child);

    void setChildValue(int index, Object value);
}
