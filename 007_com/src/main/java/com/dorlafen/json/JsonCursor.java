package com.dorlafen.json;

/**
 * The position of the member that a name lookup in a JSON or XML container last matched (a path
 * step keeps it): read back through getIndex, recorded through setIndex.
 */
public interface JsonCursor {
    int getIndex();

    void setIndex(int index);
}
