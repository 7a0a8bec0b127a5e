package com.valsalia.sql;

import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

import com.dorlafen.concurrent.BaseResource;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.AlterCommand;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.StringUtil;
import com.dorlafen.msg.MessageHandler;
import com.valsalia.xml.QualifiedName;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.TableContext;
import com.valsalia.xml.xpath.XPathUtils;

public abstract class TableDdlHandler extends BaseConnection {

	private String[] extensions;

	/** The connection's lock, under which a file is loaded. */
	protected final Object lock = this;

	/** Loads a database file that is not yet open; the concrete XML database gives it. */
	protected abstract void loadFile(com.dorlafen.concurrent.FileObject file, Object source, Object lock)
			throws SQLException;

	/**
	 * This returns the handler's own array, so a caller that modifies it changes the handler's
	 * extensions.
	 */
	protected String[] getFileSuffixes() {
		return extensions;
	}

	/**
	 * Creates the handler for the given connection options. An
	 * "otherExtension" property adds further file extensions.
	 * 
	 * @param options
	 *            a descripter contains driver-specific JDBC properties.
	 * @param handler
	 *            error/warning message receiver
	 * @param extensions
	 *            a list of driver-specific file extensions
	 */
	public TableDdlHandler(final ConnectOptions options, MessageHandler handler, String[] extensions)
			throws SQLException {
		super(options, handler);
		this.extensions = extensions;
		// Without a properties set, the built-in extensions are kept as given.
		if (options.properties == null)
			return;
		// Extensions from "otherExtension" come first and the built-in ones follow. For example,
		// "a,b" with built-in {"xml"} gives {"a","b","xml"}. Duplicates are not removed here.
		String oe = options.getProperty("otherExtension");
		if (oe != null) {
			ExprList eps = new ExprList();
			eps.addAll(StringUtil.split(oe, ','));
			eps.addAll(this.extensions);
			this.extensions = new String[eps.size()];
			eps.copyTo(this.extensions);
		}
	}

	/**
	 * Retrieves the version text of this evaluation build.
	 * 
	 * @return the version text
	 */
	protected String getProductName() {
		// With major 2 and minor 1 this yields "Version 2.1 For Evaluation Purpose".
		return new StringBuffer().append("Version ").append(getMajorVersion()).append('.')
				.append(getMinorVersion()).append(" For Evaluation Purpose").toString();
	}

	protected void addTableNames(ExprList v, FileObject file, String likePtn, String[] typePtns)
			throws SQLException {
		// A null type filter means every type. Otherwise nothing is listed unless the filter
		// contains "TABLE".
		if (typePtns == null || 0 <= ArgumentUtil.indexOf(typePtns, "TABLE")) {
			AbstractDatabase db = null;
			// With the scan flag set, the file name is matched without opening the file. Otherwise
			// the file is opened at level 6 and the document's name is matched instead.
			if (getScanOptions().flag) {
				if (matches(file.getName(), likePtn)) {
					v.add(file.getName());
				}
			} else {
				int myLevel = 6;
				try {
					db = (AbstractDatabase) lockDatabase(file, myLevel);
					if (matches(db.getDocument().getNameText(), likePtn)) {
						v.add(db.getDocument().getNameText());
					}
				} catch (SQLException e) {
					// files that cannot be opened are skipped
				} finally {
					// Release runs on every path, including when opening failed and db is still
					// null.
					unlockDatabase(db, myLevel, getLinkState().releaseMode);
				}
			}
		}
	}

