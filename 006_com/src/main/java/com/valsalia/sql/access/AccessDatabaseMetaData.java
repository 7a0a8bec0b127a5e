package com.valsalia.sql.access;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.RandomSource;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.Equality;
import com.dorlafen.msg.EventHandler;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.concurrent.StoreFactory;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.AbstractStatement;
import com.valsalia.sql.BaseResultSet;
import com.valsalia.sql.CachedTable;
import com.valsalia.sql.CursorBase;
import com.valsalia.sql.KeyDescriptor;
import com.valsalia.sql.ObjectInfo;
import com.valsalia.sql.Transaction;
import com.valsalia.sql.AbstractExpression;
import com.valsalia.sql.ColumnKeys;
import com.valsalia.sql.ViewTable;
import com.valsalia.sql.ConnectionProperties;

import java.io.IOException;
import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Connection for Access database files that supplies metadata rows and runs database and table
 * DDL. Each operation opens the database file with a flag, works on it, and releases it in a
 * finally block.
 */
public final class AccessDatabaseMetaData extends AbstractConnection {

	/**
	 * Order matters: compactDatabase and dropDatabase probe extensions from index 1 and fall back
	 * to index 0.
	 */
	private static final String[] DEFAULT_EXTENSIONS = { "mdb", "mde", "accdb",
			"accde", "accdr" };

	/**
	 * Replaced by a longer array when the otherExtension property is set; getTableTypes returns
	 * this array itself.
	 */
	private String[] fileExtensions = DEFAULT_EXTENSIONS;

	/**
	 * Returns file extensions, not table type names; database names are checked and completed
	 * against this list.
	 */
	protected String[] getTableTypes() {
		return this.fileExtensions;
	}

	public AccessDatabaseMetaData(ConnectionConfig c, EventHandler eh)
			throws SQLException {
		super(c, eh);
		// Flags are reset to 7 (bits 1, 2 and 4) before any property is read, so the XORs below
		// always clear those bits: 7 ^ 1 ^ 2 ^ 4 = 0. If this reset moved after them, the XORs
		// would set the bits instead.
		c.flags = 7;
		if (c.properties != null) {
			String s = c.getProperty("ODBCTrimBehavior");
			if (s != null && s.equalsIgnoreCase("false")) {
				// toggles off the three default trim bits
				c.flags ^= 1;
				c.flags ^= 2;
				c.flags = (c.flags ^ 4);
			}
			s = c.getPropertyFallback("caseInsensitive",
					"ODBCCaseInsensitiveBehavior");
			if ((s != null) && s.equalsIgnoreCase("true")) {
				c.flags |= 8;
			}
			s = c.getPropertyFallback("otherExtension", "OtherExtension");
			if (s != null) {
				// extra extensions come after the default ones
				ObjectArrayList oal = new ObjectArrayList();
				oal.addAll(s.split(","));
				// Defaults are inserted at index 0, so index 0 stays "mdb", which compactDatabase
				// and dropDatabase use as their fallback extension. For example "dbf,xls" gives
				// mdb, mde, accdb, accde, accdr, dbf, xls.
				oal.addAll(this.fileExtensions, 0);
				this.fileExtensions = new String[oal.size()];
				oal.toArray(this.fileExtensions);
			}
			// A null or unrecognized lockType property yields 4096. Without any properties this
			// line is skipped and lockType keeps its earlier value.
			c.lockType = toLockType(c.getProperty("lockType"));
		}
		// Runs with or without properties: the database path becomes the root, a file only with one of the extensions.
		openDatabaseFile(c, this.fileExtensions);
		// The Java remainder keeps the sign of the dividend, so the seed lies between -4095 and
		// 4095; for example -5000 % 4096 is -904.
		c.seed = ((int) (RandomSource.nextLong() % 4096L));
		// The file is opened once and released at once. An open failure propagates out of the
		// constructor, and closeDatabase skips the null db left behind.
		if ((c.path != null) && (c.path.length() > 0)
				&& (c.rootFile.isFile())) {
			SharedAccessFile db = null;
			int flag = 6;
			try {
				db = openDatabase(this, c.rootFile, flag);
			} finally {
				closeDatabase(db, flag, getConfig().releaseMode);
			}
		}
	}

	/**
	 * Names match ignoring case; null and any other text give 4096.
	 */
	protected static final int toLockType(String s) {
		if ("ACCESS".equalsIgnoreCase(s))
			return 1;
		if ("MultiJVM".equalsIgnoreCase(s))
			return 8192;
		if ("OnlyDatabaseLock".equalsIgnoreCase(s)) {
			return 2;
		}
		return 4096;
	}

	protected String getOperationName() {
		return "Version " + getMaxColumnNameLength() + "."
				+ getMaxTableNameLength() + " For Evaluation Purpose";
	}

	private static final String[] TABLE_TYPES = { "TABLE", "SYSTEM TABLE",
			"VIEW", "LINKED TABLE" };

	/**
	 * Each row is {name, type, third}, where third is the name, or the query SQL for a view. A
	 * null types array keeps all four entry types.
	 */
	protected void addTableNames(ObjectArrayList oal, DatabaseFile df,
			String pattern, String[] types) throws SQLException {
		CatalogEntry[] table_map = findTableRows(this, df, TABLE_TYPES);
		if (table_map == null) {
			return;
		}
		for (int i = 0; i < table_map.length; i++) {
			if ((types != null)
					&& ((ByteArrayUtil.indexOf(types, table_map[i]
							.getType()) < 0)))
				continue;
			String name = table_map[i].getName(getCharacterEncoding());
			if (matchesPattern(name, pattern)) {
				String[] x = new String[3];
				x[0] = name;
				x[1] = table_map[i].getType();
				x[2] = name;
				if ("VIEW".equalsIgnoreCase(table_map[i].getType())) {
					// A view whose object fails to load, or loads as something other than an
					// ObjectInfo, is still listed with its name in the third column. Only an
					// object that loads as a non-query or a query with parameters is dropped.
					try {
						Object oo = SharedAccessFile.loadObject(
								this.getConfig().lockType, df, x[0],
								6, getConfig());
						if ((oo instanceof ObjectInfo)) {
							ObjectInfo oi = (ObjectInfo) oo;
							// only parameterless queries are listed as views
							if ((oi.isQuery())
									&& (oi.getParameterCount() == 0)) {
								x[2] = oi.sql;
							} else {
								continue;
							}
						}
					} catch (SQLException localSQLException) {
					}
				}
				oal.add(x);
			}
		}
	}

