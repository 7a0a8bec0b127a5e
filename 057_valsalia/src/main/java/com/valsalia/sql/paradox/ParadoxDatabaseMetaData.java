package com.valsalia.sql.paradox;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntegerCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TableAlteration;
import com.valsalia.sorting.RowSorter;
import com.valsalia.sql.BaseDatabaseMetaData;
import com.valsalia.sql.Cursor;
import com.valsalia.sql.ExecutionContext;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.Session;
import com.valsalia.sql.StatementContext;
import com.valsalia.sql.TableHandle;
import com.valsalia.sql.TableReader;
import com.valsalia.sql.common.ConnectionContext;
import com.valsalia.sql.common.TableReference;
import com.valsalia.storage.ArchiveConfig;
import com.valsalia.storage.ArchiveSource;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/**
 * Represents the root of a collection of Paradox database tables.
 */

public final class ParadoxDatabaseMetaData extends BaseDatabaseMetaData {
	private final static String DEFAULT_EXTENSION = "DB";

	private String extension = DEFAULT_EXTENSION;

	private byte formatVersion = 12;

	private int blockSize = 0; // 0 unless the blockSize property is set

	/**
	 * @return Fixed extension for a Paradox table
	 */

	protected String getFileExtension() {
		return extension;
	}

	/**
	 * Creates the metadata for the given storage, reading the optional
	 * versionNumber and blockSize connection properties.
	 * <p>
	 * 
	 * @param storage
	 *            Storage settings of the current connection
	 * @param pc
	 *            Property sheet for the current connection
	 * @param parent
	 *            Context of the current connection
	 * @throws SQLException
	 */

	public ParadoxDatabaseMetaData(ArchiveConfig storage, Properties pc,
			ConnectionContext parent) throws SQLException {
		super(storage, pc, parent);
		// The flag is set on the storage before attachStorage below receives it.
		storage.flushOnClose = !BaseDatabaseMetaData.isDelayedWrite();
		if (pc != null) {
			String s = pc.getProperty("versionNumber");
			if (s != null) {
				// The property is read as a float and scaled by ten, so "3" gives 30 and format 3,
				// "4.5" gives 45 and format 9, "5" gives 50 and format 11, and "7" or more gives
				// 12. Text that is not a number throws NumberFormatException, not SQLException.
				float x = 10 * Float.parseFloat(s);
				if (x < 35)
					formatVersion = 3;
				else if (x < 40)
					formatVersion = 4;
				else if (x < 50)
					formatVersion = 9;
				else if (x < 70)
					formatVersion = 11;
				else
					formatVersion = 12;
			}
			s = pc.getProperty("blockSize");
			int n;
			// The value is rounded down to a multiple of 1024, so "3000" gives 2048. Values below
			// 1024 and negative values give 0 or less, so blockSize keeps its default of 0. Text
			// that is not a number throws NumberFormatException.
			if (s != null && (n = Integer.parseInt(s, 10) / 1024 * 1024) > 0)
				blockSize = n;
		}
		// Storage is attached after both format properties are read. The session is built last,
		// once this object is fully set up.
		attachStorage(storage);
		session = new Session(this);
	}

	/**
	 * Drops unrequested columns and/or rearranges the others to match a given
	 * order.
	 * <p>
	 * 
	 * @return The source rows, sorted by the projected columns
	 */

	private final static ObjectList projectRows(ObjectList src, int[] order,
			String collation) throws SQLException {
		// With zero or one row the list comes back as is, with no keys built and no sort done.
		if (src.size() <= 1)
			return src; // saves some work
		// Key rows in l line up index for index with src. Each key holds the columns named in
		// order, and every index in order must exist in every source row.
		ObjectList l = new ObjectList(src.size());
		for (int i = 0; i < src.size(); i++) {
			Object[] row = (Object[]) src.get(i);
			Object[] u2 = new Object[order.length];
			for (int j = 0; j < order.length; j++)
				if ((u2[j] = row[order[j]]) instanceof String)
					u2[j] = normalizeName(
							(String) u2[j]).toUpperCase();
			l.add(u2);
		}
		return RowSorter.sort(src,
				new boolean[order.length], l, collation);
	}

	/**
	 * Returns the name of the driver.
	 * <p>
	 * 
	 * @return The driver name
	 */

	protected String getDriverId() {
		return ParadoxDriver.getDriverName();
	}

	/**
	 * Finds all tables matching criteria, and adds their column rows to the
	 * specified result list.
	 * <p>
	 * 
	 * @param l
	 * @param context
	 * @param parent
	 *            Name of parent catalog
	 * @param tableName
	 *            Name pattern for table
	 * @throws SQLException
	 */

