/*
 * Receives int values to be written at byte, short, int or long width.
 */
package com.valsalia.sql.excel;

interface IntWriter {
    public void writeInt(int i);
    public void writeShort(int i);
    public void writeByte(int i);
    public void writeLong(int i);
}
