/*
 * Answers JDBC metadata queries and runs table maintenance for a database stored as a directory
 * tree of table files whose extension is the subprotocol, DB. Catalog and schema arguments are
 * resolved to directories under the context root, and schemas are subdirectory paths joined with
 * '/'. The listing queries walk these directories recursively, build fixed-slot Object[] rows in
 * an ObjectList, and order them through selectColumns or ObjectList.sort using the connection
 * collation. Table-changing methods either resolve a TableName to its file through
 * resolveTableFile or open a cursor with openTable. They then hand off to static methods on
 * ParadoxTableFile, ParadoxTable or ParadoxIndexHelper, along with the fileVersion and blockSize
 * the constructor parsed from the connection properties.
 */
package com.valsalia.sql.paradox;

import com.valsalia.storage.StorageFile;
import com.valsalia.storage.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.global.TableAlteration;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.FileTable;
import com.valsalia.sql.CatalogTable;
import com.valsalia.sql.BaseMetaData;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.AbstractStatement;
import com.valsalia.sql.TableUtil;
import com.valsalia.sql.CursorFactory;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.StatementImpl;

import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/**
 * Each instance is tied to one ConnectionConfig. The queries read its root directory through
 * getContext(), and the table operations pass getFileType(), getContext() and, where needed,
 * getCollation() on to the table classes; helpers such as normalizeName, matchesPattern and
 * resolveDirectory are called unqualified throughout.
 */
public final class ParadoxDatabaseMetaData extends BaseMetaData {



	/**
	 * Default extension for table files; every lookup below appends it after a dot.
	 */
	private static final String defaultSubprotocol = "DB";
	
	/**
	 * Supplies the extension that getExportedKeys, getPrimaryKeys and resolveTableFile use to turn
	 * a table name into a file name.
	 */
	protected String getSubprotocol() {
		return subprotocol;
	}

	/**
	 * Private and assigned only here, so it is always DB; getTables, getIndexInfo, getImportedKeys
	 * and resolveTableDescriptor compare against it or append it directly.
	 */
	private String subprotocol = defaultSubprotocol;
	
	/**
	 * This default of 12 holds unless a versionNumber property is given; the value is passed to
	 * ParadoxTableFile.createTable when rows are inserted.
	 */
	private byte fileVersion = 12;// paradox version
	
	/**
	 * Block size in bytes from the blockSize property, rounded down to a multiple of 1024. A value
	 * of 0 means the property was absent or rounded to nothing; the value goes to createTable,
	 * alterTable and createIndexes.
	 */
	private int blockSize = 0;
	
	/**
	 * Lock manager for the NETDIR directory. It stays null unless the constructor opens one, and
	 * applyNetDirectory does nothing while it is null.
	 */
	private PdoxLockManager netDirectory = null;
	
	/**
	 * Parses the optional versionNumber, blockSize and NETDIR properties, and a null props keeps
	 * all three defaults. Non-numeric values make Float.parseFloat or Integer.parseInt throw
	 * NumberFormatException out of the constructor.
	 */
	public ParadoxDatabaseMetaData(ConnectionConfig context, Properties props, com.valsalia.sql.common.ConnectionInfo connection)
	throws SQLException {
		
		super(context, props, connection);
		// Marks the shared context initialized right after the superclass constructor, before any
		// property is read.
		context.initialized = true;
		
		if (props != null) {
			String s = props.getProperty("versionNumber");
			if (s != null) {
				// Scales the version by ten so the thresholds compare whole tenths. For example,
				// 4.5 gives 45, which fails < 35 and < 40 but passes < 50, so fileVersion becomes
				// 9; 7 gives 70 and reaches the last branch, 12.
				float f = Float.parseFloat(s) * 10;
				if (f < 35)
					fileVersion = 3;
				else if (f < 40)
					fileVersion = 4;
				else if (f < 50)
					fileVersion = 9;
				else if (f < 70)
					fileVersion = 11;
				else
					fileVersion = 12;
			}
			s = props.getProperty("blockSize");
			if (s != null) {
				int n = Integer.parseInt(s, 10);
				// Integer division rounds toward zero in whole kilobytes. 3000 becomes 2 * 1024 =
				// 2048, while 1000 becomes 0 and a negative value stays non-positive, so blockSize
				// keeps 0 in both of those cases.
				n = n / 1024 * 1024;
				if (n > 0)
					blockSize = n;
			}
		}
		
		// setContext receives the same context given to super, and the cursor factory is created
		// from this instance only after every property has been parsed.
		setContext(context);
		cursorFactory = new CursorFactory(this);
		
		// The net directory is opened only when props exist and context.serverId is negative. The
		// NETDIR value is first passed through resolvePath, and PdoxLockManager.open gets the
		// context and that resolved path.
		if (props != null && context.serverId < 0) {
			String netdir = props.getProperty("NETDIR");
			if (netdir != null) { // net directory specified
				netDirectory = PdoxLockManager.open(context, resolvePath(netdir));
			}
		}
	}
	