	private final static void addMatchingTables(ParadoxDatabaseMetaData ths,
			ObjectList l, ArchiveSource context, String parent,
			String owner, String tableName, String catalog, int fieldCount,
			ArchiveConfig otherParticulars) throws SQLException {
		String[] items = getTableNamesFrom(ths, context);
		if (items == null)
			return;
		for (int i = 0; i < items.length; i++) {
			ArchiveSource table = context.getChild(items[i]);
			if (table.isFile() && matchesPattern(table.getName(), tableName))
				BaseDatabaseMetaData.addMetaDataRows(1, l, ths, table, parent, owner,
						table.getBaseName(), catalog);
		}
	}

	private final static ObjectList findTables(ParadoxDatabaseMetaData ths,
			ArchiveSource context, String parent, String owner,
			String tableName, String catalog, int fieldCount,
			ArchiveConfig otherParticulars) throws SQLException {
		context = resolveFolder(context, parent);
		if (!context.isDirectory())
			return new ObjectList(0); // empty
		ObjectList l = new ObjectList(40);
		// empty schema?
		if (matchesPattern("", owner))
			addMatchingTables(ths, l, context, parent, null, tableName, catalog,
					fieldCount, otherParticulars);
		if (owner != null && owner.length() > 0) {
			ObjectList ohf = new ObjectList(10);
			ObjectList objs = new ObjectList(10);
			// ohf and objs are filled in parallel. Entry i of objs is the owner name for folder i
			// of ohf.
			collectTableRows(ths, ohf, objs, null, context, owner,
					otherParticulars.pageSize, otherParticulars.tableExclusions);
			for (int i = 0; i < ohf.size(); i++)
				addMatchingTables(ths, l, (ArchiveSource) ohf.get(i),
						parent, (String) objs.get(i), tableName, catalog,
						fieldCount, otherParticulars);
		}
		return l;
	}

	/**
	 * Finds all tables matching criteria, and adds each to the specified result
	 * list.
	 * <p>
	 * 
	 * @param l
	 * @param context
	 * @param parent
	 *            Name of parent catalog
	 * @param owner
	 * @param tableName
	 * @param catalog
	 * @param remarks
	 * @throws SQLException
	 */

	private final static void addTableRow(ParadoxDatabaseMetaData ths,
			ObjectList l, ArchiveSource context, String parent,
			String owner, String tableName, String catalog, String remarks)
			throws SQLException {
		String[] items = getTableNamesFrom(ths, context);
		if (items == null)
			return;
		if (!context.isDirectory())

			context = context.getParentSource();
		for (int i = 0; i < items.length; i++) {
			ArchiveSource table = context.getChild(items[i]);
			if (table.isFile() && matchesPattern(table.getName(), tableName)) {
				String common = table.getBaseName();
				// The row has ten entries. The base name is stored at both 2 and 4, entry 3 holds
				// the catalog argument ("TABLE" from listTables), and the rest are null.
				Object[] row = new Object[10];
				row[0] = parent;
				row[1] = owner;
				row[2] = common;
				row[3] = catalog;
				row[4] = common;
				row[5] = null;
				row[6] = null;
				row[7] = null;
				row[8] = null;
				row[9] = null;
				l.add(row);
			}
		}
	}

	/** Recursively collects all eligible nodes of a file tree. */

	private final static void collectTableRows(ParadoxDatabaseMetaData ths,
			ObjectList tables, ObjectList owner, String parent, ArchiveSource context,
			String owner_1, int levelCount, String tableExclusions)
			throws SQLException {
		// A folder that cannot be listed adds nothing.
		String[] items = context.list();
		if (items == null)
			return;
		for (int i = 0; i < items.length; i++) {
			ArchiveSource par = context.getChild(items[i]);
			if (par.isDirectory()) {
				// Owner names are upper-cased and joined with '/', so folder "b" inside "a"
				// becomes "A/B".
				String common = par.getName().toUpperCase();
				if (parent != null)
					common = new StringBuffer().append(parent)
							.append('/').append(common).toString();
				// The pattern is tested against the full joined path, not just the last folder
				// name.
				if (matchesPattern(common, owner_1)) {
					tables.add(par);
					owner.add(common);
				}
				// recursively examine subfolders
				collectTableRows(ths, tables, owner, common, par,
						owner_1, levelCount, tableExclusions);
			}
		}
	}

