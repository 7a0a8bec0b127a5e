/*
 * Maps single-byte DBF field type codes to java.sql.Types values, and a ColumnDefinition back to a
 * DBF field. The constructor wraps a DbfField and decodes its stored default with the column's
 * encoding. toSqlType and isKnownType classify a type byte using the null-flag setting and the
 * code page. defineColumn runs three steps in order: resolve the SQL type, collapse types that
 * have no DBF code onto ones that do, then fill in length, precision, scale, the field's type
 * byte, its flags and its encoded name. adjustPadding and getDisplaySize each add one position in
 * specific cases.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ExceptionFactory;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.ColumnMeta;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.SQLException;
import java.sql.Types;

final class DbfColumnMeta extends ColumnMeta {

	/**
	 * The field descriptor this column was built from; copyFrom shares it by reference rather than
	 * duplicating it.
	 */
	transient DbfField fieldInfo;

	protected DbfColumnMeta(BaseConnection connection, int schemaIndex,
			com.valsalia.msg.MetaChangeListener metaSetChangeListener, DbfField column, String encoding) {
		// The super constructor receives the field's record offset and its display name, decoded
		// with the same encoding used for the default.
		super(connection, schemaIndex, metaSetChangeListener, column.recordOffset, column
				.toDisplayString(encoding), column, encoding);

		fieldInfo = column;

		// A default is set only when the field carries default bytes; otherwise the column keeps
		// whatever the super constructor left.
		if(column.defaultBytes!=null)
			setDefaultValue(com.dorlafen.global.StringCodec.decode(column.defaultBytes, encoding));
	}

    @Override
    public void copyFrom(ColumnDescriptor c) {
        super.copyFrom(c);
        // fieldInfo is replaced only when the source is also a DbfColumnMeta. Otherwise this column
        // keeps its own.
        if(c instanceof DbfColumnMeta) {
            this.fieldInfo = ((DbfColumnMeta)c).fieldInfo;
        }
    }

	/**
	 * Returns true only for the listed type bytes. 'B' counts only with null flags or code page
	 * 139, and 'V' only when sqlTypeLen exceeds 4 and the code page is not 50, so 'V' with length
	 * 4 returns false.
	 */
	protected final static boolean isKnownType(byte type, boolean nullFlags,
			short codePage, int sqlTypeLen) {
		return type == 'M'
				|| type == 'G'
				|| type == 'P'
				|| type == '0'
				|| type == 'W'
				|| (type == 'B' && (nullFlags || codePage == 139))
				|| (type == 'V' && sqlTypeLen > 4 && codePage != 50)
				|| type == 'J'
				|| type == 'j'
				|| type == 'X' || type == 'A';

	}

	/**
	 * Lower-case c, d, f, n and l map like their upper-case forms. Any byte not listed yields
	 * -80298029, the same value DbfIndexFile uses to mean an unresolved key type.
	 */
	protected final static int toSqlType(byte type, boolean nullFlags,
			short codePage) {
		switch (type) {
		case '+':
		case 'I':
			return Types.INTEGER;
		case '0':
			return Types.LONGVARBINARY;
		case '1':
			return Types.VARBINARY;
		case '2':
			return Types.BINARY;
		case '@':
		case 'T':
			return Types.TIMESTAMP;
		case 'A':
			return Types.ARRAY;
		case 'B':
			// 'B' reads as DOUBLE only when null flags are off and the code page is not 139;
			// otherwise it is LONGVARBINARY.
			return !nullFlags && codePage != 139 ? Types.DOUBLE : Types.LONGVARBINARY;
		case 'C':
		case 'c':
			switch (codePage) {
			case 50:
				return Types.CHAR;
			default:
				return Types.VARCHAR;
			}
		case 'D':
		case 'd':
			return Types.DATE;
		case 'F':
		case 'N':
		case 'f':
		case 'n':
			return Types.NUMERIC;
		case 'G':
			return Types.JAVA_OBJECT;
		case 'J':
			return 1132;
		case 'L':
		case 'l':
			return Types.BIT;
		case 'M':
			return Types.LONGVARCHAR;
		case 'O':
			return Types.DOUBLE;
		case 'P':
			return 1113;
		case 'Q':
			return Types.VARBINARY;
		case 'V':
			switch (codePage) {
			case 50:
				return Types.VARCHAR;
			default:
				return Types.LONGVARCHAR;
			}
		case 'W':
			return Types.BLOB;
		case 'X':
			return Types.SQLXML;
		case 'Y':
			return 1112;
		case 'j':
			return 1133;
		default:
			return -80298029;
		}
	}

	protected static void defineColumn(DbfField field, ColumnDefinition column,
			boolean fourByteReal, boolean longIntegerType,
			boolean dbaseIII, boolean fourByteInteger, String encoding)
			throws SQLException {
		// Map SQLTypeName to SQLType
		if (column.getSqlType() == Types.OTHER) {
			// Types.OTHER is resolved by type name, ignoring case; any name other than the two
			// handled throws SQLException code 139264.
			if ("Currency".equalsIgnoreCase(column.getTypeName()))
				column.setSqlType(1112);
			else if ("Graphics".equalsIgnoreCase(column.getTypeName()))
				column.setSqlType(1113);
			else
				throw ExceptionFactory.create(
						"DBF driver don't know the SQL type "
								+ column.getTypeName() + " of "
								+ column.getName(),
						139264);
		} else if ((column.getSqlType() == Types.NUMERIC || column.getSqlType() == Types.DECIMAL)
				&& column.getPrecision() <= 0) {
			// A NUMERIC or DECIMAL without positive precision becomes DOUBLE, so it takes the
			// 8-byte binary branch below instead of an 'N' field of length zero or less.
			column.setSqlType(Types.DOUBLE);
		}

		// normalize SQL types that have no DBF field type of their own
		switch (column.getSqlType()) {
		// These cases deliberately fall through into INTEGER. For example, SMALLINT with dbaseIII
		// set and fourByteReal off becomes NUMERIC with precision 11, and later an 'N' field of
		// length 11 and scale 0.
		case Types.TINYINT:
		case Types.SMALLINT:
		case 1115:
		case 1116:
            column.setSqlType(Types.INTEGER);
		case Types.INTEGER:
            if (!fourByteReal && dbaseIII) {
                column.setSqlType(Types.NUMERIC);
            	column.setLength(11);
            	column.setPrecision(11);
			}
			break;
		// BIGINT always ends up as an 'N' field 20 digits wide with scale 0.
		case Types.BIGINT:
            column.setSqlType(Types.NUMERIC);
            column.setLength(20);
            column.setPrecision(20);
			break;
		case Types.TIME:
            column.setSqlType(Types.TIMESTAMP);
			break;
		case 1114:
		case 1117:
		case 1118:
			column.setSqlType(Types.BLOB);
			break;
		default:
			break;
		}

		// choose the DBF field type
		switch (column.getSqlType()) {
		case Types.BIT:
		case Types.BOOLEAN:
			column.setLength(1);
			field.flags = (byte) 'L';
			break;
		case Types.LONGVARBINARY:
			// Types stored by reference get length 4 when longIntegerType is set and 10 otherwise;
			// the memo, picture and general branches below use the same rule.
			if(longIntegerType)
				column.setLength(4);
			else
				column.setLength(10);
			if(fourByteReal)
				field.flags = (byte) 'B';
			else
				field.flags = (byte) '0';
			field.nullable2 = true;
			field.primaryKey = true;
			break;
		case Types.VARBINARY:
			if(column.getLength() > 255)
				column.setLength(255);
			field.flags = (byte) '1';
			field.primaryKey = true;
			break;
		case Types.BINARY:
			if(column.getLength() > 255)
				column.setLength(255);
			field.flags = (byte) '2';
			field.primaryKey = true;
			break;
		case Types.LONGVARCHAR:
		case Types.CLOB:
			if(longIntegerType)
				column.setLength(4);
			else
				column.setLength(10);
			field.flags = (byte) 'M';
			field.nullable2 = true;
			field.primaryKey = true;
			break;
		case Types.CHAR:
		case Types.VARCHAR:
			// Over 255 characters, dbaseIII allows up to 1024 and other layouts cap at 255; a
			// request for 2000 gives 1024 or 255.
			if(column.getLength() > 255) {
				if(dbaseIII) {
					if(column.getLength() > 1024)
						column.setLength(1024);
				} else {
					column.setLength(255);
				}
			}
			field.flags = (byte)'C';
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			// Length is the precision, plus one when there is a scale. Precision 12 and scale 2
			// give length 13, and a scale above the precision is lowered to the precision.
			if (column.getScale() <= 0) {
				column.setScale(0);
				column.setLength(column.getPrecision());
			} else {
				if(column.getScale()>column.getPrecision()) {
					column.setScale(column.getPrecision());
				}
				column.setLength(column.getPrecision() + 1);
			}

			// Widths over 20 are capped. Precision 25 and scale 0 give length 20 and precision 20;
			// precision 25 and scale 5 give length 20, precision 19 and scale 5.
			if (column.getLength() > 20) {
				column.setLength(20);
				if (column.getScale() == 0) {
					column.setPrecision(20);
				} else {
					column.setPrecision(19);
				}

				if (column.getScale() > column.getPrecision()) {
					column.setScale(column.getPrecision());
				}

			}
			field.flags = column.getSqlType() == Types.NUMERIC ? (byte) 'N' : (byte)'F';
			break;
		case Types.INTEGER:
			column.setLength(4);
			field.flags = (byte) 'I';
			field.primaryKey = true;
			break;
		// Falls through on purpose. Without fourByteReal, DOUBLE and FLOAT both reach the REAL
		// branch and become an 8-byte 'B' field; with fourByteReal, DOUBLE becomes 'O' and FLOAT
		// becomes NUMERIC 'F' with length 10, precision 9 and scale 3.
		case Types.DOUBLE:
			if(fourByteReal) {
				column.setLength(8);
				field.flags = (byte) 'O';
				break;
			}
		case Types.FLOAT:
			if(fourByteReal) {
				column.setSqlType(Types.NUMERIC);
				field.flags = (byte) 'F';
				column.setLength(10);
				column.setPrecision(9);
				column.setScale(3);
				break;
			}
		case Types.REAL:
			column.setLength(8);
			if(fourByteReal)
				field.flags = (byte) 'O';
			else
				field.flags = (byte) 'B';
			field.primaryKey = true;
			// decimalCount is copied only for scales from 0 to 18; other scales leave the field's
			// value unchanged.
			if(column.getScale() >= 0 && column.getScale() <= 18)
				field.decimalCount = column.getScale();
			break;
		case Types.DATE:
			column.setLength(8);
			field.flags = (byte) 'D';
			break;
		case Types.TIMESTAMP:
			column.setLength(8);
			if(fourByteReal)
				field.flags = (byte) '@';
			else
				field.flags = (byte) 'T';
			field.primaryKey = true;
			break;
		case 1112:
			column.setLength(8);
			column.setScale(4);
			field.flags = (byte) 'Y';
			field.primaryKey = true;
			break;
		case 1113:
			if(longIntegerType)
				column.setLength(4);
			else
				column.setLength(10);
			field.flags = (byte) 'P';
			field.nullable2 = true;
			field.primaryKey = true;
			break;
		case 1132:
		case 1133:
			column.setLength(4);
			field.flags = column.getSqlType() == 1133 ? (byte) 'j' : (byte) 'J';
			field.nullable2 = true;
			field.primaryKey = true;
			break;
		case Types.JAVA_OBJECT:
		case Types.BLOB:
			if(longIntegerType)
				column.setLength(4);
			else
				column.setLength(10);
			field.flags = (byte) 'G';
			field.nullable2 = true;
			field.primaryKey = true;
			break;
		case Types.ARRAY:
			column.setLength(4);
			field.flags = (byte) 'A';
			field.nullable2 = true;
			field.primaryKey = true;
			break;
		case Types.SQLXML:
			column.setLength(4);
			field.flags = (byte) 'X';
			field.nullable2 = true;
			field.primaryKey = true;
			break;
		default:
			// This is reached by any SQL type left over after normalization, such as NULL or
			// DISTINCT.
			throw ExceptionFactory.create(
					column.getName() + " has an unsupported SQL type:" + column.getTypeDescription(),
					139264);
		}

		// applyColumn runs after the type byte and flags are set and after every length or
		// precision adjustment. The name is upper-cased unless fourByteInteger is set, then
		// encoded with the table encoding.
		field.applyColumn(column);
		String columnName = column.getName();
		if(!fourByteInteger) columnName = columnName.toUpperCase();
		field.nameBytes = com.dorlafen.global.StringCodec.encode(columnName, encoding);
	}

	@Override
	public int adjustPadding(int padding) throws SQLException {
		int maxn = super.adjustPadding(padding);
		// One extra position is added only when the superclass reports positive padding and the
		// field has a default.
		if (maxn > 0 && fieldInfo.hasDefault)
			maxn++;
		return maxn;
	}

    @Override
    public int getDisplaySize() {
		switch (getColumnType()) {
		case Types.NUMERIC:
		case Types.DECIMAL:
			// Numeric and decimal columns report one position more than their column size; every
			// other type reports the size itself.
			return getColumnSize() + 1;
		default:
			return getColumnSize();
		}
	}

}
