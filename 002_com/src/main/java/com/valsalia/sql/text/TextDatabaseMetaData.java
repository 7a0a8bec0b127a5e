/*
 * Runs a JDBC connection whose tables are files in a host directory, with one file extension for
 * data files and another for CSV files. The constructor turns connection properties into the two
 * extensions, option flags and a shared set of CSV defaults. It may move the host to the directory
 * of a database path that names a file, and then runs schema files as SQL on this connection.
 * Metadata queries list matching files (and nested directories as schemas), open each table to
 * read its column layout or index set, and add views kept in the table cache. DDL and maintenance
 * calls map a parsed table name to one file by extension and hand it to the text table classes,
 * and the java.sql.Connection methods forward to a single ConnectionHandle.
 */
package com.valsalia.sql.text;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntObjectMap;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.FileNodeFactory;
import com.valsalia.concurrent.MemoryStorage;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.msg.TransactionListener;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BaseRecordSet;
import com.valsalia.sql.ColumnFilter;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.DdlBuilder;
import com.valsalia.sql.IndexColumn;
import com.valsalia.sql.IndexMaintainer;
import com.valsalia.sql.CallableStatementImpl;
import com.valsalia.sql.ParameterizedStatement;
import com.valsalia.sql.RemoteConnection;
import com.valsalia.sql.RemoteSavepoint;
import com.valsalia.sql.StatementImpl;
import com.valsalia.sql.SqlStatement;
import com.valsalia.sql.StatementBase;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.SqlTypes;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Tables are the files under the host directory; a table name resolves to one file by choosing
 * between the data extension and the CSV extension, and that choice also decides whether the table
 * opens with a CSV session.
 */
public final class TextDatabaseMetaData extends RemoteConnection {
    /**
     * File name extensions known to the text driver; the constructor's default extensions are the
     * same strings as the first and third constants.
     */
    protected static final String BIN_EXTENSION = "bin";
    protected static final String LOB_EXTENSION = "lob";
    protected static final String CSV_EXTENSION = "csv";
    protected static final String CSL_EXTENSION = "csl";
    protected static final String VLL_EXTENSION = "vll";
    /**
     * Extension of data files; null means table files carry no extension, and listing then accepts
     * only files whose getExtension is null.
     */
    private String dataFileExtension;
    /**
     * Extension that marks a file as CSV: a file with it opens with csvOptions. It is replaced by
     * the database path's own extension only while it still holds the default.
     */
    private String csvFileExtension;
    /**
     * Connection-wide CSV defaults built in the constructor; createTable works on a copy, so
     * per-table _CSV_ options never change this object.
     */
    private Session csvOptions;
    /**
     * Cache of opened tables and wildcard-named views, looked up by path or prefix key; findViews
     * lists views from it and deleteTable drops them from it.
     */
    protected TableCache tableCache;

    private String getDataFileExtension() {
        return this.dataFileExtension;
    }

    private String getCsvFileExtension() {
        return this.csvFileExtension;
    }

    /**
     * Sets how many leading lines of a CSV file are comment, and the text written for them. A
     * number from 1 to 2999 gives that many lines, each written as one line separator: "2" with a
     * CRLF separator gives commentLines 2 and a comment of two CRLFs. Any other text is counted
     * line by line and kept as the comment only when it holds at least one separator; null leaves
     * 0 lines and no comment.
     */
    private static final void applyCsvComment(Session session, String comment, String charset) throws SQLException {
        // Reset first, so a null or separator-free comment replaces whatever the session copied
        // from the connection defaults.
        session.commentLines = 0;
        session.comment = null;
        String text = comment;
        if(text != null) {
            // Escape sequences in the setting are resolved before it is parsed as a number or
            // counted as text.
            text = TypeConverter.charsToString(ByteCodec.unescape(text.toCharArray()));

            // A plain number means that many leading lines are treated as comment.
            try {
                int lines = Integer.parseInt(text);
                // Out-of-range numbers such as 0 or 5000 fall through and are counted as text;
                // having no separator bytes, they end with 0 lines and no comment.
                if(lines > 0 && lines < 3000) {
                    session.commentLines = lines;
                    session.comment = "";

                    for(int i = 0; i < lines; ++i) {
                        // Each line separator is turned into a string in the connection's charset
                        // and appended once per comment line.
                        session.comment = session.comment + TypeConverter.toStringValue(session.lineSeparator, charset);
                    }

                    return;
                }
            } catch (NumberFormatException e) {
                // Not a number: the text is handled below as literal comment text.
                ;
            }

            // Otherwise count the lines contained in the comment text.
            byte[] bytes = text.getBytes();

            // Bytes come from String.getBytes, the platform default charset. The last separator
            // byte ends a line; the first byte ends one too, and a following last byte is skipped
            // so a two-byte CRLF counts once: "a\r\nb" gives 1. With a one-byte separator both
            // tests compare the same byte.
            for(int i = 0; i < bytes.length; ++i) {
                if(bytes[i] == session.lineSeparator[session.lineSeparator.length - 1]) {
                    ++session.commentLines;
                } else if(bytes[i] == session.lineSeparator[0]) {
                    ++session.commentLines;
                    if(i + 1 < bytes.length && bytes[i + 1] == session.lineSeparator[session.lineSeparator.length - 1]) {
                        ++i;
                    }
                }
            }

            // Only text containing line breaks becomes the comment written out; otherwise the
            // comment stays null.
            if(session.commentLines > 0) {
                session.comment = text;
            }

        }
    }

    protected Session getCsvOptions() {
        return this.csvOptions;
    }