	private final static ObjectList listTables(ParadoxDatabaseMetaData ths,
			ArchiveSource context, String parent, String owner,
			String tableName, String[] tablesFilter, String remarks)
			throws SQLException {
		// When a types filter is given without "TABLE", the result is empty, because only plain
		// tables exist here.
		if (tablesFilter != null && ArrayUtil.indexOf(tablesFilter, "TABLE") < 0)
			return new ObjectList(0);

		context = resolveFolder(context, parent);
		if (!context.isDirectory())
			return new ObjectList(0); // empty
		ObjectList l = new ObjectList(40);
		// there may be an empty schema (i.e. root)
		if (matchesPattern("", owner))
			addTableRow(ths, l, context, parent, null, tableName, "TABLE", remarks);
		if (owner != null && owner.length() > 0) {
			ObjectList ohf = new ObjectList(10);
			ObjectList objs = new ObjectList(10);

			collectTableRows(ths, ohf, objs, null, context, owner, ths
					.getLevelCount(), remarks);
			for (int i = 0; i < ohf.size(); i++) {
				String par = (String) objs.get(i);
				addTableRow(ths, l, (ArchiveSource) ohf.get(i),
						parent, par, tableName, "TABLE", remarks);
			}
		}
		return l;
	}

	/**
	 * Returns all tables matching a naming pattern.
	 * 
	 * @param parent
	 *            Name of parent catalog
	 * @param owner
	 * @param tableName
	 * @param types
	 */

	protected ObjectList getTables(String parent, String owner, String tableName,
			String[] types, String remarks) throws SQLException {
		parent = normalizeName(parent);
		owner = normalizeName(owner);
		tableName = normalizeName(tableName);

		// An empty or null pattern becomes "%.DB", which matches every table file. A bare name
		// gets the suffix added, so "orders" becomes "orders.DB". The check upper-cases the name,
		// so "orders.db" is kept unchanged.
		if (tableName == null || tableName.length() == 0)
			tableName = new StringBuffer().append("%.")
					.append(getFileExtension()).toString();
		else if (!tableName.toUpperCase().endsWith(
				new StringBuffer().append(".").append(
						getFileExtension()).toString()))
			tableName = new StringBuffer().append(tableName)
					.append(".").append(getFileExtension()).toString();

		// The sort keys are row[3] (the type literal "TABLE" from listTables), then owner, then
		// base name.
		int[] order = {3, 1, 2};
		return projectRows(listTables(this, getArchiveConfig().source,
				parent, owner, tableName, types, remarks), order, getCollation());
	}

	/**
	 * Finds a set of columns indicated by a pattern.
	 * <p>
	 * 
	 * @param parent
	 *            Name of parent catalog
	 * @param owner
	 *            Name pattern of table owner
	 * @param tableName
	 *            Name pattern of table
	 * @param columnName
	 *            Name pattern of the column
	 * @throws SQLException
	 */

	protected ObjectList getColumns(String parent, String owner,
			String tableName, String columnName) throws SQLException {
		parent = normalizeName(parent);
		owner = normalizeName(owner);
		tableName = normalizeName(tableName);

		if (tableName == null || tableName.length() == 0)
			tableName = new StringBuffer().append("%.")
					.append(getFileExtension()).toString();
		else if (!tableName.toUpperCase().endsWith(
				new StringBuffer().append(".").append(
						getFileExtension()).toString()))
			tableName = new StringBuffer().append(tableName)
					.append(".").append(getFileExtension()).toString();

		// The sort keys are owner, table name and entry 16 of each column row, so rows from
		// addMetaDataRows must have at least 17 entries.
		int[] order = {1, 2, 16};
		return projectRows(findTables(this, getArchiveConfig().source,
				parent, owner, tableName, columnName, getLevelCount(),
				getArchiveConfig()), order, getCollation());
	}

	/**
	 * Finds all indexes defined for a table.
	 * <p>
	 * 
	 * @param parent
	 *            Name of parent catalog
	 * @param owner
	 * @param tableName
	 * @param keyName
	 *            Name pattern of index
	 * @throws SQLException
	 */

	protected ObjectList getPrimaryKeys(String parent, String owner,
			String tableName, String keyName) throws SQLException {
		parent = normalizeName(parent);
		owner = normalizeName(owner);
		tableName = normalizeName(tableName);
		// The catalog is resolved first and the owner inside it, matching the folder layout the
		// table search uses.
		ArchiveSource context = resolveFolder(resolveFolder(getArchiveConfig().source, parent),
				owner);
		// A missing folder or a missing table file gives an empty list rather than an error.
		if (!context.isDirectory())
			return new ObjectList(0);
		context = context.getChild(new StringBuffer().append(
				tableName).append(".").append(getFileExtension()).toString());
		if (!context.isFile())
			return new ObjectList(0);

		ObjectList l = new ObjectList(40);
		BaseDatabaseMetaData.addMetaDataRows(2, l, this, context, parent, owner,
				context.getBaseName(), keyName);

		// sort rows by columns 2 and 6
		l
				.sort(new int[]{2, 6},
						getCollation());
		return l;
	}

	/**
	 * Returns a list of catalogs (folders) under the file system of this
	 * driver.
	 * <p>
	 * 
	 * @throws SQLException
	 */

