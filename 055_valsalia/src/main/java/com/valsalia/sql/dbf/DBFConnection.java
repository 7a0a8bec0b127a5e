/*
 * Opens and serves a connection to a directory of DBF table files. The constructor turns driver
 * properties into file format, index and lock settings, resolves the database root, and can bind
 * disk files to a remote lock proxy. Metadata calls walk the tree below the root, treating
 * subdirectories and DBC container files as schemas; they build JDBC-style Object[] rows and
 * reorder them through selectColumns or findIndexes. Table and index operations resolve a
 * TableInfo to a VirtualFile through getTableFile and resolveTable, then hand it to DbfTableFile,
 * DbfCursor or DBFIndex together with this connection's index naming settings. The lockFile proxy
 * is created in the constructor, wrapped around table files, and released in close().
 */
package com.valsalia.sql.dbf;

import com.valsalia.bytes.RowSorter;
import com.valsalia.concurrent.BoundFile;
import com.valsalia.concurrent.CacheConfig;
import com.valsalia.concurrent.DiskFile;
import com.valsalia.concurrent.FileProxyClient;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ArrayBase;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.AbstractResultSetImpl;
import com.valsalia.sql.AbstractTable2;
import com.valsalia.sql.BaseStatement;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.QueryResultSet;
import com.valsalia.sql.RelinkingList;
import com.valsalia.sql.RowEncoder;
import com.valsalia.sql.TransactionContext;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.TableInfo;
import com.valsalia.sql.common.TransactionCallback;

import java.io.IOException;
import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

/**
 * A database connection to a DBF data source.
 */
public final class DBFConnection extends AbstractConnection {
	/**
	 * Fallback for defaultExtension; compared against file names case-insensitively wherever
	 * extensions are checked.
	 */
	protected final static String DBF_EXTENSION = "DBF";
	
	/**
	 * Extension appended to table name patterns in getTables and getColumns and used when
	 * resolving table files; replaced by the "DefaultExtension" property when that is set.
	 */
	private String defaultExtension = DBF_EXTENSION;

	/**
	 * Passed to resolveTableFile and lets writeStream and collectIndexes join schema.table into
	 * one file name; listTableNames forces it on for the length of one query.
	 */
	private boolean otherExtensions = false;

	/**
	 * Format version handed to DbfTableFile.createTable; the property is read as hex, so "30"
	 * gives this default of 48.
	 */
	private short versionNumber = 48;// x30

	/**
	 * Memo block size in bytes, passed to createTable and alterTable.
	 */
	private short blockSize = 64;

	/**
	 * Set only together with versionNumber 4, when the version property reads "DB2K".
	 */
	private boolean db2k = false;

	/**
	 * ANDed with the caller's lock flag when cursors are built, so indices load only when both are
	 * true.
	 */
	private boolean loadIndices = true;

	/**
	 * Passed to DBFIndex.createIndex; only a COMPACTEDINDEX value of "false", in any case, turns
	 * it off.
	 */
	private boolean compactedIndex = true;

	/**
	 * Index type code chosen from the "Default Index Suffix" property, paired with
	 * defaultIndexSuffix when indices are created.
	 */
	private short defaultIndexType = 4;

	private String defaultIndexSuffix = DBFIndex.DEFAULT_EXTENSIONS[4];

	/**
	 * Type code used for incremental indices; handed to every cursor and every table and index
	 * operation below.
	 */
	private short incrementalIndexType = 5;

	/**
	 * Index file extensions from DBFIndex.getDefaultExtensions, shared by all cursors and index
	 * operations of this connection.
	 */
	private String[] indexNames;

	/**
	 * Remote lock proxy; non-null only when the constructor connected one, and cleared again by
	 * close().
	 */
	private FileProxyClient lockFile = null;
	
	private String getDefaultExtension() {
		return defaultExtension;
	}	

	/**
	 *  Construct a new <code>Connection</code> object.
	 */
	public DBFConnection(CacheConfig config, Properties properties,
			TransactionCallback ownerRef) throws SQLException {
		// The superclass constructor must run first, because every step below reads settings
		// through getConfig().
		super(config, properties, ownerRef);
		// Computed before the null check, so it is filled even when no properties are given.
		indexNames = DBFIndex.getDefaultExtensions(properties);
		// Without properties every field keeps its initializer and only the database resolution
		// further down takes place.
		if (properties != null) {
			// The "lockType" text is translated by DbfTableFile.dbfTypeFlagFor and stored in the
			// config's bufferSize field.
			getConfig().bufferSize = DbfTableFile.dbfTypeFlagFor(properties
					.getProperty("lockType"));
			// Deleted rows stay hidden unless "DeletesAreVisible" is set.
			setLongFlag(CacheConfig.getBooleanProperty(properties, "DeletesAreVisible", false));
			String tmpStr = properties.getProperty("DefaultExtension");
			if (null != tmpStr)
				defaultExtension = tmpStr;
			otherExtensions = CacheConfig.getBooleanProperty(properties, "OtherExtensions", false);
			// Two spellings are accepted; "versionNumber" wins when both are present.
			tmpStr = properties.getProperty("versionNumber");
			if (null == tmpStr)
				tmpStr = properties.getProperty("Version Number");
			if (null != tmpStr) {
				// "DB2K" in any case selects version 4 and the db2k flag; anything else is parsed
				// as hex, so "F5" gives 245 and text that is not hex makes Short.parseShort throw
				// NumberFormatException out of the constructor.
				if (tmpStr.length() == 4 && "DB2K".equalsIgnoreCase(tmpStr)) {
					versionNumber = 4;
					db2k = true;
				} else
					versionNumber = Short.parseShort(tmpStr, 16);
			}
			// Two spellings again; "blockSize" is tried first.
			tmpStr = properties.getProperty("blockSize");
			if (null == tmpStr)
				tmpStr = properties.getProperty("BLOCKSIZE");
			if (null != tmpStr) {
				// Small values count 512-byte units. For example, "2" gives 1024 and "32" gives
				// 16384. Larger values are byte counts kept as given.
				blockSize = Short.parseShort(tmpStr, 10);
				// The cut-off is inclusive: "32" is scaled to 16384, while "33" stays a 33-byte
				// block.
				if (blockSize <= 32)
					blockSize *= 512;
			}
			// "ignore" sets config flags to 1 and "repair" to 2; any other value leaves flags as
			// they were.
			tmpStr = properties.getProperty("MissingMemoFile");
			if (null != tmpStr) {
				if (tmpStr.equalsIgnoreCase("ignore"))
					getConfig().flags = 1;
				else if (tmpStr.equalsIgnoreCase("repair"))
					getConfig().flags = 2;
			}
			// Index loading defaults to on.
			loadIndices = CacheConfig.getBooleanProperty(properties, "loadIndices", true);
			// Any value other than "false" keeps compaction on.
			tmpStr = properties.getProperty("COMPACTEDINDEX");
			if ((null != tmpStr) && tmpStr.equalsIgnoreCase("false"))
				compactedIndex = false;
			// The suffix is stored exactly as given, and only the type code is derived from it: an
			// empty string gives 5, known names such as "cdx" give their own code (0 here), and
			// any other suffix gives 6.
			tmpStr = properties.getProperty("Default Index Suffix");
			if (null != tmpStr) {
				defaultIndexSuffix = tmpStr;
				if (tmpStr.length() == 0)
					defaultIndexType = 5;
				else if (tmpStr.equalsIgnoreCase("IDX"))
					defaultIndexType = 4;
				else if (tmpStr.equalsIgnoreCase("CDX"))
					defaultIndexType = 0;
				else if (tmpStr.equalsIgnoreCase("MDX"))
					defaultIndexType = 1;
				else if (tmpStr.equalsIgnoreCase("NDX"))
					defaultIndexType = 3;
				else if (tmpStr.equalsIgnoreCase("NTX"))
					defaultIndexType = 2;
				else
					defaultIndexType = 6;
			}
			// Both an empty value and an unrecognised name leave the incremental type at 5; only
			// NTX, IDX, CDX, MDX and NDX pick another code.
			tmpStr = properties.getProperty("Incremental Index");
			if (null != tmpStr) {
				if (tmpStr.length() == 0) // Default
					incrementalIndexType = 5;
				else if (tmpStr.equalsIgnoreCase("NTX"))
					incrementalIndexType = 2;
				else if (tmpStr.equalsIgnoreCase("IDX"))
					incrementalIndexType = 4;
				else if (tmpStr.equalsIgnoreCase("CDX"))
					incrementalIndexType = 0;
				else if (tmpStr.equalsIgnoreCase("MDX"))
					incrementalIndexType = 1;
				else if (tmpStr.equalsIgnoreCase("NDX"))
					incrementalIndexType = 3;
				else
					incrementalIndexType = 5;
			}
			// A lock proxy is opened only for serverType 5 with a host set; a failed connection is
			// rethrown as an SQLException carrying the IOException.
			if ((config.serverType == 5)
					&& (null != config.host)) {
				try {
					lockFile = new FileProxyClient(config.host, config.port);
				} catch (IOException ioe) {
					throw SQLState.SQLException(null, ioe, 32768);
				}
			}
		}
		// The root is wrapped only after resolveDatabase(config) has run, so the wrap applies to
		// whatever owner is in place at that point.
		resolveDatabase(config);
		// Only a DiskFile root is bound to the proxy, so that later file access on the root goes
		// through the same lock proxy that resolveTable uses for table files.
		if ((null != lockFile) && (config.owner instanceof DiskFile)) {
			config.owner = new BoundFile((DiskFile)config.owner, lockFile);
		}
		// Session list bound to this connection; built last, once all settings are in place.
		session = new RelinkingList(this);
	}
	
