/*
 * Opens a directory of DBF tables as a JDBC connection and serves catalog metadata and table and
 * index operations for it. The constructor turns driver properties into format, index and locking
 * settings, then checks that the path is a usable database directory. Metadata methods walk that
 * directory tree, where sub-directories and .DBC container files act as schemas, and collect
 * Object[] rows that are then projected or sorted. Table and index operations resolve a FileInfo
 * to a DatabaseFile through resolveTableFile and hand the stored settings to DbfTable or
 * DbfTableFile. Table lists inside a .DBC container are read by running SQL on this same
 * connection.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.global.DriverConstants;
import com.valsalia.global.SQLState;
import com.valsalia.parser.ParseNode;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.AbstractQuery;
import com.valsalia.sql.FileInfo;
import com.valsalia.sql.QueryState;
import com.valsalia.sql.SqlParser;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.CharArrays;
import com.valsalia.util.GroupIndexer;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.ObjectList;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

// Referenced classes of package com.valsalia.sql.dbf:
//			DBFDriver, DbfTableFile, DbfTable, DBFIndex

public class DBFConnection extends AbstractConnection {

	/**
	 * Mode value passed to every DatabaseFile probe and to each table operation; it starts at 256
	 * and is replaced whenever a Properties object is supplied.
	 */
	private int lockType;
	/**
	 * Extension used to build table-name patterns and to resolve table files; "DBF" unless the
	 * DefaultExtension property overrides it.
	 */
	private String defaultExtension;
	/**
	 * Set only by OtherExtensions=true; listTableNames switches the connection property on for a
	 * while when this is false.
	 */
	private boolean otherExtensions;
	/**
	 * Version passed to createTable; 48 by default, 4 for "DB2K", otherwise the Version Number
	 * property read as hexadecimal.
	 */
	private short versionNumber;
	/**
	 * Block size passed to createTable and alterTable, in bytes after the BLOCKSIZE scaling below.
	 */
	private short memoBlockSize;
	private boolean db2kFormat;
	/**
	 * Cleared only by loadIndices=false, which stops openDataFile from passing a true final
	 * argument to DbfTable.
	 */
	private boolean loadIndices;
	/**
	 * Code taken from the Default Index Suffix mapping in the constructor and passed with
	 * defaultIndexSuffix to buildIndex.
	 */
	private short indexSuffixType;
	private String defaultIndexSuffix;
	/**
	 * Index file names from DBFIndex.loadExtensions; shared by open, drop, alter and every index
	 * operation.
	 */
	private String indexFileNames[];
	private boolean compactedIndex;
	protected static final int MODE_READ_ONLY = 1;
	protected static final int MODE_EXCLUSIVE = 2;
	protected static final int MODE_SHARED = 3;
	protected static final int MODE_NONE = 4;

	protected String getDefaultExtension() {
		return defaultExtension;
	}

	protected String[] getIndexNames() {
		return indexFileNames;
	}

	/**
	 * Field defaults are set first and then overridden from info, so a missing or null info keeps
	 * every default. The directory check runs last, after the settings are final.
	 */
	public DBFConnection(String connectionString, String path, Properties info)
			throws SQLException {
		super(connectionString, path, info);
		lockType = 256;
		defaultExtension = "DBF";
		otherExtensions = false;
		versionNumber = 48;
		memoBlockSize = 64;
		db2kFormat = false;
		loadIndices = true;
		compactedIndex = false;
		indexSuffixType = 4;
		defaultIndexSuffix = DBFIndex.INDEX_EXTENSIONS[indexSuffixType];
		// Loaded even when info is null; what loadExtensions returns for null is up to DBFIndex.
		indexFileNames = DBFIndex.loadExtensions(info);
		if (info != null) {
			// The second argument tells dbfVersionOf whether the connection has a socket.
			lockType = DbfTableFile.dbfVersionOf(
					info.getProperty("lockType"),
					getSocket() != null);
			String lockTimeout = info.getProperty("lockTimeout");
			// The lockTimeout value is parsed as a decimal int and handed to setFetchSize; a
			// non-numeric value throws NumberFormatException out of the constructor.
			if (lockTimeout != null)
				setFetchSize(Integer.parseInt(lockTimeout));
			String streamMode = info.getProperty("DeletesAreVisible");
			// DeletesAreVisible=true, in any case, turns streaming on; any other value leaves it
			// as it was.
			if (streamMode != null && streamMode.equalsIgnoreCase("true"))
				setStreaming(true);
			String defaultExt = info.getProperty("DefaultExtension");
			if (defaultExt != null)
				defaultExtension = defaultExt;
			String otherExt = info.getProperty("OtherExtensions");
			if (otherExt != null && otherExt.equalsIgnoreCase("true"))
				otherExtensions = true;
			// "DB2K" in any case selects version 4 and the DB2K format; any other text is parsed
			// as hex, so "30" gives 48, the default, and "8B" gives 139. Text that is not hex
			// throws NumberFormatException.
			String vn = info.getProperty("Version Number");
			if (vn != null)
				if (vn.length() == 4
						&& "DB2K".equalsIgnoreCase(vn)) {
					versionNumber = 4;
					db2kFormat = true;
				} else {
					versionNumber = Short.parseShort(vn, 16);
				}
			String bs = info.getProperty("BLOCKSIZE");
			// Values up to 32 are multiplied by 512; larger values are byte counts taken as is.
			// For example "2" gives 1024, "64" stays 64 and "512" stays 512. A non-numeric value
			// throws NumberFormatException.
			if (bs != null) {
				// Short.parseShort also throws for values above 32767; the largest scaled value,
				// 32, gives 16384, which still fits a short.
				memoBlockSize = Short.parseShort(bs, 10);
				if (memoBlockSize <= 32)
					memoBlockSize *= 512;
			}
			String loadIdx = info.getProperty("loadIndices");
			// Only the exact word false, in any case, turns index loading off; other values are
			// ignored.
			if (loadIdx != null && loadIdx.equalsIgnoreCase("false"))
				loadIndices = false;
			String compacted = info.getProperty("COMPACTEDINDEX");
			if (compacted != null && compacted.equalsIgnoreCase("true"))
				compactedIndex = true;
			String ext = info.getProperty("Default Index Suffix");
			// The suffix text is kept as given. Its type code is 5 for an empty suffix, 4 for IDX,
			// 0 for CDX, 1 for MDX, 3 for NDX and 6 for anything else, compared without case, so
			// "cdx" gives 0.
			if (ext != null) {
				defaultIndexSuffix = ext;
				if (defaultIndexSuffix.length() == 0)
					indexSuffixType = 5;
				else
				if (defaultIndexSuffix.equalsIgnoreCase("IDX"))
					indexSuffixType = 4;
				else
				if (defaultIndexSuffix.equalsIgnoreCase("CDX"))
					indexSuffixType = 0;
				else
				if (defaultIndexSuffix.equalsIgnoreCase("MDX"))
					indexSuffixType = 1;
				else
				if (defaultIndexSuffix.equalsIgnoreCase("NDX"))
					indexSuffixType = 3;
				else
					indexSuffixType = 6;
			}
		}
		File directory = new File(path);
		// A missing path (-1) and a plain file (1) are rejected; every other probe result is
		// accepted as a database directory.
		switch (DatabaseFile.probeType(directory, lockType, getSocket())) {
		case -1:
			throw SQLState.SQLException(path + " doesn't exist!", 0x2e000);

		case 1:
			throw SQLState.SQLException(path + " isn't a database!", 0x2e000);
		}
		try {
			// If canonicalisation fails the path is kept as given. listTableNames compares
			// canonical parent directories with getDatabaseFile(), so this form is what setFile
			// receives.
			directory = directory.getCanonicalFile();
		} catch (Exception x) {
		}
		setFile(directory);
	}

	/**
	 * A null or empty pattern matches every name. Otherwise both sides are uppercased before
	 * CharArrays.like, so "orders.dbf" matches "%.DBF".
	 */
	protected static boolean matchesName(String name, String pattern) {
		if (pattern == null)
			pattern = "";
		if (pattern.length() == 0)
			return true;
		name = name.toUpperCase();
		pattern = pattern.toUpperCase();
		return CharArrays.like(name, pattern);
	}

	/**
	 * Returns the name unquoted only when the parser yields exactly one token of the two accepted
	 * states followed by the end token (state 0), which makes divs equal 2. Any other token, more
	 * tokens or a parse exception cause quoting.
	 */
	private static final String quoteName(String name, String quotePattern) {
		if (name == null)
			return null;
		boolean ret = true;
		int divs = 0;
		try {
			SqlParser parser = new SqlParser();
			parser.setInput(name.toCharArray());
			parser.init();
			do {
				ParseNode node = parser.nextToken();
				if (node.state != 0x6d && node.state != 0x6b
						&& node.state != 0) {
					ret = false;
					break;
				}
				divs++;
				if (node.state == 0)
					break;
			} while (true);
		} catch (Exception ee) {
			ret = false;
		}
		if (ret && divs == 2)
			return name;
		// Single quotes are used unless the name already holds one, in which case double quotes
		// wrap it; a name holding both kinds is wrapped in double quotes anyway.
		if (name.indexOf('\'') < 0)
			name = '\'' + name + '\'';
		else
			name = '"' + name + '"';
		return name;
	}

	/**
	 * Strips matching outer quote pairs repeatedly while more than two characters remain, so
	 * "'\"ab\"'" becomes "\"ab\"" and then "ab". A two-character value such as "''" is left as is,
	 * and null passes through.
	 */
	private static final String unquoteName(String name) {
		do {
			if (name == null)
				break;
			if (name.length() <= 2)
				break;
			if (name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'')
				name = name.substring(1, name.length() - 1);
			else
			if (name.charAt(0) == '"'
					&& name.charAt(name.length() - 1) == '"')
				name = name.substring(1, name.length() - 1);
			else
				break;
		} while (true);
		// A bare dot means no name, so "'.'", the first entry of getTypeInfo, comes back here as
		// null.
		if (".".equals(name))
			return null;
		else
			return name;
	}

	/**
	 * Builds one new row per source row from the columns listed in rank, in that order; with rank
	 * {3, 1, 2}, a row [catalog, schema, name, type, …] becomes [type, schema, name]. The original
	 * and projected lists then go to GroupIndexer.selectDistinct, and its result is returned.
	 */
	private static final ArrayObjectList reorderColumns(ArrayObjectList dataTable, int rank[], String charSet)
			throws SQLException {
		ArrayObjectList list;
		// With zero or one row the table is returned as is, without projection, unquoting or
		// uppercasing.
		if (dataTable.size() <= 1)
			return dataTable;
		list = new ArrayObjectList(dataTable.size());
		for (int row = 0; row < dataTable.size(); row++) {
			Object srcRow[] = (Object[]) dataTable.get(row);
			Object destRow[] = new Object[rank.length];
			for (int i = 0; i < rank.length; i++) {
				destRow[i] = srcRow[rank[i]];
				if (destRow[i] instanceof String)
				{
					// String cells are unquoted and uppercased so that rows compare without case
					// or quotes; other cell types are copied unchanged.
					destRow[i] = unquoteName((String) destRow[i]).toUpperCase();
				}
			}
            list.add((Object) destRow);
		}
        // All false: no projected column is treated as descending.
        boolean isDesc[] = new boolean[rank.length];
		dataTable = GroupIndexer.selectDistinct(dataTable, isDesc, list, charSet);
		return dataTable;
	}

	protected String getSchemaName() {
		return DBFDriver.getVersion();
	}

	protected String getCatalogName() {
		return "DBF of HXTT -- A Type 4 JDBC 3.0 driver for Xbase";
	}

	/**
	 * Adds column metadata for every table file under one directory, or inside one .DBC container,
	 * whose file name matches tableNamePattern. A null name list adds nothing.
	 */
	private static final void addTablesFromDir(DBFConnection caller, ArrayObjectList res, File directory, String catalog,
            String schema, String tableNamePattern, String types, int lockType, int fetchSize, String charSet)
            throws SQLException {
        String tableFileNames[] = listTableNames(caller, directory);
        if (tableFileNames == null)
            return;
        File fileList[] = new File[tableFileNames.length];
        for (int i = 0; i < fileList.length; i++) {
            fileList[i] = new File(directory.getPath(), tableFileNames[i]);
            // Entries that checkFile rejects, such as sub-directories, are skipped before
            // matching.
            if (!DatabaseFile.checkFile(fileList[i], lockType, caller
                    .getSocket()))
                continue;
            if (matchesName(fileList[i].getName(), tableNamePattern))
                DbfTable.addColumnInfo(caller, res, catalog, schema, fileList[i], types, lockType, fetchSize, charSet, 1);
        }

    }

    /**
     * Looks up a single directory, root/schema/tableNamePattern, where the pattern is used as a
     * literal path segment rather than matched. An empty list comes back when the schema or the
     * target is not a directory; otherwise addColumnInfo runs in mode 2 on that directory.
     */
    private static final ArrayObjectList listTableFile(DBFConnection caller, File directory, String catalog, String schema,
            String tableNamePattern, String types, int lockType, int fetchSize, String charSet)
            throws SQLException {
        File newDir = directory;
        if (schema != null && schema.length() > 0) {
            newDir = new File(newDir, schema);
            if (!DatabaseFile.checkDirectory(newDir, lockType, caller
                    .getSocket()))
                return new ArrayObjectList(0);
        }
        newDir = new File(newDir, tableNamePattern);
        if (!DatabaseFile.checkDirectory(newDir, lockType, caller.getSocket()))
            return new ArrayObjectList(0);
        ArrayObjectList res = new ArrayObjectList(40);
        DbfTable.addColumnInfo(caller, res, catalog, schema, newDir, types, lockType, fetchSize, charSet, 2);
        return res;
    }

    /**
     * Gathers column metadata from the root directory and from every sub-directory or .DBC
     * container whose schema name matches. An empty list comes back when the root is not a
     * directory.
     */
    private static final ArrayObjectList listTablesInDir(DBFConnection caller, File directory, String catalog, String schema,
            String tableNamePattern, String types, int lockType, int fetchSize,
            String charSet) throws SQLException {
        File newDir = directory;
        if (!DatabaseFile.checkDirectory(newDir, lockType, caller.getSocket()))
            return new ArrayObjectList(0);
        ArrayObjectList tables = null;
        tables = new ArrayObjectList(40);
        // Root tables count only when the schema pattern accepts an empty name, for example a
        // null, empty or "%" pattern; they are added with a null schema.
        if (matchesName("", schema))
            addTablesFromDir(caller, tables, newDir, catalog, null, tableNamePattern, types, lockType, fetchSize, charSet);
        // Any non-empty schema pattern is also matched against the nested names that
        // collectDirectoryEntries builds, such as "A\SALES".
        if (schema != null && schema.length() > 0) {
            ArrayObjectList db = new ArrayObjectList(10);
            ArrayObjectList names = new ArrayObjectList(10);
            collectDirectoryEntries(caller, db, names, null, newDir, schema, caller.lockType, charSet);
            for (int i = 0; i < db.size(); i++)
                addTablesFromDir(caller, tables, (File) db.get(i), catalog, (String) names
                        .get(i), tableNamePattern, types, lockType, fetchSize, charSet);

        }
        return tables;
    }

    /**
     * Appends one 10-column table row for each plain file that matches the pattern in a directory
     * or .DBC container.
     */
    private static final void addTableEntries(DBFConnection caller, ArrayObjectList tables, File directory, String catalog,
            String schema, String tableNamePattern, String type, String charSet)
            throws SQLException {
        String tableFileNames[] = listTableNames(caller, directory);
        if (tableFileNames == null)
            return;
        String directoryName;
        DatabaseFile tableName;
        File fileList[];
        // For a container, the table files sit beside it in its parent directory. The shown
        // callers pass a non-null schema whenever the directory is not a real directory, so the
        // suffix check cannot meet null, and "SALES.DBC" is shortened to "SALES".
        if (DatabaseFile.checkDirectory(directory, caller.lockType, caller
                .getSocket())) {
            directoryName = directory.getPath();
        } else {
            directoryName = DatabaseFile.parentOf(directory).getPath();
            if (schema.toUpperCase().endsWith(".DBC"))
                schema = schema.substring(0, schema.length() - 4);
        }
        fileList = new File[tableFileNames.length];
        for (int i = 0; i < fileList.length; i++) {
            fileList[i] = new File(directoryName, tableFileNames[i]);
            switch (DatabaseFile.probeType(fileList[i], caller.lockType,
                    caller.getSocket())) {
            // Only plain files (probe result 1) become rows; sub-directories and missing entries
            // are skipped.
            case 1:
                if (matchesName(fileList[i].getName(), tableNamePattern)) {
                    tableName = new DatabaseFile(fileList[i], caller
                            .getDefaultExtension());
                    String tableNameAsString = tableName.getBaseName();
                    // Layout: catalog, schema, base name, type, the base name again, then five
                    // nulls; getTables later projects columns 3, 1 and 2.
                    Object row[] = new Object[10];
                    row[0] = catalog;
                    row[1] = schema;
                    row[2] = tableNameAsString;
                    row[3] = type;
                    row[4] = tableNameAsString;
                    row[5] = null;
                    row[6] = null;
                    row[7] = null;
                    row[8] = null;
                    row[9] = null;
                    tables.add((Object) row);
                }
                break;
            }
        }

    }

    /**
     * Recursively collects sub-directories and .DBC files whose uppercased, backslash-joined path
     * matches pattern, adding each File to dirs and its name at the same index of names. Under a
     * directory "A", a file "sales.dbc" is listed as "A\SALES".
     */
    private static final void collectDirectoryEntries(DBFConnection caller, ArrayObjectList dirs, ArrayObjectList names,
            String baseName, File directory, String pattern, int lockType, String charSet)
            throws SQLException {
        String dirList[] = directory.list();
        if (dirList == null)
            return;
        File fileList[] = new File[dirList.length];
        for (int i = 0; i < fileList.length; i++) {
            fileList[i] = new File(directory.getPath(), dirList[i]);
            switch (DatabaseFile
                    .probeType(fileList[i], lockType, caller.getSocket())) {
            case 2:
                String tableName = fileList[i].getName().toUpperCase();
                if (baseName != null)
                    tableName = baseName + '\\' + tableName;
                if (matchesName(tableName, pattern)) {
                    dirs.add(fileList[i]);
                    names.add(tableName);
                }
                // Recursion happens whether or not the directory itself matched, so a pattern like
                // "A\%" still reaches entries nested below a non-matching parent.
                collectDirectoryEntries(caller, dirs, names, tableName, fileList[i], pattern, lockType, charSet);
                break;

            case 1:
                // Only files with a .DBC suffix pass; the four-character suffix is dropped from
                // the name.
                if (!isDatabaseDir(caller, fileList[i], lockType))
                    break;
                String dbcName = fileList[i].getName().toUpperCase();
                dbcName = dbcName.substring(0, dbcName.length() - 4);
                if (baseName != null)
                    dbcName = baseName + '\\' + dbcName;
                if (matchesName(dbcName, pattern)) {
                    dirs.add(fileList[i]);
                    names.add(dbcName);
                }
                break;
            }
        }

    }

    /**
     * Builds table rows from the root and from each matching schema directory or container, in the
     * same order of steps as listTablesInDir. An empty list comes back when the root is not a
     * directory.
     */
    private static final ArrayObjectList listTableMetadata(DBFConnection caller, File directory, String catalog, String schema,
            String tableNamePattern, String types[], String charSet)
            throws SQLException {
        File newDir = directory;
        if (!DatabaseFile.checkDirectory(newDir, caller.lockType, caller
                .getSocket()))
            return new ArrayObjectList(0);
        ArrayObjectList tables = null;
        tables = new ArrayObjectList(40);
        // Every row is given the type "TABLE".
        String firstType = "TABLE";
        if (matchesName("", schema))
            addTableEntries(caller, tables, newDir, catalog, null, tableNamePattern, firstType, charSet);
        if (schema != null && schema.length() > 0) {
            ArrayObjectList db = new ArrayObjectList(10);
            ArrayObjectList names = new ArrayObjectList(10);
            collectDirectoryEntries(caller, db, names, null, newDir, schema, caller.lockType, charSet);
            for (int i = 0; i < db.size(); i++)
                addTableEntries(caller, tables, (File) db.get(i), catalog, (String) names
                        .get(i), tableNamePattern, firstType, charSet);

        }
        return tables;
    }

    protected ArrayObjectList getTables(String catalog, String schema, String tableNamePattern,
            String types[], String charSet) throws SQLException {
		catalog = unquoteName(catalog);
		schema = unquoteName(schema);
		tableNamePattern = unquoteName(tableNamePattern);
		// With the default extension "DBF", a missing pattern becomes "%.DBF", "ORDERS" becomes
		// "ORDERS.DBF" and "orders.dbf" is kept, because the suffix test is made on the uppercased
		// text.
		if (tableNamePattern == null || tableNamePattern.length() == 0)
			tableNamePattern = "%." + getDefaultExtension();
		else
		if (!tableNamePattern.toUpperCase().endsWith("." + getDefaultExtension()))
			tableNamePattern = tableNamePattern + "." + getDefaultExtension();
		ArrayObjectList tableTypes = listTableMetadata(this,
				 getDatabaseFile(), catalog, schema, tableNamePattern,
				types, charSet);
		int rank[] = { 3, 1, 2 };
		return reorderColumns(tableTypes, rank, getCharSet());
	}

	/**
	 * The pattern is normalised as in getTables; columnNamePattern is passed down in the parameter
	 * that addColumnInfo receives as types.
	 */
	protected ArrayObjectList getColumns(String catalog, String schema, String tableNamePattern,
            String columnNamePattern) throws SQLException {
		catalog = unquoteName(catalog);
		schema = unquoteName(schema);
		tableNamePattern = unquoteName(tableNamePattern);
		if (tableNamePattern == null || tableNamePattern.length() == 0)
			tableNamePattern = "%." + getDefaultExtension();
		else
		if (!tableNamePattern.toUpperCase().endsWith("." + getDefaultExtension()))
			tableNamePattern = tableNamePattern + "." + getDefaultExtension();
		ArrayObjectList db = null;
		db = listTablesInDir(this,
				 getDatabaseFile(), catalog, schema, tableNamePattern,
				columnNamePattern, lockType, getFetchSize(), getCharSet());
		// Keeps columns 1, 2 and 16 of the rows that addColumnInfo built, in that order.
		int rank[] = { 1, 2, 0x10 };
		return reorderColumns(db, rank, getCharSet());
	}


	protected ArrayObjectList getProcedureColumns(String catalog,
			String schema, String procedurePattern, String columnPattern) throws SQLException {
		catalog = unquoteName(catalog);
		schema = unquoteName(schema);
		// The unquoted value is used by listTableFile as a literal directory name under the
		// schema, not as a pattern.
		procedurePattern = unquoteName(procedurePattern);
		ArrayObjectList db = null;
		db = listTableFile(this,
				 getDatabaseFile(), catalog, schema, procedurePattern,
				columnPattern, lockType, getFetchSize(), getCharSet());
		// Sorted by columns 2 and then 6 using the connection's character set.
		db.sortByKeys(new int[] {2, 6}, getCharSet());
		return db;
	}

	
	protected ArrayObjectList getSchemas()
			throws SQLException {
		return new ArrayObjectList(0);
	}

	/**
	 * Lists every sub-directory and .DBC container under the root as a one-column row and puts a
	 * "'.'" row, which unquoteName turns into null, at the top.
	 */
	protected ArrayObjectList getTypeInfo() throws SQLException {
		ArrayObjectList db = new ArrayObjectList(20);
		collectTableNames(db,  getDatabaseFile(), null, lockType);
		int rank[] = { 0 };
		// When at most one name was found, reorderColumns returns the two-element rows as they
		// are.
		ArrayObjectList table = reorderColumns(db, rank, getCharSet());
		Object topRow[] = new Object[2];
		topRow[0] = "'.'";
		topRow[1] = null;
		table.insert(0, topRow);
		return table;
	}

	/**
	 * Recursively adds sub-directory names and .DBC names, without their extension, as two-element
	 * rows, with nested names joined by a backslash, such as "A\B". Unlike
	 * collectDirectoryEntries, no pattern is applied and case is kept.
	 */
	private void collectTableNames(ArrayObjectList db, File directory, String parent, int lockType)
			throws SQLException {
		String dirList[] = directory.list();
		if (dirList == null)
			return;
		File fileList[] = new File[dirList.length];
		for (int i = 0; i < fileList.length; i++) {
			fileList[i] = new File(directory.getPath(), dirList[i]);
			switch (DatabaseFile.probeType(fileList[i], lockType,
					getSocket())) {
			case 2:
				String name = fileList[i].getName();
				if (parent != null)
					name = parent + "\\" + name;
				Object row[] = new Object[2];
				row[0] = name;
				row[1] = null;
				db.add((Object) row);
				collectTableNames(db, fileList[i], name, lockType);
				// no break: a directory named *.DBC is listed once more below

			case 1:
				// A name needs more than four characters ending in ".DBC", in any case, so "X.DBC"
				// becomes "X" while ".DBC" alone is skipped.
				if (dirList[i].length() <= 4 || !dirList[i].toUpperCase().endsWith(".DBC"))
					break;
				name = fileList[i].getName();
				String tn = name.substring(0, name.length() - 4);
				if (parent != null)
					tn = parent + "\\" + tn;
				Object row2[] = new Object[2];
				row2[0] = tn;
				row2[1] = null;
				db.add((Object) row2);
				break;
			}
		}

	}
	

	/**
	 * Returns one single-column row holding "TABLE".
	 */
	protected ArrayObjectList getCatalogs() throws SQLException {
		ArrayObjectList catalos = new ArrayObjectList(1);
		Object catalog[] = new Object[1];
        catalos.add((Object) catalog);
		catalog[0] = "TABLE";
		return catalos;
	}

	/**
	 * Returns 14 rows in the 18-column layout of JDBC DatabaseMetaData.getTypeInfo: name,
	 * java.sql.Types code, precision, literal prefix and suffix, create parameters, nullability,
	 * case sensitivity, searchability, unsigned, fixed scale, auto-increment, local name, minimum
	 * and maximum scale, and three unused columns. The local name gives the field-type letter in
	 * parentheses.
	 */
	protected ArrayObjectList getTableTypes() throws SQLException {
		ArrayObjectList types = new ArrayObjectList(0xe);
		Object type[] = new Object[18];
		types.add((Object) type);
		type[0] = "BIT";
		type[1] = new Short((short) -7);
		type[2] = DriverConstants.ONE_INTEGER;
		type[3] = null;
		type[4] = null;
		type[5] = null;
		type[6] = new Integer(1);
		type[7] = Boolean.FALSE;
		type[8] = new Short((short) 2);
		type[9] = null;
		type[10] = Boolean.FALSE;
		type[11] = null;
		type[12] = "Logical ('L')";
		type[13] = new Short((short) 0);
		type[14] = new Short((short) 0);
		type[15] = null;
		type[16] = null;
		type[17] = null;
		// BOOLEAN repeats the BIT row under its own type code; both map to the Logical 'L' field.
		Object type2[] = new Object[18];
		types.add((Object) type2);
		type2[0] = "BOOLEAN";
		type2[1] = new Short((short) 16);
		type2[2] = DriverConstants.ONE_INTEGER;
		type2[3] = null;
		type2[4] = null;
		type2[5] = null;
		type2[6] = new Integer(1);
		type2[7] = Boolean.FALSE;
		type2[8] = new Short((short) 2);
		type2[9] = null;
		type2[10] = Boolean.FALSE;
		type2[11] = null;
		type2[12] = "Logical ('L')";
		type2[13] = new Short((short) 0);
		type2[14] = new Short((short) 0);
		type2[15] = null;
		type2[16] = null;
		type2[17] = null;
		Object type3[] = new Object[18];
		types.add((Object) type3);
		type3[0] = "BLOB";
		type3[1] = new Short((short) 2004);
		// Integer.MAX_VALUE precision: the General 'G' type, used for BLOB and JAVA_OBJECT, has no
		// fixed length limit.
		type3[2] = new Integer(0x7fffffff);
		type3[3] = null;
		type3[4] = null;
		type3[5] = null;
		type3[6] = new Integer(1);
		type3[7] = Boolean.TRUE;
		type3[8] = new Short((short) 0);
		type3[9] = null;
		type3[10] = Boolean.FALSE;
		type3[11] = null;
		type3[12] = "General ('G')";
		type3[13] = null;
		type3[14] = null;
		type3[15] = null;
		type3[16] = null;
		type3[17] = null;
		Object type4[] = new Object[18];
		types.add((Object) type4);
		type4[0] = "JAVA_OBJECT";
		type4[1] = new Short((short) 2000);
		type4[2] = new Integer(0x7fffffff);
		type4[3] = null;
		type4[4] = null;
		type4[5] = null;
		type4[6] = new Integer(1);
		type4[7] = Boolean.TRUE;
		type4[8] = new Short((short) 0);
		type4[9] = null;
		type4[10] = Boolean.FALSE;
		type4[11] = null;
		type4[12] = "General ('G')";
		type4[13] = null;
		type4[14] = null;
		type4[15] = null;
		type4[16] = null;
		type4[17] = null;
		Object type5[] = new Object[18];
		types.add((Object) type5);
		type5[0] = "CLOB";
		type5[1] = new Short((short) 2005);
		// CLOB, CHAR and VARCHAR take single-quoted literals; CHAR and VARCHAR share the 'C' field
		// with a width of up to 254.
		type5[2] = new Integer(0x7fffffff);
		type5[3] = "'";
		type5[4] = "'";
		type5[5] = null;
		type5[6] = new Integer(1);
		type5[7] = Boolean.TRUE;
		type5[8] = new Short((short) 3);
		type5[9] = null;
		type5[10] = Boolean.FALSE;
		type5[11] = null;
		type5[12] = "Memo ('M')";
		type5[13] = null;
		type5[14] = null;
		type5[15] = null;
		type5[16] = null;
		type5[17] = null;
		Object type6[] = new Object[18];
		types.add((Object) type6);
		type6[0] = "CHAR";
		type6[1] = new Short((short) 1);
		type6[2] = new Integer(254);
		type6[3] = "'";
		type6[4] = "'";
		type6[5] = "max length";
		type6[6] = new Integer(1);
		type6[7] = Boolean.TRUE;
		type6[8] = new Short((short) 3);
		type6[9] = null;
		type6[10] = Boolean.FALSE;
		type6[11] = null;
		type6[12] = "Character column with width n ('C')";
		type6[13] = null;
		type6[14] = null;
		type6[15] = null;
		type6[16] = null;
		type6[17] = null;
		Object type7[] = new Object[18];
		types.add((Object) type7);
		type7[0] = "VARCHAR";
		type7[1] = new Short((short) 12);
		type7[2] = new Integer(254);
		type7[3] = "'";
		type7[4] = "'";
		type7[5] = "max length";
		type7[6] = new Integer(1);
		type7[7] = Boolean.TRUE;
		type7[8] = new Short((short) 3);
		type7[9] = null;
		type7[10] = Boolean.FALSE;
		type7[11] = null;
		type7[12] = "Character column with width n ('C')";
		type7[13] = null;
		type7[14] = null;
		type7[15] = null;
		type7[16] = null;
		type7[17] = null;
		Object type8[] = new Object[18];
		types.add((Object) type8);
		type8[0] = "FLOAT";
		type8[1] = new Short((short) 8);
		type8[2] = new Integer(15);
		type8[3] = null;
		type8[4] = null;
		type8[5] = null;
		type8[6] = new Integer(1);
		type8[7] = Boolean.FALSE;
		type8[8] = new Short((short) 2);
		type8[9] = Boolean.FALSE;
		type8[10] = Boolean.FALSE;
		type8[11] = Boolean.FALSE;
		type8[12] = "Double ('B')";
		type8[13] = null;
		type8[14] = null;
		type8[15] = null;
		type8[16] = null;
		type8[17] = null;
		Object type9[] = new Object[18];
		types.add((Object) type9);
		type9[0] = "NUMERIC";
		type9[1] = new Short((short) 2);
		// NUMERIC and DECIMAL allow 18 digits with a scale from 0 to 18, set by the
		// "precision,scale" create parameters.
		type9[2] = new Integer(18);
		type9[3] = null;
		type9[4] = null;
		type9[5] = "precision,scale";
		type9[6] = new Integer(1);
		type9[7] = Boolean.FALSE;
		type9[8] = new Short((short) 2);
		type9[9] = Boolean.FALSE;
		type9[10] = Boolean.FALSE;
		type9[11] = Boolean.FALSE;
		type9[12] = "Numeric column of width n with d decimal places ('N')";
		type9[13] = new Short((short) 0);
		type9[14] = new Short((short) 18);
		type9[15] = null;
		type9[16] = null;
		type9[17] = null;
		Object type10[] = new Object[18];
		types.add((Object) type10);
		type10[0] = "DECIMAL";
		type10[1] = new Short((short) 3);
		type10[2] = new Integer(18);
		type10[3] = null;
		type10[4] = null;
		type10[5] = "precision,scale";
		type10[6] = new Integer(1);
		type10[7] = Boolean.FALSE;
		type10[8] = new Short((short) 2);
		type10[9] = Boolean.FALSE;
		type10[10] = Boolean.FALSE;
		type10[11] = Boolean.FALSE;
		type10[12] = "Floating numeric column of  width n with d decimal places ('F')";
		type10[13] = new Short((short) 0);
		type10[14] = new Short((short) 18);
		type10[15] = null;
		type10[16] = null;
		type10[17] = null;
		Object type11[] = new Object[18];
		types.add((Object) type11);
		type11[0] = "OTHER 'Currency'";
		type11[1] = new Short((short) 1111);
		type11[2] = new Integer(15);
		type11[3] = null;
		type11[4] = null;
		type11[5] = null;
		type11[6] = new Integer(1);
		type11[7] = Boolean.FALSE;
		type11[8] = new Short((short) 2);
		type11[9] = Boolean.FALSE;
		type11[10] = Boolean.TRUE;
		type11[11] = Boolean.FALSE;
		type11[12] = "Currency ('Y')";
		// Currency has a fixed scale of exactly 4 and is the only row whose fixed-scale flag is
		// true.
		type11[13] = new Short((short) 4);
		type11[14] = new Short((short) 4);
		type11[15] = null;
		type11[16] = null;
		type11[17] = null;
		Object type12[] = new Object[18];
		types.add((Object) type12);
		type12[0] = "INTEGER";
		type12[1] = new Short((short) 4);
		type12[2] = new Integer(10);
		type12[3] = null;
		type12[4] = null;
		type12[5] = null;
		type12[6] = new Integer(1);
		type12[7] = Boolean.FALSE;
		type12[8] = new Short((short) 2);
		type12[9] = Boolean.FALSE;
		type12[10] = Boolean.FALSE;
		type12[11] = Boolean.FALSE;
		type12[12] = "Integer ('I')";
		type12[13] = new Short((short) 0);
		type12[14] = new Short((short) 0);
		type12[15] = null;
		type12[16] = null;
		type12[17] = null;
		Object type13[] = new Object[18];
		types.add((Object) type13);
		type13[0] = "DATE";
		type13[1] = new Short((short) 91);
		type13[2] = new Integer(10);
		// DATE and TIMESTAMP literals are wrapped in braces rather than quotes.
		type13[3] = "{";
		type13[4] = "}";
		type13[5] = null;
		type13[6] = new Integer(1);
		type13[7] = Boolean.FALSE;
		type13[8] = new Short((short) 2);
		type13[9] = null;
		type13[10] = Boolean.FALSE;
		type13[11] = null;
		type13[12] = "Date ('D')";
		type13[13] = null;
		type13[14] = null;
		type13[15] = null;
		type13[16] = null;
		type13[17] = null;
		Object type14[] = new Object[18];
		types.add((Object) type14);
		type14[0] = "TIMESTAMP";
		type14[1] = new Short((short) 93);
		type14[2] = new Integer(19);
		type14[3] = "{";
		type14[4] = "}";
		type14[5] = null;
		type14[6] = new Integer(1);
		type14[7] = Boolean.FALSE;
		type14[8] = new Short((short) 2);
		type14[9] = null;
		type14[10] = Boolean.FALSE;
		type14[11] = null;
		type14[12] = "DateTime ('T')";
		type14[13] = new Short((short) 0);
		type14[14] = new Short((short) 0);
		type14[15] = null;
		type14[16] = null;
		type14[17] = null;
		return types;
	}

	/**
	 * Reads the index rows (info mode 3) for one table and sorts them by columns 3, 6, 5 and 7.
	 */
	protected ArrayObjectList getIndexInfo(String catalog, String schema, String tableName,
            boolean unique, boolean approximate) throws SQLException {
		catalog = unquoteName(catalog);
		schema = unquoteName(schema);
		tableName = unquoteName(tableName);
		ArrayObjectList info = DbfTable.getTableInfo(this, 3,
				catalog, schema, tableName,  getDatabaseFile(),
				lockType, getFetchSize(), getCharSet());
		// The first three columns are overwritten with the caller's unquoted catalog, schema and
		// table name, so every row reports the names as they were passed in.
		for(int i=0;i < info.size();i++){
			Object row[] = (Object[]) info.get(i);
			row[0] = catalog;
			row[1] = schema;
			row[2] = tableName;
		}
		int ranks[] = { 3, 6, 5, 7 };
		info.sortByKeys(ranks, getCharSet());
		return info;
	}

	protected ArrayObjectList getUDTs(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return new ArrayObjectList(0);
	}

	protected ArrayObjectList getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
			throws SQLException {
		return new ArrayObjectList(0);
	}

	protected ArrayObjectList getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return new ArrayObjectList(0);
	}

	/**
	 * Same flow as getIndexInfo with info mode 4, sorted only by column 3.
	 */
	protected ArrayObjectList getImportedKeys(String catalog, String schema, String tableName)
			throws SQLException {
		catalog = unquoteName(catalog);
		schema = unquoteName(schema);
		tableName = unquoteName(tableName);
		ArrayObjectList info = DbfTable.getTableInfo(this, 4,
				catalog, schema, tableName,  getDatabaseFile(),
				lockType, getFetchSize(), getCharSet());
		for(int i=0;i < info.size();i++){
			Object row[] = (Object[]) info.get(i);
			row[0] = catalog;
			row[1] = schema;
			row[2] = tableName;
		}
		int ranks[] = { 3 };
		info.sortByKeys(ranks, getCharSet());
		return info;
	}

	protected ArrayObjectList getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return new ArrayObjectList(0);
	}

	protected ArrayObjectList getProcedures(String catalog, String schema, String tableName)
			throws SQLException {
		return new ArrayObjectList(0);
	}

	protected ArrayObjectList getAttributes(String catalog, String schema, String typeNamePattern,
			String attributeNamePattern, String columnNamePattern, String cs) throws SQLException {
		return new ArrayObjectList(0);
	}

	protected ArrayObjectList getSuperTables(String catalog, String schemaPattern, String tableNamePattern, int types[]) throws SQLException {
		return new ArrayObjectList(0);
	}

	/**
	 * Returns the file names of a real directory, which can be null if it cannot be listed. For
	 * any other path, such as a .DBC container, it reads the table names recorded in the container
	 * with SQL; any failure yields null, which the callers treat as no tables.
	 */
	private static final String[] listTableNames(DBFConnection caller, File directory) {
		if (DatabaseFile.checkDirectory(directory, caller.lockType, caller.getSocket()))
			return directory.list();
		// otherwise the directory is a .DBC database container: read its table list
		Statement st = null;
		ResultSet rs = null;
		try {
			File dir = directory;
			do {
				dir = DatabaseFile.parentOf(dir);
				try {
					dir = dir.getCanonicalFile();
				} catch (IOException x) {
				}
			} while (dir != null && !caller.getDatabaseFile().equals(dir));
			// The container name is its path relative to the database root, so root /data and
			// container /data/SALES.DBC give "/SALES.DBC", which is then quoted like quoteName's
			// fallback.
			String dbName = directory.getAbsolutePath().substring(caller.getDatabaseFile().getAbsolutePath().length());
			String quotedName;
			if (dbName.indexOf('\'') < 0)
				quotedName = '\'' + dbName + '\'';
			else
				quotedName = '"' + dbName + '"';
			boolean otherExts = caller.otherExtensions;
			// The property is true only while createStatement runs and is set back to false before
			// the query, and only when this connection's own flag was false.
			if (!otherExts)
				caller.getProperties().setProperty("OtherExtensions", "true");
			st = caller.createStatement();
			if (!otherExts)
				caller.getProperties().setProperty("OtherExtensions", "false");
			// Only rows whose ObjectType is 'Table' and that are not marked deleted are read;
			// OBJECTNAME holds the table name.
			rs = st.executeQuery("SELECT OBJECTNAME FROM " + quotedName + " where ObjectType='Table' and !deleted()");
			ObjectList names = ObjectList.newLinkedList();
			while (rs.next())
				names.add(rs.getString(1));
			String tableNames[] = new String[names.size()];
			// Each recorded name is resolved against the container with the default extension, so
			// the caller gets real file names to match and open.
			for (int i = 0; i < tableNames.length; i++)
				tableNames[i] = DatabaseFile.resolveFile(directory, (String) names.get(i),
						caller.getDefaultExtension(), true).getName();
			return tableNames;
		} catch (Exception x) {
			return null;
		} finally {
			// Both result set and statement are closed on every path, and errors from closing are
			// ignored.
			if (rs != null)
				try {
					rs.close();
				} catch (Exception x) {}
			if (st != null)
				try {
					st.close();
				} catch (Exception x) {}
		}
	}

	/**
	 * The table must already exist as a file; otherwise a SQLException is thrown.
	 */
	public AbstractQuery openDataFile(FileInfo fileInfo, int bufferSize, int mode, boolean writable, boolean createIfMissing)
			throws SQLException {
		DatabaseFile dbf = resolveTable(fileInfo);
		// The last DbfTable argument is true only when createIfMissing is set and loadIndices has
		// not been turned off.
		if (!DatabaseFile.isFile(dbf, lockType))
			throw SQLState.SQLException("Table " + dbf
					+ " doesn't exist.",0x34000);
		else
			return new DbfTable(dbf, fileInfo, bufferSize,
					lockType, getFetchSize(), getCharSet(), mode, writable, getIndexNames(), createIfMissing && loadIndices);
	}

	/**
	 * Resolves against the database root with this connection's extension settings; each table and
	 * index operation below goes through here.
	 */
	private DatabaseFile resolveTable(FileInfo fi) throws SQLException {
		return resolveTableFile(this, getDatabaseFile(), fi,
				defaultExtension, otherExtensions, getDefaultExtension(),
				true, lockType);
	}

	/**
	 * Joins catalog, schema and table with the platform separator, skipping null parts, so schema
	 * "SALES" and table "ORDERS" give "SALES/ORDERS" on Unix. When the parent segment is not a
	 * directory, it is tried as a .DBC container. If that container exists, the table is placed
	 * beside it and tagged with the container's name.
	 */
	private static final DatabaseFile resolveTableFile(DBFConnection caller,File base,FileInfo fi,
			String defaultExt,boolean otherExts,
			String defautlDbcExt,boolean flag2,int type){
		String path = (fi.getCatalog() != null ? fi.getCatalog() + File.separatorChar
				: "") + (fi.getSchema() != null ? fi.getSchema() + File.separatorChar : "")
				+ fi.getTableName();
		File p = new File(base, path);
		File parent = DatabaseFile.parentOf(p);
		if (!DatabaseFile.checkDirectory(parent, type, caller.getSocket())) {
			String childName = p.getName();
			String parentName = parent.getName();
			// A parent that is neither a file nor named *.DBC is retried with the DBC extension,
			// so "SALES" is looked up as a DBC file in the same place.
			if (!DatabaseFile.checkFile(parent, type, caller.getSocket()) && !parentName.toUpperCase().endsWith(".DBC")) {
				File parent2 = DatabaseFile.parentOf(parent);
				parent = DatabaseFile.resolveFile(parent2, parentName, "DBC", true);
				parentName = parent.getName();
			}
			if (DatabaseFile.checkFile(parent, type, caller.getSocket()) &&
					parentName.toUpperCase().endsWith(".DBC")) {
				File r = DatabaseFile.parentOf(parent);
				DatabaseFile fl = new DatabaseFile(r, childName, false, defaultExt, true);
				fl.setProbe(caller.getSocket());
				fl.setTag(parentName);
				return fl;
			}
		}
		// Fallback for ordinary directories, or when no container was found: the path is resolved
		// from the root with the connection's own extension rules.
		DatabaseFile dbf = new DatabaseFile(base, path, otherExts, defautlDbcExt, flag2);
		dbf.setProbe(caller.getSocket());
		return dbf;
	}

	/**
	 * Creates a table file from the column list using the version, memo block size, DB2K flag and
	 * mode set in the constructor.
	 */
	protected int executeQueryStatement(boolean flag, FileInfo fi, ArrayObjectList table)
			throws SQLException {
		return DbfTableFile.createTable(flag, resolveTable(fi), table, versionNumber, memoBlockSize, db2kFormat, lockType, getFetchSize(),
				getCharSet());
	}

	/**
	 * Drops the resolved table together with the configured index files.
	 */
	protected int executeCountStatement(boolean flag, FileInfo fi)
			throws SQLException {
		return DbfTable.dropTable(flag, resolveTable(fi), indexFileNames, lockType, getFetchSize());
	}

	/**
	 * Alters the resolved table, using the memo block size for any memo data the change needs.
	 */
	protected int bindParameters(FileInfo fi, IntObjectMap parameters)
			throws SQLException {
		return DbfTable.alterTable(resolveTable(fi),
				indexFileNames, parameters, memoBlockSize,
				lockType, getFetchSize(), getCharSet());
	}

	protected int executeUpdateWithArgs(boolean flag, AbstractQuery qs, String indexName,
			boolean flag1, QueryState states[]) throws SQLException {
		// The query must be a DbfTable, such as openDataFile returns; any other AbstractQuery
		// throws ClassCastException.
		DbfTable dbfQs = ((DbfTable) qs);
		// The compaction flag, suffix type and suffix text all come from the constructor's
		// properties.
		return DbfTable.buildIndex(flag, dbfQs, compactedIndex, indexSuffixType,
				defaultIndexSuffix, indexFileNames, indexName, flag1, states,
				lockType, getFetchSize(), getCharSet());
	}

	protected int executeUpdateWithList(boolean flag, AbstractQuery qs, String indexName, ArrayObjectList l)
			throws SQLException {
		DbfTable dbfQs = (DbfTable) qs;
		return DbfTable.buildIndexFile(flag, dbfQs, indexName, l, indexFileNames,
				lockType, getFetchSize());
	}

	/**
	 * The fetchSize argument and the connection's own fetch size are both passed on, in separate
	 * positions.
	 */
	protected int reindexFile(AbstractQuery qs, ArrayObjectList parameters, int fetchSize) throws SQLException {
		DbfTable dbfQs = (DbfTable) qs;
		return DbfTable.buildIndexes(dbfQs, parameters, indexFileNames,
				fetchSize,lockType, getFetchSize(), getCharSet());
	}

	/**
	 * Rebuilds the table's indexes from the configured index file names and returns reindex's
	 * count.
	 */
	protected int executeAltFormat(AbstractQuery qs) throws SQLException {
		DbfTable dbfQs = (DbfTable) qs;
		return dbfQs.reindex(indexFileNames);
	}

	/**
	 * Packs the table and returns its result.
	 */
	protected int dropIndexFile(AbstractQuery qs) throws SQLException {
		DbfTable dbfQs = (DbfTable) qs;
		return dbfQs.pack();
	}

	/**
	 * Creates a schema directory under the root. It returns 1 when the directory was made and 0
	 * when it already exists and mkdir is true; every other outcome throws. A name that unquotes
	 * to null or empty, such as "'.'", is rejected as invalid.
	 */
	protected int checkFileName(boolean mkdir, String t) throws SQLException {
		t = unquoteName(t);
		if (t != null && t.length() > 0) {
				File n = new File(getDatabaseFile(), t);
				// The new directory's parent must lie inside the database root; a name that leads
				// elsewhere falls through to the invalid-name error.
				if (DatabaseFile.isInside(getDatabaseFile(), DatabaseFile.parentOf(n)))
					if (DatabaseFile.checkExists(n, lockType, getSocket()))
					{
						if (mkdir)
							return 0;
						else
							throw SQLState.SQLException("Failed to create schema " + t + " since it exists.",0x3f000);
					} else
					if (n.mkdirs())
						return 1;
					else
						throw SQLState.SQLException("Failed to create schema " + t + ".",0x3f000);
			}
			throw SQLState.SQLException("Failed to create schema " + t + " since it is an invalid schema name.",0x3f000);
	}

	/**
	 * A missing path counts when a file with the same name and the DBC extension exists beside it.
	 * An existing file counts when its name is longer than four characters and ends in ".DBC".
	 * Every other probe result returns false.
	 */
	private static final boolean isDatabaseDir(DBFConnection caller, File test,
			int inttype){
		switch (DatabaseFile.probeType(test, inttype, caller.getSocket())) {
		case -1:
			File parent = DatabaseFile.parentOf(test);
			String name = test.getName();
			File dbcFile = DatabaseFile.resolveFile(parent, name, "DBC", true);
			return DatabaseFile.checkExists(dbcFile, inttype, caller
					.getSocket());

		case 1:
			String tn = test.getName();
			if (tn.length() > 4 && tn.toUpperCase().endsWith(".DBC"))
				return true;
			break;
		}
		return false;
	}
	
  /**
   * Reads each table name and its user column from a .DBC container and returns them as
   * two-element String arrays, or null if anything fails.
   */
  private ObjectList queryTables(String dbName, String userName)
  {
    ObjectList result=null;
    Statement st = null;
    ResultSet rs = null;
    try{
      st = createStatement();
      // Quoted like quoteName's fallback: single quotes unless the name already has one.
      if(dbName.indexOf('\'')<0)
        dbName = '\''+dbName+'\'';
      else
        dbName = '"'+dbName+'"';
      rs = st.executeQuery("SELECT OBJECTNAME,user FROM "+dbName+" where ObjectType='Table' and !deleted()");
      result= ObjectList.newLinkedList();
      while(rs.next())
      {
        String tableName = rs.getString(1);
        String user = rs.getString(2);
        result.add((Object) new String[]{tableName,user});
      }
    }
    catch(Exception x)
    {
      // Any failure from statement creation, the query or reading the rows is reported only as a
      // null result.
      result = null;
    }
    finally{
      if(rs!=null)
      try{
        rs.close();
      }
      catch(Exception x){}
      if(st!=null)
      try{
        st.close();
      }
      catch(Exception x){}
    }
    return result;
  }


}