	protected ObjectList getCatalogs() throws SQLException {
		ObjectList result = new ObjectList(20);
		collectCatalogNames(result, getArchiveConfig().source, null,
				getLevelCount());
		result = projectRows(result, new int[]{0},
				getCollation());
		result.set(0, new Object[]{"\".\""});
		return result;
	}

	/**
	 * Catalog names keep their original case, unlike owner names in collectTableRows, and nested
	 * ones are joined with '/'.
	 */
	private void collectCatalogNames(ObjectList catalogs, ArchiveSource context,
			String parent, int levelCount) throws SQLException {
		// A null source or a folder that cannot be listed adds nothing.
		if (context == null)
			return;
		String[] items = context.list();
		if (items == null)
			return;
		for (int i = 0; i < items.length; i++) {
			ArchiveSource par = context.getChild(items[i]);
			if (par.isDirectory()) {
				// catalog
				String str = par.getName();
				if (parent != null)
					str = new StringBuffer().append(parent).append('/')
							.append(str).toString();
				catalogs.add(new Object[]{str});
				// examine subfolders
				collectCatalogNames(catalogs, par, str, levelCount);
			}
		}
	}

	/**
	 * Each 18-entry row follows the JDBC getTypeInfo layout: name, SQL type, precision, literal
	 * prefix and suffix, create params, nullable, case sensitive, searchable, unsigned, fixed
	 * scale, auto increment, local name, minimum and maximum scale, and three unused trailing
	 * entries.
	 */
	protected ObjectList getTypeInfo() throws SQLException {
		ObjectList l = new ObjectList(14);
		Object[] u2 = new Object[18];
		// Each array is added before it is filled. The list holds the array itself, so the
		// assignments that follow still appear in the row.
		l.add(u2);
		u2[0] = "BIT";
		u2[1] = new Short((short) Types.BIT);
		u2[2] = IntegerCache.valueOf(1);
		u2[3] = u2[4] = u2[5] = null;
		// 1 is DatabaseMetaData.typeNullable. In entry 8, 0 means not searchable, 2 means basic
		// predicates only, and 3 means fully searchable.
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.FALSE;
		u2[8] = new Short((short) 2);
		u2[9] = null;
		u2[10] = Boolean.FALSE;
		u2[11] = null;
		u2[12] = "Bit";
		u2[13] = new Short((short) 0);
		u2[14] = new Short((short) 0);
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "BOOLEAN";
		u2[1] = new Short((short) Types.BOOLEAN);
		u2[2] = IntegerCache.valueOf(1);
		u2[3] = u2[4] = u2[5] = null;
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.FALSE;
		u2[8] = new Short((short) 2);
		u2[9] = null;
		u2[10] = Boolean.FALSE;
		u2[11] = null;
		u2[12] = "Boolean";
		u2[13] = new Short((short) 0);
		u2[14] = new Short((short) 0);
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "BLOB";
		u2[1] = new Short((short) Types.BLOB);
		u2[2] = IntegerCache.valueOf(Integer.MAX_VALUE);
		u2[3] = u2[4] = u2[5] = null;
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.TRUE;
		u2[8] = new Short((short) 0);
		u2[9] = null;
		u2[10] = Boolean.FALSE;
		u2[11] = null;
		u2[12] = "Blob";
		u2[13] = u2[14] = null;
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "JAVA_OBJECT";
		u2[1] = new Short((short) Types.JAVA_OBJECT);
		u2[2] = IntegerCache.valueOf(Integer.MAX_VALUE);
		u2[3] = u2[4] = u2[5] = null;
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.TRUE;
		u2[8] = new Short((short) 0);
		u2[9] = null;
		u2[10] = Boolean.FALSE;
		u2[11] = null;
		u2[12] = "JAVA_OBJECT";
		u2[13] = u2[14] = null;
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "CLOB";
		u2[1] = new Short((short) Types.CLOB);
		u2[2] = IntegerCache.valueOf(Integer.MAX_VALUE);
		u2[3] = "'";
		u2[4] = "'";
		u2[5] = null;
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.TRUE;
		u2[8] = new Short((short) 3);
		u2[9] = null;
		u2[10] = Boolean.FALSE;
		u2[11] = null;
		u2[12] = "Clob";
		u2[13] = u2[14] = null;
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "CHAR";
		u2[1] = new Short((short) Types.CHAR);
		u2[2] = IntegerCache.valueOf(254);
		u2[3] = "'";
		u2[4] = "'";
		u2[5] = "max length";
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.TRUE;
		u2[8] = new Short((short) 3);
		u2[9] = null;
		u2[10] = Boolean.FALSE;
		u2[11] = null;
		u2[12] = "Character column with width n ('C')";
		u2[13] = u2[14] = null;
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "VARCHAR";
		u2[1] = new Short((short) Types.VARCHAR);
		u2[2] = IntegerCache.valueOf(254);
		u2[3] = "'";
		u2[4] = "'";
		u2[5] = "max length";
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.TRUE;
		u2[8] = new Short((short) 3);
		u2[9] = null;
		u2[10] = Boolean.FALSE;
		u2[11] = null;
		u2[12] = "Character column with width n ('C')";
		u2[13] = u2[14] = null;
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		// This type is named FLOAT but is reported with the SQL type DOUBLE.
		u2[0] = "FLOAT";
		u2[1] = new Short((short) Types.DOUBLE);
		u2[2] = IntegerCache.valueOf(15);
		u2[3] = u2[4] = u2[5] = null;
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.FALSE;
		u2[8] = new Short((short) 2);
		u2[9] = u2[10] = u2[11] = Boolean.FALSE;
		u2[12] = "Double";
		u2[13] = u2[14] = null;
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "NUMERIC";
		u2[1] = new Short((short) Types.NUMERIC);
		u2[2] = IntegerCache.valueOf(18);
		u2[3] = u2[4] = null;
		u2[5] = "precision,scale";
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.FALSE;
		u2[8] = new Short((short) 2);
		u2[9] = u2[10] = u2[11] = Boolean.FALSE;
		u2[12] = "Numeric column of width n with d decimal places ('N')";
		u2[13] = new Short((short) 0);
		u2[14] = new Short((short) 18);
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "DECIMAL";
		u2[1] = new Short((short) Types.DECIMAL);
		u2[2] = IntegerCache.valueOf(18);
		u2[3] = u2[4] = null;
		u2[5] = "precision,scale";
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.FALSE;
		u2[8] = new Short((short) 2);
		u2[9] = u2[10] = u2[11] = Boolean.FALSE;
		u2[12] = "Floating numeric column of  width n with d decimal places ('F')";
		u2[13] = new Short((short) 0);
		u2[14] = new Short((short) 18);
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "OTHER (Currency)";
		u2[1] = new Short((short) 1112);
		u2[2] = IntegerCache.valueOf(15);
		u2[3] = u2[4] = u2[5] = null;
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.FALSE;
		u2[8] = new Short((short) 2);
		u2[9] = Boolean.FALSE;
		u2[10] = Boolean.TRUE;
		u2[11] = Boolean.FALSE;
		u2[12] = "Currency";
		u2[13] = new Short((short) 4);
		u2[14] = new Short((short) 4);
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "INTEGER";
		u2[1] = new Short((short) Types.INTEGER);
		u2[2] = IntegerCache.valueOf(10);
		u2[3] = u2[4] = u2[5] = null;
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.FALSE;
		u2[8] = new Short((short) 2);
		u2[9] = Boolean.FALSE;
		u2[10] = Boolean.FALSE;
		u2[11] = Boolean.FALSE;
		u2[12] = "Integer";
		u2[13] = new Short((short) 0);
		u2[14] = new Short((short) 0);
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "DATE";
		u2[1] = new Short((short) Types.DATE);
		u2[2] = IntegerCache.valueOf(10);
		u2[3] = "{";
		u2[4] = "}";
		u2[5] = null;
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.FALSE;
		u2[8] = new Short((short) 2);
		u2[9] = null;
		u2[10] = Boolean.FALSE;
		u2[11] = null;
		u2[12] = "Date";
		u2[13] = u2[14] = null;
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "TIMESTAMP";
		u2[1] = new Short((short) Types.TIMESTAMP);
		u2[2] = IntegerCache.valueOf(19);
		u2[3] = "{";
		u2[4] = "}";
		u2[5] = null;
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.FALSE;
		u2[8] = new Short((short) 2);
		u2[9] = null;
		u2[10] = Boolean.FALSE;
		u2[11] = null;
		u2[12] = "Timestamp";
		u2[13] = new Short((short) 0);
		u2[14] = new Short((short) 0);
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "LONGVARBINARY";
		u2[1] = new Short((short) Types.LONGVARBINARY);
		u2[2] = IntegerCache.valueOf(Integer.MAX_VALUE);
		u2[3] = u2[4] = u2[5] = null;
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.TRUE;
		u2[8] = new Short((short) 0);
		u2[9] = null;
		u2[10] = Boolean.FALSE;
		u2[11] = null;
		u2[12] = "Binary Large Object";
		u2[13] = u2[14] = null;
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "VARBINARY";
		u2[1] = new Short((short) Types.VARBINARY);
		u2[2] = IntegerCache.valueOf(254);
		u2[3] = "'";
		u2[4] = "'";
		u2[5] = "prefer length";
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.TRUE;
		u2[8] = new Short((short) 3);
		u2[9] = null;
		u2[10] = Boolean.FALSE;
		u2[11] = null;
		u2[12] = "Binary column of width n";
		u2[13] = u2[14] = null;
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "BINARY";
		u2[1] = new Short((short) Types.BINARY);
		u2[2] = IntegerCache.valueOf(254);
		u2[3] = "'";
		u2[4] = "'";
		u2[5] = "prefer length";
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.TRUE;
		u2[8] = new Short((short) 3);
		u2[9] = null;
		u2[10] = Boolean.FALSE;
		u2[11] = null;
		u2[12] = "Binary column of width n";
		u2[13] = u2[14] = null;
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "OTHER (Graphics,n)";
		u2[1] = new Short((short) 1113);
		u2[2] = IntegerCache.valueOf(15);
		u2[3] = u2[4] = u2[5] = null;
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.FALSE;
		u2[8] = new Short((short) 2);
		u2[9] = Boolean.FALSE;
		u2[10] = Boolean.TRUE;
		u2[11] = Boolean.FALSE;
		u2[12] = "Graphics";
		u2[13] = new Short((short) 4);
		u2[14] = new Short((short) 4);
		u2[15] = u2[16] = u2[17] = null;
		u2 = new Object[18];
		l.add(u2);
		u2[0] = "OTHER (OLE,n)";
		u2[1] = new Short((short) 1114);
		u2[2] = IntegerCache.valueOf(15);
		u2[3] = u2[4] = u2[5] = null;
		u2[6] = IntegerCache.valueOf(1);
		u2[7] = Boolean.FALSE;
		u2[8] = new Short((short) 2);
		u2[9] = Boolean.FALSE;
		u2[10] = Boolean.TRUE;
		u2[11] = Boolean.FALSE;
		u2[12] = "OLE";
		u2[13] = new Short((short) 4);
		u2[14] = new Short((short) 4);
		u2[15] = u2[16] = u2[17] = null;
		return l;
	}

