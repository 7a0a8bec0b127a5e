/*
 * Describes a window of offset and length into a byte array; equals compares offset and length,
 * and checks the two arrays with ArrayUtil.equalBytes.
 */
package com.dorlafen.global;

/**
 * A segment of a byte buffer.
 */
public class ByteSegment {
	
	private byte[] bytes;
	
	public int offset;
	
	public int length;
	
	public byte[] getBytes() {
		return bytes;
	}
	
	public ByteSegment(byte[] bytes, int offset, int length) {
		this.bytes = bytes;
		this.offset = offset;
		this.length = length;
	}
	@Override
	public int hashCode() {
		// Equal segments share an offset, so hashing on it alone stays consistent with equals.
		return offset;
	}
	@Override
	public boolean equals(Object other) {
		if(this == other) {
			return true;
		} else if(other instanceof ByteSegment) {
			ByteSegment s = (ByteSegment)other;
			return offset == s.offset
				&& ArrayUtil.equalBytes(bytes, s.bytes)
				&& length == s.length;
		}
		return false;
	}
}
