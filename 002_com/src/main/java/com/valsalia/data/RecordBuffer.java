package com.valsalia.data;

/**
 * Records kept in sorted order for a sort or a grouping, in memory and spilled to temporary files
 * (RecordPageBuffer).
 */
public interface RecordBuffer {
}