	/**
	 * Each row follows the column order of DatabaseMetaData.getTypeInfo: TYPE_NAME, DATA_TYPE,
	 * PRECISION, LITERAL_PREFIX, LITERAL_SUFFIX, CREATE_PARAMS, NULLABLE, CASE_SENSITIVE,
	 * SEARCHABLE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE, AUTO_INCREMENT, LOCAL_TYPE_NAME,
	 * MINIMUM_SCALE, MAXIMUM_SCALE, SQL_DATA_TYPE, SQL_DATETIME_SUB, NUM_PREC_RADIX. Every row
	 * needs all 18 entries in that order, and rows are reported in the order added.
	 */
	protected com.dorlafen.global.ExprList getTypeInfoList() throws SQLException {
		com.dorlafen.global.ExprList typeInfoList = new com.dorlafen.global.ExprList(14);
		Object[] si_BIT = new Object[18];
		typeInfoList.add(si_BIT);
		si_BIT[0] = "BIT";
		si_BIT[1] = new Short((short) Types.BIT);
		si_BIT[2] = ValueUtil.valueOf(1); // precision
		si_BIT[3] = null; // literal prefix
		si_BIT[4] = null; // literal suffix
		si_BIT[5] = null; // create params
		// The value 1 equals DatabaseMetaData.typeNullable. Every row below uses it.
		si_BIT[6] = ValueUtil.valueOf(1); // the db does support null
		si_BIT[7] = Boolean.FALSE; // case sensitive
		si_BIT[8] = new Short((short) DatabaseMetaData.typePredBasic); // is searchable by where
		si_BIT[9] = null; // the db doesn't support unsigned values
		si_BIT[10] = Boolean.FALSE; // fixed precision and scale
		si_BIT[11] = null; // auto increment
		si_BIT[12] = "Bit"; // localized type name
		si_BIT[13] = new Short(((short) 0)); // min scale
		si_BIT[14] = new Short(((short) 0)); // max scale
		si_BIT[15] = null; // sql data type
		si_BIT[16] = null; // sql datetime sub
		si_BIT[17] = null; // number radix
		Object[] si_BOOLEAN = new Object[18];
		typeInfoList.add(si_BOOLEAN);
		si_BOOLEAN[0] = "BOOLEAN";
		si_BOOLEAN[1] = new Short((short) Types.BOOLEAN);
		si_BOOLEAN[2] = ValueUtil.valueOf(1); // precision
		si_BOOLEAN[3] = null; // literal prefix
		si_BOOLEAN[4] = null; // literal suffix
		si_BOOLEAN[5] = null; // create params
		si_BOOLEAN[6] = ValueUtil.valueOf(1); // the db does support null
		si_BOOLEAN[7] = Boolean.FALSE; // case sensitive
		si_BOOLEAN[8] = new Short((short) DatabaseMetaData.typePredBasic); // is
																	// searchable
																	// by where
		si_BOOLEAN[9] = null; // the db doesn't support unsigned values
		si_BOOLEAN[10] = Boolean.FALSE; // fixed precision and scale
		si_BOOLEAN[11] = null; // auto increment
		si_BOOLEAN[12] = "Boolean"; // localized type name
		si_BOOLEAN[13] = new Short(((short) 0)); // min scale
		si_BOOLEAN[14] = new Short(((short) 0)); // max scale
		si_BOOLEAN[15] = null; // sql data type
		si_BOOLEAN[16] = null; // sql datetime sub
		si_BOOLEAN[17] = null; // number radix
		Object[] si_BLOB = new Object[18];
		typeInfoList.add(si_BLOB);
		si_BLOB[0] = "BLOB";
		si_BLOB[1] = new Short((short) Types.BLOB);
		// Large and structured types report Integer.MAX_VALUE as precision and typePredNone, so
		// none of them is searchable in a WHERE clause.
		si_BLOB[2] = ValueUtil.valueOf(Integer.MAX_VALUE); // precision
		si_BLOB[3] = null; // literal prefix
		si_BLOB[4] = null; // literal suffix
		si_BLOB[5] = null; // create params
		si_BLOB[6] = ValueUtil.valueOf(1); // the db does support null
		si_BLOB[7] = Boolean.TRUE; // case sensitive
		si_BLOB[8] = new Short((short) DatabaseMetaData.typePredNone); // is searchable
																// by where
		si_BLOB[9] = null; // the db doesn't support unsigned values
		si_BLOB[10] = Boolean.FALSE; // fixed precision and scale
		si_BLOB[11] = null; // auto increment
		si_BLOB[12] = "Blob"; // localized type name
		si_BLOB[13] = null; // min scale
		si_BLOB[14] = null; // max scale
		si_BLOB[15] = null; // sql data type
		si_BLOB[16] = null; // sql datetime sub
		si_BLOB[17] = null; // number radix		

		Object[] si_JAVA_OBJECT = new Object[18];
		typeInfoList.add(si_JAVA_OBJECT);
		si_JAVA_OBJECT[0] = "JAVA_OBJECT";
		si_JAVA_OBJECT[1] = new Short((short) Types.JAVA_OBJECT);
		si_JAVA_OBJECT[2] = ValueUtil.valueOf(Integer.MAX_VALUE); // precision
		si_JAVA_OBJECT[3] = null; // literal prefix
		si_JAVA_OBJECT[4] = null; // literal suffix
		si_JAVA_OBJECT[5] = null; // create params
		si_JAVA_OBJECT[6] = ValueUtil.valueOf(1); // the db does support null
		si_JAVA_OBJECT[7] = Boolean.TRUE; // case sensitive
		si_JAVA_OBJECT[8] = new Short((short) DatabaseMetaData.typePredNone); // is
																		// searchable
																		// by
																		// where
		si_JAVA_OBJECT[9] = null; // the db doesn't support unsigned values
		si_JAVA_OBJECT[10] = Boolean.FALSE; // fixed precision and scale
		si_JAVA_OBJECT[11] = null; // auto increment
		si_JAVA_OBJECT[12] = "JAVA_OBJECT"; // localized type name
		si_JAVA_OBJECT[13] = null; // min scale
		si_JAVA_OBJECT[14] = null; // max scale
		si_JAVA_OBJECT[15] = null; // sql data type
		si_JAVA_OBJECT[16] = null; // sql datetime sub
		si_JAVA_OBJECT[17] = null; // number radix
		Object[] si_CLOB = new Object[18];
		typeInfoList.add(si_CLOB);
		si_CLOB[0] = "CLOB";
		si_CLOB[1] = new Short((short) Types.CLOB);
		si_CLOB[2] = ValueUtil.valueOf(Integer.MAX_VALUE); // precision
		si_CLOB[3] = "'"; // literal prefix
		si_CLOB[4] = "'"; // literal suffix
		si_CLOB[5] = null; // create params
		si_CLOB[6] = ValueUtil.valueOf(1); // the db does support null
		si_CLOB[7] = Boolean.TRUE; // case sensitive
		si_CLOB[8] = new Short((short) DatabaseMetaData.typeSearchable); // is
																	// searchable
																	// by where
		si_CLOB[9] = null; // the db doesn't support unsigned values
		si_CLOB[10] = Boolean.FALSE; // fixed precision and scale
		si_CLOB[11] = null; // auto increment
		si_CLOB[12] = "Clob"; // localized type name
		si_CLOB[13] = null; // min scale
		si_CLOB[14] = null; // max scale
		si_CLOB[15] = null; // sql data type
		si_CLOB[16] = null; // sql datetime sub
		si_CLOB[17] = null; // number radix

		Object[] si_CHAR = new Object[18];
		typeInfoList.add(si_CHAR);
		si_CHAR[0] = "CHAR";
		si_CHAR[1] = new Short((short) Types.CHAR);
		// Character and binary widths are reported with a maximum of 254.
		si_CHAR[2] = ValueUtil.valueOf(254); // precision
		si_CHAR[3] = "'"; // literal prefix
		si_CHAR[4] = "'"; // literal suffix
		si_CHAR[5] = "max length"; // create params
		si_CHAR[6] = ValueUtil.valueOf(1); // the db does support null
		si_CHAR[7] = Boolean.TRUE; // case sensitive
		si_CHAR[8] = new Short((short) DatabaseMetaData.typeSearchable); // is searchable
																	// by where
		si_CHAR[9] = null; // the db doesn't support unsigned values
		si_CHAR[10] = Boolean.FALSE; // fixed precision and scale
		si_CHAR[11] = null; // auto increment
		si_CHAR[12] = "Character column with width n"; // localized type name
		si_CHAR[13] = null; // min scale
		si_CHAR[14] = null; // max scale
		si_CHAR[15] = null; // sql data type
		si_CHAR[16] = null; // sql datetime sub
		si_CHAR[17] = null; // number radix
		Object[] si_VARCHAR = new Object[18];
		typeInfoList.add(si_VARCHAR);
		si_VARCHAR[0] = "VARCHAR";
		si_VARCHAR[1] = new Short((short) Types.VARCHAR);
		si_VARCHAR[2] = ValueUtil.valueOf(254); // precision
		si_VARCHAR[3] = "'"; // literal prefix
		si_VARCHAR[4] = "'"; // literal suffix
		si_VARCHAR[5] = "max length"; // create params
		si_VARCHAR[6] = ValueUtil.valueOf(1); // the db does support null
		si_VARCHAR[7] = Boolean.TRUE; // case sensitive
		si_VARCHAR[8] = new Short((short) DatabaseMetaData.typeSearchable); // is
																	// searchable
																	// by where
		si_VARCHAR[9] = null; // the db doesn't support unsigned values
		si_VARCHAR[10] = Boolean.FALSE; // fixed precision and scale
		si_VARCHAR[11] = null; // auto increment
		si_VARCHAR[12] = "Character column with width n"; // localized type name
		si_VARCHAR[13] = null; // min scale
		si_VARCHAR[14] = null; // max scale
		si_VARCHAR[15] = null; // sql data type
		si_VARCHAR[16] = null; // sql datetime sub
		si_VARCHAR[17] = null; // number radix

		Object[] si_FLOAT = new Object[18];
		typeInfoList.add(si_FLOAT);
		si_FLOAT[0] = "FLOAT";
		// The type named FLOAT carries the Types.DOUBLE code, so a lookup by code finds it as a
		// double with 15 digits of precision.
		si_FLOAT[1] = new Short((short) Types.DOUBLE);
		si_FLOAT[2] = ValueUtil.valueOf(15); // precision
		si_FLOAT[3] = null; // literal prefix
		si_FLOAT[4] = null; // literal suffix
		si_FLOAT[5] = null; // create params
		si_FLOAT[6] = ValueUtil.valueOf(1); // the db does support null
		si_FLOAT[7] = Boolean.FALSE; // case sensitive
		si_FLOAT[8] = new Short((short) DatabaseMetaData.typePredBasic); // is searchable
																	// by where
		si_FLOAT[9] = Boolean.FALSE; // the db doesn't support unsigned values
		si_FLOAT[10] = Boolean.FALSE; // fixed precision and scale
		si_FLOAT[11] = Boolean.FALSE; // auto increment
		si_FLOAT[12] = "Double"; // localized type name
		si_FLOAT[13] = null; // min scale
		si_FLOAT[14] = null; // max scale
		si_FLOAT[15] = null; // sql data type
		si_FLOAT[16] = null; // sql datetime sub
		si_FLOAT[17] = null; // number radix

		Object[] si_NUMERIC = new Object[18];
		typeInfoList.add(si_NUMERIC);
		si_NUMERIC[0] = "NUMERIC";
		si_NUMERIC[1] = new Short((short) Types.NUMERIC);
		si_NUMERIC[2] = ValueUtil.valueOf(18); // precision
		si_NUMERIC[3] = null; // literal prefix
		si_NUMERIC[4] = null; // literal suffix
		si_NUMERIC[5] = "precision,scale"; // create params
		si_NUMERIC[6] = ValueUtil.valueOf(1); // the db does support null
		si_NUMERIC[7] = Boolean.FALSE; // case sensitive
		si_NUMERIC[8] = new Short((short) DatabaseMetaData.typePredBasic); // is
																	// searchable
																	// by where
		si_NUMERIC[9] = Boolean.FALSE; // the db doesn't support unsigned values
		si_NUMERIC[10] = Boolean.FALSE; // fixed precision and scale
		si_NUMERIC[11] = Boolean.FALSE; // auto increment
		si_NUMERIC[12] = "Numeric column of width n with d decimal places"; // localized
																				// type
																				// name
		si_NUMERIC[13] = new Short((short) (0)); // min scale
		si_NUMERIC[14] = new Short((short) (18)); // max scale
		si_NUMERIC[15] = null; // sql data type
		si_NUMERIC[16] = null; // sql datetime sub
		si_NUMERIC[17] = null; // number radix

		Object[] si_DECIMAL = new Object[18];
		typeInfoList.add(si_DECIMAL);
		si_DECIMAL[0] = "DECIMAL";
		si_DECIMAL[1] = new Short((short) Types.DECIMAL);
		si_DECIMAL[2] = ValueUtil.valueOf(18); // precision
		si_DECIMAL[3] = null; // literal prefix
		si_DECIMAL[4] = null; // literal suffix
		si_DECIMAL[5] = "precision,scale"; // create params
		si_DECIMAL[6] = ValueUtil.valueOf(1); // the db does support null
		si_DECIMAL[7] = Boolean.FALSE; // case sensitive
		si_DECIMAL[8] = new Short((short) DatabaseMetaData.typePredBasic); // is
																	// searchable
																	// by where
		si_DECIMAL[9] = Boolean.FALSE; // the db doesn't support unsigned values
		si_DECIMAL[10] = Boolean.FALSE; // fixed precision and scale
		si_DECIMAL[11] = Boolean.FALSE; // auto increment
		si_DECIMAL[12] = "Floating numeric column of  width n with d decimal places"; // localized
																						// type
																						// name
		si_DECIMAL[13] = new Short((short) (0)); // min scale
		si_DECIMAL[14] = new Short((short) (18)); // max scale
		si_DECIMAL[15] = null; // sql data type
		si_DECIMAL[16] = null; // sql datetime sub
		si_DECIMAL[17] = null; // number radix

		Object[] si_CURRENCY = new Object[18];
		typeInfoList.add(si_CURRENCY);
		si_CURRENCY[0] = "OTHER (Currency)";
		// 1112 is not one of the java.sql.Types constants, and neither are the codes used for OLE,
		// JSON and JSONB below.
		si_CURRENCY[1] = new Short((short) 1112);
		si_CURRENCY[2] = ValueUtil.valueOf(15); // precision
		si_CURRENCY[3] = null; // literal prefix
		si_CURRENCY[4] = null; // literal suffix
		si_CURRENCY[5] = null; // create params
		si_CURRENCY[6] = ValueUtil.valueOf(1); // the db does support null
		si_CURRENCY[7] = Boolean.FALSE; // case sensitive
		si_CURRENCY[8] = new Short((short) DatabaseMetaData.typePredBasic); // is
																	// searchable
																	// by where
		si_CURRENCY[9] = Boolean.FALSE; // the db doesn't support unsigned
										// values
		si_CURRENCY[10] = Boolean.TRUE; // fixed precision and scale
		si_CURRENCY[11] = Boolean.FALSE; // auto increment
		si_CURRENCY[12] = "Currency"; // localized type name
		// The currency scale is fixed at 4, since minimum and maximum are equal and fixed
		// precision and scale is TRUE.
		si_CURRENCY[13] = new Short((short) 4); // min scale
		si_CURRENCY[14] = new Short((short) 4); // max scale
		si_CURRENCY[15] = null; // sql data type
		si_CURRENCY[16] = null; // sql datetime sub
		si_CURRENCY[17] = null; // number radix

		Object[] si_INTEGER = new Object[18];
		typeInfoList.add(si_INTEGER);
		si_INTEGER[0] = "INTEGER";
		si_INTEGER[1] = new Short((short) Types.INTEGER);
		// 10 is the digit count of Integer.MAX_VALUE, 2147483647.
		si_INTEGER[2] = ValueUtil.valueOf(10); // precision
		si_INTEGER[3] = null; // literal prefix
		si_INTEGER[4] = null; // literal suffix
		si_INTEGER[5] = null; // create params
		si_INTEGER[6] = ValueUtil.valueOf(1); // the db does support null
		si_INTEGER[7] = Boolean.FALSE; // case sensitive
		si_INTEGER[8] = new Short((short) DatabaseMetaData.typePredBasic); // is
																	// searchable
																	// by where
		si_INTEGER[9] = Boolean.FALSE; // the db doesn't support unsigned values
		si_INTEGER[10] = Boolean.FALSE; // fixed precision and scale
		si_INTEGER[11] = Boolean.FALSE; // auto increment
		si_INTEGER[12] = "Integer"; // localized type name
		si_INTEGER[13] = new Short((short) 0); // min scale
		si_INTEGER[14] = new Short((short) 0); // max scale
		si_INTEGER[15] = null; // sql data type
		si_INTEGER[16] = null; // sql datetime sub
		si_INTEGER[17] = null; // number radix
		Object[] si_DATE = new Object[18];
		typeInfoList.add(si_DATE);
		si_DATE[0] = "DATE";
		si_DATE[1] = new Short((short) Types.DATE);
		// 10 is the length of a yyyy-mm-dd value.
		si_DATE[2] = ValueUtil.valueOf(10); // precision
		// The braces are the JDBC escape delimiters, as in {d 'yyyy-mm-dd'}.
		si_DATE[3] = "{"; // literal prefix
		si_DATE[4] = "}"; // literal suffix
		si_DATE[5] = null; // create params
		si_DATE[6] = ValueUtil.valueOf(1); // the db does support null
		si_DATE[7] = Boolean.FALSE; // case sensitive
		si_DATE[8] = new Short((short) DatabaseMetaData.typePredBasic); // is searchable
																// by where
		si_DATE[9] = null; // the db doesn't support unsigned values
		si_DATE[10] = Boolean.FALSE; // fixed precision and scale
		si_DATE[11] = null; // auto increment
		si_DATE[12] = "Date"; // localized type name
		si_DATE[13] = null; // min scale
		si_DATE[14] = null; // max scale
		si_DATE[15] = null; // sql data type
		si_DATE[16] = null; // sql datetime sub
		si_DATE[17] = null; // number radix

		Object[] si_TIMESTAMP = new Object[18];
		typeInfoList.add(si_TIMESTAMP);
		si_TIMESTAMP[0] = "TIMESTAMP";
		si_TIMESTAMP[1] = new Short((short) Types.TIMESTAMP);
		// 19 is the length of yyyy-mm-dd hh:mm:ss with no fractional seconds, which matches the
		// scale of 0 below.
		si_TIMESTAMP[2] = ValueUtil.valueOf(19); // precision
		si_TIMESTAMP[3] = "{"; // literal prefix
		si_TIMESTAMP[4] = "}"; // literal suffix
		si_TIMESTAMP[5] = null; // create params
		si_TIMESTAMP[6] = ValueUtil.valueOf(1); // the db does support null
		si_TIMESTAMP[7] = Boolean.FALSE; // case sensitive
		si_TIMESTAMP[8] = new Short((short) DatabaseMetaData.typePredBasic); // is
																		// searchable
																		// by
																		// where
		si_TIMESTAMP[9] = null; // the db doesn't support unsigned values
		si_TIMESTAMP[10] = Boolean.FALSE; // fixed precision and scale
		si_TIMESTAMP[11] = null; // auto increment
		si_TIMESTAMP[12] = "Timestamp"; // localized type name
		si_TIMESTAMP[13] = new Short((short) 0); // min scale
		si_TIMESTAMP[14] = new Short((short) 0); // max scale
		si_TIMESTAMP[15] = null; // sql data type
		si_TIMESTAMP[16] = null; // sql datetime sub
		si_TIMESTAMP[17] = null; // number radix
		Object[] si_LONGVARBINARY = new Object[18];
		typeInfoList.add(si_LONGVARBINARY);
		si_LONGVARBINARY[0] = "LONGVARBINARY";
		si_LONGVARBINARY[1] = new Short((short) Types.LONGVARBINARY);
		si_LONGVARBINARY[2] = ValueUtil.valueOf(Integer.MAX_VALUE); // precision
		si_LONGVARBINARY[3] = null; // literal prefix
		si_LONGVARBINARY[4] = null; // literal suffix
		si_LONGVARBINARY[5] = null; // create params
		si_LONGVARBINARY[6] = ValueUtil.valueOf(1); // the db does support null
		si_LONGVARBINARY[7] = Boolean.TRUE; // case sensitive
		si_LONGVARBINARY[8] = new Short((short) DatabaseMetaData.typePredNone); // is
																		// searchable
																		// by
																		// where
		si_LONGVARBINARY[9] = null; // the db doesn't support unsigned values
		si_LONGVARBINARY[10] = Boolean.FALSE; // fixed precision and scale
		si_LONGVARBINARY[11] = null; // auto increment
		si_LONGVARBINARY[12] = "Binary Large Object"; // localized type name
		si_LONGVARBINARY[13] = null; // min scale
		si_LONGVARBINARY[14] = null; // max scale
		si_LONGVARBINARY[15] = null; // sql data type
		si_LONGVARBINARY[16] = null; // sql datetime sub
		si_LONGVARBINARY[17] = null; // number radix

		Object[] si_VARBINARY = new Object[18];
		typeInfoList.add(si_VARBINARY);
		si_VARBINARY[0] = "VARBINARY";
		si_VARBINARY[1] = new Short((short) Types.VARBINARY);
		si_VARBINARY[2] = ValueUtil.valueOf(254); // precision
		si_VARBINARY[3] = "'"; // literal prefix
		si_VARBINARY[4] = "'"; // literal suffix
		si_VARBINARY[5] = "prefer length"; // create params
		si_VARBINARY[6] = ValueUtil.valueOf(1); // the db does support null
		si_VARBINARY[7] = Boolean.TRUE; // case sensitive
		si_VARBINARY[8] = new Short((short) DatabaseMetaData.typeSearchable); // is
																		// searchable
																		// by
																		// where
		si_VARBINARY[9] = null; // the db doesn't support unsigned values
		si_VARBINARY[10] = Boolean.FALSE; // fixed precision and scale
		si_VARBINARY[11] = null; // auto increment
		si_VARBINARY[12] = "Binary column of width n"; // localized type name
		si_VARBINARY[13] = null; // min scale
		si_VARBINARY[14] = null; // max scale
		si_VARBINARY[15] = null; // sql data type
		si_VARBINARY[16] = null; // sql datetime sub
		si_VARBINARY[17] = null; // number radix
		Object[] si_BINARY = new Object[18];
		typeInfoList.add(si_BINARY);
		si_BINARY[0] = "BINARY";
		si_BINARY[1] = new Short((short) Types.BINARY);
		si_BINARY[2] = ValueUtil.valueOf(254); // precision
		si_BINARY[3] = "'"; // literal prefix
		si_BINARY[4] = "'"; // literal suffix
		si_BINARY[5] = "prefer length"; // create params
		si_BINARY[6] = ValueUtil.valueOf(1); // the db does support null
		si_BINARY[7] = Boolean.TRUE; // case sensitive
		si_BINARY[8] = new Short((short) DatabaseMetaData.typeSearchable); // is
																	// searchable
																	// by where
		si_BINARY[9] = null; // the db doesn't support unsigned values
		si_BINARY[10] = Boolean.FALSE; // fixed precision and scale
		si_BINARY[11] = null; // auto increment
		si_BINARY[12] = "Binary column of width n"; // localized type name
		si_BINARY[13] = null; // min scale
		si_BINARY[14] = null; // max scale
		si_BINARY[15] = null; // sql data type
		si_BINARY[16] = null; // sql datetime sub
		si_BINARY[17] = null; // number radix

		Object[] si_OLE = new Object[18];
		typeInfoList.add(si_OLE);
		si_OLE[0] = "OTHER (OLE,n)";
		si_OLE[1] = new Short((short) 1114);
		si_OLE[2] = ValueUtil.valueOf(15); // precision
		si_OLE[3] = null; // literal prefix
		si_OLE[4] = null; // literal suffix
		si_OLE[5] = null; // create params
		si_OLE[6] = ValueUtil.valueOf(1); // the db does support null
		si_OLE[7] = Boolean.FALSE; // case sensitive
		si_OLE[8] = new Short((short) DatabaseMetaData.typePredBasic); // is searchable
																// by where
		si_OLE[9] = Boolean.FALSE; // the db doesn't support unsigned values
		si_OLE[10] = Boolean.TRUE; // fixed precision and scale
		si_OLE[11] = Boolean.FALSE; // auto increment
		si_OLE[12] = "OLE"; // localized type name
		si_OLE[13] = new Short((short) 4); // min scale
		si_OLE[14] = new Short((short) 4); // max scale
		si_OLE[15] = null; // sql data type
		si_OLE[16] = null; // sql datetime sub
		si_OLE[17] = null; // number radix

		Object[] si_JSON = new Object[18];
		typeInfoList.add(si_JSON);
		si_JSON[0] = "JSON";
		si_JSON[1] = new Short((short) 1132);
		si_JSON[2] = ValueUtil.valueOf(Integer.MAX_VALUE); // precision
		si_JSON[3] = null; // literal prefix
		si_JSON[4] = null; // literal suffix
		si_JSON[5] = null; // create params
		si_JSON[6] = ValueUtil.valueOf(1); // the db does support null
		si_JSON[7] = Boolean.TRUE; // case sensitive
		si_JSON[8] = new Short((short) DatabaseMetaData.typePredNone); // is searchable
																// by where
		si_JSON[9] = null; // the db doesn't support unsigned values
		si_JSON[10] = Boolean.FALSE; // fixed precision and scale
		si_JSON[11] = null; // auto increment
		si_JSON[12] = "Java Script Object Notation"; // localized type name
		si_JSON[13] = null; // min scale
		si_JSON[14] = null; // max scale
		si_JSON[15] = null; // sql data type
		si_JSON[16] = null; // sql datetime sub
		si_JSON[17] = null; // number radix

		Object[] si_JSONB = new Object[18];
		typeInfoList.add(si_JSONB);
		si_JSONB[0] = "JSONB";
		si_JSONB[1] = new Short((short) 1133);
		si_JSONB[2] = ValueUtil.valueOf(Integer.MAX_VALUE); // precision
		si_JSONB[3] = null; // literal prefix
		si_JSONB[4] = null; // literal suffix
		si_JSONB[5] = null; // create params
		si_JSONB[6] = ValueUtil.valueOf(1); // the db does support null
		si_JSONB[7] = Boolean.TRUE; // case sensitive
		si_JSONB[8] = new Short((short) DatabaseMetaData.typePredNone); // is searchable
																// by where
		si_JSONB[9] = null; // the db doesn't support unsigned values
		si_JSONB[10] = Boolean.FALSE; // fixed precision and scale
		si_JSONB[11] = null; // auto increment
		si_JSONB[12] = "Binary Java Script Object Notation"; // localized type
																// name
		si_JSONB[13] = null; // min scale
		si_JSONB[14] = null; // max scale
		si_JSONB[15] = null; // sql data type
		si_JSONB[16] = null; // sql datetime sub
		si_JSONB[17] = null; // number radix

		Object[] si_Array = new Object[18];
		typeInfoList.add(si_Array);
		si_Array[0] = "ARRAY";
		si_Array[1] = new Short((short) Types.ARRAY);
		si_Array[2] = ValueUtil.valueOf(Integer.MAX_VALUE); // precision
		si_Array[3] = null; // literal prefix
		si_Array[4] = null; // literal suffix
		si_Array[5] = null; // create params
		si_Array[6] = ValueUtil.valueOf(1); // the db does support null
		si_Array[7] = Boolean.TRUE; // case sensitive
		si_Array[8] = new Short((short) DatabaseMetaData.typePredNone); // is searchable
																// by where
		si_Array[9] = null; // the db doesn't support unsigned values
		si_Array[10] = Boolean.FALSE; // fixed precision and scale
		si_Array[11] = null; // auto increment
		si_Array[12] = "ARRAY"; // localized type name
		si_Array[13] = null; // min scale
		si_Array[14] = null; // max scale
		si_Array[15] = null; // sql data type
		si_Array[16] = null; // sql datetime sub
		si_Array[17] = null; // number radix

		Object[] si_XML = new Object[18];
		typeInfoList.add(si_XML);
		si_XML[0] = "XML";
		si_XML[1] = new Short((short) Types.SQLXML);
		si_XML[2] = ValueUtil.valueOf(Integer.MAX_VALUE); // precision
		si_XML[3] = null; // literal prefix
		si_XML[4] = null; // literal suffix
		si_XML[5] = null; // create params
		si_XML[6] = ValueUtil.valueOf(1); // the db does support null
		si_XML[7] = Boolean.TRUE; // case sensitive
		si_XML[8] = new Short((short) DatabaseMetaData.typePredNone); // is searchable
																// by where
		si_XML[9] = null; // the db doesn't support unsigned values
		si_XML[10] = Boolean.FALSE; // fixed precision and scale
		si_XML[11] = null; // auto increment
		si_XML[12] = "XML"; // localized type name
		si_XML[13] = null; // min scale
		si_XML[14] = null; // max scale
		si_XML[15] = null; // sql data type
		si_XML[16] = null; // sql datetime sub
		si_XML[17] = null; // number radix
		return typeInfoList;
	}

