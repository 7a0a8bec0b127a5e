/*
 * Connects the SQL engine to database files whose names carry one of the configured extensions.
 * The constructor turns connection properties into flag bits, a lock type and the extension list,
 * and table and database operations resolve a DatabaseFile from the root, catalog and schema.
 * Catalog reads go through findTableRows or loadObject, and each opening of a file through
 * SharedAccessFile is released in a finally block, so no handle is kept between calls. A table
 * opens as an AccessTable under a CachedTable and CursorBase, and a parameterless query opens as a
 * view. DDL and file commands follow the same open, work, release order; compaction copies into a
 * fresh file and swaps it in, keeping a .bak backup.
 */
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
 * Every member works through the config from getConfig(), so the flags, lockType and rootFile set
 * up in the constructor steer all later calls.
 */
public final class AccessDatabaseMetaData extends AbstractConnection {

	/**
	 * Used as the extension list whenever no OtherExtension property is given; the field below
	 * then refers to this same array.
	 */
	private static final String[] DEFAULT_EXTENSIONS = { "mdb", "mde", "accdb",
			"accde", "accdr" };

	/**
	 * getTableTypes hands out this array itself, not a copy, so callers must only read it.
	 * createDatabase, compactDatabase, dropDatabase and openTableFile all decide on file names
	 * from it.
	 */
	private String[] fileExtensions = DEFAULT_EXTENSIONS;

	protected String[] getTableTypes() {
		return this.fileExtensions;
	}

