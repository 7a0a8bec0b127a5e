package com.valsalia.sql;

/**
 * entries holds one row id per slot, sized to capacity.
 */
public class IntStack extends RowBuffer3 {


    protected int[] entries;

    public    IntStack(int capacity, int struct) {
        super(capacity, struct);
        this.entries= new int[capacity];
    }

    /**
     * Despite the names, these read and write the row id in the given slot.
     */
    protected int getLength(int subscript) {
        return this.entries[subscript];
    }

    protected void setLength(int subscript, int length){
        this.entries[subscript]= length;
    }
}
