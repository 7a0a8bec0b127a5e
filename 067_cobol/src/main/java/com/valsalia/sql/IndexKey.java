package com.valsalia.sql;

import com.valsalia.concurrent.FileLock;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Map;

/**
 * One index of an index file: its name, key expression and condition, kind (1 plain, 2 unique,
 * 3 primary key), key length and direction, and its entries. An index file holds its indexes one
 * after the other, each with its entries, and is rewritten when they change.
 */
public class IndexKey {
	private static final int MAGIC = 0x434E5831;

	public String name;
	/** The key expression: its text until compiled, then bound to the table's record. */
	public Object expression;
	public Object condition;
	public int keyType = 1;
	public int keyLength;
	/** Position of the index in its file, from 1. */
	public int position;
	public boolean[] sortFlags = { false };
	/** The condition's text, as metadata reports it. */
	public Object filter;
	/** The record the compiled expressions read. */
	public RecordBuffer binder;

	private String qualifier;
	private RandomFile file;
	private IndexKey[] siblings;
	private final IndexTree tree = new IndexTree(this);

	public boolean isUnique() {
		return keyType == 2 || keyType == 3;
	}

	public String getName(String charset) {
		return name;
	}

	/** The index file the index is in. */
	public Object getQualifier() {
		return qualifier;
	}

	public IndexTree getTree() {
		return tree;
	}

	/** Drops every entry. */
	public void reset() throws SQLException {
		tree.clear();
		save();
	}

	/** Locks the index file; null when it stays locked past the timeout. */
	public FileLock lock(boolean shared, int timeout) throws SQLException {
		return file == null ? null : file.lock(this, 0, Long.MAX_VALUE, shared, timeout);
	}

	/** The key of a value: text in the charset padded with blanks to the key length, numbers so they sort by value. */
	public byte[][] encodeKey(Object value, String charset) throws SQLException {
		return new byte[][] { encodeValue(value, keyLength, charset) };
	}

	static byte[] encodeValue(Object value, int keyLength, String charset) throws SQLException {
		byte[] bytes;
		if (value instanceof Number) {
			long bits = Double.doubleToLongBits(new BigDecimal(value.toString()).doubleValue());
			bits = bits < 0 ? ~bits : bits ^ Long.MIN_VALUE;
			bytes = new byte[8];
			com.valsalia.global.BinaryCodec.putLong(bits, bytes, 0, 8);
			return bytes;
		}
		String text = value == null ? "" : ValueConverter.asString(value, charset);
		bytes = ValueConverter.getBytes(text, charset);
		if (keyLength <= 0 || bytes.length == keyLength)
			return bytes;
		byte[] key = new byte[keyLength];
		java.util.Arrays.fill(key, (byte) ' ');
		System.arraycopy(bytes, 0, key, 0, Math.min(bytes.length, keyLength));
		return key;
	}

	/** The indexes of index file i. */
	public static IndexKey[] load(RandomFile[] handles, int i, boolean caseSensitive) throws SQLException {
		RandomFile file = handles[i];
		byte[] content = new byte[(int) file.length()];
		file.read(0, content);
		IndexKey[] keys;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(content));
			if (content.length == 0)
				keys = new IndexKey[0];
			else {
				if (in.readInt() != MAGIC)
					throw SQLState.SQLException(file + " isn't an index file", 139264);
				keys = new IndexKey[in.readInt()];
				for (int k = 0; k < keys.length; k++) {
					IndexKey key = new IndexKey();
					key.name = in.readUTF();
					if (!caseSensitive)
						key.name = key.name.toUpperCase();
					key.expression = in.readUTF();
					String condition = in.readUTF();
					key.condition = condition.length() == 0 ? null : condition;
					key.filter = key.condition;
					key.keyType = in.readInt();
					key.keyLength = in.readInt();
					key.sortFlags = new boolean[] { in.readBoolean() };
					key.position = k + 1;
					for (int n = in.readInt(); n > 0; n--) {
						byte[] bytes = new byte[in.readInt()];
						in.readFully(bytes);
						key.tree.add(bytes, in.readInt());
					}
					keys[k] = key;
				}
			}
		} catch (IOException e) {
			throw SQLState.SQLException("Failed to read index file " + file + ": " + e, 139264);
		}
		attach(file, keys);
		return keys;
	}

	private static void attach(RandomFile file, IndexKey[] keys) {
		for (int k = 0; k < keys.length; k++) {
			keys[k].file = file;
			keys[k].siblings = keys;
			keys[k].qualifier = file.toString();
		}
	}

	/** Writes the indexes as the content of a new index file. */
	public static void write(RandomFile file, IndexKey[] keys) throws SQLException {
		attach(file, keys);
		keys[0].save();
	}

	/** Rewrites the index file with every index in it. */
	void save() throws SQLException {
		if (file == null)
			return;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(MAGIC);
			out.writeInt(siblings.length);
			for (int k = 0; k < siblings.length; k++) {
				IndexKey key = siblings[k];
				out.writeUTF(key.name);
				out.writeUTF(String.valueOf(key.expression));
				out.writeUTF(key.condition == null ? "" : String.valueOf(key.condition));
				out.writeInt(key.keyType);
				out.writeInt(key.keyLength);
				out.writeBoolean(key.sortFlags[0]);
				Map<byte[], IntList> entries = key.tree.entries();
				int n = 0;
				for (IntList records : entries.values())
					n += records.size();
				out.writeInt(n);
				for (Map.Entry<byte[], IntList> e : entries.entrySet())
					for (int r = 0; r < e.getValue().size(); r++) {
						out.writeInt(e.getKey().length);
						out.write(e.getKey());
						out.writeInt(e.getValue().get(r));
					}
			}
		} catch (IOException e) {
			throw SQLState.SQLException("Failed to write index file " + file + ": " + e, 139264);
		}
		byte[] content = bytes.toByteArray();
		file.setLength(0);
		file.write(0, content);
	}

	public String toString() {
		return name;
	}
}
