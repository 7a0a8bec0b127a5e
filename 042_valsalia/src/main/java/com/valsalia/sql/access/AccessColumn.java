/*
 * Translates between the file's one-byte column type codes and JDBC type numbers, and reads and
 * writes column definitions in that form. readColumnHeader decodes a column's header bytes into a
 * ColumnDef, and the field positions move with the format flags in mode. applyColumnDef goes the
 * other way: it normalizes a requested TypedColumn's type, length, precision and scale, then
 * copies the result into a ColumnDef. Each instance keeps the ColumnDef it was built from, and
 * clone and copyFrom carry that reference over.
 */
package com.valsalia.sql.access;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnBase;
import com.valsalia.sql.ColumnValue;
import com.valsalia.sql.SessionContext;
import com.valsalia.sql.TypedColumn;
import com.valsalia.sql.common.RecordSetContext;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;
import java.sql.Types;

/**
 * An instance means a column within the MS Access database file.
 */
final class AccessColumn extends ColumnBase {
	/**
	 * Definition of the column as read from or written to the table header.
	 */
	transient ColumnDef column;

	/**
	 * Format flags of the database file.
	 */
	protected int mode;

	/**
	 * The base class receives the ColumnDef's owner and the name that ColumnDef.resolveName
	 * derives from expression, and the same ColumnDef object is then kept in column.
	 */
	protected AccessColumn(final SessionContext session,
			final int ordinal,
			final RecordSetContext context,
			final ColumnDef columnDef, final String expression) {
		super(session, ordinal, context, columnDef.owner, columnDef.resolveName(expression), columnDef,
				expression);
		column = columnDef;
	}

	@Override
	public int getDisplaySize() {
		// Type 12 is VARCHAR. Under JetFormat.isJet4(mode), applyColumnDef stores text lengths as
		// two bytes per character, so halving gives characters back: a stored 510 shows as 255.
		if (getSqlType() == 12 && JetFormat.isJet4(mode))
			return getLength() / 2;
		// column is null on an instance made by the private constructor until copyFrom runs, and
		// in that case the base class answers.
		if (column == null)
			return super.getDisplaySize();
		return column.getDisplaySize();
	}

	private AccessColumn() {
		// private is for clone()
	}

	@Override
	public Object clone() {
		// An empty instance is filled by copyFrom, so the clone shares this column's ColumnDef
		// object instead of getting its own copy.
		AccessColumn col = new AccessColumn();
		col.copyFrom(this);
		return col;
	}

	protected boolean isText() {
		return getSqlType() == TYPE_TEXT;
	}

	@Override
	public void copyFrom(final ColumnValue col) {
		super.copyFrom(col);
		// The cast requires col to be an AccessColumn; any other ColumnValue throws
		// ClassCastException after the base state has already been copied.
		column = ((AccessColumn) col).column;
	}

	/**
	 * One-byte type codes, as read from the first byte of a column header by readColumnHeader and
	 * stored into ColumnDef.typeCode by applyColumnDef.
	 */
	final static byte TYPE_BIT = 1;
	final static byte TYPE_YESNO = 2;
	final static byte TYPE_SHORT = 3;
	final static byte TYPE_INT = 4;
	final static byte TYPE_CURRENCY = 5;
	final static byte TYPE_FLOAT = 6;
	final static byte TYPE_DOUBLE = 7;
	final static byte TYPE_DATETIME = 8;
	final static byte TYPE_BINARY = 9;
	final static byte TYPE_TEXT = 10;
	final static byte TYPE_OLE = 11;
	final static byte TYPE_MEMO = 12;
	final static byte TYPE_CODE_13 = 13;
	final static byte TYPE_CODE_14 = 14;
	final static byte TYPE_GUID = 15;
	final static byte TYPE_NUMERIC = 16;
	final static byte TYPE_CODE_17 = 17;
	final static byte TYPE_CODE_18 = 18;
	final static byte TYPE_CODE_19 = 19;
	final static byte TYPE_CODE_20 = 20;
	final static byte TYPE_CODE_21 = 21;
	final static byte TYPE_CODE_22 = 22;