	protected AbstractMetadataResult createCursor(TransactionManager tm, FileObject db, Expression path, int flag,
			int timeout, boolean option) throws SQLException {
		// The reference must be a DbfTable; any other type fails with ClassCastException.
		DbfTable table = (DbfTable) openTableFile(db, path, flag);
		return openSessionTable(tm, table, path, flag, timeout, option);
	}

	protected int insertRows(boolean ignoreCase, com.dorlafen.global.Expression path,
			com.dorlafen.global.ExprList useName, com.dorlafen.global.ExprList[] rows) throws SQLException {
		AbstractDatabase db = null;
		int myLevel = 3;
		try {
			FileObject infoRef = getTargetFile(path, false);
			// A file that is not yet open is loaded under the connection's lock before the
			// database is opened at level 3.
			if (!infoRef.isOpen()) {
				loadFile(infoRef, null, lock);
			}
			db = (AbstractDatabase) lockDatabase(infoRef, myLevel);
			return db.createTable(ignoreCase, path, useName, rows, getLinkState(), this);
		} finally {
			// The database is released on every path, including when loading or opening throws.
			unlockDatabase(db, myLevel, getLinkState().releaseMode);
		}
	}

	protected int createTableFromStream(boolean ignoreCase, Expression path, InputStream stream)
			throws SQLException {
		// This always throws, and the stream is never read.
		throw ExceptionFactory.create("Now Sample XML doesn't support creat table from inputstream.",
				40960);
	}

