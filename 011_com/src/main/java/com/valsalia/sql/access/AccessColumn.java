package com.valsalia.sql.access;

import com.dorlafen.global.NumberCodec;
import com.dorlafen.global.TableRef;
import com.dorlafen.sql.AbstractColumn;
import com.valsalia.sql.BaseColumn;
import com.valsalia.sql.CacheBase;
import com.valsalia.sql.ColumnDescriptor;

import java.sql.SQLException;

final class AccessColumn extends BaseColumn {
	protected int flags;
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

	protected AccessColumn(CacheBase paramCacheBase, TableRef paramTableRef, int paramInt, AbstractColumn paramAbstractColumn, String paramString)
			throws SQLException {
		super(paramCacheBase, paramTableRef, paramInt, paramAbstractColumn.findColumn(paramString), paramAbstractColumn, paramString);
	}

	/**
	 * For sqlType 12 when flags passes isNonZero, the stored size counts two bytes per character,
	 * so the width is half: size 200 gives 100. Otherwise, a linked column's width takes
	 * precedence.
	 */
	public int getColumnWidth() {
		if ((getSqlType() == 12) && (AccessPage.isNonZero(flags)))
			return getColumnSize() / 2;
		if (getLinkedColumn() == null)
			return super.getColumnWidth();
		return getLinkedColumn().getColumnWidth();
	}

	protected boolean isBooleanType() {
		return getSqlType() == -7;
	}