	/**
	 * Returns a list of foreign keys from primary-key columns of one table to
	 * matching columns of other tables.
	 * <p>
	 * 
	 * @param parent
	 * @param owner
	 * @param tableName
	 * @param dorder
	 * @param stableTable
	 * @throws SQLException
	 */

	protected ObjectList getExportedKeys(String parent, String owner,
			String tableName, boolean dorder, boolean stableTable)
			throws SQLException {
		parent = normalizeName(parent);
		owner = normalizeName(owner);
		tableName = normalizeName(tableName);
		ArchiveSource tabFile = resolveFolder(resolveFolder(getArchiveConfig().source,
				parent), owner).getChildFile(tableName,
				getFileExtension());
		ObjectList l = BaseDatabaseMetaData.getKeyRows(3, dorder, this, tabFile,
				parent, owner, tableName);
		// Entries 0 to 2 are overwritten with the normalized arguments, so every row reports the
		// caller's catalog, schema and table names.
		for (int i = 0; i < l.size(); i++) {
			Object[] row = (Object[]) l.get(i);
			// lazy replacing of catalog and schema
			row[0] = parent;
			row[1] = owner;
			row[2] = tableName;
		}
		// The sort keys are entries 3, 6, 5 and 7 of the key rows.
		l.sort(new int[]{3, 6, 5, 7},
				getCollation());
		return l;
	}

