package com.valsalia.sql;

import com.dorlafen.sql.DbValue;

/**
 * A column kept in a table's LOB store rather than in its records: its name is the DbValue's value
 * and its SQL type the DbValue's type; id is its key in the store, position its place among the
 * virtual columns (negative), length its byte length.
 */
public class ColumnMeta extends DbValue {
    private boolean virtual;
    private int id;
    private int position;
    private int length;
    private int flags;

    public void setVirtual(boolean virtual) { this.virtual = virtual; }
    public boolean isVirtual() { return virtual; }
    public void setId(int id) { this.id = id; }
    public int getId() { return id; }
    public void setPosition(int position) { this.position = position; }
    public int getPosition() { return position; }
    public void setLength(int length) { this.length = length; }
    public int getLength() { return length; }
    public void setFlags(int flags) { this.flags = flags; }
    public int getFlags() { return flags; }
    public void setName(Object name) { setValue(name); }
    public String getName() { return getString(); }
    /** The name the column's values are stored under in the LOB store. */
    public String getStoreName() { return getString(); }
    public void setSqlType(int type) { setType(type); }
    public int getSqlType() { return count(); }
    public void setNullable(boolean nullable) { setNullability(nullable ? 1 : 0); }
    /** A column the store keeps for itself, named with a leading underscore. */
    public boolean isInternal() { return getString() != null && getString().startsWith("_"); }
}
