/*
 * Holds the per-column layout data (raw name bytes, length, type, flags, nullability and record
 * offset) on top of the attributes kept by AbstractColumn, and can copy all of them from another
 * descriptor.
 */
package com.valsalia.sql.paradox;

class ColumnDescriptor extends com.valsalia.sql.common.AbstractColumn {

    byte[] bytes;

    @Override
    public String getText() {
        return toText((String) null);
    }

    @Override
    public String toText(String encoding) {
        return com.valsalia.global.StringCodec.decode(this.bytes, encoding);
    }

    int length;

    int type;

    byte flags;

    boolean nullable;

    int offset;

    protected ColumnDescriptor(int type, int size) {
        this.bytes = null;
        this.type = type;
        length = size;
    }

    protected ColumnDescriptor(ColumnDescriptor old) {
        copyFrom(old);
    }

    public void copyFrom(ColumnDescriptor other) {
        super.copyAttributes(other);
        // The byte array is shared rather than copied, so a change made through either descriptor
        // shows in both.
        this.bytes = other.bytes;
        this.length = other.length;
        this.type = other.type;
        this.flags = other.flags;
        this.nullable = other.nullable;
        this.offset = other.offset;
    }
}
