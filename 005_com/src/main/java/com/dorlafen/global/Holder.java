/*
 * Holds one ByteBuilder reference, fixed once at construction time.
 */
package com.dorlafen.global;

public class Holder {
	public final ByteBuilder inner;
	public Holder(ByteBuilder inner) {
		this.inner = inner;
	}
}