	/** Convert an Access data type to a JDBC data type */
	protected final static int toSqlType(byte typeCode) {
		// Several codes collapse: 9, 13, 14 and 19 to 22 all give VARBINARY, while 11 and 17 both
		// give 1114. An unknown code gives -80298029, which fromSqlType rejects with an
		// SQLException.
		switch (typeCode) {
		case TYPE_BIT:
			return Types.BIT;
		case TYPE_YESNO:
			return 1116;
		case TYPE_SHORT:
			return Types.SMALLINT;
		case TYPE_INT:
			return Types.INTEGER;
		case TYPE_CURRENCY:
			return 1112;
		case TYPE_FLOAT:
			return Types.REAL;
		case TYPE_DOUBLE:
			return Types.DOUBLE;
		case TYPE_DATETIME:
			return Types.TIMESTAMP;
		case TYPE_BINARY:
		case TYPE_CODE_13:
		case TYPE_CODE_14:
		case TYPE_CODE_19:
		case TYPE_CODE_20:
		case TYPE_CODE_21:
		case TYPE_CODE_22:
			return Types.VARBINARY;
		case TYPE_TEXT:
			return Types.VARCHAR;
		case TYPE_OLE:
		case TYPE_CODE_17:
			return 1114;
		case TYPE_MEMO:
			return Types.LONGVARCHAR;
		case TYPE_GUID:
			return 1117;
		case TYPE_NUMERIC:
			return Types.NUMERIC;
		case TYPE_CODE_18:
			return 1118;
		default:
			return -80298029;
		}
	}

