/*
 * Provides a JDBC-style connection over DBF table files, configured entirely from the Properties
 * handed to the constructor. The constructor parses properties into fields and context flags, sets
 * up the data source, optionally wraps it in a shared cache, and may load a memory file of
 * variables into the connection. Every table operation resolves its name through requestTable and
 * resolveTable, which fall back to dbc container files and apply the same cache wrapper. The
 * actual work is then passed to DbfIndexTable, DbfFile or DBFIndex, together with this
 * connection's index names, incremental index type, code page and context. getTypeInfo reports the
 * supported column types, and listTables enumerates tables either from a folder or from the rows
 * of a container file.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Coerce;
import com.dorlafen.global.DottedName;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntKeyMap;
import com.dorlafen.global.NodeList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.StringCodec;
import com.dorlafen.msg.MessageBundle;
import com.dorlafen.msg.PropertyReader;
import com.valsalia.concurrent.CacheFile;
import com.valsalia.concurrent.CacheWrapper;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.concurrent.ConnectionSpec;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.msg.Request;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.ColumnValue;
import com.valsalia.sql.IndexExpressionBase;
import com.valsalia.sql.SqlBuilder;
import com.valsalia.sql.SqlCloser;
import com.valsalia.time.Dates;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public final class DbfConnection extends BaseConnection {
	protected static final byte FILE_CODE_1=(byte)0x1 ,
		FILE_CODE_2 = 0x2, FILE_CODE_3 = 0x3, FILE_CODE_4 = 0x4, FILE_CODE_5 = 0x5,
		FILE_CODE_6 = 0x6, FILE_CODE_7 = 0x7;

	protected static final String PROTOCOL_NAME = "dbf";
	private static final String[] DATABASE_EXTENSIONS = { "dbc" };

	/**
	 * Extensions tried when a table name is resolved; the DefaultExtension property replaces the
	 * whole array, and can leave it holding a single null entry.
	 */
	private String[] tableExtensions = { "dbf" };
	/**
	 * Passed to lookupTable by resolveTable; listTables sets it to true only for the duration of
	 * its container query.
	 */
	private boolean acceptOtherExtensions = false;

	/**
	 * Header version used when creating tables. It is parsed from versionNumber as hexadecimal and
	 * also selects which blockSize scaling rule applies.
	 */
	private short version = 48;
	/**
	 * Passed to table creation and alterTable after the constructor has scaled it.
	 */
	private short blockSize = 64;
	private boolean db2kMode = false;
	private boolean allowLowerCaseFieldNames = true;
	private boolean loadIndices = true;
	private boolean compactedIndex = true;

	/**
	 * Kept in step with defaultIndexSuffix: the default 4 pairs with entry 4 of
	 * DBFIndex.DEFAULT_EXTENSIONS, and the constructor maps IDX to 4 as well.
	 */
	private short defaultIndexSuffixType = 4;
	private String defaultIndexSuffix = DBFIndex.DEFAULT_EXTENSIONS[4];
	/**
	 * Handed to every cursor, table and index operation below; 5 is also the result for an empty
	 * or unrecognised Incremental Index value.
	 */
	private short incrementalIndexType = 5;
	/**
	 * Filled from props by DBFIndex.getDefaultExtensions before any other property is read, and
	 * passed unchanged to all index-aware calls.
	 */
	private String[] indexNames;

	/**
	 * Created only when context.memoryType is 5. The database source and every table resolved
	 * later get wrapped with it, and close releases it.
	 */
	private CacheFile cacheFile=null;

	@Override
	protected String[] getTableExtensions() {
		return tableExtensions;
	}

	@Override
	protected String[] getDatabaseExtensions() {
		return DATABASE_EXTENSIONS;
	}

	/**
	 * All property parsing runs before initSource, so the cache file already exists when the
	 * source is wrapped. With props null every field keeps its default and no memory file is
	 * loaded.
	 */
	public DbfConnection(ConnectionSpec context, Properties props, MessageBundle serverMessages)
		throws SQLException {
		super(context, props, serverMessages);
		indexNames = DBFIndex.getDefaultExtensions(props);
		if (props != null) {
			// Each of these boolean properties sets its bit in context.flags only when the value
			// is true, in any case; any other value leaves the bit as it was.
			String str = props.getProperty("ODBCTrimBehavior");
			if (str != null) {
				if (str.equalsIgnoreCase("true")) {
					context.flags |= 2;
				}
			}

			str = props.getProperty("caseInsensitive");
			if (str != null) {
				if ((str.equalsIgnoreCase("true"))) {
					context.flags |= 8;
				}
			}

			str = props.getProperty("emptyDecimalAsZero");
			if (str!=null) {
				if (str.equalsIgnoreCase("true")) {
					context.flags |= 0x10;
				}
			}

			str = props.getProperty("emptyStringAsNull");
			if (str != null) {
				if (str.equalsIgnoreCase("false")) {
					// The XOR is guarded by the test, so it only ever clears bit 0x20; an
					// unguarded XOR would set the bit whenever it was clear. This property can
					// clear the bit but never set it.
					if (0 !=
						(context.flags & 0x20)) {
						context.flags ^=
							0x20;
					}
				}
			}

			str = props.getProperty("emptyDateAsNull");
			if (str != null) {
				if (str.equalsIgnoreCase("false")) {
					// Same guarded clear as above, applied to bit 0x40.
					if (0 !=
						(context.flags & 0x40)) {
						context.flags ^=
							0x40;
					}
				}
			}

			// These three settings are applied even when their properties are absent; in that case
			// getTypeFlag receives null and both booleans fall back to false.
			context.lockType = DbfFile.getTypeFlag( props.getProperty(
				"lockType"));
			setDeletesVisible(PropertyReader.getBooleanAlias(props,
				"deletesAreVisible",
				"DeletesAreVisible",
				false));
			context.deleteBlank=PropertyReader.getBoolean(props, "deletesAreBlank",
				false);

			// An empty value or the literal text null becomes a one-element array holding null,
			// not an empty array.
			str = props.getProperty("DefaultExtension");
			if (str != null) {
				if (str.length() == 0 || str.equals("null")) {
					str = null;
				}
				tableExtensions = new String[] {
					str};
			}
			acceptOtherExtensions =
				PropertyReader.getBoolean(props,
					"OtherExtensions",
					false);

			// The number is read as hexadecimal, so 30 gives 48 and F5 gives 245, while DB2K gives
			// version 4 plus db2kMode. Text that is not hex makes Short.parseShort throw
			// NumberFormatException out of the constructor. This step must run before blockSize,
			// because its scaling depends on version.
			str = props.getProperty("versionNumber");
			if (str == null) {
				str = props.getProperty("Version Number");
			}
			if (str != null) {
				if (str.length() == 4 &&
					"DB2K".equalsIgnoreCase(str)) {
					version = 4;
					db2kMode = true;
				}
				else {
					version = Short.parseShort(str, 16);
				}
			}

			allowLowerCaseFieldNames = PropertyReader
				.getBoolean(props,
					"allowLowerCaseFieldName",
					true);

			// blockSize is read as decimal. For the listed versions a negative value becomes 1, a
			// value from 0 to 32 is multiplied by 512 (so 2 gives 1024), and larger values stay as
			// given. Without the property the field stays 64, whatever the version.
			str = props.getProperty("blockSize");
			if (str == null) {
				str = props.getProperty("BLOCKSIZE");
			}
			if (str != null) {
				blockSize = Short.parseShort(str, 10);
				switch (version) {
					case 2:
					case 48:
					case 49:
					case 50:
					case 245:
					case 251:
						if (blockSize < 0) {
							blockSize = 1;
						}
						else if (blockSize <= 32) {
							// small values are counted in 512-byte units
							blockSize *= 512;
						}
						break;
					// Any other version, including the 4 set for DB2K, multiplies values below 64
					// by 64: 8 gives 512, and a negative value such as -1 gives -64.
					default:
						if (blockSize < 64) {
							blockSize *= 64;
						}
				}
			}

			// ignore stores 1 and repair stores 2 in missingMemoMode; any other text leaves the
			// context's current mode in place.
			str = PropertyReader.getStringAlias(props,
				"missingMemoFile",
				"MissingMemoFile");
			if (str != null) {
				if (str.equalsIgnoreCase("ignore")) {
					getContext()
						.missingMemoMode =
						1;
				}
				else if (str.equalsIgnoreCase("repair")) {
					getContext()
						.missingMemoMode =
						2;
				}
			}

			loadIndices = PropertyReader.getBoolean(props,
				"loadIndices",
				true);

			// Only the word false, in any case, turns compaction off; any other value leaves it
			// on.
			str = props.getProperty(
				"COMPACTEDINDEX");
			if (str != null) {
				if (str.equalsIgnoreCase("false")) {
					compactedIndex = false;
				}
			}

			// The raw text is kept in defaultIndexSuffix even when it is empty. Empty gives 5, CDX
			// 0, MDX 1, NTX 2, NDX 3, IDX 4, and any other name 6.
			str = props.getProperty("Default Index Suffix");
			if (str != null) {
				defaultIndexSuffix = str;
				if (str.length() == 0) {
					defaultIndexSuffixType = 5;
				}
				else if (str.equalsIgnoreCase("IDX")) {
					defaultIndexSuffixType = 4;
				}
				else if (str.equalsIgnoreCase("CDX")) {
					defaultIndexSuffixType = 0;
				}
				else if (str.equalsIgnoreCase("MDX")) {
					defaultIndexSuffixType = 1;
				}
				else if (str.equalsIgnoreCase("NDX")) {
					defaultIndexSuffixType = 3;
				}
				else if (str.equalsIgnoreCase("NTX")) {
					defaultIndexSuffixType = 2;
				}
				else {
					defaultIndexSuffixType = 6;
				}
			}

			// Uses the same mapping as the suffix, except that an unknown name falls back to 5
			// instead of 6.
			str = props.getProperty(
				"Incremental Index");
			if (str != null) {
				if (str.length() == 0) {
					incrementalIndexType = 5;
				}
				else if (str.equalsIgnoreCase("NTX")) {
					incrementalIndexType = 2;
				}
				else if (str.equalsIgnoreCase("IDX")) {
					incrementalIndexType = 4;
				}
				else if (str.equalsIgnoreCase("CDX")) {
					incrementalIndexType = 0;
				}
				else if (str.equalsIgnoreCase("MDX")) {
					incrementalIndexType = 1;
				}
				else if (str.equalsIgnoreCase("NDX")) {
					incrementalIndexType = 3;
				}
				else {
					incrementalIndexType = 5;
				}
			}

			// memoryId must parse as an int, otherwise NumberFormatException escapes the
			// constructor. An IOException while building the cache is wrapped through
			// ExceptionFactory with code 32768.
			if (context.memoryType == 5 &&
				context.memoryStream != null) {
				try {
					cacheFile=new CacheFile(context.memoryStream,Integer.parseInt(context.memoryId));
				}
				catch (IOException iox) {
					throw ExceptionFactory.wrap(iox,32768);
				}
			}
		}

		// initSource must run first, so that context.source exists both for the wrapper below and
		// for resolving memoryFile.
		initSource(context,DATABASE_EXTENSIONS);
		// Only a source that is a VirtualFile instance gets the cache wrapper. Tables resolved later
		// are wrapped the same way in resolveTable.
		if (cacheFile!=null && context.source instanceof VirtualFile) {
			context.source=new CacheWrapper((VirtualFile)context.source,cacheFile);
		}

		if (props!=null) {
			// memoryFile is looked up relative to the source first, then as a plain path. If
			// neither exists the constructor fails; otherwise the file's variables are applied to
			// this connection.
			String filename=props.getProperty("memoryFile");
			if (filename!=null && filename.length()>0) {
				VirtualFile file=getContext().source.resolve(filename);
				if (!file.exists()) {
					file=new VirtualFile(filename);
				}

				if (!file.exists()) {
					throw ExceptionFactory.create("memory file "+file+" doesn't exist.",217353);
				}
				loadMemoryFile(this,file);
			}
		}
	}

	/**
	 * Closes the base connection before the cache. An IOException from the cache is swallowed, so
	 * it never surfaces from close, and clearing the field stops resolveTable from wrapping any
	 * later lookups.
	 */
	@Override
	public void close() throws SQLException {
		if (!this.isClosed()) {
			synchronized (this) {
				super.close();
				if (cacheFile != null) {
					try {
						cacheFile.close();
					}
					catch (IOException ignore) {
					}
					cacheFile = null;
				}
			}
		}
	}

	@Override
	protected String getVersionString() {
		return "Version " + getMajorVersion() + '.' + getMinorVersion();
	}

	@Override
	protected ObjectList getTypeInfo() throws SQLException {
		final ObjectList v = new ObjectList(14);
		final Object[] row_bit = new Object[18];
		v.add(row_bit);

		row_bit[0] = "BIT";
		// -7 is Types.BIT, and the searchable value 2 in slot 8 is typePredBasic.
		row_bit[1] = new Short((short) -7);
		row_bit[2] = Coerce.toInteger(1);
		row_bit[3] = null;
		row_bit[4] = null;
		row_bit[5] = null;
		row_bit[6] = Coerce.toInteger(1); // nullable

		row_bit[7] = Boolean.FALSE; // case sensitive

		row_bit[8] = new Short((short) 2);
		row_bit[9] = null; // unsigned

		row_bit[10] = Boolean.FALSE; // fixed precision scale

		row_bit[11] = null; // auto-increment

		row_bit[12] = "Logical ('L')";
		row_bit[13] = new Short((short) 0);
		row_bit[14] = new Short((short) 0);
		row_bit[15] = null;
		row_bit[16] = null;
		row_bit[17] = null;

		final Object[] row_boolean = new Object[18];
		v.add(row_boolean);

		row_boolean[0] = "BOOLEAN";
		// 16 is Types.BOOLEAN; it reports the same local name, Logical, as BIT.
		row_boolean[1] = new Short((short) 16);
		row_boolean[2] = Coerce.toInteger(1);
		row_boolean[3] = null;
		row_boolean[4] = null;
		row_boolean[5] = null;
		row_boolean[6] = Coerce.toInteger(1); // nullable

		row_boolean[7] = Boolean.FALSE; // case sensitive

		row_boolean[8] = new Short((short) 2);
		row_boolean[9] = null; // unsigned

		row_boolean[10] = Boolean.FALSE; // fixed precision scale

		row_boolean[11] = null; // auto-increment

		row_boolean[12] = "Logical ('L')";
		row_boolean[13] = new Short((short) 0);
		row_boolean[14] = new Short((short) 0);
		row_boolean[15] = null;
		row_boolean[16] = null;
		row_boolean[17] = null;

		final Object[] row_blob = new Object[18];
		v.add(row_blob);

		row_blob[0] = "BLOB";
		// 2004 is Types.BLOB, with precision Integer.MAX_VALUE and searchable 0, which is
		// typePredNone.
		row_blob[1] = new Short((short) 2004);
		row_blob[2] = Coerce.toInteger(0x7fffffff);
		row_blob[3] = null;
		row_blob[4] = null;
		row_blob[5] = null;
		row_blob[6] = Coerce.toInteger(1); // nullable

		row_blob[7] = Boolean.TRUE; // case sensitive

		row_blob[8] = new Short((short) 0);
		row_blob[9] = null; // unsigned

		row_blob[10] = Boolean.FALSE; // fixed precision scale

		row_blob[11] = null; // auto-increment

		row_blob[12] = "General ('G')";
		row_blob[13] = null;
		row_blob[14] = null;
		row_blob[15] = null;
		row_blob[16] = null;
		row_blob[17] = null;

		final Object[] row_java_object = new Object[18];
		v.add(row_java_object);

		row_java_object[0] = "JAVA_OBJECT";
		// 2000 is Types.JAVA_OBJECT and shares the General local name with BLOB.
		row_java_object[1] = new Short((short) 2000);
		row_java_object[2] = Coerce.toInteger(0x7fffffff);
		row_java_object[3] = null;
		row_java_object[4] = null;
		row_java_object[5] = null;
		row_java_object[6] = Coerce.toInteger(1); // nullable

		row_java_object[7] = Boolean.TRUE; // case sensitive

		row_java_object[8] = new Short((short) 0);
		row_java_object[9] = null; // unsigned

		row_java_object[10] = Boolean.FALSE; // fixed precision scale

		row_java_object[11] = null; // auto-increment

		row_java_object[12] = "General ('G')";
		row_java_object[13] = null;
		row_java_object[14] = null;
		row_java_object[15] = null;
		row_java_object[16] = null;
		row_java_object[17] = null;

		final Object[] row_clob = new Object[18];
		v.add(row_clob);

		row_clob[0] = "CLOB";
		row_clob[1] = new Short((short) 2005);
		row_clob[2] = Coerce.toInteger(0x7fffffff);
		// CLOB literals are delimited by single quotes, and searchable 3 is typeSearchable.
		row_clob[3] = "'";
		row_clob[4] = "'";
		row_clob[5] = null;
		row_clob[6] = Coerce.toInteger(1); // nullable

		row_clob[7] = Boolean.TRUE; // case sensitive

		row_clob[8] = new Short((short) 3);
		row_clob[9] = null; // unsigned

		row_clob[10] = Boolean.FALSE; // fixed precision scale

		row_clob[11] = null; // auto-increment

		row_clob[12] = "Memo ('M')";
		row_clob[13] = null;
		row_clob[14] = null;
		row_clob[15] = null;
		row_clob[16] = null;
		row_clob[17] = null;

		final Object[] row_char = new Object[18];
		v.add(row_char);

		row_char[0] = "CHAR";
		row_char[1] = new Short((short) 1);
		// CHAR and VARCHAR, Types 1 and 12, both cap at 254 characters and report the same local
		// name.
		row_char[2] = Coerce.toInteger(254);
		row_char[3] = "'";
		row_char[4] = "'";
		row_char[5] = "max length";
		row_char[6] = Coerce.toInteger(1); // nullable

		row_char[7] = Boolean.TRUE; // case sensitive

		row_char[8] = new Short((short) 3);
		row_char[9] = null; // unsigned

		row_char[10] = Boolean.FALSE; // fixed precision scale

		row_char[11] = null; // auto-increment

		row_char[12] = "Character column with width n ('C')";
		row_char[13] = null;
		row_char[14] = null;
		row_char[15] = null;
		row_char[16] = null;
		row_char[17] = null;

		final Object[] row_varchar = new Object[18];
		v.add(row_varchar);

		row_varchar[0] = "VARCHAR";
		row_varchar[1] = new Short((short) 12);
		row_varchar[2] = Coerce.toInteger(254);
		row_varchar[3] = "'";
		row_varchar[4] = "'";
		row_varchar[5] = "max length";
		row_varchar[6] = Coerce.toInteger(1); // nullable

		row_varchar[7] = Boolean.TRUE; // case sensitive

		row_varchar[8] = new Short((short) 3);
		row_varchar[9] = null; // unsigned

		row_varchar[10] = Boolean.FALSE; // fixed precision scale

		row_varchar[11] = null; // auto-increment

		row_varchar[12] = "Character column with width n ('C')";
		row_varchar[13] = null;
		row_varchar[14] = null;
		row_varchar[15] = null;
		row_varchar[16] = null;
		row_varchar[17] = null;

		final Object[] row_float = new Object[18];
		v.add(row_float);

		row_float[0] = "FLOAT";
		// 8 is Types.DOUBLE, reported here under the name FLOAT with 15 digits of precision.
		row_float[1] = new Short((short) 8);
		row_float[2] = Coerce.toInteger(15);
		row_float[3] = null;
		row_float[4] = null;
		row_float[5] = null;
		row_float[6] = Coerce.toInteger(1); // nullable
		row_float[7] = Boolean.FALSE; // case sensitive

		row_float[8] = new Short((short) 2);
		row_float[9] = Boolean.FALSE; // unsigned

		row_float[10] = Boolean.FALSE; // fixed precision scale

		row_float[11] = Boolean.FALSE; // auto-increment

		row_float[12] = "Double ('B')";
		row_float[13] = null;
		row_float[14] = null;
		row_float[15] = null;
		row_float[16] = null;
		row_float[17] = null;

		final Object[] row_numeric = new Object[18];
		v.add(row_numeric);

		row_numeric[0] = "NUMERIC";
		// NUMERIC (2) and DECIMAL (3) both allow precision 18 with a scale from 0 to 18.
		row_numeric[1] = new Short((short) 2);
		row_numeric[2] = Coerce.toInteger(18);
		row_numeric[3] = null;
		row_numeric[4] = null;
		row_numeric[5] = "precision,scale";
		row_numeric[6] = Coerce.toInteger(1); // nullable
		row_numeric[7] = Boolean.FALSE; // case sensitive

		row_numeric[8] =
			new Short((short) 2);
		row_numeric[9] = Boolean.FALSE; // unsigned

		row_numeric[10] = Boolean.FALSE; // fixed precision scale

		row_numeric[11] = Boolean.FALSE; // auto-increment

		row_numeric[12] = "Numeric column of width n with d decimal places ('N')";
		row_numeric[13] = new Short( (short) 0);
		row_numeric[14] = new Short( (short) 18);
		row_numeric[15] = null;
		row_numeric[16] = null;
		row_numeric[17] = null;

		final Object[] row_decimal = new Object[18];
		v.add(row_decimal);

		row_decimal[0] = "DECIMAL";
		row_decimal[1] = new Short((short) 3);
		row_decimal[2] = Coerce.toInteger(18);
		row_decimal[3] = null;
		row_decimal[4] = null;
		row_decimal[5] = "precision,scale";
		row_decimal[6] = Coerce.toInteger(1); // nullable
		row_decimal[7] = Boolean.FALSE; // case sensitive

		row_decimal[8] =
			new Short((short) 2);
		row_decimal[9] = Boolean.FALSE; // unsigned

		row_decimal[10] = Boolean.FALSE; // fixed precision scale

		row_decimal[11] = Boolean.FALSE; // auto-increment

		row_decimal[12] = "Floating numeric column of  width n with d decimal places ('F')";
		row_decimal[13] = new Short( (short) 0);
		row_decimal[14] = new Short( (short) 18);
		row_decimal[15] = null;
		row_decimal[16] = null;
		row_decimal[17] = null;

		final Object[] row_currency = new Object[18];
		v.add(row_currency);

		row_currency[0] = "OTHER (Currency)";
		// Currency is the only row with fixed precision scale true, and its minimum and maximum
		// scale are both 4.
		row_currency[1] = new Short((short) 1112);
		row_currency[2] = Coerce.toInteger(15);
		row_currency[3] = null;
		row_currency[4] = null;
		row_currency[5] = null;
		row_currency[6] = Coerce.toInteger(1); // nullable
		row_currency[7] = Boolean.FALSE; // case sensitive

		row_currency[8] =
			new Short((short) 2);
		row_currency[9] = Boolean.FALSE; // unsigned

		row_currency[10] = Boolean.TRUE; // fixed precision scale

		row_currency[11] = Boolean.FALSE; // auto-increment

		row_currency[12] = "Currency ('Y')";
		row_currency[13] = new Short( (short) 4);
		row_currency[14] = new Short( (short) 4);
		row_currency[15] = null;
		row_currency[16] = null;
		row_currency[17] = null;

		final Object[] row_integer = new Object[18];
		v.add(row_integer);

		row_integer[0] = "INTEGER";
		row_integer[1] = new Short((short) 4);
		row_integer[2] = Coerce.toInteger(10);
		row_integer[3] = null;
		row_integer[4] = null;
		row_integer[5] = null;
		row_integer[6] = Coerce.toInteger(1); // nullable
		row_integer[7] = Boolean.FALSE; // case sensitive

		row_integer[8] =
			new Short((short) 2);
		row_integer[9] = Boolean.FALSE; // unsigned

		row_integer[10] = Boolean.FALSE; // fixed precision scale

		row_integer[11] = Boolean.FALSE; // auto-increment

		row_integer[12] = "Integer ('I')";
		row_integer[13] = new Short( (short) 0);
		row_integer[14] = new Short( (short) 0);
		row_integer[15] = null;
		row_integer[16] = null;
		row_integer[17] = null;

		final Object[] row_date = new Object[18];
		v.add(row_date);

		row_date[0] = "DATE";
		// 91 and 93 are Types.DATE and TIMESTAMP; their literals are wrapped in braces rather than
		// quotes.
		row_date[1] = new Short((short) 91);
		row_date[2] = Coerce.toInteger(10);
		row_date[3] = "{";
		row_date[4] = "}";
		row_date[5] = null;
		row_date[6] = Coerce.toInteger(1); // nullable
		row_date[7] = Boolean.FALSE; // case sensitive

		row_date[8] =
			new Short((short) 2);
		row_date[9] = null; // unsigned

		row_date[10] = Boolean.FALSE; // fixed precision scale

		row_date[11] = null; // auto-increment

		row_date[12] = "Date ('D')";
		row_date[13] = null;
		row_date[14] = null;
		row_date[15] = null;
		row_date[16] = null;
		row_date[17] = null;

		final Object[] row_timestamp = new Object[18];
		v.add(row_timestamp);

		row_timestamp[0] = "TIMESTAMP";
		row_timestamp[1] = new Short((short) 93);
		row_timestamp[2] = Coerce.toInteger(19);
		row_timestamp[3] = "{";
		row_timestamp[4] = "}";
		row_timestamp[5] = null;
		row_timestamp[6] = Coerce.toInteger(1); // nullable
		row_timestamp[7] = Boolean.FALSE; // case sensitive

		row_timestamp[8] =
			new Short((short) 2);
		row_timestamp[9] = null; // unsigned

		row_timestamp[10] = Boolean.FALSE; // fixed precision scale

		row_timestamp[11] = null; // auto-increment

		row_timestamp[12] = "DateTime ('T')";
		row_timestamp[13] = new Short( (short) 0);
		row_timestamp[14] = new Short( (short) 0);
		row_timestamp[15] = null;
		row_timestamp[16] = null;
		row_timestamp[17] = null;

		final Object[] row_longvarbinary = new Object[18];
		v.add(row_longvarbinary);

		row_longvarbinary[0] = "LONGVARBINARY";
		// -4, -3 and -2 are LONGVARBINARY, VARBINARY and BINARY. The two fixed-width binary types
		// cap at 254 and take the prefer length create parameter.
		row_longvarbinary[1] = new Short((short) -4);
		row_longvarbinary[2] = Coerce.toInteger(0x7fffffff);
		row_longvarbinary[3] = null;
		row_longvarbinary[4] = null;
		row_longvarbinary[5] = null;
		row_longvarbinary[6] = Coerce.toInteger(1); // nullable
		row_longvarbinary[7] = Boolean.TRUE; // case sensitive

		row_longvarbinary[8] =
			new Short((short) 0);
		row_longvarbinary[9] = null; // unsigned

		row_longvarbinary[10] = Boolean.FALSE; // fixed precision scale

		row_longvarbinary[11] = null; // auto-increment

		row_longvarbinary[12] = "Binary Large Object";
		row_longvarbinary[13] = null;
		row_longvarbinary[14] = null;
		row_longvarbinary[15] = null;
		row_longvarbinary[16] = null;
		row_longvarbinary[17] = null;

		final Object[] row_varbinary = new Object[18];
		v.add(row_varbinary);

		row_varbinary[0] = "VARBINARY";
		row_varbinary[1] = new Short((short) -3);
		row_varbinary[2] = Coerce.toInteger(254);
		row_varbinary[3] = "'";
		row_varbinary[4] = "'";
		row_varbinary[5] = "prefer length";
		row_varbinary[6] = Coerce.toInteger(1); // nullable
		row_varbinary[7] = Boolean.TRUE; // case sensitive

		row_varbinary[8] =
			new Short((short) 3);
		row_varbinary[9] = null; // unsigned

		row_varbinary[10] = Boolean.FALSE; // fixed precision scale

		row_varbinary[11] = null; // auto-increment

		row_varbinary[12] = "Binary column of width n";
		row_varbinary[13] = null;
		row_varbinary[14] = null;
		row_varbinary[15] = null;
		row_varbinary[16] = null;
		row_varbinary[17] = null;

		final Object[] row_binary = new Object[18];
		v.add(row_binary);

		row_binary[0] = "BINARY";
		row_binary[1] = new Short((short) -2);
		row_binary[2] = Coerce.toInteger(254);
		row_binary[3] = "'";
		row_binary[4] = "'";
		row_binary[5] = "prefer length";
		row_binary[6] = Coerce.toInteger(1); // nullable
		row_binary[7] = Boolean.TRUE; // case sensitive

		row_binary[8] =
			new Short((short) 3);
		row_binary[9] = null; // unsigned

		row_binary[10] = Boolean.FALSE; // fixed precision scale

		row_binary[11] = null; // auto-increment

		row_binary[12] = "Binary column of width n";
		row_binary[13] = null;
		row_binary[14] = null;
		row_binary[15] = null;
		row_binary[16] = null;
		row_binary[17] = null;

		final Object[] row_json = new Object[18];
		v.add(row_json);

		row_json[0] = "JSON";
		row_json[1] = new Short((short) 1132);
		row_json[2] = Coerce.toInteger(0x7fffffff);
		row_json[3] = null;
		row_json[4] = null;
		row_json[5] = null;
		row_json[6] = Coerce.toInteger(1); // nullable
		row_json[7] = Boolean.TRUE; // case sensitive

		row_json[8] =
			new Short((short) 0);
		row_json[9] = null; // unsigned

		row_json[10] = Boolean.FALSE; // fixed precision scale

		row_json[11] = null; // auto-increment

		row_json[12] = "Java Script Object Notation";
		row_json[13] = null;
		row_json[14] = null;
		row_json[15] = null;
		row_json[16] = null;
		row_json[17] = null;

		final Object[] row_jsonb = new Object[18];
		v.add(row_jsonb);

		row_jsonb[0] = "JSONB";
		row_jsonb[1] = new Short((short) 1133);
		row_jsonb[2] = Coerce.toInteger(0x7fffffff);
		row_jsonb[3] = null;
		row_jsonb[4] = null;
		row_jsonb[5] = null;
		row_jsonb[6] = Coerce.toInteger(1); // nullable
		row_jsonb[7] = Boolean.TRUE; // case sensitive

		row_jsonb[8] =
			new Short((short) 0);
		row_jsonb[9] = null; // unsigned

		row_jsonb[10] = Boolean.FALSE; // fixed precision scale

		row_jsonb[11] = null; // auto-increment

		row_jsonb[12] = "Binary Java Script Object Notation";
		row_jsonb[13] = null;
		row_jsonb[14] = null;
		row_jsonb[15] = null;
		row_jsonb[16] = null;
		row_jsonb[17] = null;

		final Object[] row_array = new Object[18];
		v.add(row_array);

		row_array[0] = "ARRAY";
		// 2003 is Types.ARRAY, and 2009 further below is Types.SQLXML.
		row_array[1] = new Short((short) 2003);
		row_array[2] = Coerce.toInteger(0x7fffffff);
		row_array[3] = null;
		row_array[4] = null;
		row_array[5] = null;
		row_array[6] = Coerce.toInteger(1); // nullable
		row_array[7] = Boolean.TRUE; // case sensitive

		row_array[8] =
			new Short((short) 0);
		row_array[9] = null; // unsigned

		row_array[10] = Boolean.FALSE; // fixed precision scale

		row_array[11] = null; // auto-increment

		row_array[12] = "ARRAY";
		row_array[13] = null;
		row_array[14] = null;
		row_array[15] = null;
		row_array[16] = null;
		row_array[17] = null;

		final Object[] row_xml = new Object[18];
		v.add(row_xml);

		row_xml[0] = "XML";
		row_xml[1] = new Short((short) 2009);
		row_xml[2] = Coerce.toInteger(0x7fffffff);
		row_xml[3] = null;
		row_xml[4] = null;
		row_xml[5] = null;
		row_xml[6] = Coerce.toInteger(1); // nullable
		row_xml[7] = Boolean.TRUE; // case sensitive

		row_xml[8] =
			new Short((short) 0);
		row_xml[9] = null; // unsigned

		row_xml[10] = Boolean.FALSE; // fixed precision scale

		row_xml[11] = null; // auto-increment

		row_xml[12] = "XML";
		row_xml[13] = null;
		row_xml[14] = null;
		row_xml[15] = null;
		row_xml[16] = null;
		row_xml[17] = null;

		return v;
	}

	/**
	 * A folder lists its table files directly. Any other database is treated as a container file
	 * and queried like a table, for rows whose ObjectType is Table and that are not deleted. Any
	 * exception, whether in the query or while reading rows, returns null instead of raising an
	 * error.
	 */
	@Override
	protected String[] listTables(VirtualFile requestedDatabase)
		throws SQLException {
		if (requestedDatabase == null) {
			return null;
		}
		if (requestedDatabase.isFolder()) {
			return listFolderTables(requestedDatabase);
		}
		String file;
		Statement st = null;
		ResultSet rs = null;
		try {
			String name = requestedDatabase.getName();
			// The name is wrapped in double quotes unless it already contains one, in which case
			// square brackets are used instead.
			if (name.indexOf( '"') < 0) {
				file = '"' + name + '"';
			}
			else {
				file = '[' + name + ']';
			}

			st = createStatement();

			// The catalog and acceptOtherExtensions are connection-wide, so they are changed and
			// restored under the connection's lock. Clearing the catalog and accepting other
			// extensions lets the container's own file name resolve, and the finally block
			// restores both even when the query fails. The rows are read after the lock is
			// released.
			synchronized (this) {
				final boolean oldAccept =
					acceptOtherExtensions;
				final String oldCatalog = getCatalog();
				try {
					if (oldCatalog != null) {
						setCatalog(null);
					}
					if (oldAccept == false) {
						acceptOtherExtensions = true;
					}
					rs = st.executeQuery(
										"SELECT OBJECTNAME,PROPERTY FROM " +
										file +
										" where ObjectType='Table' and deleted()=false");
				}
				finally {
					if (oldCatalog != null) {
						setCatalog(oldCatalog);
					}
					if (oldAccept == false) {
						acceptOtherExtensions = false;
					}
				}
			}
			final ObjectList v = new ObjectList();
			// Each row names a table by OBJECTNAME. When no such file exists, the trimmed PROPERTY
			// column is tried instead, and a row that resolves by neither column is skipped.
			while (rs.next()) {
				// table name
				VirtualFile ref = findTableByName(requestedDatabase,
					rs.getString(1),
					getTableExtensions());
				if (!ref.exists()) {
					// try property
					name = rs.getString(2);
					ref = findTableByName(
												 requestedDatabase,
												 name.trim(),
												 getTableExtensions());
					if (!ref.exists()) {
						continue;
					}
				}
				v.add(ref.getTableNames());
			}
			String[] resultsTables = new String[v.size()];
			v.copyInto(resultsTables);
			return resultsTables;
		}
		catch (Exception exception) {
			return null;
		}
		finally {
			// Failures while closing are ignored, so the list, or null, is still returned.
			if (rs != null) {
				try {
					rs.close();
				}
				catch (Exception exception2) {}
			}
			if (st != null) {
				try {
					st.close();
				}
				catch (Exception exception2) {}
			}

		}
	}

	/**
	 * An explicit database name restricts lookup to tableExtensions. When the resolved file is not
	 * valid but has a container folder, the table property stored for its base name is read and
	 * resolved. Every failure path throws the same not-exists error with code 212992.
	 */
	@Override
	protected VirtualFile findTable(Request req)
		throws SQLException {
		if (req.getDbName() != null) {
			req.setExtensions(getTableExtensions());
		}

		VirtualFile ref = requestTable(req);
		if (!ref.isValid()) {
			if (ref.getFolder() != null) {
				String name = DbfIndexTable.readTableProperty(
					ref.getFolder(), ref.getBaseName(),
					getCodePage(), getContext());
				if (name != null) {
					VirtualFile test = ref.resolve(name);
					if (test.isValid()) {
						ref = test;
					} else {
						throw ExceptionFactory.create(
												"Table " + ref + " doesn't exist.",
												212992);
					}
				} else {
					throw ExceptionFactory.create(
											"Table " + ref + " doesn't exist.",
											212992);
				}
			} else {
				throw ExceptionFactory.create("Table " + ref +
										" doesn't exist.",
										212992);
			}
		}
		return ref;
	}

	@Override
	protected AbstractTable openCursor(BaseConnection ds,
		VirtualFile ref,
		Request request, int options,
		int scrollMode, boolean readonly) throws SQLException {
		// The final argument is true only when the cursor is read-only and loadIndices is on, so a
		// writable cursor always passes false.
		return new DbfIndexTable(ds,
								 ref,
								 request,
								 options,
								 getCodePage(),
								 getContext(),
								 scrollMode,
								 indexNames,
								 incrementalIndexType,
								 readonly && loadIndices);
	}

	@Override
	protected AbstractTable openResultSource(AbstractTable re,
		String cursName,
		int backwardNBufferCapacity,
		int fbn,
		boolean readonly) throws
		SQLException {
		// Applies the same read-only and loadIndices rule as openCursor, to a result source built
		// over an existing table.
		return new DbfIndexTable( (AbstractTable) re,
								 cursName,
								 backwardNBufferCapacity,
								 getCodePage(),
								 getContext(),
								 fbn,
								 indexNames,
								 incrementalIndexType,
								 readonly && loadIndices);
	}

	/**
	 * Every table-level operation below resolves names through this method, so they all share the
	 * connection's current source, extensions and acceptOtherExtensions setting.
	 */
	private VirtualFile requestTable(Request request)
		throws SQLException {
		return resolveTable(this, getContext().source,
			request,
			getTableExtensions(),
			acceptOtherExtensions,
			getCodePage());
	}

	/**
	 * When lookupTable finds no file and the parent is not a folder, a missing parent without the
	 * dbc extension is retried with dbc, so sales.xyz becomes sales.dbc. If that container exists,
	 * the table is looked up inside it by base name and the container is recorded as the table's
	 * folder.
	 */
	private final static VirtualFile resolveTable(DbfConnection
		con, VirtualFile surName, Request request,
		String[] extensions,
		boolean acceptOtherExtensions, int codepage)
		throws
		SQLException {
		VirtualFile ref = BaseConnection.lookupTable(con, surName, request,
								 extensions, acceptOtherExtensions);

		if (!ref.exists()) {
			// the table may live inside a dbc database container
			VirtualFile parent = ref.getParent();
			if (parent != null && !parent.isFolder()) {
				if (!parent.exists()) {
					if (!"dbc".equalsIgnoreCase(parent.getExtension())) {
						parent = parent.withBaseAndExtension(parent.getBaseName(),
															"dbc");
					}
				}
				if (parent.exists() && "dbc".equalsIgnoreCase(parent.getExtension())) {
					// table name

					ref = findTableByName(parent, ref.getBaseName(),
										 extensions);
					ref.setFolder(parent);
				}
			}
		}

		// Wrapping happens last, so tables found inside a container are cached too; once close
		// clears cacheFile, new lookups return unwrapped files.
		if (con.cacheFile != null && ref instanceof VirtualFile) {
			ref = new CacheWrapper((VirtualFile) ref, con.cacheFile);
		}
		return ref;
	}

	@Override
	protected int createTableFromStream(boolean strictCheck,
		Request request,
		InputStream ds)
		throws SQLException {
		// With other extensions accepted, a database name that is not a folder is folded into the
		// table's full name, so data and orders become data.orders, and the owner is cleared. The
		// database part then no longer acts as a separate folder.
		if (acceptOtherExtensions) {
			if (request.getDbName() != null &&
				getContext().source.resolve(request.getDbName()).isFolder() == false) { // no folder, folder + table
				request.setFullName(request.getDbName() +
									'.' +
									request.getTableName());
				request.setOwner(null);
			}
		}
		return DbfFile.createTableFromStream(strictCheck,
											 requestTable(request),
											 ds,
											 getCodePage(),
											 getContext());
	}

	@Override
	protected int createTable(boolean strictCheck,
		Request request,
		ObjectList fields,
		ObjectList[] indices)
		throws SQLException {
		// Applies the same folding of the database name as createTableFromStream.
		if (acceptOtherExtensions) {
			if (request.getDbName() != null &&
				getContext().source.resolve(request.getDbName()).isFolder() == false) { // no folder, folder + table
				request.setFullName(request.getDbName() +
									'.' +
									request.getTableName());
				request.setOwner(null);
			}
		}

		// The file is written with this connection's version, blockSize and db2kMode, plus a code
		// page id derived from the session charset.
		int ret = DbfFile.createTableWithColumns(strictCheck,
			requestTable(request),
			fields,
			version,
			blockSize,
			DbfFile.codePageId(
			session.charset),
			db2kMode,
			allowLowerCaseFieldNames,
			getCodePage(),
			getContext());
		// The index SQL built by SqlBuilder runs only when table creation returned a positive
		// count. Its update count is added to the result, and the statement is closed even if the
		// update fails.
		if (ret > 0) {
			final String sql = SqlBuilder.buildSql(request,
												  indices);
			if (sql != null) {
				Statement st = createStatement();
				try {
					ret += st.executeUpdate(sql);
				} finally {
					st.close();
				}
			}
		}

		return ret;
	}

	@Override
	protected int dropTable(boolean strictCheck,
		Request request)
		throws SQLException {
		return
			DbfIndexTable.dropTable(strictCheck, requestTable(request),
									indexNames, incrementalIndexType,
									getCodePage(), getContext());
	}

	/**
	 * Truncate, pack and dropIndexFile all resolve the table through requestTable and pass the
	 * same index names and incremental index type.
	 */
	@Override
	protected int truncateTable(boolean strictCheck,
		Request request)
		throws SQLException {
		return
			DbfFile.truncateTable(strictCheck,
								   requestTable(request),
								   indexNames,
								   incrementalIndexType,
								   getCodePage(),
								   getContext());
	}

	@Override
	protected int packTable(boolean strictCheck,
		Request request)
		throws SQLException {
		return
			DbfFile.packTable(strictCheck, requestTable(request),
							   indexNames, incrementalIndexType,
							   getCodePage(), getContext());
	}

	@Override
	protected int alterTable(boolean strictCheck,
		Request request,
		IntKeyMap in)
		throws SQLException {
		// The table is altered first. Then the ObjectList stored under key 157 of in, if there is
		// one, is turned into index SQL and run, and its update count is added to the result.
		int ret = DbfIndexTable.alterTable(strictCheck,
			requestTable(request),
			indexNames,
			incrementalIndexType,
			in,
			blockSize,
			allowLowerCaseFieldNames,
			getCodePage(),
			getContext());
		final ObjectList indexDefs = (ObjectList) in.get(157);
		if (indexDefs != null) {
			final String sql = SqlBuilder.buildSql(request, SqlBuilder.toIndexLists(null, indexDefs));
			if (sql != null) {
				Statement st = createStatement();
				try {
					ret += st.executeUpdate(sql);
				} finally {
					st.close();
				}
			}
		}
		return ret;
	}

	@Override
	protected int createIndex(boolean strictCheck,
		Request request,
		String indexFile, boolean unique,
		IndexExpressionBase[] defs)
		throws SQLException {
		// The table is opened through openFile and cast to DbfIndexTable to reach its underlying
		// file. The finally block hands source to SqlCloser whether index creation succeeded or
		// threw.
		AbstractTable source = null;
		int options = 3;
		try {
			source = openFile(5,
							  request,
							  options,
							  0,
							  false);

			return DBFIndex.createIndex(strictCheck,
										((DbfIndexTable) source).
										getFile(),
										source.getTableName(),
										compactedIndex,
										defaultIndexSuffixType,
										defaultIndexSuffix,
										indexNames,
										incrementalIndexType,
										indexFile,
										unique,
										defs,
										getCodePage(),
										getContext());
		}
		finally {
			SqlCloser.close(source, -1);
		}
	}

	@Override
	protected int dropIndexFile(boolean strictCheck,
		Request request,
		String indexName, ObjectList ndxFiles)
		throws SQLException {
		return
			DbfFile.dropIndexFile(requestTable(request),
								   strictCheck,
								   indexName,
								   ndxFiles,
								   indexNames,
								   incrementalIndexType,
								   getCodePage(),
								   getContext());
	}

	@Override
	protected int reindexTable(Request request, ObjectList indexNames) throws
		SQLException {
		// The parameter indexNames shadows the field, so the requested names go in as indexNames
		// and the connection's defaults as this.indexNames. options 3 is passed both to openFile
		// and to DBFIndex.reindex, and any SQLException is rethrown with a message prefix and the
		// original as its cause.
		AbstractTable source = null;
		try {
			int options = 3;
			source = openFile(114,
							  request,
							  options,
							  0,
							  false);
			return DBFIndex.reindex(((DbfIndexTable) source).
									getFile(),
									source.getTableName(),
									indexNames,
									this.indexNames,
									this.incrementalIndexType,
									options,
									getCodePage(),
									getContext());
		}
		catch (SQLException ex) {
			throw ExceptionFactory.withCause("Failed to reindex file for " +
				ex.getMessage(), ex);
		}
		finally {
			SqlCloser.close(source, -1);
		}
	}

	/**
	 * The file is a run of 32-byte headers, each followed by a value. Bytes 0 to 10 of a header
	 * hold the name up to the first zero byte, and byte 11 holds the type letter with its high bit
	 * ignored. Each top-level value becomes a ColumnValue applied to the connection. The loop ends
	 * only at the end marker or by throwing, and the file is closed either way.
	 */
	private final static void loadMemoryFile(DbfConnection con,
		VirtualFile ref)
		throws SQLException {
		ConcurrentFile memoryFile = null;
		try {
			ConnectionSpec context = con.getContext();
			memoryFile = ConcurrentFile.open(ref, 6, 4096, context);
			byte[] head = new byte[32];
			// Grown whenever a value is longer than the current buffer and then reused; it never
			// shrinks.
			byte[] buf = new byte[64];
			int cpos, clen;
			int type;
			int i;
			NodeList values = new NodeList();
			String name;
			for (cpos = 0;;) {
				clen = memoryFile.read(cpos, head);
				// Any short header read other than the single marker byte is an error, and that
				// includes an empty file.
				if (clen < head.length) {
					// a single end-of-file byte terminates the variable list
					if (clen == 1 && head[0] == 26) {
						return;
					}
					throw ExceptionFactory.create("An invalid memory file",
						139264);
				}
				cpos += head.length;
				name = StringCodec.decode(ArrayOps.copyUntil(head, 0, 11, (byte)0),
										  context.charset);
				// Letters map to java.sql.Types codes where they are standard: A to ARRAY with a
				// 4-byte count, C to VARCHAR with its length in bytes 16 and 17, D to DATE, L to
				// BOOLEAN and N to DOUBLE. H and S both give 1114, H taking its length from bytes
				// 12 and 13 and S using a fixed 4001 bytes.
				switch (head[11] & 0x7f) {
					case 'A':
						type = 2003;
						clen = 4;
						break;
					case 'C':
						type = 12;
						clen = ByteCodec.readInt(head, 16, 2);
						break;
					case 'D':
						type = 91;
						clen = 8;
						break;
					case 'H':
						type = 1114;
						clen = ByteCodec.readInt(head, 12, 2);
						break;
					case 'L':
						type = 16;
						clen = 1;
						break;
					case 'N':
						type = 8;
						clen = 8;
						break;
					case 'S':
						type = 1114;
						clen = 4001;
						break;
					default:
						throw ExceptionFactory.create(
												"An unknown data type in memory file",
												40960);
				}
				if (buf.length < clen) {
					buf = new byte[clen];
				}
				// A value shorter than its declared length makes the whole file invalid.
				i = memoryFile.read(cpos, buf, 0, clen);
				if (i < clen) {
					throw ExceptionFactory.create("An invalid memory file",
						139264);
				}
				cpos += clen;
				Object o = null;
				switch (type) {
					case 8:
						// N values are 8 raw bytes converted through Coerce.longBitsValue.
						o = Coerce.longBitsValue(
							ByteCodec.readLong(buf, 0, 8));
						break;
					case 12:
						// C text stops at the first zero byte within its declared length.
						o = StringCodec.decode(ArrayOps.copyUntil(buf, 0, clen, (byte)0),
												  context.charset);
						break;
					case 16:
						o = buf[0] == 0 ? Boolean.FALSE : Boolean.
							TRUE;
						break;
					case 91:
						// D is stored as a double. A value of 1E100 or more leaves the variable
						// null; otherwise the truncated long is passed to Dates.fromLong.
						final double dbl =
							Double.longBitsToDouble(
							ByteCodec.readLong(buf, 0, 8));
						if (dbl < 1E100) {
							o = Dates.fromLong(
											   (long) dbl);
						}
						break;
					case 1114:
						o = ArrayOps.slice(buf, 0, clen);
						break;
					// The count must be non-negative and small enough that count times 32 added to
					// cpos cannot pass Integer.MAX_VALUE. The last byte of the minimum span must
					// also be readable: with cpos 64 and a count of 3, the probe reads byte 64 +
					// 96 - 1 = 159. This rejects huge counts before the array is allocated.
					case 2003:
						// an array header: the following entries fill its elements
						clen = ByteCodec.readInt(buf, 0, 4);
						// every element takes at least one entry header in the file
						if (clen < 0 ||
							clen > (Integer.MAX_VALUE - cpos) / head.length ||
							(clen > 0 &&
							 memoryFile.read(cpos + clen * head.length - 1,
											   buf, 0, 1) < 1)) {
							throw ExceptionFactory.create("An invalid memory file",
								139264);
						}
						// The new array is pushed on top of the values stack, paired with its
						// remaining count. The header itself still reaches applyColumn below with
						// the array still empty, and later entries fill that same array object.
						o = new Object[clen];
						values.addFirst(new Object[] {
							new Integer(clen), o});
						break;
					default:
						break;
				}
				// While an array is open, each non-array value fills the next slot of the topmost
				// array instead of becoming a variable. The slot is length minus remaining, so a
				// 3-element array is filled at 0, 1 and 2, and the entry is popped when remaining
				// reaches 0.
				if (values.size() > 0 &&
					type != 2003) {
					final Object[] item = (Object[])
						values.get(0);
					i = ( (Integer) item[0]).intValue();
					Object[] v = (Object[]) item[1];
					v[v.length - i] = o;
					if (--i == 0) {
						values.removeFirst();
					}
					else {
						item[0] = new Integer(i);
					}
					continue;
				}
				// Only top-level values and array headers reach this call, each under a DottedName
				// built from the stored name.
				con.applyColumn(new ColumnValue(new
					DottedName(name), type, o));
			}
		}
		finally {
			// Closing in the finally covers the normal return at the end marker as well as every
			// error.
			if (memoryFile != null) {
				memoryFile.close();
			}
		}
	}

}