	/**
	 *  Close a connection to this database.
	 */
	public void close() throws SQLException {
		// The isClosed test happens before the lock is taken; the close work itself runs under the
		// connection monitor, the same one listTableNames uses.
		if (!isClosed()) {
			synchronized (this) {
				// The superclass is closed before the proxy, so its own cleanup can still reach
				// the proxy.
				super.close();
				if (null != lockFile) {
					try {
						lockFile.close();
					} catch (IOException ioe) {
					}
					// The field is cleared whatever the proxy close did, so a second close leaves
					// the proxy alone.
					lockFile = null;
				}
			}
		}
	}
	
	/**
	 * Builds one key row per input row from the columns named in columnIndices, in that order,
	 * then hands the original rows and the keys to RowSorter.sort with an all-false flag array;
	 * its result is what callers get. For example, mapping {3,1,2} on a getTables row gives the
	 * key [TABLE_TYPE, TABLE_SCHEM, TABLE_NAME].
	 */
	private final static ObjectArrayList selectColumns(ObjectArrayList list, int[] columnIndices, String filePath) throws SQLException {
		if (list.size() <= 1) return list;
		ObjectArrayList ret = new ObjectArrayList(list.size());
		for (int i=0; i<list.size(); i++) {
			Object[] tmp = (Object[])list.get(i);
			Object[] finByteColumn= new Object[columnIndices.length];
			for (int j=0; j<columnIndices.length; j++) {
				// Every index in columnIndices must be inside each row, or an
				// ArrayIndexOutOfBoundsException is raised.
				finByteColumn[j] = tmp[columnIndices[j]];
				if (finByteColumn[j] instanceof String) {
					// String keys lose their quotes and are upper-cased, so "\"Orders\"" and
					// "ORDERS" give the same key.
					finByteColumn[j] = stripQuotes((String)finByteColumn[j]).toUpperCase();
				}
			}
			ret.add((Object) finByteColumn);
		}
		ret=RowSorter.sort(list, new boolean[columnIndices.length], ret, filePath);
		return ret;
	}

	protected String getDriverType() {
		return DBFDriver.getVersion();
	}

	/**
	 * Adds column description rows, built by addColumnInfos in mode 1, for every plain table file
	 * under rootFile whose full file name matches tabName. Directories are listed directly; for a
	 * DBC container the names come from listTableNames.
	 */
	private final static void addMatchingTables(DBFConnection connection, ObjectArrayList ret, VirtualFile rootFile, String cat, String schem, String tabName, String columnName, int fetchSize, CacheConfig config) throws SQLException {
		String[] fileTableNames = listTableNames(connection, rootFile);
		// A null list, for a vanished path or a failed DBC query, just contributes nothing.
		if (null == fileTableNames) // File might have been deleted untl now
			return;
		VirtualFile parentDirFile;
		// Tables of a DBC are stored next to the container file, so names are resolved against its
		// parent directory.
		if (!rootFile.isDirectory())
			parentDirFile = rootFile.getParent();
		else
			parentDirFile = rootFile;
		for (int i = 0; i < fileTableNames.length; i++) {
			VirtualFile tabFile = parentDirFile.getChild(fileTableNames[i]);
			if (!tabFile.isPlainFile())
				continue;
			String name = tabFile.getName();
			// The pattern includes the extension (for example "%.DBF"), so it is tested against
			// the full name, while the base name is what gets reported as the table.
			if (!matchesPattern(name, tabName))
				continue;
			addColumnInfos(1, ret, connection, tabFile, cat, schem, tabFile.getBaseName(),
					columnName);
		}
	}

	/**
	 * Gathers column rows for getColumns: first the tables right in the catalog directory,
	 * reported with a null schema, then the tables of every subdirectory or DBC container whose
	 * path tag matches the schema pattern.
	 */
	private final static ObjectArrayList listMatchingTables(DBFConnection connection, VirtualFile rootFile, String cat, String schem, String tabName, String columnName, int fetchSize, CacheConfig config) throws SQLException {
		VirtualFile catDir = resolveChild(rootFile, cat);
		ObjectArrayList ret = new ObjectArrayList(40);
		// Top-level tables belong to no schema and are listed only when the schema pattern accepts
		// an empty name.
		if (matchesPattern("", schem))
			addMatchingTables(connection, ret, catDir, cat, null,
					tabName, columnName, fetchSize, config);
		// Schema scanning is skipped for a null or empty pattern.
		if ((null != schem) && (schem.length() > 0)) {
			ObjectArrayList files = new ObjectArrayList(10);
			ObjectArrayList tags = new ObjectArrayList(10);
			collectSubTables(connection, files, tags, null, catDir, schem,
					config.bufferSize, config.charSet);
			for (int i = 0; i < files.size(); i++) {
				addMatchingTables(connection, ret, (VirtualFile) files
						.get(i), cat, (String) tags.get(i), tabName,
						columnName, fetchSize, config);
			}
		}
		return ret;
	}