	/**
	 * Retrieve a description of the stored procedures available in a catalog.
	 * Stored procedures are not supported, so the list is always empty.
	 * <p>
	 * 
	 * @param parent
	 *            Name of parent catalog
	 * @param owner
	 * @param procedureName
	 * @throws SQLException
	 */

	protected ObjectList getProcedures(String parent, String owner,
			String procedureName) throws SQLException {
		return new ObjectList(0);
	}

	/**
	 * Describes the columns that identify a row: the primary-key columns when
	 * there are at most two of them, or the _rowid_ column. A table without
	 * primary-key columns reports its default index row.
	 * <p>
	 * 
	 * @param parent
	 * @param owner
	 * @param tableName
	 * @param root
	 * @param withType
	 * @return Rows of Object[8]: index type, column name, the column's type,
	 *         type name, size, decimal digits and nullability, and a
	 *         pseudo-column kind
	 * @throws SQLException
	 */

	protected ObjectList getIndexInfo(String parent, String owner,
			String tableName, int root, boolean withType) throws SQLException {
		// Rows from getPrimaryKeyColumns carry the column name in entry 3.
		ObjectList src = getPrimaryKeyColumns(parent, owner, tableName);
		ObjectList dst = new ObjectList();
		// A table with no key columns falls back to its default index row, and a null row leaves
		// the result empty.
		if (src.size() == 0) {
			Object[] row = getDefaultIndexRow(parent, owner, tableName);
			if (row != null)
				dst.add(row);
		} else
			for (int i = 0; i < src.size(); i++) {
				Object[] raw = (Object[]) src.get(i);
				// With up to two key columns all of them are reported. With more, only a _rowid_
				// column is reported.
				if (src.size() <= 2 || "_rowid_".equals(raw[3])) {
					Object[] u2 = new Object[8];
					u2[1] = raw[3];
					// A _rowid_ column gets index type 0 and kind 2. Any other key column gets 1
					// and 1.
					if ("_rowid_".equals(u2[1])) {
						u2[0] = new Short((short) 0);
						u2[7] = new Short((short) 2);
					} else {
						u2[0] = new Short((short) 1);
						u2[7] = new Short((short) 1);
					}
					// The column name is used as a pattern for the lookup.
					ObjectList fw = getColumns(parent, owner,
							tableName, (String) u2[1]);
					// A column whose lookup returns zero rows or several rows is left out of the
					// result.
					if (fw.size() == 1) {
						Object[] stmt = (Object[]) fw.get(0);
						// Entries 4 to 8 of the column row supply the type, type name, size,
						// decimal digits and nullability.
						u2[2] = stmt[4];
						u2[3] = stmt[5];
						u2[4] = stmt[6];
						u2[5] = stmt[7];
						u2[6] = stmt[8];
						dst.add(u2);
					}
				}
			}
		return dst;
	}