	/** Convert a JDBC data type to an Access data type */
	protected static byte fromSqlType(int sqlType)
			throws SQLException {
		// Not an exact inverse of toSqlType: BIGINT, NUMERIC and DECIMAL all give TYPE_DOUBLE, so
		// a NUMERIC reads back as DOUBLE, and TINYINT reads back as SMALLINT.
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return TYPE_BIT;
		case Types.TINYINT:
		case Types.SMALLINT:
			return TYPE_SHORT;
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return TYPE_DOUBLE;
		case Types.LONGVARBINARY:
		case 1114:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
			return TYPE_OLE;
		case Types.VARBINARY:
		case Types.BINARY:
			return TYPE_BINARY;
		case Types.LONGVARCHAR:
		case Types.CLOB:
			return TYPE_MEMO;
		case Types.CHAR:
		case Types.VARCHAR:
			return TYPE_TEXT;
		case Types.INTEGER:
			return TYPE_INT;
		case Types.FLOAT:
		case Types.DOUBLE:
			return TYPE_DOUBLE;
		case Types.REAL:
			return TYPE_FLOAT;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return TYPE_DATETIME;
		case 1112:
			return TYPE_CURRENCY;
		case 1117:
			return TYPE_GUID;
		case 1118:
			return TYPE_CODE_18;
		default:
			throw SQLState.SQLException("kkd has an unsupported SQL type:" + SqlTypes.typeName(sqlType, false),
					139264);
		}
	}

	protected final static boolean isLongType(int sqlType) {
		// True for the types that toSqlType gives for TYPE_MEMO, TYPE_OLE and TYPE_CODE_17;
		// readColumnHeader copies the result into ColumnDef.longData.
		return sqlType == Types.LONGVARCHAR
				|| sqlType == 1114
				|| sqlType == Types.LONGVARBINARY;
	}

	// ------------------------------------------------------- READ-AND-APPLY

	/**
	 * Reads the properties of a column from its header bytes in the table
	 * definition.
	 * 
	 * @exception SQLException
	 *                Column type is out-of-range.
	 */
	protected static void readColumnHeader(int mode, ColumnDef def, byte[] bytes,
			int offset) throws SQLException {
		// offset is a local copy, so the caller's position does not move. With neither format flag
		// the fields span 16 bytes; JetFormat.isJet4 alone adds 9 bytes, for 25; isJet5 uses 6
		// bytes where the other layout has a 4-byte precision and scale block.
		def.typeCode = bytes[offset++];
		def.setSqlType(toSqlType(def.typeCode));
		if (JetFormat.isJet4(mode)) {
			offset += 4;
		}
		def.columnNumber = ByteCodec.toUnsigned(bytes[offset++]);
		offset++;
		def.variableOffset = ByteCodec.readInt(bytes, offset, 2);
		offset += 2;
		def.columnIndex = ByteCodec.readInt(bytes, offset, 2);
		offset += 2;
		if (JetFormat.isJet5(mode)) {
			offset += 2;
			if (def.getSqlType() == 2) {
				def.setLength(17);
				def.setScale(ByteCodec.toUnsigned(bytes[offset]));
				def.setLength(ByteCodec.toUnsigned(bytes[offset + 1]));
			}
			offset += 2;
			offset += 2;
		} else {
			// Sql type 2 is NUMERIC. Its length is fixed at 17 and the next two bytes give
			// precision, then scale; for any other type these four bytes are skipped unread.
			if (def.getSqlType() == 2) {
				def.setLength(17);
				def.setPrecision(ByteCodec.toUnsigned(bytes[offset]));
				def.setScale(ByteCodec.toUnsigned(bytes[offset + 1]));
			}
			offset += 4; // Precision and scale
		}
		// Bit 1 marks fixed length. Autoincrement comes from bit 4 for INTEGER or 1118, and from
		// bit 0x40 for 1117; for example, flags 0x05 on an INTEGER column set both fixedLength and
		// autoIncrement.
		def.flags = bytes[offset];
		def.fixedLength = (def.flags & 1) != 0;
		if (def.getSqlType() == 4
				|| def.getSqlType() == 1118) {
			def.setAutoIncrement((def.flags & 4) != 0);
		} else if (def.getSqlType() == 1117) {
			def.setAutoIncrement((def.flags & 0x40) != 0);
		}
		offset += 1;
		if (JetFormat.isJet4(mode)) {
			// Only under isJet4 is there a second flag byte: bit 1 sets textual and bit 0x20 sets
			// attributeFlag, and 4 skipped bytes follow it.
			def.textual = ((bytes[offset] & 1) != 0);
			def.attributeFlag = ((bytes[offset] & 0x20) != 0);
			offset += 1;
			offset += 4;
		}
		def.fixedOffset = ByteCodec.readInt(bytes, offset, 2);
		offset += 2;
		// BIT gets length 0 whatever the two stored length bytes hold, matching applyColumnDef.
		// The offset still advances past those bytes.
		if (def.getSqlType() == Types.BIT)
			def.setLength(0);
		else
			def.setLength(ByteCodec.readInt(bytes, offset, 2));
		offset += 2;
		def.setNullable(1);
		def.longData = isLongType(def.getSqlType());
	}

	/** Verify a column definition and apply it to a ColumnDef instance */
	protected static void applyColumnDef(int mode, ColumnDef def, TypedColumn col, String tblName)
			throws SQLException {
		// col is changed in place, so the caller sees its rewritten type, length, precision and
		// scale. OTHER is resolved by type name, ignoring case, to 1112, 1114 or 1117; any other
		// name throws.
		if (col.getSqlType() == Types.OTHER) {
			if ("Currency".equalsIgnoreCase(col.getTypeName()))
				col.setSqlType(1112);
			else if ("OLE".equalsIgnoreCase(col.getTypeName()))
				col.setSqlType(1114);
			else if ("GUID".equalsIgnoreCase(col.getTypeName()))
				col.setSqlType(1117);
			else
				throw SQLState.SQLException("Access driver don't know the SQL type "
						+ col.getTypeName() + " of " + col.getColumnName(),
						139264);
		} else if ((col.getSqlType() == Types.NUMERIC || col.getSqlType() == Types.DECIMAL)
				&& col.getPrecision() <= 0) {
			col.setSqlType(Types.DOUBLE);
		}
		/*
		 * Map the SQL type to an Access type and let the column definition
		 * reflect this.
		 */
		switch (col.getSqlType()) {
		case Types.BIT:
		case Types.BOOLEAN:
			col.setLength(0);
			def.fixedLength = false;
			def.typeCode = TYPE_BIT;

			break;

		// These three codes become SMALLINT and fall through into the SMALLINT case, which stores
		// a 2-byte TYPE_SHORT.
		case Types.TINYINT:
		case 1115:
		case 1116:
			col.setSqlType(Types.SMALLINT);

		case Types.SMALLINT:
			col.setLength(2);
			def.typeCode = TYPE_SHORT;
			def.fixedLength = true;

			break;

		// BIGINT becomes NUMERIC with precision 20 and falls through, so outside isJet5 it is
		// stored as a 17-byte TYPE_NUMERIC.
		case Types.BIGINT:
			col.setSqlType(Types.NUMERIC);
			col.setPrecision(20);

		case Types.NUMERIC:
		case Types.DECIMAL:
			// Under isJet5 every numeric becomes an 8-byte TYPE_DOUBLE, and the clamping of
			// precision and scale below is skipped.
			if (JetFormat.isJet5(mode)) {
				col.setLength(8);
				def.typeCode = TYPE_DOUBLE;
				def.fixedLength = true;
				break;
			}

			col.setLength(17);

			// Precision is capped at 28 and scale is kept between 0 and the precision. For
			// example, NUMERIC(30,35) becomes precision 28, scale 28, and a missing scale becomes
			// 0.
			if (col.getPrecision() > 28)
				col.setPrecision(28);
			if (col.getScale() < 0) // If it is not specified, assume it is 0
				col.setScale(0);
			else if (col.getScale() > col.getPrecision())
				col.setScale(col.getPrecision());
			def.typeCode = TYPE_NUMERIC;
			def.fixedLength = true;

			break;

		case Types.OTHER:
		// 1113 is rewritten to 1114 and falls into the next case, which stores long binary as a
		// variable-length TYPE_OLE with length 0.
		case 1113:
			col.setSqlType(1114);

		case Types.LONGVARBINARY:
		case 1114:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
			col.setLength(0);
			def.typeCode = TYPE_OLE;
			def.fixedLength = false;
			def.longData = true;

			break;

		case Types.VARBINARY:
		case Types.BINARY:
			// The requested binary length is kept as given and is checked only against the limit
			// after the switch.
			def.typeCode = TYPE_BINARY;
			def.fixedLength = true;

			break;

		case Types.LONGVARCHAR:
		case Types.CLOB:
			col.setLength(0);
			def.typeCode = TYPE_MEMO;
			def.textual = true;
			def.fixedLength = false;
			def.longData = true;

			break;

		case Types.CHAR:
		case Types.VARCHAR:
			def.typeCode = TYPE_TEXT;
			def.fixedLength = false;
			def.textual = true;
			// Under isJet4, text lengths are in bytes, two per character: 100 characters become
			// 200 and anything over 255 becomes 510. A byte length of 101 is rounded up to 102.
			// Without isJet4 the length is left unchanged.
			if (JetFormat.isJet4(mode))
				if (col.lengthInChars) {
					if (col.getLength() > 255) {
						col.setLength(510);
					} else {
						col.setLength(col.getLength() << 1); // Multiplied by 2
					}
				} else {
					if (col.getLength() % 2 != 0)
						col.setLength(col.getLength() + 1);
				}

			break;

		case Types.INTEGER:
			col.setLength(4);
			def.typeCode = TYPE_INT;
			def.fixedLength = true;
			break;

		case Types.FLOAT:
		case Types.DOUBLE:
			col.setLength(8);
			def.typeCode = TYPE_DOUBLE;
			def.fixedLength = true;
			break;

		case Types.REAL:
			col.setLength(4);
			def.typeCode = TYPE_FLOAT;
			def.fixedLength = true;
			break;

		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			col.setLength(8);
			def.typeCode = TYPE_DATETIME;
			def.fixedLength = true;
			break;

		case 1112:
			col.setLength(8);
			col.setScale(4);
			def.typeCode = TYPE_CURRENCY;
			def.fixedLength = true;
			break;

		case 1117:
			col.setLength(16);
			def.typeCode = TYPE_GUID;
			def.fixedLength = true;
			break;

		case 1118:
			col.setLength(4);
			def.typeCode = TYPE_CODE_18;
			def.fixedLength = true;
			break;

		default:
			throw SQLState.SQLException(col.getColumnName() + " has an unsupported SQL type:"
					+ SqlTypes.typeName(col.getSqlType(), false), 139264);
		}
		// This limit applies to every type: 510 under isJet4, otherwise 255. So BINARY(300) is
		// rejected without isJet4, and a 511-byte text length, rounded up to 512, is rejected with
		// it.
		int maxColumnSize = JetFormat.isJet4(mode) ? 510 : 255;
		if (col.getLength() > maxColumnSize)
			throw SQLState.SQLException(col.getColumnName()
					+ " has a too long column size " + col.getLength()
					+ ".", 139264);
		// setName runs after assign, so the ColumnDef takes col's column name whatever assign
		// stored.
		def.assign(col);
		def.setName(col.getColumnName()); // Overwrite name
	}
}
