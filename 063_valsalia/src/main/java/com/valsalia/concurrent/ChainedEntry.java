/*
 * An Entry that can point to a following entry through next, with null ending the chain.
 */
package com.valsalia.concurrent;

class ChainedEntry extends Entry {

	ChainedEntry next = null;
}
