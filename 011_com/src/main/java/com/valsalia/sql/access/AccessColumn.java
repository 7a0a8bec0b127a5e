/*
 * Translates column types between the byte codes in the TYPE_ constants and JDBC type codes, and
 * reads and prepares column definitions. toJdbcType and toAccessType map the two codes in each
 * direction, but the mappings are many-to-one, so a round trip does not always return the starting
 * code. readColumnDef decodes a stored definition record into a ColumnDef. applyColumnType
 * normalizes a requested ColumnDescriptor into a ColumnDef's storage type, size and flags, and
 * rejects sizes over the limit. AccessPage.isZero and isNonZero on the database version select the
 * record layout and the size rules.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.NumberCodec;
import com.dorlafen.global.TableRef;
import com.dorlafen.sql.AbstractColumn;
import com.valsalia.sql.BaseColumn;
import com.valsalia.sql.CacheBase;
import com.valsalia.sql.ColumnDescriptor;

import java.sql.SQLException;

final class AccessColumn extends BaseColumn {
	/**
	 * getColumnWidth tests this value with AccessPage.isNonZero to decide whether a width of SQL
	 * type 12 is halved.
	 */
	protected int flags;
	/**
	 * These byte codes are the case labels of toJdbcType and the return values of toAccessType and
	 * applyColumnType.
	 */
	static final byte TYPE_BIT = 1;
	static final byte TYPE_BYTE = 2;
	static final byte TYPE_SHORT = 3;
	static final byte TYPE_INT = 4;
	static final byte TYPE_CURRENCY = 5;
	static final byte TYPE_FLOAT = 6;
	static final byte TYPE_DOUBLE = 7;
	static final byte TYPE_DATETIME = 8;
	static final byte TYPE_TEXT = 9;
	static final byte TYPE_COUNTER = 10;
	static final byte TYPE_OLE = 11;
	static final byte TYPE_MEMO = 12;
	static final byte TYPE_TIMESTAMP = 13;
	static final byte TYPE_DECIMAL = 14;
	static final byte TYPE_GUID = 15;
	static final byte TYPE_NUMERIC = 16;
	static final byte TYPE_BINARY = 17;
	static final byte TYPE_HYPERLINK = 18;
	static final byte TYPE_BIGINT = 19;
	static final byte TYPE_RAW = 20;
	static final byte TYPE_BLOB = 21;
	static final byte TYPE_VARIANT = 22;

	protected AccessColumn(CacheBase owner, TableRef table, int position, AbstractColumn base, String columnName)
			throws SQLException {
		// The linked column is looked up by name in base and passed on together with base itself.
		super(owner, table, position, base.findColumn(columnName), base, columnName);
	}

	public int getColumnWidth() {
		// Type 12 sizes are held in bytes, two per character when isNonZero holds, so a size of
		// 510 gives a width of 255. This mirrors the doubling in applyColumnType.
		if ((getSqlType() == 12) && (AccessPage.isNonZero(flags)))
			return getColumnSize() / 2;
		// With no linked column the superclass width is used; otherwise the linked column's width
		// is reported.
		if (getLinkedColumn() == null)
			return super.getColumnWidth();
		return getLinkedColumn().getColumnWidth();
	}

	protected boolean isBooleanType() {
		// -7 is java.sql.Types.BIT.
		return getSqlType() == -7;
	}

	protected static final int toJdbcType(byte accessType) {
		// Codes 13, 14, 20, 21, 22 and 9 all map to -3. Codes 11 and 17 both map to 1114.
		switch (accessType) {
		case 1:
			return -7;
		case 2:
			return 1116;
		case 3:
			return 5;
		case 5:
			return 1112;
		case 4:
			return 4;
		case 6:
			return 7;
		case 7:
			return 8;
		case 8:
			return 93;
		case 10:
			return 12;
		case 15:
			return 1117;
		case 12:
			return -1;
		case 11:
		case 17:
			return 1114;
		case 16:
			return 2;
		case 13:
		case 14:
		case 20:
		case 21:
		case 22:
		case 9:
			return -3;
		case 18:
			return 1118;
		case 19:
			return -5;
		}
		// A code with no case gets this sentinel rather than an exception, so a caller has to
		// compare against it to notice.
		return -80298029;
	}

	/**
	 * databaseVersion matters only for BIGINT (-5): below 5 it is stored as type 7, otherwise as 19,
	 * matching the databaseVersion >= 5 test in applyColumnType. Unmapped codes throw.
	 */
	protected static byte toAccessType(int databaseVersion, int sqlType) throws SQLException {
		// Several JDBC codes share one result. For example 1 and 12 both give 10, and 2, 3, 6 and
		// 8 all give 7.
		switch (sqlType) {
		case 1:
		case 12:
			return 10;
		case -7:
		case 16:
			return 1;
		case 2000:
		case 2004:
		case -4:
		case 1114:
			return 11;
		case -1:
		case 1132:
		case 1133:
		case 1134:
		case 2003:
		case 2005:
		case 2009:
			return 12;
		case -3:
		case -2:
			return 9;
		case 2:
		case 3:
			return 7;
		case -5:
			if (databaseVersion < 5)
				return 7;
			return 19;
		case 5:
		case -6:
			return 3;
		case 4:
			return 4;
		case 91:
		case 92:
		case 93:
			return 8;
		case 6:
		case 8:
			return 7;
		case 7:
			return 6;
		case 1112:
			return 5;
		case 1117:
			return 15;
		case 1118:
			return 18;
		}
		throw com.dorlafen.global.ErrorUtil.create(
				"kkd has an unsupported" + " SQL type:" + AbstractColumn.typeName(sqlType), 139264);
	}

	// Parses one column definition record from the table definition bytes starting at pos.
	protected static void readColumnDef(int databaseVersion, ColumnDef column, byte[] bytes, int pos)
			throws SQLException {
		// pos is a local copy, so the caller must advance past the record itself. The record
		// is 18 bytes when isZero holds and isNonZero does not, and 25 bytes when isNonZero holds
		// and isZero does not.
		column.accessType = bytes[pos];
		pos++;
		// The later type tests in this method (2, -7, 4, 1118 and 1117) test this mapped JDBC
		// code, not the stored byte.
		column.setSqlType(toJdbcType(column.accessType));
		if (AccessPage.isNonZero(databaseVersion)) {
			pos += 4;
		}
		// Only the low byte of this two-byte field is read as the column number.
		column.setColumnNumber(NumberCodec.unsignedByte(bytes[pos]));
		pos += 2;
		column.varIndex = NumberCodec.readInt(bytes, pos, 2);
		pos += 2;
		column.ordinal = NumberCodec.readInt(bytes, pos, 2);
		pos += 2;
		// In the isZero layout, precision and scale sit after a two-byte gap; in the other layout
		// they are read at the current position.
		if (AccessPage.isZero(databaseVersion)) {
			pos += 2;
			if (column.getSqlType() == 2) {
				column.setColumnSize(17);
				column.setPrecision(NumberCodec.unsignedByte(bytes[pos]));
				column.setScale(NumberCodec.unsignedByte(bytes[(pos + 1)]));
			}
			pos += 2;
			pos += 2;
		} else {
			if (column.getSqlType() == 2) {
				column.setColumnSize(17);
				column.setPrecision(NumberCodec.unsignedByte(bytes[pos]));
				column.setScale(NumberCodec.unsignedByte(bytes[(pos + 1)]));
			}
			pos += 4;
		}
		// Bit 0x1 of the flags byte sets fixedLength. Bit 0x4 marks auto-increment for codes 4 and
		// 1118, and bit 0x40 for 1117; other types keep their auto-increment setting.
		column.flags = bytes[pos];
		column.fixedLength = ((column.flags & 0x1) != 0);
		if ((column.getSqlType() == 4) || (column.getSqlType() == 1118)) {
			column.setAutoIncrement((column.flags & 0x4) != 0);
		} else if (column.getSqlType() == 1117) {
			column.setAutoIncrement((column.flags & 0x40) != 0);
		}
		pos++;
		if (AccessPage.isNonZero(databaseVersion)) {
			// This extra byte exists only in the isNonZero layout: bit 0x1 sets compressedUnicode
			// and bit 0x20 sets appendOnly. The 4 bytes after it are skipped.
			column.compressedUnicode = ((bytes[pos] & 0x1) != 0);
			column.appendOnly = ((bytes[pos] & 0x20) != 0);
			pos++;
			pos += 4;
		}
		column.fixedOffset = NumberCodec.readInt(bytes, pos, 2);
		pos += 2;
		// A BIT column is given size 0 in place of the stored size.
		if (column.getSqlType() == -7) {
			column.setColumnSize(0);
		} else {
			column.setColumnSize(NumberCodec.readInt(bytes, pos, 2));
		}
		pos += 2;
		// 1 is ResultSetMetaData.columnNullable, and every parsed column gets it.
		column.setNullability(1);
	}

	// Maps a requested JDBC column type onto the matching Access storage type and size.
	protected static void applyColumnType(int databaseVersion, ColumnDef column, ColumnDescriptor descriptor, String charset)
			throws SQLException {
		// Type 1111 is resolved by its type name, ignoring case: Currency gives 1112, OLE gives
		// 1114 and GUID gives 1117. Any other name throws error 139264.
		if (descriptor.getSqlType() == 1111) {
			if ("Currency".equalsIgnoreCase(descriptor.getTypeName()))
				descriptor.setSqlType(1112);
			else if ("OLE".equalsIgnoreCase(descriptor.getTypeName()))
				descriptor.setSqlType(1114);
			else if ("GUID".equalsIgnoreCase(descriptor.getTypeName()))
				descriptor.setSqlType(1117);
			else
				throw com.dorlafen.global.ErrorUtil.create(
						"Access driver don't know the SQL type " + descriptor.getTypeName() + " of "
								+ descriptor.getColumnName(), 139264);
		} else if ((descriptor.getSqlType() == 2) || (descriptor.getSqlType() == 3)) {
			// A precision of zero or below turns NUMERIC or DECIMAL into 8, which the switch then
			// stores like a double.
			if (descriptor.getPrecision() <= 0) {
				descriptor.setSqlType(8);
			}

		}

		// Some cases rewrite the descriptor's SQL type and fall through into the next case. For
		// example, -6 becomes 5 and then takes the 2-byte code-3 branch.
		switch (descriptor.getSqlType()) {
		case 16:
		case -7:
			descriptor.setColumnSize(0);
			column.fixedLength = false;
			column.accessType = 1;
			break;
		case 1112:
			descriptor.setColumnSize(8);
			descriptor.setScale(4);
			column.accessType = 5;
			column.fixedLength = true;
			break;
		case -6:
		case 1115:
		case 1116:
			descriptor.setSqlType(5);
		case 5:
			descriptor.setColumnSize(2);
			column.accessType = 3;
			column.fixedLength = true;
			break;
		case -5:
			// From version 5 on, BIGINT is stored as 8-byte code 19. Earlier versions rewrite it
			// to NUMERIC with precision 20 and fall through into the numeric branch below.
			if (databaseVersion >= 5) {
				descriptor.setColumnSize(8);
				column.accessType = 19;
				column.fixedLength = true;
				break;
			}
			descriptor.setSqlType(2);
			descriptor.setPrecision(20);
		case 3:
		case 2:
			// isZero versions store numerics as 8-byte code 7. Other versions use 17-byte code 16,
			// with precision capped at 28 and scale clamped to [0, precision]. For example,
			// precision 30 with scale 35 ends as 28 and 28.
			if (AccessPage.isZero(databaseVersion)) {
				descriptor.setColumnSize(8);
				column.accessType = 7;
				column.fixedLength = true;
			} else {
				descriptor.setColumnSize(17);
				if (descriptor.getPrecision() > 28) {
					descriptor.setPrecision(28);
				}
				if (descriptor.getScale() < 0) {
					descriptor.setScale(0);
				} else if (descriptor.getScale() > descriptor.getPrecision()) {
					descriptor.setScale(descriptor.getPrecision());
				}
				column.accessType = 16;
				column.fixedLength = true;
			}
			break;
		case 4:
			descriptor.setColumnSize(4);
			column.accessType = 4;
			column.fixedLength = true;
			break;
		case 7:
			descriptor.setColumnSize(4);
			column.accessType = 6;
			column.fixedLength = true;
			break;
		case 6:
		case 8:
			descriptor.setColumnSize(8);
			column.accessType = 7;
			column.fixedLength = true;
			break;
		case 1:
		case 12:
			column.accessType = 10;
			column.fixedLength = false;
			column.compressedUnicode = true;
			// The size is turned into bytes, two per character, capped at 510. For example, 100
			// becomes 200, and 300 becomes 510.
			if (AccessPage.isNonZero(databaseVersion)) {
				if (descriptor.getColumnSize() > 255)
					descriptor.setColumnSize(510);
				else
					descriptor.setColumnSize(descriptor.getColumnSize() << 1);
			}
			break;
		case 1118:
			descriptor.setColumnSize(4);
			column.accessType = 18;
			column.fixedLength = true;
			break;
		case 93:
		case 92:
		case 91:
			descriptor.setColumnSize(8);
			column.accessType = 8;
			column.fixedLength = true;
			break;
		case 1117:
			descriptor.setColumnSize(16);
			column.accessType = 15;
			column.fixedLength = true;
			break;
		case 1111:
		// 1113 is rewritten to 1114 and falls through into the code-11 branch.
		case 1113:
			descriptor.setSqlType(1114);
		case -4:
		case 1114:
		case 2000:
		case 2004:
			descriptor.setColumnSize(0);
			column.accessType = 11;
			column.fixedLength = false;
			break;
		case 1132:
		case 1133:
		case 1134:
		case 2005:
		case 2009:
		case -1:
			descriptor.setColumnSize(0);
			column.accessType = 12;
			column.compressedUnicode = true;
			column.fixedLength = false;
			break;
		case 2003:
			// Same result as the code-12 branch above.
			descriptor.setColumnSize(0);
			column.accessType = 12;
			column.compressedUnicode = true;
			column.fixedLength = false;
			break;
		case -3:
		case -2:
			// The requested size is kept as given, subject only to the limit check below.
			column.accessType = 9;
			column.fixedLength = true;
			break;
		default:
			throw com.dorlafen.global.ErrorUtil.create(descriptor.getColumnName() + " has an unsupported SQL type:"
					+ descriptor.getSqlTypeName(), 139264);
		}

		// The limit is 510 bytes when isNonZero holds and 255 otherwise. The check runs after any
		// doubling, so a text size of 300 passes as 510 under isNonZero but fails at 300
		// otherwise.
		int i = 510;
		if (!AccessPage.isNonZero(databaseVersion)) {
			i = 255;
		}
		if (descriptor.getColumnSize() > i) {
			throw com.dorlafen.global.ErrorUtil.create(
					descriptor.getColumnName() + " has a" + " too long column size " + descriptor.getColumnSize()
							+ ".", 139264);
		}

		// This runs after all adjustments, so column receives the final type, size and
		// scale.
		column.copyFrom(descriptor);
		column.setLabel(descriptor.getColumnName());
	}
}
