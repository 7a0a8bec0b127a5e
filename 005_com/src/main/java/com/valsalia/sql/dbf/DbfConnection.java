/*
 * Opens and serves DBF table files through a JDBC-style connection. The constructor turns
 * configuration properties into fields of the StorageConfig and of this object, may start a
 * FileProxyClient, resolves the root location, and last of all loads variables from a memory file.
 * Table work (open, create, truncate, pack, index, reindex) goes to DbfTable and DBFIndex along
 * with getFetchFlags() and getStorageConfig(). newTableFor and missingTable map names onto files,
 * including tables recorded in a dbc container. When the proxy client exists, the backing storage
 * and the file paths from newTableFor are wrapped in a FileViewWrapper, and onClose disconnects
 * the client.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.CircularLinkedList;
import com.dorlafen.msg.EventTarget;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileObject;
import com.valsalia.concurrent.FileProxyClient;
import com.valsalia.concurrent.FileViewWrapper;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.AbstractQueryResult;
import com.valsalia.sql.AbstractMetaDataSet;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.AbstractTableQuery;
import com.valsalia.sql.AbstractDataOperation;
import com.valsalia.sql.AbstractTransactionalConnection;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.JdbcConnection;
import com.valsalia.sql.KeyDefinition;
import com.valsalia.sql.LobRowWriter;
import com.valsalia.sql.TypedValue;
import com.valsalia.sql.CacheUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * 
 *  This class represents a connection to the DBF tables.
 * 
 */
public final class DbfConnection extends JdbcConnection {

    protected static final byte TYPE_CODE_1 = 1;

    protected static final byte TYPE_CODE_2 = 2;

    protected static final byte TYPE_CODE_3 = 3;

    protected static final byte TYPE_CODE_4 = 4;

    protected static final byte TYPE_CODE_5 = 5;

    protected static final byte TYPE_CODE_6 = 6;

    protected static final byte TYPE_CODE_7 = 7;

    /**
     * Sole entry of extensions by default; it stays the search extension unless the
     * DefaultExtension property replaces it.
     */
    protected static final String DBF_EXTENSION = "dbf";

    /**
     * Returned by getSearchPaths and used by findTableEntry when listEntryNames and newTableFor
     * look up a table file. Both assignments in this class store a one-element array, and that
     * element can be null after the constructor reads DefaultExtension.
     */
    private String[] extensions = new String[] { DBF_EXTENSION };

    /**
     * Returned by getSchemaNames and passed to resolveRoot in the constructor; newTableFor checks
     * for the same dbc extension when it looks for a container.
     */
    private static final String COMPANION_EXTENSIONS[] = { "dbc" };

    /**
     * Whether indices are loaded when tables are opened.
     */
    private boolean loadIndices = true;

    /**
     * Non-null only when serverType is 5 with a host configured, and only until onClose. While it
     * is set, the constructor wraps a FileObject backing storage with it and newTableFor wraps
     * each FileObject path it returns.
     */
    private FileProxyClient fileCache = null;

    /**
     * The field itself is returned, not a copy, so a caller that changes the array changes the
     * extensions used by later lookups.
     */
    protected String[] getSearchPaths() {
        return this.extensions;
    }

    protected String[] getSchemaNames() {
        return COMPANION_EXTENSIONS;
    }

