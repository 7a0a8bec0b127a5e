package com.dorlafen.global;

/**
 * Supplies bytes one at a time.
 */
public interface ByteSupplier {
    /**
     * Each call yields one byte from the supplier.
     */
    public byte get2();
}
