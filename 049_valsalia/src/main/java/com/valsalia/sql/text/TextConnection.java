/*
 * Exposes a folder of table files as a JDBC connection, where each table is a file carrying either
 * the binary extension or the CSV extension. The constructor reads Properties into the two
 * extension names, a FormatOptions and one shared CsvFormat, then calls initDatabaseFile, creates
 * the ChangeRecordList, and only after that runs any schema file as SQL, because that SQL needs
 * the transaction. The metadata methods walk the owner directory, treating the catalog and schema
 * as subfolders, match file names against patterns built from both extensions, and return Object[]
 * rows. The DDL and DML hooks turn a table name into a file through resolveFile or
 * resolveExistingFile, pick CSV options from the extension or the driver type, and pass the work
 * to BinaryTableFile, TextTableStore or TextIndexes.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.AlterSpec;
import com.valsalia.global.CallArgs;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CharUtil;
import com.valsalia.sql.AbstractTable2;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.ChangeRecordList;
import com.valsalia.sql.AbstractRowSet;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.TableRegistry;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.PacketStatement;
import com.valsalia.sql.AbstractTable3;
import com.valsalia.sql.DataSource2;
import com.valsalia.sql.common.BaseValue;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.global.ConnectionInfo;
import com.valsalia.sql.ScrollableResult;
import com.valsalia.sql.FormatOptions;
import com.valsalia.sql.StatementSupport;
import com.valsalia.sql.RecordList;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

/**
 * Fills in BaseConnection's protected hooks for file tables; state is per connection, and only the
 * shared csvOptions and indexRegistry are seen by every table operation.
 */
public final class TextConnection extends BaseConnection {
    /**
     * Starting value of fileExtension, used when no fileExtension property is given or the
     * property is ".".
     */
    protected static final String BIN_EXTENSION = "BIN";
    protected static final String LOB_EXTENSION = "LOB";
    /**
     * Starting value of csvFileExtension; the constructor compares the field against this object
     * by reference to decide whether initDatabaseFile may replace it.
     */
    protected static final String CSV_EXTENSION = "CSV";
    protected static final String CSL_EXTENSION = "CSL";
    protected static final String VLL_EXTENSION = "VLL";
    /**
     * Builds the "%.EXT" listing patterns and names the binary file that resolveFile looks for; it
     * is compared case-insensitively everywhere.
     */
    private String fileExtension = BIN_EXTENSION;
    /**
     * Can be set by the csvfileExtension property or by the out value of initDatabaseFile; CSV
     * options are used for a file only when its extension equals this value.
     */
    private String csvFileExtension = CSV_EXTENSION;
    
    private String getFileExtension() {
        return fileExtension;
    }

    private String getCsvFileExtension() {
        return csvFileExtension;
    }
        
    /**
     * Loaded from the connection Properties by loadProperties in the constructor and returned
     * as-is by getSettings.
     */
    private FormatOptions settings = new FormatOptions();
    /**
     * Connection-wide CSV defaults. selectRows (CREATE TABLE) and setStream (import) work on copies, while the other
     * table operations share this instance.
     */
    private CsvFormat csvOptions = new CsvFormat(CsvFormat.COMMA_BYTES, null, SQLState.getEOL(), null, 0, false, true, false, 
            10, 1, false, false);
    /**
     * resolveExistingFile looks up keys built by AbstractTable2.buildKey here to prefer a table
     * file that is already registered, and setFlagValue removes wildcard names from it instead of
     * dropping a file.
     */
    protected TableRegistry indexRegistry = new TableRegistry();
    
    protected FormatOptions getSettings(){
        return settings;
    }
    
    /**
     * Sets csv.columnCount and csv.name from a comment setting, either from a number n in 1..2999
     * or from the separators counted in the text. Example with a comma separator: "3" gives
     * columnCount 3 and name ",,,"; "a,b,c" gives columnCount 2 and name "a,b,c"; "5000" is not in
     * range and has no comma, so columnCount stays 0 and name stays null.
     */
    private static final void parseCommentSetting(CsvFormat csv, String commentSetting, String catalog) throws SQLException {
        // Both fields are reset first, so a null setting clears a comment that was copied in from
        // the connection defaults.
        csv.columnCount=0;
        csv.name=null;
        if (commentSetting != null) {            
            String comment = ValueConverter.fromChars(CharUtil.unescape(commentSetting.toCharArray()));
            try {
                int columnCount = Integer.parseInt(comment);
                // The range check runs only after the parse succeeds; a number outside 1..2999
                // drops through to the separator count below instead of throwing.
                if (columnCount>0 && columnCount<3000){
                    csv.columnCount=columnCount;
                    csv.name="";
                    for (int i=0; i<columnCount; i++){
                        // The separator bytes are decoded once per column and joined, so the name
                        // holds n separators and no other text.
                        csv.name =csv.name + ValueConverter.decodeBytes(csv.separatorBytes, catalog);
                    }
                    return;
                }
            } catch (NumberFormatException e) {}        
                    
            // getBytes() uses the platform default charset, so the count works on those bytes and
            // not on the catalog-based decoding used above.
            byte[] buffer2=comment.getBytes();
            for (int i=0; i<buffer2.length; i++){
                // A byte equal to the last separator byte counts one column; for a one-byte
                // separator the first and last byte are the same, so this branch alone does the
                // counting.
                if (buffer2[i]==csv.separatorBytes[csv.separatorBytes.length-1]){
                    csv.columnCount++;
                }else{
                    if (buffer2[i]==csv.separatorBytes[0]){
                        csv.columnCount++;
                        // For a two-byte separator such as bytes x,y, the pair "xy" counts once:
                        // the first byte counts, and the matching second byte is skipped by i++ so
                        // the check above does not count it again.
                        if (i+1<buffer2.length && buffer2[i + 1] == csv.separatorBytes[csv.separatorBytes.length - 1]) {
                            i++;
                        }
                    }
                }
            }
            // With no separator found, columnCount stays 0 and name stays null, which the caller
            // reads as no comment.
            if (csv.columnCount >0){
                csv.name = comment;
            }
        }
    }
    
    /**
     * Returns the shared instance and not a copy, so any caller that changes fields must copy
     * first, as selectRows and setStream do with new CsvFormat(...).
     */
    protected CsvFormat getCsvOptions(){
        return csvOptions;
    }
    