    /**
     * The steps run in a fixed order: property parsing, optional proxy start, resolveRoot,
     * wrapping of the backing storage, then the memory file load. The load comes last because it
     * resolves the file against getStorageConfig().backingStorage, which may already be wrapped by
     * then. With null properties, only autoSync, resolveRoot, the wrapping check and openMode take
     * effect.
     */
    public DbfConnection(StorageConfig config, EventTarget eventTarget) throws SQLException {
        super(config, eventTarget);

        // Set before the properties are checked, so autoSync is on even when config.properties is
        // null.
        config.autoSync = true;

        if (config.properties != null) {
            config.pageSize = DbfTable.versionFlags(config.getProperty("lockType"));

            // Both key spellings are passed to the lookup, with false as the fallback.
            setGotoFlag(config.getBooleanPropertyOrDefault("deletesAreVisible",
                    "DeletesAreVisible", false));

            config.checkpoint = config.getBooleanProperty("deletesAreBlank", false);

            // default extension
            String ext = config.getProperty("DefaultExtension");
            // An empty value or the literal text "null" becomes a null extension, and any other
            // value replaces "dbf". Example: DefaultExtension=txt gives {"txt"}, an empty value
            // gives {null}, and a missing property keeps {"dbf"}.
            if (ext != null) {
                if (ext.length() == 0 || ext.equals("null")) {
                    ext = null;
                }
                this.extensions = new String[] { ext };
            }

            // strictCatalog is inherited connection state. listEntryNames forces it to true for
            // one query and then puts back the value set here.
            this.strictCatalog = config.getBooleanProperty("OtherExtensions", false);

            // How to handle a missing memo file: "ignore" or "repair"
            String missingMdx = config.getPropertyOrDefault("missingMemoFile", "MissingMemoFile");
            // Matching ignores case. Only "ignore" (lockMode 1) and "repair" (lockMode 2) change
            // anything; any other value, or none, leaves lockMode as it was. The value is written
            // through getStorageConfig() rather than the config parameter.
            if (missingMdx != null) {
                if (missingMdx.equalsIgnoreCase("ignore")) {
                    getStorageConfig().lockMode = 1;
                } else if (missingMdx.equalsIgnoreCase("repair")) {
                    getStorageConfig().lockMode = 2;
                }
            }

            // Read only here. openTable and openCachedResult AND it with their useIndex argument,
            // so false turns off index use for every table opened afterwards.
            this.loadIndices = config.getBooleanProperty("loadIndices", true);

            // The port is parsed from the configuration string. An IOException while connecting is
            // wrapped in an SQLException, so construction fails rather than going on without the
            // proxy.
            if (config.serverType == 5 && config.host != null) {
                try {
                    this.fileCache = new FileProxyClient(config.host, Integer.parseInt(config.port));
                } catch (IOException ex) {
                    throw SqlErrors.createSqlExceptionFromCause(ex, 32768);
                }
            }
        }

        resolveRoot(config, getSchemaNames());

        // Runs after resolveRoot and only when the backing storage is a FileObject. From then on,
        // access through it, including the memory file lookup below, goes through the proxy
        // client.
        if (fileCache != null && config.backingStorage instanceof FileObject) {
            config.backingStorage = new FileViewWrapper((FileObject)config.backingStorage, fileCache);
        }

        // Keeps the current millisecond time modulo 0x1000, a value from 0 to 4095; for example,
        // 1234567 ms gives 1671.
        config.openMode = (int)(DateUtils.currentMillis() % 0x1000);

        // Load variables from the configured memory file
        if (config.properties != null) {
            final String s = config.properties.getProperty("memoryFile");

            // An empty memoryFile value is treated like a missing one. The name is first looked up
            // as a child of the backing storage, and only if that is not a file is it resolved as
            // a path of its own. If neither exists, the constructor fails with an SQLException.
            if (s != null && s.length() > 0) {
                ResourcePath f = getStorageConfig().backingStorage.child(s);

                if (!f.isFileLike()) {
                    f = FileFactory.fromPath(s, config);
                }

                if (!f.isFileLike()) {
                    throw SqlErrors.createSqlException("memory file " + f + " doesn't exist.", 217353);
                }

                loadMemoryFile(this, f);
            }
        }
    }

    /**
     * The superclass closes first. The proxy client is then disconnected, with IOException
     * ignored, and the field is cleared, so a second onClose call skips the disconnect.
     */
    protected void onClose() throws SQLException {
        super.onClose();

        if (this.fileCache != null) {
            try {
                this.fileCache.disconnect();
            } catch (IOException e) {
                // ignored
            }

            this.fileCache = null;
        }
    }

    /**
     * Joins the major and minor versions; for example, 3 and 1 give "Version 3.1 For Evaluation
     * Purpose".
     */
    protected String getProductName() {
        return "Version " + getProductMajorVersion() + "." + getProductMinorVersion()
                + " For Evaluation Purpose";
    }