	protected int dropTableImpl(boolean ignoreCase, Expression path) throws SQLException {
		AbstractDatabase db = null;
		FileObject info = null;
		int updateCount = 0;
		int myLevel = 3;
		try {
			// The second argument is the negation of ignoreCase. With ignoreCase set, a file that
			// does not exist returns 0 before any database is opened.
			info = getTargetFile(path, !ignoreCase);
			if (ignoreCase && !info.exists())
				return 0;
			db = (AbstractDatabase) lockDatabase(info, myLevel);
			updateCount = dropTableInternal(db, ignoreCase, path);
		} finally {
			int closeMode = getLinkState().releaseMode;
			boolean hasLevelChanged = false;
			try {
				// a document left without tables is let go at level 1
				if (updateCount > 0 && db.getDocument().isEmptyValue()) {
					// The level is switched to 1 here, before the release below, so
					// unlockDatabase gets level 1 and close mode -1 instead of level 3 and the
					// link's close mode. When nothing was dropped or the document still holds tables,
					// the original level and mode are used.
					db.setMode(myLevel, 1);
					myLevel = 1;
					closeMode = -1;
					hasLevelChanged = true;
					db.setLevel(myLevel);
				}
			} finally {
				unlockDatabase(db, myLevel, closeMode);
				// The file reference is released only when the level was switched, and only after
				// the database itself has been released.
				if (hasLevelChanged) {
					db = null;
					info.release();
				}
			}
		}
		return updateCount;
	}