    /**
     * The property parsing runs before initDatabaseFile and the ChangeRecordList, and the schema
     * SQL runs last, because executeSql needs the transaction manager to exist.
     */
    public TextConnection(FileOptions config, Properties setup, ConnectionInfo aValue) throws SQLException {
        super(config, setup, aValue);
        // Turns locking on in the caller's FileOptions object itself, whatever the properties say.
        config.lockEnabled=true;
        if (setup != null) {
            String fileExt = setup.getProperty("fileExtension");
            // A value of "." leaves the default extension in place; any other non-null value
            // replaces it.
            if (fileExt != null && !fileExt.equalsIgnoreCase(".")) {
                fileExtension = fileExt;
            }
            String csvFileExt = setup.getProperty("csvfileExtension");
            if (csvFileExt != null && !csvFileExt.equalsIgnoreCase(".")) {
                csvFileExtension = csvFileExt;
            }
            // The rest of the connection Properties are read into the FormatOptions before the
            // _CSV_ keys below change the shared CsvFormat.
            settings.loadProperties(setup);
                    
            String schemaValue = setup.getProperty("_CSV_Separator");
            // An empty or missing _CSV_Separator keeps the default; the value is unescaped,
            // encoded with the current catalog name and stored in eolBytes.
            if (schemaValue != null && schemaValue.length() > 0) {
                String str = ValueConverter.fromChars(CharUtil.unescape(schemaValue.toCharArray()));
                csvOptions.eolBytes = ValueConverter.toBytes(str, getCurrentCatalogName());
            }
            schemaValue = setup.getProperty("_CSV_EOL");
            // The _CSV_EOL value is stored in separatorBytes only when it encodes to one or two
            // bytes; three or more bytes leave the default untouched without an error.
            if (schemaValue != null && schemaValue.length() > 0) {
                String str = ValueConverter.fromChars(CharUtil.unescape(schemaValue.toCharArray()));
                byte[] valueBuffer = ValueConverter.toBytes(str, getCurrentCatalogName());
                if (valueBuffer.length < 3) {
                    csvOptions.separatorBytes = valueBuffer;
                }
            }
            schemaValue = setup.getProperty("_CSV_Quoter");
            // an empty value disables quoting
            if (schemaValue != null) {
                if (schemaValue.length() > 0) {
                    String str = ValueConverter.fromChars(CharUtil.unescape(schemaValue.toCharArray()));
                    // Only the first character is kept, and the (byte) cast keeps its low 8 bits,
                    // so a character above 255 is stored truncated.
                    csvOptions.commentChar = new Byte((byte) str.charAt(0));
                } else {
                    csvOptions.commentChar = null;
                }
            }
            // The header flag defaults to false when the _CSV_Header property is absent.
            csvOptions.hasHeader = FileOptions.getBooleanProperty(setup, "_CSV_Header", false);

            schemaValue=setup.getProperty("_CSV_ColumnCount4EmptyFile");
            if (schemaValue!=null){
                // Integer.parseInt throws an unchecked NumberFormatException out of the
                // constructor for a non-numeric value; a number outside 1..4096, such as 0 or
                // 5000, is ignored.
                int columnCount=Integer.parseInt(schemaValue);
                if (columnCount>0 && columnCount<=4096) csvOptions.bufferSize=columnCount;
            }
            
            // The comment setting may be null here; parseCommentSetting then resets columnCount to
            // 0 and name to null.
            schemaValue = setup.getProperty("_CSV_Comment");
            // columnCount==0 means no comment
            parseCommentSetting(csvOptions, schemaValue, getCurrentCatalogName());
            
            // soloMode defaults to true and is stored in stuffed; readOnlyMode defaults to false
            // and is stored in trimmed.
            csvOptions.stuffed = FileOptions.getBooleanProperty(setup, "soloMode", true);
            csvOptions.trimmed = FileOptions.getBooleanProperty(setup, "readOnlyMode", false);
            schemaValue = setup.getProperty("maxScanRows");
            if (schemaValue != null) {
                // Stored without a range check; a non-numeric value throws NumberFormatException.
                csvOptions.quoteCount = Integer.parseInt(schemaValue);
            }
            schemaValue = setup.getProperty("maxScanRows4ColumnCount");
            if (schemaValue != null) {
                // Clamped from below only: -5000 becomes -1024, while any larger value, positive
                // or negative, is kept as given.
                csvOptions.position = Integer.parseInt(schemaValue);
                if (csvOptions.position<-1024){
                    csvOptions.position=-1024;
                }
            }
            
            // ignoreDirtyData and ignoreDirtyXML both default to false and go into flagE and
            // flagD.
            csvOptions.flagE = FileOptions.getBooleanProperty(setup, "ignoreDirtyData", false);
            csvOptions.flagD = FileOptions.getBooleanProperty(setup, "ignoreDirtyXML", false);
        }
        
        // A one-slot out parameter; initDatabaseFile may put an extension String in slot 0.
        Object[] outArgs = new Object[1];
        initDatabaseFile(config, outArgs);
        // A reference comparison, true while the field still holds the CSV_EXTENSION object
        // itself; this is the case at least when no csvfileExtension property was given, so an
        // explicit property normally takes precedence over the value from initDatabaseFile.
        if (outArgs[0]!=null && csvFileExtension == CSV_EXTENSION){
            csvFileExtension = (String) outArgs[0];
        }
        
        // The schema files below are executed as SQL on this connection, so they run only after
        // the transaction exists.
        txManager = new ChangeRecordList(this);
        
        if (setup != null) {
            // The plain schema file is read line by line and run as one SQL text by
            // loadSchemaFile.
            String schemaFile = setup.getProperty("schemaFile");
            if (schemaFile != null && schemaFile.length() > 0) {
                loadSchemaFile(schemaFile);
            }
            schemaFile = setup.getProperty("odbcSchemaFile");
            if (schemaFile != null && schemaFile.length() > 0) {
                // The ODBC schema file is looked up relative to the database directory (owner) first, then as a path of
                // its own. If neither is a plain file, error 258048 is thrown.
                AbstractFile schemaIni = getFileOptions().owner.getChild(schemaFile);
                if (!schemaIni.isUncompressedFile()) {
                    schemaIni = FileFactory.getFile(schemaFile, config);
                }
                if (!schemaIni.isUncompressedFile()) {
                    throw SQLState.SQLException(new StringBuffer().append("odbc schema file ").append(schemaIni).append(" doesn't exist.").toString(), 258048);
                }
                // createMissingFile4odbcSchemaFile defaults to false and is passed to
                // SchemaIni.generateSql together with the database directory and the configured
                // encoding.
                boolean canCreate = FileOptions.getBooleanProperty(setup, "createMissingFile4odbcSchemaFile", false);
                schemaFile = SchemaIni.generateSql(schemaIni, getFileOptions().owner, canCreate, config.encoding);
                // generateSql may return an empty string, and in that case no statement is run.
                if (schemaFile.length() > 0) {
                    executeSql(schemaFile);
                }
            }
        }
    }
    /**
     * Turns a schema ini file into SQL text without running it; it uses a fresh FileOptions rather
     * than the connection's, takes the ini's own parent folder as the base, never creates missing
     * files, and passes a null encoding.
     */
    protected static String readSchemaText(String table_CSV_Name) throws SQLException{
        FileOptions options = new FileOptions(0, null, null, null);
        AbstractFile schemaIni = FileFactory.getFile(table_CSV_Name, options);
        return SchemaIni.generateSql(schemaIni, schemaIni.getParentFile(), false, null);
    }
    /**
     * Looks the file up first under the database directory and then as a path of its own; if
     * neither is a plain file it throws 258048, the same code the ODBC schema path uses.
     */
    private void loadSchemaFile(String schemaFile) throws SQLException {
        AbstractFile schemaIni = getFileOptions().owner.getChild(schemaFile);
        if (!schemaIni.isUncompressedFile()) {
            schemaIni = FileFactory.getFile(schemaFile, getFileOptions());
        }
        if (!schemaIni.isUncompressedFile()) {
            throw SQLState.SQLException(new StringBuffer().append("Schema file ").append(schemaIni).append(" doesn't exist.").toString(), 258048);
        }
        AbstractDataFile raf = FileFactory.open(schemaIni, 6, getMaxBlockSize(), getFileOptions());
        // nextOffset moves forward by the bytes each readLineTo call consumes, and the loop stops
        // once a call returns 0 or less.
        int nextOffset = 0, readCount;
        CallArgs buffer = new CallArgs(100);
        StringBuffer sb;
        try {
            // The buffer is presized to the file length cast to int, which is only a capacity hint
            // for the text.
            sb = new StringBuffer((int) raf.getLength());
            while ((readCount = raf.readLineTo(nextOffset, buffer)) > 0) {
                nextOffset += readCount;
                String line = buffer.decode(getFileOptions().encoding);
                // The CallArgs buffer is reset after each decode so the next line does not append
                // to the one before it.
                buffer.reset();
                // Blank lines are dropped, so an empty file or a file of only blank lines runs no
                // SQL.
                if (line == null || line.length() == 0) {
                    continue;
                }
                sb.append(line);
                // Each kept line is joined back with CRLF so a statement that spans lines keeps a
                // line break between its words.
                sb.append('\r');
                sb.append('\n');
            }
        } finally {
            // The file is released in finally, so a decode or read failure does not leave it open.
            raf.release();
        }
        raf = null;
        if (sb.length() > 0) {
            executeSql(sb.toString());
        }
    }