    /**
     * Reads the properties in a fixed order: extensions and flags, then CSV defaults, then the
     * database path's own extension, then schema files run as SQL. Schema files come last because
     * their DDL resolves tables against the host directory and the extensions set before them.
     */
    public TextDatabaseMetaData(OpenOptions options, Properties properties, TransactionListener messages) throws SQLException {
        super(options, properties, messages);
        this.dataFileExtension = "bin";
        this.csvFileExtension = "csv";
        // Defaults: the session's default separator, a one-byte quoter and the platform line
        // separator; the further arguments are passed as literals.
        this.csvOptions = new Session(Session.DEFAULT_SEPARATOR, new Byte((byte)34), ErrorFactory.getLineSeparator(), null, 0, false, true, false, -1, 1, false, false);
        this.tableCache = new TableCache();
        // Marks the shared options as text-driver options before any table is opened with them.
        options.textDriver = true;
        if(properties != null) {
            String extension = properties.getProperty("fileExtension");
            // A lone "." keeps the default; "" or "null" sets no extension, so tables are then
            // files without one.
            if(extension != null && !extension.equalsIgnoreCase(".")) {
                if(extension.length() == 0 || extension.equals("null")) {
                    extension = null;
                }

                this.dataFileExtension = extension;
            }

            String csvExtension = properties.getProperty("csvfileExtension");
            // Unlike fileExtension, an empty value or "null" is stored as given here; only "."
            // keeps the default.
            if(csvExtension != null && !csvExtension.equalsIgnoreCase(".")) {
                this.csvFileExtension = csvExtension;
            }

            String emptyStringAsNull = properties.getProperty("emptyStringAsNull");
            // Clears bit 0x20 of the option flags only when it is set and the property reads
            // false; the XOR on a set bit clears it.
            if(emptyStringAsNull != null && emptyStringAsNull.equalsIgnoreCase("false") && (options.flags & 0x20) != 0) {
                options.flags ^= 0x20;
            }

            // caseInsensitive wins, with ODBCCaseInsensitiveBehavior read only as its fallback
            // default. Only "true" sets bit 8; any other value leaves the flags unchanged.
            String caseInsensitive = OpenOptions.getStringProperty(properties, "caseInsensitive", OpenOptions.getStringProperty(properties, "ODBCCaseInsensitiveBehavior", null));
            if(caseInsensitive != null && caseInsensitive.equalsIgnoreCase("true")) {
                options.flags |= 8;
            }

            String separator = properties.getProperty("_CSV_Separator");
            if(separator != null && separator.length() > 0) {
                // Escape sequences are resolved, then the result is encoded in the connection
                // charset, so a separator may be several bytes long.
                separator = TypeConverter.charsToString(ByteCodec.unescape(separator.toCharArray()));
                this.csvOptions.separator = TypeConverter.toBytes(separator, this.getCharset());
            }

            String eol = properties.getProperty("_CSV_EOL");
            if(eol != null && eol.length() > 0) {
                byte[] eolBytes = ByteCodec.unescapeBytes(TypeConverter.toBytes(eol, this.getCharset()));
                // Line separators longer than two bytes are ignored and the platform default
                // stays.
                if(eolBytes.length < 3) {
                    this.csvOptions.lineSeparator = eolBytes;
                }
            }

            String quoter = properties.getProperty("_CSV_Quoter");
            if(quoter != null) {
                // An empty or "null" quoter turns quoting off; otherwise only the first character
                // after unescaping is kept, narrowed to one byte.
                if(quoter.length() > 0 && !quoter.equals("null")) {
                    quoter = TypeConverter.charsToString(ByteCodec.unescape(quoter.toCharArray()));
                    this.csvOptions.quoter = new Byte((byte)quoter.charAt(0));
                } else {
                    this.csvOptions.quoter = null;
                }
            } else if(this.csvOptions.separator.length == 1 && this.csvOptions.separator[0] != 44 && this.csvOptions.separator[0] != 59) {
                // No default quoter unless the separator is a comma or a semicolon.
                this.csvOptions.quoter = null;
            }

            // Set whenever properties are given: an absent _CSV_Header turns the header off.
            this.csvOptions.header = OpenOptions.getBooleanProperty(properties, "_CSV_Header", false);
            String columnCount = properties.getProperty("_CSV_ColumnCount4EmptyFile");
            if(columnCount != null) {
                // A value that isn't a number throws NumberFormatException out of the constructor;
                // counts from 1 to 4096 are kept and others ignored.
                int count = Integer.parseInt(columnCount);
                if(count > 0 && count <= 4096) {
                    this.csvOptions.emptyFileColumnCount = count;
                }
            }

            // Runs for every connection with properties, so an absent _CSV_Comment leaves the
            // defaults with no comment lines.
            applyCsvComment(this.csvOptions, properties.getProperty("_CSV_Comment"), this.getCharset());
            this.csvOptions.soloMode = OpenOptions.getBooleanProperty(properties, "soloMode", true);
            this.csvOptions.readOnlyMode = OpenOptions.getBooleanProperty(properties, "readOnlyMode", false);
            String maxScanRows = properties.getProperty("maxScanRows");
            if(maxScanRows != null) {
                // Taken as given, with no range check; a non-numeric value throws
                // NumberFormatException.
                this.csvOptions.maxScanRows = Integer.parseInt(maxScanRows);
            }

            maxScanRows = properties.getProperty("maxScanRows4ColumnCount");
            if(maxScanRows != null) {
                this.csvOptions.maxScanRowsForColumnCount = Integer.parseInt(maxScanRows);
                // Negative values are accepted down to -1024; anything lower is clamped to -1024.
                if(this.csvOptions.maxScanRowsForColumnCount < -1024) {
                    this.csvOptions.maxScanRowsForColumnCount = -1024;
                }
            }

            this.csvOptions.ignoreDirtyData = OpenOptions.getBooleanProperty(properties, "ignoreDirtyData", false);
            this.csvOptions.ignoreDirtyXml = OpenOptions.getBooleanProperty(properties, "ignoreDirtyXML", false);
        }

        // A one-slot array lets loadCsvExtension hand back the extension while it also moves the
        // host to the file's directory.
        Object[] extensionHolder = new Object[1];
        this.loadCsvExtension(options, extensionHolder);
        // Only replaces the default extension, not one given by the user.
        if(extensionHolder[0] != null && this.csvFileExtension == "csv") {
            this.csvFileExtension = (String)extensionHolder[0];
        }

        if(properties != null) {
            // Runs after loadCsvExtension, so a relative schemaFile is resolved under the possibly
            // moved host directory.
            String schemaFile = properties.getProperty("schemaFile");
            if(schemaFile != null && schemaFile.length() > 0) {
                this.loadSchemaFile(schemaFile);
            }

            String odbcSchemaFile = properties.getProperty("odbcSchemaFile");
            if(odbcSchemaFile != null && odbcSchemaFile.length() > 0) {
                FileNode[] schemaFiles;
                if(TableCache.hasWildcard(odbcSchemaFile)) {
                    // Only the first separator splits the value: "a/b/x" gives directory "a" and
                    // the pattern "b/x" matched against names listed there. A value without '/' or
                    // '\' is matched in the host directory itself.
                    int slash = odbcSchemaFile.indexOf(47);
                    if(slash < 0) {
                        slash = odbcSchemaFile.indexOf(92);
                    }

                    FileNode directory;
                    if(slash < 0) {
                        directory = this.getOptions().host;
                    } else {
                        directory = this.getOptions().host.getChild(odbcSchemaFile.substring(0, slash), null);
                        // A directory not found under the host is tried as a path of its own,
                        // unless it is memory storage; the next check throws when neither is a
                        // directory.
                        if(!(directory instanceof MemoryStorage) && !directory.isDirectory()) {
                            directory = FileNodeFactory.create(odbcSchemaFile.substring(0, slash), options);
                        }

                        if(!directory.isDirectory()) {
                            throw ErrorFactory.createException("odbc schema file directory " + odbcSchemaFile + " doesn\'t exist.", 258048);
                        }

                        odbcSchemaFile = odbcSchemaFile.substring(slash + 1);
                    }

                    // Only names the directory lists that match the pattern become schema files; a
                    // null listing gives none.
                    String[] names = directory.list();
                    ObjectList matches = new ObjectList();
                    if(names != null) {
                        for(int i = 0; i < names.length; ++i) {
                            if(TableCache.matches(names[i], odbcSchemaFile)) {
                                matches.add(names[i]);
                            }
                        }
                    }

                    schemaFiles = new FileNode[matches.size()];

                    for(int i = 0; i < matches.size(); ++i) {
                        schemaFiles[i] = directory.getChild((String)matches.get(i), null);
                    }
                } else {
                    // A plain name is looked up under the host, then, outside memory storage and
                    // when not a file there, as a path of its own; a file missing both ways
                    // throws.
                    FileNode file = this.getOptions().host.getChild(odbcSchemaFile, null);
                    if(!(this.getOptions().host instanceof MemoryStorage) && !file.isFile()) {
                        file = FileNodeFactory.create(odbcSchemaFile, options);
                    }

                    if(!file.exists()) {
                        throw ErrorFactory.createException("odbc schema file " + file + " doesn\'t exist.", 258048);
                    }

                    schemaFiles = new FileNode[]{file};
                }

                // Defaults to true and is handed to StructNode.toSql with each schema file.
                boolean createMissing = OpenOptions.getBooleanProperty(properties, "createMissingFile4odbcSchemaFile", true);

                for(int i = 0; i < schemaFiles.length; ++i) {
                    // Each schema file is turned into SQL and run at once, in order, so a later
                    // file can rely on tables an earlier one made; an empty result runs nothing.
                    String sql = StructNode.toSql(schemaFiles[i], this.getOptions().host, createMissing, this.csvOptions, options.encoding);
                    if(sql.length() > 0) {
                        this.executeUpdateSql(sql);
                    }
                }
            }
        }

    }

    /**
     * A database path that names a file (jdbc:csv:/data/orders.txt) opens the file's directory, and
     * the file's extension is handed back in found[0] as the CSV files' extension; a directory, a
     * missing path or a file without extension leaves both as they are.
     */
    private void loadCsvExtension(OpenOptions options, Object[] found) throws SQLException {
        FileNode root = options.host;
        if (root != null && !root.isDirectory() && root.isFile() && root.getExtension() != null) {
            found[0] = root.getExtension();
            // The host moves to the parent before any schema file or table is resolved, so tables
            // are then looked up beside the named file.
            options.host = root.getParent();
        }
    }

    /**
     * Turns a schema file named by a standalone path into SQL without a connection: default
     * options, the file's parent as host, no missing files created, and no CSV session or
     * encoding.
     */
    protected static String buildSchemaSql(String path) throws SQLException {
        FileNode file = FileNodeFactory.create(path, new OpenOptions(0, null, null, null));
        return StructNode.toSql(file, file.getParent(), false, null, null);
    }

    /**
     * Resolves the path as a non-wildcard odbcSchemaFile is resolved, then runs the file's own
     * text as SQL instead of converting it with StructNode; a missing file throws before anything
     * runs.
     */
    private void loadSchemaFile(String path) throws SQLException {
        FileNode file = this.getOptions().host.getChild(path, null);
        if(!(this.getOptions().host instanceof MemoryStorage) && !file.isFile()) {
            file = FileNodeFactory.create(path, this.getOptions());
        }

        if(!file.exists()) {
            throw ErrorFactory.createException("Schema file " + file + " doesn\'t exist.", 258048);
        } else {
            String sql = readSchemaSql(file);
            if(sql.length() > 0) {
                this.executeUpdateSql(sql);
            }

        }
    }

    /** The SQL text of a schema file, in the connection's character set. */
    private String readSchemaSql(FileNode file) throws SQLException {
        // The whole file is read at once into an array sized by its length cast to int, and the
        // buffer is closed in finally even if reading or decoding throws.
        ChunkBuffer in = FileOpener.open(file, 4, 0, this.getOptions());
        try {
            byte[] bytes = new byte[(int)in.length()];
            in.readRange(0, bytes, 0, bytes.length);
            return CharsetUtil.decode(bytes, this.getCharset());
        } finally {
            in.close();
        }
    }

    /**
     * Runs one SQL text through a fresh statement with escape processing on, and closes that
     * statement even when the update throws.
     */
    private void executeUpdateSql(String sql) throws SQLException {
        Statement statement = this.createStatement();

        try {
            statement.setEscapeProcessing(true);
            statement.executeUpdate(sql);
        } finally {
            statement.close();
        }

    }

    /**
     * Major 3 and minor 1, for example, give "Version 3.1 For Evaluation Purpose".
     */
    protected String getVersionString() {
        return "Version " + this.getMajorVersion() + "." + this.getMinorVersion() + " For Evaluation Purpose";
    }

    /**
     * Adds getColumns rows for each table file in one directory. The table pattern becomes one
     * pattern per extension: "orders" with bin and csv gives "orders.bin" and "orders.csv"; a null
     * or empty pattern gives "%.bin" and "%.csv"; a pattern already ending in either extension is
     * used as it stands for both. A null extension leaves the pattern bare.
     */
    private static final void addTableRows(TextDatabaseMetaData connection, ObjectList rows, FileNode directory, String catalog, String schema, String tablePattern, String columnPattern, int mode, OpenOptions options) throws SQLException {
        String[] names = listFiles(directory);
        if(names != null) {
            String dataPattern = tablePattern;
            String csvPattern = tablePattern;
            if(tablePattern != null && tablePattern.length() != 0) {
                if(tablePattern.toLowerCase().endsWith("." + connection.getDataFileExtension())) {
                    dataPattern = tablePattern;
                } else if(tablePattern.toLowerCase().endsWith("." + connection.getCsvFileExtension())) {
                    csvPattern = tablePattern;
                } else {
                    if(connection.getDataFileExtension() == null) {
                        dataPattern = tablePattern;
                    } else {
                        dataPattern = tablePattern + "." + connection.getDataFileExtension();
                    }

                    if(connection.getCsvFileExtension() == null) {
                        csvPattern = tablePattern;
                    } else {
                        csvPattern = tablePattern + "." + connection.getCsvFileExtension();
                    }
                }
            } else {
                if(connection.getDataFileExtension() == null) {
                    dataPattern = "%";
                } else {
                    dataPattern = "%." + connection.getDataFileExtension();
                }

                if(connection.getCsvFileExtension() == null) {
                    csvPattern = "%";
                } else {
                    csvPattern = "%." + connection.getCsvFileExtension();
                }
            }

            // Subdirectories are passed over here; nested schemas reach this method through
            // getTableRows and collectNestedTables.
            for(int i = 0; i < names.length; ++i) {
                FileNode file = directory.getChild(names[i], null);
                if(file.isFile()) {
                    // A file qualifies through either pattern; the extension test stops a bare "%"
                    // from taking files that have an extension when that extension setting is
                    // null.
                    if(matchesPattern(file.getName(), dataPattern) && (connection.getDataFileExtension() != null || file.getExtension() == null) || matchesPattern(file.getName(), csvPattern) && (connection.getCsvFileExtension() != null || file.getExtension() == null)) {
                        ;
                    } else {
                        file = null;
                    }

                    if(file != null) {
                        try {
                            // Rows are labeled with the base name, so orders.csv is listed as
                            // table orders.
                            addFileMetadata(31, rows, connection, file, catalog, schema, file.getBaseName(), columnPattern);
                        } catch (SQLException e) {
                            // A file that fails to open is left out, so the rest of the directory
                            // is still listed.
                            ;
                        }
                    }
                }
            }

        }
    }