	/**
	 * Retrieve a description of a table's columns that are automatically
	 * updated. Always an empty list.
	 * <p>
	 * 
	 * @param parent
	 * @param owner
	 * @param tableName
	 * @return An empty list
	 */

	protected ObjectList getVersionColumns(String parent, String owner,
			String tableName) throws SQLException {
		return new ObjectList(0);
	}

	/**
	 * Retrieve a description of the primary-key columns of a table.
	 * <p>
	 * 
	 * @param parent
	 * @param owner
	 * @param tableName
	 * @return Rows sorted by column 3
	 * @throws SQLException
	 */

	protected ObjectList getPrimaryKeyColumns(String parent,
			String owner, String tableName) throws SQLException {
		parent = normalizeName(parent);
		owner = normalizeName(owner);
		tableName = normalizeName(tableName);
		ArchiveSource tabFile = resolveFolder(resolveFolder(getArchiveConfig().source,
				parent), owner).getChildFile(tableName,
				getFileExtension());
		// Mode 4 with true selects primary-key rows. Entries 0 to 2 are then overwritten with the
		// normalized arguments.
		ObjectList l = BaseDatabaseMetaData.getKeyRows(4, true, this, tabFile, parent,
				owner, tableName);
		for (int i = 0; i < l.size(); i++) {
			Object[] row = (Object[]) l.get(i);
			// lazy replacing of catalog and schema
			row[0] = parent;
			row[1] = owner;
			row[2] = tableName;
		}
		l.sort(new int[]{3}, getCollation());
		return l;
	}

	/** Always an empty list. */

	protected ObjectList getTablePrivileges(String parent, String owner,
			String tableName) throws SQLException {
		return new ObjectList(0);
	}

	/** Always an empty list. */

	protected ObjectList getSuperTables(String parent, String owner,
			String tableName) throws SQLException {
		return new ObjectList(0);
	}

	/** Always an empty list. */

	protected ObjectList getCrossReference(String parentCatalog,
			String parentOwner, String parentTable, String foreignCatalog,
			String foreignOwner, String foreignTable) throws SQLException {
		return new ObjectList(0);
	}

	/**
	 * Retrieve a description of the user-defined types (UDTs) defined in a
	 * particular schema. Always an empty list.
	 * <p>
	 * 
	 * @param parent
	 * @param owner
	 * @param tableName
	 * @param types
	 * @return An empty list
	 */

	protected ObjectList getUDTs(String parent, String owner,
			String tableName, int[] types) throws SQLException {
		return new ObjectList(0);
	}

	private final static String[] getTableNamesFrom(ParadoxDatabaseMetaData ths,
			ArchiveSource context) throws SQLException {
		// A null result tells callers to add nothing. It is returned for a null source and for any
		// source that is not a folder.
		if (context == null || !context.isDirectory())
			return null;
		String[] items = context.list();
		return items;
	}

	protected ArchiveSource resolveTable(
			TableReference reference) throws SQLException {
		// a name such as "x.DB" arrives split in two; join it back into the table name
		if (reference.getQualifier() != null
				&& reference.getTableName().equalsIgnoreCase(extension)) {
			reference
					.setTableName(new StringBuffer().append(
							reference.getQualifier()).append(".").append(
							reference.getTableName()).toString());
			reference.setQualifier(null);
		}
		ArchiveSource tabFile = findTableFile(reference);
		// A missing file raises an error only when the source can be verified. Otherwise the
		// unresolved source is returned as it is.
		if (!tabFile.isFile() && tabFile.isVerifiable())
			throw SQLState.SQLException(new StringBuffer().append(
					"Table ").append(tabFile).append(" doesn't exist.")
					.toString(), 212992);
		return tabFile;
	}

