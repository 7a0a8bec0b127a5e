/*
 * Public holder for a byte array, a length and a complete flag, with no behavior of its own.
 */
package com.dorlafen.concurrent;

public class ByteChunk
{
    public int length = 0;
    public byte bytes[] = null;
    public boolean complete = false;

}
