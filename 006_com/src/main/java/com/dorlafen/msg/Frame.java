package com.dorlafen.msg;

/**
 * One frame a Transport reads or writes: its type, flags and bytes.
 */
public class Frame {
	public byte type;
	public int flags;
	public byte[] data;
	public int length;

	public Frame(byte type, int flags, byte[] data, int length) {
		this.type = type;
		this.flags = flags;
		this.data = data;
		this.length = length;
	}
}
