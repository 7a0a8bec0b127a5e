package com.dorlafen.global;

/** A value that has a binary form of its own. */
public interface BinaryWritable {
}
