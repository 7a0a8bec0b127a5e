/*
 * Wraps one value as a CellValue that Java serialization can store, and offers two static checks
 * that sort cell classes into groups. The value is transient and is written by writeState after
 * defaultWriteObject. readObject reads it back in the same order.
 */
package com.valsalia.sql.excel;

import com.valsalia.sql.common.ObjectSize;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// Serializable cell holding a plain value.
class DateCell implements CellValue, Serializable
{
    private transient Object value;

    public Object getValue()
    {
        return value;
    }

    protected DateCell(Object value)
    {
        this.value = value;

    }

    public int getRecordType()
    {
        // Reports the size that ObjectSize measures for the wrapped value.
        return ObjectSize.sizeOf(value);
    }

    protected static boolean isFormulaCompatible(CellValue cell)
    {

        // Only NumberRecordBase, IntWrapper and ObjectRefWrapper instances pass; null fails every
        // instanceof test and gives false.
        if (cell instanceof NumberRecordBase || cell instanceof IntWrapper || cell instanceof ObjectRefWrapper)
            return true;
        return false;
    }

    protected static boolean isLabelCompatible(CellValue cell)
    {
        // Only CellValue2 and IndexedObject instances pass; null gives false.
        if (cell instanceof CellValue2 || cell instanceof IndexedObject)
            return true;
        return false;
    }

    private synchronized void writeState(ObjectOutputStream stream) throws IOException
    {
        stream.writeObject(value);
    }

    private synchronized void readState(ObjectInputStream stream) throws IOException, java.lang.ClassNotFoundException
    {
        value = stream.readObject();
    }

    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        // The only field is transient, so defaultWriteObject writes no field data here, but the
        // call has to stay paired with defaultReadObject in readObject.
        stream.defaultWriteObject();
        writeState(stream);
    }

    private void readObject(ObjectInputStream stream) throws IOException, java.lang.ClassNotFoundException
    {
        stream.defaultReadObject();
        readState(stream);
    }
}
