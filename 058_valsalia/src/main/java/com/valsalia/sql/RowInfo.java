/*
 * Serializable pair of a record number and its deleted flag; readObject and writeObject stream the
 * two fields directly as an int followed by a boolean.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class RowInfo implements Serializable {
	int recordNumber;
	boolean deleted;

	RowInfo(int recordNumber, boolean deleted) {
		this.recordNumber = recordNumber;
		this.deleted = deleted;
	}

	/**
	 * @param in
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		recordNumber = in.readInt();
		deleted = in.readBoolean();
	}

	/**
	 * @param out
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Field order must match readObject: recordNumber first, then deleted.
		out.writeInt(recordNumber);
		out.writeBoolean(deleted);
	}
}