	/**
	 * Maps a stored type byte to a JDBC type code. Unknown bytes return a sentinel value rather
	 * than throwing, unlike toAccessType.
	 */
	protected static final int toJdbcType(byte paramByte) {
		switch (paramByte) {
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
		return -80298029;
	}

	/**
	 * paramInt1 matters only for BIGINT (-5): below 5 it is stored as type 7, otherwise as 19,
	 * matching the paramInt >= 5 test in applyColumnType. Unmapped codes throw.
	 */
	protected static byte toAccessType(int paramInt1, int paramInt2) throws SQLException {
		switch (paramInt2) {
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
			if (paramInt1 < 5)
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
				"kkd has an unsupported" + " SQL type:" + AbstractColumn.typeName(paramInt2), 139264);
	}

	// Parses one column definition record from the table definition bytes starting at paramInt2.
	protected static void readColumnDef(int paramInt, ColumnDef paramColumnDef, byte[] paramArrayOfByte, int paramInt2)
			throws SQLException {
		// paramInt2 is a local copy, so the caller must advance past the record itself. The record
		// is 18 bytes when isZero holds and isNonZero does not, and 25 bytes when isNonZero holds
		// and isZero does not.
		paramColumnDef.accessType = paramArrayOfByte[paramInt2];
		paramInt2++;
		paramColumnDef.setSqlType(toJdbcType(paramColumnDef.accessType));
		if (AccessPage.isNonZero(paramInt)) {
			paramInt2 += 4;
		}
		// Only the low byte of this two-byte field is read.
		paramColumnDef.setColumnNumber(NumberCodec.unsignedByte(paramArrayOfByte[paramInt2]));
		paramInt2 += 2;
		paramColumnDef.varIndex = NumberCodec.readInt(paramArrayOfByte, paramInt2, 2);
		paramInt2 += 2;
		paramColumnDef.ordinal = NumberCodec.readInt(paramArrayOfByte, paramInt2, 2);
		paramInt2 += 2;
		if (AccessPage.isZero(paramInt)) {
			paramInt2 += 2;
			if (paramColumnDef.getSqlType() == 2) {
				paramColumnDef.setColumnSize(17);
				paramColumnDef.setPrecision(NumberCodec.unsignedByte(paramArrayOfByte[paramInt2]));
				paramColumnDef.setScale(NumberCodec.unsignedByte(paramArrayOfByte[(paramInt2 + 1)]));
			}
			paramInt2 += 2;
			paramInt2 += 2;
		} else {
			if (paramColumnDef.getSqlType() == 2) {
				paramColumnDef.setColumnSize(17);
				paramColumnDef.setPrecision(NumberCodec.unsignedByte(paramArrayOfByte[paramInt2]));
				paramColumnDef.setScale(NumberCodec.unsignedByte(paramArrayOfByte[(paramInt2 + 1)]));
			}
			paramInt2 += 4;
		}
		// Bit 0 marks fixed length. Bit 2 marks auto-increment for INTEGER (4) and type 1118, and
		// bit 6 does so for type 1117.
		paramColumnDef.flags = paramArrayOfByte[paramInt2];
		paramColumnDef.fixedLength = ((paramColumnDef.flags & 0x1) != 0);
		if ((paramColumnDef.getSqlType() == 4) || (paramColumnDef.getSqlType() == 1118)) {
			paramColumnDef.setAutoIncrement((paramColumnDef.flags & 0x4) != 0);
		} else if (paramColumnDef.getSqlType() == 1117) {
			paramColumnDef.setAutoIncrement((paramColumnDef.flags & 0x40) != 0);
		}
		paramInt2++;
		if (AccessPage.isNonZero(paramInt)) {
			// Bit 0 sets compressedUnicode, and bit 5 sets extendedFlag.
			paramColumnDef.compressedUnicode = ((paramArrayOfByte[paramInt2] & 0x1) != 0);
			paramColumnDef.appendOnly = ((paramArrayOfByte[paramInt2] & 0x20) != 0);
			paramInt2++;
			paramInt2 += 4;
		}
		paramColumnDef.fixedOffset = NumberCodec.readInt(paramArrayOfByte, paramInt2, 2);
		paramInt2 += 2;
		// BIT (-7) columns keep size 0 regardless of the stored value.
		if (paramColumnDef.getSqlType() == -7) {
			paramColumnDef.setColumnSize(0);
		} else {
			paramColumnDef.setColumnSize(NumberCodec.readInt(paramArrayOfByte, paramInt2, 2));
		}
		paramInt2 += 2;
		// Every parsed column is reported as nullable (1, the JDBC columnNullable value).
		paramColumnDef.setNullability(1);
	}

	// Maps a requested JDBC column type onto the matching Access storage type and size.
	protected static void applyColumnType(int paramInt, ColumnDef paramColumnDef, ColumnDescriptor paramColumnDescriptor, String paramString)
			throws SQLException {
		// OTHER (1111) is resolved by type name: "Currency" becomes 1112, "OLE" becomes 1114 and
		// "GUID" becomes 1117. Any other name throws.
		if (paramColumnDescriptor.getSqlType() == 1111) {
			if ("Currency".equalsIgnoreCase(paramColumnDescriptor.getTypeName()))
				paramColumnDescriptor.setSqlType(1112);
			else if ("OLE".equalsIgnoreCase(paramColumnDescriptor.getTypeName()))
				paramColumnDescriptor.setSqlType(1114);
			else if ("GUID".equalsIgnoreCase(paramColumnDescriptor.getTypeName()))
				paramColumnDescriptor.setSqlType(1117);
			else
				throw com.dorlafen.global.ErrorUtil.create(
						"Access driver don't know the SQL type " + paramColumnDescriptor.getTypeName() + " of "
								+ paramColumnDescriptor.getColumnName(), 139264);
		} else if ((paramColumnDescriptor.getSqlType() == 2) || (paramColumnDescriptor.getSqlType() == 3)) {
			// NUMERIC or DECIMAL without a positive precision is stored as DOUBLE (8) instead.
			if (paramColumnDescriptor.getPrecision() <= 0) {
				paramColumnDescriptor.setSqlType(8);
			}

		}

		switch (paramColumnDescriptor.getSqlType()) {
		case 16:
		case -7:
			paramColumnDescriptor.setColumnSize(0);
			paramColumnDef.fixedLength = false;
			paramColumnDef.accessType = 1;
			break;
		case 1112:
			paramColumnDescriptor.setColumnSize(8);
			paramColumnDescriptor.setScale(4);
			paramColumnDef.accessType = 5;
			paramColumnDef.fixedLength = true;
			break;
		case -6:
		case 1115:
		case 1116:
			// No break: the code is rewritten to SMALLINT and falls into that case.
			paramColumnDescriptor.setSqlType(5);
		case 5:
			paramColumnDescriptor.setColumnSize(2);
			paramColumnDef.accessType = 3;
			paramColumnDef.fixedLength = true;
			break;
		case -5:
			// Below 5, BIGINT becomes NUMERIC with precision 20 and falls through to the numeric
			// case.
			if (paramInt >= 5) {
				paramColumnDescriptor.setColumnSize(8);
				paramColumnDef.accessType = 19;
				paramColumnDef.fixedLength = true;
				break;
			}
			paramColumnDescriptor.setSqlType(2);
			paramColumnDescriptor.setPrecision(20);
		case 3:
		case 2:
			// When isZero holds, numerics are stored as 8-byte doubles. Otherwise they are stored
			// as 17-byte type 16, with precision capped at 28 and scale clamped to 0..precision,
			// so precision 30 with scale 35 becomes 28 and 28.
			if (AccessPage.isZero(paramInt)) {
				paramColumnDescriptor.setColumnSize(8);
				paramColumnDef.accessType = 7;
				paramColumnDef.fixedLength = true;
			} else {
				paramColumnDescriptor.setColumnSize(17);
				if (paramColumnDescriptor.getPrecision() > 28) {
					paramColumnDescriptor.setPrecision(28);
				}
				if (paramColumnDescriptor.getScale() < 0) {
					paramColumnDescriptor.setScale(0);
				} else if (paramColumnDescriptor.getScale() > paramColumnDescriptor.getPrecision()) {
					paramColumnDescriptor.setScale(paramColumnDescriptor.getPrecision());
				}
				paramColumnDef.accessType = 16;
				paramColumnDef.fixedLength = true;
			}
			break;
		case 4:
			paramColumnDescriptor.setColumnSize(4);
			paramColumnDef.accessType = 4;
			paramColumnDef.fixedLength = true;
			break;
		case 7:
			paramColumnDescriptor.setColumnSize(4);
			paramColumnDef.accessType = 6;
			paramColumnDef.fixedLength = true;
			break;
		case 6:
		case 8:
			paramColumnDescriptor.setColumnSize(8);
			paramColumnDef.accessType = 7;
			paramColumnDef.fixedLength = true;
			break;
		case 1:
		case 12:
			paramColumnDef.accessType = 10;
			paramColumnDef.fixedLength = false;
			paramColumnDef.compressedUnicode = true;
			// When isNonZero holds, sizes count two bytes per character: 100 becomes 200, and
			// anything over 255 becomes 510, so the limit check below never rejects these.
			if (AccessPage.isNonZero(paramInt)) {
				if (paramColumnDescriptor.getColumnSize() > 255)
					paramColumnDescriptor.setColumnSize(510);
				else
					paramColumnDescriptor.setColumnSize(paramColumnDescriptor.getColumnSize() << 1);
			}
			break;
		case 1118:
			paramColumnDescriptor.setColumnSize(4);
			paramColumnDef.accessType = 18;
			paramColumnDef.fixedLength = true;
			break;
		case 93:
		case 92:
		case 91:
			paramColumnDescriptor.setColumnSize(8);
			paramColumnDef.accessType = 8;
			paramColumnDef.fixedLength = true;
			break;
		case 1117:
			paramColumnDescriptor.setColumnSize(16);
			paramColumnDef.accessType = 15;
			paramColumnDef.fixedLength = true;
			break;
		case 1111:
		case 1113:
			// No break: the code falls into the OLE case as 1114.
			paramColumnDescriptor.setSqlType(1114);
		case -4:
		case 1114:
		case 2000:
		case 2004:
			paramColumnDescriptor.setColumnSize(0);
			paramColumnDef.accessType = 11;
			paramColumnDef.fixedLength = false;
			break;
		case 1132:
		case 1133:
		case 1134:
		case 2005:
		case 2009:
		case -1:
			paramColumnDescriptor.setColumnSize(0);
			paramColumnDef.accessType = 12;
			paramColumnDef.compressedUnicode = true;
			paramColumnDef.fixedLength = false;
			break;
		case 2003:
			paramColumnDescriptor.setColumnSize(0);
			paramColumnDef.accessType = 12;
			paramColumnDef.compressedUnicode = true;
			paramColumnDef.fixedLength = false;
			break;
		// Binary columns keep the requested size, and the limit check below still applies.
		case -3:
		case -2:
			paramColumnDef.accessType = 9;
			paramColumnDef.fixedLength = true;
			break;
		default:
			throw com.dorlafen.global.ErrorUtil.create(paramColumnDescriptor.getColumnName() + " has an unsupported SQL type:"
					+ paramColumnDescriptor.getSqlTypeName(), 139264);
		}

		// The maximum size is 510 when isNonZero holds and 255 otherwise; larger sizes throw.
		int i = 510;
		if (!AccessPage.isNonZero(paramInt)) {
			i = 255;
		}
		if (paramColumnDescriptor.getColumnSize() > i) {
			throw com.dorlafen.global.ErrorUtil.create(
					paramColumnDescriptor.getColumnName() + " has a" + " too long column size " + paramColumnDescriptor.getColumnSize()
							+ ".", 139264);
		}

		// This runs after all adjustments, so paramColumnDef receives the final type, size and
		// scale.
		paramColumnDef.copyFrom(paramColumnDescriptor);
		paramColumnDef.setLabel(paramColumnDescriptor.getColumnName());
	}
}