	/**
	 * Orders a list of metadata rows. For each row it builds a key array from the positions listed
	 * in map, then hands rows, keys and an all-false flag array to RowSorter.sort. The last
	 * argument is getCollation() at every call site in this class.
	 */
	private final static ObjectList selectColumns(ObjectList fullColumns, int[] map, String filter) throws SQLException {
		
		// Zero or one row needs no ordering, and the same list object is returned, so a caller
		// that adds to the result is adding to its input.
		if (fullColumns.size() <= 1) return fullColumns;
		
		ObjectList selected = new ObjectList(fullColumns.size());
		for (int i = 0 ; i < fullColumns.size() ; i++) {
			Object[] fullEntry = (Object[]) fullColumns.get(i);
			Object[] selectedEntry = new Object[map.length];
			for (int j = 0 ; j < map.length ; j++) {
				// String values are normalized and uppercased, so keys that differ only in case
				// become equal. For example, map {3, 1, 2} on a row [cat, sales, orders, TABLE,
				// ...] gives the key [TABLE, SALES, ORDERS]; null and other non-string values are
				// copied unchanged.
				selectedEntry[j] = fullEntry[map[j]];
				if (selectedEntry[j] instanceof String)
					selectedEntry[j] = normalizeName((String) selectedEntry[j]).toUpperCase();
			}
			selected.add((Object) selectedEntry);
		}
		
		// The list from RowSorter.sort is returned as is; selected serves only as the key input to
		// it.
		return com.valsalia.rowset.RowSorter.sort(fullColumns, new boolean[map.length], selected, filter);
	}	
	
	/**
	 * Reports ParadoxDriver.getVersion() as the driver name.
	 */
	protected String getDriverName() {
		return ParadoxDriver.getVersion();
	}
	
	// Filter column descriptors in the specified normal directories into the given result set.

	private static final void addColumnDescriptions (
		ParadoxDatabaseMetaData dmd,
		ObjectList result,
		StorageFile d,
		String catalog, String schema, String tablePattern, String colPattern, int type, ConnectionConfig ctx)
	throws SQLException {

		// A null from listChildNames means d is missing or is not a directory, so nothing is
		// added.
		String[] ss = listChildNames(dmd, d);
		if (ss == null) return;

		for (int i = 0 ; i < ss.length ; i++) {
			StorageFile td = d.getChild(ss[i]);
			// Only plain files are considered here; subdirectories are reached separately through
			// collectIndexPaths.
			if (td.isFile()) {
				// The pattern is tested against the full file name including the extension, which
				// is why callers append the subprotocol to the table pattern; the row itself gets
				// the base name.
				if (matchesPattern(td.getFileName(), tablePattern)) {
					// addTableMetadata is called with 1 here and with 2 in getImportedKeys. It
					// adds rows for td to result and receives colPattern.
					BaseMetaData.addTableMetadata(1, result, dmd, td, catalog, schema, td.getBaseName(), colPattern);
				}
			}
		}
	}

	// get column information

	private static final ObjectList getColumns(
		ParadoxDatabaseMetaData dmd,
		StorageFile d,
		String catalog, String schema, String tablePattern, String colPattern, int type, ConnectionConfig ctx)
	throws SQLException {

		// The catalog is resolved as a directory under d. An unknown catalog, or one that is not a
		// directory, yields an empty list rather than an error.
		StorageFile cd = resolveDirectory(d, catalog);
		if (!cd.isDirectory()) return new ObjectList(0);

		ObjectList rtn = new ObjectList(40);

		// Tables directly in the catalog directory belong to the unnamed schema. They are listed,
		// with a null schema, only when the schema pattern accepts the empty string.
		if (matchesPattern("", schema))
			addColumnDescriptions(dmd, rtn, cd, catalog, null, tablePattern, colPattern, type, ctx);

		// A null or empty schema skips the subdirectory walk, so at most the root-level tables are
		// reported in that case.
		if (schema != null && schema.length() > 0) {
			ObjectList paths = new ObjectList (10);
			ObjectList schemas = new ObjectList (10);
			// Fills paths and schemas in step, so index i of one list describes the same directory
			// as index i of the other.
			collectIndexPaths(dmd, paths, schemas, null, cd, schema, ctx.fileType, ctx.filterPattern);
			for (int i = 0 ; i < paths.size() ; i++)
				addColumnDescriptions(dmd, rtn, (StorageFile) paths.get(i), catalog, (String) schemas.get(i), tablePattern, colPattern, type, ctx);
		}

		return rtn;
	}

	// Filter file names in the given directory into the specified result set.

	private static final void addTableRow(
		ParadoxDatabaseMetaData dmd,
		ObjectList result,
		StorageFile d,
		String catalog, String schema, String namePattern, String type, String filter)
	throws SQLException {

		// listChildNames returns null for a missing or non-directory d, which leaves result
		// unchanged.
		String[] ss = listChildNames(dmd, d);
		if (ss == null) return;

		if (!d.isDirectory()) d = d.getParent();
		for (int i = 0 ; i < ss.length ; i++) {
			StorageFile ad = d.getChild(ss[i]);
			if (ad.isFile()) {
				if (matchesPattern(ad.getFileName(), namePattern)) {
					String name = ad.getBaseName();
					// Each row has ten slots in JDBC getTables order. The remark slot repeats the
					// base name, and the last five slots stay null.
					Object[] table = new Object[] {
						catalog, // table cat
						schema, // table schem
						name, // table name
						type, // table type
						name, // remark
						null,
						null,
						null,
						null,
						null
					};
					result.add((Object) table);
				}
			}
		}
	}