    /**
     * Collects column rows for the catalog directory and, when a schema pattern is given, for each
     * nested directory whose schema name matches it; a catalog that isn't a directory yields an
     * empty list.
     */
    private static final ObjectList getTableRows(TextDatabaseMetaData connection, String catalog, String schemaPattern, String tablePattern, String columnPattern, int mode, OpenOptions options, String charset) throws SQLException {
        FileNode directory = connection.getDirectory(catalog, null);
        if(!directory.isDirectory()) {
            return new ObjectList(0);
        } else {
            ObjectList rows = new ObjectList(40);
            // Root tables and views carry a null schema and are included only when the schema
            // pattern matches the empty name.
            if(matchesPattern("", schemaPattern)) {
                addTableRows(connection, rows, directory, catalog, null, tablePattern, columnPattern, mode, options);
                connection.addViewMetadata(31, rows, catalog, null, tablePattern, columnPattern);
            }

            if(schemaPattern != null && schemaPattern.length() > 0) {
                ObjectList directories = new ObjectList(10);
                ObjectList schemas = new ObjectList(10);
                // The two lists are filled in parallel, so entry i of directories pairs with entry
                // i of schemas.
                collectNestedTables(directories, schemas, null, directory, schemaPattern, charset);

                for(int i = 0; i < directories.size(); ++i) {
                    addTableRows(connection, rows, (FileNode)directories.get(i), catalog, (String)schemas.get(i), tablePattern, columnPattern, mode, options);
                }
            }

            return rows;
        }
    }

    /**
     * Adds one getTables row per qualifying file in a directory, with file filtering and pattern
     * building as in addTableRows.
     */
    private static final void addTablesOfType(TextDatabaseMetaData connection, ObjectList rows, FileNode directory, String catalog, String schema, String tablePattern, String tableType, String charset) throws SQLException {
        String[] names = listFiles(directory);
        if(names != null) {
            // The listing is taken before this check; when the node isn't a directory, its parent
            // is used to resolve the listed children.
            if(!directory.isDirectory()) {
                directory = directory.getParent();
            }

            String dataPattern = tablePattern;
            String csvPattern = tablePattern;
            if(tablePattern != null && tablePattern.length() != 0) {
                if(tablePattern.toLowerCase().endsWith("." + connection.getDataFileExtension())) {
                    dataPattern = tablePattern;
                } else if(tablePattern.toLowerCase().endsWith("." + connection.getCsvFileExtension())) {
                    csvPattern = tablePattern;
                } else {
                    if(connection.getDataFileExtension() == null) {
                        dataPattern = tablePattern;
                    } else {
                        dataPattern = tablePattern + "." + connection.getDataFileExtension();
                    }

                    if(connection.getCsvFileExtension() == null) {
                        csvPattern = tablePattern;
                    } else {
                        csvPattern = tablePattern + "." + connection.getCsvFileExtension();
                    }
                }
            } else {
                if(connection.getDataFileExtension() == null) {
                    dataPattern = "%";
                } else {
                    dataPattern = "%." + connection.getDataFileExtension();
                }

                if(connection.getCsvFileExtension() == null) {
                    csvPattern = "%";
                } else {
                    csvPattern = "%." + connection.getCsvFileExtension();
                }
            }

            ObjectList tableNames = new ObjectList();

            for(int i = 0; i < names.length; ++i) {
                FileNode file = directory.getChild(names[i], null);
                if(file.isFile()) {
                    if(matchesPattern(file.getName(), dataPattern) && (connection.getDataFileExtension() != null || file.getExtension() == null) || matchesPattern(file.getName(), csvPattern) && (connection.getCsvFileExtension() != null || file.getExtension() == null)) {
                        ;
                    } else {
                        file = null;
                    }

                    if(file != null) {
                        String tableName = file.getBaseName();
                        // Same base name with another extension: use the full file name.
                        if(tableNames.contains(tableName) && file.getExtension() != null) {
                            // With orders.bin listed before orders.csv the rows are named orders
                            // and orders.csv; which file keeps the base name follows the listing
                            // order.
                            tableName = file.getName();
                        }

                        tableNames.add(tableName);
                        // The ten getTables columns: catalog, schema, name, type, the name again
                        // as REMARKS, then nulls for TYPE_CAT, TYPE_SCHEM, TYPE_NAME,
                        // SELF_REFERENCING_COL_NAME and REF_GENERATION.
                        Object[] row = new Object[10];
                        row[0] = catalog;
                        row[1] = schema;
                        row[2] = tableName;
                        row[3] = tableType;
                        row[4] = tableName;
                        row[5] = null;
                        row[6] = null;
                        row[7] = null;
                        row[8] = null;
                        row[9] = null;
                        rows.add(row);
                    }
                } else if(file.isDirectory()) {
                    ;
                }
            }

        }
    }

    /**
     * The index rows (51) or primary key rows (52) of a table file, as its index set lists them
     * (FixedWidthTextTable.getIndexInfo), opened as a statement opens it (openTableCursor); with memory only
     * the entries flagged for it. A missing file, or a table without index files, gives none.
     */
    private static ObjectList getKeyMetadata(int mode, boolean memory, TextDatabaseMetaData connection, FileNode file,
                                             String catalog, String schema, String table) throws SQLException {
        if(!file.isFile()) {
            return new ObjectList(0);
        }
        OpenOptions options = connection.getOptions();
        // The CSV session is used when the file has the CSV extension, ignoring case, or the
        // format option is 6; otherwise the file opens with no session.
        Session session = !connection.getCsvFileExtension().equalsIgnoreCase(file.getExtension()) && options.format != 6 ? null : connection.getCsvOptions();
        int openMode = connection.getOpenMode();
        Object opened = FixedWidthTextTable.openTable(openMode, file, session, connection, openMode, options);
        // openTable may hand back something other than a FixedWidthTextTable; such a result gives
        // no rows.
        if(!(opened instanceof FixedWidthTextTable)) {
            return new ObjectList(0);
        }
        FixedWidthTextTable t = (FixedWidthTextTable)opened;
        try {
            // Data, then indexes, are loaded before asking for index info; the table is released
            // with the open mode in finally, also when loading throws.
            t.ensureLoaded(options);
            t.ensureIndexes(true, options);
            return t.getIndexInfo(mode, memory);
        } finally {
            t.release(openMode, -1);
        }
    }

    /**
     * A table file's column rows (31, getColumns) for the columns matching the pattern, from the
     * layout it is opened with (as getKeyMetadata opens it). Files keep no column privileges, so
     * mode 32 adds none.
     */
    private static void addFileMetadata(int mode, ObjectList rows, TextDatabaseMetaData connection, FileNode file,
                                        String catalog, String schema, String table, String columnPattern) throws SQLException {
        // Only mode 31 builds rows; any other mode returns at once without opening the file.
        if(mode != 31) {
            return;
        }
        OpenOptions options = connection.getOptions();
        Session session = !connection.getCsvFileExtension().equalsIgnoreCase(file.getExtension()) && options.format != 6 ? null : connection.getCsvOptions();
        int openMode = connection.getOpenMode();
        Object opened = FixedWidthTextTable.openTable(openMode, file, session, connection, openMode, options);
        if(!(opened instanceof FixedWidthTextTable)) {
            return;
        }
        FixedWidthTextTable t = (FixedWidthTextTable)opened;
        try {
            t.ensureLoaded(options);
            // The columns come from the loaded record layout, so the table must be loaded first.
            addColumnRows(rows, catalog, schema, table, t.record.columns, columnPattern);
        } finally {
            t.release(openMode, -1);
        }
    }

    /**
     * The getColumns rows (31) of a layout's columns that match the pattern; the internal
     * _StuffedColumn is no visible column and takes no position (as FixedWidthTextTable maps the columns).
     */
    private static void addColumnRows(ObjectList rows, String catalog, String schema, String table, DbColumn[] columns,
                                      String columnPattern) throws SQLException {
        // position counts every visible column before the pattern test, so ORDINAL_POSITION stays
        // the column's place in the table: for A, _StuffedColumn, B with pattern B, the one row
        // gets position 2.
        int position = 0;
        for(int i = 0; columns != null && i < columns.length; ++i) {
            DbColumn c = columns[i];
            if("_StuffedColumn".equalsIgnoreCase(c.getColumnName())) {
                continue;
            }
            ++position;
            if(!matchesPattern(c.getColumnName(), columnPattern)) {
                continue;
            }
            int type = c.getSqlType();
            // Eighteen getColumns columns; BUFFER_LENGTH (7) and SQL_DATETIME_SUB (14) are left
            // null.
            Object[] row = new Object[18];
            row[0] = catalog;
            row[1] = schema;
            row[2] = table;
            row[3] = c.getColumnName();
            row[4] = new Short((short)type);
            // The type name depends on both the SQL type and whether the column auto-increments.
            row[5] = SqlTypes.getSqlTypeName(type, c.isAutoIncrement());
            row[6] = TypeConverter.integerObjectOf(c.getPrecision());
            row[8] = new Short((short)c.getScale());
            // NUM_PREC_RADIX is fixed at 10, and SQL_DATA_TYPE below at 0.
            row[9] = new Short((short)10);
            row[10] = new Short((short)c.getNullable());
            row[11] = c.getComment();
            row[12] = c.getDefaultValue() == null ? null : c.getDefaultValue().toString();
            row[13] = new Short((short)0);
            // CHAR_OCTET_LENGTH gets the precision only for types ColumnInfo counts as case
            // sensitive, and null for the rest.
            row[15] = com.valsalia.sql.common.ColumnInfo.isCaseSensitiveType(type) ? TypeConverter.integerObjectOf(c.getPrecision()) : null;
            row[16] = TypeConverter.integerObjectOf(position);
            // IS_NULLABLE: nullable code 0 gives NO, 1 gives YES, and any other code the empty
            // string JDBC uses for unknown.
            row[17] = c.getNullable() == 0 ? "NO" : c.getNullable() == 1 ? "YES" : "";
            rows.add(row);
        }
    }

