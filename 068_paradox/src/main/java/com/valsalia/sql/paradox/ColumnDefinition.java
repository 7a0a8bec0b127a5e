package com.valsalia.sql.paradox;

import com.valsalia.global.Crypto;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.DataColumn;
import com.valsalia.sql.FieldHint;
import com.valsalia.sql.TableStream;
import com.valsalia.sql.common.ColumnResolver;
import com.valsalia.sql.common.TypeNames;

import java.sql.Types;

/**
 * A column in a paradox table.
 */
final class ColumnDefinition extends DataColumn {

	/**
	 * Paradox column descriptor
	 */
	transient ParadoxColumn descriptor;
	

	// Paradox field types
	static final byte TYPE_ALPHA          = (byte)0x01;
	static final byte TYPE_DATE           = (byte)0x02;
	static final byte TYPE_SHORT          = (byte)0x03;
	static final byte TYPE_INTEGER        = (byte)0x04;
	static final byte TYPE_CURRENCY       = (byte)0x05;
	static final byte TYPE_NUMBER         = (byte)0x06;
	static final byte TYPE_LOGICAL        = (byte)0x09;
	static final byte TYPE_MEMO           = (byte)0x0C;
	static final byte TYPE_BLOB           = (byte)0x0D;
	static final byte TYPE_FORMATTED_MEMO = (byte)0x0E;
	static final byte TYPE_OLE            = (byte)0x0F;
	static final byte TYPE_GRAPHIC        = (byte)0x10;
	static final byte TYPE_TIME           = (byte)0x14;
	static final byte TYPE_TIMESTAMP      = (byte)0x15;
	static final byte TYPE_AUTOINC        = (byte)0x16;
	static final byte TYPE_BCD            = (byte)0x17;
	static final byte TYPE_BYTES          = (byte)0x18;

	/**
	 * Constructor
	 */
	protected ColumnDefinition(TableStream stream, int columnNumber,
			ColumnResolver instance, ParadoxColumn descr,
			String dbHost) {
		// Column data passes through Crypto.transform with the host before the superclass receives
		// it.
		super(stream, columnNumber, instance, descr.decimals,
				Crypto.transform(descr.data, dbHost), descr,
				dbHost);
		descriptor = descr;
	}
	
	private ColumnDefinition(){}
	
	@Override
	protected Object clone() {
		// The copy goes through copyFrom, so it refers to the same descriptor object.
		ColumnDefinition columnDefinition=new ColumnDefinition();
		columnDefinition.copyFrom(this);
		return columnDefinition;
	}
	
	@Override
	public void copyFrom(ColumnInfo column){
		super.copyFrom(column);
		// The argument must be a ColumnDefinition, or the cast throws ClassCastException.
		descriptor=((ColumnDefinition)column).descriptor;
	}

	/**
	 * initColumn sets isKey from this test.
	 */
	protected final static boolean isLargeType(byte fieldType) {
		return fieldType == TYPE_MEMO ||
		fieldType == TYPE_FORMATTED_MEMO ||
		fieldType == TYPE_BLOB ||
		fieldType == TYPE_OLE ||
		fieldType == TYPE_GRAPHIC;
	}

	/**
	 * Translate column type to SQL type.
	 */
	protected final static int toSqlType(byte fieldType) {
		switch (fieldType) {
		case TYPE_LOGICAL:
			return Types.BIT;
		case TYPE_NUMBER:
			return Types.DOUBLE;
		case TYPE_CURRENCY:
			// 1112, 1113 and 1114 are driver codes for currency, graphic and OLE, the same codes
			// setupColumn assigns from type names.
			return 1112;
		case TYPE_OLE:
			return 1114;
		case TYPE_GRAPHIC:
			return 1113;
		case TYPE_SHORT:
			return Types.SMALLINT;
		case TYPE_INTEGER:
		case TYPE_AUTOINC:
			return Types.INTEGER;
		case TYPE_DATE:
			return Types.DATE;
		case TYPE_ALPHA:
			return Types.VARCHAR;
		case TYPE_MEMO:
		case TYPE_FORMATTED_MEMO:
			return Types.LONGVARCHAR;
		case TYPE_BYTES:
			return Types.VARBINARY;
		case TYPE_BLOB:
			return Types.LONGVARBINARY;
		case TYPE_TIME:
			return Types.TIME;
		case TYPE_BCD:
			return Types.NUMERIC;
		case TYPE_TIMESTAMP:
			return Types.TIMESTAMP;
		default:
			// An unknown field type yields this sentinel instead of an exception.
			return -80298029;
		}
	}

