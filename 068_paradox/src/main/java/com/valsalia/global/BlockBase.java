package com.valsalia.global;

/**
 * Base of the blocks that the index files are read in.
 */
public abstract class BlockBase {
}
