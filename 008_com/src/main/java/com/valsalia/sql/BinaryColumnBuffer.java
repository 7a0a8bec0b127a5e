/*
 * Keeps a byte array per row next to the base class's row values. Longs, objects and row keys are
 * turned into bytes through ByteConverter, and the current-row accessors index that array with
 * getCurrentRow.
 */
package com.valsalia.sql;

public class BinaryColumnBuffer extends AbstractRowBuffer
{
  public byte[][] byteValues = (byte[][])null;

  @Override
  public Object getValue(int index)
  {
    return this.byteValues[index];
  }

  @Override
  public void setLongValue(int index, long value)
  {
    this.byteValues[index] = ByteConverter.fromLong(value);
  }

  @Override
  public void setValue(int index, Object value)
  {
    this.byteValues[index] = ByteConverter.toBytes(value);
  }

  @Override
  public byte[] getCurrentBytes()
  {
    return this.byteValues[getCurrentRow()];
  }

  public BinaryColumnBuffer(int rowCount, int[] columns, int valueSize)
  {
    super(rowCount, columns);
    // Sized to rowCount, so any index given to the setters must be below rowCount. Each rowValues
    // slot gets its own BinaryValue of valueSize.
    this.byteValues = new byte[rowCount][];
    this.rowValues = new BinaryValue[rowCount];
    for (int i = 0; i < rowCount; i++)
      this.rowValues[i] = new BinaryValue(valueSize);
  }

  @Override
  public void copyCurrentFrom(ColumnSet source)
  {
    super.copyCurrentFrom(source);
    // The bytes come from the source's current row and are stored only after the base class has
    // copied its part.
    this.byteValues[getCurrentRow()] = source.getCurrentBytes();
  }

  @Override
  public void setFieldValue(int index, FieldValue row)
  {
    // The key's bytes and the row's cell data go to the same index.
    this.byteValues[index] = ByteConverter.toBytes(row.getKey());
    setCellValue(index, row.data);
  }
}