	// Collect list of schemas.

	private static final void collectIndexPaths(
		ParadoxDatabaseMetaData dmd,
		ObjectList paths,
		ObjectList schemas,
		String currentSchema,
		StorageFile d,
		String schemaPattern, int fileType, String filter)
	throws SQLException {

		// Walks the tree depth first. Each subdirectory name is uppercased and appended to the
		// parent's schema with '/', so root/sales/q1 yields SALES and then SALES/Q1. A directory
		// is recorded only if its full path matches the pattern, but the walk descends into every
		// subdirectory, so SALES/Q1 can match even when SALES does not.
		String[] ss = d.list();
		// A null listing ends this branch of the walk.
		if (ss == null) return;

		for (int i = 0 ; i < ss.length ; i++) {
			StorageFile subdir = d.getChild(ss[i]);
			if (subdir.isDirectory()) {
				String subdirName = subdir.getName().toUpperCase();
				String schema = subdirName;
				if (currentSchema != null)
					schema = currentSchema + '/' + subdirName;
				if (matchesPattern(schema, schemaPattern)) {
					paths.add(subdir);
					schemas.add((Object) schema);
				}
				collectIndexPaths(dmd, paths, schemas, schema, subdir, schemaPattern, fileType, filter);
			}
		}
	}

	// get table list under the root or the specified normal directory

	private static final ObjectList listTableEntries(
		ParadoxDatabaseMetaData dmd,
		StorageFile d,
		String catalog, String schemaPattern, String tablePattern, String[] types, String filter)
	throws SQLException {

		// A non-null types array that lacks TABLE returns no rows, since every row built here has
		// type TABLE; a null array admits all types.
		if (types != null && (ArrayUtil.indexOf(types, "TABLE")) < 0)
			return new ObjectList(0);

		StorageFile cd = resolveDirectory(d, catalog);
		if (!cd.isDirectory()) return new ObjectList(0);

		ObjectList rtn = new ObjectList(40);

		// Root-level files are added first with a null schema, then each matching subdirectory in
		// the order collectIndexPaths found it. The final ordering is applied by selectColumns in
		// getTables.
		if (matchesPattern("", schemaPattern))
			addTableRow(dmd, rtn, cd, catalog, null, tablePattern, "TABLE", filter);

		if (schemaPattern != null && schemaPattern.length() > 0) {
			ObjectList paths = new ObjectList (10);
			ObjectList schemas = new ObjectList (10);
			collectIndexPaths(dmd, paths, schemas, null, cd, schemaPattern, dmd.getFileType(), filter);
			for (int i = 0 ; i < paths.size() ; i++) {
				String schema = (String) schemas.get(i);
				addTableRow(dmd, rtn, (StorageFile) paths.get(i), catalog, schema, tablePattern, "TABLE", filter);
			}
		}

		return rtn;
	}

	/**
	 * Normalizes the three names, forces the table pattern to end in the extension, and lists the
	 * matching files. It then sorts them by table type, schema and name, which are row positions
	 * 3, 1 and 2.
	 */
	protected ObjectList getTables(String catalog, String schemaPattern, String tablePattern, String[] types, String filter)
	throws SQLException {

		catalog = normalizeName(catalog);
		schemaPattern = normalizeName(schemaPattern);
		tablePattern = normalizeName(tablePattern);
		// Examples with the DB extension: null or empty becomes %.DB, orders becomes orders.DB,
		// and ORDERS.db already ends with .DB once uppercased, so it is kept as given.
		if (tablePattern == null || tablePattern.length() == 0)
			tablePattern = "%." + subprotocol;
		else if (!(tablePattern.toUpperCase()).endsWith("." + subprotocol))
			tablePattern = tablePattern + "." + subprotocol;
		int[] permutation = {
			3,
			1,
			2
		};
		ObjectList rtn = listTableEntries(this, getContext().root, catalog, schemaPattern, tablePattern, types, filter);
		return selectColumns(rtn, permutation, getCollation());
	}

	/**
	 * Reuses the column walk of getColumns, passing filter as its column pattern;
	 * getBestRowIdentifier relies on this to fetch the row for a single column.
	 */
	protected ObjectList getIndexInfo(String catalog, String schemaPattern, String table, String filter)
	throws SQLException {

		catalog = normalizeName(catalog);
		schemaPattern = normalizeName(schemaPattern);
		table = normalizeName(table);
		// Applies the same suffix rule as getTables, so a bare table name is matched against
		// name.DB.
		if (table == null || table.length() == 0)
			table = "%." + subprotocol;
		else if (!(table.toUpperCase()).endsWith("." + subprotocol))
			table = table + "." + subprotocol;

		// Rows are sorted by the entries at positions 1, 2 and 16 of each row that
		// addTableMetadata built.
		int[] permutation = {
			1,
			2,
			16
		};

		ObjectList rtn = getColumns(this, getContext().root, catalog, schemaPattern, table, filter, getFileType(), getContext());
		return selectColumns(rtn, permutation, getCollation());
	}

