/*
 * Extends DateCell with one extra int set at construction. writeState2 and readState2 move that
 * int as a single 4-byte value over an object stream, so their orders must match.
 */
package com.valsalia.sql.excel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class IntWrapper extends DateCell{
protected int data2;

protected IntWrapper( Object data, int data2 ){
  super(data);
  this.data2  = data2;
}
  private synchronized void writeState2(ObjectOutputStream stream) throws IOException {
    stream.writeInt(data2);
  }
  private synchronized void readState2(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    data2 = stream.readInt();
  }
}
