/*
 * Wraps byte data with an IntList buffer and moves a value's ints into a target list, reading from
 * BufferedBytes' own storage or from a BytesValue's buffer.
 */
package com.valsalia.sql;

public class BytesValue extends BytesBase {
  com.valsalia.global.IntList buffer = new com.valsalia.global.IntList();

  public BytesValue(byte[] data, int size) {
    super(data);
    buffer.setCapacity(size);
  }

  public void setCapacity(int c) {
	  buffer.setCapacity(c);
  }

  public void append(int c) {
    buffer.append(c);
  }

	public static final void writeTo(com.valsalia.global.IntList target,BytesBase source) {
		// In both static methods any source that is not BufferedBytes is cast to BytesValue, so
		// another BytesBase subclass throws ClassCastException and a null source fails with
		// NullPointerException.
		if(source instanceof BufferedBytes) {
			BufferedBytes b = (BufferedBytes) source;
			b.bytes.writeTo(target);
		}else
			target.appendAll(((BytesValue) source).buffer);
	}
	public static final void copyFrom(com.valsalia.global.IntList target,BytesBase source) {
		if(source instanceof BufferedBytes) {
			BufferedBytes b = (BufferedBytes) source;
			b.bytes.copyTo((com.valsalia.global.IntSequence) target);
		}else
			target.copyFrom(((BytesValue) source).buffer);
	}
}