	/**
	 * Adds one getTables row of ten columns for each plain file under rootFile whose full name
	 * matches tabFirstName; the row reports the base name and the given schema and type.
	 */
	private final static void addTableDescriptor(DBFConnection connection, ObjectArrayList ret, VirtualFile rootFile, String cat, String schem, String tabFirstName, String tableType, String partialResult) throws SQLException {
		String[] fileNames = listTableNames(connection, rootFile);
		if (null == fileNames) // File might have been deleted untl now
			return;
		VirtualFile parentDirFile;
		if (!rootFile.isDirectory())
			parentDirFile = rootFile.getParent();
		else
			parentDirFile = rootFile;
		for (int i = 0; i < fileNames.length; i++) {
			VirtualFile tabFile = parentDirFile.getChild(fileNames[i]);
			if (!tabFile.isPlainFile())
				continue;
			String name = tabFile.getName();
			if (!matchesPattern(name, tabFirstName))
				continue;
			String tab = tabFile.getBaseName();
			Object[] tmp = new Object[10];
			tmp[0] = cat;// TABLE_CAT
			tmp[1] = schem; // TABLE_SCHEM
			tmp[2] = tab;// TABLE_NAME
			tmp[3] = tableType; // TABLE_TYPE
			// REMARKS repeats the table name.
			tmp[4] = tab; // REMARKS
			tmp[5] = null; // TYPE_CAT
			tmp[6] = null; // TYPE_SCHEM
			tmp[7] = null; // TYPE_NAME
			tmp[8] = null; // SELF_REFERENCING_COL_NAME
			tmp[9] = null; // REF_GENERATION
			ret.add((Object) tmp);
		}
	}

	/**
	 * Walks rootFile recursively and records every subdirectory and DBC container whose path tag
	 * matches the pattern, storing the file in ret and its tag at the same position in tags. Tags
	 * join parent and child with '/', so dir "sales" holding "east" yields "SALES" and
	 * "SALES/EAST".
	 */
	private final static void collectSubTables(DBFConnection connection, ObjectArrayList ret, ObjectArrayList tags, 
			String parentDirName, VirtualFile rootFile, String parentDirLastName, int fetchSize, String partialResult) throws SQLException {
		String[] dirNames = rootFile.list();
		if (null == dirNames) // File might have been deleted untl now
			return;
		for (int i = 0; i < dirNames.length; i++) {
			VirtualFile sFile = rootFile.getChild(dirNames[i]);
			if (sFile.isDirectory()) {
				// Directory tags are upper-cased; DBC tags further down keep the file's base name
				// as it is.
				String sig = sFile.getName().toUpperCase();
				if (parentDirName != null)
					sig = parentDirName + '/' + sig;
				if (matchesPattern(sig, parentDirLastName)) {
					ret.add(sFile);
					tags.add(sig);
				}
				// The walk goes into every subdirectory, matched or not, so a pattern such as
				// "%/EAST" can still find nested schemas.
				collectSubTables(connection, ret, tags, sig, sFile,
						parentDirLastName, fetchSize, partialResult);
			} else if (sFile.isPlainFile()) {
				// DBC containers are recorded but not descended into; their tables are listed
				// later through listTableNames.
				if (isDbcContainer(connection, sFile, fetchSize)) {
					String sig = sFile.getBaseName();
					if (parentDirName != null)
						sig = parentDirName + '/' + sig;
					if (matchesPattern(sig, parentDirLastName)) {
						ret.add(sFile);
						tags.add(sig);
					}
				}
			}
		} // End for
	}

	/**
	 * Same layout as listMatchingTables but produces getTables rows; a type filter that lacks
	 * "TABLE" gives an empty list, and a null filter accepts everything.
	 */
	private final static ObjectArrayList listTablesOfType(DBFConnection connection, VirtualFile rootFile, String catName, String schemaName, String parentDirLastName, String[] tableType, String partialResult) throws SQLException {
		if ((null != tableType)
				&& (ArrayUtil.indexOf(tableType, "TABLE") < 0))
			return new ObjectArrayList(0);
		
		VirtualFile catDir = resolveChild(rootFile, catName);
		ObjectArrayList ret = new ObjectArrayList(40);
		// Top-level tables are reported with a null schema when the pattern accepts an empty name.
		if (matchesPattern("", schemaName))
			addTableDescriptor(connection, ret, catDir, catName, null, parentDirLastName,
					"TABLE", partialResult);
		if ((null != schemaName) && (schemaName.length() > 0)) {
			ObjectArrayList files = new ObjectArrayList(10);
			ObjectArrayList tags = new ObjectArrayList(10);
			// Nested schema tables carry their path tag, such as "SALES/EAST", as TABLE_SCHEM.
			collectSubTables(connection, files, tags, null, catDir, schemaName, connection.getDefaultFetchSize(), partialResult);
			for (int i = 0; i < files.size(); i++) {
				String tag = (String) tags.get(i);
				addTableDescriptor(connection, ret, (VirtualFile) files.get(i),
						catName, tag, parentDirLastName, "TABLE", partialResult);
			}
		}
		return ret;
	}
	
	/**
	 * The table pattern is completed with the default extension: null or empty becomes "%.DBF",
	 * "cust" becomes "cust.DBF", and "cust.dbf" is kept, since the test ignores case.
	 */
	protected ObjectArrayList getTables(String catalog, String schema, String tableNamePattern, String[] types, String cfgString) throws SQLException {
		String cat = stripQuotes(catalog);
		String schem = stripQuotes(schema);
		String tableName = stripQuotes(tableNamePattern);
		if ((null == tableName) || (tableName.length() == 0))
			tableName = "%." + getDefaultExtension();
		else if (!tableName.toUpperCase().endsWith(("." + getDefaultExtension()).toUpperCase()))
			tableName += "." + getDefaultExtension();
		int NAME = 1;
		int TYPE = 3;
		int RESULT = 2;
		// Positions 3, 1, 2 of the addTableDescriptor rows are TABLE_TYPE, TABLE_SCHEM and
		// TABLE_NAME, regardless of the local variable names.
		int columnMapping[] = { TYPE, NAME, RESULT };
		ObjectArrayList ret = selectColumns(
				listTablesOfType(this, getConfig().owner, cat, schem, tableName, types, cfgString), columnMapping, getDatabasePath());
		return ret;
	}

	/**
	 * Catalog, schema and table names are unquoted, but the column name pattern is passed on as
	 * given.
	 */
	protected ObjectArrayList getColumns(String cat, String schem, String tabName, String name) throws SQLException {
		cat = stripQuotes(cat);
		schem = stripQuotes(schem);
		tabName = stripQuotes(tabName);
		int TABLE = 1;
		int ROW = 2;
		int LABEL = 16;
		// Same extension completion as getTables, for example "orders" becomes "orders.DBF".
		if ((null == tabName) || (tabName.length() == 0))
			tabName = "%." + getDefaultExtension();
		else if (!tabName.toUpperCase().endsWith(("." + getDefaultExtension()).toUpperCase()))
			tabName += "." + getDefaultExtension();
		// Key positions 1, 2 and 16 of the rows built by addColumnInfos.
		int columnMapping[] = { TABLE, ROW, LABEL };
		ObjectArrayList ret=listMatchingTables(this, getConfig().owner, cat, schem, tabName, name, getDefaultFetchSize(), getConfig());
		ret=selectColumns(ret, columnMapping, getDatabasePath());
		return ret;
	}
	