	/**
	 * Validate column and Initialize ParadoxTableFile column.
	 * @param column Paradox column to initialize
	 * @param columnHint The requested column definition.
	 * @param blobFileName Used with the column name to build the column's stored name.
	 * @throws java.sql.SQLException If there's a problem.
	 */
	protected static void setupColumn (
			ParadoxColumn       column,
			FieldHint columnHint,
			String           blobFileName
	) throws java.sql.SQLException {
		// Types.OTHER is resolved by type name first. Any name other than Currency, Graphics or
		// OLE is rejected.
		if (columnHint.getSqlType() == Types.OTHER) {
			if ("Currency".equalsIgnoreCase (columnHint.getTypeName()))
			{
				columnHint.setSqlType(1112);
			} else if ("Graphics".equalsIgnoreCase (columnHint.getTypeName()))
			{
				columnHint.setSqlType(1113);
			} else {
				if (!"OLE".equalsIgnoreCase (columnHint.getTypeName())) {
					throw SQLState.SQLException("Paradox driver don't know the SQL type "
							+ columnHint.getTypeName() + " of "
							+ columnHint.getName(),
	                        139264);
				}
				columnHint.setSqlType(1114);
			}
		}

		// This runs before the switch so the DOUBLE case below handles the rewritten type.
		if (
				((columnHint.getSqlType () == Types.NUMERIC) ||
						(columnHint.getSqlType () == Types.DECIMAL)) &&
						(columnHint.getPrecision() <= 0)
		)
		{
			// without a precision the value is kept as a double
			columnHint.setSqlType(Types.DOUBLE);
		}

		switch (columnHint.getSqlType ()) {
		case Types.BIT:
		case Types.BOOLEAN: { // boolean
			columnHint.setColumnSize(1); // Boolean only occupy one byte.
			column.fieldType = TYPE_LOGICAL;
			break;
		}

		// After the type is rewritten, these fall through and are stored as two-byte shorts.
		case Types.TINYINT:
		case 1115:
		case 1116: {
			columnHint.setSqlType(Types.SMALLINT);
		} // DON'T CHANGE SEQUENCE OF CASE STATEMENTS HERE!

		case Types.SMALLINT: {
			columnHint.setColumnSize(2);
			column.fieldType = TYPE_SHORT;

			break;
		}

		// BIGINT falls through and is stored as BCD.
		case Types.BIGINT: {
			columnHint.setSqlType(Types.NUMERIC);
		} // DON'T CHANGE SEQUENCE OF CASE STATEMENTS HERE!

		case Types.NUMERIC:
		case Types.DECIMAL: {
				// BCD always takes 17 bytes with precision 34, and the scale is clamped to 0..34.
				columnHint.setColumnSize(17);
				columnHint.setPrecision(34);

				if (columnHint.getScale() < 0) {
					columnHint.setScale(0);
				} else if (columnHint.getScale() > columnHint.getPrecision()) {
					columnHint.setScale(columnHint.getPrecision());
				}

				column.fieldType = TYPE_BCD;

				break;
			}

		// REAL falls through to the eight-byte number type.
		case Types.REAL: {
			columnHint.setSqlType(Types.FLOAT);
		} // DON'T CHANGE SEQUENCE OF CASE STATEMENTS HERE!

		case Types.FLOAT:
		case Types.DOUBLE: {
			columnHint.setColumnSize(8);
			column.fieldType = TYPE_NUMBER;

			break;
		}

		case Types.DATE: {
			columnHint.setColumnSize(4);
			column.fieldType = TYPE_DATE;

			break;
		}

		case Types.TIME: {
			columnHint.setColumnSize(4);
			column.fieldType = TYPE_TIME;

			break;
		}

		case Types.TIMESTAMP: {
			columnHint.setColumnSize(8);
			column.fieldType = TYPE_TIMESTAMP;

			break;
		}

		// LOB columns reserve 10 extra bytes in the record, capped at 250. A requested size of 100
		// becomes 110, and 245 becomes 250.
		case Types.LONGVARBINARY:
		case Types.JAVA_OBJECT:
		case Types.BLOB: {
			columnHint.setColumnSize(columnHint.getColumnSize() + 10); // 10 bytes more in the record

			if (columnHint.getColumnSize() > 250) {
				columnHint.setColumnSize(250);
			}

			column.fieldType = TYPE_BLOB;
			column.isKey = true;

			break;
		}

		case Types.BINARY:
		case Types.VARBINARY: {
			// Binary and alpha columns keep the caller's size, limited only by the 255 check
			// below.
			column.fieldType = TYPE_BYTES;

			break;
		}

		case 1113: // graphic
		{
			columnHint.setColumnSize(columnHint.getColumnSize() + 10); // 10 bytes more in the record

			if (columnHint.getColumnSize() > 250) {
				columnHint.setColumnSize(250);
			}

			column.fieldType = TYPE_GRAPHIC;
			column.isKey = true;

			break;
		}

		// OTHER and codes 1117 and 1118 are rewritten to OLE and fall through.
		case Types.OTHER:
		case 1117:
		case 1118: {
			columnHint.setSqlType(1114);
		} // DON'T CHANGE SEQUENCE OF CASE STATEMENTS HERE!

		case 1114: // OLE
		{
			columnHint.setColumnSize(columnHint.getColumnSize() + 10); // 10 bytes more in the record

			if (columnHint.getColumnSize() > 250) {
				columnHint.setColumnSize(250);
			}

			column.fieldType = TYPE_OLE;
			column.isKey = true;

			break;
		}

		case Types.LONGVARCHAR:
		case Types.CLOB: {
			// A requested size of 0 becomes 10 and then 11, so at least 11 bytes are reserved.
			columnHint.setColumnSize(columnHint.getColumnSize() + 10); // 250 bytes in the record at most

			if (columnHint.getColumnSize() > 250) {
				columnHint.setColumnSize(250);
			} else if (columnHint.getColumnSize() == 10) {
				columnHint.setColumnSize(11);
			}

			column.fieldType = TYPE_MEMO;
			column.isKey = true;

			break;
		}

		case Types.CHAR:
		case Types.VARCHAR: {
			column.fieldType = TYPE_ALPHA;

			break;
		}

		case Types.INTEGER: {
			columnHint.setColumnSize(4);
			// Auto-increment applies only to INTEGER columns.
			column.fieldType = columnHint.isAutoIncrement() ? TYPE_AUTOINC : TYPE_INTEGER;

			break;
		}

		case 1112: { // currency
			columnHint.setColumnSize(8);
			column.fieldType = TYPE_CURRENCY;

			break;
		}
		default:

			throw SQLState.SQLException(
					columnHint.getName () + " has an unsupported "
					+ "SQL type:" + TypeNames.getName(columnHint.getSqlType (), false), 139264);
		}

		// This is checked after the switch because the fixed-size cases overwrite the size. Only
		// the cases that keep the caller's size can exceed 255.
		if (columnHint.getColumnSize() > 255) {
			throw SQLState.SQLException(columnHint.getName() + " has a too long column size "
					+ columnHint.getColumnSize() + ".", 139264);
		}
		column.assign(columnHint);
		column.data = Crypto.transform (
				columnHint.getName(), blobFileName
		);
	}

	/**
	 * Initialize Paradox table field info transient fields, informative fields
	 * and compiling transient fields.
	 * @param column The column which to be initialized.
	 * @param fieldType The column field type.
	 * @param size The field size, or the scale of a BCD field.
	 * @param length The length stored in the column.
	 */
	protected static void initColumn(
			ParadoxColumn                 column,
			byte           fieldType,
			int            size,
			int            length
	) {
		column.fieldType = fieldType;
		column.setSqlType (ColumnDefinition.toSqlType(column.fieldType));
		if (column.fieldType == ColumnDefinition.TYPE_AUTOINC) {
			column.setAutoIncrement(true);
		}
		// For BCD, the size argument carries the scale, while size and precision are fixed at 17
		// and 34.
		if (column.fieldType == ColumnDefinition.TYPE_BCD) {
			column.setColumnSize(17);
			column.setPrecision(34);
			column.setScale(size);
		} else {
			column.setColumnSize(size);
			column.setScale(0);
		}
		column.length = length;
		// As in setupColumn, only large types are marked isKey.
		column.isKey = isLargeType(column.fieldType);
		column.setNameCase(1);
	}
}
