package com.dorlafen.global;

/** A sequence of items (XPath results, nodes). */
public interface ItemSequence {
    /** The item at index, or {@link Sentinels#END} past the last one. */
    Object getItem(long index);

    int size();

    default int itemCount() {
        return size();
    }
}
