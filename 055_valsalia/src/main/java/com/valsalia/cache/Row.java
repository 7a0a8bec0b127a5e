package com.valsalia.cache;

/**
 * A record's changed image kept by a table's transaction store and its triggers: the record id,
 * its key and its bytes. Two images are the same entry when their ids are equal.
 */
public class Row {
	public int id;
	public byte[] key;
	public byte[] data;

	public Row(int id, byte[] key, byte[] data) {
		this.id = id;
		this.key = key;
		this.data = data;
	}

	public boolean equals(Object obj) {
		return obj instanceof Row && ((Row) obj).id == id;
	}

	public int hashCode() {
		return id;
	}
}