	protected TableReader openTableReader(Session session,
			ArchiveSource tabFile,
			TableReference reference, int levelCount,
			int lockWaitTimeout, boolean isForwardOnly) throws SQLException {
		// The reader receives both the caller's levelCount and this metadata's own level count.
		return new ParadoxTable2(session, tabFile, reference,
				levelCount, getLevelCount(), getArchiveConfig(), lockWaitTimeout,
				isForwardOnly);
	}

	protected Cursor openCursor(ExecutionContext session,
			String cursorName, int levelCount, int lockWaitTimeout,
			boolean isForwardOnly) throws SQLException {
		// The cast requires the execution context to be a StatementContext, otherwise a
		// ClassCastException is thrown.
		return new ParadoxTable2((StatementContext) session, cursorName,
				levelCount, getLevelCount(), getArchiveConfig(), lockWaitTimeout,
				isForwardOnly);
	}

	private ArchiveSource findTableFile(TableReference reference)
			throws SQLException {
		return BaseDatabaseMetaData.locateTableFile(this, getArchiveConfig().source,
				reference, getFileExtension(), false);
	}

	protected int updateTable(boolean persist, TableReference reference,
			ObjectList columns, int[][] flags) throws SQLException {

		// formatVersion and blockSize come from the connection properties read in the constructor.
		// blockSize is 0 when the property is not set.
		return ParadoxTable3.createTable(persist, findTableFile(reference), columns,
				flags, formatVersion, blockSize, getLevelCount(), getArchiveConfig());

	}

	protected int updateBlob(boolean force, TableReference reference,
			InputStream blobContents) throws SQLException {
		return ParadoxTable3.createTableFromStream(force,
				findTableFile(reference), blobContents, getLevelCount(),
				getArchiveConfig());
	}

	protected int truncateTable(boolean force, TableReference reference)
			throws SQLException {
		ArchiveSource tabFile = findTableFile(reference);
		return ParadoxTable2.dropTable(force, tabFile, getLevelCount(),
				getArchiveConfig());
	}

	protected int dropTable(boolean force, TableReference reference)
			throws SQLException {
		ArchiveSource tabFile = findTableFile(reference);
		return ParadoxTable2.truncateTable(force, tabFile, getLevelCount(),
				getArchiveConfig());
	}

	protected int insertRow(TableReference reference, TableAlteration row)
			throws SQLException {
		ArchiveSource tabFile = findTableFile(reference);
		return ParadoxTable2.alterTable(tabFile, row,
				blockSize, getLevelCount(), getArchiveConfig());
	}

	protected int createIndex(boolean pretend, TableHandle fileSource,
			String fileName, boolean fileOptions, IndexDefinition[] fileIndex)
			throws SQLException {
		// The handle must be a ParadoxTable2, because its table implementation is passed to the
		// index builder.
		return ParadoxIndexBuilder.createIndexes(pretend,
				((ParadoxTable2) fileSource).getTableImpl(), fileSource
						.getName(), fileName, fileOptions, fileIndex,
				blockSize, getLevelCount(), getArchiveConfig(),
				getCollation());
	}

	protected int alterTable(boolean add, TableReference reference,
			String param, ObjectList columns) throws SQLException {
		return ParadoxTable3.dropIndexFile(findTableFile(reference),
				add, param, columns, getLevelCount(), getArchiveConfig());
	}

	protected int updateRow(TableHandle source, ObjectList row, int mode)
			throws SQLException {
		// The handle must be a ParadoxTable2. The collation governs how key values compare.
		return ParadoxTable2.findKey((ParadoxTable2) source, row,
				mode, getLevelCount(), getArchiveConfig(), getCollation());
	}

	protected int getRowCount(TableHandle source) throws SQLException {
		return ((ParadoxTable2) source).countRecords(getArchiveConfig());
	}

	protected int deleteTable(boolean force, TableReference reference)
			throws SQLException {
		ArchiveSource tabFile = findTableFile(reference);
		return ParadoxTable2.packTable(force, tabFile, getLevelCount(),
				getArchiveConfig());
	}

	public void setTransactionIsolation(int level) throws SQLException {
		// The requested level is accepted and ignored.
	}

	/**
	 * Read committed, repeatable read and serializable are all lowered to read uncommitted. Any
	 * other value reaches the parent unchanged.
	 */
	protected void setIsolationLevel(int level) {
		// read committed, repeatable read and serializable fall back to read
		// uncommitted
		if (level == Connection.TRANSACTION_READ_COMMITTED
				|| level == Connection.TRANSACTION_REPEATABLE_READ
				|| level == Connection.TRANSACTION_SERIALIZABLE)
			level = Connection.TRANSACTION_READ_UNCOMMITTED;
		super.setIsolationLevel(level);
	}
}