	/**
	 * Only kind 1 is handled, and then obj must be a DatabaseFile; every other kind returns null.
	 */
	protected String[] getTableNameParts(int i, Object obj) throws SQLException {
		switch (i) {
		case 1:
			SharedAccessFile db = null;
			int flag = 6;
			try {
				db = openDatabase(this, (DatabaseFile) obj, flag);
				return db.getTablePaths();
			} finally {
				closeDatabase(db, flag, getConfig().releaseMode);
			}
		}
		return null;
	}

	/**
	 * Each row holds the 18 columns of DatabaseMetaData.getTypeInfo in order: TYPE_NAME,
	 * DATA_TYPE, PRECISION, LITERAL_PREFIX, LITERAL_SUFFIX, CREATE_PARAMS, NULLABLE,
	 * CASE_SENSITIVE, SEARCHABLE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE, AUTO_INCREMENT,
	 * LOCAL_TYPE_NAME, MINIMUM_SCALE, MAXIMUM_SCALE, SQL_DATA_TYPE, SQL_DATETIME_SUB,
	 * NUM_PREC_RADIX. Rows come out in the order they are added.
	 */
	protected ObjectArrayList getTypeInfo() throws SQLException {
		ObjectArrayList r = new ObjectArrayList(14);
		Object[] o1 = new Object[18];
		r.add(o1);
		o1[0] = "BIT";
		o1[1] = new Short((short) Types.BIT);
		o1[2] = Integer.valueOf(1);
		o1[3] = null;
		o1[4] = null;
		o1[5] = null;
		o1[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o1[7] = Boolean.FALSE;
		o1[8] = new Short((short) DatabaseMetaData.typePredBasic);
		o1[9] = null;
		o1[10] = Boolean.FALSE;
		o1[11] = null;
		o1[12] = "Bit";
		o1[13] = new Short((short) 0);
		o1[14] = new Short((short) 0);
		o1[15] = null;
		o1[16] = null;
		o1[17] = null;

		Object[] o0 = new Object[18];
		r.add(o0);
		o0[0] = "BOOLEAN";
		o0[1] = new Short((short) Types.BOOLEAN);
		o0[2] = Integer.valueOf(1);
		o0[3] = null;
		o0[4] = null;
		o0[5] = null;
		o0[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o0[7] = Boolean.FALSE;
		o0[8] = new Short((short) DatabaseMetaData.typePredBasic);
		o0[9] = null;
		o0[10] = Boolean.FALSE;
		o0[11] = null;
		o0[12] = "Boolean";
		o0[13] = new Short((short) 0);
		o0[14] = new Short((short) 0);
		o0[15] = null;
		o0[16] = null;
		o0[17] = null;

		Object[] o2 = new Object[18];
		r.add(o2);
		o2[0] = "BLOB";
		o2[1] = new Short((short) Types.BLOB);
		o2[2] = Integer.valueOf(Integer.MAX_VALUE);
		o2[3] = null;
		o2[4] = null;
		o2[5] = null;
		o2[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o2[7] = Boolean.TRUE;
		o2[8] = new Short((short) DatabaseMetaData.typePredNone);
		o2[9] = null;
		o2[10] = Boolean.FALSE;
		o2[11] = null;
		o2[12] = "Blob";
		o2[13] = null;
		o2[14] = null;
		o2[15] = null;
		o2[16] = null;
		o2[17] = null;

		Object[] o3 = new Object[18];
		r.add(o3);
		o3[0] = "JAVA_OBJECT";
		o3[1] = new Short((short) Types.JAVA_OBJECT);
		o3[2] = Integer.valueOf(Integer.MAX_VALUE);
		o3[3] = null;
		o3[4] = null;
		o3[5] = null;
		o3[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o3[7] = Boolean.TRUE;
		o3[8] = new Short((short) DatabaseMetaData.typePredNone);
		o3[9] = null;
		o3[10] = Boolean.FALSE;
		o3[11] = null;
		o3[12] = "JAVA_OBJECT";
		o3[13] = null;
		o3[14] = null;
		o3[15] = null;
		o3[16] = null;
		o3[17] = null;

		Object[] o4 = new Object[18];
		r.add(o4);
		o4[0] = "CLOB";
		o4[1] = new Short((short) Types.CLOB);
		o4[2] = Integer.valueOf(Integer.MAX_VALUE);
		o4[3] = "'";
		o4[4] = "'";
		o4[5] = null;
		o4[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o4[7] = Boolean.TRUE;
		o4[8] = new Short((short) DatabaseMetaData.typeSearchable);
		o4[9] = null;
		o4[10] = Boolean.FALSE;
		o4[11] = null;
		o4[12] = "Clob";
		o4[13] = null;
		o4[14] = null;
		o4[15] = null;
		o4[16] = null;
		o4[17] = null;

		Object[] o5 = new Object[18];
		r.add(o5);
		o5[0] = "LONGVARCHAR";
		o5[1] = new Short((short) Types.LONGVARCHAR);
		o5[2] = Integer.valueOf(Integer.MAX_VALUE);
		o5[3] = "'";
		o5[4] = "'";
		o5[5] = null;
		o5[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o5[7] = Boolean.TRUE;
		o5[8] = new Short((short) DatabaseMetaData.typeSearchable);
		o5[9] = null;
		o5[10] = Boolean.FALSE;
		o5[11] = null;
		o5[12] = "LONGVARCHAR";
		o5[13] = null;
		o5[14] = null;
		o5[15] = null;
		o5[16] = null;
		o5[17] = null;

		Object[] o6 = new Object[18];
		r.add(o6);
		o6[0] = "CHAR";
		o6[1] = new Short((short) Types.CHAR);
		o6[2] = Integer.valueOf(254);
		o6[3] = "'";
		o6[4] = "'";
		o6[5] = "max length";
		o6[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o6[7] = Boolean.TRUE;
		o6[8] = new Short((short) DatabaseMetaData.typeSearchable);
		o6[9] = null;
		o6[10] = Boolean.FALSE;
		o6[11] = null;
		o6[12] = "Character column with width n";
		o6[13] = null;
		o6[14] = null;
		o6[15] = null;
		o6[16] = null;
		o6[17] = null;

		Object[] o7 = new Object[18];
		r.add(o7);
		o7[0] = "VARCHAR";
		o7[1] = new Short((short) Types.VARCHAR);
		o7[2] = Integer.valueOf(254);
		o7[3] = "'";
		o7[4] = "'";
		o7[5] = "max length";
		o7[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o7[7] = Boolean.TRUE;
		o7[8] = new Short((short) DatabaseMetaData.typeSearchable);
		o7[9] = null;
		o7[10] = Boolean.FALSE;
		o7[11] = null;
		o7[12] = "Character column with width n";
		o7[13] = null;
		o7[14] = null;
		o7[15] = null;
		o7[16] = null;
		o7[17] = null;

		Object[] o8 = new Object[18];
		r.add(o8);
		o8[0] = "FLOAT";
		// The name FLOAT is reported with the Types.DOUBLE code and a precision of 15 digits.
		o8[1] = new Short((short) Types.DOUBLE);
		o8[2] = Integer.valueOf(15);
		o8[3] = null;
		o8[4] = null;
		o8[5] = null;
		o8[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o8[7] = Boolean.FALSE;
		o8[8] = new Short((short) DatabaseMetaData.typePredBasic);
		o8[9] = Boolean.FALSE;
		o8[10] = Boolean.FALSE;
		o8[11] = Boolean.FALSE;
		o8[12] = "Double";
		o8[13] = null;
		o8[14] = null;
		o8[15] = null;
		o8[16] = null;
		o8[17] = null;

		Object[] o9 = new Object[18];
		r.add(o9);
		o9[0] = "NUMERIC";
		o9[1] = new Short((short) Types.NUMERIC);
		o9[2] = Integer.valueOf(18);
		o9[3] = null;
		o9[4] = null;
		o9[5] = "precision,scale";
		o9[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o9[7] = Boolean.FALSE;
		o9[8] = new Short((short) DatabaseMetaData.typePredBasic);
		o9[9] = Boolean.FALSE;
		o9[10] = Boolean.FALSE;
		o9[11] = Boolean.FALSE;
		o9[12] = "Numeric column of width n with d decimal places";
		o9[13] = new Short((short) 0);
		o9[14] = new Short((short) 18);
		o9[15] = null;
		o9[16] = null;
		o9[17] = null;

		Object[] o10 = new Object[18];
		r.add(o10);
		o10[0] = "DECIMAL";
		o10[1] = new Short((short) Types.DECIMAL);
		o10[2] = Integer.valueOf(18);
		o10[3] = null;
		o10[4] = null;
		o10[5] = "precision,scale";
		o10[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o10[7] = Boolean.FALSE;
		o10[8] = new Short((short) DatabaseMetaData.typePredBasic);
		o10[9] = Boolean.FALSE;
		o10[10] = Boolean.FALSE;
		o10[11] = Boolean.FALSE;
		o10[12] = "Floating numeric column of"
				+ "  width n with d decimal places";
		o10[13] = new Short((short) 0);
		o10[14] = new Short((short) 18);
		o10[15] = null;
		o10[16] = null;
		o10[17] = null;

		Object[] o11 = new Object[18];
		r.add(o11);
		o11[0] = "OTHER (Currency)";
		// 1112 is not one of the java.sql.Types constants. Minimum and maximum scale are both 4,
		// and FIXED_PREC_SCALE is true.
		o11[1] = new Short((short) 1112);
		o11[2] = Integer.valueOf(15);
		o11[3] = null;
		o11[4] = null;
		o11[5] = null;
		o11[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o11[7] = Boolean.FALSE;
		o11[8] = new Short((short) DatabaseMetaData.typePredBasic);
		o11[9] = Boolean.FALSE;
		o11[10] = Boolean.TRUE;
		o11[11] = Boolean.FALSE;
		o11[12] = "Currency";
		o11[13] = new Short((short) 4);
		o11[14] = new Short((short) 4);
		o11[15] = null;
		o11[16] = null;
		o11[17] = null;

		Object[] o12 = new Object[18];
		r.add(o12);
		o12[0] = "INTEGER";
		o12[1] = new Short((short) Types.INTEGER);
		o12[2] = Integer.valueOf(10);
		o12[3] = null;
		o12[4] = null;
		o12[5] = null;
		o12[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o12[7] = Boolean.FALSE;
		o12[8] = new Short((short) DatabaseMetaData.typePredBasic);
		o12[9] = Boolean.FALSE;
		o12[10] = Boolean.FALSE;
		o12[11] = Boolean.FALSE;
		o12[12] = "Integer";
		o12[13] = new Short((short) 0);
		o12[14] = new Short((short) 0);
		o12[15] = null;
		o12[16] = null;
		o12[17] = null;

		Object[] o13 = new Object[18];
		r.add(o13);
		o13[0] = "BIGINT";
		o13[1] = new Short((short) Types.BIGINT);
		o13[2] = Integer.valueOf(19);
		o13[3] = null;
		o13[4] = null;
		o13[5] = null;
		o13[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o13[7] = Boolean.FALSE;
		o13[8] = new Short((short) DatabaseMetaData.typePredBasic);
		o13[9] = Boolean.FALSE;
		o13[10] = Boolean.FALSE;
		o13[11] = Boolean.FALSE;
		o13[12] = "Long";
		o13[13] = new Short((short) 0);
		o13[14] = new Short((short) 0);
		o13[15] = null;
		o13[16] = null;
		o13[17] = null;

		Object[] o14 = new Object[18];
		r.add(o14);
		o14[0] = "SMALLINT";
		o14[1] = new Short((short) Types.SMALLINT);
		o14[2] = Integer.valueOf(5);
		o14[3] = null;
		o14[4] = null;
		o14[5] = null;
		o14[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o14[7] = Boolean.FALSE;
		o14[8] = new Short((short) DatabaseMetaData.typePredBasic);
		o14[9] = Boolean.FALSE;
		o14[10] = Boolean.FALSE;
		o14[11] = Boolean.FALSE;
		o14[12] = "SMALLINT";
		o14[13] = new Short((short) 0);
		o14[14] = new Short((short) 0);
		o14[15] = null;
		o14[16] = null;
		o14[17] = null;

		Object[] o15 = new Object[18];
		r.add(o15);
		o15[0] = "DATE";
		o15[1] = new Short((short) Types.DATE);
		o15[2] = Integer.valueOf(10);
		o15[3] = "{";
		o15[4] = "}";
		o15[5] = null;
		o15[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o15[7] = Boolean.FALSE;
		o15[8] = new Short((short) DatabaseMetaData.typePredBasic);
		o15[9] = null;
		o15[10] = Boolean.FALSE;
		o15[11] = null;
		o15[12] = "Date";
		o15[13] = null;
		o15[14] = null;
		o15[15] = null;
		o15[16] = null;
		o15[17] = null;

		Object[] o16 = new Object[18];
		r.add(o16);
		o16[0] = "TIMESTAMP";
		o16[1] = new Short((short) Types.TIMESTAMP);
		o16[2] = Integer.valueOf(19);
		o16[3] = "{";
		o16[4] = "}";
		o16[5] = null;
		o16[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o16[7] = Boolean.FALSE;
		o16[8] = new Short((short) DatabaseMetaData.typePredBasic);
		o16[9] = null;
		o16[10] = Boolean.FALSE;
		o16[11] = null;
		o16[12] = "Timestamp";
		o16[13] = new Short((short) 0);
		o16[14] = new Short((short) 0);
		o16[15] = null;
		o16[16] = null;
		o16[17] = null;

		Object[] o17 = new Object[18];
		r.add(o17);
		o17[0] = "LONGVARBINARY";
		o17[1] = new Short((short) Types.LONGVARBINARY);
		o17[2] = Integer.valueOf(Integer.MAX_VALUE);
		o17[3] = null;
		o17[4] = null;
		o17[5] = null;
		o17[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o17[7] = Boolean.TRUE;
		o17[8] = new Short((short) DatabaseMetaData.typePredNone);
		o17[9] = null;
		o17[10] = Boolean.FALSE;
		o17[11] = null;
		o17[12] = "Binary Large Object";
		o17[13] = null;
		o17[14] = null;
		o17[15] = null;
		o17[16] = null;
		o17[17] = null;

		Object[] o18 = new Object[18];
		r.add(o18);
		o18[0] = "VARBINARY";
		o18[1] = new Short((short) Types.VARBINARY);
		o18[2] = Integer.valueOf(254);
		o18[3] = "'";
		o18[4] = "'";
		o18[5] = "prefer length";
		o18[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o18[7] = Boolean.TRUE;
		o18[8] = new Short((short) DatabaseMetaData.typeSearchable);
		o18[9] = null;
		o18[10] = Boolean.FALSE;
		o18[11] = null;
		o18[12] = "Binary column of width n";
		o18[13] = null;
		o18[14] = null;
		o18[15] = null;
		o18[16] = null;
		o18[17] = null;

		Object[] o19 = new Object[18];
		r.add(o19);
		o19[0] = "BINARY";
		o19[1] = new Short((short) Types.BINARY);
		o19[2] = Integer.valueOf(254);
		o19[3] = "'";
		o19[4] = "'";
		o19[5] = "prefer length";
		o19[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o19[7] = Boolean.TRUE;
		o19[8] = new Short((short) DatabaseMetaData.typeSearchable);
		o19[9] = null;
		o19[10] = Boolean.FALSE;
		o19[11] = null;
		o19[12] = "Binary column of width n";
		o19[13] = null;
		o19[14] = null;
		o19[15] = null;
		o19[16] = null;
		o19[17] = null;

		Object[] o20 = new Object[18];
		r.add(o20);
		o20[0] = "OTHER (OLE,n)";
		o20[1] = new Short((short) 1114);
		o20[2] = Integer.valueOf(15);
		o20[3] = null;
		o20[4] = null;
		o20[5] = null;
		o20[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o20[7] = Boolean.FALSE;
		o20[8] = new Short((short) DatabaseMetaData.typePredBasic);
		o20[9] = Boolean.FALSE;
		o20[10] = Boolean.TRUE;
		o20[11] = Boolean.FALSE;
		o20[12] = "OLE";
		o20[13] = new Short((short) 4);
		o20[14] = new Short((short) 4);
		o20[15] = null;
		o20[16] = null;
		o20[17] = null;

		// o22 is added before o21, so JSON comes before JSONB in the result; row order follows the
		// add calls, not the variable names.
		Object[] o22 = new Object[18];
		r.add(o22);
		o22[0] = "JSON";
		o22[1] = new Short((short) 1132);
		o22[2] = Integer.valueOf(Integer.MAX_VALUE);
		o22[3] = null;
		o22[4] = null;
		o22[5] = null;
		o22[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o22[7] = Boolean.TRUE;
		o22[8] = new Short((short) DatabaseMetaData.typePredNone);
		o22[9] = null;
		o22[10] = Boolean.FALSE;
		o22[11] = null;
		o22[12] = "Java Script Object Notation";
		o22[13] = null;
		o22[14] = null;
		o22[15] = null;
		o22[16] = null;
		o22[17] = null;

		Object[] o21 = new Object[18];
		r.add(o21);
		o21[0] = "JSONB";
		o21[1] = new Short((short) 1133);
		o21[2] = Integer.valueOf(Integer.MAX_VALUE);
		o21[3] = null;
		o21[4] = null;
		o21[5] = null;
		o21[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o21[7] = Boolean.TRUE;
		o21[8] = new Short((short) DatabaseMetaData.typePredNone);
		o21[9] = null;
		o21[10] = Boolean.FALSE;
		o21[11] = null;
		o21[12] = "Binary Java Script Object Notation";
		o21[13] = null;
		o21[14] = null;
		o21[15] = null;
		o21[16] = null;
		o21[17] = null;

		Object[] o23 = new Object[18];
		r.add(o23);
		o23[0] = "ARRAY";
		o23[1] = new Short((short) Types.ARRAY);
		o23[2] = Integer.valueOf(Integer.MAX_VALUE);
		o23[3] = null;
		o23[4] = null;
		o23[5] = null;
		o23[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o23[7] = Boolean.TRUE;
		o23[8] = new Short((short) DatabaseMetaData.typePredNone);
		o23[9] = null;
		o23[10] = Boolean.FALSE;
		o23[11] = null;
		o23[12] = "ARRAY";
		o23[13] = null;
		o23[14] = null;
		o23[15] = null;
		o23[16] = null;
		o23[17] = null;

		Object[] o24 = new Object[18];
		r.add(o24);
		o24[0] = "XML";
		o24[1] = new Short((short) Types.SQLXML);
		o24[2] = Integer.valueOf(Integer.MAX_VALUE);
		o24[3] = null;
		o24[4] = null;
		o24[5] = null;
		o24[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		o24[7] = Boolean.TRUE;
		o24[8] = new Short((short) DatabaseMetaData.typePredNone);
		o24[9] = null;
		o24[10] = Boolean.FALSE;
		o24[11] = null;
		o24[12] = "XML";
		o24[13] = null;
		o24[14] = null;
		o24[15] = null;
		o24[16] = null;
		o24[17] = null;

		return r;
	}

	/**
	 * Rows follow the add order 1, 3, 6, 5, not the numeric order of the codes.
	 */
	protected ObjectArrayList getTableTypesList() throws SQLException {
		ObjectArrayList oal = new ObjectArrayList(4);
		oal.add(new Object[] { AccessBase.getObjectTypeName(1) });
		oal.add(new Object[] { AccessBase.getObjectTypeName(3) });
		oal.add(new Object[] { AccessBase.getObjectTypeName(6) });
		oal.add(new Object[] { AccessBase.getObjectTypeName(5) });
		return oal;
	}

	protected ObjectArrayList getSuperTables(String catalog,
			String schema, String table) throws SQLException {
		catalog = this.getCatalogName(catalog);
		schema = this.getSchemaName(schema);
		table = stripQuotes(table);
		SharedAccessFile db = null;
		int flag = 6;
		try {
			db = openDatabase(this, this.resolveTable(catalog, schema), flag);
			ObjectArrayList oal = SharedAccessFile.listSuperTables(catalog, schema, table, db,
					getConfig());
			// Only columns 0, 1, 2 and 8 are decoded with the connection encoding; the other
			// columns stay as listSuperTables built them.
			oal.decodeColumns(new int[] { 0, 1, 2, 8 }, getCharacterEncoding());
			return oal;
		} finally {
			closeDatabase(db, flag, getConfig().releaseMode);
		}
	}

	protected ObjectArrayList getUdts(String catalog, String schema,
			String table) throws SQLException {
		catalog = this.getCatalogName(catalog);
		schema = this.getSchemaName(schema);
		table = stripQuotes(table);
		SharedAccessFile db = null;
		int flag = 6;
		try {
			db = openDatabase(this, this.resolveTable(catalog, schema), flag);
			ObjectArrayList oal = SharedAccessFile.listUdts(catalog, schema, table, db,
					getConfig());
			// Only columns 4, 5, 6 and 8 are decoded with the connection encoding; the other
			// columns stay as listUdts built them.
			oal.decodeColumns(new int[] { 4, 5, 6, 8 }, getCharacterEncoding());
			return oal;
		} finally {
			closeDatabase(db, flag, getConfig().releaseMode);
		}
	}

	protected void addProcedures(ObjectArrayList result, String catalog, String schema,
			String table) throws SQLException {
		// addTables fills the two lists in step: entry i of namelist1 is the catalog
		// name for file i of tables.
		ObjectArrayList tables = new ObjectArrayList();
		ObjectArrayList namelist1 = new ObjectArrayList();
		this.addTables(tables, namelist1, catalog, schema);
		for (int i = 0; i < tables.size(); i++) {
			addProcedureRows(result, this, (DatabaseFile) tables.get(i),
					(String) namelist1.get(i), schema, table,
					getCharacterEncoding());
		}
	}

	protected static final String[] PROCEDURE_TYPES = new String[] { "PROCEDURE" };

	/**
	 * Builds one 8-column row per procedure entry whose name matches the pattern. The parameter
	 * count is cast to short, so a count above 32767 would wrap. Column 5 is 1 for a query and 0
	 * otherwise, and column 7 says whether a result comes back. An entry that fails with
	 * SQLException is skipped, and the rest are still listed.
	 */
	private static final void addProcedureRows(ObjectArrayList result,
			AccessDatabaseMetaData conn, DatabaseFile df, String catalog,
			String schema, String table, String charset) throws SQLException {
		CatalogEntry[] table_map = findTableRows(conn, df, PROCEDURE_TYPES);
		if (table_map == null) {
			return;
		}
		for (int i = 0; i < table_map.length; i++) {
			String name = table_map[i].getName(charset);
			if (matchesPattern(name, table)) {
				try {
					DatabaseFile df2 = conn.resolveTable(catalog, schema);
					Object oo = SharedAccessFile.loadObject(conn.getConfig().lockType,
							df2, name, 6,
							conn.getConfig());
					if ((oo instanceof ObjectInfo)) {
						ObjectInfo oi = (ObjectInfo) oo;
						Object[] row = new Object[8];
						row[0] = catalog;
						row[1] = schema;
						row[2] = name;
						row[3] = new Short((short) oi.getParameterCount());
						row[4] = new Short((short) 0);
						if (oi.isQuery()) {
							row[5] = new Short((short) 1);
						} else {
							row[5] = new Short((short) 0);
						}
						row[6] = oi.sql;
						if (oi.isQuery()) {
							row[7] = new Short((short) DatabaseMetaData.procedureReturnsResult);
						} else {
							row[7] = new Short((short) DatabaseMetaData.procedureNoResult);
						}
						result.add(row);
					}
				} catch (SQLException sqlexception) {
				}
			}
		}
	}

	/**
	 * Unlike the listing methods, this compares whole names ignoring case, not patterns, and stops
	 * at the first match. When the database is absent, no name matches, the load fails or the
	 * object is not an ObjectInfo, the lookup falls through to the superclass.
	 */
	protected ObjectInfo getStoredProcedure(String catalog, String schema,
			String table) throws SQLException {
		DatabaseFile df = this.resolveTable(catalog, schema);
		if (df.exists()) {
			CatalogEntry[] table_map = findTableRows(this, df, PROCEDURE_TYPES);
			if (table_map != null) {
				for (int i = 0; i < table_map.length; i++) {
					String name = table_map[i].getName(getCharacterEncoding());
					if (name.equalsIgnoreCase(table)) {
						try {
							DatabaseFile df2 = this.resolveTable(catalog, schema);
							Object oo = SharedAccessFile.loadObject(getConfig().lockType, df2,
									name, 6,
									getConfig());
							if ((oo instanceof ObjectInfo)) {
								return (ObjectInfo) oo;
							}
							break;
						} catch (SQLException ae) {
							break;
						}
					}
				}
			}
		}
		return super.getStoredProcedure(catalog, schema, table);
	}

	protected void addProcedureRows(ObjectArrayList result, String catalog,
			String schema, String table, String column) throws SQLException {
		ObjectArrayList tables = new ObjectArrayList();
		ObjectArrayList namelist1 = new ObjectArrayList();
		this.addTables(tables, namelist1, catalog, schema);
		for (int i = 0; i < tables.size(); i++) {
			addColumnRows(result, this, (DatabaseFile) tables.get(i),
					(String) namelist1.get(i), schema, table, column);
		}
	}

	private static final void addColumnRows(ObjectArrayList result,
			AccessDatabaseMetaData connection, DatabaseFile df, String catalog,
			String schema, String table, String column) throws SQLException {
		CatalogEntry[] tables = findTableRows(connection, df, PROCEDURE_TYPES);
		if (tables == null) {
			return;
		}
		for (int i = 0; i < tables.length; i++) {
			String name = tables[i].getName(connection.getCharacterEncoding());
			if (matchesPattern(name, table)) {
				try {
					DatabaseFile df2 = connection.resolveTable(catalog, schema);
					Object oo = SharedAccessFile.loadObject(
							connection.getConfig().lockType, df2, name, 6,
							connection.getConfig());
					if ((oo instanceof ObjectInfo)) {
						ObjectInfo oi = ((ObjectInfo) oo);
						boolean change_catalog = false;
						String original_catalog = connection.getCatalog();
						// the catalog is switched temporarily while the columns are read
						try {
							if (!Equality.matches(catalog, original_catalog, true)) {
								change_catalog = true;
								connection.setCatalog(catalog);
							}
							oi.collect(connection, result, catalog, schema, name,
									column);
						} finally {
							if (change_catalog) {
								connection.setCatalog(original_catalog);
							}
						}
					}
				} catch (SQLException sqlexception) {
				}
			}
		}
	}

	/**
	 * The database is opened only for this lookup and released in every case. Callers treat a null
	 * result as nothing to add.
	 */
	private static final CatalogEntry[] findTableRows(
			AccessDatabaseMetaData conn, DatabaseFile df, String[] types) throws SQLException {
		SharedAccessFile db = null;
		int flag = 6;
		try {
			db = openDatabase(conn, df, flag);
			return db.findEntries(types, conn.getCharacterEncoding());
		} finally {
			closeDatabase(db, flag, conn.getConfig().releaseMode);
		}
	}

	/**
	 * Opens with the connection's getConfig().lockType, not the config lockType that the loadObject calls
	 * use.
	 */
	private static final SharedAccessFile openDatabase(AccessDatabaseMetaData conn,
			DatabaseFile df, int flag) throws SQLException {
		Object o = null;
		return SharedAccessFile.open(conn.getConfig().lockType, df, flag, conn.getConfig());
	}

	/**
	 * Accepts null so finally blocks can call it when the open itself threw.
	 */
	private static final void closeDatabase(SharedAccessFile db, int flag, int mode)
			throws SQLException {
		if (db != null) {
			db.release(flag, mode);
		}
	}

	/**
	 * Extensions are set only when a database name is given. An unavailable file ends in an
	 * SQLException instead of a returned file.
	 */
	protected DatabaseFile openTableFile(ConnectionProperties table) throws SQLException {
		if (table.getSchemaName() != null) {
			table.setExtensions(getTableTypes());
		}
		DatabaseFile df = resolveDatabaseFile(table);
		if (!df.exists()) {
			throw ErrorFactory.create("Database " + df + " doesn't exist.", 212992);
		}
		return df;
	}

	/**
	 * Tables open as AccessTable, read through the engine's statement and result set over it,
	 * and a parameterless query opens as a view, matching the rows addTableNames lists as VIEW.
	 * Any other stored object is refused with an SQLException.
	 */
	protected AbstractExpression openSessionTable(Transaction context, DatabaseFile df,
			ConnectionProperties table, int mode, int options, boolean readOnly)
			throws SQLException {
		Object oo = SharedAccessFile.loadObject(getConfig().lockType, df, table.getTableName(),
				mode, getConfig());
		if (oo instanceof AccessTable) {
			// The session's statement over the table, read through a result set under its alias.
			CachedTable statement = createIndexTable(context, table.getTableName(), table, options,
					getConfig());
			statement.setSession((AccessTable) oo);
			return new CursorBase(statement, table.getAliasName());
		}
		ObjectInfo oi = (ObjectInfo) oo;
		if (oi.isQuery() && oi.getParameterCount() == 0) {
			return ViewTable.create(this, table, oi.sql);
		}
		throw ErrorFactory.create(table.getTableName()
				+ " is a stored procedure, not a view", 147456);
	}

	/** A new result set over the statement the session keeps, whose table is the Access table it opened. */
	protected BaseResultSet openStatementTable(AbstractStatement context, String sql,
			int mode, int options, boolean readOnly) throws SQLException {
		return new CursorBase((CachedTable) context, sql);
	}

	/**
	 * Builds "catalogPath/databaseName/", prefixes the current catalog when that has no root, then
	 * drops the trailing slash. For example catalog "data", no catalog path and database "shop"
	 * give "data/shop/" and then "data/shop". A buffer of one character or less leaves path null.
	 */
	protected DatabaseFile resolveDatabaseFile(ConnectionProperties table) throws SQLException {
		StringBuffer buffer = new StringBuffer(64);
		if (table.getCatalogName() != null) {
			buffer.append(table.getCatalogName());
			buffer.append('/');
		}
		if (table.getSchemaName() != null) {
			buffer.append(table.getSchemaName());
			buffer.append('/');
		}
		// relative paths are taken under the current catalog
		if (getCatalog() != null && DatabaseFile.rootIndex(buffer.toString()) == -1) {
			buffer.insert(0, '/');
			buffer.insert(0, getCatalog());
		}
		String path = null;
		if (buffer.length() > 1) {
			buffer.setLength(buffer.length() - 1);
			path = buffer.toString();
		}
		return resolveTable(path, null);
	}

	protected int defineTable(boolean ifNotExists, ConnectionProperties table,
			ObjectArrayList columns, ObjectArrayList[] constraints) throws SQLException {
		SharedAccessFile db = null;
		int flag = 3;
		try {
			db = openDatabase(this, resolveDatabaseFile(table), flag);
			return db.createTable(ifNotExists, table, columns, constraints, getConfig());
		} finally {
			closeDatabase(db, flag, getConfig().releaseMode);
		}
	}

	protected int createSchemaFile(boolean ifNotExists, ConnectionProperties table,
			InputStream stream) throws SQLException {
		throw ErrorFactory.create("Now Tessera Access doesn't support creat table from inputstream.", 40960);
	}

	protected int dropTable(boolean ifExists, ConnectionProperties table) throws SQLException {
		SharedAccessFile db = null;
		int flag = 3;
		try {
			db = openDatabase(this, resolveDatabaseFile(table), flag);
			return db.dropTable(ifExists, table, getConfig().lockType, getConfig());
		} finally {
			closeDatabase(db, flag, getConfig().releaseMode);
		}
	}

	protected int alterTable(boolean ifExists, ConnectionProperties table,
			IntObjectMap alteration) throws SQLException {
		SharedAccessFile db = null;
		int flag = 3;
		try {
			db = openDatabase(this, resolveDatabaseFile(table), flag);
			return db.alterTable(ifExists, table, alteration, getConfig().lockType, getConfig());
		} finally {
			closeDatabase(db, flag, getConfig().releaseMode);
		}
	}

	/**
	 * Recognized names are matched ignoring case; any other value, or none, keeps the version
	 * passed in.
	 */
	private static int readVersionNumber(ConnectionConfig info, int version) {
		String property = info.properties.getProperty("versionNumber");
		if (property != null) {
			if (property.equalsIgnoreCase("JET3")) {
				version = 0;
			} else if (property.equalsIgnoreCase("JET5")) {
				version = 2;
			} else if (property.equalsIgnoreCase("JET2010")) {
				version = 3;
			} else if (property.equalsIgnoreCase("JET2016")) {
				version = 5;
			}
		}
		return version;
	}

	protected int createDatabase(boolean ifNotExists, String name, InputStream stream)
			throws SQLException {
		if (DatabaseFile.isRemote(name)) {
			return super.createDatabase(ifNotExists, name, stream);
		}
		// Without a versionNumber property the version is 1. A name lacking a known extension gets
		// "accdb" or "mdb", depending on AccessBase.isJet2000OrLater for that version.
		int version = readVersionNumber(getConfig(), 1);
		String fileName = stripQuotes(name);
		if (!DatabaseFile.hasExtension(getTableTypes(), fileName)) {
			fileName = fileName + "." + (AccessBase.isJet2000OrLater(version) ? "accdb" : "mdb");
		}
		if (fileName != null && fileName.length() > 0) {
			DatabaseFile df = getConfig().rootFile.resolve(fileName, null);
			// The target must lie inside the store or be a virtual file; anything else ends in the
			// invalid-name SQLException below.
			if (getConfig().rootFile.contains(df) || df instanceof StorageFile) {
				// An existing empty file counts as absent and is overwritten. A non-empty one
				// returns 0 with ifNotExists and raises an SQLException otherwise.
				if (df.exists() && df.getSize() > 0L) {
					if (ifNotExists) {
						return 0;
					}
					throw ErrorFactory.create("Failed to create database " + fileName
							+ " since it exists.", 249856);
				}
				writeDatabaseFile(version, df, stream);
				return 1;
			}
		}
		throw ErrorFactory.create("Failed to create database " + fileName
				+ " since it is an invalid database name.", 249856);
	}

	private void writeDatabaseFile(int version, DatabaseFile df, InputStream stream)
			throws SQLException {
		try {
			DatabaseFile parent = df.getParent();
			if (!parent.exists() && !parent.mkdirs()) {
				throw ErrorFactory.create("Failed to create directory " + parent, 393216);
			}
			if (stream == null) {
				// empty database template bundled for the chosen format
				String template = "JET4";
				// Version 0 uses the JET3 template, accdb versions use JET5, and every other
				// version uses JET4.
				if (version == 0) {
					template = "JET3";
				} else if (AccessBase.isJet2000OrLater(version)) {
					template = "JET5";
				}
				stream = getClass().getResourceAsStream(template);
			}
			StoreFactory.createFile(df, null, getBufferSize(), getConfig());
			AbstractStore handle = StoreFactory.openStore(df, 0, getBufferSize(), getConfig());
			try {
				handle.copyFromStream(0L, stream);
				// the version byte at offset 20 marks the newer formats
				if (version == 3) {
					handle.writeByteAt(20L, 3);
				} else if (version == 5) {
					handle.writeByteAt(20L, 5);
				}
			} finally {
				handle.close();
				Object o = null;
			}
			// The stream is closed here after a successful write, including a stream the caller
			// passed in. Any exception in this method becomes one SQLException naming the file
			// path.
			stream.close();
			return;
		} catch (Exception e) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
			throw ErrorFactory.create("Failed to create database " + df.getPath() + ".", 249856);
		}
	}

	protected int createProcedure(boolean ifExists, String name) throws SQLException {
		// Truncate passes true to the copy step, while pack passes false.
		return compactDatabase(ifExists, name, true);
	}

	protected int dropProcedure(boolean ifExists, String name) throws SQLException {
		return compactDatabase(ifExists, name, false);
	}

	private int compactDatabase(boolean ifExists, String name, boolean truncate)
			throws SQLException {
		String fileName = stripQuotes(name);
		if (!DatabaseFile.hasExtension(getTableTypes(), fileName)) {
			// Extensions are tried in list order from index 1, and the first existing file wins.
			// With the default list and only "sales.accdb" present, the loop stops at i = 2.
			int found = 0;
			for (int i = 1; i < getTableTypes().length; i++) {
				DatabaseFile candidate = getConfig().rootFile
						.resolve(fileName, getTableTypes()[i]);
				if ((getConfig().rootFile.contains(candidate) || candidate instanceof StorageFile)
						&& candidate.exists()) {
					found = i;
					break;
				}
			}
			// When no file exists under any listed extension, found stays 0 and the first
			// extension is used, so with the default list "sales" becomes "sales.mdb". Index 0 is
			// never probed; it is only this fallback.
			fileName = fileName + "." + getTableTypes()[found];
		}
		if (fileName != null && fileName.length() > 0) {
			DatabaseFile df = getConfig().rootFile.resolve(fileName, null);
			if (getConfig().rootFile.contains(df) || df instanceof StorageFile) {
				if (!df.exists()) {
					if (ifExists) {
						return 0;
					}
					throw ErrorFactory.create("Failed to " + (truncate ? "truncate" : "pack")
							+ " database " + df + " because it doesn't exist.", 249856);
				}
				if (!df.isFile()) {
					throw ErrorFactory.create("Failed to " + (truncate ? "truncate" : "pack")
							+ " database " + df + " because it is a directory, not a file.", 249856);
				}
				SharedAccessFile source = null;
				Object o = null;
				SharedAccessFile target = null;
				int flag = 1;
				DatabaseFile tempFile;
				try {
					source = openDatabase(this, df, flag);
					tempFile = df.createTempFile("adb", "tmp");
					// The temporary file is written from the source's own format version, so the
					// copy keeps the source format.
					writeDatabaseFile(source.header.formatVersion, tempFile, null);
					target = openDatabase(this, tempFile, flag);
					source.header.cloneDatabase(source.getOpenFile(), target.header,
							target.getOpenFile(), getConfig(), truncate);
				} catch (Exception e) {
					throw ErrorFactory.create("Failed to " + (truncate ? "truncate" : "pack")
							+ " database " + fileName + ".", 249856);
				} finally {
					// Both databases are released, with mode -1 rather than the configured release
					// mode, before the renames below run.
					closeDatabase(target, flag, -1);
					closeDatabase(source, flag, -1);
				}
				// the old file is kept as a backup and the copy takes its place
				DatabaseFile backup = df.withExtension("bak");
				// Any earlier backup is deleted first, so only the most recent original is kept as
				// ".bak".
				if (backup.exists()) {
					backup.drop();
				}
				df.renameTo(backup);
				tempFile.renameTo(df);
				return 1;
			}
		}
		throw ErrorFactory.create("Failed to " + (truncate ? "truncate" : "pack") + " database "
				+ fileName + " since it is an invalid database name.", 249856);
	}

	protected int dropDatabase(boolean ifExists, String name) throws SQLException {
		if (DatabaseFile.isRemote(name)) {
			return super.dropDatabase(ifExists, name);
		}
		String fileName = stripQuotes(name);
		if (!DatabaseFile.hasExtension(getTableTypes(), fileName)) {
			int found = 0;
			for (int i = 1; i < getTableTypes().length; i++) {
				DatabaseFile candidate = getConfig().rootFile
						.resolve(fileName, getTableTypes()[i]);
				if ((getConfig().rootFile.contains(candidate) || candidate instanceof StorageFile)
						&& candidate.exists()) {
					found = i;
					break;
				}
			}
			// Same search and fallback as in compactDatabase: the first existing extension from
			// index 1 on, else index 0.
			fileName = fileName + "." + getTableTypes()[found];
		}
		if (fileName != null && fileName.length() > 0) {
			DatabaseFile df = getConfig().rootFile.resolve(fileName, null);
			if (getConfig().rootFile.contains(df) || df instanceof StorageFile) {
				if (!df.exists()) {
					if (ifExists) {
						return 0;
					}
					throw ErrorFactory.create("Failed to drop database " + df
							+ " because it doesn't exist.", 249856);
				}
				if (!df.isFile()) {
					throw ErrorFactory.create("Failed to drop database " + df
							+ " because it is a directory, not a file.", 249856);
				}
				SharedAccessFile db = null;
				int flag = 1;
				// opening first makes sure the database can be taken
				try {
					db = openDatabase(this, df, flag);
				} catch (Exception e) {
					throw ErrorFactory.create("Failed to drop database " + fileName + ".", 249856);
				} finally {
					closeDatabase(db, flag, -1);
				}
				// The file is deleted only after the open and release above succeeded; a failed
				// open ends in an SQLException and the file stays.
				df.drop();
				return 1;
			}
		}
		throw ErrorFactory.create("Failed to drop database " + fileName
				+ " since it is an invalid database name.", 249856);
	}

	protected int createIndex(boolean ifNotExists, ConnectionProperties table, String indexName,
			boolean unique, KeyDescriptor[] columns) throws SQLException {
		AbstractExpression handle = null;
		SharedAccessFile db = null;
		int flag = 6;
		try {
			db = openDatabase(this, resolveDatabaseFile(table), flag);
			CatalogEntry entry = db.findEntry(table.getTableName(),
					(getConfig().flags & 8) == 0, false);
			if (entry == null) {
				throw ErrorFactory.create("Failed to create index in " + table.getTableName()
						+ " because it doesn't exists.", 212992);
			}
			TableIndexes indexes = db.loadIndexes(entry, true, getConfig());
			// A negative result returns 0 before any table handle is taken. The handle below
			// serves only to refuse views and linked tables; the index itself is built through db.
			if (db.prepareIndex(ifNotExists, table, indexes, columns, getConfig()) < 0) {
				return 0;
			}
			handle = openTable(5, table, 1, 0, false);
			if (!(tableOf(handle) instanceof AccessTable)) {
				throw ErrorFactory.create("You can't create index for VIEW or LINKED TABLE.", 393216);
			}
			return db.createIndex(ifNotExists, table, indexes, entry, unique, columns, getConfig());
		} finally {
			// The table handle is released before the database.
			ColumnKeys.closeQuietly(handle, -1);
			closeDatabase(db, flag, getConfig().releaseMode);
		}
	}

	protected int alterIndex(boolean ifExists, ConnectionProperties table, String indexName,
			ObjectArrayList indexes) throws SQLException {
		AbstractExpression handle = null;
		SharedAccessFile db = null;
		int flag = 3;
		try {
			// Here the table handle is taken first and the database file is resolved from it, so a
			// view or linked table is refused before the database opens.
			handle = openTable(20, table, 1, 0, false);
			if (!(tableOf(handle) instanceof AccessTable)) {
				throw ErrorFactory.create("You can't drop index for VIEW or LINKED TABLE.", 393216);
			}
			db = openDatabase(this, resolveDatabaseFile(handle), flag);
			return db.dropIndex(ifExists, table, indexes, getConfig());
		} finally {
			ColumnKeys.closeQuietly(handle, -1);
			closeDatabase(db, flag, getConfig().releaseMode);
		}
	}

	protected int reindexTable(ConnectionProperties table, ObjectArrayList indexes) throws SQLException {
		AbstractExpression source = null;
		SharedAccessFile db = null;
		int flag = 6;
		try {
			// The same mode is used both to open the table and for the reindex call.
			int mode = 3;
			source = openTable(117, table, mode, 0, false);
			if (!(tableOf(source) instanceof AccessTable)) {
				throw ErrorFactory.create("You can't reindex index for VIEW or LINKED TABLE.", 393216);
			}
			db = openDatabase(this, resolveDatabaseFile(source), flag);
			return db.reindex(((AccessTable) tableOf(source)).getEntry(), source.getTableName(), indexes,
					mode, getConfig().lockType, getConfig());
		} finally {
			ColumnKeys.closeQuietly(source, -1);
			closeDatabase(db, flag, getConfig().releaseMode);
		}
	}

	/** The table under a table source the engine opened: the result set's session table; null for a view. */
	private static Object tableOf(AbstractExpression source) throws SQLException {
		return source instanceof BaseResultSet ? ((BaseResultSet) source).getSessionTable() : null;
	}

	protected int applyTableCommand(boolean ifExists, ConnectionProperties table) throws SQLException {
		throw ErrorFactory.create("Now Tessera Access doesn't support truncate table.", 40960);
	}

	/**
	 * Does no work and reports 0.
	 */
	protected int applyTableMaintenance(boolean ifExists, ConnectionProperties table) throws SQLException {
		return 0;
	}

} // class
