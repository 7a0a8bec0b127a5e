package com.valsalia.global;

/**
 * Sorted keys held in one byte array, as an index page holds its entries: where entry index starts,
 * and how the key bytes at a position compare with a reference key. ByteArrays.binarySearch searches
 * them. Written from IndexPage, which implements it.
 */
public interface IndexedKeys {
	int getOffset(int index);

	int compareKeyBytes(byte[] bytes, int start, byte[] reference);
}
