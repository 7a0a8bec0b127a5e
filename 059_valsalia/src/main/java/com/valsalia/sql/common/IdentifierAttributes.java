package com.valsalia.sql.common;

/**
 * The attributes a column identifier carries: flags, what is known of it, its capacity, size,
 * scale and JDBC type.
 */
public class IdentifierAttributes {

    protected int attrs;

    protected int know;

    protected int capacity;

    protected int size;

    protected int scale;

    public void setAttrs(int attrs) {
        this.attrs = attrs;
    }

    public void setKnow(int know) {
        this.know = know;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getAttrs() {
        return attrs;
    }

    public int getKnow() {
        return know;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getSize() {
        return size;
    }

    public int getScale() {
        return scale;
    }

    /** The JDBC type, held in attrs. */
    public int getSqlType() {
        return attrs;
    }

    public void setSqlType(int sqlType) {
        this.attrs = sqlType;
    }

    /** The length, held in capacity. */
    public int getLength() {
        return capacity;
    }

    public void setLength(int length) {
        this.capacity = length;
    }

    public void copyAttributes(IdentifierAttributes source) {
        attrs = source.attrs;
        know = source.know;
        capacity = source.capacity;
        size = source.size;
        scale = source.scale;
    }
}