    /**
     * Returns a fixed list of type descriptions, one row per type. Each row holds 18 entries in
     * the column order of JDBC type-info rows: name, java.sql.Types code, precision, literal
     * prefix and suffix, create parameters, nullability, case sensitivity, searchability,
     * unsigned, fixed precision and scale, auto-increment, local type name, minimum and maximum
     * scale, and three trailing entries left null. The local name holds the field letter in
     * parentheses where one applies.
     */
    protected ObjectList getSchemasInternal() throws SQLException {
        ObjectList result = new ObjectList(14);
        Object row[];

        row = new Object[18];
        result.add(row);
        row[0] = "BIT";
        row[1] = new Short((short)Types.BIT);
        row[2] = ValueConverter.integerObject(1);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short)DatabaseMetaData.typePredBasic);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Logical ('L')";
        row[13] = new Short((short)0);
        row[14] = new Short((short)0);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        // Repeats the BIT description, so BIT and BOOLEAN both describe the same 'L' field.
        row = new Object[18];
        result.add(row);
        row[0] = "BOOLEAN";
        row[1] = new Short((short)Types.BOOLEAN);
        row[2] = ValueConverter.integerObject(1);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short)DatabaseMetaData.typePredBasic);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Logical ('L')";
        row[13] = new Short((short)0);
        row[14] = new Short((short)0);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "BLOB";
        row[1] = new Short((short)Types.BLOB);
        row[2] = ValueConverter.integerObject(0x7fffFFFF);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short)0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "General ('G')";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        // Shares BLOB's values and its 'G' local name; only the name and the type code differ.
        row = new Object[18];
        result.add(row);
        row[0] = "JAVA_OBJECT";
        row[1] = new Short((short)Types.JAVA_OBJECT);
        row[2] = ValueConverter.integerObject(0x7fffFFFF);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short)0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "General ('G')";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "CLOB";
        row[1] = new Short((short)Types.CLOB);
        row[2] = ValueConverter.integerObject(0x7fffFFFF);
        row[3] = "'";
        row[4] = "'";
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short)DatabaseMetaData.typeSearchable);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Memo ('M')";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "CHAR";
        row[1] = new Short((short)Types.CHAR);
        row[2] = ValueConverter.integerObject(254);
        row[3] = "'";
        row[4] = "'";
        row[5] = "max length";
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short)DatabaseMetaData.typeSearchable);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Character column with width n ('C')";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        // Same as CHAR apart from the name and type code, with the same maximum width of 254.
        row = new Object[18];
        result.add(row);
        row[0] = "VARCHAR";
        row[1] = new Short((short)Types.VARCHAR);
        row[2] = ValueConverter.integerObject(254);
        row[3] = "'";
        row[4] = "'";
        row[5] = "max length";
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short)DatabaseMetaData.typeSearchable);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Character column with width n ('C')";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        // The name FLOAT is reported with Types.DOUBLE as its code and 'B' as its local name.
        row = new Object[18];
        result.add(row);
        row[0] = "FLOAT";
        row[1] = new Short((short)Types.DOUBLE);
        row[2] = ValueConverter.integerObject(15);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short)DatabaseMetaData.typePredBasic);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Double ('B')";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "NUMERIC";
        row[1] = new Short((short)Types.NUMERIC);
        row[2] = ValueConverter.integerObject(18);
        row[3] = null;
        row[4] = null;
        row[5] = "precision,scale";
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short)DatabaseMetaData.typePredBasic);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Numeric column of width n with d decimal places ('N')";
        row[13] = new Short((short)0);
        row[14] = new Short((short)18);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "DECIMAL";
        row[1] = new Short((short)Types.DECIMAL);
        row[2] = ValueConverter.integerObject(18);
        row[3] = null;
        row[4] = null;
        row[5] = "precision,scale";
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short)DatabaseMetaData.typePredBasic);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Floating numeric column of "
                + " width n with d decimal places ('F')";
        row[13] = new Short((short)0);
        row[14] = new Short((short)18);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        // This row and the JSON and JSONB rows use numeric codes written as literals rather than
        // java.sql.Types constants. Currency also reports fixed precision and scale as true, with
        // a minimum and maximum scale of 4.
        row = new Object[18];
        result.add(row);
        row[0] = "OTHER (Currency)";
        row[1] = new Short((short)1112);
        row[2] = ValueConverter.integerObject(15);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short)DatabaseMetaData.typePredBasic);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.TRUE;
        row[11] = Boolean.FALSE;
        row[12] = "Currency ('Y')";
        row[13] = new Short((short)4);
        row[14] = new Short((short)4);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "INTEGER";
        row[1] = new Short((short)Types.INTEGER);
        row[2] = ValueConverter.integerObject(10);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short)DatabaseMetaData.typePredBasic);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Integer ('I')";
        row[13] = new Short((short)0);
        row[14] = new Short((short)0);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "DATE";
        row[1] = new Short((short)Types.DATE);
        row[2] = ValueConverter.integerObject(10);
        row[3] = "{";
        row[4] = "}";
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short)DatabaseMetaData.typePredBasic);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Date ('D')";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "TIMESTAMP";
        row[1] = new Short((short)Types.TIMESTAMP);
        row[2] = ValueConverter.integerObject(19);
        row[3] = "{";
        row[4] = "}";
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short)DatabaseMetaData.typePredBasic);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "DateTime ('T')";
        row[13] = new Short((short)0);
        row[14] = new Short((short)0);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        // LONGVARBINARY and the two binary rows after it have no field letter in their local
        // names.
        row = new Object[18];
        result.add(row);
        row[0] = "LONGVARBINARY";
        row[1] = new Short((short)Types.LONGVARBINARY);
        row[2] = ValueConverter.integerObject(0x7fffFFFF);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short)0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary Large Object";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "VARBINARY";
        row[1] = new Short((short)Types.VARBINARY);
        row[2] = ValueConverter.integerObject(254);
        row[3] = "'";
        row[4] = "'";
        row[5] = "prefer length";
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short)DatabaseMetaData.typeSearchable);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary column of width n";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "BINARY";
        row[1] = new Short((short)Types.BINARY);
        row[2] = ValueConverter.integerObject(254);
        row[3] = "'";
        row[4] = "'";
        row[5] = "prefer length";
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short)DatabaseMetaData.typeSearchable);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary column of width n";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "JSON";
        row[1] = new Short((short)1132);
        row[2] = ValueConverter.integerObject(0x7fffFFFF);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short)0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Java Script Object Notation";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "JSONB";
        row[1] = new Short((short)1133);
        row[2] = ValueConverter.integerObject(0x7fffFFFF);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short)0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary Java Script Object Notation";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "ARRAY";
        row[1] = new Short((short)Types.ARRAY);
        row[2] = ValueConverter.integerObject(0x7fffFFFF);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short)0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "ARRAY";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        result.add(row);
        row[0] = "XML";
        row[1] = new Short((short)Types.SQLXML);
        row[2] = ValueConverter.integerObject(0x7fffFFFF);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short)0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "XML";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        return result;
    }

    /**
     * Lists the table files recorded in a container by running an SQL query against the container
     * file itself. A null parent gives null, and a read-only parent is left to the superclass. Any
     * exception while querying or reading rows makes the method return null instead of throwing.
     */
    protected String[] listEntryNames(final ResourcePath parent) throws SQLException {
        if (parent == null) {
            return null;
        } else if (parent.isReadOnly()) {
            return super.listEntryNames(parent);
        }

        Statement statement = null;
        ResultSet rs = null;

        try {
            String name = parent.getUri();
            String strFile;

            // The path is quoted as an identifier: in double quotes unless it already holds one,
            // and then in square brackets. Example: /data/sales.dbc becomes "/data/sales.dbc",
            // while a"b becomes [a"b].
            if (name.indexOf('"') < 0) {
                strFile = '"' + name + '"';
            } else {
                strFile = '[' + name + ']';
            }

            statement = createStatement();

            // Locks on this because catalog and strictCatalog are connection-wide state changed
            // for this one query. The finally block restores the catalog only if one was set, and
            // resets strictCatalog only if it was false before. The earlier values therefore come
            // back even when executeQuery throws.
            synchronized (this) {
                boolean strict = this.strictCatalog;
                final String catalog = getCatalog();

                try {
                    if (catalog != null) {
                        setCatalog(null);
                    }

                    if (!strict) {
                        this.strictCatalog = true;
                    }

                    rs = statement.executeQuery(
                            "SELECT OBJECTNAME,PROPERTY FROM " + strFile + " where ObjectType='Table' and deleted()=false"
                    );
                } finally {
                    if (catalog != null) {
                        setCatalog(catalog);
                    }

                    if (!strict) {
                        this.strictCatalog = false;
                    }
                }
            }

            // Rows are read after the lock is released. Each OBJECTNAME is resolved with the
            // current search extensions.
            final ObjectList lst = new ObjectList();

            while (rs.next()) {
                ResourcePath file = findTableEntry(parent, rs.getString(1), getSearchPaths());

                // Fall back to the PROPERTY column when OBJECTNAME doesn't resolve to a file
                if (!file.isFileLike()) {
                    file = findTableEntry(parent, rs.getString(2).trim(), getSearchPaths());

                    // A row whose PROPERTY name does not resolve either is skipped; the rest of
                    // the listing goes on.
                    if (!file.isFileLike()) {
                        continue;
                    }
                }

                lst.add(file.getFullPath());
            }

            // The array is sized to the number of resolved files and handed to setElements. A
            // container with no matching rows gives an empty array, not null.
            final String values[] = new String[lst.length()];

            lst.setElements(values);

            return values;
        } catch (Exception e) {
            return null;
        } finally {
            // Resources close in reverse order of opening. Failures while closing are ignored, so
            // they cannot replace the method's result.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    // ignored
                }
            }

            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception ex) {
                    // ignored
                }
            }
        }
    }

    /**
     * Resolves a table owned by a database container to the file recorded in that container.
     */
    protected ResourcePath missingTable(final ResourcePath url) throws SQLException {
        // Only a path with an owner is looked up in that container; newTableFor sets such owners
        // for tables found through a dbc file. The recorded name is resolved next to the path and
        // used only if that is directory-like. In every other case the superclass handles the
        // missing table.
        if (url.getOwner() != null) {
            String tableCase = DbfTable.getDbcTableName(url.getOwner(), url.getParentPath(), getFetchFlags(), getStorageConfig());

            if (tableCase != null) {
                final ResourcePath file = url.resolveSibling(tableCase);

                if (file.isDirectoryLike()) {
                    return file;
                }
            }
        }

        return super.missingTable(url);
    }

    protected AbstractMetaDataSet openTable(
            final AbstractTransactionalConnection transaction, final ResourcePath tableFile,
            final QualifiedName queryName, int includeColumns,
            int numberOfRecords, boolean useIndex) throws SQLException {
        // useIndex is ANDed with loadIndices, so the loadIndices property can turn off index use
        // even when a caller asks for it.
        return createTableHandle(
                transaction, tableFile, queryName, includeColumns, numberOfRecords, useIndex && this.loadIndices,
                getFetchFlags(), getStorageConfig()
        );
    }

    /**
     * Static, so it needs no connection instance. The DbfTable is opened first and then wrapped by
     * openQueryResult using config.kind. flags and includeColumns reach both calls, while
     * numberOfRecords and useIndex go only to openQueryResult.
     */
    protected static AbstractQueryResult createTableHandle(
            final AbstractTransactionalConnection transaction, final ResourcePath tableFile,
            final QualifiedName queryName, int includeColumns,
            int numberOfRecords, boolean useIndex, int flags,
            final StorageConfig config) throws SQLException {
        final DbfTable table = DbfTable.openTable(flags, tableFile, includeColumns, config);

        return openQueryResult(config.kind, transaction, table, queryName, includeColumns, flags,
                config, numberOfRecords, useIndex);
    }

    /**
     * Applies the same loadIndices gate as openTable before the superclass opens the cached
     * result.
     */
    protected AbstractQueryResult openCachedResult(
            final AbstractTableQuery abstractTableQuery, final QualifiedName queryName,
            int includeColumns, int numberOfRecords, boolean useIndex) throws SQLException {
        return super.openCachedResult(
                abstractTableQuery, queryName, includeColumns, numberOfRecords, useIndex && this.loadIndices
        );
    }

    /**
     * The name is qualified with the catalog before newTableFor turns it into a path. The return
     * value is the count reported by DbfTable.readFromStream.
     */
    protected int createTableFromStream(boolean append, QualifiedName name, InputStream entries) throws SQLException {
        qualifyWithCatalog(name);

        return DbfTable.readFromStream(append, newTableFor(name), entries, getFetchFlags(), getStorageConfig());
    }

    /**
     * Resolves column descriptions from values and writes the rows through DbfTable.applyUpdates.
     * Only if at least one row was written does it run the index statement built from deletions,
     * adding that statement's update count. Example: 3 rows written plus an index statement
     * reporting 0 returns 3; when applyUpdates returns 0, no index statement runs.
     */
    protected int createTable(boolean append, QualifiedName name,
            ObjectList values, ObjectList[] deletions) throws SQLException {
        qualifyWithCatalog(name);

        final ObjectList marks = LobRowWriter.resolveColumns(values, null, null, true, getStorageConfig());
        int count = DbfTable.applyUpdates(2, append, newTableFor(name), values, marks, getFetchFlags(), getStorageConfig());

        // Run the follow-up index statement, if any, once rows were affected
        if (count > 0) {
            String sql = KeyDefinition.createIndexSql(name, deletions);

            if (sql != null) {
                // Closed in finally so a failing index statement does not leave it open. The
                // exception still propagates even though the rows were already written.
                final Statement stmt = createStatement();

                try {
                    count += stmt.executeUpdate(sql);
                } finally {
                    stmt.close();
                }
            }
        }

        return count;
    }

    /**
     * Like packTable, it uses the path from newTableFor, so container-owned tables and proxy
     * wrapping apply here too.
     */
    protected long truncateTable(boolean forUpdate, QualifiedName queryName) throws SQLException {
        return DbfTable.truncate(forUpdate, newTableFor(queryName), getFetchFlags(), getStorageConfig());
    }

    protected long packTable(boolean forUpdate, QualifiedName queryName) throws SQLException {
        return DbfTable.packTable(forUpdate, newTableFor(queryName), getFetchFlags(), getStorageConfig());
    }

    /**
     * Opens the table as an updatable session (mode 5, flags 3) and builds the index file on its
     * DbfTable. The result is 1 when createIndexFile returns a non-null value and 0 otherwise. The
     * session is closed quietly in finally, even if index creation throws. The cast assumes the
     * session is an AbstractQueryResult whose session is a DbfTable.
     */
    protected int createIndex(boolean append, QualifiedName queryName,
            final String name, boolean forExpr, ColumnInfo info[]) throws SQLException {
        AbstractDataOperation sess = null;
        int flags = 3;

        try {
            sess = getUpdatableTable(5, queryName, flags, 0, false);

            return DBFIndex.createIndexFile(
                    append, (DbfTable)((AbstractQueryResult)sess).getSession(), sess.getLabel(), name, forExpr, info, flags, getFetchFlags(), getStorageConfig()
            ) == null ? 0 : 1;
        } finally {
            CacheUtil.closeQuietly(sess, -1);
        }
    }

    /**
     * Uses the path from newTableFor and returns the count from DbfTable.dropIndex unchanged.
     */
    protected int deleteIndex(boolean first, QualifiedName queryName, final String name,
            ObjectList tags) throws SQLException {
        return DbfTable.dropIndex(newTableFor(queryName), first, name, tags, getFetchFlags(), getStorageConfig());
    }

    /**
     * Opens the table as an updatable session (mode 120, flags 3) and rebuilds its indexes through
     * the DbfTable. Any SQLException is passed to chainSqlException with "Failed to reindex file
     * for " put before its message. The session is closed quietly either way.
     */
    protected int reindex(QualifiedName queryName, ObjectList oUniqueKeyColumnName) throws SQLException {
        AbstractDataOperation session = null;

        try {
            int flags = 3;

            session = getUpdatableTable(120, queryName,
                    flags, 0,
                    false);

            return ((DbfTable)((AbstractQueryResult)session).getSession()).reindex(session.getLabel(), oUniqueKeyColumnName, flags, getStorageConfig());
        } catch (SQLException se) {
            throw SqlErrors.chainSqlException("Failed to reindex file for " + se.getMessage(), se);
        } finally {
            CacheUtil.closeQuietly(session, -1);
        }
    }

    /**
     * Reads typed variables from a memory file. Each entry is a 32-byte header
     * (name in the first 11 bytes, type at byte 11) followed by its value.
     * An array entry collects the following values as its elements.
     */
    private static final void loadMemoryFile(DbfConnection connection, ResourcePath f) throws SQLException {
        AbstractByteStore r = null;
        final StorageConfig config;

        try {
            config = connection.getStorageConfig();

            // The byte store is closed in the finally block at the end, including when the file is
            // rejected as invalid.
            r = FileFactory.open(f, 6, 0x1000, config);

            // buffer holds one 32-byte entry header. raw holds the value, starts at 64 bytes and
            // grows only when an entry's length is larger; it never shrinks.
            final byte[] buffer = new byte[32];
            byte[] raw = new byte[64];

            // Stack of arrays still being filled. Each node is {remaining count, Object[]}, with
            // the newest array at the front.
            final CircularLinkedList previous = new CircularLinkedList();

            // Byte offset of the next unread part; it moves forward by 32 after each header and by
            // len after each value.
            int start = 0;

            while (true) {
                int n = r.readAt(start, buffer);

                // A short read means the next header did not fit. Exactly one byte equal to 26 is
                // the accepted end. Anything else, including a file that ends without that byte,
                // is rejected as invalid.
                if (n < buffer.length) {
                    // A single end-of-file marker ends the file
                    if (n == 1 && buffer[0] == 26) {
                        break;
                    }

                    throw SqlErrors.createSqlException("An invalid memory file", 139264);
                }

                start += buffer.length;

                // The name is the bytes up to the first zero within the first 11, decoded with the
                // configured charset; a name that fills all 11 bytes has no terminator.
                final String name = StringUtil.newString(ArrayUtil.copyUntil(buffer, 0, 11, (byte)0), config.charSet);
                // The high bit of the type byte is dropped, so 0xC3 and 0x43 both select 'C'.
                final int t0 = buffer[11] & 0x7F;

                int sqlType, len;

                // Sets the SQL type and the value length. 'C' reads an unsigned little-endian
                // length from bytes 16-17 and 'H' from bytes 12-13. 'A' takes 4 bytes for its
                // element count, 'D' and 'N' take 8, 'L' takes 1, and 'S' a fixed 4001. Any other
                // letter fails. Example: 'C' with bytes 16-17 of 0x0A,0x00 reads a 10-byte value.
                switch (t0) {
                    case 'A':
                        sqlType = Types.ARRAY;
                        len = 4;
                        break;
                    case 'C':
                        sqlType = Types.VARCHAR;
                        len = ByteCodec.readUnsignedLE(buffer, 16, 2);
                        break;
                    case 'D':
                        sqlType = Types.DATE;
                        len = 8;
                        break;
                    case 'H':
                        sqlType = 1114;
                        len = ByteCodec.readUnsignedLE(buffer, 12, 2);
                        break;
                    case 'L':
                        sqlType = Types.BOOLEAN;
                        len = 1;
                        break;
                    case 'N':
                        sqlType = Types.DOUBLE;
                        len = 8;
                        break;
                    case 'S':
                        sqlType = 1114;
                        len = 4001;
                        break;
                    default:
                        throw SqlErrors.createSqlException("An unknown data type in memory file", 40960);
                }

                if (raw.length < len) {
                    raw = new byte[len];
                }

                // A value cut short by the end of the file is rejected, so it is never decoded
                // from stale bytes left in raw by an earlier entry.
                if (r.readRange(start, raw, 0, len) < len) {
                    throw SqlErrors.createSqlException("An invalid memory file", 139264);
                }

                Object value = null;

                start += len;

                switch (sqlType) {
                    case Types.DOUBLE:
                        // The 8 little-endian bytes become a double object through
                        // ValueConverter.longToDoubleObject.
                        value = ValueConverter.longToDoubleObject(ByteCodec.readLongLE(raw, 0, 8));
                        break;
                    case Types.VARCHAR:
                        // The text stops at the first zero byte within len; a value with no zero
                        // uses all len bytes.
                        value = StringUtil.newString(ArrayUtil.copyUntil(raw, 0, len, (byte)0), config.charSet);
                        break;
                    case Types.BOOLEAN:
                        value = (raw[0] == 0) ? Boolean.FALSE : Boolean.TRUE;
                        break;
                    case Types.DATE: {
                        // The 8 bytes are the bits of a double passed on as a Julian day. The cast
                        // cuts off any fraction. A value of 1e100 or more, or NaN, fails the test
                        // and leaves the value null.
                        double d = Double.longBitsToDouble(ByteCodec.readLongLE(raw, 0, 8));

                        if (d < 1e100d) {
                            value = com.valsalia.paradox.DateUtil.julianDayToSqlDate((long)d);
                        }

                        break;
                    }
                    case 1114:
                        // 'H' and 'S' entries keep a copy of their first len raw bytes.
                        value = ArrayUtil.copyRange(raw, 0, len);
                        break;
                    case Types.ARRAY:
                        n = ByteCodec.readUnsignedLE(raw, 0, 4); // length of array

                        // Every element takes at least one entry header, so the file must hold them all
                        if (n < 0 || n > (Integer.MAX_VALUE - start) / buffer.length
                                || (n > 0 && r.readRange(start + n * buffer.length - 1, raw, 0, 1) < 1)) {
                            throw SqlErrors.createSqlException("An invalid memory file", 139264);
                        }

                        // Example: with start at 72 and n at 3, the check above probes byte 167
                        // (72 + 3*32 - 1). A zero-length array is never pushed, so it claims none
                        // of the entries that follow.
                        value = new Object[n];
                        if (n > 0) {
                            previous.addFirst(new Object[] { new Integer(n), value });
                        }
                        break;
                    default:
                        break;
                }

                // While an array is open, the value fills its next element
                if (previous.length() > 0 && sqlType != Types.ARRAY) {
                    final Object prior[] = (Object[])previous.get3(0);

                    // The remaining count picks the slot. For an array of length 3, the counts 3,
                    // 2 and 1 fill indexes 0, 1 and 2, and at 0 the array is popped. The element's
                    // own name is not used.
                    n = ((Integer)prior[0]).intValue();

                    final Object what[] = (Object[])prior[1];

                    what[what.length - n] = value;

                    if (--n == 0) {
                        previous.removeFirst();
                    } else {
                        prior[0] = new Integer(n);
                    }
                } else {
                    // An array entry always reaches this branch. The Object[] passed here is the
                    // same one kept on previous, and the entries after it fill it in place.
                    connection.applyVariable(new TypedValue(new CompoundName(name), sqlType, value));
                }
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
    }

    /**
     * Starts from the superclass path. When that path is not a file and its parent is not
     * read-only, a dbc container is looked for in the parent. Every table operation in this class
     * that takes a name gets its path here.
     */
    protected ResourcePath newTableFor(QualifiedName name) throws SQLException {
        ResourcePath path = super.newTableFor(name);

        if (!path.isFileLike()) {
            ResourcePath owner = path.getParent();

            if (owner != null && !owner.isReadOnly()) {
                // A parent that is neither a file nor named with the dbc extension is replaced by
                // what resolveWith builds from its parent path and "dbc".
                if (!owner.isFileLike() && !"dbc".equalsIgnoreCase(owner.getExtension())) {
                    owner = owner.resolveWith(owner.getParentPath(), "dbc");
                }

                // A missing table may belong to the database container in its parent
                if (owner.isFileLike() && "dbc".equalsIgnoreCase(owner.getExtension())) {
                    path = JdbcConnection.findTableEntry(owner, path.getParentPath(), getSearchPaths());
                    // Marks the container as owner. missingTable later reads this owner to find
                    // the file name the container records.
                    path.setOwner(owner);
                }
            }
        }

        // Wrapping comes last, so a FileObject path is routed through the proxy client whether it
        // came from the superclass or from the container lookup.
        if (fileCache != null && (path instanceof FileObject)) {
            path = new FileViewWrapper((FileObject)path, fileCache);
        }

        return path;
    }

    /**
     * Opens the DbfTable directly, without openQueryResult and without checking loadIndices.
     */
    protected AbstractTable openTableHandle(ResourcePath file, QualifiedName name, int numberOfRecords) throws SQLException {
        return DbfTable.openTable(getFetchFlags(), file, numberOfRecords, getStorageConfig());
    }
}