	private int dropTableInternal(AbstractDatabase db, boolean ignoreCase, Expression path)
			throws SQLException {
		TableContext tcx = db.findTable(path.getTableName(), getScanOptions());
		// A missing table gives 0 when ignoreCase is set and throws otherwise.
		if (tcx.getRow() == null) {
			if (ignoreCase)
				return 0;
			else
				throw ExceptionFactory.create(
						new StringBuffer().append("Failed to drop table ").append(path)
								.append(" because it doesn't exists.").toString(),
						212992);
		}
		// Any open reference to the table is unlocked before its node is removed. The unlock
		// happens only when a reference is returned.
		DbfTable tableRef = (DbfTable) openTableFile(db.getTarget(), path, 1);
		if (tableRef != null) {
			tableRef.release(1, -1);
			tableRef = null;
		}
		// When the matched row is the document node itself, the whole document is reset instead of
		// a child node being removed.
		if (tcx.getRow() == db.getDocument()) {
			db.getDocument().clear();
		} else {
			XPathUtils.getNodeValue(db.getDocument(),
					new LocationStep(tcx.expressions), tcx.context,
					1);
		}
		// The changed document is saved, and 1 is returned for the single table dropped.
		db.saveDocument();
		return 1;
	}

	protected int executeDdl(boolean ignoreCase, Expression path, AlterCommand alterOp)
			throws SQLException {
		AbstractDatabase db = null;
		FileObject info = null;
		int updateCount = 0;
		int myLevel = 3;
		try {

			info = getTargetFile(path, true);
			db = (AbstractDatabase) lockDatabase(info, myLevel);
			updateCount = alterTableInternal(db, ignoreCase, path, alterOp);
		} finally {
			int closeMode = getLinkState().releaseMode;
			boolean hasLevelChanged = false;
			try {
				// a document left without tables is let go at level 1
				if (updateCount > 0 && db.getDocument().isEmptyValue()) {
					// This is the same switch as in dropTableImpl. Only a change counted by
					// alterTableInternal that leaves the document empty is released at level 1 with close
					// mode -1.
					db.setMode(myLevel, 1);
					myLevel = 1;
					closeMode = -1;
					hasLevelChanged = true;
					db.setLevel(myLevel);
				}
			} finally {
				unlockDatabase(db, myLevel, closeMode);
				if (hasLevelChanged) {
					db = null;
					info.release();
				}
			}
		}
		return updateCount;
	}