	protected ObjectList getImportedKeys(
		String catalog,
		String schemaPattern,
		String table,
		String filter
	)
	throws SQLException {
		
		// schemaPattern is used as a literal directory path below the catalog, not as a pattern. A
		// missing directory or table file yields an empty list.
		table = normalizeName(table);
		catalog = normalizeName(catalog);
		schemaPattern = normalizeName(schemaPattern);
		
		StorageFile cd = resolveDirectory(getContext().root, catalog);
		StorageFile td = resolveDirectory(cd, schemaPattern);
		if (!td.isDirectory()) return new ObjectList(0);

		// The file looked up is the normalized table name followed by a dot and the extension.
		StorageFile ad = td.getChild(table + "." + subprotocol);
		if (!ad.isFile()) return new ObjectList(0);

		ObjectList rtn = new ObjectList(40);
		// After the table's rows are added, they are sorted in place by positions 2 and 6.
		BaseMetaData.addTableMetadata(2, rtn, this, ad, catalog, schemaPattern, ad.getBaseName(), filter);

		int[] permutation = {
			2,
			6
		};
		rtn.sort(permutation, getCollation());
		
		return rtn;
	}

	/**
	 * Builds one row per subdirectory path at any depth and sorts the rows. It then places a
	 * single row holding the quoted dot string at the front, outside the sort.
	 */
	protected ObjectList getSchemas()
	throws SQLException {

		ObjectList rtn = new ObjectList(20);
		// Unlike collectIndexPaths, this walk keeps each directory's own case in the row and lists
		// every directory without a pattern.
		collectDirectories(rtn, getContext().root, null, getFileType());

		int[] permutation = {
			0
		};

		ObjectList result = selectColumns(rtn, permutation, getCollation());

		Object[] table = new Object[] {
			"\".\""
		};
		// Inserted after sorting so that it always comes first. With zero or one directory,
		// selectColumns returned rtn itself, and the row goes into that list.
		result.add(0, table);

		return result;
	}

	/**
	 * Pre-order walk: a directory's row is added before the rows of its children, with paths
	 * joined by '/', for example a and then a/b. A null d or a null listing adds nothing.
	 */
	private void collectDirectories(ObjectList result, StorageFile d, String currentSchema, int fileType)
	throws SQLException {

		if (d == null) return;
		String[] ss = d.list();
		if (ss == null) return;

		for (int i = 0 ; i < ss.length ; i++) {
			StorageFile subdir = d.getChild(ss[i]);
			if (!subdir.isDirectory()) continue;
			String s = subdir.getName();
			if (currentSchema != null) s = currentSchema + '/' + s;
			result.add((Object) (new Object[] {
				s // schema
			}));
			collectDirectories(result, subdir, s, fileType);
		}
	}

