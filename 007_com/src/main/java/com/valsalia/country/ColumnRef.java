/*
 * Refers to one column of a row by its index. Once setSource binds a RowBuffer, resolve, toString,
 * appendTo and typeCode read that column's current object from the row. Before binding, resolve
 * returns the reference itself. appendTo then shows a separately set value, or a placeholder built
 * from the index. Because hashCode is taken from the appended text, it changes as the bound row
 * changes.
 */
package com.valsalia.country;


import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class ColumnRef implements com.valsalia.country.Expression, Serializable
{
    private int columnIndex;
    
    public int getColumnIndex()
    {
        return this.columnIndex;
    }
    
    /**
     * Starts unbound, so resolve returns this and appendTo prints the placeholder until setSource
     * or setValue is called.
     */
    public ColumnRef(int columnIndex) {
        this.value = null;
        this.source = null;
        this.columnIndex = columnIndex;
    }

    /**
     * Fallback shown only by appendTo, and only while no source is bound; resolve and toString
     * ignore it.
     */
    private com.dorlafen.global.ColumnRef value;
    
    public com.dorlafen.global.ColumnRef getValue() {
        return this.value;
    }
    
    public void setValue(com.dorlafen.global.ColumnRef value) {
        this.value = value;
    }


    private RowBuffer source;

    public void setSource(RowBuffer source) {
        this.source = source;
    }

    /**
     * With no source, the dereference throws NullPointerException, which is caught so the
     * unresolved reference is returned instead of a value; flag and encoding are not used.
     */
    public Object resolve(int flag, String encoding) throws SQLException {
        try {
            return this.source.getObject(this.columnIndex);
        } catch (NullPointerException ex) {
            return this;
        }
    }
    
    
    /**
     * Reads the source with no null guard, unlike resolve, so setSource must be called first.
     */
    public int byteLength(int flag, int charSize, String encoding) throws SQLException {
        return Operators.valueLength(this.source.getObject(this.columnIndex), 
                                      flag, charSize, encoding);
    }
    
    /**
     * The copy keeps the column index and fallback value but not the source, so it starts unbound
     * and must be bound again before it yields row data.
     */
    public Object clone() {
        ColumnRef mirror = new ColumnRef(this.columnIndex);
        mirror.value = this.value;
        return mirror;
    }

    /**
     * Get this reference string representation.
     */
    public String toString() {
        if (this.source == null)
            return "?";
        else if (this.source.getObject(this.columnIndex) == null)
            return "null";
        else
            return this.source.getObject(this.columnIndex).toString();
    }

    public StringBuffer appendTo(StringBuffer buf) {
        if (this.source == null) {
            if ((this.value == null)) {
                // The placeholder joins "?" with the index, e.g. column 3 gives "?3", while
                // toString shows only "?".
                return buf.append(new StringBuffer().append("?").append(this.columnIndex).toString());
            }
            else {
                return Operators.appendValue(buf, this.value);
            }
        }
        else if (this.source.getObject(this.columnIndex) == null) {
            return buf.append("null");
        }
        else {
            return Operators.appendValue(buf, this.source.getObject(this.columnIndex));
        }
    }

    /**
     * Obtain a hash code of this object from its appended text form.
     * @return a hash code of this object.
     */
    public int hashCode() {
        return this.appendTo(new StringBuffer()).toString().hashCode();
    }

    /**
     * Compare this instance with the value held by a ValueRef.
     * @param obj object to compare
     * @return true if obj is this instance, or a ValueRef whose value equals this instance.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof com.valsalia.country.Expression && obj instanceof ValueRef) {
            // Recurses on the wrapped value, so a ValueRef holding this very reference compares
            // equal.
            return this.equals(((ValueRef) obj).getValue());
        }
        return false;
    }

    /**
     * Data type of this reference.
     * @return SQL type code.
     */
    public int typeCode() {
        try {
            return com.dorlafen.sql.TypeUtil.typeOf(this.source.
                                              getObject(this.columnIndex));
        } catch (NullPointerException ex) {
            // With no source bound, the same NullPointerException path returns this fixed code
            // instead of a looked-up type.
            return -80298029;
        }
    }

    //******************** serialization *************************************************
    private static final long STREAM_VERSION = 2L;

    private void writeState(ObjectOutputStream out) throws IOException {
        out.writeInt(this.columnIndex);
        out.writeObject(this.value);
    }

    private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.columnIndex = in.readInt();
        this.value = (com.dorlafen.global.ColumnRef)in.readObject();
    }

}