    /**
     * Runs the whole text as one executeUpdate with escape processing on and closes the statement
     * in finally, whether the update succeeds or throws.
     */
    private void executeSql(String aValue) throws SQLException {
        Statement stmt = createStatement();
        try {
            stmt.setEscapeProcessing(true);
            stmt.executeUpdate(aValue);
        } finally {
            stmt.close();
        }
    }
    /**
     * The product name reported is the string returned by TextDriver.getTrialVersion().
     */
    protected String getProductName() {
        return TextDriver.getTrialVersion();
    }

    /**
     * Adds rows for each plain file in subFolder whose full name matches the binary or the CSV
     * pattern, using fillTableIndexes mode 1. Here tableTypes receives the column-name pattern
     * that getColumnList passes through scanTables.
     */
    private final static void addTableRows(TextConnection connection, ObjectList result, AbstractFile subFolder, String catalog, String schema, String tableNamePattern, String tableTypes, int maxBlockSize,
    FileOptions config) throws SQLException {
        String[] listing = getChildNames(subFolder);
        // A null listing ends the call with no rows added.
        if (listing == null) {
            return;
        }
        String pattern_Bin = tableNamePattern;
        String pattern_Csv = tableNamePattern;
        // Pattern choice, shown with binary BIN and CSV CSV: an empty pattern gives "%.BIN" and
        // "%.CSV"; "orders.CSV" keeps the CSV pattern and gives "orders.CSV.BIN" for binary;
        // "orders.BIN" gives "orders.BIN.CSV"; "orders" gives "orders.BIN" and "orders.CSV".
        if (tableNamePattern == null || tableNamePattern.length() == 0) {
            pattern_Bin = new StringBuffer().append("%.").append(connection.getFileExtension()).toString();
            pattern_Csv = new StringBuffer().append("%.").append(connection.getCsvFileExtension()).toString();
        } else {
            if (tableNamePattern.toUpperCase().endsWith(new StringBuffer().append(".").append(connection.getCsvFileExtension()).toString().toUpperCase())) {
                pattern_Bin = new StringBuffer().append(tableNamePattern).append(".").append(connection.getFileExtension()).toString();
            } else if (tableNamePattern.toUpperCase().endsWith(new StringBuffer().append(".").append(connection.getFileExtension()).toString().toUpperCase())) {
                pattern_Csv = new StringBuffer().append(tableNamePattern).append(".").append(connection.getCsvFileExtension()).toString();
            } else {
                pattern_Bin = new StringBuffer().append(tableNamePattern).append(".").append(connection.getFileExtension()).toString();
                pattern_Csv = new StringBuffer().append(tableNamePattern).append(".").append(connection.getCsvFileExtension()).toString();
            }
        }
        for (int k = 0; k < listing.length; k++) {
            AbstractFile file = subFolder.getChild(listing[k]);
            // Only entries for which isUncompressedFile is true are candidates; all other entries
            // are skipped here.
            if (!file.isUncompressedFile()) {
                continue;
            }
            // The match uses the full name, extension included, which is why both patterns carry
            // an extension.
            if (!matchesPattern(file.getFullName(), pattern_Bin) && !matchesPattern(file.getFullName(), pattern_Csv)) {
                file = null;
            }
            if (file != null) {
                BaseConnection.fillTableIndexes(1, result, connection, file, catalog, schema, file.getBaseName(), tableTypes);
            }
        }
    }

    /**
     * Builds the column rows for getColumnList: tables directly under the catalog folder come
     * first, when "" matches the schema pattern, then tables in each matching subfolder, with the
     * slash-joined upper-case folder path used as the schema name.
     */
    private final static ObjectList scanTables(TextConnection connection, AbstractFile rootFolder, String catalog, String schemaPattern, String tableNamePattern, String tableTypes, int maxBlockSize, FileOptions config,
    String currentCatalog) throws SQLException {
        rootFolder = resolveChild(rootFolder, catalog);
        // A catalog that does not resolve to a folder gives an empty list instead of an error.
        if (!rootFolder.isCompressedOrMemory()){
            return new ObjectList(0);
        }
        final ObjectList result = new ObjectList(40);

        if (matchesPattern("", schemaPattern)) {
            addTableRows(connection, result, rootFolder, catalog, null, tableNamePattern, tableTypes, maxBlockSize, config);
        }
        
        // Subfolders are searched only for a non-empty schema pattern; otherwise only the root
        // level, checked above, is included.
        if (schemaPattern != null && schemaPattern.length() > 0) {
            ObjectList folders = new ObjectList(10);
            ObjectList paths = new ObjectList(10);
            collectMatchingFolders(folders, paths, null, rootFolder, schemaPattern, currentCatalog);
            for (int k = 0; k < folders.size(); k++) {
                addTableRows(connection, result, (AbstractFile) folders.get(k), catalog, (String) paths.get(k), tableNamePattern, tableTypes, maxBlockSize, config);
            }
        }
        return result;
    }

    /**
     * Adds one 10-slot table row per matching file in subFolder, using the same pattern rules as
     * addTableRows; tableTypes is the literal "TABLE" given by listTables.
     */
    private final static void addTableEntries(TextConnection connection, ObjectList result, AbstractFile subFolder, String catalog, String schema, String tableNamePattern, String tableTypes, String currentCatalog)
    throws SQLException {
        String[] listing = getChildNames(subFolder);
        if (listing == null) {
            return;
        }
        if (!subFolder.isCompressedOrMemory()) subFolder = subFolder.getParentFile();
        String pattern_Bin = tableNamePattern, pattern_Csv = tableNamePattern;
        if (tableNamePattern == null || tableNamePattern.length() == 0) {
            pattern_Bin = new StringBuffer().append("%.").append(connection.getFileExtension()).toString();
            pattern_Csv = new StringBuffer().append("%.").append(connection.getCsvFileExtension()).toString();
        } else {
            if (tableNamePattern.toUpperCase().endsWith(new StringBuffer().append(".").append(connection.getCsvFileExtension()).toString().toUpperCase())) {
                pattern_Bin = new StringBuffer().append(tableNamePattern).append(".").append(connection.getFileExtension()).toString();
            } else if (tableNamePattern.toUpperCase().endsWith(new StringBuffer().append(".").append(connection.getFileExtension()).toString().toUpperCase())) {
                pattern_Csv = new StringBuffer().append(tableNamePattern).append(".").append(connection.getCsvFileExtension()).toString();
            } else {
                pattern_Bin = new StringBuffer().append(tableNamePattern).append(".").append(connection.getFileExtension()).toString();
                pattern_Csv = new StringBuffer().append(tableNamePattern).append(".").append(connection.getCsvFileExtension()).toString();
            }
        }
        ObjectList tables = new ObjectList();
        for (int k = 0; k < listing.length; k++) {
            AbstractFile file = subFolder.getChild(listing[k]);
            if (!file.isUncompressedFile()) {
                if (file.isCompressedOrMemory()) {

                }
                continue;
            }
            if (!matchesPattern(file.getFullName(), pattern_Bin) && !matchesPattern(file.getFullName(), pattern_Csv)) {
                file = null;
            }
            if (file != null) {
                String baseName = file.getBaseName();
                // The tables list tracks names already emitted in this folder; when orders.BIN and
                // orders.CSV both match, the second is reported under its full name "orders.CSV"
                // so the two rows keep different names.
                if (tables.contains(baseName) && file.getExtension() != null) {
                    baseName = file.getFullName();
                }
                tables.add(baseName);
                // Slots follow the getTables row: catalog, schema, name, type, then the name again
                // in the remarks slot, and nulls for the five type and self-reference slots.
                Object[] tableEntry = new Object[10];
                tableEntry[0] = catalog;
                tableEntry[1] = schema;
                tableEntry[2] = baseName;
                tableEntry[3] = tableTypes;
                tableEntry[4] = baseName;
                tableEntry[5] = null;
                tableEntry[6] = null;
                tableEntry[7] = null;
                tableEntry[8] = null;
                tableEntry[9] = null;
                result.add(tableEntry);
            }
        }
    }
    /**
     * Walks folders depth first and collects every folder whose upper-cased path matches mask.
     * Folder "sales" inside "eu" gets the key "EU/SALES". It recurses into every folder, matching
     * or not, so a deep folder can match even when its parent does not; result and paths grow
     * together so index k pairs a folder with its schema name.
     */
    private final static void collectMatchingFolders(final ObjectList result, final ObjectList paths, final String parent, AbstractFile currentFolder, String mask, String currentCatalog) throws SQLException {
        String[] listing = getChildNames(currentFolder);
        if (listing == null) {
            return;
        }
        for (int i = 0; i < listing.length; i++) {
            AbstractFile file = currentFolder.getChild(listing[i]);
            if (file.isCompressedOrMemory()) {
                String key = file.getFullName().toUpperCase();
                if (parent != null) {
                    key = new StringBuffer().append(parent).append('/').append(key).toString();
                }
                if (matchesPattern(key, mask)) {
                    result.add(file);
                    paths.add(key);
                }
                collectMatchingFolders(result, paths, key, file, mask, currentCatalog);
            }
        }
    }
    
