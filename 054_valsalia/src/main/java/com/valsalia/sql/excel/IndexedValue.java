/*
 * A RecordVisitor that can also report a size, capacity, type and value.
 */
package com.valsalia.sql.excel;

interface IndexedValue extends RecordVisitor {
    public int getSize();

    public int getCapacity();

    public int getType();

    public Object getValue();
}
