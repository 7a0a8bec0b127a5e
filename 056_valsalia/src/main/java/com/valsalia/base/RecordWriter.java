package com.valsalia.base;

/**
 * Receives the row pointers an index page walk finds (the pages' readFields and writeFields), in
 * the order the walk finds them; the walk's caller hands it in.
 */
public interface RecordWriter {

    /** One row's pointer, as CobolTable.encodePointer gives it. */
    void write(byte[] pointer);
}
