package com.valsalia.sql;

/**
 * The base of the record-number sets read as index cursors (a bitmap, a list, ranges of record
 * numbers): a RecordCursor whose set may be shared while unique is set.
 */
public abstract class BitmapBase extends RecordCursor {
    protected BitmapBase(boolean unique, int scanOrder) {
        super(unique, scanOrder);
    }
}
