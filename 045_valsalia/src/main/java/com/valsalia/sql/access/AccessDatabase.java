/*
 * Connects the SQL layer to database files whose extension is one of defaultExtensions or an extra
 * one from otherExtension. It answers catalog metadata and DDL requests by opening a
 * SharedAccessDatabase through openDatabase in mode 6, 3 or 1, mostly inside try blocks whose
 * finally releases the handle with releaseResource. Settings such as flags, lockMode, the release
 * timeout and the versionNumber property live in the shared ConnectionConfig from getConfig().
 * SharedAccessDatabase.openTable yields an AccessTableHandle (possibly inside a Wrapper) for a
 * table or a ProcedureDefinition for a stored query, and each caller branches on which one it got.
 * Packing and truncating copy a database into a new file built from a template and then swap the
 * files by renaming.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.PrimitiveArrays;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueParser;
import com.dorlafen.global.RandomSource;
import com.dorlafen.msg.MessageChannel;
import com.valsalia.expr.Operand;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.DbHandle;
import com.valsalia.concurrent.RandomAccessStore;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.concurrent.Wrapper;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.IndexColumn;
import com.valsalia.sql.StatementBase;
import com.valsalia.sql.StatementResource;
import com.valsalia.sql.TransactionState;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.ProcedureDefinition;
import com.valsalia.sql.SqlExecutor;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.ViewFactory;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * For Access driver, there are five extension: .mdb,.mde,.accdb,.accde,.accdr
 */
public final class AccessDatabase extends AbstractConnection {
	/**
	 * the valid database file extension for the driver.
	 */
	private final static String[] defaultExtensions = new String[] { "mdb",
			"mde", "accdb", "accde", "accdr" };
	// may be extended by the otherExtension property
	private String[] extensions = defaultExtensions;
	/**
	 * All four type names listTableFiles asks listTables for before its own filtering by the
	 * caller's types array.
	 */
	private static final String[] tableTypes = new String[] { "TABLE",
			"SYSTEM TABLE", "VIEW", "LINKED TABLE" };
	/**
	 * Type filter that listTables applies wherever stored queries are looked up: procedure rows,
	 * procedure column rows and getProcedureCall.
	 */
	protected static final String[] procedureTypes = { "PROCEDURE" };

	/**
	 * Returns the array the constructor settled on, so any otherExtension entries are included
	 * along with the defaults.
	 */
	protected String[] getFileExtensions() {
		return extensions;
	}

	/**
	 * Derives the connection flags, extension list and lock mode from the properties, then
	 * resolves the database path. When that path names an existing file, the file is opened once
	 * in mode 6 and released again, so an open failure surfaces as an SQLException from the
	 * constructor.
	 */
	public AccessDatabase(ConnectionConfig ib, MessageChannel tn)
			throws SQLException {
		super(ib, tn);
		// Starts with bits 1, 2 and 4 set. ODBCTrimBehavior=false XORs each of them away (7^1^2^4
		// = 0), and caseInsensitive=true ORs in 8. Both together give 8, and caseInsensitive alone
		// gives 7|8 = 15.
		ib.flags = 7;
		if (ib.properties != null) {
			String ODBCTrimBehavior = ib.getProperty("ODBCTrimBehavior");
			if (ODBCTrimBehavior != null && ODBCTrimBehavior.equalsIgnoreCase("false")) {
				// now don't trim any field value.
				ib.flags ^= 1;
				// The XORs clear these bits only because flags was set to 7 two statements
				// earlier; with any other start value they would toggle bits instead.
				ib.flags ^= 2;
				ib.flags ^= 4;
			}
			// The value is read with two property names passed to getProperty. Only a
			// case-insensitive "true" sets bit 8; any other value leaves the flags unchanged.
			String ODBCCaseInsensitiveBehavior = ib.getProperty("caseInsensitive",
					"ODBCCaseInsensitiveBehavior");
			if (ODBCCaseInsensitiveBehavior != null && ODBCCaseInsensitiveBehavior.equalsIgnoreCase("true")) {
				// now ignore the field name case.
				ib.flags |= 8;
			}
			// A value such as "abc,xyz" is split on commas, and the current extensions are then
			// added to the same list, so the new array holds both the configured and the default
			// entries.
			String ext = ib.getProperty("otherExtension", "OtherExtension");
			if (ext != null) {
				ObjectList e = StringUtil.split(ext, ',');
				e.addArray(this.extensions, 0);
				extensions = new String[e.size()];
				e.toArray(extensions);
			}
			// lockMode is assigned only when properties exist; a missing lockType property still
			// gets a value, since parseLockType maps null to 4096.
			ib.lockMode = parseLockType(ib.getProperty("lockType"));
		}
		// Resolves the path with the possibly extended extension list, so files with an
		// otherExtension suffix are recognised too.
		initDatabasePath(ib, extensions);
		// Java's % keeps the sign of the dividend, so the seed lies between -4095 and 4095; a
		// negative long gives a negative seed.
		ib.seed = (int) (RandomSource.nextLong() % 4096L);
		// Each of the three checks must pass before the open: a non-null path, a non-empty path,
		// and a databaseRoot that is a regular file.
		if (ib.path != null && ib.path.length() > 0 && ib.databaseRoot.isFile()) {
			DbHandle db = null;
			int mode = 6;
			try {
				db = openDatabase(ib.databaseRoot, mode);
			} finally {
				releaseResource(db, mode, getConfig().releaseTimeout);
			}
		}
	}