	private int alterTableInternal(AbstractDatabase db, boolean ignoreCase, Expression path,
			AlterCommand alterOp) throws SQLException {
		DbfTable tableObj = null;
		TableContext tcx;
		int updateCount;
		try {
			tableObj = (DbfTable) openTableFile(db.getTarget(), path, 1);
			if (tableObj == null) {
				if (ignoreCase)
					return 0;
				else
					throw ExceptionFactory.create(new StringBuffer()
							.append("Failed to alter table ").append(path)
							.append(" because it doesn't exist.").toString(),
							212992);
			}
			updateCount = tableObj.alterTable(alterOp, this);
			// Argument 15 of the command holds the rename list. Only its last element is taken as
			// the new table name, so with "a","b" the table is renamed to "b".
			ExprList altered = (ExprList) alterOp.getOption(15);
			if (altered != null) {
				String newName = (String) altered.get(altered.size() - 1);
				tcx = db.findTable(newName, getScanOptions());
				// A rename onto a name that findTable already matches is rejected with an
				// exception.
				if (tcx.getRow() != null) {
					throw ExceptionFactory.create(
							new StringBuffer().append("Failed to rename table ").append(path)
									.append(" to an existent table ").append(newName).append('.')
									.toString(), 245760);
				}
				tableObj.table.getRow().setName(new QualifiedName(newName));
				// A rename counts as one update, whatever alterTable returned.
				updateCount = 1;
			}
		} finally {
			// The table lock is released on every path, including a rejected rename. The
			// saveDocument below runs only when no exception was thrown and the table was found.
			if (tableObj != null) {
				tableObj.release(1, -1);
				tableObj = null;
			}
		}
		db.saveDocument();
		return updateCount;
	}