    /**
     * The views a wildcard name defined in the catalog's folder (TableCache.viewPaths) whose name
     * matches the pattern, as the name and the layout kept for it.
     */
    private ObjectList findViews(String catalog, String tablePattern) throws SQLException {
        // A view path qualifies when its folder part equals the catalog directory's canonical path
        // exactly and its last segment matches the pattern; a path with no separator never
        // qualifies.
        ObjectList views = new ObjectList();
        String folder = this.getDirectory(catalog, null).getCanonicalPath();
        String[] paths = this.tableCache.viewPaths();
        for(int i = 0; i < paths.length; ++i) {
            // The last '/' or '\' splits folder from name, so either separator style is accepted.
            int slash = Math.max(paths[i].lastIndexOf('/'), paths[i].lastIndexOf('\\'));
            String name = paths[i].substring(slash + 1);
            if(slash >= 0 && paths[i].substring(0, slash).equals(folder) && matchesPattern(name, tablePattern)) {
                views.add(new Object[]{name, this.tableCache.get(paths[i])});
            }
        }
        return views;
    }

    /** The getTables rows (71) of the catalog's views: the table rows' ten columns, type VIEW. */
    private void addViewTables(int mode, ObjectList rows, String catalog, String schema, String tablePattern, String[] types,
                               String charset) throws SQLException {
        // One row per matching view, with the schema the caller gives (getTablesOfTypes passes
        // null).
        ObjectList views = this.findViews(catalog, tablePattern);
        for(int i = 0; i < views.size(); ++i) {
            String name = (String)((Object[])views.get(i))[0];
            rows.add(new Object[]{catalog, schema, name, "VIEW", name, null, null, null, null, null});
        }
    }

    /** The column rows (31) of the catalog's views; views keep no column privileges (32). */
    private void addViewMetadata(int mode, ObjectList rows, String catalog, String schema, String tablePattern,
                                 String columnPattern) throws SQLException {
        // For any mode but 31 no views are looked up, so nothing is added.
        ObjectList views = mode == 31 ? this.findViews(catalog, tablePattern) : new ObjectList(0);
        for(int i = 0; i < views.size(); ++i) {
            Object[] view = (Object[])views.get(i);
            // Only cached entries holding a ColumnMeta layout produce column rows; other entries
            // are skipped.
            if(view[1] instanceof ColumnMeta) {
                addColumnRows(rows, catalog, schema, (String)view[0], ((ColumnMeta)view[1]).columns, columnPattern);
            }
        }
    }

    /**
     * The data-extension file is preferred; the CSV file replaces it only when the data file is
     * absent and the CSV file exists. When neither exists, the absent data-file node is returned,
     * so callers test isFile.
     */
    private static FileNode findTableFile(TextDatabaseMetaData connection, String catalog, String schema, String table) throws SQLException {
        FileNode directory = connection.getDirectory(catalog, schema);
        if(directory.isDirectory()) {
            ;
        }

        FileNode file = directory.getChild(table, connection.getDataFileExtension());
        if(!file.exists()) {
            FileNode csvFile = directory.getChild(table, connection.getCsvFileExtension());
            if(csvFile.exists()) {
                file = csvFile;
            }
        }

        return file;
    }

    /**
     * Walks the tree depth first, naming each subdirectory by its upper-cased name joined to its
     * parent's with '/': sales/q1 gives SALES and SALES/Q1. A directory is added when its name
     * matches, and its children are searched either way, so SALES/Q1 is still found by a pattern
     * that SALES fails.
     */
    private static final void collectNestedTables(ObjectList directories, ObjectList schemas, String parentName, FileNode directory, String schemaPattern, String charset) throws SQLException {
        String[] names = listSubdirectories(directory);
        if(names != null) {
            for(int i = 0; i < names.length; ++i) {
                FileNode child = directory.getChild(names[i], null);
                if(child.isDirectory()) {
                    String schema = child.getName().toUpperCase();
                    if(parentName != null) {
                        schema = parentName + '/' + schema;
                    }

                    boolean matched = matchesPattern(schema, schemaPattern);
                    if(matched) {
                        directories.add(child);
                        schemas.add(schema);
                    }

                    collectNestedTables(directories, schemas, schema, child, schemaPattern, charset);
                }
            }

        }
    }

    /**
     * Lists file tables when types is null or contains TABLE, then views when it is null or
     * contains VIEW; a types array with neither gives an empty list.
     */
    private static final ObjectList getTablesOfTypes(TextDatabaseMetaData connection, String catalog, String schemaPattern, String tablePattern, String[] types, String charset) throws SQLException {
        ObjectList rows = new ObjectList(40);
        if(types == null || ArrayOps.indexOf(types, "TABLE") >= 0) {
            FileNode directory = connection.getDirectory(catalog, null);
            if(directory.isDirectory()) {
                if(matchesPattern("", schemaPattern)) {
                    addTablesOfType(connection, rows, directory, catalog, null, tablePattern, "TABLE", charset);
                }

                // Nested directories are searched only for a non-empty schema pattern; otherwise
                // only the catalog root is listed.
                if(schemaPattern != null && schemaPattern.length() > 0) {
                    ObjectList directories = new ObjectList(10);
                    ObjectList schemas = new ObjectList(10);
                    collectNestedTables(directories, schemas, null, directory, schemaPattern, charset);

                    for(int i = 0; i < directories.size(); ++i) {
                        String schema = (String)schemas.get(i);
                        addTablesOfType(connection, rows, (FileNode)directories.get(i), catalog, schema, tablePattern, "TABLE", charset);
                    }
                }
            }
        }

        if(types == null || ArrayOps.indexOf(types, "VIEW") >= 0) {
            // Views are added after the file tables, always with a null schema.
            connection.addViewTables(71, rows, catalog, null, tablePattern, null, charset);
        }

        return rows;
    }

    /**
     * Catalog, schema and table names are normalized before matching, and the rows are sorted on
     * the given key positions with the connection charset.
     */
    protected ObjectList getTables(String catalog, String schemaPattern, String tablePattern, String[] types, String charset) throws SQLException {
        catalog = this.normalizeName(catalog);
        schemaPattern = this.normalizeName(schemaPattern);
        tablePattern = this.normalizeName(tablePattern);
        ObjectList rows = getTablesOfTypes(this, catalog, schemaPattern, tablePattern, types, charset);
        rows.sort(new int[]{3, 1, 2}, this.getCharset());
        return rows;
    }

    /**
     * The column pattern is passed on unnormalized; rows from every matching file and view are
     * gathered before the single sort.
     */
    protected ObjectList getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws SQLException {
        catalog = this.normalizeName(catalog);
        schemaPattern = this.normalizeName(schemaPattern);
        tablePattern = this.normalizeName(tablePattern);
        ObjectList rows = getTableRows(this, catalog, schemaPattern, tablePattern, columnPattern, this.getOpenMode(), this.getOptions(), this.getCharset());
        rows.sort(new int[]{1, 2, 16}, this.getCharset());
        return rows;
    }

    protected ObjectList getIndexInfo(String catalog, String schema, String table, String columnPattern) throws SQLException {
        // Catalog, schema and table are normalized and resolved to one table file, not matched as
        // patterns.
        catalog = this.normalizeName(catalog);
        schema = this.normalizeName(schema);
        table = this.normalizeName(table);
        ObjectList rows = new ObjectList(40);
        FileNode file = findTableFile(this, catalog, schema, table);
        if(file.isFile()) {
            addFileMetadata(32, rows, this, file, catalog, schema, file.getBaseName(), columnPattern);
        }

        if(matchesPattern("", schema)) {
            this.addViewMetadata(32, rows, catalog, schema, table, columnPattern);
        }

        rows.sort(new int[]{2, 6}, this.getCharset());
        return rows;
    }

