/*
 * A byte segment that also carries its Buffer and a position the constructor leaves at zero.
 */
package com.dorlafen.global;

public class ContextualSegment extends ByteSegment {

	public Buffer context;
	
	public long position;
	
	public ContextualSegment(byte[] bytes, int offset, int length, Buffer context) {
		super(bytes, offset, length);
		this.context = context;
	}	
}
