package com.valsalia.sql;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Caches one converted value per cursor position. Both arrays are sized from cursor.rowCount when
 * the row is built, so a position at or past that count throws.
 */
final class RowData
    implements com.dorlafen.access.ValueSource, com.dorlafen.syntax.SyntaxNode, Serializable {
    AbstractGrid cursor;

    public Object[] values;
    public boolean[] loaded;
    private Object     source;

    protected RowData(Object source, AbstractGrid cursor) {
        this.values=null;
        this.loaded= null;
        this.source= null;
        setSource(source);
        initArrays(cursor);
    }

    private void initArrays(AbstractGrid cursor) {
        this.cursor= cursor;
        values     = new Object[cursor.rowCount];
        loaded     = new boolean[cursor.rowCount];
    }

    /**
     * Clears only the flag. The stale value stays until the next readValue at that position
     * converts the source again.
     */
    public void invalidate(int i) {

        loaded[i] = false;
    }

    public void setValue(Object value) {
        // Setting the flag here stops a later readValue from replacing this value with a
        // conversion of the source.
        values[cursor.position] = value;
        loaded[cursor.position] = true;

    }

    // Converts and caches the value for the current position on first access
    public Object readValue(int data_type, String create)
        throws SQLException {
        if (!loaded[cursor.position]) {
            values[cursor.position] = com.valsalia.data.RowUtil.convert(getSource(), data_type, create);

            loaded[cursor.position] = true;
        }
        return values[cursor.position];
    }

    public Object clone() {
        return com.dorlafen.global.Equality.cloneValue(getSource());
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source= source;
    }


    public int sourceHash() {
        if(source!=null) {
            return com.dorlafen.global.ObjectHashtable.computeHash(source, false);
        } else {
            // Every row without a source returns this same fixed hash.
            return -80298029;
        }
    }

    public String toString() {
        if (source != null) {
            return source.toString();
        } else {
            return getClass().getName() + "@" + Integer.toHexString(hashCode());
        }
    }

    public int getIntAt(int i) throws SQLException {
        return com.valsalia.data.RowUtil.intValue(getSource(), i);
    }

    public StringBuffer appendTo(StringBuffer os) {
        return com.valsalia.data.RowUtil.append(os, source);
    }

}
