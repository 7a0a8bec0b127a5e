/*
 * Exposes a directory of table files as a JDBC-style database: the constructor reads the
 * "versionNumber" and "blockSize" properties into a file-format code and a block size, then builds
 * the storage context and a session. The metadata methods walk the directory tree under the
 * context's root node, match file and folder names against patterns ending in the table extension,
 * build Object[] rows, and sort them with the connection's collation. The data methods resolve a
 * TableReference to a file and hand it, with the access mode, context, format code and block size,
 * to ParadoxCursor, ParadoxTableCreator or ParadoxIndexBuilder. setTransactionIsolation changes
 * the commit mode on the session created at the end of construction.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.StorageContext;
import com.valsalia.global.SQLState;
import com.valsalia.global.IntegerCache;
import com.valsalia.global.RowValues;
import com.valsalia.global.ObjectVector;
import com.valsalia.sql.BaseStatement;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.DataCursor;
import com.valsalia.sql.SessionContext;
import com.valsalia.sql.IndexColumn;
import com.valsalia.sql.ResultCursor;
import com.valsalia.sql.SqlStatement;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.TableReference;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

public final class ParadoxDatabaseMetaData extends AbstractConnection {

    /**
     * Supplies the extension that every table lookup and default pattern uses; listTables,
     * listColumns and listPrimaryKeys append it after a dot, and resolveTable compares it
     * case-insensitively with a parsed table name.
     */
    protected String getFileExtension() {
        return fileExtension;
    }

    /**
     * Kept in upper case because listTables and listColumns compare it against an upper-cased
     * pattern; "orders.db" upper-cases to "ORDERS.DB" and so is left as is rather than becoming
     * "orders.db.DB".
     */
    private String fileExtension = "DB";

    /**
     * nativeFormat is set on the storage context and both options are read before initContext, so
     * the context is built with them in place; a null Properties leaves formatVersion at 12 and
     * blockSize at 0.
     */
    public ParadoxDatabaseMetaData(StorageContext connection, Properties properties, ConnectionInfo info) throws SQLException {
        super(connection, properties, info);
        connection.nativeFormat = true;

        if (properties != null) {
            String projectDir = properties.getProperty("versionNumber");     // 数据库版本选项
            if (projectDir != null) {
                // The version is scaled by ten so the thresholds can be whole numbers; a value
                // that is not a number makes Float.parseFloat throw NumberFormatException out of
                // the constructor.
                float ver = Float.parseFloat(projectDir) * 10f;
                // Worked cases: "3.0" gives 30 and code 0x03, "3.5" gives exactly 35 and falls to
                // 0x04, "4.0" gives 40 and 0x09, "5.0" gives 50 and 0x0b, and "7.0" or higher
                // gives 0x0c, the same value as the field's default of 12.
                if (ver < 35) {
                    formatVersion = 0x03;
                }else if (ver < 40) {
                    formatVersion = 0x04;
                }else if (ver < 50) {
                    formatVersion = 0x09;
                }else if (ver < 70) {
                    formatVersion = 0x0b;
                }else {
                    formatVersion = 0x0c;
                }
            }
            String  emulateOracle = properties.getProperty("blockSize");    //块大小选项, 按1024取整.
            if (emulateOracle != null) {
                // Integer division drops the remainder before multiplying back: "2500" becomes 2 *
                // 1024 = 2048, while "1000" becomes 0 and a negative size stays negative, so the
                // check below keeps the default 0 in both cases; a non-numeric value throws
                // NumberFormatException.
                int bs = Integer.parseInt(emulateOracle, 10) / 1024 * 1024;
                if (bs > 0) {
                    blockSize = bs;
                }
            }
        }
        // The session must be created after the context, and it has to exist before
        // setTransactionIsolation runs, since that method writes its commit mode.
        initContext(connection);
        sessionContext = new SessionContext(this);
    }

    /**
     * Sorts metadata rows by the columns listed in indices. Zero or one row is returned untouched;
     * otherwise a parallel list of key rows is built, one per data row, holding only the chosen
     * columns, and the original rows, a fresh all-false boolean array sized to the key count, the
     * key rows and the collation go to RowSorter.sort, whose return value becomes the result.
     * Every row must be longer than the largest index or the copy throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final ObjectVector reorderResultSet (ObjectVector vt, int[] indices, String orderBy) throws SQLException {
        if (vt.size() <= 1){
            return vt;
        }else{
            ObjectVector result = new ObjectVector(vt.size());
            for (int i = 0; i < vt.size(); i ++) {
                Object[] data = (Object[]) vt.get(i);
                Object[] line = new Object[indices.length];
                for (int j = 0; j < indices.length; j++) {
                    line[j] = data[indices[j]];
                    // String keys are normalized and upper-cased only in the key copy, so ordering
                    // ignores letter case while the returned rows keep the names as they were
                    // stored.
                    if (line[j] instanceof String) {
                        line[j] = normalizeIdentifier((String) line[j]).toUpperCase();
                    }
                }
                result.add((Object) line);
            }
            return com.valsalia.sort.RowSorter.sort(vt, new boolean[indices.length], result, orderBy);
        }
    }

    protected String getDriverName() {
        return ParadoxDriver.getName();
    }

    /**
     * Adds one metadata row set per plain file directly inside nodes whose full file name matches
     * tableNamePattern; subdirectories are skipped here and reached through collectFolderNames. A
     * node that is null, not a directory, or cannot be listed adds nothing.
     */
    private static final void collectTableRows(ParadoxDatabaseMetaData me, ObjectVector rows, FileNode nodes, String catalogName, String fnameSubPattern, String tableNamePattern, String tableNamePatternExt, int blockSize, StorageContext propStorage) throws SQLException {
        String fname[] = getChildNames(me, nodes);
        if (fname == null) {
            return;
        }
        for (int j = 0; j < fname.length; j++) {
            FileNode child = nodes.getChild(fname[j]);
            if (child.isFile() && matchesPattern(child.getName(), tableNamePattern)) {
                // Kind 1 asks the shared builder for column rows; fnameSubPattern is the folder
                // path relative to the catalog, null for files at the catalog's top level, and the
                // last argument carries the column-name pattern when called from listColumns.
                AbstractConnection.addMetaRows(1, rows, me, child, catalogName, fnameSubPattern, child.getBaseName(), tableNamePatternExt);
            }
        }
    }

    /**
     * Gathers column rows for listColumns: a catalog that does not resolve to a directory yields
     * an empty list; otherwise files at the catalog's top level are scanned when an empty folder
     * path matches fnameSubPattern, and every matching subfolder at any depth is scanned when the
     * folder pattern is non-empty.
     */
    private static final ObjectVector fetchTableRows(ParadoxDatabaseMetaData me, FileNode parentNode, String catalogName, String fnameSubPattern, String tableNamePattern, String tableNamePatternExt, int blockSize, StorageContext propStorage) throws SQLException {
        FileNode nodes = resolvePath(parentNode, catalogName);
        if (!nodes.isDirectory()) {
            return new ObjectVector(0);
        }
        ObjectVector rows = new ObjectVector(40);
        if (matchesPattern("", fnameSubPattern)) {
            collectTableRows(me, rows, nodes, catalogName, null, tableNamePattern, tableNamePatternExt, blockSize, propStorage);
        }
        // A null or empty folder pattern stops the search at the catalog's top level, so nested
        // folders are only searched when a pattern is given.
        if (fnameSubPattern != null && fnameSubPattern.length() > 0) {
            ObjectVector nodeVec = new ObjectVector(10);
            ObjectVector fpathVec = new ObjectVector(10);
            collectFolderNames(me, nodeVec, fpathVec, null, nodes, fnameSubPattern, propStorage.accessMode, propStorage.typeFilter);
            // nodeVec and fpathVec are filled in step by collectFolderNames, so the same index
            // gives a folder node and its upper-cased relative path.
            for (int i = 0; i < nodeVec.size(); i++) {
                collectTableRows(me, rows, (FileNode) nodeVec.get(i), catalogName, (String) fpathVec.get(i), tableNamePattern, tableNamePatternExt, blockSize, propStorage);
            }
        }
        return rows;
    }

    /**
     * Appends one ten-entry table row per plain file in nodes whose full name matches
     * tableNamePattern: entry 0 is the catalog, 1 the folder path (null at the top level), 2 and 4
     * both the file's base name, 3 the type text passed in, and 5 to 9 are null.
     */
    private static final void collectTableRowsOfType(ParadoxDatabaseMetaData me, ObjectVector rows, FileNode nodes, String catalogName, String fnameSubPattern, String tableNamePattern, String tableNamePatternExt, String tableTypePattern) throws SQLException {
        String fname[] = getChildNames(me, nodes);
        if (fname == null) {
            return;
        }
        if (!nodes.isDirectory()) {
            nodes = nodes.getParent();
        }
        // A null or unreadable listing returned early above, so every name here came from a
        // directory listing of nodes.
        for (int j = 0; j < fname.length; j++) {
            FileNode child = nodes.getChild(fname[j]);
            if (child.isFile() && matchesPattern(child.getName(), tableNamePattern)) {
                String tableName = child.getBaseName();

                Object[] kernelData = new Object[10];
                kernelData[0] = catalogName;
                kernelData[1] = fnameSubPattern;
                kernelData[2] = tableName;
                kernelData[3] = tableNamePatternExt;
                kernelData[4] = tableName;
                kernelData[5] = null;
                kernelData[6] = null;
                kernelData[7] = null;
                kernelData[8] = null;
                kernelData[9] = null;

                rows.add((Object) kernelData);
            }
        }
    }

    /**
     * Walks the tree under parentNode depth first and records every directory whose upper-cased
     * relative path matches fnamePattern, adding the node and its path at the same index of the
     * two vectors. For a root holding "Sales" with a child "East", the paths tried are "SALES" and
     * then "SALES/EAST".
     */
    private static final void collectFolderNames(ParadoxDatabaseMetaData me, ObjectVector nodeVec, ObjectVector fpathVec, String fpathSubPrefix, FileNode parentNode, String fnamePattern, int blockSize, String tableTypePattern) throws SQLException {
        String fname[] = parentNode.list();
        if (fname == null) {
            return;
        }
        for (int j = 0; j < fname.length; j++) {
            FileNode child = parentNode.getChild(fname[j]);
            if (child.isDirectory()) {
                String fpath = child.getName().toUpperCase();
                if (fpathSubPrefix != null) {
                    fpath = fpathSubPrefix + '/' + fpath;
                }
                // Recursion below runs whether or not this folder matched, so a match can be found
                // under a parent that did not match.
                if (matchesPattern(fpath, fnamePattern)) {
                    nodeVec.add(child);
                    fpathVec.add(fpath);
                }
                collectFolderNames(me, nodeVec, fpathVec, fpath, child, fnamePattern, blockSize, tableTypePattern);
            }
        }
    }

    /**
     * Gathers table rows for listTables the same way fetchTableRows gathers column rows: empty
     * when the catalog is not a directory, top-level files when an empty folder path matches, then
     * every matching nested folder; each row is typed "TABLE".
     */
    private static final ObjectVector fetchTables(ParadoxDatabaseMetaData me, FileNode parentNode, String catalogName, String fnameSubPattern, String tableNamePattern, String[] types, String tableTypePattern) throws SQLException {
        FileNode nodes = resolvePath(parentNode, catalogName);
        if (!nodes.isDirectory()) {
            return new ObjectVector(0);
        }
        ObjectVector rows = new ObjectVector(40);
        if (matchesPattern("", fnameSubPattern)) {
            collectTableRowsOfType(me, rows, nodes, catalogName, null, tableNamePattern, "TABLE", tableTypePattern);
        }
        if (fnameSubPattern != null && fnameSubPattern.length() > 0) {
            ObjectVector nodeVec = new ObjectVector(10);
            ObjectVector fpathVec = new ObjectVector(10);
            collectFolderNames(me, nodeVec, fpathVec, null, nodes, fnameSubPattern, me.getAccessMode(), tableTypePattern);
            for (int i = 0; i < nodeVec.size(); i++) {
                String fpath = (String) fpathVec.get(i);
                collectTableRowsOfType(me, rows, (FileNode) nodeVec.get(i), catalogName, fpath, tableNamePattern, "TABLE", tableTypePattern);
            }
        }
        return rows;
    }

    /**
     * Names are normalized first so that matching and the names written into the rows agree; an
     * empty table pattern is widened to every file with the table extension.
     */
    protected ObjectVector listTables(String catalogName, String fnameSubPattern, String tableNamePattern, String[] types, String tableTypePattern) throws SQLException {
        catalogName = normalizeIdentifier(catalogName);
        fnameSubPattern = normalizeIdentifier(fnameSubPattern);
        tableNamePattern = normalizeIdentifier(tableNamePattern);

        if (tableNamePattern == null || tableNamePattern.length() == 0) {
            tableNamePattern = "%." + getFileExtension(); //默认取文件名,而不是表名.根据扩展名来猜表。
        } else {
            // Example: a pattern "orders" becomes "orders.DB" so it can match the file name, while
            // "ORDERS.DB" is left unchanged.
            if (!tableNamePattern.toUpperCase().endsWith("." + getFileExtension())) {
                tableNamePattern += "." + getFileExtension();
            }
        }
        // Sort keys are the type text, the folder path and the table name, in that order, so
        // top-level tables and each folder's tables come out grouped.
        int[]  indices = new int[] {3, 1, 2};
        ObjectVector vt = fetchTables(this, getContext().rootNode, catalogName, fnameSubPattern, tableNamePattern, types, tableTypePattern);
        return reorderResultSet(vt, indices, getCollation());
    }

    /**
     * Uses the same pattern widening as listTables, then collects column rows for every matching
     * table file; columnNamePattern travels through fetchTableRows into the per-file row builder.
     */
    protected ObjectVector listColumns(String catalogName, String fnameSubPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        catalogName = normalizeIdentifier(catalogName);
        fnameSubPattern = normalizeIdentifier(fnameSubPattern);
        tableNamePattern = normalizeIdentifier(tableNamePattern);
        if (tableNamePattern == null || tableNamePattern.length() == 0) {
            tableNamePattern = new String("%." + getFileExtension()); //默认取文件名,而不是表名。
        } else {
            if (!tableNamePattern.toUpperCase().endsWith("." + getFileExtension())) {
                tableNamePattern += "." + getFileExtension();
            }
        }
        // Orders by folder path, table name and entry 16 of each row, so every column row must
        // have at least 17 entries.
        int[]   indices = new int[] {1, 2, 0x10};
        ObjectVector vt = fetchTableRows(this, getContext().rootNode, catalogName, fnameSubPattern, tableNamePattern, columnNamePattern, getAccessMode(), getContext());
        return reorderResultSet(vt, indices, getCollation());
    }

    /**
     * Looks up a single table file rather than a pattern: catalog, then folder, then the name plus
     * extension; a missing folder or file yields an empty list instead of an error.
     */
    protected ObjectVector listPrimaryKeys(String catalogName, String fnameSubPattern, String tableName, String expectedClass) throws SQLException {
        catalogName = normalizeIdentifier(catalogName);
        fnameSubPattern = normalizeIdentifier(fnameSubPattern);
        tableName = normalizeIdentifier(tableName);
        FileNode nodes = resolvePath(getContext().rootNode, catalogName);
        nodes = resolvePath(nodes, fnameSubPattern);
        if (!nodes.isDirectory()) {
            return (new ObjectVector(0));
        }
        nodes = nodes.getChild(tableName + "." + getFileExtension());
        if (!nodes.isFile()) {
            return (new ObjectVector(0));
        }

        ObjectVector rows = new ObjectVector(40);
        // Kind 2 asks the shared builder for key rows of this one file; the result is then ordered
        // by entries 2 and 6 under the connection's collation.
        AbstractConnection.addMetaRows(2, rows, this, nodes, catalogName, fnameSubPattern, nodes.getBaseName(), expectedClass);
        rows.sort(new int[] {2, 6}, getCollation());

        return (rows);
    }

    /**
     * Lists every directory below the root, at any depth, as a one-entry row holding its relative
     * path, sorted by that path.
     */
    protected ObjectVector listCatalogs() throws SQLException {
        ObjectVector   kernelRows = new ObjectVector(20);
        collectCatalogNames(kernelRows, getContext().rootNode, null, getAccessMode());
        ObjectVector result = reorderResultSet(kernelRows, new int[] {0}, getCollation());
        Object[] kernelData = new Object[1];
        kernelData[0] = "\".\"";
        // The quoted-dot row is inserted after sorting, so it always comes first whatever the
        // collation does with the other paths.
        result.insert(0, kernelData);
        return result;
    }

    /**
     * Unlike collectFolderNames, paths keep the directory names' own case and are not filtered, so
     * "Sales" containing "East" gives "Sales" and "Sales/East"; a null node or unreadable listing
     * adds nothing.
     */
    private void collectCatalogNames(ObjectVector kernelRows, FileNode nodes, String fpathSubPrefix, int flags) throws SQLException {
        if (nodes == null) {
            return;
        }
        String fpath[] = nodes.list();
        if (fpath == null) {
            return;
        }
        for (int j = 0; j < fpath.length; j++) {
            FileNode child = nodes.getChild(fpath[j]);
            if (child.isDirectory()) {
                String fpathReal = child.getName();
                if (fpathSubPrefix != null) {
                    fpathReal = fpathSubPrefix + '/' + fpathReal;
                }
                Object[]   kernelData = new Object[1];
                kernelData[0] = fpathReal;
                kernelRows.add((Object) kernelData);
                collectCatalogNames(kernelRows, child, fpathReal, flags);
            }
        }
    }

    /**
     * Builds the type table in the column order of JDBC getTypeInfo: name, data type, precision,
     * literal prefix and suffix, create parameters, nullability, case sensitivity, searchability,
     * unsigned, fixed precision and scale, auto-increment, local name, minimum and maximum scale,
     * then three unused SQL columns. Nineteen rows are produced in the order written here, which
     * grows the vector past its initial capacity of 14.
     */
    protected ObjectVector buildTypeInfo() throws SQLException {
        ObjectVector rows = new ObjectVector(14);
        Object[] kernelData;

        kernelData = new Object[18];
        // Each row is added before its entries are set; this works because the vector holds the
        // array reference, so later writes show in the row.
        rows.add((Object) kernelData);
        kernelData[0]   = "BIT";
        // DATA_TYPE is a short in the JDBC type-info layout, hence the Short wrapper around the
        // java.sql.Types code.
        kernelData[1]   = new Short((short) Types.BIT);
        kernelData[2]   = IntegerCache.valueOf(1);
        kernelData[3]   = null;           /* prefix */
        kernelData[4]   = null;           /* suffix */
        kernelData[5]   = null;           /* params */
        // 1 matches DatabaseMetaData.typeNullable, used for every type in this table.
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.FALSE;  /* caseSensitive */
        // 2 matches typePredBasic: usable in comparisons other than LIKE.
        kernelData[8]   = new Short((short) 2);  /* searchable */
        kernelData[9]   = null;           /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = null;           /* auto-increment */
        kernelData[12]  = "Bit";          /* local name */
        kernelData[13]  = new Short((short) 0);
        kernelData[14]  = new Short((short) 0);
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "BOOLEAN";
        kernelData[1]   = new Short((short) Types.BOOLEAN);
        kernelData[2]   = IntegerCache.valueOf(1);
        kernelData[3]   = null;           /* prefix */
        kernelData[4]   = null;           /* suffix */
        kernelData[5]   = null;           /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.FALSE;  /* caseSensitive */
        kernelData[8]   = new Short((short) 2);  /* searchable */
        kernelData[9]   = null;           /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = null;           /* auto-increment */
        kernelData[12]  = "Boolean";      /* local name */
        kernelData[13]  = new Short((short) 0);
        kernelData[14]  = new Short((short) 0);
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "BLOB";
        kernelData[1]   = new Short((short) Types.BLOB);
        // Integer.MAX_VALUE as precision marks the large-object types as having no fixed upper
        // length.
        kernelData[2]   = IntegerCache.valueOf(Integer.MAX_VALUE);
        kernelData[3]   = null;           /* prefix */
        kernelData[4]   = null;           /* suffix */
        kernelData[5]   = null;           /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.TRUE;   /* caseSensitive */
        // 0 matches typePredNone, so large binary values cannot be used in a WHERE clause.
        kernelData[8]   = new Short((short) 0);  /* searchable */
        kernelData[9]   = null;           /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = null;           /* auto-increment */
        kernelData[12]  = "Blob";      /* local name */
        kernelData[13]  = null;
        kernelData[14]  = null;
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "JAVA_OBJECT";
        kernelData[1]   = new Short((short) Types.JAVA_OBJECT);
        kernelData[2]   = IntegerCache.valueOf(Integer.MAX_VALUE);
        kernelData[3]   = null;           /* prefix */
        kernelData[4]   = null;           /* suffix */
        kernelData[5]   = null;           /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.TRUE;   /* caseSensitive */
        kernelData[8]   = new Short((short) 0);  /* searchable */
        kernelData[9]   = null;           /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = null;           /* auto-increment */
        kernelData[12]  = "JAVA_OBJECT";      /* local name */
        kernelData[13]  = null;
        kernelData[14]  = null;
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "CLOB";
        kernelData[1]   = new Short((short) Types.CLOB);
        kernelData[2]   = IntegerCache.valueOf(Integer.MAX_VALUE);
        // Character-like types quote literals with single quotes on both sides.
        kernelData[3]   = "'";            /* prefix */
        kernelData[4]   = "'";            /* suffix */
        kernelData[5]   = null;           /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.TRUE;   /* caseSensitive */
        // 3 matches typeSearchable, allowing LIKE as well as plain comparisons.
        kernelData[8]   = new Short((short) 3);  /* searchable */
        kernelData[9]   = null;           /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = null;           /* auto-increment */
        kernelData[12]  = "Clob";
        kernelData[13]  = null;
        kernelData[14]  = null;
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "CHAR";
        kernelData[1]   = new Short((short) Types.CHAR);
        kernelData[2]   = IntegerCache.valueOf(254);//注意是254,而不是255.
        kernelData[3]   = "'";            /* prefix */
        kernelData[4]   = "'";            /* suffix */
        // The create-parameters text tells clients this type takes one length argument, whose
        // largest allowed value is the 254 above.
        kernelData[5]   = "max length";   /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.TRUE;   /* caseSensitive */
        kernelData[8]   = new Short((short) 3);  /* searchable */
        kernelData[9]   = null;           /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = null;           /* auto-increment */
        kernelData[12]  = "Character column with width n ('C')";  /* local name */
        kernelData[13]  = null;
        kernelData[14]  = null;
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "VARCHAR";
        kernelData[1]   = new Short((short) Types.VARCHAR);
        kernelData[2]   = IntegerCache.valueOf(254);//注意是254,而不是255.
        kernelData[3]   = "'";            /* prefix */
        kernelData[4]   = "'";            /* suffix */
        kernelData[5]   = "max length";   /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.TRUE;   /* caseSensitive */
        kernelData[8]   = new Short((short) 3);  /* searchable */
        kernelData[9]   = null;           /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = null;           /* auto-increment */
        kernelData[12]  = "Character column with width n ('C')";  /* local name */
        kernelData[13]  = null;
        kernelData[14]  = null;
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "FLOAT";
        // Reported under the name FLOAT but with the Types.DOUBLE code and 15 digits of precision,
        // so clients mapping by code will see a double.
        kernelData[1]   = new Short((short) Types.DOUBLE);
        kernelData[2]   = IntegerCache.valueOf(15);
        kernelData[3]   = null;           /* prefix */
        kernelData[4]   = null;           /* suffix */
        kernelData[5]   = null;           /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.FALSE;  /* caseSensitive */
        kernelData[8]   = new Short((short) 2);  /* searchable */
        kernelData[9]   = Boolean.FALSE;  /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = Boolean.FALSE;  /* auto-increment */
        kernelData[12]  = "Double";       /* local name */
        kernelData[13]  = null;
        kernelData[14]  = null;
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "NUMERIC";
        kernelData[1]   = new Short((short) Types.NUMERIC);
        kernelData[2]   = IntegerCache.valueOf(18);/*最大为18*/
        kernelData[3]   = null;           /* prefix */
        kernelData[4]   = null;           /* suffix */
        // Both fixed-point types take a precision and a scale, each bounded by 18 through the
        // precision above and the maximum scale below.
        kernelData[5]   = "precision,scale"; /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.FALSE;  /* caseSensitive */
        kernelData[8]   = new Short((short) 2);  /* searchable */
        kernelData[9]   = Boolean.FALSE;  /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = Boolean.FALSE;  /* auto-increment */
        kernelData[12]  = "Numeric column of width n with d decimal places ('N')";    /* local name */
        kernelData[13]  = new Short((short) 0);
        // Scale may run from 0 up to 18, the same bound as the precision.
        kernelData[14]  = new Short((short) 18);
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "DECIMAL";
        kernelData[1]   = new Short((short) Types.DECIMAL);
        kernelData[2]   = IntegerCache.valueOf(18);/*最大为18*/
        kernelData[3]   = null;           /* prefix */
        kernelData[4]   = null;           /* suffix */
        kernelData[5]   = "precision,scale"; /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.FALSE;  /* caseSensitive */
        kernelData[8]   = new Short((short) 2);  /* searchable */
        kernelData[9]   = Boolean.FALSE;  /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = Boolean.FALSE;  /* auto-increment */
        kernelData[12]  = "Floating numeric column of  width n with d decimal places ('F')";    /* local name */
        kernelData[13]  = new Short((short) 0);
        kernelData[14]  = new Short((short) 18);
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        // Several rows share Types.OTHER, so clients can only tell them apart by the type name in
        // entry 0.
        kernelData[0]   = "OTHER (Currency)";
        kernelData[1]   = new Short((short) Types.OTHER);
        kernelData[2]   = IntegerCache.valueOf(15);
        kernelData[3]   = null;           /* prefix */
        kernelData[4]   = null;           /* suffix */
        kernelData[5]   = null;           /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.FALSE;  /* caseSensitive */
        kernelData[8]   = new Short((short) 2);  /* searchable */
        kernelData[9]   = Boolean.FALSE;  /* unsigned */
        kernelData[10]  = Boolean.TRUE;   /* currency */
        kernelData[11]  = Boolean.FALSE;  /* auto-increment */
        kernelData[12]  = "Currency";       /* local name */
        // Minimum and maximum scale are both 4, so this type always carries four decimal places.
        kernelData[13]  = new Short((short) 4);
        kernelData[14]  = new Short((short) 4);
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "INTEGER";
        kernelData[1]   = new Short((short) Types.INTEGER);
        kernelData[2]   = IntegerCache.valueOf(10);
        kernelData[3]   = null;           /* prefix */
        kernelData[4]   = null;           /* suffix */
        kernelData[5]   = null;           /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.FALSE;  /* caseSensitive */
        kernelData[8]   = new Short((short) 2);  /* searchable */
        kernelData[9]   = Boolean.FALSE;  /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = Boolean.FALSE;  /* auto-increment */
        kernelData[12]  = "Integer";       /* local name */
        kernelData[13]  = new Short((short) 0);
        kernelData[14]  = new Short((short) 0);
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "DATE";
        kernelData[1]   = new Short((short) Types.DATE);
        kernelData[2]   = IntegerCache.valueOf(10);
        // Date and timestamp literals are wrapped in braces rather than quotes.
        kernelData[3]   = "{";            /* prefix */
        kernelData[4]   = "}";            /* suffix */
        kernelData[5]   = null;           /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.FALSE;  /* caseSensitive */
        kernelData[8]   = new Short((short) 2);  /* searchable */
        kernelData[9]   = null;           /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = null;           /* auto-increment */
        kernelData[12]  = "Date";       /* local name */
        kernelData[13]  = null;
        kernelData[14]  = null;
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "TIMESTAMP";
        kernelData[1]   = new Short((short) Types.TIMESTAMP);
        kernelData[2]   = IntegerCache.valueOf(19);
        kernelData[3]   = "{";            /* prefix */
        kernelData[4]   = "}";            /* suffix */
        kernelData[5]   = null;           /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.FALSE;  /* caseSensitive */
        kernelData[8]   = new Short((short) 2);  /* searchable */
        kernelData[9]   = null;           /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = null;           /* auto-increment */
        kernelData[12]  = "Timestamp";       /* local name */
        // Timestamps report a scale range of 0 to 0, while DATE leaves both scale entries null.
        kernelData[13]  = new Short((short) 0);
        kernelData[14]  = new Short((short) 0);
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "LONGVARBINARY";
        kernelData[1]   = new Short((short) Types.LONGVARBINARY);
        kernelData[2]   = IntegerCache.valueOf(Integer.MAX_VALUE);
        kernelData[3]   = null;           /* prefix */
        kernelData[4]   = null;           /* suffix */
        kernelData[5]   = null;           /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.TRUE;   /* caseSensitive */
        kernelData[8]   = new Short((short) 0);  /* searchable */
        kernelData[9]   = null;           /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = null;           /* auto-increment */
        kernelData[12]  = "Binary Large Object";
        kernelData[13]  = null;           /* min scale */
        kernelData[14]  = null;           /* max scale */
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "VARBINARY";
        kernelData[1]   = new Short((short) Types.VARBINARY);
        kernelData[2]   = IntegerCache.valueOf(254);//注意是254,而不是255.
        kernelData[3]   = "'";            /* prefix */
        kernelData[4]   = "'";            /* suffix */
        // The binary column types take a length argument described as "prefer length", with a
        // largest value of 254.
        kernelData[5]   = "prefer length";   /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.TRUE;   /* caseSensitive */
        kernelData[8]   = new Short((short) 3);  /* searchable */
        kernelData[9]   = null;           /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = null;           /* auto-increment */
        kernelData[12]  = "Binary column of width n";  /* local name */
        kernelData[13]  = null;
        kernelData[14]  = null;
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "BINARY";
        kernelData[1]   = new Short((short) Types.BINARY);
        kernelData[2]   = IntegerCache.valueOf(254);//注意是254,而不是255.
        kernelData[3]   = "'";            /* prefix */
        kernelData[4]   = "'";            /* suffix */
        kernelData[5]   = "prefer length";   /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.TRUE;   /* caseSensitive */
        kernelData[8]   = new Short((short) 3);  /* searchable */
        kernelData[9]   = null;           /* unsigned */
        kernelData[10]  = Boolean.FALSE;  /* currency */
        kernelData[11]  = null;           /* auto-increment */
        kernelData[12]  = "Binary column of width n";  /* local name */
        kernelData[13]  = null;
        kernelData[14]  = null;
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */


        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "OTHER (Graphics,n)";
        kernelData[1]   = new Short((short) Types.OTHER);
        kernelData[2]   = IntegerCache.valueOf(15);
        kernelData[3]   = null;           /* prefix */
        kernelData[4]   = null;           /* suffix */
        kernelData[5]   = null;           /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.FALSE;  /* caseSensitive */
        kernelData[8]   = new Short((short) 2);  /* searchable */
        kernelData[9]   = Boolean.FALSE;  /* unsigned */
        kernelData[10]  = Boolean.TRUE;   /* currency */
        kernelData[11]  = Boolean.FALSE;  /* auto-increment */
        kernelData[12]  = "Graphics";       /* local name */
        kernelData[13]  = new Short((short) 4);
        kernelData[14]  = new Short((short) 4);
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */

        kernelData = new Object[18];
        rows.add((Object) kernelData);
        kernelData[0]   = "OTHER (OLE,n)";
        kernelData[1]   = new Short((short) Types.OTHER);
        kernelData[2]   = IntegerCache.valueOf(15);
        kernelData[3]   = null;           /* prefix */
        kernelData[4]   = null;           /* suffix */
        kernelData[5]   = null;           /* params */
        kernelData[6]   = IntegerCache.valueOf(1);/* nullable */
        kernelData[7]   = Boolean.FALSE;  /* caseSensitive */
        kernelData[8]   = new Short((short) 2);  /* searchable */
        kernelData[9]   = Boolean.FALSE;  /* unsigned */
        kernelData[10]  = Boolean.TRUE;   /* currency */
        kernelData[11]  = Boolean.FALSE;  /* auto-increment */
        kernelData[12]  = "OLE";       /* local name */
        kernelData[13]  = new Short((short) 4);
        kernelData[14]  = new Short((short) 4);
        kernelData[15]  = null;           /* SQL type */
        kernelData[16]  = null;           /* SQL datetime sub */
        kernelData[17]  = null;           /* num prec radix */


        // Rows are returned in insertion order and are not sorted by DATA_TYPE here.
        return rows;
    }

    /**
     * Resolves the catalog and folder, asks the shared builder for kind 3 key rows of the named
     * table, then stamps the caller's normalized catalog, folder and table names into entries 0 to
     * 2 of every row before sorting by entries 3, 6, 5 and 7.
     */
    protected ObjectVector listForeignKeys(String catalogName, String fnameSubPattern, String parentTableName, boolean parentOnly, boolean sorted_) throws SQLException {
        catalogName = normalizeIdentifier(catalogName);
        fnameSubPattern = normalizeIdentifier(fnameSubPattern);
        parentTableName = normalizeIdentifier(parentTableName);
        FileNode me = resolvePath(resolvePath(getContext().rootNode, catalogName), fnameSubPattern);
        FileNode parentNode = me.resolveFile(parentTableName, getFileExtension());
        ObjectVector   vt = AbstractConnection.buildKeyRows(3, parentOnly, this, parentNode, catalogName, fnameSubPattern, parentTableName);

        for (int i = 0; i < vt.size(); i ++) {
            Object[] kernelData = (Object[]) vt.get(i);
            // Overwriting these entries makes the reported names match the normalized request
            // whatever the builder wrote there.
            kernelData[0] = catalogName;
            kernelData[1] = fnameSubPattern;
            kernelData[2] = parentTableName;
        }
        vt.sort(new int[] {3, 6, 5, 7}, getCollation());
        return vt;
    }

    /**
     * No user-defined types are reported; every call returns an empty list.
     */
    protected ObjectVector listUdts(String catalogName, String fnameSubPattern, String parentTableName) throws SQLException {
        return new ObjectVector(0);
    }

    /**
     * Builds rows in the JDBC best-row-identifier layout (scope, column name, data type, type
     * name, column size, buffer length, decimal digits, pseudo-column flag) from the key rows of
     * listColumnPrivileges. With no key rows, one default row is used when defaultRowIdentifier
     * gives one; otherwise each key column is looked up through listColumns and its type details
     * copied.
     */
    protected ObjectVector listRowIdentifiers(String catalogName, String fnameSubPattern, String tableNamePattern, int scope, boolean nullable) throws SQLException {
        //返回表上索引列的信息，这些列的值可以用于标识一个行。
        ObjectVector  vt = listColumnPrivileges(catalogName, fnameSubPattern, tableNamePattern);
        ObjectVector  result = new ObjectVector();
        if (vt.size() == 0) {
            Object[]   kernelData = defaultRowIdentifier(catalogName, fnameSubPattern, tableNamePattern);
            if (kernelData != null) {
                result.add((Object) kernelData);
            }
        }
        else {
            for (int i = 0; i < vt.size(); i ++) {
                Object[]   kernelData = (Object[]) vt.get(i);
                // With three or more key rows only the "_rowid_" column is kept; with one or two
                // rows every column is kept. For key columns A, _rowid_ and B only the _rowid_ row
                // goes on.
                if (vt.size() > 2 && !"_rowid_".equals(kernelData[3])) {
                    continue;
                }
                Object[]   dataField = new Object[8];
                dataField[1] = kernelData[3];
                if ("_rowid_".equals(dataField[1])) {
                    // Scope 0 and flag 2 match bestRowTemporary and bestRowPseudo, so "_rowid_" is
                    // reported as a pseudo column; any other column gets bestRowTransaction and
                    // bestRowNotPseudo (1 and 1).
                    dataField[0] = new Short((short) 0);
                    dataField[7] = new Short((short) 2);
                }
                else {
                    dataField[0] = new Short((short) 1);
                    dataField[7] = new Short((short) 1);
                }
                ObjectVector  vt2 = listColumns(catalogName, fnameSubPattern, tableNamePattern, (String) dataField[1]);
                // The column name is used as a pattern, so a lookup that finds no column or more
                // than one is skipped rather than guessed at.
                if (vt2.size() != 1) {
                    continue;
                }
                Object[]   kernelData2 = (Object[]) vt2.get(0);
                // Entries 4 to 8 of the column row become the type code, type name, column size,
                // buffer length and decimal digits of the identifier row.
                dataField[2] = kernelData2[4];
                dataField[3] = kernelData2[5];
                dataField[4] = kernelData2[6];
                dataField[5] = kernelData2[7];
                dataField[6] = kernelData2[8];
                result.add((Object) dataField);
            }
        }
        return result;
    }

    /**
     * No super-tables are reported; the result is always empty.
     */
    protected ObjectVector listSuperTables(String catalogName, String fnameSubPattern, String parentTableName) throws SQLException {
        return new ObjectVector(0);
    }

    /**
     * Resolves catalog, folder and table file as listForeignKeys does, but asks the shared builder
     * for kind 4 rows with the flag fixed to true, stamps the normalized names into entries 0 to
     * 2, and sorts by entry 3, which listRowIdentifiers reads as the column name.
     */
    protected ObjectVector listColumnPrivileges(String catalogName, String fnameSubPattern, String tableNamePattern) throws SQLException {
        catalogName = normalizeIdentifier(catalogName);
        fnameSubPattern = normalizeIdentifier(fnameSubPattern);
        tableNamePattern = normalizeIdentifier(tableNamePattern);

        FileNode me = resolvePath(resolvePath(getContext().rootNode, catalogName), fnameSubPattern);
        FileNode rootNode = me.resolveFile(tableNamePattern, getFileExtension());
        ObjectVector   vt = AbstractConnection.buildKeyRows(4, true, this, rootNode, catalogName, fnameSubPattern, tableNamePattern);

        for (int i = 0; i < vt.size(); i ++) {
            Object[] linedata = (Object[]) vt.get(i);
            linedata[0] = catalogName;
            linedata[1] = fnameSubPattern;
            linedata[2] = tableNamePattern;
        }
        vt.sort(new int[] {3}, getCollation());
        return vt;
    }

    /**
     * Table privileges are not reported; the result is always empty.
     */
    protected ObjectVector listTablePrivileges(String catalogName, String fnameSubPattern, String tableNamePattern) throws SQLException {
        return new ObjectVector(0);
    }

    /**
     * No super-types are reported; the result is always empty.
     */
    protected ObjectVector listSuperTypes(String catalogName, String fnameSubPattern, String parentTableName) throws SQLException {
        return new ObjectVector(0);
    }

    /**
     * No version columns are reported; the result is always empty.
     */
    protected ObjectVector listVersionColumns(String catalogName, String fnameSubPattern, String tableName, String scope, String nullable, String defaultVal) throws SQLException {
        return new ObjectVector(0);
    }

    /**
     * Imported keys are not reported here; the result is always empty.
     */
    protected ObjectVector listImportedKeys(String catalogName, String fnameSubPattern, String tableNamePattern, int[] target) throws SQLException {
        return new ObjectVector(0);
    }

    /**
     * Returns null for a missing node or one that is not a directory; otherwise the directory
     * listing, which callers still check for null.
     */
    private static final String[] getChildNames(ParadoxDatabaseMetaData me, FileNode parentNode) throws SQLException {
        if (parentNode == null || !parentNode.isDirectory()) {
            return null;
        }
        return parentNode.list();
    }

    /**
     * The TableReference is changed in place on the retry path, so the caller sees the rewritten
     * table and schema names afterwards.
     */
    protected FileNode resolveTable(TableReference sa) throws SQLException {
        FileNode candidate = openTable(sa);
        if (!candidate.isFile()) {
            // "xxx.DB"被拆成限定名与表名时, 以限定名作表名重试.
            if (sa.getSchema() != null && sa.getTableName().equalsIgnoreCase(fileExtension)) {
                sa.setTableName(sa.getSchema());
                sa.setSchema(null);
                candidate = lookupTable(sa);
            } else {
                // The message embeds the node's string form, and 212992 is the error code handed
                // to SQLState.SQLException.
                throw SQLState.SQLException("Table " + candidate + " doesn't exist.", 212992);
            }
        }
        return candidate;
    }

    /**
     * Every cursor for this store is a ParadoxCursor bound to the connection's current access mode
     * and storage context.
     */
    protected DataCursor createCursor(SessionContext statement, FileNode fileName, TableReference sa, int columnNames, int flags, boolean resultSetFactory) throws SQLException {
        ParadoxCursor me = new ParadoxCursor(statement, fileName, sa, columnNames, this.getAccessMode(), getContext(), flags, resultSetFactory);
        return me;
    }

    /**
     * The statement is cast to SqlStatement, so passing any other BaseStatement subtype throws
     * ClassCastException.
     */
    protected ResultCursor openCursor(BaseStatement statement, String pm, int columnNames, int flags, boolean resultSetFactory) throws SQLException {
        ParadoxCursor me = new ParadoxCursor((SqlStatement) statement, pm, columnNames, this.getAccessMode(), getContext(), flags, resultSetFactory);
        return me;
    }

    /**
     * Shared lookup for the write and count paths below; unlike resolveTable it applies no
     * existence check or schema retry, leaving that to the callee with the false flag.
     */
    private FileNode openTable(TableReference sa) throws SQLException {
        return AbstractConnection.findTableFile(this, getContext().rootNode, sa, getFileExtension(), false);
    }

    /**
     * 0 unless the "blockSize" option gave a positive multiple of 1024; passed to table creation,
     * single-row insert and index building.
     */
    private int blockSize = 0;

    /**
     * Only read by updateRows, which passes it to the table creator; the default 12 equals the
     * 0x0c code chosen for versions 7.0 and above.
     */
    private byte formatVersion = 12;                    //表文件的格式版本。

    /**
     * Delegates to ParadoxTableCreator.createTable, handing it the format code and block size read
     * at construction together with the row data and write index.
     */
    protected int updateRows(boolean parentOnly, TableReference sa, ObjectVector data, int[][] writeIndex) throws SQLException {
        return ParadoxTableCreator.createTable(parentOnly, openTable(sa), data, writeIndex, formatVersion, blockSize , this.getAccessMode(), getContext());
    }

    protected int deleteRows(boolean parentOnly, TableReference sa) throws SQLException {
        // Delegates to ParadoxCursor.deleteAll with the resolved file, current access mode and
        // context.
        return ParadoxCursor.deleteAll(parentOnly, openTable(sa), this.getAccessMode(), getContext());
    }

    protected int countRows(boolean parentOnly, TableReference sa) throws SQLException {
        // The count comes from ParadoxCursor.countAll on the resolved file.
        return ParadoxCursor.countAll(parentOnly, openTable(sa), this.getAccessMode(), getContext());
    }

    protected int insertRow(TableReference sa, RowValues me) throws SQLException {
        // Single-row inserts are the only record path here that passes the block size.
        return ParadoxCursor.insertRecord(openTable(sa), me, blockSize, this.getAccessMode(), getContext());
    }

    protected int createIndex(boolean recreation, TableCursor sx, String tables, boolean columnType, IndexColumn[] folder) throws SQLException {
        // The cursor must have come from createCursor or openCursor, since the cast to
        // ParadoxCursor throws for any other TableCursor.
        ParadoxCursor cx = (ParadoxCursor) sx;
        // The index is built from the cursor's own table file and table info, and the collation is
        // passed so key order matches the sorting used in the metadata lists.
        return ParadoxIndexBuilder.createIndex(recreation, cx.getTableFile(), cx.getTableInfo(), tables, columnType, folder, blockSize, this.getAccessMode(), getContext(), getCollation());
    }

    protected int insertNewRows(boolean parentOnly, TableReference sa, String tables, ObjectVector data) throws SQLException {
        // Unlike the other write paths, the unresolved reference and this connection go straight
        // to ParadoxCursor.insertRecords.
        return ParadoxCursor.insertRecords(this, parentOnly, sa, tables, data, this.getAccessMode(), getContext());
    }

    protected int updateRow(TableCursor cons, ObjectVector row, int windowL) throws SQLException {
        ParadoxCursor cx = (ParadoxCursor) cons;
        // The collation is passed so the callee can keep the cursor's ordering when the row
        // changes.
        return ParadoxCursor.updateRecord(cx, row, windowL, this.getAccessMode(), getContext(), getCollation());
    }

    protected int getRowCount(TableCursor cons) throws SQLException {
        ParadoxCursor cx = (ParadoxCursor) cons;
        // The count is read from the cursor itself rather than by reopening the table file.
        return cx.recordCount(getContext());
    }

    /**
     * Delegates to ParadoxCursor.removeRecords on the resolved file.
     */
    protected int deleteRecords(boolean parentOnly, TableReference sa) throws SQLException {
        return ParadoxCursor.removeRecords(parentOnly, openTable(sa), this.getAccessMode(), getContext());
    }

    /**
     * The superclass runs first, so if it rejects the level by throwing, the session's commit mode
     * is left untouched.
     */
    public void setTransactionIsolation(int level) throws SQLException {
        super.setTransactionIsolation(level);
        //显式指定事务隔离级别时, 刷新会话的提交模式.
        if (level == Connection.TRANSACTION_READ_COMMITTED ||
                level == Connection.TRANSACTION_REPEATABLE_READ ||
                level == Connection.TRANSACTION_SERIALIZABLE) {
            // Levels other than the three listed, such as READ_UNCOMMITTED, leave whatever commit
            // mode the session already had, and nothing here sets it back.
            this.sessionContext.commitMode = 1;
        }
    }

}