	/**
	 * Looks up one exact table, not a pattern: catalog and schema are resolved as nested paths,
	 * and a schema that is not a directory, such as a DBC file, falls back to its parent.
	 */
	protected ObjectArrayList getColumnPrivileges(String catalog, String schema,
			String tableName, String cfgString) throws SQLException {
		String cat = stripQuotes(catalog);
		String schem = stripQuotes(schema);
		String sTable = stripQuotes(tableName);
		VirtualFile rootDir = resolveChild(resolveChild(getConfig().owner, cat),
				schem);
		if (!rootDir.isDirectory())
			rootDir = rootDir.getParent();
		VirtualFile dbfFile = rootDir.getChild(sTable + "."
				+ getDefaultExtension());
		// A table that doesn't exist as a plain file yields an empty list rather than an error.
		if (!dbfFile.isPlainFile())
			return new ObjectArrayList(0);
		ObjectArrayList ret = new ObjectArrayList(40);
		// Mode 2 of addColumnInfos, with cfgString used as the column name filter.
		addColumnInfos(2, ret, this, dbfFile, cat, schem, dbfFile
				.getBaseName(), cfgString);
		
		// Positions 3 and 6 are COLUMN_NAME and PRIVILEGE in the JDBC getColumnPrivileges layout.
		int[] colmap={
			3,
			6
		};
		ret.findIndexes(colmap, getDatabasePath());
		return ret;
	}

	/**
	 * Collects every directory and DBC container below the root, keyed on TABLE_SCHEM, then puts a
	 * quoted dot row in front of the result.
	 */
	protected ObjectArrayList getSchemas() throws SQLException {
		int TABLE_SCHEM = 0;
		ObjectArrayList ret = new ObjectArrayList(20);
		collectSchemas(ret, getConfig().owner, null, getDefaultFetchSize());
		int[] columnMapping = { TABLE_SCHEM };
		ret=selectColumns(ret, columnMapping, getDatabasePath());
		
		Object[] row = new Object[1];
		row[0] = "\".\"";
		// The row is added after the key step, so it stays first.
		ret.insert(0, row);
		return ret;
	}

	/**
	 * Adds one single-column row per subdirectory, recursing into each, and one per DBC file. Here
	 * names keep their case and a DBC row keeps its extension, for example "Data/Shop.dbc".
	 */
	private void collectSchemas(ObjectArrayList ret, VirtualFile rootFile, String parentDirName, int fetchSize) throws SQLException {
		if (rootFile == null)
			return;
		String[] dirNames = rootFile.list();
		if (null == dirNames) // File might have been deleted untl now
			return;
		for (int i = 0; i < dirNames.length; i++) {
			VirtualFile sFile = rootFile.getChild(dirNames[i]);
			if (sFile.isDirectory()) {
				String sig = sFile.getName();
				if (parentDirName != null)
					sig = parentDirName + '/' + sig;
				Object[] tmp = new Object[1];
				tmp[0] = sig;
				ret.add((Object) tmp);
				collectSchemas(ret, sFile, sig, fetchSize);
			} else if (sFile.isPlainFile()) {
				if ("DBC".equalsIgnoreCase(sFile.getExtension())) {
					String sig = sFile.getName();
					if (parentDirName != null)
						sig = parentDirName + '/' + sig;
					Object[] tmp = new Object[1];
					tmp[0] = sig;
					ret.add((Object) tmp);
				}
			}
		}
	}
	
	/**
	 * Builds the getTypeInfo rows with the 18 columns of the JDBC layout, from TYPE_NAME to
	 * NUM_PREC_RADIX; LOCAL_TYPE_NAME (index 12) names the DBF field type. The initial capacity of
	 * 14 is only a hint; seventeen rows are added.
	 */
	protected ObjectArrayList getTypeInfo() throws SQLException {
		ObjectArrayList ret = new ObjectArrayList(14);

		Object[] tmp = new Object[18];
		// Each row is added before it is filled, which works because the list keeps the array
		// reference.
		ret.add((Object) tmp);
		
		tmp[0] = "BIT";
		tmp[1] = new Short((short) Types.BIT);
		tmp[2] = ValueConverter.boxInt(1);
		tmp[3] = null;
		tmp[4] = null;
		tmp[5] = null;
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.FALSE;
		tmp[8] = new Short((short) DatabaseMetaData.typePredBasic);
		tmp[9] = null;
		tmp[10] = Boolean.FALSE;
		tmp[11] = null;
		tmp[12] = "Logical ('L')";
		tmp[13] = new Short((short) 0);
		tmp[14] = new Short((short) 0);
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;
		
		tmp = new Object[18];
		ret.add((Object) tmp);
		
		tmp[0] = "BOOLEAN";
		tmp[1] = new Short((short) Types.BOOLEAN);
		tmp[2] = ValueConverter.boxInt(1);
		tmp[3] = null;
		tmp[4] = null;
		tmp[5] = null;
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.FALSE;
		tmp[8] = new Short((short) DatabaseMetaData.typePredBasic);
		tmp[9] = null;
		tmp[10] = Boolean.FALSE;
		tmp[11] = null;
		tmp[12] = "Logical ('L')";
		tmp[13] = new Short((short) 0);
		tmp[14] = new Short((short) 0);
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);

