/*
 * Keeps one int offset per block, in an array sized by blocks. Valid indexes run from 0 to
 * blocks-1.
 */
package com.valsalia.sql;

public class IntBlockBuffer extends BlockArray
{

    protected IntBlockBuffer(int blocks, int size, int lengths)
    {
        super(blocks, size, lengths);
        buffer = new int[blocks];
    }

    protected int blockOffset(int index)
    {
        return buffer[index];
    }

    protected void setOffset(int index, int value)
    {
        buffer[index] = value;
    }

    protected int buffer[];
}
