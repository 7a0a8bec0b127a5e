/*
 * Describes a column whose values are read one at a time through a ReadPosition cursor, either as
 * raw longs or as objects built from those longs. Subclasses supply the end position, offset,
 * per-index access and readLong. fillList and fillSink rewind a fresh reader and drain it until
 * hasMore fails. Both loops rely on readLong moving the reader forward, because the loops
 * themselves never advance it.
 */
package com.valsalia.sql;

public abstract class AbstractColumn {
  public int type;
  public boolean nullable;

  String name;
  int precision;

  protected AbstractColumn(String name, int type, long physicalSize) {
    this.name = name;
    this.type = type;
    // Stores physicalSize shifted right by five bits and negates it when positive, so a size of
    // 160 gives 5 and is stored as -5; sizes under 32 leave 0.
    if ((this.precision = (int)(physicalSize >> 5)) > 0) {
      this.precision = -this.precision;
    }
  }

  public abstract long getEndPosition();

  public long getLength() {
    return getEndPosition();
  }

  public abstract long getOffset();

  public abstract ByteCursor getValueAt(int n);

  /**
   * Position -1 puts the reader before the first value, so hasMore is checked before the first
   * readLong.
   */
  public void rewind(com.dorlafen.global.ReadPosition reader) {
    reader.setPosition( -1);
  }

  public boolean hasMore(com.dorlafen.global.ReadPosition reader) {
    return reader.getPosition() < getEndPosition();
  }

  protected Object readObject(com.dorlafen.global.ReadPosition reader) {
    return com.dorlafen.global.ValueUtil.valueOf(readLong(reader));
  }

  protected abstract long readLong(com.dorlafen.global.ReadPosition reader);

  // 85 when the types differ and either of them is 85, otherwise 84
  protected static int chooseTypeCode(AbstractColumn col, int type) {
    return (col.type != type && (type == 85 ||
                                 col.type == 85)) ?
        85 : 84;
  }

  // Reads every value into the list
  protected void fillList(com.dorlafen.global.ExprList list) {
    // A new reader per call means each fill starts from the beginning and does not share position
    // with other readers.
    com.dorlafen.global.ReadPosition reader = new com.dorlafen.global.ReadPosition();
    for (rewind(reader); hasMore(reader); ) {
      list.add(readObject(reader));
    }
  }

  // Reads every raw long value into the sink
  protected void fillSink(com.dorlafen.global.LongList sink) {
    com.dorlafen.global.ReadPosition reader = new com.dorlafen.global.ReadPosition();
    for (rewind(reader); hasMore(reader); ) {
      sink.addLong(readLong(reader));
    }
  }
}