    /**
     * Builds the getTypeInfo result by hand: eighteen rows of the eighteen standard columns, from
     * TYPE_NAME and DATA_TYPE (java.sql.Types codes) through NUM_PREC_RADIX.
     */
    protected ObjectList getTypeInfo() throws SQLException {
        ObjectList types = new ObjectList(14);
        // NULLABLE 1 is typeNullable and SEARCHABLE 2 is typePredBasic; the character and binary
        // rows use 3 (typeSearchable) and the large-object rows 0 (typePredNone).
        Object[] bitRow = new Object[18];
        types.add(bitRow);
        bitRow[0] = "BIT";
        bitRow[1] = new Short((short)-7);
        bitRow[2] = TypeConverter.integerObjectOf(1);
        bitRow[3] = null;
        bitRow[4] = null;
        bitRow[5] = null;
        bitRow[6] = TypeConverter.integerObjectOf(1);
        bitRow[7] = Boolean.FALSE;
        bitRow[8] = new Short((short)2);
        bitRow[9] = null;
        bitRow[10] = Boolean.FALSE;
        bitRow[11] = null;
        bitRow[12] = "Bit";
        bitRow[13] = new Short((short)0);
        bitRow[14] = new Short((short)0);
        bitRow[15] = null;
        bitRow[16] = null;
        bitRow[17] = null;
        Object[] booleanRow = new Object[18];
        types.add(booleanRow);
        booleanRow[0] = "BOOLEAN";
        booleanRow[1] = new Short((short)16);
        booleanRow[2] = TypeConverter.integerObjectOf(1);
        booleanRow[3] = null;
        booleanRow[4] = null;
        booleanRow[5] = null;
        booleanRow[6] = TypeConverter.integerObjectOf(1);
        booleanRow[7] = Boolean.FALSE;
        booleanRow[8] = new Short((short)2);
        booleanRow[9] = null;
        booleanRow[10] = Boolean.FALSE;
        booleanRow[11] = null;
        booleanRow[12] = "Boolean";
        booleanRow[13] = new Short((short)0);
        booleanRow[14] = new Short((short)0);
        booleanRow[15] = null;
        booleanRow[16] = null;
        booleanRow[17] = null;
        Object[] blobRow = new Object[18];
        types.add(blobRow);
        blobRow[0] = "BLOB";
        blobRow[1] = new Short((short)2004);
        // Large-object rows report Integer.MAX_VALUE as precision and carry no literal quotes or
        // create parameters.
        blobRow[2] = TypeConverter.integerObjectOf(Integer.MAX_VALUE);
        blobRow[3] = null;
        blobRow[4] = null;
        blobRow[5] = null;
        blobRow[6] = TypeConverter.integerObjectOf(1);
        blobRow[7] = Boolean.TRUE;
        blobRow[8] = new Short((short)0);
        blobRow[9] = null;
        blobRow[10] = Boolean.FALSE;
        blobRow[11] = null;
        blobRow[12] = "Binary Large Object";
        blobRow[13] = null;
        blobRow[14] = null;
        blobRow[15] = null;
        blobRow[16] = null;
        blobRow[17] = null;
        Object[] javaObjectRow = new Object[18];
        types.add(javaObjectRow);
        javaObjectRow[0] = "JAVA_OBJECT";
        javaObjectRow[1] = new Short((short)2000);
        javaObjectRow[2] = TypeConverter.integerObjectOf(Integer.MAX_VALUE);
        javaObjectRow[3] = null;
        javaObjectRow[4] = null;
        javaObjectRow[5] = null;
        javaObjectRow[6] = TypeConverter.integerObjectOf(1);
        javaObjectRow[7] = Boolean.TRUE;
        javaObjectRow[8] = new Short((short)0);
        javaObjectRow[9] = null;
        javaObjectRow[10] = Boolean.FALSE;
        javaObjectRow[11] = null;
        javaObjectRow[12] = "Java Serializable Object";
        javaObjectRow[13] = null;
        javaObjectRow[14] = null;
        javaObjectRow[15] = null;
        javaObjectRow[16] = null;
        javaObjectRow[17] = null;
        Object[] clobRow = new Object[18];
        types.add(clobRow);
        clobRow[0] = "CLOB";
        clobRow[1] = new Short((short)2005);
        clobRow[2] = TypeConverter.integerObjectOf(Integer.MAX_VALUE);
        // Character and binary literals are quoted with single quotes; the date and time rows use
        // braces.
        clobRow[3] = "\'";
        clobRow[4] = "\'";
        clobRow[5] = null;
        clobRow[6] = TypeConverter.integerObjectOf(1);
        clobRow[7] = Boolean.TRUE;
        clobRow[8] = new Short((short)3);
        clobRow[9] = null;
        clobRow[10] = Boolean.FALSE;
        clobRow[11] = null;
        clobRow[12] = "Character Large Object";
        clobRow[13] = null;
        clobRow[14] = null;
        clobRow[15] = null;
        clobRow[16] = null;
        clobRow[17] = null;
        Object[] charRow = new Object[18];
        types.add(charRow);
        charRow[0] = "CHAR";
        charRow[1] = new Short((short)1);
        charRow[2] = TypeConverter.integerObjectOf(254);
        charRow[3] = "\'";
        charRow[4] = "\'";
        // CREATE_PARAMS tells how a type is declared: CHAR takes a max length, VARCHAR and the
        // binary types a preferred length, NUMERIC and DECIMAL precision,scale.
        charRow[5] = "max length";
        charRow[6] = TypeConverter.integerObjectOf(1);
        charRow[7] = Boolean.TRUE;
        charRow[8] = new Short((short)3);
        charRow[9] = null;
        charRow[10] = Boolean.FALSE;
        charRow[11] = null;
        charRow[12] = "Character column with fixed width n";
        charRow[13] = null;
        charRow[14] = null;
        charRow[15] = null;
        charRow[16] = null;
        charRow[17] = null;
        Object[] varcharRow = new Object[18];
        types.add(varcharRow);
        varcharRow[0] = "VARCHAR";
        varcharRow[1] = new Short((short)12);
        varcharRow[2] = TypeConverter.integerObjectOf(254);
        varcharRow[3] = "\'";
        varcharRow[4] = "\'";
        varcharRow[5] = "prefer length";
        varcharRow[6] = TypeConverter.integerObjectOf(1);
        varcharRow[7] = Boolean.TRUE;
        varcharRow[8] = new Short((short)3);
        varcharRow[9] = null;
        varcharRow[10] = Boolean.FALSE;
        varcharRow[11] = null;
        varcharRow[12] = "Character column of width n";
        varcharRow[13] = null;
        varcharRow[14] = null;
        varcharRow[15] = null;
        varcharRow[16] = null;
        varcharRow[17] = null;
        Object[] realRow = new Object[18];
        types.add(realRow);
        realRow[0] = "REAL";
        // REAL and FLOAT share data type code 8 and precision 15.
        realRow[1] = new Short((short)8);
        realRow[2] = TypeConverter.integerObjectOf(15);
        realRow[3] = null;
        realRow[4] = null;
        realRow[5] = null;
        realRow[6] = TypeConverter.integerObjectOf(1);
        realRow[7] = Boolean.FALSE;
        realRow[8] = new Short((short)2);
        realRow[9] = Boolean.FALSE;
        realRow[10] = Boolean.FALSE;
        realRow[11] = Boolean.FALSE;
        realRow[12] = "Real";
        realRow[13] = null;
        realRow[14] = null;
        realRow[15] = null;
        realRow[16] = null;
        realRow[17] = null;
        Object[] floatRow = new Object[18];
        types.add(floatRow);
        floatRow[0] = "FLOAT";
        floatRow[1] = new Short((short)8);
        floatRow[2] = TypeConverter.integerObjectOf(15);
        floatRow[3] = null;
        floatRow[4] = null;
        floatRow[5] = null;
        floatRow[6] = TypeConverter.integerObjectOf(1);
        floatRow[7] = Boolean.FALSE;
        floatRow[8] = new Short((short)2);
        floatRow[9] = Boolean.FALSE;
        floatRow[10] = Boolean.FALSE;
        floatRow[11] = Boolean.FALSE;
        floatRow[12] = "Float";
        floatRow[13] = null;
        floatRow[14] = null;
        floatRow[15] = null;
        floatRow[16] = null;
        floatRow[17] = null;
        Object[] numericRow = new Object[18];
        types.add(numericRow);
        numericRow[0] = "NUMERIC";
        numericRow[1] = new Short((short)2);
        // NUMERIC and DECIMAL allow up to 18 digits, with scales from 0 to 18.
        numericRow[2] = TypeConverter.integerObjectOf(18);
        numericRow[3] = null;
        numericRow[4] = null;
        numericRow[5] = "precision,scale";
        numericRow[6] = TypeConverter.integerObjectOf(1);
        numericRow[7] = Boolean.FALSE;
        numericRow[8] = new Short((short)2);
        numericRow[9] = Boolean.FALSE;
        numericRow[10] = Boolean.FALSE;
        numericRow[11] = Boolean.FALSE;
        numericRow[12] = "Numeric column of width n with d decimal places";
        numericRow[13] = new Short((short)0);
        numericRow[14] = new Short((short)18);
        numericRow[15] = null;
        numericRow[16] = null;
        numericRow[17] = null;
        Object[] decimalRow = new Object[18];
        types.add(decimalRow);
        decimalRow[0] = "DECIMAL";
        decimalRow[1] = new Short((short)3);
        decimalRow[2] = TypeConverter.integerObjectOf(18);
        decimalRow[3] = null;
        decimalRow[4] = null;
        decimalRow[5] = "precision,scale";
        decimalRow[6] = TypeConverter.integerObjectOf(1);
        decimalRow[7] = Boolean.FALSE;
        decimalRow[8] = new Short((short)2);
        decimalRow[9] = Boolean.FALSE;
        decimalRow[10] = Boolean.FALSE;
        decimalRow[11] = Boolean.FALSE;
        decimalRow[12] = "Floating numeric column of  width n with d decimal places";
        decimalRow[13] = new Short((short)0);
        decimalRow[14] = new Short((short)18);
        decimalRow[15] = null;
        decimalRow[16] = null;
        decimalRow[17] = null;
        Object[] integerRow = new Object[18];
        types.add(integerRow);
        integerRow[0] = "INTEGER";
        integerRow[1] = new Short((short)4);
        // INTEGER reports 10 digits and scale 0.
        integerRow[2] = TypeConverter.integerObjectOf(10);
        integerRow[3] = null;
        integerRow[4] = null;
        integerRow[5] = null;
        integerRow[6] = TypeConverter.integerObjectOf(1);
        integerRow[7] = Boolean.FALSE;
        integerRow[8] = new Short((short)2);
        integerRow[9] = Boolean.FALSE;
        integerRow[10] = Boolean.FALSE;
        integerRow[11] = Boolean.FALSE;
        integerRow[12] = "Integer";
        integerRow[13] = new Short((short)0);
        integerRow[14] = new Short((short)0);
        integerRow[15] = null;
        integerRow[16] = null;
        integerRow[17] = null;
        Object[] dateRow = new Object[18];
        types.add(dateRow);
        dateRow[0] = "DATE";
        // DATE 91, TIME 92 and TIMESTAMP 93 are java.sql.Types codes; TIMESTAMP reports 19
        // characters against 10 for DATE and TIME.
        dateRow[1] = new Short((short)91);
        dateRow[2] = TypeConverter.integerObjectOf(10);
        dateRow[3] = "{";
        dateRow[4] = "}";
        dateRow[5] = null;
        dateRow[6] = TypeConverter.integerObjectOf(1);
        dateRow[7] = Boolean.FALSE;
        dateRow[8] = new Short((short)2);
        dateRow[9] = null;
        dateRow[10] = Boolean.FALSE;
        dateRow[11] = null;
        dateRow[12] = "Date";
        dateRow[13] = null;
        dateRow[14] = null;
        dateRow[15] = null;
        dateRow[16] = null;
        dateRow[17] = null;
        Object[] timeRow = new Object[18];
        types.add(timeRow);
        timeRow[0] = "TIME";
        timeRow[1] = new Short((short)92);
        timeRow[2] = TypeConverter.integerObjectOf(10);
        timeRow[3] = "{";
        timeRow[4] = "}";
        timeRow[5] = null;
        timeRow[6] = TypeConverter.integerObjectOf(1);
        timeRow[7] = Boolean.FALSE;
        timeRow[8] = new Short((short)2);
        timeRow[9] = null;
        timeRow[10] = Boolean.FALSE;
        timeRow[11] = null;
        timeRow[12] = "Time";
        timeRow[13] = null;
        timeRow[14] = null;
        timeRow[15] = null;
        timeRow[16] = null;
        timeRow[17] = null;
        Object[] timestampRow = new Object[18];
        types.add(timestampRow);
        timestampRow[0] = "TIMESTAMP";
        timestampRow[1] = new Short((short)93);
        timestampRow[2] = TypeConverter.integerObjectOf(19);
        timestampRow[3] = "{";
        timestampRow[4] = "}";
        timestampRow[5] = null;
        timestampRow[6] = TypeConverter.integerObjectOf(1);
        timestampRow[7] = Boolean.FALSE;
        timestampRow[8] = new Short((short)2);
        timestampRow[9] = null;
        timestampRow[10] = Boolean.FALSE;
        timestampRow[11] = null;
        timestampRow[12] = "Timestamp";
        timestampRow[13] = new Short((short)0);
        timestampRow[14] = new Short((short)0);
        timestampRow[15] = null;
        timestampRow[16] = null;
        timestampRow[17] = null;
        Object[] longVarbinaryRow = new Object[18];
        types.add(longVarbinaryRow);
        longVarbinaryRow[0] = "LONGVARBINARY";
        longVarbinaryRow[1] = new Short((short)-4);
        longVarbinaryRow[2] = TypeConverter.integerObjectOf(Integer.MAX_VALUE);
        longVarbinaryRow[3] = null;
        longVarbinaryRow[4] = null;
        longVarbinaryRow[5] = null;
        longVarbinaryRow[6] = TypeConverter.integerObjectOf(1);
        longVarbinaryRow[7] = Boolean.TRUE;
        longVarbinaryRow[8] = new Short((short)0);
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
        types.add(varbinaryRow);
        varbinaryRow[0] = "VARBINARY";
        varbinaryRow[1] = new Short((short)-3);
        varbinaryRow[2] = TypeConverter.integerObjectOf(254);
        varbinaryRow[3] = "\'";
        varbinaryRow[4] = "\'";
        varbinaryRow[5] = "prefer length";
        varbinaryRow[6] = TypeConverter.integerObjectOf(1);
        varbinaryRow[7] = Boolean.TRUE;
        varbinaryRow[8] = new Short((short)3);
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
        types.add(binaryRow);
        binaryRow[0] = "BINARY";
        binaryRow[1] = new Short((short)-2);
        binaryRow[2] = TypeConverter.integerObjectOf(254);
        binaryRow[3] = "\'";
        binaryRow[4] = "\'";
        binaryRow[5] = "prefer length";
        binaryRow[6] = TypeConverter.integerObjectOf(1);
        binaryRow[7] = Boolean.TRUE;
        binaryRow[8] = new Short((short)3);
        binaryRow[9] = null;
        binaryRow[10] = Boolean.FALSE;
        binaryRow[11] = null;
        binaryRow[12] = "Binary column of width n";
        binaryRow[13] = null;
        binaryRow[14] = null;
        binaryRow[15] = null;
        binaryRow[16] = null;
        binaryRow[17] = null;
        return types;
    }

