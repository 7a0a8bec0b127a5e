/*
 * Pairs a byte array with a set of flag bits. Read, write and append use the separate bits 1, 2
 * and 4, so they can be combined with OR and tested with hasFlag.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class FlaggedBytes implements Serializable {
	static final byte FLAG_READ = 1;

	static final byte FLAG_WRITE = 2;

	static final byte FLAG_APPEND = 4;

	byte[] data;

	byte flags;

	FlaggedBytes(byte[] data, boolean readable) {
		this.data = data;
		// The constructor can set only the read bit (1) or no bits at all.
		this.flags = (readable ? (byte) 1 : 0);
	}

	/**
	 * Writes the array and then the flag byte; readObject must read them back in this same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(this.data);
		out.writeByte(this.flags);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		this.data = ((byte[]) in.readObject());
		this.flags = in.readByte();
	}

	/**
	 * Returns false for a null value, so callers need no separate null check.
	 */
	protected static boolean hasFlag(FlaggedBytes value, int flag) {
		return (value != null) && ((value.flags & flag) != 0);
	}
}