	/**
	 * Maps the lockType text case-insensitively to a code: "ACCESS" gives 1, "MultiJVM" gives 8192
	 * and "OnlyDatabaseLock" gives 2. Any other text, including null (equalsIgnoreCase(null) is
	 * false), falls through to 4096.
	 */
	protected final static int parseLockType(String type) {
		int lockType = 0;
		if ("ACCESS".equalsIgnoreCase(type)) {
			lockType = 1;
		} else if ("MultiJVM".equalsIgnoreCase(type)) {
			lockType = 8192;
		} else if ("OnlyDatabaseLock".equalsIgnoreCase(type)) {
			lockType = 2;
		} else {
			lockType = 4096;
		}
		return lockType;
	}

	/**
	 * Answer with "Version <MinimumPrecision>.<MaximumPrecision> For Evaluation Purpose".
	 */
	protected String getProductName() {
		return new StringBuffer().append("Version ").append(getMinPrecision())
				.append(".").append(getMaxPrecision()).append(
						" For Evaluation Purpose").toString();
	}

	/**
	 * Add the tables matching the criteria.
	 * 
	 * @param tableNames
	 *            add list for table matchs criterial
	 * @param dbx
	 *            database files
	 * @param schemaPat
	 *            table name pattern.
	 * @param types
	 *            table type critrial.
	 */
	protected void listTableFiles(ObjectList tableNames, DbFile dbx,
			String schemaPat, String[] types) throws SQLException {
		// listTables may return null, and that case lists nothing.
		CatalogEntry[] tableDefs = listTables(this, dbx, tableTypes);
		if (tableDefs == null) {
			return;
		}
		for (int i = 0; i < tableDefs.length; i++) {
			// A null types array keeps every entry. Otherwise an entry stays only when its type
			// name is found in types.
			if (types != null
					&& PrimitiveArrays.indexOf(types, tableDefs[i].getTypeName()) < 0)
				continue;
			// The name is decoded with the connection charset before it is matched against
			// schemaPat, and it fills both the first and the third entry of the row.
			String tnm = tableDefs[i].getName(getCharsetName());
			if (matchesPattern(tnm, schemaPat)) {
				String[] table = new String[] { tnm, tableDefs[i].getTypeName(),
						tnm };
				// Only VIEW entries are opened. An open that throws SQLException is swallowed, and
				// the row is still added with the table name as its third entry.
				if ("VIEW".equalsIgnoreCase(tableDefs[i].getTypeName())) {
					try {
						Object tmp = SharedAccessDatabase.openTable(
								getConfig().lockMode,
								dbx,
								tnm,
								6, getConfig());
						if (tmp instanceof ProcedureDefinition) {
							ProcedureDefinition query = (ProcedureDefinition) tmp;
							// Any query that is invalid or has a type other than 0 is dropped from
							// the listing altogether. openTableFile applies the same test before
							// it opens a view.
							if (!query.isValid()
									|| query.getType() != 0) {
								continue;
							}
							// For a view, the third entry becomes the stored query's own name
							// instead of the listed name.
							table[2] = query.name;
						}
					} catch (SQLException junk) {
						// ignored the bad query.
					}
				}
				tableNames.add(table);
			}
		}
	}

	/**
	 * Only type 1 is handled. obj must then be a DbFile, and the result is the opened database's
	 * commit tags, or a two-element {SQL state, message} array when opening fails; every other
	 * type returns null.
	 */
	protected String[] describeFile(int type, Object obj) throws SQLException {
		switch (type) {
		case 1:
			DbHandle db = null;
			int mode = 6;
			try {
				db = openDatabase((DbFile) obj, mode);
				// The finally still releases the handle after this return value has been computed.
				return ((SharedAccessDatabase) db).getCommitTags();
			} catch (SQLException premature) {
				// Failures are returned, not thrown, so a caller receives them as data in the same
				// shape as a success.
				return new String[] { premature.getSQLState(),
						premature.getMessage()};
			} catch (Exception premature) {
				// A non-SQL exception has no SQL state of its own, so the state is derived from
				// code 270336.
				return new String[] {SqlException.sqlStateOf(270336),premature.getMessage()};
			} finally {
				releaseResource(db, mode, getConfig().releaseTimeout);
			}
		default: {
			return null;
		}
		}
	}

