/*
 * Turns values of a table's indexed columns into index key bytes. encode writes each value through
 * IndexVerifier, in columnIndexes order and with its columnOrders entry. encodeWithCache and
 * encodeWithParams start from already-encoded keys and append a 4-byte row pointer of page and
 * row. buildNameIndex must run before indexOfName can find any name.
 */
package com.valsalia.sql.access;

import com.valsalia.expression.NameList;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.StringIntMap;
import com.valsalia.sql.ColumnValueBuffer;
import com.valsalia.sql.KeyEncoder;
import com.valsalia.sql.SingleColumnKey;

import java.sql.SQLException;

/**
 * Encodes the values of the indexed columns of a table into index keys.
 */
class ParamBinder extends KeyEncoder {
	/**
	 * Scratch buffer reused by all three encode methods; each one locks it and resets it first, so
	 * one call's bytes never mix with another's on the same instance.
	 */
	ByteArrayBuilder outBuffer;
	ByteArrayBuilder headerBuffer;
	ByteArrayBuilder trailerBuffer;

	int indexNumber;
	int rootPage;
	int entryCount;

	/** Numbers of the indexed columns in the table */
	int[] columnIndexes;

	boolean unique;
	PageReader pageReader;
	int firstPage;
	byte flags;
	byte keyType;
	int usedPages;
	int lastPage;
	short columnCount;
	byte status;
	TableDefinition database;
	int rowCount;

	/** Maps the names built by buildNameIndex to key positions. */
	protected transient StringIntMap nameIndex = null;

	String expression;

	protected ParamBinder(TableDefinition assignedDatabase) {
		outBuffer = new ByteArrayBuilder(512);
		headerBuffer = new ByteArrayBuilder(64);
		trailerBuffer = new ByteArrayBuilder(64);
		this.database = assignedDatabase;
	}

	/**
	 * Before buildNameIndex runs, nameIndex is null, and the caught NullPointerException turns
	 * that into -1.
	 */
	protected int indexOfName(String mdField) {
		try {
			return nameIndex.get(mdField);
		} catch (NullPointerException e) {
			return -1;
		}
	}

	protected void buildNameIndex(String tableName) throws SQLException {
		// Key i maps the lowercased table name, a dot and columnIndexes[i] cast to a char; for
		// table Orders with column 3, "orders." plus char 3 maps to 0. The map is sized at four
		// times the column count.
		nameIndex = new StringIntMap(columnIndexes.length << 2, true);
		String[] names = new String[columnIndexes.length];
		tableName = tableName.toLowerCase() + ".";
		for (int i = 0; i < columnIndexes.length; i++) {
			names[i] = tableName + (char) columnIndexes[i];
			nameIndex.put(names[i], i);
		}
		expression = NameList.join(names);
	}

	@Override
	public byte[] encode(Object data, String fieldName) throws SQLException {
		synchronized (outBuffer) {
			outBuffer.reset();
			// With one indexed column, data is the value itself; otherwise it must be an Object[]
			// with one value for each entry of columnIndexes, in the same order.
			if (columnIndexes.length == 1) {
				IndexVerifier.writeKey(database.columns[columnIndexes[0]], outBuffer,
						columnOrders[0],
						IndexVerifier.toKeyValue(37, this, 0, data, fieldName));
			} else {
				Object[] d = (Object[]) data;
				for (int i = 0; i < columnIndexes.length; i++) {
					IndexVerifier.writeKey(database.columns[columnIndexes[i]], outBuffer,
							columnOrders[i],
							IndexVerifier.toKeyValue(37, this, i, d[i], fieldName));
				}
			}
			return outBuffer.toByteArray();
		}
	}

	public byte[] encodeWithCache(ColumnValueBuffer buffer, byte[] last)
			throws SQLException {
		synchronized (outBuffer) {
			outBuffer.reset();
			for (int i = 0; i < columnIndexes.length; i++) {
				IndexVerifier.writeKey(database.columns[columnIndexes[i]], outBuffer,
						columnOrders[i],
						buffer.encodedValues[i][0]);
			}

			// Append the 3-byte page number and the row number of the pointer
			outBuffer.write(ByteCodec.intToBytes(TableDefinition.pageOf(last)), 1,
					3);
			// Only the low 8 bits of the row number survive the cast; row 300, for example, is
			// written as 44.
			outBuffer.append((byte) TableDefinition.rowOf(last));
			return outBuffer.toByteArray();
		}
	}

	public byte[] encodeWithParams(SingleColumnKey p, byte[] last)
			throws SQLException {
		synchronized (outBuffer) {
			outBuffer.reset();
			// The key arrives already encoded in p.keyBytes[0], so only the pointer is appended.
			outBuffer.write(p.keyBytes[0]);

			// Append the 3-byte page number and the row number of the pointer
			outBuffer.write(ByteCodec.intToBytes(TableDefinition
					.pageOf(last)), 1, 3);
			outBuffer.append((byte) TableDefinition.rowOf(last));
			return outBuffer.toByteArray();
		}
	}
}