    protected ObjectList getForeignKeys(String catalog, String schema, String table, boolean includeImported, boolean includeExported) throws SQLException {
        catalog = this.normalizeName(catalog);
        schema = this.normalizeName(schema);
        table = this.normalizeName(table);
        // Gets the index rows of mode 51, with memory off, from the named table's file; a missing
        // file gives none.
        ObjectList rows = getKeyMetadata(51, false, this, findTableFile(this, catalog, schema, table), catalog, schema, table);

        // The first three columns are overwritten, so rows carry the normalized names asked for
        // and not those stored with the index set.
        for(int i = 0; i < rows.size(); ++i) {
            Object[] row = (Object[])rows.get(i);
            row[0] = catalog;
            row[1] = schema;
            row[2] = table;
        }

        rows.sort(new int[]{3, 6, 5, 7}, this.getCharset());
        return rows;
    }

    /**
     * No type hierarchy, tables hierarchy, procedures, cross references or attributes are kept for
     * text tables; these lookups return new empty lists.
     */
    protected ObjectList getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return new ObjectList(0);
    }

    /**
     * The best row identifier of a table without a primary key: its _rowid_ pseudo-column, the
     * row number (an INTEGER of 11 digits, as SqlStatement.rowIdColumn gives it), scope and
     * pseudo-column codes as getBestRowIdentifier gives a _rowid_ key; null without a table file.
     */
    private Object[] getDefaultRowIdentifier(String catalog, String schema, String table) throws SQLException {
        if(!findTableFile(this, this.normalizeName(catalog), this.normalizeName(schema), this.normalizeName(table)).isFile()) {
            return null;
        }
        Object[] row = new Object[8];
        row[0] = new Short((short)0);
        row[1] = "_rowid_";
        row[2] = new Short((short)java.sql.Types.INTEGER);
        row[3] = "INTEGER";
        row[4] = Integer.valueOf(11);
        row[5] = Integer.valueOf(4);
        row[6] = new Short((short)0);
        row[7] = new Short((short)2);
        return row;
    }

    /**
     * Without primary key rows, the _rowid_ pseudo-column is returned if the table file exists.
     * With keys, each key column is used when there are at most two; with three or more only a
     * _rowid_ key column is, so a three-column key without _rowid_ gives an empty list.
     */
    protected ObjectList getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        ObjectList primaryKeys = this.getPrimaryKeys(catalog, schema, table);
        ObjectList rows = new ObjectList();
        if(primaryKeys.size() == 0) {
            Object[] rowIdRow = this.getDefaultRowIdentifier(catalog, schema, table);
            if(rowIdRow != null) {
                rows.add(rowIdRow);
            }
        } else {
            for(int i = 0; i < primaryKeys.size(); ++i) {
                Object[] key = (Object[])primaryKeys.get(i);
                if(primaryKeys.size() <= 2 || "_rowid_".equals(key[3])) {
                    Object[] row = new Object[8];
                    row[1] = key[3];
                    // _rowid_ gets scope 0 (bestRowTemporary) and pseudo 2 (bestRowPseudo); real
                    // columns get scope 1 (bestRowTransaction) and pseudo 1 (bestRowNotPseudo).
                    if("_rowid_".equals(row[1])) {
                        row[0] = new Short((short)0);
                        row[7] = new Short((short)2);
                    } else {
                        row[0] = new Short((short)1);
                        row[7] = new Short((short)1);
                    }

                    // The key column's type details come from getColumns with its name as the
                    // column pattern; a row is added only when exactly one column matches. Entries
                    // 4 to 8 of that column row fill the type code, type name, size and the two
                    // following columns.
                    ObjectList columns = this.getColumns(catalog, schema, table, (String)row[1]);
                    if(columns.size() == 1) {
                        Object[] column = (Object[])columns.get(0);
                        row[2] = column[4];
                        row[3] = column[5];
                        row[4] = column[6];
                        row[5] = column[7];
                        row[6] = column[8];
                        rows.add(row);
                    }
                }
            }
        }

        return rows;
    }

    protected ObjectList getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return new ObjectList(0);
    }

    protected ObjectList getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        catalog = this.normalizeName(catalog);
        schema = this.normalizeName(schema);
        table = this.normalizeName(table);
        // Index rows of mode 52 with memory on; a missing table file gives an empty list before
        // relabeling.
        ObjectList rows = getKeyMetadata(52, true, this, findTableFile(this, catalog, schema, table), catalog, schema, table);

        for(int i = 0; i < rows.size(); ++i) {
            Object[] row = (Object[])rows.get(i);
            row[0] = catalog;
            row[1] = schema;
            row[2] = table;
        }

        rows.sort(new int[]{3}, this.getCharset());
        return rows;
    }

    protected ObjectList getProcedures(String catalog, String schemaPattern, String procedurePattern) throws SQLException {
        return new ObjectList(0);
    }

    protected ObjectList getProcedureColumns(String catalog, String schemaPattern, String procedurePattern) throws SQLException {
        return new ObjectList(0);
    }

    protected ObjectList getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return new ObjectList(0);
    }

    protected ObjectList getAttributesOrNull(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return new ObjectList(0);
    }

    protected int executeInsert(ColumnDef table, IntObjectMap meta) throws SQLException {
        FileNode file = this.resolveTableFile(table);
        // Alters the resolved table file with the layout changes in meta, using the CSV session
        // under the same rule as openTableCursor.
        int count = TextTable.alterTable(file, !this.getCsvFileExtension().equalsIgnoreCase(file.getExtension()) && this.getOptions().format != 6 ? null : this.getCsvOptions(), this, meta, this.getOpenMode(), this.getOptions());
        ObjectList indexes = (ObjectList)meta.get(197);
        // When meta holds an index list under key 197, its constraints are turned into DDL and run
        // on a new statement, and that update count is added to the result.
        if(indexes != null) {
            String sql = DdlBuilder.buildSql(table, com.valsalia.sql.ConstraintDef.splitConstraints(null, indexes));
            if(sql != null) {
                Statement statement = this.createStatement();
                try {
                    count += statement.executeUpdate(sql);
                } finally {
                    statement.close();
                }
            }
        }

        return count;
    }

    /**
     * Finds an existing table file for a parsed name and throws when it doesn't exist. For
     * orders.csv parsed as qualifier orders and name csv, the name becomes orders.csv and the CSV
     * file is looked for; otherwise resolveTableFileByCase tries both extensions.
     */
    protected FileNode resolveTableFile(ColumnDef table) throws SQLException {
        String extension = null;
        // A name like "schema.csv" was parsed as qualifier and table; join it back.
        if(table.getQualifier() != null && (table.getName().equalsIgnoreCase(this.dataFileExtension) || table.getName().equalsIgnoreCase(this.csvFileExtension))) {
            extension = table.getName();
            table.setName(table.getQualifier() + "." + table.getName());
            table.setQualifier(null);
        }

        FileNode file = extension == null ? this.resolveTableFileByCase(table) : this.findTableFileByExtension(table, extension.equalsIgnoreCase(this.csvFileExtension));
        if(!file.exists()) {
            throw ErrorFactory.createException("Table " + file + " doesn\'t exist.", 212992);
        } else {
            return file;
        }
    }

    protected SqlStatement openTableCursor(ConnectionHandle handle, FileNode file, ColumnDef table, int mode, int openFlags, boolean option) throws SQLException {
        // The CSV session is passed when the file's extension equals the CSV extension, ignoring
        // case, or the format option is 6; otherwise null is passed.
        return TextTable.openTable(handle, file, !this.getCsvFileExtension().equalsIgnoreCase(file.getExtension()) && this.getOptions().format != 6 ? null : this.getCsvOptions(), this, table, mode, this.getOpenMode(), this.getOptions(), openFlags, option);
    }

    /**
     * The record source of a text table that a statement opens (TextTable): a BufferedRecordSet
     * over the table's records, named by the file's base name, which keeps the statement's
     * changed rows until commit.
     */
    protected static com.valsalia.sql.BaseRecordSet createRecordSource(ConnectionHandle connection, String name, ColumnDef descriptor, int fileMode, OpenOptions options) {
        return new com.valsalia.sql.BufferedRecordSet(connection, name, descriptor, fileMode, options);
    }

    /**
     * A table opened for the connection's own index work (CREATE INDEX, REINDEX: the command's
     * type), in the connection's transaction, as a statement opens it (openTableCursor).
     */
    protected ColumnFilter openDataTable(int command, ColumnDef table, int mode, int openFlags, boolean option) throws SQLException {
        return (ColumnFilter) this.openTableCursor(this.transaction, this.resolveTableFile(table), table, mode, openFlags, option);
    }

    protected ColumnFilter createTableResult(StatementBase statement, String name, int mode, int openFlags, boolean option) throws SQLException {
        // The statement must be a BaseRecordSet; it becomes the record source of the new
        // TextTable.
        return new TextTable((BaseRecordSet)statement, name, mode, this.getOpenMode(), this.getOptions(), openFlags, option);
    }

    /**
     * Keeps an extension written after the first dot when it is one of the two table extensions:
     * "orders.bin" stays bin. Otherwise the preferred extension is used; for "a.b.csv" the suffix
     * is "b.csv", which isn't recognized, so the preferred one applies.
     */
    private FileNode findTableFileByExtension(ColumnDef table, boolean preferCsv) throws SQLException {
        String extension = null;
        int dot = table.getName().indexOf(46);
        if(dot > 0) {
            String suffix = table.getName().substring(dot + 1);
            if(suffix.equalsIgnoreCase(this.getCsvFileExtension()) || suffix.equalsIgnoreCase(this.getDataFileExtension())) {
                extension = suffix;
            }
        }

        if(extension == null) {
            extension = preferCsv ? this.getCsvFileExtension() : this.getDataFileExtension();
        }

        return resolveFile(this, this.getOptions().host, table, extension, true);
    }

    /**
     * Picks between the two extension files for one name. The first choice is CSV when the format
     * option is 6, else the data extension. If that file isn't in the table cache, the other is
     * taken when it is cached, or when it is a file and the first isn't; otherwise the first
     * stands, even if missing.
     */
    private FileNode resolveTableFileByCase(ColumnDef table) throws SQLException {
        FileNode file = this.findTableFileByExtension(table, this.getOptions().format == 6);
        String key = AbstractTable.buildPrefixKey(file, this.getOpenMode());
        // Use the other extension if only that one is cached or exists on disk.
        if(this.tableCache.get(key) == null) {
            FileNode other = this.findTableFileByExtension(table, this.getOptions().format != 6);
            String otherKey = AbstractTable.buildPrefixKey(other, this.getOpenMode());
            if(this.tableCache.get(otherKey) != null || other.isFile() && !file.isFile()) {
                file = other;
            }
        }

        return file;
    }

    /**
     * Creates a table file from column definitions, taking table-level _CSV_ options out of the
     * list first. A qualifier that isn't a directory under the host is joined back into the name,
     * so "orders.csv" with qualifier orders becomes one name.
     */
    protected int createTable(boolean execute, ColumnDef table, ObjectList definitions, ObjectList[] indexes) throws SQLException {
        if(table.getQualifier() != null && !this.getOptions().host.getChild(table.getQualifier(), null).isDirectory()) {
            table.setName(table.getQualifier() + "." + table.getName());
            table.setQualifier(null);
        }

        // Format 4 with a name not ending in the CSV extension starts without a session; otherwise
        // a copy of the connection's CSV defaults is made, so per-table options never change
        // csvOptions.
        Session session = this.getOptions().format == 4 && !table.getName().toLowerCase().endsWith(("." + this.getCsvFileExtension()).toLowerCase())?null:new Session(this.csvOptions);
        boolean quoterSet = false;

        // Table options with the CSV names are taken out of the definitions.
        for(int i = definitions.size() - 1; i >= 0; --i) {
            // Walking backwards keeps the indexes of entries not yet visited valid while options
            // are removed from the list.
            ColumnInfo option = (ColumnInfo)definitions.get(i);
            if("_CSV_Separator".equalsIgnoreCase(option.getName())) {
                if(session == null) {
                    session = new Session(this.csvOptions);
                }

                // A string separator is unescaped and encoded in the connection charset; a null
                // default clears it, which later drops the session so the table becomes a data
                // file.
                if(option.getDefaultValue() instanceof String) {
                    session.separator = TypeConverter.toBytes(TypeConverter.charsToString(ByteCodec.unescape(((String)option.getDefaultValue()).toCharArray())), this.getCharset());
                } else if(option.getDefaultValue() == null) {
                    session.separator = null;
                }

                definitions.remove(i);
            } else {
                if("_CSV_EOL".equalsIgnoreCase(option.getName())) {
                    if(session == null) {
                        session = new Session(this.csvOptions);
                    }

                    // Only non-empty EOL values shorter than three bytes are used; the option is
                    // removed either way.
                    if(option.getDefaultValue() instanceof String && ((String)option.getDefaultValue()).length() > 0) {
                        byte[] eolBytes = ByteCodec.unescapeBytes(TypeConverter.toBytes((String)option.getDefaultValue(), this.getCharset()));
                        if(eolBytes.length < 3) {
                            session.lineSeparator = eolBytes;
                        }
                    }

                    definitions.remove(i);
                } else if("_CSV_Quoter".equalsIgnoreCase(option.getName())) {
                    if(session == null) {
                        session = new Session(this.csvOptions);
                    }

                    // Only a string value counts as set; an empty one turns quoting off, and
                    // either case protects the quoter from the separator check below.
                    if(option.getDefaultValue() instanceof String) {
                        if(((String)option.getDefaultValue()).length() > 0) {
                            String quoter = TypeConverter.charsToString(ByteCodec.unescape(((String)option.getDefaultValue()).toCharArray()));
                            session.quoter = new Byte((byte)quoter.charAt(0));
                        } else {
                            session.quoter = null;
                        }

                        quoterSet = true;
                    }

                    definitions.remove(i);
                } else if("_CSV_Header".equalsIgnoreCase(option.getName())) {
                    if(session == null) {
                        session = new Session(this.csvOptions);
                    }

                    if(option.getDefaultValue() instanceof Boolean) {
                        session.header = ((Boolean)option.getDefaultValue()).booleanValue();
                    }

                    definitions.remove(i);
                } else if("_CSV_Comment".equalsIgnoreCase(option.getName())) {
                    if(session == null) {
                        session = new Session(this.csvOptions);
                    }

                    // A number such as 2 is passed as its text, giving two comment lines through
                    // applyCsvComment.
                    if(option.getDefaultValue() instanceof String || option.getDefaultValue() instanceof Integer) {
                        applyCsvComment(session, option.getDefaultValue().toString(), this.getCharset());
                    }

                    definitions.remove(i);
                } else if("_CSV_ColumnCount4EmptyFile".equalsIgnoreCase(option.getName())) {
                    if(session == null) {
                        session = new Session(this.csvOptions);
                    }

                    if(option.getDefaultValue() instanceof Integer) {
                        int count = ((Integer)option.getDefaultValue()).intValue();
                        if(count > 0 && count <= 4096) {
                            session.emptyFileColumnCount = count;
                        }
                    }

                    definitions.remove(i);
                }
            }
        }

        // A quoter inherited from the defaults is dropped when the separator isn't a single comma
        // or semicolon byte; an explicit _CSV_Quoter keeps it.
        if(session != null && session.quoter != null && (session.separator == null || session.separator.length != 1 || session.separator[0] != 44 && session.separator[0] != 59) && !quoterSet) {
            session.quoter = null;
        }

        // Without a separator there is no CSV layout, so the table is made with the data extension
        // and no session.
        if(session != null && (session.separator == null || session.separator.length == 0)) {
            session = null;
        }

        // The file extension follows whether a session remains: CSV with one, data without. Index
        // DDL runs only when defining the table reported a positive count, and its count is added.
        int result = TextTable.defineTableView(execute, false, this.findTableFileByExtension(table, session != null), session, this, definitions, this.getOpenMode(), this.getOptions());
        if(result > 0) {
            String sql = DdlBuilder.buildSql(table, indexes);
            if(sql != null) {
                Statement statement = this.createStatement();
                try {
                    result += statement.executeUpdate(sql);
                } finally {
                    statement.close();
                }
            }
        }

        return result;
    }

    protected int loadTableFromStream(boolean execute, ColumnDef table, InputStream stream) throws SQLException {
        if(table.getQualifier() != null && !this.getOptions().host.getChild(table.getQualifier(), null).isDirectory()) {
            table.setName(table.getQualifier() + "." + table.getName());
            table.setQualifier(null);
        }

        // Same qualifier rule as createTable; the session built here serves only to choose the
        // extension: format 4 with a name not ending in the CSV extension picks the data
        // extension, anything else the CSV one.
        return TextTable.importTableStream(execute, this.findTableFileByExtension(table, (this.getOptions().format == 4 && !table.getName().toLowerCase().endsWith(("." + this.getCsvFileExtension()).toLowerCase())?null:new Session(this.csvOptions)) != null), this, stream, this.getOpenMode(), this.getOptions());
    }

    protected int deleteTable(boolean execute, ColumnDef table) throws SQLException {
        FileNode file = this.resolveTableFileByCase(table);
        // A name containing a wildcard is a view kept in the table cache and is dropped there;
        // other names drop a file.
        if(TableCache.hasWildcard(file.getName())) {
            return this.tableCache.drop(execute, file.getName());
        } else {
            // Here the CSV session follows the extension alone, without the format-6 rule used
            // when opening a table.
            Session session = this.getCsvFileExtension().equalsIgnoreCase(file.getExtension())?this.getCsvOptions():null;
            return TextTable.dropTable(execute, file, session, this, this.getOpenMode(), this.getOptions());
        }
    }

    protected int validateTable(boolean execute, ColumnDef table) throws SQLException {
        // Resolves an existing table file and hands it to FixedWidthTextTable.truncateTable, with
        // the CSV session only when its extension is the CSV one.
        FileNode file = this.resolveTableFile(table);
        return FixedWidthTextTable.truncateTable(execute, file, this.getCsvFileExtension().equalsIgnoreCase(file.getExtension())?this.getCsvOptions():null, this, this.getOpenMode(), this.getOptions(), this.getCharset());
    }

    protected int rebuildIndexes(boolean execute, ColumnDef table, String indexName, boolean unique, IndexColumn[] columns) throws SQLException {
        ColumnFilter cursor = null;

        int count;
        try {
            // Opens the table through openDataTable with command 3 and mode 3, then creates the
            // named index; release runs in finally with whatever the cursor holds, also when
            // opening threw.
            cursor = this.openDataTable(3, table, 3, 0, false);
            count = TextIndexSet.createIndex(execute, (TextTable)cursor, indexName, unique, columns, this.getOpenMode(), this.getOptions());
        } finally {
            IndexMaintainer.release(cursor, -1);
        }

        return count;
    }

    protected int updateRows(boolean execute, ColumnDef table, String name, ObjectList values) throws SQLException {
        FileNode file = this.resolveTableFile(table);
        // CSV files return 0 without calling dropIndexes; for any other file the session argument
        // evaluates to null, since the CSV case has already returned.
        return this.getCsvFileExtension().equalsIgnoreCase(file.getExtension())?0:FixedWidthTextTable.dropIndexes(file, this.getCsvFileExtension().equalsIgnoreCase(file.getExtension())?this.getCsvOptions():null, this, execute, name, values, this.getOpenMode(), this.getOptions(), this.getCharset());
    }

    protected int reindexFile(ColumnDef table, ObjectList indexes) throws SQLException {
        ColumnFilter dataTable = null;

        int count;
        try {
            // Opens the table with command 147 and rebuilds the listed indexes on its underlying
            // table; a failure is rethrown wrapped with a message prefix, and the table is
            // released either way.
            dataTable = this.openDataTable(147, table, 3, 0, false);
            count = TextIndexSet.reindex(((TextTable)dataTable).getTable(), dataTable.getName(), indexes, 3, this.getOpenMode(), this.getOptions());
        } catch (SQLException e) {
            throw ErrorFactory.wrapException("Failed to reindex file for " + e.getMessage(), e);
        } finally {
            IndexMaintainer.release(dataTable, -1);
        }

        return count;
    }

    protected int refreshTable(boolean execute, ColumnDef table) throws SQLException {
        FileNode file = this.resolveTableFile(table);
        // packTable on the resolved table file, with the CSV session chosen by extension alone.
        return TextTable.packTable(execute, file, this.getCsvFileExtension().equalsIgnoreCase(file.getExtension())?this.getCsvOptions():null, this, this.getOpenMode(), this.getOptions(), this.getCharset());
    }

    // ------------------------------------------------------------------ java.sql.Connection

    /**
     * The connection's transaction: auto-commit, isolation (the transaction mode 0, 1, 2, 4 or 8,
     * as the text tables read it), the pending changes and the savepoints.
     */
    protected final ConnectionHandle transaction = new ConnectionHandle(this);
    /**
     * Set by close and never cleared; isClosed reports it.
     */
    private boolean closed;

    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
        // Each statement factory checks the connection is open, then builds the statement around
        // this connection with the given type, concurrency and holdability.
        checkOpen();
        return new StatementImpl(this, type, concurrency, holdability);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability,
            Object arg) throws SQLException {
        checkOpen();
        return new ParameterizedStatement(this, sql, type, concurrency, holdability, arg);
    }

    public java.sql.CallableStatement prepareCall(String sql, int type, int concurrency, int holdability)
            throws SQLException {
        checkOpen();
        return new CallableStatementImpl(this, sql, type, concurrency, holdability);
    }

    /**
     * Leaving a transaction for auto-commit, or the reverse, commits it; in a transaction the
     * session owns the record locks of the result sets until commit.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        if (autoCommit != this.transaction.autoCommit)
            this.transaction.commit();
        this.transaction.autoCommit = autoCommit;
        // The lock owner is cleared in auto-commit mode and set to the transaction otherwise; it
        // is assigned after the commit, so pending work is committed before locks change owner.
        this.lockOwner = autoCommit ? null : this.transaction;
    }

    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return this.transaction.autoCommit;
    }

    public void commit() throws SQLException {
        checkOpen();
        this.transaction.commit();
    }

    public void rollback() throws SQLException {
        checkOpen();
        // Discards all pending changes through rollbackAll, not just those after a savepoint.
        this.transaction.rollbackAll();
    }

    public void rollback(java.sql.Savepoint savepoint) throws SQLException {
        // Casts to RemoteSavepoint, so a savepoint from another driver throws ClassCastException;
        // the rollback goes by its name.
        this.rollbackToSavepoint(((RemoteSavepoint)savepoint).getName());
    }

    public void rollbackToSavepoint(String name) throws SQLException {
        checkOpen();
        this.transaction.rollbackToSavepoint(name);
    }

    /** An unnamed savepoint is numbered by the session's sequence. */
    public java.sql.Savepoint setSavepoint() throws SQLException {
        checkOpen();
        this.transaction.createSavepoint(null);
        // Post-increment: with nextSeq 3 the savepoint gets id 3 and nextSeq becomes 4. The
        // handle's savepoint is created first, so if that throws no number is used.
        return new RemoteSavepoint(this.transaction.nextSeq++, null);
    }

    public java.sql.Savepoint setSavepoint(String name) throws SQLException {
        checkOpen();
        this.transaction.createSavepoint(name);
        // Named savepoints carry id 0 and are found by their name.
        return new RemoteSavepoint(0, name);
    }

    public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException {
        this.releaseSavepoint(((RemoteSavepoint)savepoint).getName());
    }

    /** Drops the savepoint; one that isn't there fails. */
    public void releaseSavepoint(String name) throws SQLException {
        checkOpen();
        this.transaction.checkSavepoint(name);
    }

    /** The isolation level is the session's transaction mode (TRANSACTION_NONE ... SERIALIZABLE). */
    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        // The level is stored unchecked, and getTransactionIsolation returns it as stored.
        this.transaction.transactionMode = level;
    }

    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return this.transaction.transactionMode;
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        this.transaction.readOnly = readOnly;
    }

    /** Read-only when set so, or when the connection was opened read-only (readOnly=true). */
    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return this.transaction.readOnly || this.isReadOnlyOpened();
    }

    public boolean isClosed() throws SQLException {
        return this.closed;
    }

    /** Releases the session's statements and changes, then tells the listener (201: closed). */
    public void close() throws SQLException {
        // closed is set before releasing, so a second close returns at once even if releasing
        // threw; the listener is told with code 201 only after resources are released.
        if (!this.closed) {
            this.closed = true;
            this.transaction.releaseResources();
            this.doTransaction(201, this);
        }
    }

    /** The catalogs: the database directory's subdirectories (TABLE_CAT). */
    protected ObjectList getCatalogs() throws SQLException {
        // One single-column row per subdirectory name of the host; a null listing gives an empty
        // list.
        String[] names = listSubdirectories(this.getOptions().host);
        ObjectList rows = new ObjectList(names == null ? 0 : names.length);
        for (int i = 0; names != null && i < names.length; i++)
            rows.add(new Object[]{names[i]});
        return rows;
    }

    /** The schemas: the current catalog's nested subdirectories (TABLE_SCHEM, TABLE_CATALOG). */
    protected ObjectList getSchemas() throws SQLException {
        ObjectList directories = new ObjectList(10);
        ObjectList schemas = new ObjectList(10);
        // The "%" pattern collects every nested directory of the current catalog, named as
        // collectNestedTables names them: upper case and joined with '/'.
        collectNestedTables(directories, schemas, null, this.getDirectory(this.getCatalog(), null), "%", this.getCharset());
        ObjectList rows = new ObjectList(schemas.size());
        for (int i = 0; i < schemas.size(); i++)
            rows.add(new Object[]{schemas.get(i), this.getCatalog()});
        return rows;
    }
}
