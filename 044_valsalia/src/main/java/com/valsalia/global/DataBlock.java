/*
 * Holds a byte array, a length and a dirty flag, all public.
 */
package com.valsalia.global;

public class DataBlock {
    public int length = 0;
    public byte[] data = null;
    public boolean dirty = false;
}
