package com.dorlafen.cache;

/**
 * The bytes read and the chars decoded from them, passed to a Transfer: after a call, start and
 * outStart are where it began in each array, byteCount the bytes it took and charCount the chars
 * it gave.
 */
public class Buffer {
    public byte[] bytes = new byte[8192];
    public char[] chars = new char[8192];
    public int start;
    public int outStart;
    public int byteCount;
    public int charCount;
}