	protected int updateRowsWithParams(boolean ignoreCase, Expression path, String name, boolean option,
			IndexDefinition[] indexes) throws SQLException {
		return 0;
	}

	protected int dropIndex(boolean ignoreCase, Expression oldName, String indexName,
			ExprList list) throws SQLException {
		return 0;
	}

	protected int renameTable(Expression path, ExprList list) throws SQLException {
		return 0;
	}

	protected long getTableRowCount(boolean ignoreCase, Expression path) throws SQLException {
		AbstractDatabase db = null;
		int myLevel = 3;
		try {
			db = (AbstractDatabase) lockDatabase(getTargetFile(path, true), myLevel);
			// The value returned is truncateTableInternal's status. It is 1 for an existing table,
			// 0 for a missing one under ignoreCase, and an exception otherwise.
			return truncateTableInternal(db, ignoreCase, path);
		} finally {
			unlockDatabase(db, myLevel, getLinkState().releaseMode);
		}
	}

	private int truncateTableInternal(AbstractDatabase db, boolean ignoreCase, Expression path)
			throws SQLException {
		TableContext tcx;
		tcx = db.findTable(path.getTableName(), getScanOptions());
		if (tcx.getRow() == null) {
			if (ignoreCase)
				return 0;
			else
				throw ExceptionFactory.create(
						new StringBuffer().append("Failed to truncate table ").append(path)
								.append(" because it doesn't exists.").toString(),
						212992);
		}
		DbfTable tableObj = (DbfTable) openTableFile(db.getTarget(), path, 1);
		try {
			tcx = tableObj.table;
			// Pending changes in the context are flushed before any counting. Rows are counted only
			// for a table that has no columns table and is not a single-row table.
			tcx.flush();
			if (tcx.getColumnsTable() == null && !tcx.singleRow) {
				tableObj.countRows();
			}
		} finally {
			if (tableObj != null) {
				tableObj.release(1, -1);
				tableObj = null;
			}
		}
		// For an existing table the document is saved and 1 is returned.
		db.saveDocument();
		return 1;
	}

	protected long getTableDataSize(boolean ignoreCase, Expression path) throws SQLException {
		return 0;
	}

	/**
	 * This only registers the file with the database's document session, and the resource must be
	 * an AbstractDatabase.
	 */
	protected void performFileOp(int operation, BaseResource resource, FileObject original, FileObject file)
			throws SQLException {
		((AbstractDatabase) resource).docSession.addFile(file);
	}
}