    private final static ObjectList listTables(TextConnection connection, AbstractFile rootFolder, String catalog, String schemaPattern, String tableNamePattern, String[] tableTypes, String currentCatalog)
    throws SQLException {
        // A non-null type filter without the exact element "TABLE" gives an empty list; a null
        // filter accepts every table.
        if (tableTypes != null && ArrayUtil.indexOf((Object[]) tableTypes, (Object) "TABLE") < 0) {
            return new ObjectList(0);
        }
                
        // Steps mirror scanTables: resolve the catalog folder, list root tables when "" matches
        // the schema pattern, then list each matching subfolder under its path.
        rootFolder = resolveChild(rootFolder, catalog);
        if (!rootFolder.isCompressedOrMemory()) {
            return new ObjectList(0);
        }
        final ObjectList result = new ObjectList(40);

        if (matchesPattern("", schemaPattern)) {
            addTableEntries(connection, result, rootFolder, catalog, null, tableNamePattern, "TABLE", currentCatalog);
        }
        if (schemaPattern != null && schemaPattern.length() > 0) {
            ObjectList folders = new ObjectList(10);
            ObjectList paths = new ObjectList(10);
            collectMatchingFolders(folders, paths, null, rootFolder, schemaPattern, currentCatalog);
            for (int k = 0; k < folders.size(); k++) {
                String schemaName = (String) paths.get(k);
                addTableEntries(connection, result, (AbstractFile) folders.get(k), catalog, schemaName, tableNamePattern, "TABLE", currentCatalog);
            }

        }
        return result;
    }

    /**
     * Strips quotes from the catalog, schema and name patterns, lists table rows through
     * listTables from the database directory, and sorts them by slots 3, 1 and 2, which hold type,
     * schema and name.
     */
    protected ObjectList getProcedureList(String catalog, String schemaPattern, String tableNamePattern, String[] tableTypes, String currentCatalog) throws SQLException {
        String catalogPattern = trimQuotes(catalog);
        schemaPattern = trimQuotes(schemaPattern);
        tableNamePattern = trimQuotes(tableNamePattern);
        ObjectList result = listTables(this, getFileOptions().owner, catalogPattern, schemaPattern, tableNamePattern, tableTypes, currentCatalog);
        result.sortBy(new int[] { 3, 1, 2 }, getCurrentCatalogName());
        return result;
    }

    /**
     * columnNamePattern goes into scanTables where the table types would usually go, and from
     * there into fillTableIndexes. The merged rows from the root and all subfolders are sorted by
     * slots 1, 2 and 16 after collection. getBestRowIdentifier calls this with a single column
     * name and reads slots 4 to 8.
     */
    protected ObjectList getColumnList(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        String catalogPattern = trimQuotes(catalog);
        schemaPattern = trimQuotes(schemaPattern);
        tableNamePattern = trimQuotes(tableNamePattern);
        
        final ObjectList columnList = scanTables(this, getFileOptions().owner, catalogPattern, schemaPattern, tableNamePattern, columnNamePattern, getMaxBlockSize(), getFileOptions(), getCurrentCatalogName());
        columnList.sortBy(new int[] { 1, 2, 16 }, getCurrentCatalogName());
        return columnList;
    }

    /**
     * Here tableNamePattern is used as an exact base name, not a pattern: NAME.binext is tried
     * first and NAME.csvext second, and if neither is a plain file an empty list comes back.
     */
    protected ObjectList getIndexList(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        String catalogPattern = trimQuotes(catalog);
        schemaPattern = trimQuotes(schemaPattern);
        tableNamePattern = trimQuotes(tableNamePattern);
        // The catalog and then the schema are resolved as nested folders; if the result is not a
        // folder the list is empty.
        AbstractFile subFolder = resolveChild(resolveChild(getFileOptions().owner, catalogPattern), schemaPattern);
        if (!subFolder.isCompressedOrMemory()) {
            return new ObjectList(0);
        }
        AbstractFile tableFile = subFolder.getChild(new StringBuffer().append(tableNamePattern).append(".").append(getFileExtension()).toString());
        if (!tableFile.isUncompressedFile()) {
            tableFile = subFolder.getChild(new StringBuffer().append(tableNamePattern).append(".").append(getCsvFileExtension()).toString());
            if (!tableFile.isUncompressedFile()) {
                return new ObjectList(0);
            }
        }
        final ObjectList result = new ObjectList(40);

        // Mode 2 of fillTableIndexes fills the rows for this one file; the result is sorted by
        // slots 2 and 6.
        BaseConnection.fillTableIndexes(2, result, this, tableFile, catalogPattern, schemaPattern, tableFile.getBaseName(), columnNamePattern);
        result.sortBy(new int[] { 2, 6 }, getCurrentCatalogName());
        return result;
    }

