package com.valsalia.sql.access;

///
// The value of a cursor for a single row.
//
class CursorState implements com.valsalia.sql.Snapshot {

  boolean dirty = false;

  /// Version count.
  int version;

  /// The data buffer.
  byte[] data;

  /// The offset in the data buffer.
  int dataOffset;

  /// The length of the row data in the data buffer.
  int length;

  /// Whether the columns are null.
  boolean[] nullFlags;

  /// Offset of each column in the data buffer.
  int[] offsets;

  /// Size of each column value.
  int[] sizes;

  /// The column lengths.
  int[] lengths;

  /// The current data page.
  DataPage page;

  /// The current data page number.
  int pageId;

  public void invalidate(){
    this.dirty = true;
  }
  
  CursorState(AccessTable cursor) {
    int columnCount = cursor.columnBits;
    nullFlags = new boolean[columnCount];
    offsets = new int[columnCount];
    sizes = new int[columnCount];
    // lengths holds one more entry than there are columns.
    lengths = new int[columnCount + 1];
  }

  /**
   * Copies the state of another CursorState into this one.
   */
  public void copyFrom(Object o) {
    
    // Arrays are copied at this state's own sizes, so both states need the same column count; page
    // is shared, not copied. Objects that are not CursorState are ignored.
    if(o instanceof CursorState) {
      final CursorState clone = (CursorState) o;
      
      dirty = clone.dirty;

    version = clone.version;
      this.length = clone.length;
      
      // If the source buffer is smaller than twice the row length, a buffer of the same size is
      // used with the same dataOffset and offsets. Otherwise only the row is kept, starting at 0,
      // and the offsets are rebased. For example, length 100 with a 150-byte buffer keeps 150
      // bytes, while a 1000-byte buffer shrinks to 100.
      if (clone.data.length < this.length << 1) {

        this.data = new byte[clone.data.length];
        this.dataOffset = clone.dataOffset;
        System.arraycopy(clone.offsets, 0, this.offsets, 0, this.offsets.length);
      } else {
        this.data = new byte[this.length];
        this.dataOffset = 0;
        for (int i = 0; i < this.offsets.length; i++) {
          this.offsets[i] = clone.offsets[i] - clone.dataOffset;
        }
      }
    
    System.arraycopy(clone.data, clone.dataOffset, this.data, this.dataOffset, this.length);
    System.arraycopy(clone.nullFlags, 0, this.nullFlags, 0, this.nullFlags.length); 
    System.arraycopy(clone.sizes, 0, this.sizes, 0, this.sizes.length);
    System.arraycopy(clone.lengths, 0, this.lengths, 0, this.lengths.length);
      
      this.page = clone.page;
    this.pageId = clone.pageId;
    }
  }
}
