package com.valsalia.sql;

// is a proxy class for target object
class ForwardingCursor extends ColumnCursor {
  /**
   * Row, cell, length and position calls are all delegated to this cursor; the wrapper only
   * supplies its own name.
   */
  ColumnCursor target;

  public ForwardingCursor(String name, ColumnCursor target) {
    // Takes the target's type, so target must be non-null.
    super(name, target.type, 0);
    this.target = target;
  }

  public int getRowCount() {
    return target.getRowCount();
  }

  /**
   * Return the BaseValue at the specified index for the ColumnCursor
   *
   * @param index int
   * @return BaseValue
   */
  public BaseValue getCell(int index) {
    return target.getCell(index);
  }

  public int getByteCount() {
    return target.getByteCount();
  }

  public void reset() {
    target.reset();
  }

  public boolean next() {
    return target.next();
  }

  protected byte[] getBytes() {
    return target.getBytes();
  }

  protected int getLength() {
    return target.getLength();
  }
}
