/*
 * A column byte buffer that adds a public voidFlag, initially zero.
 */
package com.valsalia.sql;

public class RecordBlock
    extends ByteColumnBuffer {

  public int voidFlag = 0;

  public RecordBlock(int initialSize, int mode, int encoding) {
    super(initialSize, mode, encoding);
  }

}
