package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class RowInfo implements Serializable {
	int length;
	boolean flag;

	RowInfo(int length, boolean flag) {
		this.length = length;
		this.flag = flag;
	}

	/**
	 * @param in
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		length = in.readInt();
		flag = in.readBoolean();
	}

	/**
	 * @param out
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Field order must match readObject: length first, then flag.
		out.writeInt(length);
		out.writeBoolean(flag);
	}
}
