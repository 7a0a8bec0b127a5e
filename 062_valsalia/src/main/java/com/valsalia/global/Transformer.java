package com.valsalia.global;

/**
 * <code>Transformer</code> transform input into specified bytes.
 */

public interface Transformer {

  public int transformInt(int inchar);

  /**
   * Both the input and output buffers are supplied by the caller.
   */
  public int transformBytes(byte[] inbuf, int inbufPos, byte[] result);
}
