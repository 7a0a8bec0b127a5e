/*
 * Implements the Paradox flavor of BaseConnection. The constructor reads driver properties into
 * fields and the session: format version, block size, missing-memo mode and NETDIR. Later calls
 * that create, change or index tables pass those fields on. Metadata requests normalize their
 * catalog, schema and name arguments, then scan the catalog directory and, for a non-empty schema
 * pattern, its subdirectories recursively, turning matching table files into Object[] rows that
 * are sorted before return. Table operations resolve a TableIdentifier to a VirtualFile through
 * openTable and pass it, with option flags and the session, to ParadoxSharedTable,
 * ParadoxTableReference or ParadoxIndexes.
 */
package com.valsalia.sql.paradox;

import com.valsalia.util.ArrayUtil;
import com.valsalia.util.SqlErrors;
import com.valsalia.util.ChangeSet;
import com.valsalia.util.ObjectList;
import com.valsalia.concurrent.Session;
import com.valsalia.msg.MessageCache;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.SqlGenerator;
import com.valsalia.sql.TableReference;
import com.valsalia.sql.IndexBuilder;
import com.valsalia.sql.DbConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public final class ParadoxDatabaseMetaData extends BaseConnection
{
	/**
	 * Extension added to table-name patterns and used when resolving table files. It starts as
	 * "db" and is not reassigned in this final class, so every getFileExtension call below sees
	 * that value.
	 */
	private String fileExtension = DEFAULT_FILE_EXTENSION;
	/**
	 * Format code passed to ParadoxSharedTable.createTable by writeRows. It stays 12 unless the
	 * versionNumber property maps it to another code in the constructor.
	 */
	private byte formatVersion = 12;
	/**
	 * Block size in bytes for created tables, index builds and applied changes. It stays 0 unless
	 * the blockSize property yields a positive multiple of 1024.
	 */
	private int blockSize = 0;
	private static final String DEFAULT_FILE_EXTENSION = "db";
	protected String getFileExtension() {
		return fileExtension;
	}
	
	
	/**
	 * Enables the session first and parses properties before configure(session). NETDIR is read
	 * only after configure, and only when the session's remotePort is negative. With null
	 * properties, only the enabling and configure run. A malformed versionNumber or blockSize
	 * value throws NumberFormatException out of the parse calls.
	 */
	public ParadoxDatabaseMetaData(Session session, Properties properties, MessageCache msgCache) throws SQLException{
		super(session, properties, msgCache);
		session.enabled = true;
		if( properties != null ){
			//processing "versionNumber"
			String propName = "versionNumber";
			String propValue = properties.getProperty(propName);
			if( propValue != null ){
				// The value is scaled by ten and compared against thresholds. "3" gives 30, so
				// code 3; "3.5" gives 35, so 4; "4" gives 40, so 9; "5" gives 50, so 11; "7" or
				// above gives 12.
				float temp = Float.parseFloat( propValue ) * 10;
				if( temp < 35 ){
					formatVersion = 3;
				}
				else if( temp < 40 ){
					formatVersion = 4;
				}
				else if( temp < 50 ){
					formatVersion = 9;
				}
				else if( temp < 70 ){
					formatVersion = 11;
				}
			
				else{
					formatVersion = 12;
				}
				
			}
			
			//processing "blockSize"
			propName = "blockSize";
			propValue = properties.getProperty(propName);
			if( propValue != null ){
				// Integer division rounds down to a whole number of kilobytes: "3000" gives 2 *
				// 1024 = 2048. "1000" gives 0 and any negative value stays negative, so both leave
				// the field at its default.
				int size = Integer.parseInt(propValue,10 ) / 1024 * 1024;
				if( size > 0 ){
					this.blockSize = size; 
				}
			}
			propName = "missingMemoFile";
			// Looked up through PropertyUtil under two spellings of the key.
			propValue = com.valsalia.util.PropertyUtil.getProperty(properties, propName, "MissingMemoFile");
			if( propValue != null ){
				// Compared ignoring case. "ignore" sets mode 1 and "repair" sets mode 2; any other
				// value leaves the session's mode untouched.
				if( propValue.equalsIgnoreCase("ignore") ){
					getSession().missingMemoMode = 1;
				}
				else if( propValue.equalsIgnoreCase("repair") ){
					getSession().missingMemoMode = 2;
				}
			}
		}
		configure(session);
		if( properties != null ){
			if( session.remotePort < 0 ){
				String netDirFile = properties.getProperty("NETDIR");
				if( netDirFile != null ){
					// The NETDIR path is resolved against the session before
					// NetDirectory.getInstance is called. The stored handle is what
					// updateNetDirectory later checks for null.
					netDirFile = com.valsalia.concurrent.PathResolver.resolve( netDirFile, session );
					this.netDirectory = NetDirectory.getInstance( session, new com.valsalia.concurrent.VirtualFile( netDirFile ) );
				}
			}
		}
	}
	
	/**
	 * Builds the text from getMajorVersion and getMinorVersion, joined with a dot.
	 */
	protected String getVersionDescription(){
		return "Version " + getMajorVersion() + "." + getMinorVersion() + " For Evaluation Purpose";
	}

	/**
	 * Adds rows for every table file directly inside currentDir whose name matches the pattern.
	 * Each matching file is handed to fillTableRows with the given catalog and schema. The sorting
	 * argument and the session are not read here.
	 */
	private static final void appendTables(ParadoxDatabaseMetaData mdi, ObjectList rs, com.valsalia.concurrent.VirtualFile currentDir, String catalog, String schema, String pattern, String types, int sorting, Session session) throws SQLException{
		String ext = mdi.getFileExtension();
		// Completes the pattern with the extension. Null or empty becomes "%.db". "cust" becomes
		// "cust.db". "CUST.DB" already ends with ".db" when lowercased, so it is kept as is.
		if (ext == null) {
			if ((pattern == null) || (pattern.length() == 0))
				pattern = "%";
		} else if ((pattern == null) || (pattern.length() == 0)){
			pattern = "%."+ext;
		}else{
			if(!pattern.toLowerCase().endsWith("."+ext)){
				pattern = pattern+"."+ext;
			}
		}

		String[] s = listFiles(currentDir);
		// When the directory can't be listed, nothing is added and rs is left as it was.
		if (s == null)
			return;

		for (int i = 0; i < s.length; i++) {
			com.valsalia.concurrent.VirtualFile table = currentDir.getChild(s[i]);
			// With an extension configured, every file is tested against the pattern. Without one,
			// only files that have no extension are tested.
			if (table.isFile())
				if (((mdi.getFileExtension() != null) || (table.getExtension() == null))
						&& likeMatch(table.getName(), pattern))
					BaseConnection.fillTableRows(31, rs, mdi, table, catalog, schema, table.getTableName(), types);
		}
	}

	/**
	 * Collects column rows for the catalog directory. When it is not a directory, an empty list is
	 * returned at once.
	 */
	private static final ObjectList listTables(ParadoxDatabaseMetaData mdi, String dbName, String tempDir, String pattern, String tables, int sorting, Session session)
			throws SQLException {
		com.valsalia.concurrent.VirtualFile currentDir = mdi.resolveDirectory(dbName, null);
		if (!currentDir.isDirectory()) {
			return new ObjectList(0);
		}
		ObjectList rs = new ObjectList(40);
		// The top directory counts as the schema with no name. It is scanned only when an empty
		// name satisfies the schema pattern, and its schema rows are added after its table rows.
		if (likeMatch("", tempDir)) {
			appendTables(mdi, rs, currentDir, dbName, null, pattern, tables, sorting, session);
			mdi.fillSchemaRows(31, rs, dbName, null, pattern, tables);
		}

		if ((tempDir != null) && (tempDir.length() > 0)) {
			ObjectList paths = new ObjectList(10);
			ObjectList names = new ObjectList(10);
			// For a non-empty schema pattern, matching subdirectories at any depth are scanned.
			// Each is scanned with its uppercased relative path as the schema name.
			collectMatchingTables(mdi, paths, names, null, currentDir, tempDir, session.optionFlags, session.sortOption);
			for (int i = 0; i < paths.size(); i++)
				appendTables(mdi, rs, (com.valsalia.concurrent.VirtualFile) paths.get(i), dbName, (String) names.get(i), pattern, tables, sorting, session);
		}
		return rs;
	}

	/**
	 * Adds one 10-slot row per matching table in dir, in the JDBC getTables layout. The sorting
	 * argument is not read here.
	 */
	private static final void appendRows(ParadoxDatabaseMetaData mdi, ObjectList rs, com.valsalia.concurrent.VirtualFile dir, String catalog, String schema, String pattern, String tableType, String sorting) throws SQLException{
		ObjectList v = listChildTables(mdi, dir, pattern);

		for (int i = 0; i < v.size(); i++) {
			String tn = ((com.valsalia.concurrent.VirtualFile) v.get(i)).getTableName();
			Object[] ss = new Object[10];
			ss[0] = catalog;
			ss[1] = schema;
			ss[2] = tn;
			ss[3] = tableType;
			// The REMARKS slot repeats the table name; the type and self-reference slots stay
			// null.
			ss[4] = tn;
			ss[5] = null;
			ss[6] = null;
			ss[7] = null;
			ss[8] = null;
			ss[9] = null;
			rs.add((Object) ss);
		}
	}

	/**
	 * Returns the matching table files in dir as VirtualFile objects. The result is an empty list,
	 * never null, when the directory can't be listed.
	 */
	private static ObjectList listChildTables(
			ParadoxDatabaseMetaData mdi, com.valsalia.concurrent.VirtualFile dir,
			String pattern) throws SQLException {
		ObjectList v = new ObjectList();
		String[] s = listFiles(dir);
		if (s == null) {
			return v;
		}
		// The listing comes from dir as passed; children are then resolved against its parent when
		// dir is not a directory.
		if (!dir.isDirectory()) {
			dir = dir.getParent();
		}
		String ext = mdi.getFileExtension();
		if (ext == null) {
			if ((pattern == null) || (pattern.length() == 0))
				pattern = "%";
		} else if ((pattern == null) || (pattern.length() == 0)) {
			pattern = "%." + ext;
		} else {
			if (!pattern.toLowerCase().endsWith("." + ext)) {
				pattern = pattern + "." + ext;
			}
		}

		for (int i = 0; i < s.length; i++) {
			com.valsalia.concurrent.VirtualFile table = dir.getChild(s[i]);
			if (table.isFile())
				if (((mdi.getFileExtension() != null) || (table.getExtension() == null))
						&& likeMatch(table.getName(), pattern))
					v.add(table);
		}
		return v;
	}
	
	/**
	 * Walks every subdirectory below dir depth-first. Each one whose uppercased relative path
	 * matches the pattern is appended to paths, and its path to names at the same index, so the
	 * two lists stay parallel.
	 */
	private static final void collectMatchingTables(
			ParadoxDatabaseMetaData mdi, ObjectList paths,
			ObjectList names, String relativePath, com.valsalia.concurrent.VirtualFile dir, String pattern,
			int flag, String sorting) throws SQLException{
		String[] s = listDirectories(dir);
		if (s == null) {
			return;
		}
		for (int i = 0; i < s.length; i++) {
			com.valsalia.concurrent.VirtualFile table = dir.getChild(s[i]);
			if (table.isDirectory()) {
				String path = table.getName().toUpperCase();
				if (relativePath != null) {
					// Nested names are joined with '/'. A directory "east" under "sales" becomes
					// "SALES/EAST".
					path = relativePath + '/' + path;
				}
				if (likeMatch(path, pattern)) {
					paths.add(table);
					names.add((Object) path);
				}
				// Recursion happens whether or not this directory matched. A pattern like "%/EAST"
				// can therefore reach children of non-matching parents.
				collectMatchingTables(mdi, paths, names, path, table,
						pattern, flag, sorting);
			}
		}
	}
	
	/**
	 * Builds table and view rows for the normalized arguments, then sorts them by positions 3, 1
	 * and 2 using the connection's sort rule.
	 */
	protected ObjectList getTables(String dbName, String tempDir, String pattern, String[] tables, String sorting)
			throws SQLException {
		dbName = normalize(dbName);
		tempDir = normalize(tempDir);
		pattern = normalize(pattern);

		int[] sortColumns = { 3, 1, 2 };
		return sortRows(listTablesOfTypes(this, dbName, tempDir, pattern, tables, sorting), sortColumns, getSortRule());
	}

	/**
	 * Uses the same directory scan as listTables, with fileName as the name pattern. The resulting
	 * rows are sorted by positions 1, 2 and 16.
	 */
	protected ObjectList getColumns(String dbName, String tempDir, String fileName, String sorting)
			throws SQLException {
		dbName = normalize(dbName);
		tempDir = normalize(tempDir);
		fileName = normalize(fileName);
		int[] columnIndexes = { 1, 2, 16 };
		return sortRows(listTables(this, dbName, tempDir, fileName, sorting, getOptionFlags(),getSession()), columnIndexes,
				getSortRule());
	}

	/**
	 * A null types array means all types. Otherwise "TABLE" and "VIEW" are each looked for in it,
	 * and any other entry adds nothing.
	 */
	private static final ObjectList listTablesOfTypes(ParadoxDatabaseMetaData mdi, String catalog, String schema,
			String pattern, String[] tables, String sorting) throws SQLException {
		ObjectList rs = new ObjectList(40);
		if ((tables == null) || (ArrayUtil.indexOf(tables, "TABLE") >= 0)) {
			com.valsalia.concurrent.VirtualFile currentDir = mdi.resolveDirectory(catalog, null);

			if (currentDir.isDirectory()) {
				// As in listTables, the catalog directory itself is listed as the unnamed schema
				// only when the empty name matches the schema pattern.
				if (likeMatch("", schema)) {
					appendRows(mdi, rs, currentDir, catalog, null, pattern,
							"TABLE", sorting);
				}
				if ((schema != null) && (schema.length() > 0)) {
					ObjectList paths = new ObjectList(10);
					ObjectList names = new ObjectList(10);
					collectMatchingTables(mdi, paths, names, null, currentDir, schema, mdi.getOptionFlags(), sorting);
					for (int i = 0; i < paths.size(); i++) {
						String path = (String) names.get(i);
						appendRows(mdi, rs, (com.valsalia.concurrent.VirtualFile) paths.get(i),
								catalog, path, pattern, "TABLE", sorting);
					}
				}
			}
		}
		if ((tables == null) || (ArrayUtil.indexOf(tables, "VIEW") >= 0)) {
			// View rows come from fillViewRows in the base class, after all table rows.
			mdi.fillViewRows(71, rs, catalog, null, pattern, null, sorting);
		}
		return rs;
	}

	/**
	 * Resolves the directory for catalog and schema, then the table file inside it, adding the
	 * extension when needed. Callers check isFile or exists on the result.
	 */
	private static com.valsalia.concurrent.VirtualFile findTable(ParadoxDatabaseMetaData mdi, String catalog, String schema,
			String fileName) throws SQLException {
		com.valsalia.concurrent.VirtualFile dir = mdi.resolveDirectory(catalog, schema);
		if (dir.isDirectory()) {}
		return dir.resolve(fileName, mdi.getFileExtension());
	}

	/**
	 * Rows come from the table file when it exists. Schema-level rows are added only when the
	 * empty name matches the schema. Both sets are sorted by positions 2 and 6.
	 */
	protected ObjectList getPrimaryKeys(String dbName, String tempDir, String fileName, String sorting)
			throws SQLException {
		dbName = normalize(dbName);
		tempDir = normalize(tempDir);
		fileName = normalize(fileName);

		ObjectList rs = new ObjectList(40);
		com.valsalia.concurrent.VirtualFile table = findTable(this, dbName, tempDir, fileName);

		if (table.isFile()) {
			BaseConnection.fillTableRows(32, rs, this, table, dbName,
					tempDir, table.getTableName(), sorting);
		}
		if (likeMatch("", tempDir)) {
			fillSchemaRows(32, rs, dbName, tempDir, fileName, sorting);
		}
		rs.sort(new int[] { 2, 6 }, getSortRule());
		return rs;
	}

	protected ObjectList getTypeInfo() throws SQLException {
		// One row per supported type, 19 in all; the capacity of 14 is only a starting size.
		ObjectList rs = new ObjectList(14);

		// First get the field types
		Object[] ss = new Object[18];
		// The row is added before its slots are filled. The list holds the array reference, so the
		// later assignments still appear in the result.
		rs.add((Object) ss);
		ss[0] = "BIT";
		ss[1] = new Short((short) -7);
		ss[2] = Integer.valueOf(1);
		ss[3] = null;
		ss[4] = null;
		ss[5] = null;
		ss[6] = Integer.valueOf(1);
		ss[7] = Boolean.FALSE;
		ss[8] = new Short((short) 2);
		ss[9] = null;
		ss[10] = Boolean.FALSE;
		ss[11] = null;
		ss[12] = "Bit";
		ss[13] = new Short((short) 0);
		ss[14] = new Short((short) 0);
		ss[15] = null;
		ss[16] = null;
		ss[17] = null;

		Object[] ss21 = new Object[18];
		rs.add((Object) ss21);
		ss21[0] = "BOOLEAN";

		ss21[1] = new Short((short) 16);
		ss21[2] = Integer.valueOf(1);
		ss21[3] = null;
		ss21[4] = null;
		ss21[5] = null;
		ss21[6] = Integer.valueOf(1);
		ss21[7] = Boolean.FALSE;
		ss21[8] = new Short((short) 2);
		ss21[9] = null;
		ss21[10] = Boolean.FALSE;
		ss21[11] = null;
		ss21[12] = "Boolean";
		ss21[13] = new Short((short) 0);
		ss21[14] = new Short((short) 0);
		ss21[15] = null;
		ss21[16] = null;
		ss21[17] = null;

		Object[] ss22 = new Object[18];
		rs.add((Object) ss22);
		ss22[0] = "BLOB";
		ss22[1] = new Short((short) 2004);
		// Large-object types report Integer.MAX_VALUE as precision and are case sensitive but not
		// searchable.
		ss22[2] = Integer.valueOf(Integer.MAX_VALUE);
		ss22[3] = null;
		ss22[4] = null;
		ss22[5] = null;
		ss22[6] = Integer.valueOf(1);
		ss22[7] = Boolean.TRUE;
		ss22[8] = new Short((short) 0);
		ss22[9] = null;
		ss22[10] = Boolean.FALSE;
		ss22[11] = null;
		ss22[12] = "Blob";
		ss22[13] = null;
		ss22[14] = null;
		ss22[15] = null;
		ss22[16] = null;
		ss22[17] = null;

		Object[] ss23 = new Object[18];
		rs.add((Object) ss23);
		ss23[0] = "JAVA_OBJECT";
		ss23[1] = new Short((short) 2000);
		ss23[2] = Integer.valueOf(Integer.MAX_VALUE);
		ss23[3] = null;
		ss23[4] = null;
		ss23[5] = null;
		ss23[6] = Integer.valueOf(1);
		ss23[7] = Boolean.TRUE;
		ss23[8] = new Short((short) 0);
		ss23[9] = null;
		ss23[10] = Boolean.FALSE;
		ss23[11] = null;
		ss23[12] = "JAVA_OBJECT";
		ss23[13] = null;
		ss23[14] = null;
		ss23[15] = null;
		ss23[16] = null;
		ss23[17] = null;

		Object[] ss24 = new Object[18];
		rs.add((Object) ss24);
		ss24[0] = "CLOB";
		ss24[1] = new Short((short) 2005);
		ss24[2] = Integer.valueOf(Integer.MAX_VALUE);
		ss24[3] = "'";
		ss24[4] = "'";
		ss24[5] = null;
		ss24[6] = Integer.valueOf(1);
		ss24[7] = Boolean.TRUE;
		ss24[8] = new Short((short) 3);
		ss24[9] = null;
		ss24[10] = Boolean.FALSE;
		ss24[11] = null;
		ss24[12] = "Clob";
		ss24[13] = null;
		ss24[14] = null;
		ss24[15] = null;
		ss24[16] = null;
		ss24[17] = null;

		Object[] ss25 = new Object[18];
		rs.add((Object) ss25);
		ss25[0] = "CHAR";
		ss25[1] = new Short((short) 1);
		// Character types take literals in single quotes, with a maximum length of 254 and full
		// searchability.
		ss25[2] = Integer.valueOf(254);
		ss25[3] = "'";
		ss25[4] = "'";
		ss25[5] = "max length";
		ss25[6] = Integer.valueOf(1);
		ss25[7] = Boolean.TRUE;
		ss25[8] = new Short((short) 3);
		ss25[9] = null;
		ss25[10] = Boolean.FALSE;
		ss25[11] = null;
		ss25[12] = "Character column with width n";
		ss25[13] = null;
		ss25[14] = null;
		ss25[15] = null;
		ss25[16] = null;
		ss25[17] = null;

		Object[] ss2 = new Object[18];
		rs.add((Object) ss2);
		ss2[0] = "VARCHAR";

		ss2[1] = new Short((short) 12);
		ss2[2] = Integer.valueOf(254);
		ss2[3] = "'";
		ss2[4] = "'";
		ss2[5] = "max length";
		ss2[6] = Integer.valueOf(1);
		ss2[7] = Boolean.TRUE;
		ss2[8] = new Short((short) 3);
		ss2[9] = null;
		ss2[10] = Boolean.FALSE;
		ss2[11] = null;
		ss2[12] = "Character column with width n";
		ss2[13] = null;
		ss2[14] = null;
		ss2[15] = null;
		ss2[16] = null;
		ss2[17] = null;

		Object[] ss3 = new Object[18];
		rs.add((Object) ss3);
		ss3[0] = "FLOAT";
		ss3[1] = new Short((short) 8);
		ss3[2] = Integer.valueOf(15);
		ss3[3] = null;
		ss3[4] = null;
		ss3[5] = null;
		ss3[6] = Integer.valueOf(1);
		ss3[7] = Boolean.FALSE;
		ss3[8] = new Short((short) 2);
		ss3[9] = Boolean.FALSE;
		ss3[10] = Boolean.FALSE;
		ss3[11] = Boolean.FALSE;
		ss3[12] = "Double";
		ss3[13] = null;
		ss3[14] = null;
		ss3[15] = null;
		ss3[16] = null;
		ss3[17] = null;

		Object[] ss4 = new Object[18];
		rs.add((Object) ss4);
		ss4[0] = "NUMERIC";
		ss4[1] = new Short((short) 2);
		ss4[2] = Integer.valueOf(18);
		ss4[3] = null;
		ss4[4] = null;
		ss4[5] = "precision,scale";
		ss4[6] = Integer.valueOf(1);
		ss4[7] = Boolean.FALSE;
		ss4[8] = new Short((short) 2);
		ss4[9] = Boolean.FALSE;
		ss4[10] = Boolean.FALSE;
		ss4[11] = Boolean.FALSE;
		ss4[12] = "Numeric column of width n with d decimal places";
		// NUMERIC and DECIMAL allow precision up to 18 and a scale from 0 to 18, supplied as
		// "precision,scale" in the create params.
		ss4[13] = new Short((short) 0);
		ss4[14] = new Short((short) 18);
		ss4[15] = null;
		ss4[16] = null;
		ss4[17] = null;

		Object[] ss5 = new Object[18];
		rs.add((Object) ss5);
		ss5[0] = "DECIMAL";
		ss5[1] = new Short((short) 3);
		ss5[2] = Integer.valueOf(18);
		ss5[3] = null;
		ss5[4] = null;
		ss5[5] = "precision,scale";
		ss5[6] = Integer.valueOf(1);
		ss5[7] = Boolean.FALSE;
		ss5[8] = new Short((short) 2);
		ss5[9] = Boolean.FALSE;
		ss5[10] = Boolean.FALSE;
		ss5[11] = Boolean.FALSE;
		ss5[12] = "Floating numeric column of " + " width n" + " with d decimal places";
		ss5[13] = new Short((short) 0);
		ss5[14] = new Short((short) 18);
		ss5[15] = null;
		ss5[16] = null;
		ss5[17] = null;

		Object[] ss6 = new Object[18];
		rs.add((Object) ss6);
		ss6[0] = "OTHER (Currency)";
		// This row and the Graphics and OLE rows below use driver-specific type codes. They are
		// marked fixed-precision, with scale fixed at 4.
		ss6[1] = new Short((short) 1112);
		ss6[2] = Integer.valueOf(15);
		ss6[3] = null;
		ss6[4] = null;
		ss6[5] = null;
		ss6[6] = Integer.valueOf(1);
		ss6[7] = Boolean.FALSE;
		ss6[8] = new Short((short) 2);
		ss6[9] = Boolean.FALSE;
		ss6[10] = Boolean.TRUE;
		ss6[11] = Boolean.FALSE;
		ss6[12] = "Currency";
		ss6[13] = new Short((short) 4);
		ss6[14] = new Short((short) 4);
		ss6[15] = null;
		ss6[16] = null;
		ss6[17] = null;

		Object[] ss7 = new Object[18];
		rs.add((Object) ss7);
		ss7[0] = "INTEGER";
		ss7[1] = new Short((short) 4);
		ss7[2] = Integer.valueOf(10);
		ss7[3] = null;
		ss7[4] = null;
		ss7[5] = null;
		ss7[6] = Integer.valueOf(1);
		ss7[7] = Boolean.FALSE;
		ss7[8] = new Short((short) 2);
		ss7[9] = Boolean.FALSE;
		ss7[10] = Boolean.FALSE;
		ss7[11] = Boolean.FALSE;
		ss7[12] = "Integer";
		ss7[13] = new Short((short) 0);
		ss7[14] = new Short((short) 0);
		ss7[15] = null;
		ss7[16] = null;
		ss7[17] = null;

		Object[] ss8 = new Object[18];
		rs.add((Object) ss8);
		ss8[0] = "DATE";

		ss8[1] = new Short((short) 91);
		ss8[2] = Integer.valueOf(10);
		// Date and timestamp literals are wrapped in braces, matching the JDBC escape syntax.
		ss8[3] = "{";
		ss8[4] = "}";
		ss8[5] = null;
		ss8[6] = Integer.valueOf(1);
		ss8[7] = Boolean.FALSE;
		ss8[8] = new Short((short) 2);
		ss8[9] = null;
		ss8[10] = Boolean.FALSE;
		ss8[11] = null;
		ss8[12] = "Date";
		ss8[13] = null;
		ss8[14] = null;
		ss8[15] = null;
		ss8[16] = null;
		ss8[17] = null;

		Object[] ss9 = new Object[18];
		rs.add((Object) ss9);
		ss9[0] = "TIMESTAMP";
		ss9[1] = new Short((short) 93);
		ss9[2] = Integer.valueOf(19);
		ss9[3] = "{";
		ss9[4] = "}";
		ss9[5] = null;
		ss9[6] = Integer.valueOf(1);
		ss9[7] = Boolean.FALSE;
		ss9[8] = new Short((short) 2);
		ss9[9] = null;
		ss9[10] = Boolean.FALSE;
		ss9[11] = null;
		ss9[12] = "Timestamp";
		ss9[13] = new Short((short) 0);
		ss9[14] = new Short((short) 0);
		ss9[15] = null;
		ss9[16] = null;
		ss9[17] = null;

		Object[] ss10 = new Object[18];
		rs.add((Object) ss10);
		ss10[0] = "LONGVARBINARY";
		ss10[1] = new Short((short) -4);
		ss10[2] = Integer.valueOf(Integer.MAX_VALUE);
		ss10[3] = null;
		ss10[4] = null;
		ss10[5] = null;
		ss10[6] = Integer.valueOf(1);
		ss10[7] = Boolean.TRUE;
		ss10[8] = new Short((short) 0);
		ss10[9] = null;
		ss10[10] = Boolean.FALSE;
		ss10[11] = null;
		ss10[12] = "Binary Large Object";
		ss10[13] = null;
		ss10[14] = null;
		ss10[15] = null;
		ss10[16] = null;
		ss10[17] = null;

		Object[] ss11 = new Object[18];
		rs.add((Object) ss11);
		ss11[0] = "VARBINARY";
		ss11[1] = new Short((short) -3);
		ss11[2] = Integer.valueOf(254);
		ss11[3] = "'";
		ss11[4] = "'";
		ss11[5] = "prefer length";
		ss11[6] = Integer.valueOf(1);
		ss11[7] = Boolean.TRUE;
		ss11[8] = new Short((short) 3);
		ss11[9] = null;
		ss11[10] = Boolean.FALSE;
		ss11[11] = null;
		ss11[12] = "Binary column of width n";
		ss11[13] = null;
		ss11[14] = null;
		ss11[15] = null;
		ss11[16] = null;
		ss11[17] = null;

		Object[] ss12 = new Object[18];
		rs.add((Object) ss12);
		ss12[0] = "BINARY";
		ss12[1] = new Short((short) -2);
		ss12[2] = Integer.valueOf(254);
		ss12[3] = "'";
		ss12[4] = "'";
		ss12[5] = "prefer length";
		ss12[6] = Integer.valueOf(1);
		ss12[7] = Boolean.TRUE;
		ss12[8] = new Short((short) 3);
		ss12[9] = null;
		ss12[10] = Boolean.FALSE;
		ss12[11] = null;
		ss12[12] = "Binary column of width n";
		ss12[13] = null;
		ss12[14] = null;
		ss12[15] = null;
		ss12[16] = null;
		ss12[17] = null;

		Object[] ss13 = new Object[18];
		rs.add((Object) ss13);
		ss13[0] = "OTHER (Graphics,n)";
		ss13[1] = new Short((short) 1113);
		ss13[2] = Integer.valueOf(15);
		ss13[3] = null;
		ss13[4] = null;
		ss13[5] = null;
		ss13[6] = Integer.valueOf(1);
		ss13[7] = Boolean.FALSE;
		ss13[8] = new Short((short) 2);
		ss13[9] = Boolean.FALSE;
		ss13[10] = Boolean.TRUE;
		ss13[11] = Boolean.FALSE;
		ss13[12] = "Graphics";
		ss13[13] = new Short((short) 4);
		ss13[14] = new Short((short) 4);
		ss13[15] = null;
		ss13[16] = null;
		ss13[17] = null;

		Object[] ss14 = new Object[18];
		rs.add((Object) ss14);
		ss14[0] = "OTHER (OLE,n)";
		ss14[1] = new Short((short) 1114);
		ss14[2] = Integer.valueOf(15);
		ss14[3] = null;
		ss14[4] = null;
		ss14[5] = null;
		ss14[6] = Integer.valueOf(1);
		ss14[7] = Boolean.FALSE;
		ss14[8] = new Short((short) 2);
		ss14[9] = Boolean.FALSE;
		ss14[10] = Boolean.TRUE;
		ss14[11] = Boolean.FALSE;
		ss14[12] = "OLE";
		ss14[13] = new Short((short) 4);
		ss14[14] = new Short((short) 4);
		ss14[15] = null;
		ss14[16] = null;
		ss14[17] = null;

		return rs;
	}

	/**
	 * Reads index rows for the resolved table file. Every row's first three slots are then
	 * replaced by the normalized arguments, so results carry the names the caller asked for.
	 */
	protected ObjectList getIndexInfo(String dbName, String tempDir, String fileName, boolean unique, boolean tablecPsize)
			throws SQLException {
		dbName = normalize(dbName);
		tempDir = normalize(tempDir);
		fileName = normalize(fileName);

		ObjectList rs = BaseConnection.readTableMeta(51, unique, this, findTable(this, dbName, tempDir, fileName), dbName, tempDir, fileName);
		// fill TABLE_CAT, TABLE_SCHEM and TABLE_NAME
		for(int i = 0;i < rs.size();i++){
			Object ss[] = (Object[])rs.get(i);
			ss[0] = dbName;
			ss[1] = tempDir;
			ss[2] = fileName;
		}
		// sort rows as definition in JavaDoc
		int[] byColumns = { 3, 6, 5, 7 };
		rs.sort(byColumns, getSortRule());
		return rs;
	}

	protected ObjectList getProcedures(String dbName, String tempDir, String pattern)
			throws SQLException {
		// Params are ignored, because we do not support stored procedures
		return new ObjectList(0);
	}

	/**
	 * Fills 8-slot rows in the JDBC getBestRowIdentifier layout. With no version columns, only the
	 * row-id column from getRowIdColumn is returned, or nothing when that is null.
	 */
	protected ObjectList getBestRowIdentifier(String dbName, String tempDir, String fileName, int bestRowSort, boolean unique)
			throws SQLException {
		// Without version columns the row id column is returned, else the
		// version columns are described by getColumns
		ObjectList v1 = getVersionColumns(dbName, tempDir,
				fileName);
		ObjectList v0 = new ObjectList();
		if (v1.size() == 0) {
			Object[] ss = getRowIdColumn(dbName, tempDir, fileName);
			if (ss != null) {
				v0.add((Object) ss);
			}
		} else {
			for (int i = 0; i < v1.size(); i++) {
				Object[] ss = (Object[])v1.get(i);  
				// One or two version columns are each used. With three or more, only "_rowid_" is
				// used; for columns A, B and _rowid_, just the last yields a row.
				if (v1.size() <= 2 || "_rowid_".equals(ss[3])) {
					Object[] ss1 = new Object[8];
					ss1[1] = ss[3];
					// The row id is reported with scope 0 and pseudo-column 2. Other columns get
					// scope 1 and pseudo-column 1, which are the JDBC
					// bestRowTemporary/bestRowPseudo and bestRowTransaction/bestRowNotPseudo
					// values.
					if ("_rowid_".equals(ss1[1])) {
						ss1[0] = new Short((short) 0);
						ss1[7] = new Short((short) 2);
					} else {
						ss1[0] = new Short((short) 1);
						ss1[7] = new Short((short) 1);
					}
					// The column name is passed as the last getColumns argument. Type, name, size,
					// buffer length and digits are copied from positions 4 to 8 of the column row
					// into positions 2 to 6.
					ObjectList tmpV = getColumns(dbName, tempDir, fileName,
							(String) ss1[1]);
					// A version column is dropped when the lookup returns zero rows or more than
					// one.
					if (tmpV.size() == 1) {
						Object[] ss2 = (Object[]) tmpV.get(0);
						ss1[2] = ss2[4];
						ss1[3] = ss2[5];
						ss1[4] = ss2[6];
						ss1[5] = ss2[7];
						ss1[6] = ss2[8];

						v0.add((Object) ss1);
					}
				}
			}
		}
		return v0;
	}

	/**
	 * Same pattern as getIndexInfo: rows are read for the resolved file, their first three slots
	 * are overwritten with the normalized arguments, and they are sorted by position 3.
	 */
	protected ObjectList getVersionColumns(String dbName, String tempDir, String fileName)
			throws SQLException {
		dbName = normalize(dbName);
		tempDir = normalize(tempDir);
		fileName = normalize(fileName);

		ObjectList rs = BaseConnection.readTableMeta(52, true, this, findTable(this, dbName, tempDir, fileName), dbName, tempDir, fileName);
		// fill TABLE_CAT, TABLE_SCHEM and TABLE_NAME
		for(int i = 0;i< rs.size();i++){
			Object[] ss = (Object[])rs.get(i);
			ss[0] = dbName;
			ss[1] = tempDir;
			ss[2] = fileName;
		}
		int[] sortColumns = { 3};
		rs.sort(sortColumns, getSortRule());
		return rs;
	}

	protected ObjectList getSuperTables(String dbName, String tempDir, String pattern)
			throws SQLException {
		// we do not support tables hierarchy
		return new ObjectList(0);
	}

	protected ObjectList getSuperTypes(String dbName, String tempDir, String pattern)
			throws SQLException {
		// we do not support UDTs
		return new ObjectList(0);

	}

	protected ObjectList getUDTs(String dbName, String tempDir, String pattern)
			throws SQLException {
		// we do not support UDTs
		return new ObjectList(0);
	}

	/**
	 * Column privileges are not reported; callers always get an empty list.
	 */
	protected ObjectList getColumnPrivileges(String dbName, String tempDir, String fileName, String columnNamePattern, String catalog, String columnSort)
			throws SQLException {
		return new ObjectList(0);
	}

	protected ObjectList getExportedKeys(String dbName, String tempDir, String fileName,
			int[] schemaAndName) throws SQLException {
		// We do not support FOREIGN KEYs
		return new ObjectList(0);
	}
	
	protected com.valsalia.concurrent.VirtualFile resolveTable(com.valsalia.sql.common.TableIdentifier tableIdentifier)
			throws SQLException {
		// a name whose last part equals the file extension is joined back into one name
		String temp = ".";
		// The extension check ignores case. Prefix "orders" with name "DB" becomes name
		// "orders.DB" with no prefix.
		if(tableIdentifier.getPrefix() != null && tableIdentifier.getName().equalsIgnoreCase(fileExtension)){
			tableIdentifier.setName(tableIdentifier.getPrefix() +temp+tableIdentifier.getName());
			tableIdentifier.setPrefix(null);
		}
		com.valsalia.concurrent.VirtualFile pt = openTable(tableIdentifier);
		// The table must already exist on disk. Otherwise an SQLException built by
		// SqlErrors.create, with the file in its message, is thrown.
		if (!pt.exists()) {
			throw SqlErrors.create("Table " + pt
					+ " doesn't exist.", 212992);
		}
		return pt;
	}

	/**
	 * Wraps the located file in a ParadoxTableReference carrying this connection's option flags
	 * and session.
	 */
	protected TableReference createCursor(DbConnection link,
			com.valsalia.concurrent.VirtualFile pt, com.valsalia.sql.common.TableIdentifier tableIdentifier, int lockForUpdate, int cursorSort, boolean locked)
			throws SQLException {
		return new ParadoxTableReference(link, pt,tableIdentifier, lockForUpdate,
				getOptionFlags(),getSession(), cursorSort, locked);
	}

	/**
	 * The source table must be a ParadoxTableReference; any other TableReference fails the cast
	 * with ClassCastException.
	 */
	protected TableReference createCursor(TableReference table, String replayCount, int field, int sort, boolean locked) throws SQLException {
		return new ParadoxTableReference((ParadoxTableReference) table, replayCount, field,getOptionFlags(),getSession(),sort, locked);
	}
	
	/**
	 * Shared by the table operations below to locate the file with the session's file system and
	 * this extension. Unlike resolveTable, it does not require the file to exist.
	 */
	private com.valsalia.concurrent.VirtualFile openTable(com.valsalia.sql.common.TableIdentifier tableIdentifier)
			throws SQLException {
		return BaseConnection.locateTable(this, getSession().fileSystem,
				tableIdentifier,  getFileExtension(), false);
	}

	protected int writeRows(boolean useTempTable,com.valsalia.sql.common.TableIdentifier tableIdentifier, ObjectList outline, ObjectList data[]) throws SQLException {
		
		// formatVersion and blockSize, taken from the constructor's properties, decide how the new
		// table is written.
		return ParadoxSharedTable.createTable(useTempTable,openTable(tableIdentifier), outline, data, formatVersion,blockSize,getOptionFlags(),getSession());
	}

	/**
	 * Builds a table at the located file from the stream's contents.
	 */
	protected int loadData(boolean params, com.valsalia.sql.common.TableIdentifier targetTable,
			InputStream data) throws SQLException {
		return ParadoxSharedTable.createTableFromStream( params, openTable(targetTable), data,getOptionFlags(),getSession());
	}

	protected int compactTable(boolean tablecPsize,
			com.valsalia.sql.common.TableIdentifier table) throws SQLException {
		// Compaction and repair below both delegate to ParadoxTableReference with the located
		// file.
		return ParadoxTableReference.compact(tablecPsize, openTable(table),getOptionFlags(),getSession());
	}

	protected int repairTable(boolean tablecPsize,
			com.valsalia.sql.common.TableIdentifier table) throws SQLException {
		return ParadoxTableReference.repair(tablecPsize, openTable(table),getOptionFlags(),getSession());
	}

	/**
	 * Applies the change set to the table file first. When generated keys are present, an UPDATE
	 * statement built from them is run, and its count is added to the returned total.
	 */
	protected int applyChanges(com.valsalia.sql.common.TableIdentifier ti, ChangeSet changes)
			throws SQLException {
		int i = ParadoxTableReference.applyChanges(
				openTable(ti), changes, blockSize, getOptionFlags(),getSession());
		// Entry 197 holds the generated-key list; when absent, only the first step's count is
		// returned.
		ObjectList generatedKeys = (ObjectList) changes
				.get(197);
		if (generatedKeys != null) {
			String sql = SqlGenerator.toUpdateStatement(ti,
					SqlGenerator.toValueList(null, generatedKeys));
			if (sql != null) {
				Statement s = createStatement();
				// The statement is closed in finally, so it is released even when executeUpdate
				// throws. That exception still propagates to the caller.
				try {
					i += s.executeUpdate(sql);
				} finally {
					s.close();
				}
			}
		}
		return i;
	}

	/**
	 * Opens a cursor on the table, builds the indexes from the underlying file with this block
	 * size and sort rule, and closes the cursor in finally whatever the outcome.
	 */
	protected int rebuildIndex(boolean recursive, com.valsalia.sql.common.TableIdentifier tableIdentifier,
			String base, boolean descending, IndexDefinition fields[])
			throws SQLException {

		TableReference pt = null;
		try {
			pt = openCursor(3,
					tableIdentifier, 3, 0, false);

			return ParadoxIndexes.createIndexes(recursive,
					((ParadoxTableReference) pt).getTableFile(),
					pt.getName(), base, descending, fields, blockSize,getOptionFlags(),getSession(),getSortRule());

		} finally {
			IndexBuilder.close(pt, -1);
		}
	}

	/**
	 * Delegates to ParadoxSharedTable.drop with the located file, the buffer-size string and the
	 * data list.
	 */
	protected int updateRecords(boolean recursive,com.valsalia.sql.common.TableIdentifier tableIdentifier,
			String loseBufferSize, ObjectList data)
			throws SQLException {
		return ParadoxSharedTable.drop(
				openTable(tableIdentifier), recursive,
				loseBufferSize, data,getOptionFlags(),getSession());
	}

	/**
	 * Opens a cursor with mode 147, which must yield a ParadoxTableReference for the cast below.
	 * The table is then reindexed from it.
	 */
	protected int reindexTable(com.valsalia.sql.common.TableIdentifier tableIdentifier, ObjectList data) throws SQLException {
		TableReference table = null;
		try {
			table = openCursor(147,
					tableIdentifier, 3,
					0, false);
			ParadoxTableReference pt = (ParadoxTableReference) table;
			return ParadoxTableReference.reindex(pt,
					data, 3, getOptionFlags(),getSession(),getSortRule());
		}catch(SQLException se){
			// Any SQLException is rethrown with a "Failed to reindex file" prefix and the original
			// as cause. The cursor is still closed by the finally block.
			throw SqlErrors.wrap("Failed to reindex file for "+se.getMessage(),se);
		}
		 finally {
			IndexBuilder.close(table, -1);
		}
	}

	protected int checkTable(boolean tryLock, com.valsalia.sql.common.TableIdentifier tableIdentifier)
			throws SQLException {
		// Delegates to ParadoxSharedTable.packTable with the located file.
		return ParadoxSharedTable.packTable(
				tryLock, openTable(tableIdentifier),getOptionFlags(),getSession());
	}

	/**
	 * Isolation is reduced to the lowest level here. A request for SERIALIZABLE, REPEATABLE_READ
	 * or READ_COMMITTED is stored as READ_UNCOMMITTED. NONE and READ_UNCOMMITTED reach the base
	 * class unchanged.
	 */
	protected void setTransactionMode(int to) throws SQLException{
		if(to == Connection.TRANSACTION_READ_COMMITTED ||
			to == Connection.TRANSACTION_REPEATABLE_READ ||
			to == Connection.TRANSACTION_SERIALIZABLE){
			to = Connection.TRANSACTION_READ_UNCOMMITTED;
		}
		super.setTransactionMode(to);
	}

	/**
	 * Set only by the constructor, when NETDIR is given and remotePort is negative; otherwise it
	 * stays null and updateNetDirectory does nothing.
	 */
	private NetDirectory netDirectory = null;
	
	/**
	 * Records pt3's location in the block directory next to its data file, but only when table is
	 * non-null and its connection has a net directory.
	 */
	protected static void updateNetDirectory(TableReference table, ParadoxSharedTable pt3) throws SQLException{
		if( table != null ){
			// The table's link must be a ParadoxDatabaseMetaData, or the cast throws
			// ClassCastException.
			ParadoxDatabaseMetaData pdmd = (ParadoxDatabaseMetaData)table.getLink();
			if( pdmd.netDirectory != null ){
				Session session = pdmd.getSession();
				// The block directory is built from the net directory and the folder that holds
				// pt3's data-file store.
				BlockDirectory bd = new BlockDirectory( pdmd.netDirectory, pt3.getDataFile().store.getParent() );
				bd.ensureEntry(session, pt3.getLocation());
			}
		}		
	}
	
}