    /**
     * Returns 18 fixed rows, one per type, built fresh on each call; the capacity of 14 is only
     * the starting size of the list.
     */
    protected ObjectList getTypeInfo() throws SQLException {
        final ObjectList resultList = new ObjectList(14);
        Object[] record = null;
        // Each row follows the column layout of DatabaseMetaData.getTypeInfo()
        record = new Object[18];
        record[0] = "BIT";
        record[1] = new Short((short) Types.BIT);
        record[2] = ValueConverter.box(1);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) DatabaseMetaData.typePredBasic);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Bit";
        record[13] = new Short((short) 0);
        record[14] = new Short((short) 0);
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "BOOLEAN";
        // 16 is the value of java.sql.Types.BOOLEAN, written as a literal.
        record[1] = new Short((short) 16);
        record[2] = ValueConverter.box(1);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) DatabaseMetaData.typePredBasic);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Boolean";
        record[13] = new Short((short) 0);
        record[14] = new Short((short) 0);
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "BLOB";
        record[1] = new Short((short) Types.BLOB);
        // The large object and Java object types report Integer.MAX_VALUE as precision and
        // typePredNone, so they are marked as not usable in WHERE clauses.
        record[2] = ValueConverter.box(Integer.MAX_VALUE);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) DatabaseMetaData.typePredNone);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Binary Large Object";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "JAVA_OBJECT";
        record[1] = new Short((short) Types.JAVA_OBJECT);
        record[2] = ValueConverter.box(Integer.MAX_VALUE);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) DatabaseMetaData.typePredNone);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Java Serializable Object";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "CLOB";
        record[1] = new Short((short) Types.CLOB);
        record[2] = ValueConverter.box(Integer.MAX_VALUE);
        // Quote characters in slots 3 and 4 are the literal prefix and suffix, and slot 5 gives
        // the create parameters, here none.
        record[3] = "'";
        record[4] = "'";
        record[5] = null;
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) DatabaseMetaData.typeSearchable);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Character Large Object";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "CHAR";
        record[1] = new Short((short) Types.CHAR);
        record[2] = ValueConverter.box(254);
        record[3] = "'";
        record[4] = "'";
        record[5] = "max length";
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) DatabaseMetaData.typeSearchable);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Character column with fixed width n";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "VARCHAR";
        record[1] = new Short((short) Types.VARCHAR);
        record[2] = ValueConverter.box(254);
        record[3] = "'";
        record[4] = "'";
        record[5] = "prefer length";
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) DatabaseMetaData.typeSearchable);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Character column of width n";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "REAL";
        // REAL and FLOAT are both reported with Types.DOUBLE and precision 15, so a client mapping
        // by type code sees two names for one code.
        record[1] = new Short((short) Types.DOUBLE);
        record[2] = ValueConverter.box(15);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) DatabaseMetaData.typePredBasic);
        record[9] = Boolean.FALSE;
        record[10] = Boolean.FALSE;
        record[11] = Boolean.FALSE;
        record[12] = "Real";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "FLOAT";
        record[1] = new Short((short) Types.DOUBLE);
        record[2] = ValueConverter.box(15);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) DatabaseMetaData.typePredBasic);
        record[9] = Boolean.FALSE;
        record[10] = Boolean.FALSE;
        record[11] = Boolean.FALSE;
        record[12] = "Float";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "NUMERIC";
        record[1] = new Short((short) Types.NUMERIC);
        // Precision 18 with a minimum scale of 0 and a maximum scale of 18 in slots 13 and 14;
        // DECIMAL below uses the same limits.
        record[2] = ValueConverter.box(18);
        record[3] = null;
        record[4] = null;
        record[5] = "precision,scale";
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) DatabaseMetaData.typePredBasic);
        record[9] = Boolean.FALSE;
        record[10] = Boolean.FALSE;
        record[11] = Boolean.FALSE;
        record[12] = "Numeric column of width n with d decimal places";
        record[13] = new Short((short) 0);
        record[14] = new Short((short) 18);
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "DECIMAL";
        record[1] = new Short((short) Types.DECIMAL);
        record[2] = ValueConverter.box(18);
        record[3] = null;
        record[4] = null;
        record[5] = "precision,scale";
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) DatabaseMetaData.typePredBasic);
        record[9] = Boolean.FALSE;
        record[10] = Boolean.FALSE;
        record[11] = Boolean.FALSE;
        record[12] = "Floating numeric column of  width n with d decimal places";
        record[13] = new Short((short) 0);
        record[14] = new Short((short) 18);
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "INTEGER";
        record[1] = new Short((short) Types.INTEGER);
        record[2] = ValueConverter.box(10);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) DatabaseMetaData.typePredBasic);
        record[9] = Boolean.FALSE;
        record[10] = Boolean.FALSE;
        record[11] = Boolean.FALSE;
        record[12] = "Integer";
        record[13] = new Short((short) 0);
        record[14] = new Short((short) 0);
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "DATE";
        record[1] = new Short((short) Types.DATE);
        record[2] = ValueConverter.box(10);
        // Date and time literals use braces as prefix and suffix, matching the JDBC escape form
        // such as {d '...'}.
        record[3] = "{";
        record[4] = "}";
        record[5] = null;
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) DatabaseMetaData.typePredBasic);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Date";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "TIME";
        record[1] = new Short((short) Types.TIME);
        record[2] = ValueConverter.box(10);
        record[3] = "{";
        record[4] = "}";
        record[5] = null;
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) DatabaseMetaData.typePredBasic);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Time";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "TIMESTAMP";
        record[1] = new Short((short) Types.TIMESTAMP);
        record[2] = ValueConverter.box(19);
        record[3] = "{";
        record[4] = "}";
        record[5] = null;
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) DatabaseMetaData.typePredBasic);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Timestamp";
        record[13] = new Short((short) 0);
        record[14] = new Short((short) 0);
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "LONGVARBINARY";
        record[1] = new Short((short) Types.LONGVARBINARY);
        record[2] = ValueConverter.box(Integer.MAX_VALUE);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) DatabaseMetaData.typePredNone);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Binary Large Object";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "VARBINARY";
        record[1] = new Short((short) Types.VARBINARY);
        record[2] = ValueConverter.box(254);
        record[3] = "'";
        record[4] = "'";
        record[5] = "prefer length";
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) DatabaseMetaData.typeSearchable);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Binary column of width n";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        record = new Object[18];
        record[0] = "BINARY";
        record[1] = new Short((short) Types.BINARY);
        record[2] = ValueConverter.box(254);
        record[3] = "'";
        record[4] = "'";
        record[5] = "prefer length";
        record[6] = ValueConverter.box(DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) DatabaseMetaData.typeSearchable);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Binary column of width n";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;
        resultList.add(record);

        return resultList;
    }

    /**
     * Column privileges are not tracked; an empty list is returned for any arguments.
     */
    protected ObjectList getColumnPrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return new ObjectList(0);
    }
    
    /**
     * Targets a single table: the binary file is used if it exists, otherwise the CSV file if that
     * exists; if neither exists, the binary file is still passed on to getTableIndexInfo.
     */
    protected ObjectList getIndexInfo(String catalog, String schemaPattern, String tableNamePattern, boolean unique, boolean approximate) throws SQLException {       
        String catalogPattern = trimQuotes(catalog);
        final String schemaPattern2 = trimQuotes(schemaPattern);
        final String tableNamePattern2 = trimQuotes(tableNamePattern);

        // A catalog or schema that does not resolve to a folder gives an empty list.
        AbstractFile subFolder = resolveChild(resolveChild(getFileOptions().owner, catalogPattern), schemaPattern2);
        if (!subFolder.isCompressedOrMemory()) {
            return new ObjectList(0);            
        }        
        AbstractFile tableFile = subFolder.resolveFile(tableNamePattern2, getFileExtension());
        if (!tableFile.exists()){
            AbstractFile tableFile2 = subFolder.resolveFile(tableNamePattern2, getCsvFileExtension());
            if (tableFile2.exists()){
                tableFile = tableFile2;
            }        
        }
            
        // The catalog, schema and table slots are overwritten with the trimmed request values,
        // whatever getTableIndexInfo filled in.
        final ObjectList indexList = BaseConnection.getTableIndexInfo(3, false, this, tableFile, catalogPattern, schemaPattern2, tableNamePattern2);
        for (int i = 0; i < indexList.size(); i++) {
            Object[] record = (Object[]) indexList.get(i);
            record[0] = catalogPattern;
            record[1] = schemaPattern2;
            record[2] = tableNamePattern2;
        }
        // Sorted by slots 3, 6, 5 and 7 after the name slots have been overwritten.
        indexList.sortBy(new int[] { 3, 6, 5, 7 }, getCurrentCatalogName());
        return indexList;
    }
    /**
     * Uses the same file lookup as getIndexInfo but calls getTableIndexInfo in mode 4 with true,
     * overwrites the name slots with the trimmed request values, and sorts by slot 3.
     */
    protected ObjectList getPrimaryKeys(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        String catalogPattern = trimQuotes(catalog);
        final String schemaPattern2 = trimQuotes(schemaPattern);
        final String tableNamePattern2 = trimQuotes(tableNamePattern);

        AbstractFile subFolder = resolveChild(resolveChild(getFileOptions().owner, catalogPattern), schemaPattern2);
        if (!subFolder.isCompressedOrMemory()) {
            return new ObjectList(0);
        }
        AbstractFile tableFile = subFolder.resolveFile(tableNamePattern2, getFileExtension());
        if (!tableFile.exists()){
            AbstractFile tableFile2 = subFolder.resolveFile(tableNamePattern2, getCsvFileExtension());
            if (tableFile2.exists()){
                tableFile = tableFile2;
            }
        }

        final ObjectList keyList = BaseConnection.getTableIndexInfo(4, true, this, tableFile, catalogPattern, schemaPattern2, tableNamePattern2);
        for (int i = 0; i < keyList.size(); i++) {
            Object[] record = (Object[]) keyList.get(i);
            record[0] = catalogPattern;
            record[1] = schemaPattern2;
            record[2] = tableNamePattern2;
        }
        keyList.sortBy(new int[] { 3 }, getCurrentCatalogName());
        return keyList;
    }
    /**
     * Falls back to getRowIdColumns when there are no keys. With more than two key
     * rows, only _rowid_ is used. _rowid_ is reported as a temporary pseudo column, and other key
     * columns as transaction-scoped real columns.
     */
    protected ObjectList getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        final ObjectList keyList = getPrimaryKeys(catalog, schema, table);
        final ObjectList result = new ObjectList();
        // With no key rows, the result is the single record from getRowIdColumns, or an empty list
        // if that returns null.
        if (keyList.size() == 0) {
            Object[] record = getRowIdColumns(catalog, schema, table);
            if (record != null) {
                result.add(record);
            }
        } else {
            for (int i = 0; i < keyList.size(); i++) {
                Object[] keyRecord = (Object[]) keyList.get(i);
                // Example: key rows a, b and _rowid_ give only the _rowid_ row, while key rows a
                // and b give both.
                if (keyList.size() > 2 && !"_rowid_".equals(keyRecord[3])) {
                    continue;
                }
                Object[] record = new Object[8];
                record[1] = keyRecord[3];
                if ("_rowid_".equals(record[1])) {
                    record[0] = new Short((short) DatabaseMetaData.bestRowTemporary);
                    record[7] = new Short((short) DatabaseMetaData.bestRowPseudo);
                } else {
                    record[0] = new Short((short) DatabaseMetaData.bestRowTransaction);
                    record[7] = new Short((short) DatabaseMetaData.bestRowNotPseudo);
                }
                // The column name is used as the column pattern; a key is dropped unless exactly
                // one column row comes back, so a name that matches none or several columns is
                // left out.
                ObjectList columnList = getColumnList(catalog, schema, table, (String) record[1]);
                if (columnList.size() != 1) {
                    continue;
                }
                Object[] columnRecord = (Object[]) columnList.get(0);
                // Slots 4 to 8 of the column row fill slots 2 to 6 of the best-row layout (data
                // type, type name, size, buffer length, decimal digits).
                record[2] = columnRecord[4];
                record[3] = columnRecord[5];
                record[4] = columnRecord[6];
                record[5] = columnRecord[7];
                record[6] = columnRecord[8];
                result.add(record);
            }
        }

        return result;
    }
    /**
     * Privileges, foreign keys, cross references and version columns are not tracked; each of
     * these returns an empty list.
     */
    protected ObjectList getTablePrivileges(String catalog, String schemaPattern, final String tableNamePattern) throws SQLException { return new ObjectList(0);  }
    protected ObjectList getExportedKeys(String catalog, String schemaPattern, final String tableNamePattern) throws SQLException { return new ObjectList(0);  }
    protected ObjectList getImportedKeys(String catalog, String schemaPattern, final String tableNamePattern) throws SQLException { return new ObjectList(0);  }   
    protected ObjectList getCrossReference(String primaryCatalog, String primarySchemaPattern, String primaryTablePattern, String foreignCatalog, String foreignSchemaPattern, String foreignTablePattern) throws SQLException { return new ObjectList(0); }
    protected ObjectList getVersionColumns(String catalog, String schemaPattern, final String tableNamePattern, int[] newVersion) throws SQLException { return new ObjectList(0); }
    
    /**
     * Always throws with code 393216, whatever the table or spec.
     */
    protected int alterTable(ColumnMeta table, AlterSpec alterSpec) throws SQLException {
        throw SQLState.SQLException("Plainsheet (CSV) doesn't support ALTER TABLE statement now. If you need that function, please let us know.", 393216);
    }
    
    /**
     * A name such as orders.CSV, parsed as schema "orders" and table "CSV", is turned back into
     * table "orders.CSV" with no schema and resolved with that exact extension. Any other name
     * goes through resolveExistingFile. The ColumnMeta is changed in place, and 212992 is thrown
     * when needsExtraction is false.
     */
    protected AbstractFile locateFile(ColumnMeta table) throws SQLException {
        String extension = null;
        if (table.getSchema()!=null && (table.getTable().equalsIgnoreCase(getFileExtension()) || table.getTable().equalsIgnoreCase(getCsvFileExtension()))){
            extension=table.getTable();
            table.setTable(new StringBuffer().append(table.getSchema()).append(".").append(table.getTable()).toString());
            table.setSchema(null);
        }
        AbstractFile tableFile = extension==null? resolveExistingFile(table):resolveFile(table, extension.equalsIgnoreCase(getCsvFileExtension()));
        if (!tableFile.needsExtraction()){
            throw SQLState.SQLException(new StringBuffer().append("Table ").append(tableFile).append(" doesn't exist.").toString(), 212992);
        }
        return tableFile;
    }
    
    protected AbstractTable3 openTableCursor(RecordList log, AbstractFile tableFile, ColumnMeta table, int openMode, int maxBlockSize, boolean entireColumnRequired) throws SQLException {
        // CSV options apply when the file carries the CSV extension or the driver type is 6; otherwise the
        // table is opened with null options.
        return BinaryTableFile.openTable(log, tableFile, (getCsvFileExtension().equalsIgnoreCase(tableFile.getExtension())||getFileOptions().type==6) ? getCsvOptions() : null, this, table, openMode, getMaxBlockSize(), getFileOptions(), maxBlockSize, entireColumnRequired);
    }
    /**
     * snapshot must be a ScrollableResult; the cast throws ClassCastException for any other
     * DataSource2.
     */
    protected AbstractRowSet openRowSet(DataSource2 snapshot, String filterNode, int openMode, int maxBlockSize, boolean entireColumnRequired) throws SQLException {
        return new BinaryTableFile((ScrollableResult) snapshot, filterNode, openMode, getMaxBlockSize(), getFileOptions(), maxBlockSize, entireColumnRequired);
    }
    /**
     * Chooses the CSV or the binary extension from the flag and resolves the path under the
     * database directory through resolveTablePath.
     */
    private AbstractFile resolveFile(ColumnMeta table, boolean isCsvExtension) throws SQLException{
        return BaseConnection.resolveTablePath(this, getFileOptions().owner, table, isCsvExtension? getCsvFileExtension(): getFileExtension(), true);
    }
    /**
     * The first choice is the CSV extension when the driver type is 6 and the binary extension otherwise.
     * It switches to the other extension only when the first key is not in indexRegistry, and
     * either the other key is registered or the other file exists while the first does not.
     */
    private AbstractFile resolveExistingFile(ColumnMeta table) throws SQLException {
        AbstractFile tableFile = resolveFile(table, getFileOptions().type == 6);
        // The key combines the file and the max block size, so a lookup matches only entries
        // registered under the same block size.
        String tableKey = AbstractTable2.buildKey(tableFile, getMaxBlockSize());
        if (indexRegistry.getObject(tableKey) == null) {
            AbstractFile tableFile2 = resolveFile(table, getFileOptions().type != 6);
            String tableKey2 = AbstractTable2.buildKey(tableFile2, getMaxBlockSize());
            // Example with driver type 4: orders.BIN is missing, orders.CSV exists and neither is
            // registered, so the CSV file is returned; if both exist, the binary file stays.
            if (indexRegistry.getObject(tableKey2) != null || (tableFile2.isUncompressedFile() && !tableFile.isUncompressedFile())) {
                tableFile = tableFile2;
            }
        }
        return tableFile;
    }
    
    protected int selectRows(boolean isLoggedOperation, ColumnMeta table, ObjectList columnList, int[][] indexColumnsArray) throws SQLException {
        // A schema that is not a folder under the database directory is folded into the table
        // name: schema "data" with table "orders" becomes table "data.orders" with no schema.
        if (table.getSchema()!=null && !getFileOptions().owner.getChild(table.getSchema()).isCompressedOrMemory()){
            table.setTable(new StringBuffer().append(table.getSchema()).append(".").append(table.getTable()).toString());
            table.setSchema(null);
        }
        // A null CsvFormat means a binary table. The CSV format is used unless the driver type is 4 and the
        // name lacks the CSV extension. The connection defaults are copied, so per-table _CSV_
        // settings never change the shared csvOptions.
        CsvFormat csvOptions = ((getFileOptions().type == 4 && !table.getTable().toLowerCase().endsWith(new StringBuffer().append(".").append(getCsvFileExtension()).toString().toLowerCase())) ? null : new CsvFormat(getCsvOptions()));
        int result;
        // Becomes true once a _CSV_Quoter entry has been handled; because of the backward walk, it
        // covers only Quoter entries that come after _CSV_Separator in the column list.
        boolean re = false;
        // Walks backwards so remove(i) never shifts an entry that is still to be visited. As a
        // result, a later _CSV_ entry in the column list is handled before an earlier one.
        for (int i = columnList.size() - 1; i >= 0; i--) {
            ColumnInfo column = (ColumnInfo) columnList.get(i);
            if ("_CSV_Separator".equalsIgnoreCase(column.getColumnName())) {
                // Any _CSV_ entry forces a CSV format copy, even for driver type 4 with a name
                // lacking the CSV extension, so the file created below then gets the CSV
                // extension.
                if (csvOptions == null) {
                    csvOptions = new CsvFormat(getCsvOptions());
                }
                if (column.getValue() instanceof String && ((String) column.getValue()).length() > 0) {
                    String columnName = ValueConverter.fromChars(CharUtil.unescape(((String) column.getValue()).toCharArray()));
                    csvOptions.eolBytes = ValueConverter.toBytes(columnName, getCurrentCatalogName());
                    // A separator other than a single ',' or ';' clears the quote byte unless a
                    // _CSV_Quoter was already handled; "\t" gives eolBytes = tab and commentChar =
                    // null.
                    if (!re && (csvOptions.eolBytes.length != 1 || (csvOptions.eolBytes[0] != ',' && csvOptions.eolBytes[0] != ';'))) {
                        csvOptions.commentChar = null;
                    }
                } else if (column.getValue() == null) {
                    csvOptions.eolBytes = null;
                }
                // Each _CSV_ entry is removed so it is not created as a real column of the table.
                columnList.remove(i);
            } else if ("_CSV_EOL".equalsIgnoreCase(column.getColumnName())) {
                if (csvOptions == null) {
                    csvOptions = new CsvFormat(getCsvOptions());
                }
                if (column.getValue() instanceof String && ((String) column.getValue()).length() > 0) {
                    String columnName = ValueConverter.fromChars(CharUtil.unescape(((String) column.getValue()).toCharArray()));
                    byte[] buffer = ValueConverter.toBytes(columnName, getCurrentCatalogName());
                    // As in the constructor, only values that encode to one or two bytes are
                    // taken.
                    if (buffer.length < 3) {
                        csvOptions.separatorBytes = buffer;
                    }
                }
                columnList.remove(i);
            } else if ("_CSV_Quoter".equalsIgnoreCase(column.getColumnName())) {
                if (csvOptions == null) {
                    csvOptions = new CsvFormat(getCsvOptions());
                }
                // A value that is not a String leaves both the quote byte and re unchanged.
                if (column.getValue() instanceof String) {
                    if (((String) column.getValue()).length() > 0) {
                        String columnName = ValueConverter.fromChars(CharUtil.unescape(((String) column.getValue()).toCharArray()));
                        csvOptions.commentChar = new Byte((byte) columnName.charAt(0));
                    } else {
                        csvOptions.commentChar = null;
                    }
                    re = true;
                }
                columnList.remove(i);
            } else if ("_CSV_Header".equalsIgnoreCase(column.getColumnName())) {
                if (csvOptions == null) {
                    csvOptions = new CsvFormat(getCsvOptions());
                }
                // Only Boolean values set the header flag; any other type is ignored.
                if (column.getValue() instanceof Boolean) {
                    csvOptions.hasHeader = ((Boolean) column.getValue()).booleanValue();
                }
                columnList.remove(i);
            } else if ("_CSV_Comment".equalsIgnoreCase(column.getColumnName())) {
                if (csvOptions == null) {
                    csvOptions = new CsvFormat(getCsvOptions());
                }
                // Integer values are converted with toString, so Integer 3 is handled like the
                // text "3".
                if (column.getValue() instanceof String || column.getValue() instanceof Integer) {
                    parseCommentSetting(csvOptions, column.getValue().toString(), getCurrentCatalogName());
                }
                columnList.remove(i);
            } else if ("_CSV_ColumnCount4EmptyFile".equalsIgnoreCase(column.getColumnName())) {
                if (csvOptions == null) {
                    csvOptions = new CsvFormat(getCsvOptions());
                }
                // Only Integer values from 1 to 4096 are taken; anything else keeps the copied
                // default.
                if (column.getValue() instanceof Integer) {
                    int columnCount = ((Integer)column.getValue()).intValue();
                    if (columnCount>0 && columnCount<=4096) {
                        csvOptions.bufferSize=columnCount;
                    }
                }
                columnList.remove(i);
            }
        }
        // The file extension follows the final format choice: CSV when any CsvFormat exists,
        // binary when it is null.
        result = BinaryTableFile.createTable(isLoggedOperation, resolveFile(table, csvOptions != null), csvOptions, columnList, getMaxBlockSize(), getFileOptions(), this);
        // The key indexes are built only when createTable returns a positive count.
        if (result > 0) {
            ObjectList primaryKeyColumns = null;
            // Row 0 of indexColumnsArray holds the positions of the primary key columns in
            // columnList, and row 1 holds those of the unique columns; each position is turned
            // into the column's label.
            if (indexColumnsArray != null && indexColumnsArray[0] != null) {
                primaryKeyColumns = new ObjectList(indexColumnsArray[0].length);
                for (int i = 0; i < indexColumnsArray[0].length; i++) {
                    primaryKeyColumns.add(((BaseValue) columnList.get(indexColumnsArray[0][i])).getLabel());
                }
            }
            ObjectList uniqueKeyColumns = null;
            if (indexColumnsArray != null && indexColumnsArray[1] != null) {
                uniqueKeyColumns = new ObjectList(indexColumnsArray[1].length);
                for (int i = 0; i < indexColumnsArray[1].length; i++) {
                    uniqueKeyColumns.add(((BaseValue) columnList.get(indexColumnsArray[1][i])).getLabel());
                }
            }
            if (primaryKeyColumns != null || uniqueKeyColumns != null) {
                ObjectList indexNames = new ObjectList(), indexColumns = new ObjectList();
                // Primary key columns id and year give the index name "id_year" in quotes and the
                // spec "id"+"year" PRIMARY KEY; each unique column code gives the name "code" in
                // quotes and the spec "code" UNIQUE.
                String pkIndexName = "", pkColumns = "";
                if (primaryKeyColumns != null) {
                    for (int i = 0; i < primaryKeyColumns.size(); i++) {
                        if (i > 0) {
                            pkIndexName = new StringBuffer().append(pkIndexName).append("_").toString();
                            pkColumns = new StringBuffer().append(pkColumns).append("+").toString();
                        }
                        pkIndexName = new StringBuffer().append(pkIndexName).append(primaryKeyColumns.get(i)).toString();
                        pkColumns = new StringBuffer().append(pkColumns).append("\"").append(primaryKeyColumns.get(i)).append("\"").toString();
                    }
                    pkIndexName = new StringBuffer().append("\"").append(pkIndexName).append("\"").toString();
                    indexNames.add(pkIndexName);
                    pkColumns = new StringBuffer().append(pkColumns).append(" PRIMARY KEY").toString();
                    indexColumns.add(pkColumns);
                }
                if (uniqueKeyColumns != null) {
                    for (int i = 0; i < uniqueKeyColumns.size(); i++) {
                        pkIndexName = new StringBuffer().append("\"").append(uniqueKeyColumns.get(i)).append("\"").toString();
                        indexNames.add(pkIndexName);
                        pkColumns = new StringBuffer().append("\"").append(uniqueKeyColumns.get(i)).append("\"").append(" UNIQUE").toString();
                        indexColumns.add(pkColumns);
                    }
                }
                // Skipped when the only list given is empty, such as a unique array of length 0
                // with no primary key.
                if (indexColumns.size() > 0) {
                    StringBuffer indexDefinition = new StringBuffer();
                    // Resulting text for catalog c and schema s: CREATE INDEX "id_year","code" of
                    // "orders" ON "c/s"."orders" ("id"+"year" PRIMARY KEY,"code" UNIQUE );
                    indexDefinition.append("CREATE INDEX ");
                    for (int i = 0; i < indexNames.size(); i++) {
                        if (i > 0) {
                            indexDefinition.append(',');
                        }
                        indexDefinition.append((String) indexNames.get(i));
                    }
                    indexDefinition.append(new StringBuffer().append(" of \"").append(table.getTable()).append("\"").toString());
                    indexDefinition.append(" ON ");
                    String tableName = new StringBuffer().append("\"").append(table.getTable()).append("\"").toString();
                    String parentDirName = table.getSchema();
                    if (table.getCatalog() != null) {
                        if (parentDirName == null) {
                            parentDirName = table.getCatalog();
                        } else {
                            parentDirName = new StringBuffer().append(table.getCatalog()).append('/').append(parentDirName).toString();
                        }
                    }
                    if (parentDirName != null) {
                        tableName = new StringBuffer().append("\"").append(parentDirName).append("\".").append(tableName).toString();
                    }
                    indexDefinition.append(tableName);
                    indexDefinition.append(" (");
                    for (int i = 0; i < indexColumns.size(); i++) {
                        if (i > 0) {
                            indexDefinition.append(',');
                        }
                        indexDefinition.append((String) indexColumns.get(i));
                    }
                    indexDefinition.append(" );");
                    Statement stmt = createStatement();
                    try {
                        // The update count of the CREATE INDEX statement is added to the count
                        // from createTable.
                        result += stmt.executeUpdate(indexDefinition.toString());
                    } finally {
                        stmt.close();
                    }
                }
            }
        }
        return result;
    }
    /**
     * The same schema-folding step as selectRows runs first; the CsvFormat copy only decides which
     * extension the new file gets and is not passed to createTableFromStream.
     */
    protected int setStream(boolean isLoggedOperation, ColumnMeta table, InputStream in) throws SQLException {
        if (table.getSchema()!=null && !getFileOptions().owner.getChild(table.getSchema()).isCompressedOrMemory()){
            table.setTable(new StringBuffer().append(table.getSchema()).append(".").append(table.getTable()).toString());
            table.setSchema(null);
        }
        // Same CSV-or-binary choice as selectRows, but the stream is read without any _CSV_
        // overrides.
        CsvFormat csvOptions = ((getFileOptions().type == 4 && !table.getTable().toLowerCase().endsWith(new StringBuffer().append(".").append(getCsvFileExtension()).toString().toLowerCase())) ? null : new CsvFormat(getCsvOptions()));
        return BinaryTableFile.createTableFromStream(isLoggedOperation, resolveFile(table, csvOptions!=null), in, getMaxBlockSize(), getFileOptions(), this);
    }
    /**
     * A wildcard file name removes matching entries from indexRegistry instead of dropping a file;
     * otherwise the file is dropped, using the shared CSV options only when its extension equals
     * csvFileExtension.
     */
    protected int setFlagValue(boolean isLoggedOperation, ColumnMeta table) throws SQLException {
        AbstractFile tableFile = resolveExistingFile(table);
        if (TableRegistry.hasWildcard(tableFile.getFullName())) {
            return indexRegistry.removeTable(isLoggedOperation, tableFile.getFullName());
        }
        CsvFormat option = (csvFileExtension.equalsIgnoreCase(tableFile.getExtension())) ? getCsvOptions() : null;
        return BinaryTableFile.dropTable(isLoggedOperation, tableFile, option, this, getMaxBlockSize(), getFileOptions());
    }
    protected int setMarker(boolean isLoggedOperation, ColumnMeta table) throws SQLException {
        AbstractFile tableFile = resolveExistingFile(table);
        // The file is emptied with the shared CSV options when its extension equals
        // csvFileExtension, and with null options otherwise.
        return TextTableStore.truncateTable(isLoggedOperation, tableFile, (csvFileExtension.equalsIgnoreCase(tableFile.getExtension())) ? getCsvOptions() : null, this, getMaxBlockSize(), getFileOptions(), getCurrentCatalogName());
    }
    protected int createIndex(boolean isLoggedOperation, ColumnMeta table, String keyName, boolean unique, IndexDefinition[] indexOptions) throws SQLException {      
        AbstractRowSet bf = null;
        try {
            // The table opened here is cast to BinaryTableFile for TextIndexes, and the cursor is
            // closed in finally whether index creation succeeds or throws.
            bf = getUpdatableTable(3, table, 3, 0, false);
            return TextIndexes.createIndex(isLoggedOperation, (BinaryTableFile)bf, keyName, unique, indexOptions, getMaxBlockSize(), getFileOptions());
        } finally {
            StatementSupport.closeCursor(bf, -1);
        }        
    }
    /**
     * Resolves the file like setFlagValue, chooses CSV options by extension, and passes the column
     * name and expression list to TextTableStore.dropIndex.
     */
    protected int createObject(boolean isLoggedOperation, ColumnMeta table, String columnName, ObjectList expressionList) throws SQLException {
        AbstractFile tableFile = resolveExistingFile(table);
        CsvFormat option = (csvFileExtension.equalsIgnoreCase(tableFile.getExtension())) ? getCsvOptions() : null;
        return TextTableStore.dropIndex(tableFile, option, this, isLoggedOperation, columnName, expressionList, getMaxBlockSize(), getFileOptions(), getCurrentCatalogName());
    }
    
    protected int dropObject(ColumnMeta table, ObjectList indexList) throws SQLException {
        PacketStatement bf = null;
        try {
            bf = getUpdatableTable(143, table, 3, 0, false);
            // Any SQLException is rethrown as code 393216 with "Failed to reindex file for" before
            // its message, and the original is chained with setNextException so callers can still
            // reach it.
            return TextIndexes.reindex(((BinaryTableFile) bf).getStore(), bf.getTable(), indexList, 3, getMaxBlockSize(), getFileOptions());
        } catch (SQLException e) {
            SQLException e2 = SQLState.SQLException(new StringBuffer().append("Failed to reindex file for ").append(e.getMessage()).toString(), 393216);
            e2.setNextException(e);
            throw e2;
        } finally {
            // The cursor is closed in finally, both after a successful reindex and after the
            // wrapped error is thrown.
            StatementSupport.closeCursor(bf, -1);
        }
    }
    protected int setExpression(boolean isLoggedOperation, ColumnMeta table) throws SQLException {
        AbstractFile tableFile = resolveExistingFile(table);
        // The file is packed with the shared CSV options only when its extension equals
        // csvFileExtension.
        CsvFormat option = (csvFileExtension.equalsIgnoreCase(tableFile.getExtension())) ? getCsvOptions() : null;
        return BinaryTableFile.packTable(isLoggedOperation, tableFile, option, this, getMaxBlockSize(), getFileOptions(), getCurrentCatalogName());
    }
    
    protected void setIsolationLevel(int newLevel) {
        // READ_UNCOMMITTED is raised to READ_COMMITTED before reaching BaseConnection; every other
        // level is passed on unchanged.
        if (newLevel == Connection.TRANSACTION_READ_UNCOMMITTED) {
            newLevel = Connection.TRANSACTION_READ_COMMITTED;
        }
        super.setIsolationLevel(newLevel);
    }
    
}