	/**
	 * Returns a fixed list of nineteen type rows in the order built here, each with eighteen slots
	 * laid out as the numbered comments show. Slot 6 is the nullability, which is typeNullable for
	 * every row.
	 */
	protected ObjectList getTypeInfo() throws SQLException {

		ObjectList result = new ObjectList(14);
		Object[] table = null;

		table = new Object[] {
			"BIT", // 0 type name
			new Short((short) Types.BIT), // 1 data type
			Integer.valueOf(1), // 2 precision
			null, // 3 literal preceding
			null, // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.FALSE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredBasic), // 8
			null, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			null, // 11: auto increment
			"Bit", // 12
			new Short((short) 0), // 13
			new Short((short) 0), // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"BOOLEAN", // 0 type name
			new Short((short) Types.BOOLEAN), // 1 data type
			Integer.valueOf(1), // 2 precision
			null, // 3 literal preceding
			null, // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.FALSE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredBasic), // 8
			null, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			null, // 11: auto increment
			"Boolean", // 12
			new Short((short) 0), // 13
			new Short((short) 0), // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"BLOB", // 0 type name
			new Short((short) Types.BLOB), // 1 data type
			Integer.valueOf(Integer.MAX_VALUE), // 2 precision
			null, // 3 literal preceding
			null, // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.TRUE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredNone), // 8
			null, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			null, // 11: auto increment
			"Blob", // 12
			null, // 13
			null, // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"JAVA_OBJECT", // 0 type name
			new Short((short) Types.JAVA_OBJECT), // 1 data type
			Integer.valueOf(Integer.MAX_VALUE), // 2 precision
			null, // 3 literal preceding
			null, // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.TRUE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredNone), // 8
			null, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			null, // 11: auto increment
			"JAVA_OBJECT", // 12
			null, // 13
			null, // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"CLOB", // 0 type name
			new Short((short) Types.CLOB), // 1 data type
			Integer.valueOf(Integer.MAX_VALUE), // 2 precision
			"\'", // 3 literal preceding
			"\'", // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.TRUE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typeSearchable), // 8
			null, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			null, // 11: auto increment
			"Clob", // 12
			null, // 13
			null, // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"CHAR", // 0 type name
			new Short((short) Types.CHAR), // 1 data type
			Integer.valueOf(254), // 2 precision
			"\'", // 3 literal preceding
			"\'", // 4 literal trailing
			"max length", // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.TRUE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typeSearchable), // 8
			null, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			null, // 11: auto increment
			"Character column with width n", // 12
			null, // 13
			null, // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"VARCHAR", // 0 type name
			new Short((short) Types.VARCHAR), // 1 data type
			Integer.valueOf(254), // 2 precision
			"\'", // 3 literal preceding
			"\'", // 4 literal trailing
			"max length", // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.TRUE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typeSearchable), // 8
			null, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			null, // 11: auto increment
			"Character column with width n", // 12
			null, // 13
			null, // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		// This row is named FLOAT but reports Types.DOUBLE, with 15 digits of precision and the
		// local name Double.
		table = new Object[] {
			"FLOAT", // 0 type name
			new Short((short) Types.DOUBLE), // 1 data type
			Integer.valueOf(15), // 2 precision
			null, // 3 literal preceding
			null, // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.FALSE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredBasic), // 8
			Boolean.FALSE, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			Boolean.FALSE, // 11: auto increment
			"Double", // 12
			null, // 13
			null, // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"NUMERIC", // 0 type name
			new Short((short) Types.NUMERIC), // 1 data type
			Integer.valueOf(18), // 2 precision
			null, // 3 literal preceding
			null, // 4 literal trailing
			"precision,scale", // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.FALSE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredBasic), // 8
			Boolean.FALSE, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			Boolean.FALSE, // 11: auto increment
			"Numeric column of width n with d decimal places", // 12
			new Short((short) 0), // 13
			new Short((short) 18), // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"DECIMAL", // 0 type name
			new Short((short) Types.DECIMAL), // 1 data type
			Integer.valueOf(18), // 2 precision
			null, // 3 literal preceding
			null, // 4 literal trailing
			"precision,scale", // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.FALSE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredBasic), // 8
			Boolean.FALSE, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			Boolean.FALSE, // 11: auto increment
			"Floating numeric column of  width n with d decimal places", // 12
			new Short((short) 0), // 13
			new Short((short) 18), // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		// The three OTHER rows use data type codes 1112, 1113 and 1114, which are not
		// java.sql.Types constants. Each is marked as fixed precision and scale, with minimum and
		// maximum scale 4.
		table = new Object[] {
			"OTHER (Currency)", // 0 type name
			new Short((short) 1112), // 1 data type
			Integer.valueOf(15), // 2 precision
			null, // 3 literal preceding
			null, // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.FALSE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredBasic), // 8
			Boolean.FALSE, // 9: unsigned attrib
			Boolean.TRUE, // 10: fixed prec scale: True
			Boolean.FALSE, // 11: auto increment
			"Currency", // 12
			new Short((short) 4), // 13
			new Short((short) 4), // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"INTEGER", // 0 type name
			new Short((short) Types.INTEGER), // 1 data type
			Integer.valueOf(10), // 2 precision
			null, // 3 literal preceding
			null, // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.FALSE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredBasic), // 8
			Boolean.FALSE, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			Boolean.FALSE, // 11: auto increment
			"Integer", // 12
			new Short((short) 0), // 13
			new Short((short) 0), // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		// DATE and TIMESTAMP give braces as their literal prefix and suffix, while the character
		// and binary types use single quotes.
		table = new Object[] {
			"DATE", // 0 type name
			new Short((short) Types.DATE), // 1 data type
			Integer.valueOf(10), // 2 precision
			"{", // 3 literal preceding
			"}", // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.FALSE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredBasic), // 8
			null, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			null, // 11: auto increment
			"Date", // 12
			null, // 13: minimum scale
			null, // 14: maximum scale
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"TIMESTAMP", // 0 type name
			new Short((short) Types.TIMESTAMP), // 1 data type
			Integer.valueOf(19), // 2 precision
			"{", // 3 literal preceding
			"}", // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.FALSE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredBasic), // 8
			null, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			null, // 11: auto increment
			"Timestamp", // 12
			new Short((short) 0), // 13
			new Short((short) 0), // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"LONGVARBINARY", // 0 type name
			new Short((short) Types.LONGVARBINARY), // 1 data type
			Integer.valueOf(Integer.MAX_VALUE), // 2 precision
			null, // 3 literal preceding
			null, // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.TRUE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredNone), // 8
			null, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			null, // 11: auto increment
			"Binary Large Object", // 12
			null, // 13
			null, // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"VARBINARY", // 0 type name
			new Short((short) Types.VARBINARY), // 1 data type
			Integer.valueOf(254), // 2 precision
			"\'", // 3 literal preceding
			"\'", // 4 literal trailing
			"prefer length", // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.TRUE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typeSearchable), // 8
			null, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			null, // 11: auto increment
			"Binary column of width n", // 12
			null, // 13
			null, // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"BINARY", // 0 type name
			new Short((short) Types.BINARY), // 1 data type
			Integer.valueOf(254), // 2 precision
			"\'", // 3 literal preceding
			"\'", // 4 literal trailing
			"prefer length", // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.TRUE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typeSearchable), // 8
			null, // 9: unsigned attrib
			Boolean.FALSE, // 10: fixed prec scale: False
			null, // 11: auto increment
			"Binary column of width n", // 12
			null, // 13
			null, // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"OTHER (Graphics,n)", // 0 type name
			new Short((short) 1113), // 1 data type
			Integer.valueOf(15), // 2 precision
			null, // 3 literal preceding
			null, // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.FALSE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredBasic), // 8
			Boolean.FALSE, // 9: unsigned attrib
			Boolean.TRUE, // 10: fixed prec scale: True
			Boolean.FALSE, // 11: auto increment
			"Graphics", // 12
			new Short((short) 4), // 13
			new Short((short) 4), // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		table = new Object[] {
			"OTHER (OLE,n)", // 0 type name
			new Short((short) 1114), // 1 data type
			Integer.valueOf(15), // 2 precision
			null, // 3 literal preceding
			null, // 4 literal trailing
			null, // 5 create params
			Integer.valueOf(DatabaseMetaData.typeNullable),
			Boolean.FALSE, // 7 always case sensitive
			new Short((short) DatabaseMetaData.typePredBasic), // 8
			Boolean.FALSE, // 9: unsigned attrib
			Boolean.TRUE, // 10: fixed prec scale: True
			Boolean.FALSE, // 11: auto increment
			"OLE", // 12
			new Short((short) 4), // 13
			new Short((short) 4), // 14
			null, // 15
			null, // unused
			null // unused
		};
		result.add((Object) table);

		return result;
	}
	
	/**
	 * Reads key rows for the pkTable file through readKeyMetadata, passing 3 and indexRequired. It
	 * then sorts them in place by positions 3, 6, 5 and 7.
	 */
	protected ObjectList getExportedKeys(
		String catalog,
		String schemaPattern,
		String pkTable,
		boolean indexRequired,
		boolean approximate
	)
	throws SQLException {
		
		pkTable = normalizeName(pkTable);
		catalog = normalizeName(catalog);
		schemaPattern = normalizeName(schemaPattern);
		
		StorageFile cd = resolveDirectory(getContext().root, catalog);
		StorageFile td = resolveDirectory(cd, schemaPattern);
		
		// The file is pkTable with the extension from getSubprotocol, located in the directory
		// resolved from catalog and then schemaPattern.
		ObjectList rtn = BaseMetaData.readKeyMetadata(3, indexRequired, this, 
			td.getFileWithExtension(pkTable, getSubprotocol()),
			catalog, 
			schemaPattern,
			pkTable
		);
		
		// Slots 0 to 2 are overwritten so that every row reports the caller's normalized catalog,
		// schema and table, whatever readKeyMetadata put there.
		for (int i = 0 ; i < rtn.size() ; i++) {
			Object[] keys = (Object[]) rtn.get(i);
			keys[0] = catalog;
			keys[1] = schemaPattern;
			keys[2] = pkTable;
		}
		
		int[] permutation = {
			3,
			6,
			5,
			7
		};
		rtn.sort(permutation, getCollation());
		
		return rtn;
	}
	
	/**
	 * No procedures are stored, so the list is empty; getProcedureColumns, getSuperTables,
	 * getSuperTypes, getAttributes and getVersionColumns likewise return empty lists.
	 */
	protected ObjectList getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
	throws SQLException {
		return new ObjectList(0);
	}

	/**
	 * With no primary key, it falls back to the descriptor from getRowIdDescriptor, which is added
	 * only when non-null. Otherwise each chosen key column becomes an eight-slot row, but only if
	 * getIndexInfo returns exactly one row for that column; that row's positions 4 to 8 fill slots
	 * 2 to 6.
	 */
	protected ObjectList getBestRowIdentifier(String catalog, String schemaPattern, String table, int scope, boolean nullable)
	throws SQLException {

		ObjectList primaryKeys = getPrimaryKeys(catalog, schemaPattern, table);
		ObjectList rtn = new ObjectList();

		if (primaryKeys.size() == 0) { // no primary keys
			Object[] rowid = getRowIdDescriptor(catalog, schemaPattern, table);
			if (rowid != null) rtn.add((Object) rowid);
		} else {
			for (int i = 0 ; i < primaryKeys.size() ; i++) {
				Object[] primaryKey = (Object[]) primaryKeys.get(i);
				// A key row is used when the key list has at most two rows or the column is
				// _rowid_. For example, a key on ID alone gives one row, so ID is used; three key
				// rows with none named _rowid_ produce no entries.
				if (primaryKeys.size() <= 2 || "_rowid_".equals(primaryKey[3])) {
					Object[] entry = new Object[8];
					entry[1] = primaryKey[3]; // column name
					// _rowid_ is reported as a pseudo column whose scope is temporary, while a
					// real key column is reported with transaction scope and as not pseudo.
					if ("_rowid_".equals(entry[1])) {
						entry[0] = new Short((short) DatabaseMetaData.bestRowTemporary);
						entry[7] = new Short((short) DatabaseMetaData.bestRowPseudo);
					} else {
						entry[0] = new Short((short) DatabaseMetaData.bestRowTransaction);
						entry[7] = new Short((short) DatabaseMetaData.bestRowNotPseudo);
					}
					ObjectList indexes = getIndexInfo(catalog, schemaPattern, table, (String) entry[1]);
					// Zero or several index rows for the column drop the entry, so a key column
					// can be missing from the result.
					if (indexes.size() == 1) {
						Object[] fullIndex = (Object[]) indexes.get(0);
						entry[2] = fullIndex[4];
						entry[3] = fullIndex[5];
						entry[4] = fullIndex[6];
						entry[5] = fullIndex[7];
						entry[6] = fullIndex[8];
						rtn.add((Object) entry);
					}
				}
			}
		}

		return rtn;
	}

	protected ObjectList getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern)
	throws SQLException {
		return new ObjectList(0);
	}

	/**
	 * Reads key rows with readKeyMetadata, passing 4 and true for the table file, and stamps the
	 * normalized catalog, schema and table into slots 0 to 2. It then sorts in place by slot 3,
	 * the column name that getBestRowIdentifier reads.
	 */
	protected ObjectList getPrimaryKeys(String catalog, String schemaPattern, String table)
	throws SQLException {
		
		table = normalizeName(table);
		catalog = normalizeName(catalog);
		schemaPattern = normalizeName(schemaPattern);
		
		StorageFile cd = resolveDirectory(getContext().root, catalog);
		StorageFile td = resolveDirectory(cd, schemaPattern);
		StorageFile ad = td.getFileWithExtension(table, getSubprotocol());
		ObjectList rtn = BaseMetaData.readKeyMetadata(4, true, this, 
			ad,
			catalog,
			schemaPattern,
			table
		);
		for (int i = 0 ; i < rtn.size() ; i++) {
			Object[] table_ = (Object[]) rtn.get(i);
			table_[0] = catalog;
			table_[1] = schemaPattern;
			table_[2] = table;
		}
		
		int[] permutation = {
			3
		};
		rtn.sort(permutation, getCollation());
		return rtn;
	}

	protected ObjectList getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
	throws SQLException {
		return new ObjectList(0);
	}

	protected ObjectList getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
	throws SQLException {
		return new ObjectList(0);
	}

	protected ObjectList getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern, String filter)
	throws SQLException {
		return new ObjectList(0);
	}

	protected ObjectList getVersionColumns(String catalog, String schemaPattern, String table, int[] filter)
	throws SQLException {
		return new ObjectList(0);
	}
	
	/**
	 * Returns null for a null or non-directory d; otherwise it returns the raw listing, which
	 * callers turn back into children with getChild.
	 */
	private static final String[] listChildNames(ParadoxDatabaseMetaData dmd, StorageFile d) throws SQLException {
		if (d == null || !d.isDirectory()) return null;
		return d.list();
	}
	
	/**
	 * A TableName with qualifier orders and name db is rejoined into the single name orders.db
	 * with no qualifier, since the extension belongs to the file name; any other name is used as
	 * given. A file that does not exist raises an SQLException with code 212992.
	 */
	protected StorageFile resolveTableDescriptor(com.valsalia.sql.common.TableName table) throws SQLException {
		
		if (table.getQualifier() != null && table.getName().equalsIgnoreCase(subprotocol)) {
			table.setName(table.getQualifier() + "." + table.getName());
			table.setQualifier(null);
		}
		StorageFile tableFile = resolveTableFile(table);
		if (tableFile.exists() == false)
			throw SQLState.SQLException("Table " + tableFile + " doesn't exist.", 212992);
		return tableFile;
	}
	
	/**
	 * Builds a ParadoxTable over an already resolved file, with the connection's file type and
	 * context.
	 */
	protected CatalogTable createTableCursor(CursorFactory sim, StorageFile aTableFile, com.valsalia.sql.common.TableName name, int resultSetType, int resultSetConcurrency, boolean showDeleted)	throws SQLException {
		return new ParadoxTable(sim, aTableFile, name, resultSetType, getFileType(), getContext(), resultSetConcurrency, showDeleted);
	}
	
	protected FileTable createStatementCursor(AbstractStatement sim, String fileName, int resultSetType, int resultSetConcurrency, boolean showDeleted)	throws SQLException {
		// sim must be a StatementImpl, or the cast throws ClassCastException before any table is
		// opened.
		return new ParadoxTable((StatementImpl) sim, fileName, resultSetType, getFileType(), getContext(), resultSetConcurrency, showDeleted);
	}
	
	/**
	 * Turns a TableName into its file under the context root, using the subprotocol as the
	 * extension; the file-based operations below all go through this method.
	 */
	private StorageFile resolveTableFile(com.valsalia.sql.common.TableName table) throws SQLException {
		return BaseMetaData.locateTableFile(this, getContext().root, table, getSubprotocol(), false);
	}

	/**
	 * Delegates to ParadoxTableFile.createTable with the parsed fileVersion and blockSize, and
	 * passes its int result back unchanged.
	 */
	protected int insertRows(boolean append, com.valsalia.sql.common.TableName table, ObjectList param1, int[][] param2) throws SQLException
	{
		return ParadoxTableFile.createTable(append, resolveTableFile(table), param1, param2, fileVersion, blockSize, getFileType(), getContext());
	}
	
	/**
	 * Like insertRows, but reads its data from dataStream, and fileVersion and blockSize are not
	 * passed along.
	 */
	protected int loadFromStream(boolean append, com.valsalia.sql.common.TableName table, InputStream dataStream)	throws SQLException {
		return ParadoxTableFile.createTableFromStream(append, resolveTableFile(table), dataStream, getFileType(), getContext());
	}

	/**
	 * Each of these methods resolves the file and calls one static method: packTable calls
	 * dropTable, rebuildTable calls truncateTable, insertRecord calls alterTable with blockSize,
	 * updateRows calls dropIndexFile, and repackTable calls packTable.
	 */
	protected int packTable(boolean reserved, com.valsalia.sql.common.TableName table) throws SQLException {
		return ParadoxTable.dropTable(reserved, resolveTableFile(table), getFileType(), getContext());
	}
	
	protected int rebuildTable(boolean reserved, com.valsalia.sql.common.TableName table) throws SQLException {
		return ParadoxTable.truncateTable(reserved, resolveTableFile(table), getFileType(), getContext());
	}
	
	protected int insertRecord(com.valsalia.sql.common.TableName table, TableAlteration param1) throws SQLException {
		return ParadoxTable.alterTable(resolveTableFile(table), param1, blockSize, getFileType(), getContext());
	}

	/**
	 * Opens the table with openTable(3, table, 3, 0, false), which must return a ParadoxTable for
	 * the cast to succeed. Its handle and name go to ParadoxIndexHelper.createIndexes together
	 * with blockSize and the collation. The finally block closes the cursor whether or not
	 * creation throws.
	 */
	protected int createIndex(boolean clustered, com.valsalia.sql.common.TableName table, String indexName, boolean primaryKey, IndexDefinition[] desc)
	throws SQLException {
		FileTable cursor = null;
		try {
			cursor = openTable(3, table, 3, 0, false);	
			return ParadoxIndexHelper.createIndexes(clustered, ((ParadoxTable) cursor).getTableHandle(), cursor.getTableName(), indexName, primaryKey, desc, blockSize, getFileType(), getContext(), getCollation());
		} finally {
			TableUtil.close(cursor, -1);
		}
	}
	
	protected int updateRows(boolean create, com.valsalia.sql.common.TableName table, String columns, ObjectList indexData)
	throws SQLException {
		return ParadoxTableFile.dropIndexFile(resolveTableFile(table), create, columns, indexData, getFileType(), getContext());
	}
	
	/**
	 * Opens the table with openTable(134, table, 3, 0, false) and passes it, with rowIds, to
	 * ParadoxTable.writeRows.
	 */
	protected int reindexFile(com.valsalia.sql.common.TableName table, ObjectList rowIds) throws SQLException {
		FileTable cursor = null;
		try {
			cursor = openTable(134, table, 3, 0, false);	
			return ParadoxTable.writeRows((ParadoxTable) cursor, rowIds, 3, getFileType(), getContext(), getCollation());
		} catch (SQLException e) {
			// Any SQLException, including one thrown by openTable, is replaced by one with code
			// 393216. The new message is prefixed to the original message, and the original is
			// chained through setNextException so it is not lost.
			SQLException e1 = SQLState.SQLException("Failed to reindex file for " + e.getMessage(), 393216);
			e1.setNextException(e);
			throw e1;
		} finally {
			TableUtil.close(cursor, -1);
		}
	}
	
	/**
	 * The cursor must be a ParadoxTable, and the count is whatever int ParadoxTable.readRow
	 * returns for this context.
	 */
	protected int getRecordCount(FileTable cursor) throws SQLException {
		return ((ParadoxTable) cursor).readRow(getContext());
	}

	protected int repackTable(boolean reserved, com.valsalia.sql.common.TableName table) throws SQLException {
		return ParadoxTable.packTable(reserved, resolveTableFile(table), getFileType(), getContext());
	}
	
	protected void setLockMode(int aCursorType) {
		// modes 2, 4 and 8 are all handled as mode 1
		if (aCursorType == 2 || aCursorType == 4 || aCursorType == 8)
			aCursorType = 1;
		// Every cursor type other than those remapped above reaches super.setLockMode unchanged.
		super.setLockMode(aCursorType);
	}
	
	/**
	 * Static, so it finds the metadata object through statement.getOwner(), which must be a
	 * ParadoxDatabaseMetaData. A null statement, or a connection opened without NETDIR, leaves the
	 * table untouched. Otherwise each call builds a new ParadoxBlockIndex over the lock manager
	 * and the table's path.
	 */
	protected static void applyNetDirectory(AbstractStatement statement, ParadoxTableFile table) throws SQLException {
		if (statement != null) {
			ParadoxDatabaseMetaData dmd = (ParadoxDatabaseMetaData) statement.getOwner();
			if (dmd.netDirectory == null) return;
			ConnectionConfig ctx = dmd.getContext();
			// The table's file gets its entry under the table's name.
			new ParadoxBlockIndex(dmd.netDirectory, table.getPath()).ensureTableEntry(ctx, table.getName());
		}
	}
}
