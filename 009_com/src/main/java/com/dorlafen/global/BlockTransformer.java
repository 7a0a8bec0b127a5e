/*
 * Contract for transforming an int, or block bytes from an offset into a destination array.
 */
package com.dorlafen.global;

public interface BlockTransformer {

	public abstract int transformInt(int key);

	public abstract int transformBytes(byte[] blk, int off, byte[] dst);
}
