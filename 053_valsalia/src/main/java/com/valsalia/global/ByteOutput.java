package com.valsalia.global;

/**
 * A sink of bytes, such as the line copies of AbstractFileAccess.copyLinesTo.
 */
public interface ByteOutput {

  void write(byte[] b, int off, int len);
}
