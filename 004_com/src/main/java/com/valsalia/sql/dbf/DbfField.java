/*
 * Describes one column of a DBF table on top of the shared column descriptor, keeping the column
 * name and default as raw bytes that are decoded only when shown. The constructor fixes where the
 * field sits in a record and how long it is. applyColumn later takes the type and sizes from a
 * column definition, and copyFrom carries the DBF-only fields across when the source is also a
 * DbfField.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.StringCodec;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.common.ColumnDescriptor;

class DbfField extends ColumnDescriptor {
    byte[] nameBytes = null;
    byte[] defaultBytes = null;
    int fieldLength, recordLength, recordOffset;
    byte flags;
    boolean nullable2;
    int decimalCount;
    short columnIndex;
    boolean hasDefault,
    autoIncrement2, primaryKey;

    @Override
    public String getTypeName() {
        return toDisplayString(null);
    }

    @Override
    public String toDisplayString(String displayEncoding) {
        return StringCodec.decode(nameBytes, displayEncoding);
    }


    protected DbfField( int offset, int length) {
        recordOffset = offset;
        recordLength = length;
    }

    @Override
    public void copyFrom(ColumnDescriptor meta) {
        super.copyFrom(meta);
        // Other descriptor kinds copy only the base part. The name and default byte arrays are
        // shared by reference, and recordOffset, recordLength and fieldLength keep this field's
        // own values.
        if (meta instanceof DbfField) {
            DbfField meta2 = ((DbfField) meta);
            nameBytes = meta2.nameBytes;
            defaultBytes = meta2.defaultBytes;
            flags=meta2.flags;
            nullable2 = meta2.nullable2;
            decimalCount = meta2.decimalCount;
            columnIndex = meta2.columnIndex;
            hasDefault = meta2.hasDefault;
            autoIncrement2 = meta2.autoIncrement2;
            primaryKey = meta2.primaryKey;
        }

    }

    /** Takes the type, length, precision and scale a column definition settled on. */
    protected void applyColumn(ColumnDefinition column) {
        setType(column.getSqlType());
        setLength(column.getLength());
        setPrecision(column.getPrecision());
        setScale(column.getScale());
        fieldLength = column.getLength();
        recordLength = column.getLength();
        // A scale of zero leaves any earlier decimalCount in place.
        if (column.getScale() > 0) {
            decimalCount = column.getScale();
        }
    }

    /** -1 when a large memo is always read into memory; 0 lets it be read from its file as asked. */
    protected int getLobMode() {
        return 0;
    }

    @Override
    public int getDisplaySize() {
        // Type codes 2 and 3 get one extra character, so a length of 10 shows as 11.
        switch (getType()) {
            case 2:
            case 3:
                return getLength() + 1;
            default:
                return getLength();
        }
    }

}
