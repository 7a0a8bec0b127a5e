package com.dorlafen.global;

/**
 * What a Slot belongs to; slots are equal only under the same owner.
 */
public interface Owner {
}
