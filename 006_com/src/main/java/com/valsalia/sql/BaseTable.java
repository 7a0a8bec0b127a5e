package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.Equality;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.data.RowUtil;

/**
 * An index file kept in a store: its key (whole length, part lengths, unique bits), its page size
 * and the byte that pads a key's compressed tail; its pages are cached by position.
 */
public abstract class BaseTable extends CachedCodec {
	public AbstractStore store;
	public String name;
	/** The key's whole length in bytes. */
	public int keyLength;
	/** The byte length of each key part. */
	public int[] keyLengths;
	public boolean[] unique;
	/** The option bits of each key part, as the index builders copy them from their ColumnSpec. */
	public int[] keyOptions;
	public int pageSize;
	/** The byte a key's compressed tail is filled with. */
	public byte padByte;
	/** 1 plain, 2 unique, 4 primary; 8 is added for a version 5 header. */
	public int tableType;
	public Object filter;

	/** Drops a row's key (the key of value read with options and charset) from the index. */
	protected abstract boolean removeValue(Object value, int row, int options, String charset) throws SQLException;

	/** Adds a row's key to the index. */
	protected abstract boolean writeValue(Object value, int row, int options, String charset) throws SQLException;

	/** The rows whose keys meet the condition, given the condition's operands as key bytes. */
	public abstract com.dorlafen.global.IntList matchRows(com.valsalia.data.RowSource condition, byte[][] keys) throws SQLException;

	/** The row a key leads to. */
	public abstract int lookupIndex(byte[] key) throws SQLException;

	/** Bulk-loads the index from a writer's records, sorted by key, and writes its header back. */
	public abstract void flush(com.valsalia.data.ByteWriter writer) throws SQLException;

	/** Reads the index file's header into these fields, text in the given charset. */
	protected abstract void parseHeader(String charset) throws SQLException;

	protected BaseTable(AbstractStore store, boolean cached) {
		super(cached);
		this.store = store;
	}

	public AbstractStore storage() {
		return store;
	}

	public boolean isUnique() {
		return unique != null && unique.length > 0 && unique[0];
	}

	/**
	 * A name given as bytes ends at its first zero byte.
	 */
	public void setName(Object name) {
		if (name instanceof byte[]) {
			byte[] b = (byte[]) name;
			int n = 0;
			while (n < b.length && b[n] != 0)
				n++;
			this.name = new String(b, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
		} else {
			this.name = name == null ? null : name.toString();
		}
	}

	/** An index with no key expression of its own (a compound file's tag directory) keeps text as it. */
	protected void initExpression(String text) {
		expression = expressionText = text;
	}

	public String getIndexName(String cid) {
		return name;
	}

	protected int getBlockSize() {
		return pageSize;
	}

	/**
	 * The key bytes of value, read with the evaluation options and charset like every other value:
	 * its bytes in charset, cut or filled with the pad byte to the key's length.
	 */
	public byte[] encode(Object value, int options, String charset) throws SQLException {
		byte[] bytes = Equality.toBytes(RowUtil.convert(value, options, charset), charset);
		if (bytes == null || keyLength <= 0 || bytes.length == keyLength)
			return bytes;
		byte[] key = new byte[keyLength];
		System.arraycopy(bytes, 0, key, 0, Math.min(keyLength, bytes.length));
		for (int i = bytes.length; i < keyLength; i++)
			key[i] = padByte;
		return key;
	}
}
