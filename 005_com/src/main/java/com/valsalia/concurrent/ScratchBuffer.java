package com.valsalia.concurrent;

/**Byte and character scratch buffers with their indices.
 */
public class ScratchBuffer{
  /**
    Byte buffer.
   */
  public byte[] bytes = new byte[128];

  /**
   * Both buffers start with 128 entries and all indices at 0.
   */
  public int byteStart;

  public int byteEnd;

  /**
    Character buffer.
   */
  public char[] chars = new char[128];

  public int charStart;

  public int charEnd;
}