	/**
	 * Returns the type information rows, each in the column order of
	 * DatabaseMetaData.getTypeInfo.
	 */
	protected ObjectList getTypeInfo() throws SQLException {
		// Builds 25 rows, one per supported type, each an 18-element array. Positions follow
		// JDBC's TYPE_NAME, DATA_TYPE, PRECISION, LITERAL_PREFIX, LITERAL_SUFFIX, CREATE_PARAMS,
		// NULLABLE, CASE_SENSITIVE, SEARCHABLE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE,
		// AUTO_INCREMENT, LOCAL_TYPE_NAME, MINIMUM_SCALE, MAXIMUM_SCALE, SQL_DATA_TYPE,
		// SQL_DATETIME_SUB and NUM_PREC_RADIX.
		ObjectList list = new ObjectList(14);
		Object[] type = new Object[18];
		list.add(type);
		type[0] = "BIT";
		// -7 is the java.sql.Types.BIT code; BOOLEAN below uses Types.BOOLEAN (16).
		type[1] = new Short((short) -7);
		type[2] = ValueParser.ofInt(1);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		// NULLABLE 1 is DatabaseMetaData.typeNullable, and every row uses it.
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.FALSE;
		// SEARCHABLE 2 is typePredBasic. The large-object rows use 0 (typePredNone) and the quoted
		// character and binary rows use 3 (typeSearchable).
		type[8] = new Short((short) 2);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Bit";
		type[13] = new Short((short) 0);
		type[14] = new Short((short) 0);
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "BOOLEAN";
		type[1] = new Short((short) 16);
		type[2] = ValueParser.ofInt(1);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.FALSE;
		type[8] = new Short((short) 2);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Boolean";
		type[13] = new Short((short) 0);
		type[14] = new Short((short) 0);
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "BLOB";
		type[1] = new Short((short) 2004);
		// Large-object rows report Integer.MAX_VALUE as their precision, with no literal quotes
		// and no create parameters.
		type[2] = ValueParser.ofInt(Integer.MAX_VALUE);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 0);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Blob";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "JAVA_OBJECT";
		type[1] = new Short((short) 2000);
		type[2] = ValueParser.ofInt(Integer.MAX_VALUE);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 0);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "JAVA_OBJECT";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "CLOB";
		type[1] = new Short((short) 2005);
		type[2] = ValueParser.ofInt(Integer.MAX_VALUE);
		// Character literals of this type are written between single quotes.
		type[3] = "'";
		type[4] = "'";
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 3);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Clob";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "LONGVARCHAR";
		type[1] = new Short((short) -1);
		type[2] = ValueParser.ofInt(Integer.MAX_VALUE);
		type[3] = "'";
		type[4] = "'";
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 3);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "LONGVARCHAR";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "CHAR";
		type[1] = new Short((short) 1);
		type[2] = ValueParser.ofInt(254);
		type[3] = "'";
		type[4] = "'";
		// CREATE_PARAMS names the parameter a CREATE statement takes for this type; the width
		// limit is 254, as given in PRECISION.
		type[5] = "max length";
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 3);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Character column with width n";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;
		// add VARCHAR.
		type = new Object[18];
		list.add(type);
		type[0] = "VARCHAR";
		type[1] = new Short((short) 12);
		type[2] = ValueParser.ofInt(254);
		type[3] = "'";
		type[4] = "'";
		type[5] = "max length";
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 3);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Character column with width n";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "FLOAT";
		type[1] = new Short((short) 8);
		type[2] = ValueParser.ofInt(15);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.FALSE;
		type[8] = new Short((short) 2);
		type[9] = Boolean.FALSE;
		type[10] = Boolean.FALSE;
		type[11] = Boolean.FALSE;
		type[12] = "Double";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "NUMERIC";
		type[1] = new Short((short) 2);
		type[2] = ValueParser.ofInt(18);
		type[3] = null;
		type[4] = null;
		// NUMERIC and DECIMAL take precision and scale, with precision up to 18 and scale from 0
		// to 18.
		type[5] = "precision,scale";
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.FALSE;
		type[8] = new Short((short) 2);
		type[9] = Boolean.FALSE;
		type[10] = Boolean.FALSE;
		type[11] = Boolean.FALSE;
		type[12] = "Numeric column of "
				+ "width n with d decimal places";
		type[13] = new Short((short) 0);
		type[14] = new Short((short) 18);
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "DECIMAL";
		type[1] = new Short((short) 3);
		type[2] = ValueParser.ofInt(18);
		type[3] = null;
		type[4] = null;
		type[5] = "precision,scale";
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.FALSE;
		type[8] = new Short((short) 2);
		type[9] = Boolean.FALSE;
		type[10] = Boolean.FALSE;
		type[11] = Boolean.FALSE;
		type[12] = "Floating numeric column of "
				+ " width n with d decimal places";
		type[13] = new Short((short) 0);
		type[14] = new Short((short) 18);
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		// This row reports FIXED_PREC_SCALE true and a scale fixed at 4 (minimum and maximum both
		// 4); the OLE row below carries the same values.
		type[0] = "OTHER (Currency)";
		type[1] = new Short((short) 1112);
		type[2] = ValueParser.ofInt(15);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.FALSE;
		type[8] = new Short((short) 2);
		type[9] = Boolean.FALSE;
		type[10] = Boolean.TRUE;
		type[11] = Boolean.FALSE;
		type[12] = "Currency";
		type[13] = new Short((short) 4);
		type[14] = new Short((short) 4);
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "INTEGER";
		type[1] = new Short((short) 4);
		type[2] = ValueParser.ofInt(10);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.FALSE;
		type[8] = new Short((short) 2);
		type[9] = Boolean.FALSE;
		type[10] = Boolean.FALSE;
		type[11] = Boolean.FALSE;
		type[12] = "Integer";
		type[13] = new Short((short) 0);
		type[14] = new Short((short) 0);
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "BIGINT";
		type[1] = new Short((short) -5);
		type[2] = ValueParser.ofInt(19);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.FALSE;
		type[8] = new Short((short) 2);
		type[9] = Boolean.FALSE;
		type[10] = Boolean.FALSE;
		type[11] = Boolean.FALSE;
		type[12] = "Long";
		type[13] = new Short((short) 0);
		type[14] = new Short((short) 0);
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "SMALLINT";
		type[1] = new Short((short) 5);
		type[2] = ValueParser.ofInt(5);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.FALSE;
		type[8] = new Short((short) 2);
		type[9] = Boolean.FALSE;
		type[10] = Boolean.FALSE;
		type[11] = Boolean.FALSE;
		type[12] = "SMALLINT";
		type[13] = new Short((short) 0);
		type[14] = new Short((short) 0);
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "DATE";
		// DATE (91) and TIMESTAMP (93) use brace-delimited literals; only TIMESTAMP reports a
		// scale range, 0 to 0.
		type[1] = new Short((short) 91);
		type[2] = ValueParser.ofInt(10);
		type[3] = "{";
		type[4] = "}";
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.FALSE;
		type[8] = new Short((short) 2);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Date";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "TIMESTAMP";
		type[1] = new Short((short) 93);
		type[2] = ValueParser.ofInt(19);
		type[3] = "{";
		type[4] = "}";
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.FALSE;
		type[8] = new Short((short) 2);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Timestamp";
		type[13] = new Short((short) 0);
		type[14] = new Short((short) 0);
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "LONGVARBINARY";
		type[1] = new Short((short) -4);
		type[2] = ValueParser.ofInt(Integer.MAX_VALUE);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 0);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Binary Large Object";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "VARBINARY";
		type[1] = new Short((short) -3);
		type[2] = ValueParser.ofInt(254);
		type[3] = "'";
		type[4] = "'";
		// The binary rows describe their parameter as "prefer length" instead of the "max length"
		// that CHAR and VARCHAR use.
		type[5] = "prefer length";
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 3);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Binary column of width n";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "BINARY";
		type[1] = new Short((short) -2);
		type[2] = ValueParser.ofInt(254);
		type[3] = "'";
		type[4] = "'";
		type[5] = "prefer length";
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 3);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Binary column of width n";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "OTHER (OLE,n)";
		type[1] = new Short((short) 1114);
		type[2] = ValueParser.ofInt(15);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.FALSE;
		type[8] = new Short((short) 2);
		type[9] = Boolean.FALSE;
		type[10] = Boolean.TRUE;
		type[11] = Boolean.FALSE;
		type[12] = "OLE";
		type[13] = new Short((short) 4);
		type[14] = new Short((short) 4);
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "JSON";
		type[1] = new Short((short) 1132);
		type[2] = ValueParser.ofInt(Integer.MAX_VALUE);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 0);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Java Script Object Notation";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "JSONB";
		type[1] = new Short((short) 1133);
		type[2] = ValueParser.ofInt(Integer.MAX_VALUE);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 0);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Binary Java Script Object Notation";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "ARRAY";
		type[1] = new Short((short) 2003);
		type[2] = ValueParser.ofInt(Integer.MAX_VALUE);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 0);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "ARRAY";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;

		type = new Object[18];
		list.add(type);
		type[0] = "XML";
		type[1] = new Short((short) 2009);
		type[2] = ValueParser.ofInt(Integer.MAX_VALUE);
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = ValueParser.ofInt(1);
		type[7] = Boolean.TRUE;
		type[8] = new Short((short) 0);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "XML";
		type[13] = null;
		type[14] = null;
		type[15] = null;
		type[16] = null;
		type[17] = null;
		// SQL_DATA_TYPE, SQL_DATETIME_SUB and NUM_PREC_RADIX are null in every row.
		return list;
	}

	/**
	 * Builds one single-column row per object type code, in the order 1, 3, 6, 5. The names come
	 * from AccessPage.objectTypeName.
	 */
	protected ObjectList getTableTypesList() throws SQLException {
		ObjectList types = new ObjectList(4);
		types.add(new Object[] { AccessPage.objectTypeName(1) });
		types.add(new Object[] { AccessPage.objectTypeName(3) });
		types.add(new Object[] { AccessPage.objectTypeName(6) });
		types.add(new Object[] { AccessPage.objectTypeName(5) });
		return types;
	}

	/**
	 * Despite its name, this returns the referenced-key rows of the resolved catalog file, after
	 * normalising the catalog and schema and stripping quotes from the table name.
	 */
	protected ObjectList getProcedures(String catalog, String schemaPat,
			String name) throws SQLException {
		DbHandle db = null;
		catalog = normalizeCatalog(catalog);
		schemaPat = normalizeSchema(schemaPat);
		name = stripQuotes(name);
		int mode = 6;
		try {
			// The file is resolved from the normalised catalog and schema, so both normalisations
			// must happen before this call.
			db = openDatabase(resolveCatalogFile(catalog, schemaPat), mode);
			// The referenced-key rows are ordered by columns 0, 1, 2 and 8 (key table, key sequence).
			ObjectList rows = SharedAccessDatabase.getReferencedKeyRows(catalog,
					schemaPat, name, (SharedAccessDatabase) db, getConfig());
			rows.sort(new int[] { 0, 1, 2, 8 },
					getCharsetName());
			return rows;
		} finally {
			releaseResource(db, mode, getConfig().releaseTimeout);
		}
	}

	/**
	 * Returns the foreign-key rows for the named table. It follows the same normalise, open in
	 * mode 6, sort and release sequence as getProcedures.
	 */
	protected ObjectList getSuperTables(String catalog, String schemaPat,
			String name) throws SQLException {
		DbHandle db = null;
		catalog = normalizeCatalog(catalog);
		schemaPat = normalizeSchema(schemaPat);
		name = stripQuotes(name);
		int mode = 6;
		try {
			db = openDatabase(resolveCatalogFile(catalog, schemaPat), mode);
			ObjectList rows = SharedAccessDatabase.getForeignKeyRows(catalog,
					schemaPat, name, (SharedAccessDatabase) db, getConfig());
			// The foreign-key rows are ordered by columns 4, 5, 6 and 8 (key table, key sequence).
			rows.sort(new int[] { 4, 5, 6, 8 }, getCharsetName());
			return rows;
		} finally {
			releaseResource(db, mode, getConfig().releaseTimeout);
		}
	}

	/**
	 * Adds the stored procedure rows of every catalog matching the given
	 * criteria.
	 */
	protected void collectProcedureRows(ObjectList results, String catalog,
			String catalogPat, String procedurePat) throws SQLException {
		// collectCatalogFiles fills two parallel lists: DbFile entries in catalogNames and catalog
		// name strings in catalogs. Index i of one belongs with index i of the other.
		ObjectList catalogNames = new ObjectList();
		ObjectList catalogs = new ObjectList();
		collectCatalogFiles(catalogNames, catalogs, catalog, catalogPat);
		for (int i = 0; i < catalogNames.size(); i++) {
			addProcedureColumnRows(results, this, (DbFile) catalogNames.get(i),
					(String) catalogs.get(i), catalogPat, procedurePat,
					getCharsetName());
		}
	}

	/**
	 * Builds one 8-element row per stored query whose name matches pat. Entry 3 holds the query
	 * type, entry 5 is 1 for a valid query and 0 otherwise, and entry 7 is 2 for a valid query and
	 * 1 otherwise. Entry 1 holds schemaPat as passed, which from collectProcedureRows is its
	 * catalogPat. Queries that fail to open are left out.
	 */
	private final static void addProcedureColumnRows(ObjectList results,
			AccessDatabase ac, DbFile catalog, String name, String schemaPat,
			String pat, String charset) throws SQLException {
		// Only procedure-type entries are listed, and a null result adds nothing.
		CatalogEntry[] tableNames = listTables(ac, catalog, procedureTypes);
		if (tableNames == null) {
			return;
		}
		for (int i = 0; i < tableNames.length; i++) {
			String s = tableNames[i].getName(charset);
			if (matchesPattern(s, pat)) {
				try {
					// Each match is opened from the file resolved again by catalog name and
					// schema, not from the catalog DbFile that was listed.
					DbFile f = ac.resolveCatalogFile(name, schemaPat);
					Object tmp = SharedAccessDatabase.openTable(ac.getConfig().lockMode, f, s,
							6, ac.getConfig());
					if (tmp instanceof ProcedureDefinition) {
						ProcedureDefinition query = (ProcedureDefinition) tmp;
						Object[] oa = new Object[8];
						oa[0] = name;
						oa[1] = schemaPat;
						oa[2] = s;
						oa[3] = new Short((short) query.getType());
						// Entry 4 is always 0, and entry 6 is the stored query's own name, not the
						// matched listing name.
						oa[4] = new Short((short) 0);
						oa[5] = new Short((short) (query.isValid() ? 1 : 0));
						oa[6] = query.name;
						oa[7] = new Short((short) (query.isValid() ? 2
								: 1));
						results.add(oa);
					}
				} catch (SQLException bad) {
					// ignore the bad stored procedures.
				}
			}
		}
	}

	/**
	 * Names compare ignoring case, and the search stops at the first match even when that entry
	 * does not open as a ProcedureDefinition. A missing file, no match or a failed open all fall
	 * back to the superclass lookup.
	 */
	protected ProcedureDefinition getProcedureCall(String catalog, String schema,
			String name) throws SQLException {
		// When the resolved file does not exist, the listing is skipped and the superclass lookup
		// answers directly.
		DbFile f = resolveCatalogFile(catalog, schema);
		if (f.exists()) {
			// find the real name.
			CatalogEntry[] tables = listTables(this, f, procedureTypes);
			if (tables != null) {
				for (int i = 0; i < tables.length; i++) {
					String charset = getCharsetName();
					String s = tables[i].getName(charset);
					// The first case-insensitive match ends the loop through the break below,
					// whether or not its open succeeded.
					if (s.equalsIgnoreCase(name)) {
						try {
							f = resolveCatalogFile(catalog, schema);
							Object tmp = SharedAccessDatabase.openTable(getConfig().lockMode, f, s,
									6,
									getConfig());
							if (tmp instanceof ProcedureDefinition) {
								return (ProcedureDefinition) tmp;
							}
						} catch (SQLException bad) {
							// ignore the bad stored procedures.
						}
						break;
					}
				}
			}
		}
		return super.getProcedureCall(catalog, schema, name);
	}

	/**
	 * Adds the rows the stored procedures give for every catalog matching
	 * the given criteria.
	 */
	protected void collectProcedureColumnRows(ObjectList results, String catalog,
			String catalogPat, String procedurePat, String namePat)
			throws SQLException {
		ObjectList catalogNames = new ObjectList();
		ObjectList catalogs = new ObjectList();
		collectCatalogFiles(catalogNames, catalogs, catalog, catalogPat);
		for (int i = 0; i < catalogNames.size(); i++) {
			addProcedureGroupRows(results, this,
					(DbFile) catalogNames.get(i), (String) catalogs.get(i),
					catalogPat, procedurePat, namePat);
		}
	}

	/**
	 * Each matching procedure is opened again through resolveCatalogFile(name, schemaPat); one that fails to
	 * open is skipped, not reported.
	 */
	private final static void addProcedureGroupRows(ObjectList results,
			AccessDatabase ac, DbFile catalog, String name, String schemaPat,
			String pat, String namePat) throws SQLException {
		// Procedure-type entries are listed from the catalog file, and a null listing adds no
		// rows.
		CatalogEntry[] tableNames = listTables(ac, catalog, procedureTypes);
		if (tableNames == null) {
			return;
		}
		for (int i = 0; i < tableNames.length; i++) {
			String s = tableNames[i]
					.getName(ac.getCharsetName());
			if (matchesPattern(s, pat)) {
				try {
					// The file is resolved again for each match, just as in
					// addProcedureColumnRows.
					DbFile f = ac.resolveCatalogFile(name, schemaPat);
					Object tmp = SharedAccessDatabase.openTable(ac.getConfig().lockMode, f, s,
							6, ac.getConfig());
					if (tmp instanceof ProcedureDefinition) {
						ProcedureDefinition query = (ProcedureDefinition) tmp;
						boolean isInlitialized = false;
						String oldCatalog = ac.getCatalog();
						// collectColumns runs with the connection switched to this catalog. The catalog
						// is switched only when it differs, and the finally restores the previous
						// catalog even when collectColumns throws.
						try {
							// sameText is called with true as its third argument to compare the
							// target catalog with the current one.
							if (!ValueParser.sameText(name, oldCatalog, true)) {
								isInlitialized = true;
								ac.setCatalog(name);
							}
							query.collectColumns(ac, results, name, schemaPat, s,
									namePat);
						} finally {
							if (isInlitialized) {
								ac.setCatalog(oldCatalog);
							}
						}
					}
				} catch (SQLException bad) {
					// ignore the bad stored procedures.
				}
			}
		}
	}

	/**
	 * Opens dbx in mode 6 only long enough to read the entries of the given types, decoded with
	 * the connection charset. The finally releases the handle even when findTables throws, and a
	 * null result is passed on to the caller unchanged.
	 */
	private final static CatalogEntry[] listTables(AccessDatabase ad, DbFile dbx,
			String[] types) throws SQLException {
		SharedAccessDatabase many = null;
		int mode = 6;
		try {
			many = (SharedAccessDatabase) ad.openDatabase(dbx, mode);
			return many.findTables(types, ad.getCharsetName());
		} finally {
			ad.releaseResource(many, mode, ad.getConfig().releaseTimeout);
		}
	}

	/**
	 * Every database open in this class goes through here, using the connection page size and
	 * configuration.
	 */
	protected DbHandle openDatabase(DbFile dbx, int mode) throws SQLException {
		final SharedAccessDatabase db;
		db = SharedAccessDatabase.openDatabase(getPageSize(), dbx, mode, getConfig());
		return db;
	}

	/**
	 * A Wrapper is unwrapped first. Only an AccessTableHandle counts as updatable, so anything else,
	 * such as a stored query, fails with code 147456.
	 */
	protected AbstractTable openTableMeta(DbFile dbx, Operand ab,
			int mode) throws SQLException {
		// The page size is passed where other callers of openTable pass the lock mode.
		Object tmp = SharedAccessDatabase.openTable(getPageSize(), dbx, ab.getName(),
				mode, getConfig());
		if (tmp instanceof Wrapper) {
			tmp = ((Wrapper) tmp).unwrap();
		}
		if (tmp instanceof AccessTableHandle) {
			return (AbstractTable) tmp;
		}
		throw SqlException.create(ab.getName()
				+ " is a stored procedure, not an updatable table",
				147456);
	}

	/**
	 * Tables open as statements, with their key constraints loaded through the statement's
	 * connection. Any other object is taken as a stored query. A valid query of type 0 opens as a
	 * view, the same rule listTableFiles uses to list views, and all other queries fail with code
	 * 147456.
	 */
	protected TableCursor openTableFile(TransactionState context, DbFile dbx, Operand ab,
			int mode, int num, boolean useStream) throws SQLException {
		// Both branches below work on the unwrapped object, so a Wrapper around a table is treated
		// as the table itself.
		Object tmp = SharedAccessDatabase.openTable(getPageSize(), dbx, ab.getName(),
				mode, getConfig());
		if (tmp instanceof Wrapper) {
			tmp = ((Wrapper) tmp).unwrap();
		}
		if (tmp instanceof AccessTableHandle) {
			AccessTableHandle table = (AccessTableHandle) tmp;
			// The statement must be opened first, because the key constraints are loaded through
			// its connection.
			StatementBase sb = openSharedTable(context, table, ab, mode,
					getPageSize(), getConfig(), num, useStream);
			table.loadKeyConstraints(sb.getConnection());
			return sb;
		}
		// Anything that is not an AccessTableHandle is cast to ProcedureDefinition here.
		ProcedureDefinition query = (ProcedureDefinition) tmp;
		if (query.isValid()
				&& query.getType() == 0) {
			return ViewFactory.openView(this, ab, query);
		}
		throw SqlException.create(ab.getName()
				+ " is a stored procedure, not a view",
				147456);
	}

	/**
	 * Opens the table's database file in mode 3 for the duration of the create, and releases it
	 * even when createTable throws.
	 */
	protected int createTable(boolean ifNotExists, Operand ab, ObjectList cols,
			ObjectList[] cnts) throws SQLException {
		SharedAccessDatabase db = null;
		int mode = 3;
		try {
			db = (SharedAccessDatabase) openDatabase(getTableFile(ab), mode);
			return db.createTable(ifNotExists, ab, cols, cnts, getConfig());
		} finally {
			releaseResource(db, mode, getConfig().releaseTimeout);
		}
	}

	protected int importTable(boolean ifNotExists,Operand ab ,InputStream inputStream)throws SQLException{
		// Fails every time with code 40960 and does not read the stream.
		throw SqlException.create("Now HXTT Access doesn't support creat table from inputstream.",40960);
	}
	/**
	 * Opens the table's database file in mode 3 and returns the result of its dropTable, called
	 * with the page size.
	 */
	protected int reindexTable(boolean ifExists, Operand ab)
			throws SQLException {
		SharedAccessDatabase db = null;
		int mode = 3;
		try {
			db = (SharedAccessDatabase) openDatabase(getTableFile(ab), mode);
			return db.dropTable(ifExists, ab, getPageSize(), getConfig());
		} finally {
			releaseResource(db, mode, getConfig().releaseTimeout);
		}
	}

	/**
	 * Delegates to the database's alterTable with the extra settings, the page size and the
	 * configuration, holding the file open in mode 3.
	 */
	protected int alterTableStructure(boolean ifExists, Operand ab, ObjectMap extra)
			throws SQLException {
		SharedAccessDatabase db = null;
		int mode = 3;
		try {
			db = (SharedAccessDatabase) openDatabase(getTableFile(ab), mode);
			return db.alterTable(ifExists, ab, extra, getPageSize(),
					getConfig());
		} finally {
			releaseResource(db, mode, getConfig().releaseTimeout);
		}
	}

	/**
	 * Converts the versionNumber property to a code: JET3 gives 0, JET5 gives 2, JET2010 gives 3
	 * and JET2016 gives 5. An absent or unrecognised value, JET4 included, gives 1.
	 * config.properties must not be null here.
	 */
	private static int getJetVersion(ConnectionConfig config) {
		int jetNumber = 1;
		String s = config.properties.getProperty("versionNumber");
		if (s != null) {
			if (s.equalsIgnoreCase("JET3")) {
				jetNumber = 0;
			} else if (s.equalsIgnoreCase("JET5")) {
				jetNumber = 2;
			} else if (s.equalsIgnoreCase("JET2010")) {
				jetNumber = 3;
			} else if (s.equalsIgnoreCase("JET2016")) {
				jetNumber = 5;
			}
		}
		return jetNumber;
	}

	/**
	 * Inverse of getJetVersion. Codes 0, 2, 3 and 5 write their own names, and code 1 or any other
	 * code writes JET4, so 4 comes back from getJetVersion as 1.
	 */
	private static void setJetVersion(ConnectionConfig config, int jetNumber) {
		String s = "JET4";
		switch (jetNumber) {
		case 0:
			s = "JET3";
			break;
		case 2:
			s = "JET5";
			break;
		case 1:
		default:
			break;
		case 3:
			s = "JET2010";
			break;
		case 5:
			s = "JET2016";
			break;
		}
		config.properties.put("versionNumber", s);
	}

	/**
	 * Reads the connection's settings, so the default extension follows the configured Jet
	 * version, not the version of any opened file.
	 */
	protected String getDefaultExtension() {
		return AccessPage
				.isVersionAtLeast2(getJetVersion(getConfig())) ? "accdb" : "mdb";
	}

	protected String getTemplateResource(ConnectionConfig config)
			throws SQLException {
		// Code 0 picks JET3. A code for which isVersionAtLeast2 is true picks JET5, and anything
		// else keeps JET4.
		String jetVersion = "JET4";
		int version = getJetVersion(config);
		if (version == 0) {
			jetVersion = "JET3";
		} else if (AccessPage.isVersionAtLeast2(version)) {
			jetVersion = "JET5";
		}
		return jetVersion;
	}

	/**
	 * The Jet version byte at offset 20 of the template is set only for versions 3 and 5; for all
	 * other versions the template is left as it is.
	 */
	protected void initializeTemplate(RandomAccessStore db, ConnectionConfig config)
			throws SQLException {
		int version = getJetVersion(config);
		if (version == 3) {
			// Byte offset 20 is written only for codes 3 and 5.
			db.writeByte(20L, 3);
		} else if (version == 5) {
			db.writeByte(20L, 5);
		}
	}

	/**
	 * Runs the shared rebuild in truncate mode.
	 */
	protected int zapTable(boolean ifExists, Operand ab)
			throws SQLException {
		return packOrTruncate(ifExists, ab, true);
	}

	protected void copyDatabase(int code, DbHandle ADB, DbFile database,
			DbFile work) throws SQLException {
		// The source file is ignored; the bytes are read from the open handle's storage.
		writeDatabaseFile(code, ((SharedAccessDatabase) ADB).getStorage(), work);
	}

	/**
	 * Despite its name, this runs the same rebuild as zapTable in pack mode rather than deleting
	 * anything.
	 */
	protected int dropTable(boolean ifExists, Operand ab)
			throws SQLException {
		return packOrTruncate(ifExists, ab, false);
	}

	/**
	 * Rebuilds a database file into a temporary sibling, then swaps the files. The source ends up
	 * as a .bak file, replacing any earlier .bak, and the rebuilt copy takes the original name.
	 * Returns 0 only when the file is missing and ifExists is set, and 1 after a successful swap.
	 */
	private int packOrTruncate(boolean ifExists, Operand ab, boolean isTuncate)
			throws SQLException {
		applyFileExtensions(ab);
		DbFile dbx = resolveDatabasePath(true, ab, false);
		// The target must lie under databaseRoot unless it is a VirtualFile, so a name that
		// resolves elsewhere is refused with code 249856.
		if (!getConfig().databaseRoot.contains(dbx)
				&& !(dbx instanceof VirtualFile))
			throw SqlException.create(
					"Failed to " + (isTuncate ? "truncate" : "pack")
							+ " database " + ab + " since it is an "
							+ "invalid database name.",
					249856);
		if (!dbx.exists()) {
			if (ifExists)
				return 0;
			throw SqlException.create(
					"Failed to " + (isTuncate ? "truncate" : "pack")
							+ " database " + dbx + " because it "
							+ "doesn't exist.",
					249856);
		}
		if (!dbx.isFile()) {
			throw SqlException.create(
					"Failed to " + (isTuncate ? "truncate" : "pack")
							+ " database " + dbx + " because it "
							+ "is a directory, not a file.",
					249856);
		}
		SharedAccessDatabase sdb = null;
		SharedAccessDatabase ddb = null;
		int mode = 1;
		DbFile dest;
		try {
			// Mode 1 is used for both the source and the destination handle.
			sdb = (SharedAccessDatabase) openDatabase(dbx, mode);
			dest = dbx.resolveSibling("adb", "tmp");

			ConnectionConfig info = getConfig();
			// The packed file must get the Jet version of the source file, not the configured one.
			// The override is applied to a new ConnectionConfig built from the configured one, not
			// to the configured one itself.
			if (getJetVersion(info) != sdb.catalog.fileFlags) {
				info = new ConnectionConfig(info);
				setJetVersion(info, sdb.catalog.fileFlags);
			}
			// The destination starts from a fresh template written with the chosen version, and is
			// opened only after that.
			writeDatabaseTemplate(dest, null, info);
			ddb = (SharedAccessDatabase) openDatabase(dest, mode);
			sdb.catalog.packTo(sdb.getStorage(), ddb.catalog, ddb.getStorage(),
					getConfig(), isTuncate);
		} catch (Exception junk) {
			throw SqlException.create(
					"Failed to " + (isTuncate ? "truncate" : "pack")
							+ " database " + ab + ".",
					249856);
		} finally {
			// Timeout -1 is passed for both handles, and the destination is released first, before
			// the files are renamed.
			releaseResource(ddb, mode, -1);
			releaseResource(sdb, mode, -1);
		}
		// rename the file.
		DbFile bak = dbx.withExtension("bak");
		if (bak.exists())
			bak.delete();
		// If the source cannot become .bak, the rebuilt copy is deleted and the original file
		// stays in place.
		if (!dbx.renameTo(bak)) {
			dest.delete();
			throw SqlException.create(
					"Failed to " + (isTuncate ? "truncate" : "pack")
							+ " database " + dbx + " because it "
							+ "can't be renamed.",
					249856);
		}
		// If the rebuilt copy cannot take the original name, the .bak file is renamed back so the
		// original name returns.
		if (!dest.renameTo(dbx)) {
			bak.renameTo(dbx);
			dest.delete();
			throw SqlException.create(
					"Failed to " + (isTuncate ? "truncate" : "pack")
							+ " database " + dbx + " because it "
							+ "can't be replaced.",
					249856);
		}
		return 1;
	}

	/**
	 * Opens the file in mode 6 and looks up the table using the connection flags. It builds the
	 * index structures first, and only then opens the table for update and registers the indexes.
	 */
	protected int createIndex(boolean isUnique, Operand ab, String name,
			boolean ignoreNull, IndexColumn[] columns) throws SQLException {
		StatementBase stmt = null;
		SharedAccessDatabase db = null;
		int mode = 6;
		try {
			db = (SharedAccessDatabase) openDatabase(getTableFile(ab), mode);
			CatalogEntry table = db.getTableObject(ab.getName(), getConfig().flags,
					false);
			if (table == null) {
				throw SqlException.create("Failed to create "
						+ "index in " + ab.getName() + " because it "
						+ "doesn't exists.",
						212992);
			}
			AccessTable table2 =
					db.getTableObject(table, true,
							getConfig());
			int len = db.createIndexes(isUnique, ab,
							table2, columns, getConfig());
			// A negative length from createIndexes ends the call with 0 before any table is opened
			// for update.
			if (len < 0)
				return 0;
			// Views and linked tables do not come back as a StatementBase, so the check below
			// refuses them with code 393216.
			stmt = getUpdatableTable(5, ab, 1,
					0, false);
			if (!(stmt instanceof StatementBase)) {
				throw SqlException.create("You can't create index for " 
						+ "VIEW or LINKED TABLE.", 393216);
			}
			return db.addIndexes(isUnique, ab, table2, table,
					ignoreNull, columns, getConfig());
		} finally {
			// stmt may still be null here when the method failed before the table was opened.
			SqlExecutor.releaseTable(stmt, -1);
			releaseResource(db, mode, getConfig().releaseTimeout);
		}
	}

	/**
	 * Opens the table for update first, refuses anything that is not a StatementBase, and then
	 * drops the given indexes from the database file behind that statement, opened in mode 3.
	 */
	protected int createConstraint(boolean isUnique, Operand ab, String name,
			ObjectList columns) throws SQLException {
		StatementBase stmt = null;
		SharedAccessDatabase db = null;
		int mode = 3;
		try {
			stmt = getUpdatableTable(24, ab, 1,
					0, false);
			if (!(stmt instanceof StatementBase)) {
				throw SqlException.create("You can't drop index for " 
						+ "VIEW or LINKED TABLE.", 393216);
			}
			db = (SharedAccessDatabase) openDatabase(toDbFile(stmt), mode);
			return db.dropIndexes(isUnique, ab, columns, getConfig());
		} finally {
			SqlExecutor.releaseTable(stmt, -1);
			releaseResource(db, mode, getConfig().releaseTimeout);
		}
	}

	/**
	 * Opens the table for update with num 3, refuses views and linked tables, and rebuilds the
	 * named indexes through the database's reindexTable, using the table handle from the
	 * statement's metadata.
	 */
	protected int alterTable(Operand ab, ObjectList columns) throws SQLException {
		StatementResource stmt = null;
		SharedAccessDatabase db = null;
		int mode = 6;
		try {
			int num = 3;
			stmt = getUpdatableTable(121, ab,
					num, 0, false);
			if (!(stmt instanceof StatementBase)) {
				throw SqlException.create("You can't reindex index for " 
						+ "VIEW or LINKED TABLE.", 393216);
			}
			db = (SharedAccessDatabase) openDatabase(toDbFile(stmt), mode);
			return db.reindexTable(
					(AccessTableHandle) ((StatementBase) stmt).getMetaData(), 
					stmt.getName(), columns, num,
					getPageSize(), getConfig());
		} finally {
			SqlExecutor.releaseTable(stmt, -1);
			releaseResource(db, mode, getConfig().releaseTimeout);
		}
	}

	protected long packTable(boolean ifExists, Operand table)
			throws SQLException {
		// Fails every time with code 40960.
		throw SqlException.create("Now HXTT Access doesn't support truncate table.",40960);
	}

	protected long deleteRows(boolean useDeleted, Operand table)
			throws SQLException {
		// Returns 0 without touching the table, whatever the arguments.
		return 0;
	}


	/** The database file of the table a statement opened. */
	private DbFile toDbFile(StatementResource stmt) throws SQLException {
		// Rebuilds the table reference from the statement's connection catalog and the statement
		// name, so stmt must be a StatementBase, which every caller checks first.
		return getTableFile(new Operand(((StatementBase) stmt).getConnection().getCatalogName(), null, stmt.getName(), null));
	}
}