	/**
	 * Properties are read before openDatabaseFile, because that call needs the final extension
	 * list, and the lock type must be set before the check that opens the file.
	 */
	public AccessDatabaseMetaData(ConnectionConfig c, EventHandler eh)
			throws SQLException {
		super(c, eh);
		// Flags are reset to 7 (bits 1, 2 and 4) on every construction, so any earlier value in
		// the config is replaced, not merged.
		c.flags = 7;
		if (c.properties != null) {
			String s = c.getProperty("ODBCTrimBehavior");
			if (s != null && s.equalsIgnoreCase("false")) {
				// toggles off the three default trim bits
				c.flags ^= 1;
				c.flags ^= 2;
				c.flags = (c.flags ^ 4);
			}
			// Either of the two property names is accepted. The value "true" ORs in bit 8, which
			// createIndex reads to choose how an entry name is looked up. Example: trimming set to
			// false and caseInsensitive set to true turns 7 into 0 and then into 8.
			s = c.getPropertyFallback("caseInsensitive",
					"ODBCCaseInsensitiveBehavior");
			if ((s != null) && s.equalsIgnoreCase("true")) {
				c.flags |= 8;
			}
			// The value is split on commas with no trimming, so "abc, def" yields the entry " def"
			// with its leading space.
			s = c.getPropertyFallback("otherExtension", "OtherExtension");
			if (s != null) {
				// extra extensions come after the default ones
				ObjectArrayList oal = new ObjectArrayList();
				oal.addAll(s.split(","));
				oal.addAll(this.fileExtensions, 0);
				this.fileExtensions = new String[oal.size()];
				oal.toArray(this.fileExtensions);
			}
			// Sets lockType only when properties exist; without them the config's lockType stays
			// as it was.
			c.lockType = toLockType(c.getProperty("lockType"));
		}
		// Runs with or without properties: the database path becomes the root, a file only with one of the extensions.
		openDatabaseFile(c, this.fileExtensions);
		// The Java remainder keeps the seed strictly between -4096 and 4096, whatever sign
		// nextLong returns.
		c.seed = ((int) (RandomSource.nextLong() % 4096L));
		// Only a non-empty path that names an existing file is opened here. An SQLException from
		// opening it leaves the constructor, and the finally releases the handle whenever one was
		// obtained.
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
	 * Matching ignores case. "ACCESS" gives 1, "MultiJVM" gives 8192 and "OnlyDatabaseLock" gives
	 * 2. Null and every other value fall through to 4096.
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

	/**
	 * The two limits are joined with a dot; if they returned 3 and 5, the text would be "Version
	 * 3.5 For Evaluation Purpose".
	 */
	protected String getOperationName() {
		return "Version " + getMaxColumnNameLength() + "."
				+ getMaxTableNameLength() + " For Evaluation Purpose";
	}

	/**
	 * addTableNames always asks findTableRows for these four types and filters by the caller's
	 * list afterwards, so a requested type outside these four never appears.
	 */
	private static final String[] TABLE_TYPES = { "TABLE", "SYSTEM TABLE",
			"VIEW", "LINKED TABLE" };

	/**
	 * Each matching entry becomes a three-slot row: name, type, and the name again, or the view's
	 * SQL for a usable view. A null types array means no filtering by type.
	 */
	protected void addTableNames(ObjectArrayList oal, DatabaseFile df,
			String pattern, String[] types) throws SQLException {
		CatalogEntry[] table_map = findTableRows(this, df, TABLE_TYPES);
		if (table_map == null) {
			return;
		}
		for (int i = 0; i < table_map.length; i++) {
			// An entry is skipped when its type is not found in the caller's types array (indexOf
			// below 0).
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
				// Only VIEW entries are loaded as objects; other types are listed straight from
				// the catalog entry without opening them.
				if ("VIEW".equalsIgnoreCase(table_map[i].getType())) {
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
	 * Only part index 1 is answered: obj must then be a DatabaseFile, whose table paths are read
	 * through an open handle that is released before returning. Any other index yields null.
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
	 * Each row has 18 slots in the JDBC getTypeInfo column order: name, SQL type, precision,
	 * literal prefix and suffix, create params, nullability, case sensitivity, searchability,
	 * unsigned, fixed precision and scale, auto-increment, local name, min and max scale, and
	 * three unused trailing slots. The rows come out in the order they are added, 25 in all.
	 */
	protected ObjectArrayList getTypeInfo() throws SQLException {
		ObjectArrayList r = new ObjectArrayList(14);
		Object[] bitRow = new Object[18];
		r.add(bitRow);
		bitRow[0] = "BIT";
		// The type code is boxed as a Short and nullability as an Integer in every row; readers of
		// this list must expect those boxed types.
		bitRow[1] = new Short((short) Types.BIT);
		bitRow[2] = Integer.valueOf(1);
		bitRow[3] = null;
		bitRow[4] = null;
		bitRow[5] = null;
		bitRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		bitRow[7] = Boolean.FALSE;
		bitRow[8] = new Short((short) DatabaseMetaData.typePredBasic);
		bitRow[9] = null;
		bitRow[10] = Boolean.FALSE;
		bitRow[11] = null;
		bitRow[12] = "Bit";
		bitRow[13] = new Short((short) 0);
		bitRow[14] = new Short((short) 0);
		bitRow[15] = null;
		bitRow[16] = null;
		bitRow[17] = null;

		Object[] booleanRow = new Object[18];
		r.add(booleanRow);
		booleanRow[0] = "BOOLEAN";
		booleanRow[1] = new Short((short) Types.BOOLEAN);
		booleanRow[2] = Integer.valueOf(1);
		booleanRow[3] = null;
		booleanRow[4] = null;
		booleanRow[5] = null;
		booleanRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		booleanRow[7] = Boolean.FALSE;
		booleanRow[8] = new Short((short) DatabaseMetaData.typePredBasic);
		booleanRow[9] = null;
		booleanRow[10] = Boolean.FALSE;
		booleanRow[11] = null;
		booleanRow[12] = "Boolean";
		booleanRow[13] = new Short((short) 0);
		booleanRow[14] = new Short((short) 0);
		booleanRow[15] = null;
		booleanRow[16] = null;
		booleanRow[17] = null;

		Object[] blobRow = new Object[18];
		r.add(blobRow);
		blobRow[0] = "BLOB";
		blobRow[1] = new Short((short) Types.BLOB);
		// Integer.MAX_VALUE is the reported precision of each unbounded type: BLOB, JAVA_OBJECT,
		// CLOB, LONGVARCHAR, LONGVARBINARY, JSON, JSONB, ARRAY and XML.
		blobRow[2] = Integer.valueOf(Integer.MAX_VALUE);
		blobRow[3] = null;
		blobRow[4] = null;
		blobRow[5] = null;
		blobRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		blobRow[7] = Boolean.TRUE;
		blobRow[8] = new Short((short) DatabaseMetaData.typePredNone);
		blobRow[9] = null;
		blobRow[10] = Boolean.FALSE;
		blobRow[11] = null;
		blobRow[12] = "Blob";
		blobRow[13] = null;
		blobRow[14] = null;
		blobRow[15] = null;
		blobRow[16] = null;
		blobRow[17] = null;

		Object[] javaObjectRow = new Object[18];
		r.add(javaObjectRow);
		javaObjectRow[0] = "JAVA_OBJECT";
		javaObjectRow[1] = new Short((short) Types.JAVA_OBJECT);
		javaObjectRow[2] = Integer.valueOf(Integer.MAX_VALUE);
		javaObjectRow[3] = null;
		javaObjectRow[4] = null;
		javaObjectRow[5] = null;
		javaObjectRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		javaObjectRow[7] = Boolean.TRUE;
		javaObjectRow[8] = new Short((short) DatabaseMetaData.typePredNone);
		javaObjectRow[9] = null;
		javaObjectRow[10] = Boolean.FALSE;
		javaObjectRow[11] = null;
		javaObjectRow[12] = "JAVA_OBJECT";
		javaObjectRow[13] = null;
		javaObjectRow[14] = null;
		javaObjectRow[15] = null;
		javaObjectRow[16] = null;
		javaObjectRow[17] = null;

		Object[] clobRow = new Object[18];
		r.add(clobRow);
		clobRow[0] = "CLOB";
		clobRow[1] = new Short((short) Types.CLOB);
		clobRow[2] = Integer.valueOf(Integer.MAX_VALUE);
		clobRow[3] = "'";
		clobRow[4] = "'";
		clobRow[5] = null;
		clobRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		clobRow[7] = Boolean.TRUE;
		clobRow[8] = new Short((short) DatabaseMetaData.typeSearchable);
		clobRow[9] = null;
		clobRow[10] = Boolean.FALSE;
		clobRow[11] = null;
		clobRow[12] = "Clob";
		clobRow[13] = null;
		clobRow[14] = null;
		clobRow[15] = null;
		clobRow[16] = null;
		clobRow[17] = null;

		Object[] longVarcharRow = new Object[18];
		r.add(longVarcharRow);
		longVarcharRow[0] = "LONGVARCHAR";
		longVarcharRow[1] = new Short((short) Types.LONGVARCHAR);
		longVarcharRow[2] = Integer.valueOf(Integer.MAX_VALUE);
		longVarcharRow[3] = "'";
		longVarcharRow[4] = "'";
		longVarcharRow[5] = null;
		longVarcharRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		longVarcharRow[7] = Boolean.TRUE;
		longVarcharRow[8] = new Short((short) DatabaseMetaData.typeSearchable);
		longVarcharRow[9] = null;
		longVarcharRow[10] = Boolean.FALSE;
		longVarcharRow[11] = null;
		longVarcharRow[12] = "LONGVARCHAR";
		longVarcharRow[13] = null;
		longVarcharRow[14] = null;
		longVarcharRow[15] = null;
		longVarcharRow[16] = null;
		longVarcharRow[17] = null;

		Object[] charRow = new Object[18];
		r.add(charRow);
		charRow[0] = "CHAR";
		charRow[1] = new Short((short) Types.CHAR);
		// Character and binary types report 254 as their maximum width, with the single quote as
		// their literal prefix and suffix.
		charRow[2] = Integer.valueOf(254);
		charRow[3] = "'";
		charRow[4] = "'";
		charRow[5] = "max length";
		charRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		charRow[7] = Boolean.TRUE;
		charRow[8] = new Short((short) DatabaseMetaData.typeSearchable);
		charRow[9] = null;
		charRow[10] = Boolean.FALSE;
		charRow[11] = null;
		charRow[12] = "Character column with width n";
		charRow[13] = null;
		charRow[14] = null;
		charRow[15] = null;
		charRow[16] = null;
		charRow[17] = null;

		Object[] varcharRow = new Object[18];
		r.add(varcharRow);
		varcharRow[0] = "VARCHAR";
		varcharRow[1] = new Short((short) Types.VARCHAR);
		varcharRow[2] = Integer.valueOf(254);
		varcharRow[3] = "'";
		varcharRow[4] = "'";
		varcharRow[5] = "max length";
		varcharRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		varcharRow[7] = Boolean.TRUE;
		varcharRow[8] = new Short((short) DatabaseMetaData.typeSearchable);
		varcharRow[9] = null;
		varcharRow[10] = Boolean.FALSE;
		varcharRow[11] = null;
		varcharRow[12] = "Character column with width n";
		varcharRow[13] = null;
		varcharRow[14] = null;
		varcharRow[15] = null;
		varcharRow[16] = null;
		varcharRow[17] = null;

		Object[] floatRow = new Object[18];
		r.add(floatRow);
		floatRow[0] = "FLOAT";
		// The FLOAT name is reported with the Types.DOUBLE code and 15 digits, with "Double" as
		// its local name.
		floatRow[1] = new Short((short) Types.DOUBLE);
		floatRow[2] = Integer.valueOf(15);
		floatRow[3] = null;
		floatRow[4] = null;
		floatRow[5] = null;
		floatRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		floatRow[7] = Boolean.FALSE;
		floatRow[8] = new Short((short) DatabaseMetaData.typePredBasic);
		floatRow[9] = Boolean.FALSE;
		floatRow[10] = Boolean.FALSE;
		floatRow[11] = Boolean.FALSE;
		floatRow[12] = "Double";
		floatRow[13] = null;
		floatRow[14] = null;
		floatRow[15] = null;
		floatRow[16] = null;
		floatRow[17] = null;

		Object[] numericRow = new Object[18];
		r.add(numericRow);
		numericRow[0] = "NUMERIC";
		numericRow[1] = new Short((short) Types.NUMERIC);
		// NUMERIC and DECIMAL both allow 18 digits and a scale from 0 to 18, taking
		// "precision,scale" as create parameters.
		numericRow[2] = Integer.valueOf(18);
		numericRow[3] = null;
		numericRow[4] = null;
		numericRow[5] = "precision,scale";
		numericRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		numericRow[7] = Boolean.FALSE;
		numericRow[8] = new Short((short) DatabaseMetaData.typePredBasic);
		numericRow[9] = Boolean.FALSE;
		numericRow[10] = Boolean.FALSE;
		numericRow[11] = Boolean.FALSE;
		numericRow[12] = "Numeric column of width n with d decimal places";
		numericRow[13] = new Short((short) 0);
		numericRow[14] = new Short((short) 18);
		numericRow[15] = null;
		numericRow[16] = null;
		numericRow[17] = null;

		Object[] decimalRow = new Object[18];
		r.add(decimalRow);
		decimalRow[0] = "DECIMAL";
		decimalRow[1] = new Short((short) Types.DECIMAL);
		decimalRow[2] = Integer.valueOf(18);
		decimalRow[3] = null;
		decimalRow[4] = null;
		decimalRow[5] = "precision,scale";
		decimalRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		decimalRow[7] = Boolean.FALSE;
		decimalRow[8] = new Short((short) DatabaseMetaData.typePredBasic);
		decimalRow[9] = Boolean.FALSE;
		decimalRow[10] = Boolean.FALSE;
		decimalRow[11] = Boolean.FALSE;
		decimalRow[12] = "Floating numeric column of"
				+ "  width n with d decimal places";
		decimalRow[13] = new Short((short) 0);
		decimalRow[14] = new Short((short) 18);
		decimalRow[15] = null;
		decimalRow[16] = null;
		decimalRow[17] = null;

		Object[] currencyRow = new Object[18];
		r.add(currencyRow);
		currencyRow[0] = "OTHER (Currency)";
		// This row and the OLE, JSON and JSONB rows use type codes that are not java.sql.Types
		// constants, each given as a bare number.
		currencyRow[1] = new Short((short) 1112);
		currencyRow[2] = Integer.valueOf(15);
		currencyRow[3] = null;
		currencyRow[4] = null;
		currencyRow[5] = null;
		currencyRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		currencyRow[7] = Boolean.FALSE;
		currencyRow[8] = new Short((short) DatabaseMetaData.typePredBasic);
		currencyRow[9] = Boolean.FALSE;
		// Currency and OLE are the only rows with fixed precision and scale set to true, each with
		// a scale of exactly 4.
		currencyRow[10] = Boolean.TRUE;
		currencyRow[11] = Boolean.FALSE;
		currencyRow[12] = "Currency";
		currencyRow[13] = new Short((short) 4);
		currencyRow[14] = new Short((short) 4);
		currencyRow[15] = null;
		currencyRow[16] = null;
		currencyRow[17] = null;

		Object[] integerRow = new Object[18];
		r.add(integerRow);
		integerRow[0] = "INTEGER";
		integerRow[1] = new Short((short) Types.INTEGER);
		integerRow[2] = Integer.valueOf(10);
		integerRow[3] = null;
		integerRow[4] = null;
		integerRow[5] = null;
		integerRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		integerRow[7] = Boolean.FALSE;
		integerRow[8] = new Short((short) DatabaseMetaData.typePredBasic);
		integerRow[9] = Boolean.FALSE;
		integerRow[10] = Boolean.FALSE;
		integerRow[11] = Boolean.FALSE;
		integerRow[12] = "Integer";
		integerRow[13] = new Short((short) 0);
		integerRow[14] = new Short((short) 0);
		integerRow[15] = null;
		integerRow[16] = null;
		integerRow[17] = null;

		Object[] bigintRow = new Object[18];
		r.add(bigintRow);
		bigintRow[0] = "BIGINT";
		bigintRow[1] = new Short((short) Types.BIGINT);
		bigintRow[2] = Integer.valueOf(19);
		bigintRow[3] = null;
		bigintRow[4] = null;
		bigintRow[5] = null;
		bigintRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		bigintRow[7] = Boolean.FALSE;
		bigintRow[8] = new Short((short) DatabaseMetaData.typePredBasic);
		bigintRow[9] = Boolean.FALSE;
		bigintRow[10] = Boolean.FALSE;
		bigintRow[11] = Boolean.FALSE;
		bigintRow[12] = "Long";
		bigintRow[13] = new Short((short) 0);
		bigintRow[14] = new Short((short) 0);
		bigintRow[15] = null;
		bigintRow[16] = null;
		bigintRow[17] = null;

		Object[] smallintRow = new Object[18];
		r.add(smallintRow);
		smallintRow[0] = "SMALLINT";
		smallintRow[1] = new Short((short) Types.SMALLINT);
		smallintRow[2] = Integer.valueOf(5);
		smallintRow[3] = null;
		smallintRow[4] = null;
		smallintRow[5] = null;
		smallintRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		smallintRow[7] = Boolean.FALSE;
		smallintRow[8] = new Short((short) DatabaseMetaData.typePredBasic);
		smallintRow[9] = Boolean.FALSE;
		smallintRow[10] = Boolean.FALSE;
		smallintRow[11] = Boolean.FALSE;
		smallintRow[12] = "SMALLINT";
		smallintRow[13] = new Short((short) 0);
		smallintRow[14] = new Short((short) 0);
		smallintRow[15] = null;
		smallintRow[16] = null;
		smallintRow[17] = null;

		Object[] dateRow = new Object[18];
		r.add(dateRow);
		dateRow[0] = "DATE";
		dateRow[1] = new Short((short) Types.DATE);
		dateRow[2] = Integer.valueOf(10);
		// Date and timestamp literals are wrapped in braces, unlike the quoted character types.
		dateRow[3] = "{";
		dateRow[4] = "}";
		dateRow[5] = null;
		dateRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		dateRow[7] = Boolean.FALSE;
		dateRow[8] = new Short((short) DatabaseMetaData.typePredBasic);
		dateRow[9] = null;
		dateRow[10] = Boolean.FALSE;
		dateRow[11] = null;
		dateRow[12] = "Date";
		dateRow[13] = null;
		dateRow[14] = null;
		dateRow[15] = null;
		dateRow[16] = null;
		dateRow[17] = null;

		Object[] timestampRow = new Object[18];
		r.add(timestampRow);
		timestampRow[0] = "TIMESTAMP";
		timestampRow[1] = new Short((short) Types.TIMESTAMP);
		timestampRow[2] = Integer.valueOf(19);
		timestampRow[3] = "{";
		timestampRow[4] = "}";
		timestampRow[5] = null;
		timestampRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		timestampRow[7] = Boolean.FALSE;
		timestampRow[8] = new Short((short) DatabaseMetaData.typePredBasic);
		timestampRow[9] = null;
		timestampRow[10] = Boolean.FALSE;
		timestampRow[11] = null;
		timestampRow[12] = "Timestamp";
		timestampRow[13] = new Short((short) 0);
		timestampRow[14] = new Short((short) 0);
		timestampRow[15] = null;
		timestampRow[16] = null;
		timestampRow[17] = null;

		Object[] longVarbinaryRow = new Object[18];
		r.add(longVarbinaryRow);
		longVarbinaryRow[0] = "LONGVARBINARY";
		longVarbinaryRow[1] = new Short((short) Types.LONGVARBINARY);
		longVarbinaryRow[2] = Integer.valueOf(Integer.MAX_VALUE);
		longVarbinaryRow[3] = null;
		longVarbinaryRow[4] = null;
		longVarbinaryRow[5] = null;
		longVarbinaryRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		longVarbinaryRow[7] = Boolean.TRUE;
		longVarbinaryRow[8] = new Short((short) DatabaseMetaData.typePredNone);
		longVarbinaryRow[9] = null;
		longVarbinaryRow[10] = Boolean.FALSE;
		longVarbinaryRow[11] = null;
		longVarbinaryRow[12] = "Binary Large Object";
		longVarbinaryRow[13] = null;
		longVarbinaryRow[14] = null;
		longVarbinaryRow[15] = null;
		longVarbinaryRow[16] = null;
		longVarbinaryRow[17] = null;

		Object[] varbinaryRow = new Object[18];
		r.add(varbinaryRow);
		varbinaryRow[0] = "VARBINARY";
		varbinaryRow[1] = new Short((short) Types.VARBINARY);
		varbinaryRow[2] = Integer.valueOf(254);
		varbinaryRow[3] = "'";
		varbinaryRow[4] = "'";
		varbinaryRow[5] = "prefer length";
		varbinaryRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		varbinaryRow[7] = Boolean.TRUE;
		varbinaryRow[8] = new Short((short) DatabaseMetaData.typeSearchable);
		varbinaryRow[9] = null;
		varbinaryRow[10] = Boolean.FALSE;
		varbinaryRow[11] = null;
		varbinaryRow[12] = "Binary column of width n";
		varbinaryRow[13] = null;
		varbinaryRow[14] = null;
		varbinaryRow[15] = null;
		varbinaryRow[16] = null;
		varbinaryRow[17] = null;

		Object[] binaryRow = new Object[18];
		r.add(binaryRow);
		binaryRow[0] = "BINARY";
		binaryRow[1] = new Short((short) Types.BINARY);
		binaryRow[2] = Integer.valueOf(254);
		binaryRow[3] = "'";
		binaryRow[4] = "'";
		binaryRow[5] = "prefer length";
		binaryRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		binaryRow[7] = Boolean.TRUE;
		binaryRow[8] = new Short((short) DatabaseMetaData.typeSearchable);
		binaryRow[9] = null;
		binaryRow[10] = Boolean.FALSE;
		binaryRow[11] = null;
		binaryRow[12] = "Binary column of width n";
		binaryRow[13] = null;
		binaryRow[14] = null;
		binaryRow[15] = null;
		binaryRow[16] = null;
		binaryRow[17] = null;

		Object[] oleRow = new Object[18];
		r.add(oleRow);
		oleRow[0] = "OTHER (OLE,n)";
		oleRow[1] = new Short((short) 1114);
		oleRow[2] = Integer.valueOf(15);
		oleRow[3] = null;
		oleRow[4] = null;
		oleRow[5] = null;
		oleRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		oleRow[7] = Boolean.FALSE;
		oleRow[8] = new Short((short) DatabaseMetaData.typePredBasic);
		oleRow[9] = Boolean.FALSE;
		oleRow[10] = Boolean.TRUE;
		oleRow[11] = Boolean.FALSE;
		oleRow[12] = "OLE";
		oleRow[13] = new Short((short) 4);
		oleRow[14] = new Short((short) 4);
		oleRow[15] = null;
		oleRow[16] = null;
		oleRow[17] = null;

		// jsonRow is added before jsonbRow, so JSON comes before JSONB in the result; row order follows the
		// add calls, not the variable names.
		Object[] jsonRow = new Object[18];
		r.add(jsonRow);
		jsonRow[0] = "JSON";
		jsonRow[1] = new Short((short) 1132);
		jsonRow[2] = Integer.valueOf(Integer.MAX_VALUE);
		jsonRow[3] = null;
		jsonRow[4] = null;
		jsonRow[5] = null;
		jsonRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		jsonRow[7] = Boolean.TRUE;
		jsonRow[8] = new Short((short) DatabaseMetaData.typePredNone);
		jsonRow[9] = null;
		jsonRow[10] = Boolean.FALSE;
		jsonRow[11] = null;
		jsonRow[12] = "Java Script Object Notation";
		jsonRow[13] = null;
		jsonRow[14] = null;
		jsonRow[15] = null;
		jsonRow[16] = null;
		jsonRow[17] = null;

		Object[] jsonbRow = new Object[18];
		r.add(jsonbRow);
		jsonbRow[0] = "JSONB";
		jsonbRow[1] = new Short((short) 1133);
		jsonbRow[2] = Integer.valueOf(Integer.MAX_VALUE);
		jsonbRow[3] = null;
		jsonbRow[4] = null;
		jsonbRow[5] = null;
		jsonbRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		jsonbRow[7] = Boolean.TRUE;
		jsonbRow[8] = new Short((short) DatabaseMetaData.typePredNone);
		jsonbRow[9] = null;
		jsonbRow[10] = Boolean.FALSE;
		jsonbRow[11] = null;
		jsonbRow[12] = "Binary Java Script Object Notation";
		jsonbRow[13] = null;
		jsonbRow[14] = null;
		jsonbRow[15] = null;
		jsonbRow[16] = null;
		jsonbRow[17] = null;

		Object[] arrayRow = new Object[18];
		r.add(arrayRow);
		arrayRow[0] = "ARRAY";
		arrayRow[1] = new Short((short) Types.ARRAY);
		arrayRow[2] = Integer.valueOf(Integer.MAX_VALUE);
		arrayRow[3] = null;
		arrayRow[4] = null;
		arrayRow[5] = null;
		arrayRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		arrayRow[7] = Boolean.TRUE;
		arrayRow[8] = new Short((short) DatabaseMetaData.typePredNone);
		arrayRow[9] = null;
		arrayRow[10] = Boolean.FALSE;
		arrayRow[11] = null;
		arrayRow[12] = "ARRAY";
		arrayRow[13] = null;
		arrayRow[14] = null;
		arrayRow[15] = null;
		arrayRow[16] = null;
		arrayRow[17] = null;

		Object[] xmlRow = new Object[18];
		r.add(xmlRow);
		xmlRow[0] = "XML";
		xmlRow[1] = new Short((short) Types.SQLXML);
		xmlRow[2] = Integer.valueOf(Integer.MAX_VALUE);
		xmlRow[3] = null;
		xmlRow[4] = null;
		xmlRow[5] = null;
		xmlRow[6] = Integer.valueOf(DatabaseMetaData.typeNullable);
		xmlRow[7] = Boolean.TRUE;
		xmlRow[8] = new Short((short) DatabaseMetaData.typePredNone);
		xmlRow[9] = null;
		xmlRow[10] = Boolean.FALSE;
		xmlRow[11] = null;
		xmlRow[12] = "XML";
		xmlRow[13] = null;
		xmlRow[14] = null;
		xmlRow[15] = null;
		xmlRow[16] = null;
		xmlRow[17] = null;

		return r;
	}

	/**
	 * Four single-column rows, in the order the adds run, from object type codes 1, 3, 6 and 5.
	 */
	protected ObjectArrayList getTableTypesList() throws SQLException {
		ObjectArrayList oal = new ObjectArrayList(4);
		oal.add(new Object[] { AccessBase.getObjectTypeName(1) });
		oal.add(new Object[] { AccessBase.getObjectTypeName(3) });
		oal.add(new Object[] { AccessBase.getObjectTypeName(6) });
		oal.add(new Object[] { AccessBase.getObjectTypeName(5) });
		return oal;
	}

	/**
	 * The catalog and schema are normalised and the table is unquoted before the file is resolved.
	 * The handle is released in the finally even if listing or decoding throws.
	 */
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
			// Only columns 0, 1, 2 and 8 of each row are passed to decodeColumns with the
			// connection's character encoding; other columns are returned as listed.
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
			// For UDT rows, columns 4, 5, 6 and 8 get the character-encoding step instead.
			oal.decodeColumns(new int[] { 4, 5, 6, 8 }, getCharacterEncoding());
			return oal;
		} finally {
			closeDatabase(db, flag, getConfig().releaseMode);
		}
	}

	/**
	 * Procedures of every database file matching the catalog and schema patterns are collected
	 * into one result, one file after another.
	 */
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

	/**
	 * The single type asked of findTableRows when procedures or their columns are listed.
	 */
	protected static final String[] PROCEDURE_TYPES = new String[] { "PROCEDURE" };

	/**
	 * Builds one 8-slot procedure row per entry whose name matches the pattern. Each object is
	 * loaded again by name from the file resolved for the catalog and schema, not from df. A
	 * failure to load one object is swallowed, so that entry is skipped and the listing goes on.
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
						// The parameter count is narrowed to a short; a count above 32767 would
						// wrap.
						row[3] = new Short((short) oi.getParameterCount());
						row[4] = new Short((short) 0);
						// A query gets 1 in slot 5 and procedureReturnsResult in slot 7, while any
						// other object gets 0 and procedureNoResult. Slot 6 carries the object's
						// SQL text.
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
	 * Looks for an exact name that ignores case, not a pattern. The local object is returned only
	 * if it loads as an ObjectInfo. A missing file, no match, a load error or another object type
	 * all fall through to the superclass lookup.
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
							// The first name match ends the search even when it is not an
							// ObjectInfo, so later entries with the same name are never tried.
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

	/**
	 * Overload that gathers procedure column rows: addTables fills the file list and catalog names
	 * in step, and each file is handled by addColumnRows.
	 */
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

	/**
	 * For each matching procedure, collect appends its column rows to result. Errors for a single
	 * procedure are swallowed so the other procedures are still listed.
	 */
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
							// The switch happens only when Equality.matches reports the names
							// differ, and the finally restores the original catalog even when
							// collect throws.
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
	 * Each call opens and releases the file on its own, so a listing over many files never holds
	 * more than one handle from this method at a time.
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
		// Every open in this class goes through here with the same config; only the flag differs
		// between callers (6 for reads and index creation, 3 for table DDL, 1 for whole-file
		// work).
		return SharedAccessFile.open(conn.getConfig().lockType, df, flag, conn.getConfig());
	}

	/**
	 * Taking null lets each finally block call this even when the open threw and db was never
	 * assigned.
	 */
	private static final void closeDatabase(SharedAccessFile db, int flag, int mode)
			throws SQLException {
		if (db != null) {
			db.release(flag, mode);
		}
	}

	/**
	 * A schema on the table name makes the resolution use this connection's extension list. A file
	 * that does not exist is refused before anything tries to open it.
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
		// The object's class decides how it opens; the mode passed in goes straight to loadObject.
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
	 * Builds "catalog/schema/" and prefixes the current catalog when DatabaseFile.rootIndex
	 * returns -1. Example: catalog "c", schema "s" and current catalog "cur" give "cur/c/s/",
	 * which is trimmed to "cur/c/s". A buffer of one character or less yields a null path.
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
		// The trailing slash is removed only when something longer than one character was built;
		// otherwise resolveTable gets null.
		if (buffer.length() > 1) {
			buffer.setLength(buffer.length() - 1);
			path = buffer.toString();
		}
		return resolveTable(path, null);
	}

	/**
	 * Table creation opens the file with flag 3 and releases it with the configured release mode,
	 * even when createTable throws.
	 */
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

	/**
	 * Creating a table from a stream is always refused with an SQLException.
	 */
	protected int createSchemaFile(boolean ifNotExists, ConnectionProperties table,
			InputStream stream) throws SQLException {
		throw ErrorFactory.create("Now Tessera Access doesn't support creat table from inputstream.", 40960);
	}

	/**
	 * The lock type from the config is passed to dropTable as well as being used for the open.
	 */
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

	/**
	 * alteration carries the changes keyed by int; this method only opens the file and passes them
	 * through to alterTable.
	 */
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
	 * Reads "versionNumber" straight from info.properties, so properties must be non-null here.
	 * "JET3" gives 0, "JET5" 2, "JET2010" 3 and "JET2016" 5, ignoring case. Any other value or no
	 * value keeps the version passed in.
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
		// Remote names are left entirely to the superclass.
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
		// Only a name that resolves inside the root, or to a StorageFile, is accepted. An existing
		// non-empty file returns 0 under IF NOT EXISTS and is an error otherwise, while a
		// zero-length file is overwritten.
		if (fileName != null && fileName.length() > 0) {
			DatabaseFile df = getConfig().rootFile.resolve(fileName, null);
			if (getConfig().rootFile.contains(df) || df instanceof StorageFile) {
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

	/**
	 * Creates the parent directories, then fills a new store from the stream, or from a bundled
	 * template when the stream is null. The stream is closed on both the normal path and the error
	 * path, and any exception becomes one SQLException naming the file.
	 */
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
				// Template choice: version 0 takes "JET3", a version for which isJet2000OrLater is
				// true takes "JET5", and all others take "JET4". The resource name is looked up
				// relative to this class.
				if (version == 0) {
					template = "JET3";
				} else if (AccessBase.isJet2000OrLater(version)) {
					template = "JET5";
				}
				stream = getClass().getResourceAsStream(template);
			}
			// The file is created first and then opened as a store at offset 0, with the
			// connection's buffer size, for the copy.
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
				// The store is closed before the stream, whether or not the copy and the version
				// write succeed.
				handle.close();
				Object o = null;
			}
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

	/**
	 * Both entry points share compactDatabase: this one passes truncate as true and the drop one
	 * passes false, which also picks "truncate" or "pack" in error messages.
	 */
	protected int createProcedure(boolean ifExists, String name) throws SQLException {
		return compactDatabase(ifExists, name, true);
	}

	protected int dropProcedure(boolean ifExists, String name) throws SQLException {
		return compactDatabase(ifExists, name, false);
	}

	/**
	 * Resolves the file, copies it into a fresh temp file of the same format through
	 * cloneDatabase, and swaps the copy in. The truncate flag is handed to cloneDatabase
	 * unchanged.
	 */
	private int compactDatabase(boolean ifExists, String name, boolean truncate)
			throws SQLException {
		String fileName = stripQuotes(name);
		if (!DatabaseFile.hasExtension(getTableTypes(), fileName)) {
			// found starts at 0, so extension 0 is used when no other extension resolves to an
			// existing file inside the root or a StorageFile. The first extension from index 1 on
			// that does exist wins.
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
					// The empty target is written with the source's own format version, so the
					// copy keeps the source's template and version byte.
					writeDatabaseFile(source.header.formatVersion, tempFile, null);
					target = openDatabase(this, tempFile, flag);
					source.header.cloneDatabase(source.getOpenFile(), target.header,
							target.getOpenFile(), getConfig(), truncate);
				} catch (Exception e) {
					throw ErrorFactory.create("Failed to " + (truncate ? "truncate" : "pack")
							+ " database " + fileName + ".", 249856);
				} finally {
					// Both handles are released with mode -1, target before source, and before any
					// renaming touches the files.
					closeDatabase(target, flag, -1);
					closeDatabase(source, flag, -1);
				}
				// the old file is kept as a backup and the copy takes its place
				DatabaseFile backup = df.withExtension("bak");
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

	/**
	 * Name handling follows compactDatabase: extension 0 is the fallback, a missing file returns 0
	 * only under IF EXISTS, and a directory is refused. Remote names go to the superclass.
	 */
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
					// The handle is released with mode -1 before drop, so the file is deleted only
					// after an open succeeded and was closed again.
					closeDatabase(db, flag, -1);
				}
				df.drop();
				return 1;
			}
		}
		throw ErrorFactory.create("Failed to drop database " + fileName
				+ " since it is an invalid database name.", 249856);
	}

	/**
	 * Looks up the entry and loads its indexes, then lets prepareIndex veto the request before the
	 * table is opened. The table handle is closed before the file is released.
	 */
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
			// A negative answer from prepareIndex returns 0 without creating anything.
			if (db.prepareIndex(ifNotExists, table, indexes, columns, getConfig()) < 0) {
				return 0;
			}
			handle = openTable(5, table, 1, 0, false);
			// tableOf gives null for anything other than a BaseResultSet, so a view or linked
			// table fails this check and nothing is written.
			if (!(tableOf(handle) instanceof AccessTable)) {
				throw ErrorFactory.create("You can't create index for VIEW or LINKED TABLE.", 393216);
			}
			return db.createIndex(ifNotExists, table, indexes, entry, unique, columns, getConfig());
		} finally {
			ColumnKeys.closeQuietly(handle, -1);
			closeDatabase(db, flag, getConfig().releaseMode);
		}
	}

	/**
	 * Drops the given indexes: the table is opened first to reject views and linked tables, then
	 * the file is opened with flag 3. Both are closed in the finally, table first.
	 */
	protected int alterIndex(boolean ifExists, ConnectionProperties table, String indexName,
			ObjectArrayList indexes) throws SQLException {
		AbstractExpression handle = null;
		SharedAccessFile db = null;
		int flag = 3;
		try {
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

	/**
	 * The same mode 3 is used to open the table and to rebuild its indexes, and the entry passed
	 * to reindex comes from the opened AccessTable, not from a fresh catalog lookup.
	 */
	protected int reindexTable(ConnectionProperties table, ObjectArrayList indexes) throws SQLException {
		AbstractExpression source = null;
		SharedAccessFile db = null;
		int flag = 6;
		try {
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

	/**
	 * Truncating a table is always refused with an SQLException.
	 */
	protected int applyTableCommand(boolean ifExists, ConnectionProperties table) throws SQLException {
		throw ErrorFactory.create("Now Tessera Access doesn't support truncate table.", 40960);
	}

	/**
	 * Table maintenance does no work here and reports 0 affected.
	 */
	protected int applyTableMaintenance(boolean ifExists, ConnectionProperties table) throws SQLException {
		return 0;
	}

} // class
