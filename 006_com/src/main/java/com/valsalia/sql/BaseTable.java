package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.Equality;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.data.RowUtil;
import com.valsalia.sql.common.LobConverter;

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

	/** The key's SQL type, -80298029 until it is set or first asked for. */
	private int sqlType = -80298029;
	/** Each key part's SQL type; the key's own for a key of one part. */
	private int[] columnTypes;

	/**
	 * Takes the key's types from a key (a temporary index's key, or the parsed key expression): a
	 * key of several parts is an ARRAY (2003) of its parts' types.
	 */
	public void setKey(Object key) {
		if (key instanceof Object[]) {
			Object[] parts = (Object[]) key;
			sqlType = java.sql.Types.ARRAY;
			columnTypes = new int[parts.length];
			for (int i = 0; i < parts.length; i++)
				columnTypes[i] = LobConverter.getSqlType(parts[i]);
		} else {
			sqlType = LobConverter.getSqlType(key);
			columnTypes = new int[] { sqlType };
		}
	}

	public int getSqlType() {
		if (sqlType == -80298029)
			setKey(expression);
		return sqlType;
	}

	public int[] getColumnTypes() {
		if (sqlType == -80298029)
			setKey(expression);
		return columnTypes;
	}

	/**
	 * Readies the index for its keys once its key facts are set: keys of character and binary
	 * types (-4, -3, -2, -1, 1, 12) are padded with 17, all others with 0.
	 */
	public void open() {
		switch (getSqlType()) {
		case -4:
		case -3:
		case -2:
		case -1:
		case 1:
		case 12:
			padByte = 17;
			break;
		default:
			padByte = 0;
		}
	}

	/**
	 * The kind of spool an index build sorts its keys in before the bulk load: 84 for a plain
	 * index, 92 for a unique or primary one (as the sibling release's index build chooses, 049
	 * IndexLoader).
	 */
	public int getFormat() {
		return tableType == 1 ? 84 : 92;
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