		// BLOB and JAVA_OBJECT below both describe the General field and both report a precision
		// of Integer.MAX_VALUE.
		tmp[0] = "BLOB";
		tmp[1] = new Short((short) Types.BLOB);
		tmp[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
		tmp[3] = null;
		tmp[4] = null;
		tmp[5] = null;
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.TRUE;
		tmp[8] = new Short((short) DatabaseMetaData.typePredNone);
		tmp[9] = null;
		tmp[10] = Boolean.FALSE;
		tmp[11] = null;
		tmp[12] = "General ('G')";
		tmp[13] = null;
		tmp[14] = null;
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "JAVA_OBJECT";
		tmp[1] = new Short((short) Types.JAVA_OBJECT);
		tmp[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
		tmp[3] = null;
		tmp[4] = null;
		tmp[5] = null;
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.TRUE;
		tmp[8] = new Short((short) DatabaseMetaData.typePredNone);
		tmp[9] = null;
		tmp[10] = Boolean.FALSE;
		tmp[11] = null;
		tmp[12] = "General ('G')";
		tmp[13] = null;
		tmp[14] = null;
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;
		
		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "CLOB";
		tmp[1] = new Short((short) Types.CLOB);
		tmp[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
		tmp[3] = "'";
		tmp[4] = "'";
		tmp[5] = null;
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.TRUE;
		tmp[8] = new Short((short) DatabaseMetaData.typeSearchable);
		tmp[9] = null;
		tmp[10] = Boolean.FALSE;
		tmp[11] = null;
		tmp[12] = "Memo ('M')";
		tmp[13] = null;
		tmp[14] = null;
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "CHAR";
		tmp[1] = new Short((short) Types.CHAR);
		// Character fields are limited to 254 characters, the same limit that VARCHAR, VARBINARY
		// and BINARY report.
		tmp[2] = ValueConverter.boxInt(254);
		tmp[3] = "'";
		tmp[4] = "'";
		tmp[5] = "max length";
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.TRUE;
		tmp[8] = new Short((short) DatabaseMetaData.typeSearchable);
		tmp[9] = null;
		tmp[10] = Boolean.FALSE;
		tmp[11] = null;
		tmp[12] = "Character column with width n ('C')";
		tmp[13] = null;
		tmp[14] = null;
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "VARCHAR";
		tmp[1] = new Short((short) Types.VARCHAR);
		tmp[2] = ValueConverter.boxInt(254);
		tmp[3] = "'";
		tmp[4] = "'";
		tmp[5] = "max length";
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.TRUE;
		tmp[8] = new Short((short) DatabaseMetaData.typeSearchable);
		tmp[9] = null;
		tmp[10] = Boolean.FALSE;
		tmp[11] = null;
		tmp[12] = "Character column with width n ('C')";
		tmp[13] = null;
		tmp[14] = null;
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "FLOAT";
		// Reported under the name FLOAT, but with Types.DOUBLE as its JDBC code.
		tmp[1] = new Short((short) Types.DOUBLE);
		tmp[2] = ValueConverter.boxInt(15);
		tmp[3] = null;
		tmp[4] = null;
		tmp[5] = null;
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.FALSE;
		tmp[8] = new Short((short) DatabaseMetaData.typePredBasic);
		tmp[9] = Boolean.FALSE;
		tmp[10] = Boolean.FALSE;
		tmp[11] = Boolean.FALSE;
		tmp[12] = "Double ('B')";
		tmp[13] = null;
		tmp[14] = null;
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "NUMERIC";
		tmp[1] = new Short((short) Types.NUMERIC);
		tmp[2] = ValueConverter.boxInt(18);
		tmp[3] = null;
		tmp[4] = null;
		tmp[5] = "precision,scale";
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.FALSE;
		tmp[8] = new Short((short) DatabaseMetaData.typePredBasic);
		tmp[9] = Boolean.FALSE;
		tmp[10] = Boolean.FALSE;
		tmp[11] = Boolean.FALSE;
		tmp[12] = "Numeric column of width n with d decimal places ('N')";
		tmp[13] = new Short((short) 0);
		tmp[14] = new Short((short) 18);
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "DECIMAL";
		tmp[1] = new Short((short) Types.DECIMAL);
		tmp[2] = ValueConverter.boxInt(18);
		tmp[3] = null;
		tmp[4] = null;
		tmp[5] = "precision,scale";
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.FALSE;
		tmp[8] = new Short((short) DatabaseMetaData.typePredBasic);
		tmp[9] = Boolean.FALSE;
		tmp[10] = Boolean.FALSE;
		tmp[11] = Boolean.FALSE;
		tmp[12] = "Floating numeric column of  width n with d decimal places ('F')";
		tmp[13] = new Short((short) 0);
		tmp[14] = new Short((short) 18);
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);
		
		// Currency has fixed precision and scale (index 10 TRUE) and a scale of exactly 4, both
		// minimum and maximum.
		tmp[0] = "OTHER (Currency)";
		tmp[1] = new Short((short) Types.OTHER);
		tmp[2] = ValueConverter.boxInt(15);
		tmp[3] = null;
		tmp[4] = null;
		tmp[5] = null;
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.FALSE;
		tmp[8] = new Short((short) DatabaseMetaData.typePredBasic);
		tmp[9] = Boolean.FALSE;
		tmp[10] = Boolean.TRUE;
		tmp[11] = Boolean.FALSE;
		tmp[12] = "Currency ('Y')";
		tmp[13] = new Short((short) 4);
		tmp[14] = new Short((short) 4);
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;
		
		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "INTEGER";
		tmp[1] = new Short((short) Types.INTEGER);
		tmp[2] = ValueConverter.boxInt(10);
		tmp[3] = null;
		tmp[4] = null;
		tmp[5] = null;
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.FALSE;
		tmp[8] = new Short((short) DatabaseMetaData.typePredBasic);
		tmp[9] = Boolean.FALSE;
		tmp[10] = Boolean.FALSE;
		tmp[11] = Boolean.FALSE;
		tmp[12] = "Integer ('I')";
		tmp[13] = new Short((short) 0);
		tmp[14] = new Short((short) 0);
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "DATE";
		tmp[1] = new Short((short) Types.DATE);
		tmp[2] = ValueConverter.boxInt(10);
		// DATE and TIMESTAMP literals are wrapped in braces instead of quotes.
		tmp[3] = "{";
		tmp[4] = "}";
		tmp[5] = null;
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.FALSE;
		tmp[8] = new Short((short) DatabaseMetaData.typePredBasic);
		tmp[9] = null;
		tmp[10] = Boolean.FALSE;
		tmp[11] = null;
		tmp[12] = "Date ('D')";
		tmp[13] = null;
		tmp[14] = null;
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "TIMESTAMP";
		tmp[1] = new Short((short) Types.TIMESTAMP);
		tmp[2] = ValueConverter.boxInt(19);
		tmp[3] = "{";
		tmp[4] = "}";
		tmp[5] = null;
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.FALSE;
		tmp[8] = new Short((short) DatabaseMetaData.typePredBasic);
		tmp[9] = null;
		tmp[10] = Boolean.FALSE;
		tmp[11] = null;
		tmp[12] = "DateTime ('T')";
		tmp[13] = new Short((short) 0);
		tmp[14] = new Short((short) 0);
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "LONGVARBINARY";
		tmp[1] = new Short((short) Types.LONGVARBINARY);
		tmp[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
		tmp[3] = null;
		tmp[4] = null;
		tmp[5] = null;
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.TRUE;
		tmp[8] = new Short((short) DatabaseMetaData.typePredNone);
		tmp[9] = null;
		tmp[10] = Boolean.FALSE;
		tmp[11] = null;
		tmp[12] = "Binary Large Object";
		tmp[13] = null;
		tmp[14] = null;
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "VARBINARY";
		tmp[1] = new Short((short) Types.VARBINARY);
		tmp[2] = ValueConverter.boxInt(254);
		tmp[3] = "'";
		tmp[4] = "'";
		tmp[5] = "prefer length";
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.TRUE;
		tmp[8] = new Short((short) DatabaseMetaData.typeSearchable);
		tmp[9] = null;
		tmp[10] = Boolean.FALSE;
		tmp[11] = null;
		tmp[12] = "Binary column of width n";
		tmp[13] = null;
		tmp[14] = null;
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;

		tmp = new Object[18];
		ret.add((Object) tmp);

		tmp[0] = "BINARY";
		tmp[1] = new Short((short) Types.BINARY);
		tmp[2] = ValueConverter.boxInt(254);
		tmp[3] = "'";
		tmp[4] = "'";
		tmp[5] = "prefer length";
		tmp[6] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
		tmp[7] = Boolean.TRUE;
		tmp[8] = new Short((short) DatabaseMetaData.typeSearchable);
		tmp[9] = null;
		tmp[10] = Boolean.FALSE;
		tmp[11] = null;
		tmp[12] = "Binary column of width n";
		tmp[13] = null;
		tmp[14] = null;
		tmp[15] = null;
		tmp[16] = null;
		tmp[17] = null;
		return ret;
	}
	
	/**
	 * Resolves the table like getColumnPrivileges, but builds the file through getChild with the
	 * default extension as a separate argument; getTableIndexInfo runs in mode 3 and receives the
	 * unique flag.
	 */
	protected ObjectArrayList getIndexInfo(String catalog, String schema,
			String tableName, boolean unique, boolean approximate)
			throws SQLException {
		String cat = stripQuotes(catalog);
		String schem = stripQuotes(schema);
		String sTable = stripQuotes(tableName);
		VirtualFile rootDir = resolveChild(resolveChild(getConfig().owner, cat),
				schem);
		if (!rootDir.isDirectory())
			rootDir = rootDir.getParent();
		VirtualFile tableFile = rootDir.getChild(sTable, getDefaultExtension());
		ObjectArrayList ret = getTableIndexInfo(3, unique, this, tableFile, cat,
				schem, sTable);

		// Overwrites the first three columns of each row with the names the caller used, after
		// unquoting.
		for (int i = 0; i < ret.size(); i++) {
			Object[] uk = (Object[]) ret.get(i);
			uk[0] = cat; // TABLE_CAT
			uk[1] = schem; // TABLE_SCHEM
			uk[2] = sTable; // TABLE_NAME
		}
		
		// Positions 3, 6, 5, 7 are NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION in the JDBC
		// getIndexInfo layout.
		int[] colmap={
				3,
				6,
				5,
				7
			};
		ret.findIndexes(colmap, getDatabasePath());
		return ret;
	}
	
	/**
	 * Chooses a row identifier from the primary key rows. With no key, the single row from
	 * getRowIdColumn is used when there is one. Otherwise a key column is taken when there are at
	 * most two key rows or when it is "_rowid_": keys (A, B) give both columns, while keys (A, B,
	 * C) give nothing unless one of them is "_rowid_".
	 */
	protected ObjectArrayList getBestRowIdentifier(String catalog,
			String schema, String table, int scope, boolean nullable)
			throws SQLException {
		ObjectArrayList ret;
		ObjectArrayList idRows = getPrimaryKeys(catalog, schema, table, null);
		ret = new ObjectArrayList();
		if (idRows.size() == 0) {
			Object[] idRow = getRowIdColumn(catalog, schema, table);
			if (null != idRow)
				ret.add((Object) idRow);
		} else {
			for (int i = 0; i < idRows.size(); i++) {
				Object[] idRow = (Object[]) idRows.get(i); // Grab the best column
				if ((idRows.size() <= 2) || ("_rowid_".equals(idRow[3]))) {
					Object[] tmp = new Object[8];
					tmp[1] = idRow[3]; //COLUMN_NAME
					// The physical row id is reported as a temporary pseudo column; real key
					// columns are reported as transaction-scoped, non-pseudo columns.
					if ("_rowid_".equals(tmp[1])) { // Use the physical RowID if possible
						tmp[0] = new Short((short) DatabaseMetaData.bestRowTemporary);
						tmp[7] = new Short((short) DatabaseMetaData.bestRowPseudo);
					} else {
						tmp[0] = new Short((short) DatabaseMetaData.bestRowTransaction);
						tmp[7] = new Short((short) DatabaseMetaData.bestRowNotPseudo);
					}
					ObjectArrayList cols = getColumns(catalog, schema, table, (String) tmp[1]);
					// The candidate is kept only when exactly one column row matches, and its type
					// and size fields fill DATA_TYPE through DECIMAL_DIGITS.
					if (cols.size() == 1) { // Get more information if available
						Object[] fid = (Object[]) cols.get(0);
						tmp[2] = fid[4]; // DATA_TYPE
						tmp[3] = fid[5]; // TYPE_NAME
						tmp[4] = fid[6]; // COLUMN_SIZE
						tmp[5] = fid[7]; // BUFFER_LENGTH
						tmp[6] = fid[8]; // DECIMAL_DIGITS
						ret.add((Object) tmp);
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 *  Not supported; always returns an empty list.
	 */
	protected ObjectArrayList getAttributes(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 *  Not supported; always returns an empty list.
	 */
	protected ObjectArrayList getSuperTypes(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		return new ObjectArrayList(0);
	}
	
	/**
	 *  Not supported; always returns an empty list.
	 */
	protected ObjectArrayList getSuperTables(String catalog, String table, String columnNamePattern) throws SQLException {
		return new ObjectArrayList(0);
	}
	
	/**
	 * Resolves the table like getIndexInfo and runs getTableIndexInfo in mode 4 with unique set;
	 * the first three columns are then replaced with the caller's unquoted names.
	 */
	protected ObjectArrayList getPrimaryKeys(String catalog, String schema, String table, String orderby) throws SQLException {
		String cat = stripQuotes(catalog);
		String schem = stripQuotes(schema);
		String sTable = stripQuotes(table);
		VirtualFile rootDir = resolveChild(resolveChild(getConfig().owner, cat),
				schem);
		if (!rootDir.isDirectory())
			rootDir = rootDir.getParent();
		VirtualFile tableFile = rootDir.getChild(sTable, getDefaultExtension());
		ObjectArrayList ret = getTableIndexInfo(4, true, this, tableFile, cat,
				schem, sTable);
		
		for (int i = 0; i < ret.size(); i++) {
			Object[] uk = (Object[]) ret.get(i);
			uk[0] = cat; // TABLE_CAT
			uk[1] = schem; // TABLE_SCHEM
			uk[2] = sTable; // TABLE_NAME
		}
		// Position 3 is COLUMN_NAME, the column getBestRowIdentifier reads from these rows.
		int[] colmap={
			3,
			};
		ret.findIndexes(colmap, getDatabasePath());
		return ret;
	}

	/**
	 *  Not supported; always returns an empty list.
	 */
	protected ObjectArrayList getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 *  Not supported; always returns an empty list.
	 */
	protected ObjectArrayList getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return new ObjectArrayList(0);
	}
	
	/**
	 *  Not supported; always returns an empty list.
	 */
	protected ObjectArrayList getVersionColumns(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 *  Not supported; always returns an empty list.
	 */
	protected ObjectArrayList getCatalogs() throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 *  Not supported; always returns an empty list.
	 */
	protected ObjectArrayList getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 *  Not supported; always returns an empty list.
	 */
	protected ObjectArrayList getCrossReference(String primaryCatalog, String primarySchema, String primaryTable) throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 * Lists the table files of a directory, or of the tables registered in a
	 * DBC container; returns null on any failure.
	 */
	private final static String[] listTableNames(DBFConnection connection, VirtualFile rootFile) throws SQLException {
		// A directory returns its raw entry list, non-table files included; callers filter by
		// pattern and isPlainFile.
		if (null == rootFile)
			return null;
		if (rootFile.isDirectory())
			return rootFile.list();
		ResultSet resultView = null;
		Statement stmt = null;
		try {
			String alias = rootFile.getCanonicalPath();
			// The canonical path is quoted as an identifier: "/data/shop.dbc" becomes
			// "\"/data/shop.dbc\"", and a path that already holds a double quote is wrapped in
			// brackets instead.
			if (alias.indexOf('"') < 0)
				alias = '"' + alias + '"';
			else
				alias = '[' + alias + ']';
			stmt = connection.createStatement();
			// The query briefly changes the connection's catalog and otherExtensions, so it runs
			// under the connection monitor; both are restored in finally even when the query
			// throws.
			synchronized (connection) {
				boolean otherExtts = connection.otherExtensions;
				String cat = connection.getCatalog();
				try {
					if (null != cat)
						connection.setCatalog(null);
					if (otherExtts == false)
						connection.otherExtensions = true;
					resultView = stmt
							.executeQuery("SELECT OBJECTNAME FROM "
									+ alias
									+ " where ObjectType='Table' and deleted()=false");
				} finally {
					if (null != cat)
						connection.setCatalog(cat);
					if (otherExtts == false)
						connection.otherExtensions = false;
				}
			}
			// The result is read after the lock is released, one OBJECTNAME per row.
			ArrayBase tmpString = new RecordList();
			while (resultView.next())
				tmpString.add(resultView.getString(1));
			String[] data = new String[tmpString.size()];
			for (int i = 0; i < data.length; i++) {
				// Each object name becomes a file next to the container with the default
				// extension, for example "orders" becomes "orders.DBF"; only the file name is
				// returned, so callers resolve it against the container's parent.
				VirtualFile tmp = rootFile.getSibling((String) tmpString.get(i),
						connection.getDefaultExtension());
				data[i] = tmp.getName();
			}

			return data;
		} catch (Exception e) {
		} finally {
			try {
				if (resultView != null)
					resultView.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}
		// Reached after any exception, so callers treat a failed DBC query like a missing path.
		return null;
	}

	protected VirtualFile openCatalogFor(TableInfo tabInfo)
			throws SQLException {
		// A name given as schema plus the default extension is joined back
		// into a single table name
		if ((null != tabInfo.getSchema())
				&& (tabInfo.getTable().equalsIgnoreCase(defaultExtension))) {
			// For example schema "cust" with table "DBF" becomes table "cust.DBF" with no schema.
			tabInfo.setTable(tabInfo.getSchema() + "." + tabInfo.getTable());
			tabInfo.setSchema(null);
		}
		VirtualFile table = getTableFile(tabInfo);
		// Only a valid path that isn't a plain file is rejected; an invalid path is handed back
		// without an error.
		if (!table.isPlainFile() && table.isValid()) {
			throw SQLState.SQLException("Table " + table + " doesn't exist.",
					212992);
		}
		return table;
	}

	/**
	 * Builds a DbfCursor for a resolved table file, passing this connection's fetch size, config
	 * and index settings; indices load only when lockit and loadIndices are both true.
	 */
	protected AbstractTable2 newTableHandler(
			TransactionContext dofReadonly_DBFTable, VirtualFile src,
			TableInfo info, int rowId, int resultSetConcurrency, boolean lockit)
			throws SQLException {
		return new DbfCursor(dofReadonly_DBFTable, src, info, rowId,
				getDefaultFetchSize(), getConfig(), resultSetConcurrency,
				indexNames, incrementalIndexType, lockit && loadIndices);
	}
	
	protected AbstractResultSetImpl newSessionHandler(
			BaseStatement dofReadonly_DBFTable, String src, int rowId,
			int resultSetConcurrency, boolean lockit) throws SQLException {
		// The statement must be a QueryResultSet, or the cast throws ClassCastException.
		return new DbfCursor((QueryResultSet) dofReadonly_DBFTable, src, rowId,
				getDefaultFetchSize(), getConfig(), resultSetConcurrency,
				indexNames, incrementalIndexType, lockit && loadIndices);
	}
	
	/**
	 * The default extension is passed twice, once as the DBC table extension and once as the DBF
	 * extension.
	 */
	private VirtualFile getTableFile(TableInfo tabInfo)
			throws SQLException {
		return resolveTable(this, getConfig().owner, tabInfo,
				defaultExtension, getDefaultExtension(), otherExtensions,
				getDefaultFetchSize());
	}
	
	/**
	 * Resolves the table through resolveTableFile. If that isn't a plain file and its parent is
	 * not a directory, the parent is treated as a DBC container: a parent "shop" that isn't itself
	 * a plain DBC file is replaced by its sibling "shop.DBC", and when that exists the table
	 * becomes a sibling of the container with dbcExtension, tied to it through setParentObject.
	 */
	private final static VirtualFile resolveTable(DBFConnection connection, VirtualFile rootFile, TableInfo tabInfo, String dbcExtension, String dbfExtension, boolean otherExtensions, int fetchSize) throws SQLException {
		VirtualFile table = resolveTableFile(connection, rootFile, tabInfo,
				dbfExtension, otherExtensions);
		if (!table.isPlainFile()) {
			VirtualFile alternateCat = table.getParent();
			if ((null != alternateCat) && !alternateCat.isDirectory()) {
				// Try to interpret the file as a table inside a DBC.
				String tabName = table.getName();
				// Construct the DBC part
				if ((!alternateCat.isPlainFile())
						&& !"DBC".equalsIgnoreCase(alternateCat.getExtension()))
					alternateCat = alternateCat.getSibling(alternateCat
							.getBaseName(), "DBC");
				if (alternateCat.isPlainFile()
						 && "DBC".equalsIgnoreCase(alternateCat.getExtension())) {
					VirtualFile alias = alternateCat.getSibling(tabName,
							dbcExtension);
					alias.setParentObject(alternateCat);
					table = alias;
				}
			}
		}
		// The proxy wrap comes last, so tables found inside a DBC are bound to the lock proxy too.
		if ((null != connection.lockFile)
				&& (table instanceof DiskFile)) {
			table = new BoundFile((DiskFile)table,
					connection.lockFile);
		}
		return table;
	}
	
	/**
	 * With otherExtensions on, a schema that is not an existing directory under the root is folded
	 * into the file name, so schema "cust" with table "txt" becomes table "cust.txt". The resolved
	 * file and stream then go to DbfTableFile.createTableFromStream.
	 */
	protected int writeStream(boolean preserve_case, TableInfo info,
			InputStream is) throws SQLException {
		if (otherExtensions
				&& (info.getSchema() != null)
				&& !getConfig().owner.getChild(info.getSchema())
						.isDirectory()) {
			info.setTable(info.getSchema() + "." + info.getTable());
			info.setSchema(null);
		}
		VirtualFile table = getTableFile(info);
		return DbfTableFile.createTableFromStream(preserve_case, table, is,
				getDefaultFetchSize(), getConfig());
	}

	// Create table
	protected int collectIndexes(boolean preserveCase, TableInfo info,
			ObjectArrayList columns, int keys[][]) throws SQLException {
		// Same schema folding as writeStream, applied before the table file is created.
		if (otherExtensions
				&& (info.getSchema() != null)
				&& !getConfig().owner.getChild(info.getSchema())
						.isDirectory()) {
			info.setTable(info.getSchema() + "." + info.getTable());
			info.setSchema(null);
		}
		VirtualFile table = getTableFile(info);
		// The file is created first with this connection's version, block size and db2k flag; keys
		// are added afterwards by a separate statement.
		int ret = DbfTableFile.createTable(preserveCase, table, columns,
				versionNumber, blockSize, db2k, getDefaultFetchSize(), getConfig());
		ObjectArrayList primaryKeys = null;
		// keys[0] holds primary key column positions and keys[1] unique column positions, each
		// looked up in columns and named by getTypeName(); a non-null keys array must have at
		// least two entries.
		if ((null != keys) && (null != keys[0])) {
			primaryKeys = new ObjectArrayList(keys[0].length);
			for (int i = 0; i < keys[0].length; i++)
				primaryKeys.add(((ColumnBase) columns.get(keys[0][i]))
						.getTypeName());
		}
		ObjectArrayList uniqueKeys = null;
		if ((null != keys) && (null != keys[1])) {
			uniqueKeys = new ObjectArrayList(keys[1].length);
			for (int i = 0; i < keys[1].length; i++)
				uniqueKeys.add(((ColumnBase) columns.get(keys[1][i]))
						.getTypeName());
		}
		if ((null != primaryKeys) || (null != uniqueKeys)) { // Create
			// primary/unique keys
			ObjectArrayList keyNames, keyDefs;
			keyNames = new ObjectArrayList();
			keyDefs = new ObjectArrayList();
			if (null != primaryKeys) {
				String pkName = "";
				String pkDef = "";
				// Primary key columns A and B give the index name "A_B" and the definition
				// "\"A\"+\"B\" PRIMARY KEY".
				for (int i = 0; i < primaryKeys.size(); i++) {
					if (i > 0) {
						pkName += '_';
						pkDef += '+';
					}
					pkName += String.valueOf(primaryKeys.get(i));
					pkDef += ('"' + String.valueOf(primaryKeys.get(i)) + '"');
				}
				keyNames.add('"' + pkName + '"');
				keyDefs.add(pkDef + " PRIMARY KEY");
			}
			if (null != uniqueKeys) {
				// Each unique column gets its own index, named after the column, with a "\"C\"
				// UNIQUE" definition.
				for (int i = 0; i < uniqueKeys.size(); i++) {
					keyNames.add('"' + String.valueOf(uniqueKeys.get(i))
							+ '"');
					String ukDef = '"' + String.valueOf(uniqueKeys.get(i))
							+ '"' + " UNIQUE";
					keyDefs.add(ukDef);
				}
			}
			if (keyDefs.size() > 0) {
				StringBuffer sql = new StringBuffer();
				sql.append("CREATE INDEX ");
				for (int i = 0; i < keyNames.size(); i++) {
					if (i > 0)
						sql.append(',');
					sql.append((String) keyNames.get(i));
				}
				sql.append(" of \"" + info.getTable() + "\"");
				sql.append(" ON ");
				String tabId = '"' + info.getTable() + "\"";
				String catDir = info.getSchema();
				// The catalog comes before the schema with '/', so catalog "cat" and schema "sch"
				// give "\"cat/sch\".\"T\"".
				if (info.getCatalog() != null) {
					if (catDir == null)
						catDir = info.getCatalog();
					else
						catDir = info.getCatalog() + '/' + catDir;
				}
				if (catDir != null)
					tabId = '"' + catDir + '"' + '.' + tabId;
				sql.append(tabId);
				sql.append(" (");
				for (int i = 0; i < keyDefs.size(); i++) {
					if (i > 0)
						sql.append(',');
					sql.append((String) keyDefs.get(i));
				}
				// Example result: CREATE INDEX "A_B","C" of "T" ON "T" ("A"+"B" PRIMARY KEY,"C"
				// UNIQUE ); when neither catalog nor schema is set.
				sql.append(" );");
				Statement stmt = createStatement();
				try {
					// The count from the index statement is added to the count from table
					// creation; the statement is closed even when it fails.
					ret += stmt.executeUpdate(sql.toString());
				} finally {
					stmt.close();
				}
			}
		}
		return ret;
	}

	/**
	 * Resolves the table file and hands it to DbfCursor.dropTable with the index naming settings,
	 * returning its count unchanged.
	 */
	protected int bindConstant(boolean preserveId, TableInfo info)
			throws SQLException {
		VirtualFile table = getTableFile(info);
		int result = DbfCursor.dropTable(preserveId, table, indexNames,
				incrementalIndexType, getDefaultFetchSize(), getConfig());
		return result;
	}

	/**
	 * Resolves the table file and hands it to DbfCursor.packTable with the same index settings.
	 */
	protected int createSequenceEntry(boolean preserveId, TableInfo info)
			throws SQLException {
		VirtualFile table = getTableFile(info);
		return DbfCursor.packTable(preserveId, table, indexNames,
				incrementalIndexType, getDefaultFetchSize(), getConfig());
	}

	/**
	 * Resolves the table file and hands it to DbfCursor.truncateTable with the same index
	 * settings.
	 */
	protected int executeFlagOption(boolean preserveId, TableInfo info)
			throws SQLException {
		VirtualFile table = getTableFile(info);
		return DbfCursor.truncateTable(preserveId, table, indexNames,
				incrementalIndexType, getDefaultFetchSize(), getConfig());
	}

	/**
	 * Resolves the table file and hands the change map and this connection's block size to
	 * DbfCursor.alterTable.
	 */
	protected int applyOption(TableInfo info, IntHashMap fid) throws SQLException {
		VirtualFile table = getTableFile(info);
		int ret = DbfCursor.alterTable(table, indexNames, incrementalIndexType,
				fid, blockSize, getDefaultFetchSize(), getConfig());
		return ret;
	}

	// Index handling
	protected int createTable(boolean preserveCase, RowEncoder basis,
			String name, boolean duplicates, IndexDefinition[] indexFields) throws SQLException {
		// basis must be a DbfCursor; its index handle and table go to DBFIndex.createIndex
		// together with the default index type, suffix and compaction setting.
		DbfCursor table = (DbfCursor) basis;

		int ret = DBFIndex.createIndex(preserveCase, table.getIndexHandle(), basis
				.getTable(), compactedIndex, defaultIndexType,
				defaultIndexSuffix, indexNames, incrementalIndexType, name, duplicates,
				indexFields, getDefaultFetchSize(), getConfig());
		return ret;
	}

	protected int alterTableAddColumns(boolean preserveCase, TableInfo info, String name,
			ObjectArrayList columns) throws SQLException {
		// Resolves the table file and hands the name and column list to DbfTableFile.dropIndex
		// with the index naming settings.
		VirtualFile table = getTableFile(info);
		return DbfTableFile.dropIndex(table, preserveCase, name, columns,
				indexNames, incrementalIndexType, getDefaultFetchSize(), getConfig());
	}

	protected int reindexColumns(RowEncoder basis, ObjectArrayList fidRows,
			int firstFid) throws SQLException {
		// basis must be a DbfCursor; DBFIndex.reindex receives its index handle, the column rows
		// and the first position.
		DbfCursor table = (DbfCursor) basis;
		int ret = DBFIndex.reindex(table.getIndexHandle(), basis.getTable(), fidRows, indexNames,
				incrementalIndexType, firstFid, getDefaultFetchSize(), getConfig());
		return ret;
	}

	protected int countRows(RowEncoder basis) throws SQLException {
		// basis must be a DbfCursor; the result is whatever its locate call returns for this
		// connection's index settings.
		DbfCursor table = (DbfCursor) basis;
		return table.locate(indexNames, incrementalIndexType, getConfig());
	}

	/**
	 * A directory is never a container. A path that isn't a plain file counts when a sibling built
	 * from its name with the DBC extension exists, so a missing "shop" next to "shop.DBC"
	 * qualifies, while a plain file counts only when its own extension is DBC.
	 */
	private final static boolean isDbcContainer(DBFConnection connection, VirtualFile rootFile, int fetchSize) throws SQLException {
		if (rootFile.isDirectory())
			return false;
		if (!rootFile.isPlainFile()) {
			VirtualFile sibling = rootFile
					.getSibling(rootFile.getName(), "DBC");
			return sibling.exists();
		} else if ("DBC".equalsIgnoreCase(rootFile.getExtension())) {
			return true;
		} else
			return false;
	}
}
