/*
 * Implements a JDBC-style connection over plain files in a root directory. Each table is a file
 * ending in either the data extension or the CSV extension, and each subdirectory acts as a
 * schema. In-memory tables held in the schema cache are listed as views. The constructor turns
 * connection properties into the two extensions, connection flag bits and one shared CsvSettings,
 * and then runs any schema scripts. The metadata methods build row lists by scanning directories
 * and then sort them. The DDL and maintenance methods first resolve a table name to one file,
 * choosing between the two extensions. They then hand that file to TextTable, TextSharedTable or
 * TextIndexTool, and pass the shared CSV settings for files with the CSV extension.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.FileResolver;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.EscapeUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ParsedStatement;
import com.valsalia.global.PropertyLookup;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.ConnectionMetaData;
import com.valsalia.sql.ConstraintSql;
import com.valsalia.sql.Cursors;
import com.valsalia.sql.SchemaCache;
import com.valsalia.sql.SessionHandle;
import com.valsalia.sql.SqlConnection;
import com.valsalia.sql.StorageOption;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.TableInfo;
import com.valsalia.sql.common.DriverContext;
import com.valsalia.sql.common.TableName;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public final class TextDatabaseMetaData extends AbstractConnection {
  protected final static String BIN_EXTENSION = "bin";
  protected final static String LOB_EXTENSION = "lob";
  protected final static String CSV_EXTENSION = "csv";
  protected final static String CSL_EXTENSION = "csl";
  protected final static String VLL_EXTENSION = "vll";
  /**
   * Extension of non-CSV table files. The constructor sets it to null when the fileExtension
   * property is empty or the text "null". A property value of "." leaves the default in place.
   */
  private String fileExtension = BIN_EXTENSION;
  /**
   * Extension of CSV table files. The constructor replaces it from the csvfileExtension property.
   * Otherwise getExtensionSetting may replace it, but only while the field still holds the default
   * constant object.
   */
  private String csvFileExtension = CSV_EXTENSION;
  private TableInfo propertyParser = new TableInfo();
  /**
   * Connection-wide CSV defaults. The constructor overwrites its fields from properties.
   * createTable and importTable build their own settings from it. openTable, dropTable,
   * updateStatistics and packTable pass it as is for CSV-extension files.
   */
  private CsvSettings csvOptions = new CsvSettings(CsvSettings.COMMA_BYTES, new Byte((byte)34), SQLState.getEOL(), null, 0, false, true, false, -1, 1, false, false);
  /**
   * Holds the in-memory table definitions by name. The metadata methods list its tables,
   * resolveTableFile checks it before choosing an extension, and dropTable drops from it.
   */
  protected SchemaCache schemaCache = new SchemaCache();

  private String getFileExtension() {
    return fileExtension;
  }

  private String getCsvFileExtension() {
    return csvFileExtension;
  }

  protected TableInfo getPropertyParser() {
    return propertyParser;
  }

  /**
   * Fills nameLength and tableName of csvOptions from a comment setting. The setting is either a
   * count of line endings to build, or literal text whose line endings are counted. It relies on
   * quoteChars already holding the line-ending bytes, so it must run after any _CSV_EOL handling.
   */
  private final static void parseCsvComment(CsvSettings csvOptions,
                                            String tableDefinition,
                                            String enc8bit) throws SQLException {
    // These are reset first, so a null comment, or one with no line endings, leaves nameLength 0
    // and tableName null.
    csvOptions.nameLength = 0;
    csvOptions.tableName = null;
    if (tableDefinition != null) {
      String comment = StringUtil.newString(EscapeUtil.unescape(tableDefinition.toCharArray()));
      try {
        // A plain number stands for that many line endings.
        final int commentLength = Integer.parseInt(comment);
        // Only counts from 1 to 2999 are taken as a number. Zero, negative values and 3000 or more
        // fall through and are scanned as text. Digits alone contain no line-ending bytes, so
        // those values end with nameLength 0.
        if (commentLength > 0 && commentLength < 3000) {
          csvOptions.nameLength = commentLength;
          csvOptions.tableName = "";
          // Example: if quoteChars holds CR LF and the comment is "3", tableName becomes CR LF
          // written three times and nameLength becomes 3.
          for (int i = 0; i < commentLength; i++) {
            csvOptions.tableName += StringUtil.decode(csvOptions.
                                                  quoteChars, enc8bit);
          }
          return;
        }
      }
      catch (NumberFormatException e) {
      }
      // Text case. getBytes uses the platform default charset here, not enc8bit, so the bytes
      // compared come from that charset.
      final byte[] data = comment.getBytes();
      for (int i = 0; i < data.length; i++) {
        // Counts one ending for each last-byte match, and one for each first-byte match. A first
        // byte directly followed by the last byte is skipped as a pair. Example with CR LF and the
        // text "a CR LF b LF": the CR LF pair counts 1 and the lone LF counts 1, so nameLength is
        // 2 and tableName keeps the whole text.
        if (data[i] == csvOptions.quoteChars[csvOptions.quoteChars.length - 1]) {
          csvOptions.nameLength++;
        }
        else if (data[i] == csvOptions.quoteChars[0]) {
          csvOptions.nameLength++;
          if (i + 1 < data.length && data[i + 1] == csvOptions.quoteChars[csvOptions.quoteChars.length - 1]) {
            i++;
          }
        }
      }
      if (csvOptions.nameLength > 0) {
        csvOptions.tableName = comment;
      }
    }
  }

  protected CsvSettings getCsvOptions() {
    return csvOptions;
  }

  /**
   * Runs the superclass setup, marks the connection as a text database, and then applies
   * properties in a fixed order. The separator is set before the quoter check that reads it. The
   * line-ending bytes are set before parseCsvComment, which uses them. All options are in place
   * before the schema scripts run.
   */
  public TextDatabaseMetaData(ConnectionInfo connectionContext, Properties args, DriverContext driverContext) throws SQLException {
    super(connectionContext, args, driverContext);
    connectionContext.textDatabase = true;
    if (args != null) {
      String fe = args.getProperty("fileExtension");
      // "." is compared without case and means keep the default extension. An empty string or
      // "null" switches the data extension to null.
      if (fe != null && !fe.equalsIgnoreCase(".")) {
        if (fe.length() == 0 || fe.equals("null")) {
          fe = null;
        }
        fileExtension = fe;
      }
      fe = args.getProperty("csvfileExtension");
      if (fe != null && !fe.equalsIgnoreCase(".")) {
        csvFileExtension = fe;
      }
      fe = args.getProperty("emptyStringAsNull");
      // XOR clears bit 0x20 here only because the bit is checked as set first. "false" therefore
      // always leaves the bit off and never turns it on.
      if (fe != null && fe.equalsIgnoreCase("false") && (connectionContext.flags & 0x20) != 0) {
        connectionContext.flags ^= 0x20;
      }
      // The caseInsensitive property is read first, then the ODBCCaseInsensitiveBehavior property.
      // Only the value "true", in any case, sets bit 8. Nothing here clears it.
      fe = PropertyLookup.get(args, "caseInsensitive", "ODBCCaseInsensitiveBehavior");
      if (fe != null && fe.equalsIgnoreCase("true")) {
        connectionContext.flags |= 8;
      }
      // Hands all properties to the TableInfo parser before the _CSV_ settings below are read.
      propertyParser.parse(args);
      fe = args.getProperty("_CSV_Separator");
      if (fe != null && fe.length() > 0) {
        fe = StringUtil.newString(EscapeUtil.unescape(fe.toCharArray()));
        // The separator is unescaped and then encoded in the connection charset, so one character
        // can become several bytes.
        csvOptions.separator = StringUtil.encode(fe, getCharset());
      }
      fe = args.getProperty("_CSV_EOL");
      if (fe != null && fe.length() > 0) {
        fe = StringUtil.newString(EscapeUtil.unescape(fe.toCharArray()));
        byte[] eol = StringUtil.encode(fe, getCharset());
        // Only encodings of one or two bytes replace quoteChars, the field that holds the
        // line-ending bytes. Longer values are ignored and the default stays.
        if (eol.length < 3) {
          csvOptions.quoteChars = eol;
        }
      }
      fe = args.getProperty("_CSV_Quoter");
      // A given quoter becomes its first unescaped character, cast to a byte, which keeps only the
      // low 8 bits. An empty value or "null" removes the quoter.
      if (fe != null) {
        if (fe.length() > 0 && !fe.equals("null")) {
          fe = StringUtil.newString(EscapeUtil.unescape(fe.toCharArray()));
          csvOptions.commentChar = new Byte( (byte) fe.charAt(0));
        }
        else {
          csvOptions.commentChar = null;
        }
      }
      else if (csvOptions.separator.length == 1 && csvOptions.separator[0] != ',' && csvOptions.separator[0] != ';') {
        csvOptions.commentChar = null;
      }
      csvOptions.hasHeader = ConnectionInfo.getBoolean(args, "_CSV_Header", false);
      fe = args.getProperty("_CSV_ColumnCount4EmptyFile");
      if (fe != null) {
        // Integer.parseInt throws NumberFormatException on text that is not a number, which aborts
        // the constructor. Counts outside 1 to 4096 are ignored.
        final int columnCount = Integer.parseInt(fe);
        if (columnCount > 0 && columnCount <= 4096) {
          csvOptions.maxLineLength = columnCount;
        }
      }
      parseCsvComment(csvOptions, args.getProperty("_CSV_Comment"), getCharset());
      // The property-to-field mapping goes by code: soloMode feeds quoteOpen and readOnlyMode
      // feeds trimSpaces. Later, maxScanRows feeds fieldCount, ignoreDirtyData feeds skipEmpty and
      // ignoreDirtyXML feeds ignoreCase.
      csvOptions.quoteOpen = ConnectionInfo.getBoolean(args, "soloMode", true);
      csvOptions.trimSpaces = ConnectionInfo.getBoolean(args, "readOnlyMode", false);
      fe = args.getProperty("maxScanRows");
      if (fe != null) {
        csvOptions.fieldCount = Integer.parseInt(fe);
      }
      fe = args.getProperty("maxScanRows4ColumnCount");
      if (fe != null) {
        csvOptions.rowLimit = Integer.parseInt(fe);
        // rowLimit has a lower bound of -1024. Example: a value of -5000 is stored as -1024, while
        // -1 or any positive value is kept.
        if (csvOptions.rowLimit < -1024) {
          csvOptions.rowLimit = -1024;
        }
      }
      csvOptions.skipEmpty = ConnectionInfo.getBoolean(args, "ignoreDirtyData", false);
      csvOptions.ignoreCase = ConnectionInfo.getBoolean(args, "ignoreDirtyXML", false);
    } // args != null

    // One-element array used as an out parameter. getExtensionSetting may put an extension string
    // into obj[0].
    Object[] obj = new Object[1];
    getExtensionSetting(connectionContext, obj);
    // Only replaces the extension while it is still the default.
    if (obj[0] != null && csvFileExtension == CSV_EXTENSION) {
      csvFileExtension = (String) obj[0];
    }
    // The metadata object is created only after every option above is final.
    metaData = new ConnectionMetaData(this);

    // The schemaFile script is run first, then the odbcSchemaFile script. Both go through
    // executeSchemaSql on this connection.
    if (args != null) {
      String schemaSQL = args.getProperty("schemaFile");
      if (schemaSQL != null && schemaSQL.length() > 0) {
        loadSchemaFile(schemaSQL);
      }
      schemaSQL = args.getProperty("odbcSchemaFile");
      if (schemaSQL != null && schemaSQL.length() > 0) {
        // The name is tried first as a child of the connection root, then through FileResolver. If
        // neither gives a regular file, the constructor throws.
        VirtualFile schemaFile = getConnectionInfo().root.child(schemaSQL);
        if (!schemaFile.isFile()) {
          schemaFile = FileResolver.resolve(schemaSQL, connectionContext);
        }
        if (!schemaFile.isFile()) {
          throw SQLState.SQLException("odbc schema file " + schemaFile + " doesn't exist.", 258048);
        }
        boolean createMissingFile = ConnectionInfo.getBoolean(args, "createMissingFile4odbcSchemaFile", false);
        // Turns the ODBC schema file into SQL text. It passes the root, the create-missing-file
        // flag, the shared CSV options and the connection charset, and only non-empty text is
        // executed.
        schemaSQL = TextSchemaParser.buildCreateStatements(schemaFile, this.getConnectionInfo().root, createMissingFile, csvOptions, connectionContext.charset);
        if (schemaSQL.length() > 0) {
          executeSchemaSql(schemaSQL);
        }
      }
    }
  }

  /**
   * Static form used without a connection. It resolves the name with a fresh ConnectionInfo, uses
   * the file's parent directory as the root, never creates missing files, and passes no CSV
   * options or charset.
   */
  protected static String loadSchemaScript(String fileName) throws SQLException {
    VirtualFile p = FileResolver.resolve(fileName, new ConnectionInfo(0, null, null, null));
    return TextSchemaParser.buildCreateStatements(p, p.getParentFile(), false, null, null);
  }

  /**
   * Same lookup order as the ODBC schema file: first a root child, then FileResolver. A missing
   * file is an error, and a script that trims to empty is skipped.
   */
  private void loadSchemaFile(String fileName) throws SQLException {
    VirtualFile schemaFile = getConnectionInfo().root.child(fileName);
    if (!schemaFile.isFile()) {
      schemaFile = FileResolver.resolve(fileName, getConnectionInfo());
    }
    if (!schemaFile.isFile()) {
      throw SQLState.SQLException("Schema file " + schemaFile + " doesn't exist.", 258048);
    }
    String sql = readSchemaSql(schemaFile);
    if (sql.length() > 0) {
      executeSchemaSql(sql);
    }
  }

  /** The text of a schema script, in the connection charset. */
  private String readSchemaSql(VirtualFile schemaFile) throws SQLException {
    RandomFile file = FileAccess.open(schemaFile, 6, 0, getConnectionInfo());
    try {
      // Reads the whole script into one array sized by the file length. The file is closed even
      // when reading or decoding throws.
      byte[] script = new byte[(int) file.length()];
      file.readAt(0, script);
      return StringUtil.decode(script, getCharset()).trim();
    } finally {
      file.close();
    }
  }

  /**
   * Sends the whole script as one executeUpdate with escape processing on. The statement is closed
   * even when the update fails.
   */
  private void executeSchemaSql(String sql) throws SQLException {
    Statement stmt = createStatement();
    try {
      stmt.setEscapeProcessing(true);
      stmt.executeUpdate(sql);
    }
    finally {
      stmt.close();
    }
  }

  @Override
  protected String getDriverName() {
    return TextDriver.versionString();
  }

  /**
   * Appends getColumns-style rows (addFileMetaData kind 1) for the files in sourceDir whose names
   * match the data-extension pattern or the CSV pattern. Directories and non-matching files are
   * skipped, and a null listing adds nothing.
   */
  private final static void addMatchingFiles(TextDatabaseMetaData dmd,
                                             ObjectList v, VirtualFile sourceDir,
                                             String catalog,
                                             String schema,
                                             String tableNamePattern,
                                             String remarks,
                                             int accessPermission,
                                             ConnectionInfo connectionInfo) throws SQLException {
    final String[] list = listFiles(sourceDir);
    if (list == null) {
      return;
    }

    // Builds one pattern per extension. With extensions "bin" and "csv", a null or empty pattern
    // gives "%.bin" and "%.csv". "orders" gives "orders.bin" and "orders.csv". "orders.csv" is
    // used unchanged for both, since both start as the pattern.
    String binToUse = tableNamePattern, csvToUse = tableNamePattern;
    if (tableNamePattern == null || tableNamePattern.length() == 0) {
      binToUse = "%." + dmd.getFileExtension();
      csvToUse = "%." + dmd.getCsvFileExtension();
    }
    else {
      if (tableNamePattern.toLowerCase().endsWith("." + dmd.getFileExtension())) {
        binToUse = tableNamePattern;
      }
      else if (tableNamePattern.toLowerCase().endsWith("." + dmd.getCsvFileExtension())) {
        csvToUse = tableNamePattern;
      }
      else {
        binToUse = tableNamePattern + "." + dmd.getFileExtension();
        csvToUse = tableNamePattern + "." + dmd.getCsvFileExtension();
      }
    }
    for (int i = 0; i < list.length; i++) {
      VirtualFile f = sourceDir.child(list[i]);
      if (f.isFile()) {
        if (!matches(f.getName(), binToUse) && !matches(f.getName(), csvToUse)) {
          f = null;
        }
        if (f != null) {
          // The table name is the file's base name. The remarks slot carries whatever the caller
          // passed, which in buildColumnInfo is the column name pattern.
          AbstractConnection.addFileMetaData(1, v,
                          dmd,
                          f,
                          catalog,
                          schema, f.getBaseName(),
                          remarks);
        }
      }
    }
  }

  /**
   * Collects column rows for getColumnInfo. It starts with the files in the catalog directory and
   * the cached in-memory tables, then adds files in subdirectories whose schema names match. A
   * catalog that is not a directory yields an empty list.
   */
  private final static ObjectList buildColumnInfo(TextDatabaseMetaData dmd,
                                   String catalog,
                                   String schema,
                                   String tableNamePattern,
                                   String columnNamePattern,
                                   int accessPermission,
                                   ConnectionInfo connectionInfo, String enc8bit) throws SQLException {
    VirtualFile sourceDir = dmd.getDirectory(catalog, null);
    if (!sourceDir.isDirectory()) {
      return new ObjectList(0);
    }
    ObjectList listSchemas = new ObjectList(40);
    String schemaName = "";
    // Root-level tables and in-memory tables are included only when the empty schema name matches
    // the schema pattern. They are reported with a null schema.
    if (matches(schemaName, schema)) {
      addMatchingFiles(dmd, listSchemas, sourceDir, catalog, null, tableNamePattern, columnNamePattern, accessPermission, connectionInfo);
      dmd.addCachedMetaData(1, listSchemas, catalog, null, tableNamePattern, columnNamePattern);
    }

    // Subdirectories are searched only for a non-empty schema pattern. collectDirectories fills
    // two lists in step, so index i of each refers to the same directory.
    if (schema != null && schema.length() > 0) {
      ObjectList listFiles1 = new ObjectList(10), listSchemaNames = new ObjectList(10);
      collectDirectories(listFiles1, listSchemaNames, null, sourceDir, schema, enc8bit);
      for (int i = 0; i < listFiles1.size(); ++i) {
        addMatchingFiles(dmd, listSchemas, (VirtualFile) listFiles1.get(i), catalog, (String) listSchemaNames.get(i), tableNamePattern, columnNamePattern,
                         accessPermission, connectionInfo);
      }
    }
    return listSchemas;
  }

  /**
   * Appends one 10-entry getTables row of the given type for each matching file in sourceDir. It
   * uses the same two-pattern rule as addMatchingFiles. The remarks parameter is not read here.
   */
  private final static void addFileRows(TextDatabaseMetaData dmd,
                                        ObjectList v, VirtualFile
                                        sourceDir, String catalog,
                                        String schema,
                                        String tableNamePattern,
                                        String tableType, String remarks) throws SQLException {
    String[] list = listFiles(sourceDir);
    if (list == null) {
      return;
    }
    // When sourceDir is not a directory, the listed names are resolved against its parent
    // directory instead.
    if (!sourceDir.isDirectory()) {
      sourceDir = sourceDir.getParentFile();
    }
    String binToUse = tableNamePattern, csvToUse = tableNamePattern;
    if (tableNamePattern == null || tableNamePattern.length() == 0) {
      binToUse = "%." + dmd.getFileExtension();
      csvToUse = "%." + dmd.getCsvFileExtension();
    }
    else {
      if (tableNamePattern.toLowerCase().endsWith("." + dmd.getFileExtension())) {
        binToUse = tableNamePattern;
      }
      else if (tableNamePattern.toLowerCase().endsWith("." + dmd.getCsvFileExtension())) {
        csvToUse = tableNamePattern;
      }
      else {
        binToUse = tableNamePattern + "." + dmd.getFileExtension();
        csvToUse = tableNamePattern + "." + dmd.getCsvFileExtension();
      }
    }

    // Base names already emitted in this call. Example: if the list gives orders.bin and then
    // orders.csv, the first row is "orders" and the second is "orders.csv", so the two stay
    // distinct.
    ObjectList addedNames = new ObjectList();
    for (int i = 0; i < list.length; i++) {
      VirtualFile f = sourceDir.child(list[i]);
      if (f.isFile()) {
        if (!matches(f.getName(), binToUse) && !matches(f.getName(), csvToUse)) {
          f = null;
        }
        if (f != null) {
          String fileName = f.getBaseName();
          // A base name already listed is shown with its extension.
          if (addedNames.contains(fileName)) {
            if (f.getExtension() != null) {
              fileName = f.getName();
            }
          }
          addedNames.add( (Object) fileName);
          // Row layout: catalog, schema, table name, type, then the same name again at index 4.
          // The last five entries are null.
          Object[] row = new Object[10];
          row[0] = catalog;
          row[1] = schema;
          row[2] = fileName;
          row[3] = tableType;
          row[4] = fileName;
          row[5] = null;
          row[6] = null;
          row[7] = null;
          row[8] = null;
          row[9] = null;
          v.add((Object) row);
        }
      }
      else if (f.isDirectory()) {
      }
    }
  }

  /**
   * Finds the file for an exact table name. The data extension is tried first, and the CSV file is
   * taken only when the data file is missing and the CSV file exists. Otherwise the data-extension
   * file is returned even if missing, so callers test isFile.
   */
  private static VirtualFile findTableFile(TextDatabaseMetaData dmd,
                                          String catalog,
                                          String schema,
                                          String tableNamePattern) throws SQLException {
    VirtualFile sourceDir = dmd.getDirectory(catalog, schema);
    if (sourceDir.isDirectory()) {

    }

    // resolve joins the directory, the name and the extension into one file reference without
    // checking that it exists.
    VirtualFile file = sourceDir.resolve(tableNamePattern,
                                                       dmd.getFileExtension());
    if (!file.exists()) {
      VirtualFile csv = sourceDir.resolve(tableNamePattern,
                                                        dmd.getCsvFileExtension());
      if (csv.exists()) {
        file = csv;
      }
    }
    return file;
  }

  /**
   * Walks sourceDir depth-first and records every subdirectory whose upper-cased path matches the
   * pattern. The file goes into listFiles and its schema name into listSchemaNames, in the same
   * order.
   */
  private final static void collectDirectories(ObjectList listFiles,
                                               ObjectList listSchemaNames,
                                               String currentDirectoryPrefix,
                                               VirtualFile sourceDir,
                                               String tableNamePattern, String enc8bit) throws SQLException {
    String[] list = listDirectories(sourceDir);
    if (list == null) {
      return;
    }
    for (int i = 0; i < list.length; i++) {
      VirtualFile f = sourceDir.child(list[i]);
      if (f.isDirectory()) {
        // Schema names are upper-cased and joined with '/'. Example: the directories sales/east
        // give the names "SALES" and "SALES/EAST".
        String d = f.getName().
            toUpperCase();
        if (null != currentDirectoryPrefix) {
          d = currentDirectoryPrefix + '/' + d;
        }
        if (matches(d, tableNamePattern)) {
          listFiles.add(f);
          listSchemaNames.add( (Object) d);
        }
        // Recursion happens whether or not this directory matched, so a pattern can match a nested
        // path such as "SALES/EAST" while skipping "SALES".
        collectDirectories(listFiles, listSchemaNames, d, f,
                           tableNamePattern, enc8bit);
      }
    }
  }

  /**
   * Builds getTables rows. File tables are added when types is null or contains "TABLE". In-memory
   * tables are added as VIEW rows when types is null or contains "VIEW".
   */
  private final static ObjectList buildTableList(TextDatabaseMetaData dmd,
                                         String catalog,
                                         String schemaPattern,
                                         String tableNamePattern,
                                         String[] types, String enc8bit) throws SQLException {
    ObjectList v = new ObjectList(40);
    // The TABLE block follows the same layout as buildColumnInfo: root files only when the empty
    // schema matches, then files in matching subdirectories when the schema pattern is non-empty.
    if (types == null || ArrayUtil.indexOf((Object[]) types, (Object) "TABLE") >= 0) {
      VirtualFile sourceDir = dmd.getDirectory(catalog, null);
      if (sourceDir.isDirectory()) {
        String schemaName = "";
        if (matches(schemaName, schemaPattern)) {
          addFileRows(dmd, v, sourceDir, catalog, null, tableNamePattern,
                      "TABLE", enc8bit);
        }

        if (schemaPattern != null && schemaPattern.length() > 0) {
          ObjectList listFiles = new ObjectList(10), listSchemaNames = new ObjectList(10);
          collectDirectories(listFiles, listSchemaNames, null, sourceDir, schemaPattern, enc8bit);
          for (int i = 0; i < listFiles.size(); ++i) {
            String schemaName2 = (String) listSchemaNames.get(i);
            addFileRows(dmd, v, (VirtualFile) listFiles.get(i), catalog, schemaName2,
                        tableNamePattern, "TABLE", enc8bit);
          }
        }
      }
    }

    // View rows always carry a null schema, whatever schema pattern was asked for.
    if (types == null || ArrayUtil.indexOf((Object[]) types, (Object) "VIEW") >= 0) {
      dmd.addCachedTables(8, v, catalog, null, tableNamePattern, null, enc8bit);
    }

    return v;
  }

  /**
   * Adds rows of kind for the in-memory tables whose names match tableNamePattern: 1 getColumns
   * rows of the columns matching columnNamePattern, 2 getColumnPrivileges rows of them.
   */
  private void addCachedMetaData(int kind, ObjectList v, String catalog, String schema,
                                 String tableNamePattern, String columnNamePattern) throws SQLException {
    for (String name : schemaCache.memoryTables()) {
      Object definition = schemaCache.lookup(name);
      if (!matches(name, tableNamePattern) || !(definition instanceof CsvTableInfo)
          || ((CsvTableInfo) definition).columns == null) {
        continue;
      }
      ColumnValue[] columns = ((CsvTableInfo) definition).columns;
      for (int i = 0; i < columns.length; i++) {
        if (!matches(columns[i].getName(), columnNamePattern)) {
          continue;
        }
        if (kind == 1) {
          // The reported size is the column precision when it is positive, and otherwise the
          // column length.
          int size = columns[i].precision > 0 ? columns[i].precision : columns[i].getLength();
          // The ordinal is i + 1 over all columns of the table, so a column keeps its position
          // even when earlier columns were filtered out by the pattern.
          v.add((Object) columnRow(catalog, schema, name, columns[i], size, i + 1));
        } else {
          // Every kind other than 1 yields a privilege row. Grantor and grantee are null, the
          // privilege is always SELECT and grantable is always NO.
          v.add((Object) new Object[] {catalog, schema, name, columns[i].getName(), null, null, "SELECT", "NO"});
        }
      }
    }
  }

  /**
   * Adds getTables rows, of type VIEW, for the in-memory tables whose names match
   * tableNamePattern.
   */
  private void addCachedTables(int kind, ObjectList v, String catalog, String schema,
                               String tableNamePattern, String remarks, String enc) {
    // These rows use the same 10-entry layout as addFileRows, so file tables and views can be
    // sorted together in one list.
    for (String name : schemaCache.memoryTables()) {
      if (matches(name, tableNamePattern)) {
        v.add((Object) new Object[] {catalog, schema, name, "VIEW", name, null, null, null, null, null});
      }
    }
  }

  /**
   * Normalizes the catalog, schema pattern and table pattern, builds the list, then sorts it on
   * the given row positions using the connection charset. The remarks argument is passed along as
   * the charset parameter of buildTableList.
   */
  @Override
  protected ObjectList getTables(String catalog, String schemaPattern,
                               String tableNamePattern,
                               String[] types, String remarks) throws
      SQLException {
    catalog = normalize(catalog);
    schemaPattern = normalize(schemaPattern);
    tableNamePattern = normalize(tableNamePattern);

    ObjectList v = buildTableList(this, catalog, schemaPattern,
                               tableNamePattern,
                               types, remarks);
    v.sort(new int[] {3, 1, 2}, getCharset());

    return v;
  }

  @Override
  protected ObjectList getColumnInfo(String catalog,
                                    String schemaPattern,
                                    String tableNamePattern,
                                    String columnNamePattern) throws
      SQLException {
    catalog = normalize(catalog);
    schemaPattern = normalize(schemaPattern);
    tableNamePattern = normalize(tableNamePattern);

    // The connection's permission, connection info and charset are passed down. The column name
    // pattern goes through as given, without normalize.
    ObjectList v = buildColumnInfo(this, catalog, schemaPattern, tableNamePattern, columnNamePattern,
                                getAccessPermission(), getConnectionInfo(), getCharset());
    v.sort(new int[] {1, 2, 16}, getCharset());

    return v;
  }

  /**
   * Looks up one table file by exact name and adds addFileMetaData kind 2 rows for it. When the
   * empty schema matches, it also adds kind 2 rows for matching in-memory tables, with remarks
   * used as their column pattern.
   */
  @Override
  protected ObjectList getPrimaryKeys(String catalog, String schema,
                                    String table,
                                    String remarks) throws
      SQLException {
    catalog = normalize(catalog);
    schema = normalize(schema);
    table = normalize(table);

    ObjectList v = new ObjectList(40);
    // findTableFile may return a missing data-extension file. The isFile check makes a missing
    // table add no file rows.
    VirtualFile f = findTableFile(this, catalog, schema, table);
    if (f.isFile()) {
      AbstractConnection.addFileMetaData(2, v, this, f, catalog, schema, f.getBaseName(), remarks);
    }
    if (matches("", schema)) {
      addCachedMetaData(2, v, catalog, schema, table, remarks);
    }

    v.sort(new int[] {2, 6}, getCharset());
    return v;
  }

  /**
   * Returns a fixed list of 18 type rows. Each row has 18 entries in the getTypeInfo column order
   * of java.sql.DatabaseMetaData, and the type codes in entry 1 are java.sql.Types values.
   */
  @Override
  protected ObjectList getTypeInfo() throws SQLException {
    ObjectList v = new ObjectList(14);
    {
      // Entries in order: name, type code, precision, literal prefix and suffix, create params,
      // nullable, case sensitive, searchable, unsigned, fixed scale, auto-increment, local name,
      // min and max scale, then three nulls. The row is added to the list before it is filled,
      // which works because the list holds the same array.
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "BIT";
      row[1] = new Short( (short) -7);
      row[2] = StringUtil.toInteger(1);
      row[3] = null;
      row[4] = null;
      row[5] = null;
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.FALSE;
      row[8] = new Short( (short) 2);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Bit";
      row[13] = new Short( (short) 0);
      row[14] = new Short( (short) 0);
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "BOOLEAN";
      row[1] = new Short( (short) 16);
      row[2] = StringUtil.toInteger(1);
      row[3] = null;
      row[4] = null;
      row[5] = null;
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.FALSE;
      row[8] = new Short( (short) 2);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Boolean";
      row[13] = new Short( (short) 0);
      row[14] = new Short( (short) 0);
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "BLOB";
      row[1] = new Short( (short) 2004);
      row[2] = StringUtil.toInteger(Integer.MAX_VALUE);
      row[3] = null;
      row[4] = null;
      row[5] = null;
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.TRUE;
      row[8] = new Short( (short) 0);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Binary Large Object";
      row[13] = null;
      row[14] = null;
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "JAVA_OBJECT";
      row[1] = new Short( (short) 2000);
      row[2] = StringUtil.toInteger(Integer.MAX_VALUE);
      row[3] = null;
      row[4] = null;
      row[5] = null;
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.TRUE;
      row[8] = new Short( (short) 0);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Java Serializable Object";
      row[13] = null;
      row[14] = null;
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "CLOB";
      row[1] = new Short( (short) 2005);
      row[2] = StringUtil.toInteger(Integer.MAX_VALUE);
      row[3] = "'";
      row[4] = "'";
      row[5] = null;
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.TRUE;
      row[8] = new Short( (short) 3);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Character Large Object";
      row[13] = null;
      row[14] = null;
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "CHAR";
      row[1] = new Short( (short) 1);
      row[2] = StringUtil.toInteger(254);
      row[3] = "'";
      row[4] = "'";
      row[5] = "max length";
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.TRUE;
      row[8] = new Short( (short) 3);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Character column with fixed width n";
      row[13] = null;
      row[14] = null;
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "VARCHAR";
      row[1] = new Short( (short) 12);
      row[2] = StringUtil.toInteger(254);
      row[3] = "'";
      row[4] = "'";
      row[5] = "prefer length";
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.TRUE;
      row[8] = new Short( (short) 3);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Character column of width n";
      row[13] = null;
      row[14] = null;
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "REAL";
      // REAL and FLOAT both report code 8, the java.sql.Types value for DOUBLE, with precision 15.
      row[1] = new Short( (short) 8);
      row[2] = StringUtil.toInteger(15);
      row[3] = null;
      row[4] = null;
      row[5] = null;
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.FALSE;
      row[8] = new Short( (short) 2);
      row[9] = Boolean.FALSE;
      row[10] = Boolean.FALSE;
      row[11] = Boolean.FALSE;
      row[12] = "Real";
      row[13] = null;
      row[14] = null;
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "FLOAT";
      row[1] = new Short( (short) 8);
      row[2] = StringUtil.toInteger(15);
      row[3] = null;
      row[4] = null;
      row[5] = null;
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.FALSE;
      row[8] = new Short( (short) 2);
      row[9] = Boolean.FALSE;
      row[10] = Boolean.FALSE;
      row[11] = Boolean.FALSE;
      row[12] = "Float";
      row[13] = null;
      row[14] = null;
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "NUMERIC";
      row[1] = new Short( (short) 2);
      row[2] = StringUtil.toInteger(18);
      row[3] = null;
      row[4] = null;
      row[5] = "precision,scale";
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.FALSE;
      row[8] = new Short( (short) 2);
      row[9] = Boolean.FALSE;
      row[10] = Boolean.FALSE;
      row[11] = Boolean.FALSE;
      row[12] = "Numeric column of width n with d decimal places";
      row[13] = new Short( (short) 0);
      row[14] = new Short( (short) 18);
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "DECIMAL";
      row[1] = new Short( (short) 3);
      row[2] = StringUtil.toInteger(18);
      row[3] = null;
      row[4] = null;
      row[5] = "precision,scale";
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.FALSE;
      row[8] = new Short( (short) 2);
      row[9] = Boolean.FALSE;
      row[10] = Boolean.FALSE;
      row[11] = Boolean.FALSE;
      row[12] = "Floating numeric column of  width n with d decimal places";
      row[13] = new Short( (short) 0);
      row[14] = new Short( (short) 18);
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "INTEGER";
      row[1] = new Short( (short) 4);
      row[2] = StringUtil.toInteger(10);
      row[3] = null;
      row[4] = null;
      row[5] = null;
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.FALSE;
      row[8] = new Short( (short) 2);
      row[9] = Boolean.FALSE;
      row[10] = Boolean.FALSE;
      row[11] = Boolean.FALSE;
      row[12] = "Integer";
      row[13] = new Short( (short) 0);
      row[14] = new Short( (short) 0);
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "DATE";
      row[1] = new Short( (short) 91);
      row[2] = StringUtil.toInteger(10);
      row[3] = "{";
      row[4] = "}";
      row[5] = null;
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.FALSE;
      row[8] = new Short( (short) 2);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Date";
      row[13] = null;
      row[14] = null;
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "TIME";
      row[1] = new Short( (short) 92);
      row[2] = StringUtil.toInteger(10);
      row[3] = "{";
      row[4] = "}";
      row[5] = null;
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.FALSE;
      row[8] = new Short( (short) 2);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Time";
      row[13] = null;
      row[14] = null;
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "TIMESTAMP";
      row[1] = new Short( (short) 93);
      row[2] = StringUtil.toInteger(19);
      row[3] = "{";
      row[4] = "}";
      row[5] = null;
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.FALSE;
      row[8] = new Short( (short) 2);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Timestamp";
      row[13] = new Short( (short) 0);
      row[14] = new Short( (short) 0);
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "LONGVARBINARY";
      row[1] = new Short( (short) -4);
      row[2] = StringUtil.toInteger(Integer.MAX_VALUE);
      row[3] = null;
      row[4] = null;
      row[5] = null;
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.TRUE;
      row[8] = new Short( (short) 0);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Binary Large Object";
      row[13] = null;
      row[14] = null;
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "VARBINARY";
      row[1] = new Short( (short) -3);
      row[2] = StringUtil.toInteger(254);
      row[3] = "'";
      row[4] = "'";
      row[5] = "prefer length";
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.TRUE;
      row[8] = new Short( (short) 3);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Binary column of width n";
      row[13] = null;
      row[14] = null;
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    {
      Object[] row = new Object[18];
      v.add((Object) row);
      row[0] = "BINARY";
      row[1] = new Short( (short) -2);
      row[2] = StringUtil.toInteger(254);
      row[3] = "'";
      row[4] = "'";
      row[5] = "prefer length";
      row[6] = StringUtil.toInteger(1);
      row[7] = Boolean.TRUE;
      row[8] = new Short( (short) 3);
      row[9] = null;
      row[10] = Boolean.FALSE;
      row[11] = null;
      row[12] = "Binary column of width n";
      row[13] = null;
      row[14] = null;
      row[15] = null;
      row[16] = null;
      row[17] = null;
    }

    return v;
  }

  /**
   * Builds rows with buildFileMetaData kind 3 for the file found by exact name. It then overwrites
   * the first three entries of each row with the normalized catalog, schema and table, so every
   * row shows the names that were asked for. The two boolean parameters are not read.
   */
  @Override
  protected ObjectList getColumnPrivileges(String catalog, String schema,
                                         String table,
                                         boolean columnNamePattern,
                                         boolean remarks) throws
      SQLException {
    catalog = normalize(catalog);
    schema = normalize(schema);
    table = normalize(table);

    ObjectList v = AbstractConnection.buildFileMetaData(3, false, this,
                               findTableFile(this, catalog, schema, table),
                               catalog, schema, table);
    for (int i = 0; i < v.size(); ++i) {
      Object[] row = (Object[]) v.get(i);
      row[0] = catalog;
      row[1] = schema;
      row[2] = table;
    }
    v.sort(new int[] {3, 6, 5, 7}, getCharset());

    return v;
  }

  @Override
  protected ObjectList getExportedKeys(String catalog, String schema,
                                      String table) throws SQLException {
    return new ObjectList(0);
  }

  /**
   * Picks row-identifying columns from the getTablePrivileges rows, whose fourth entry holds a
   * column name. If that list is empty, it falls back to getRowIdColumn, and a null result gives
   * an empty list.
   */
  @Override
  protected ObjectList getBestRowIdentifier(String catalog, String schema,
                                           String table, int scope,
                                           boolean nullable) throws
      SQLException {
    ObjectList tableMetaData = getTablePrivileges(catalog, schema, table);

    ObjectList v = new ObjectList();
    if (tableMetaData.size() == 0) {
      Object[] row = getRowIdColumn(catalog, schema, table);
      if (row != null) {
        v.add( (Object) row);
      }
    }
    else {
      for (int i = 0; i < tableMetaData.size(); ++i) {
        Object[] md = (Object[]) tableMetaData.get(i);
        // Every listed column is used when there are at most two rows. With three or more, only
        // "_rowid_" is used. Example: rows a, b and _rowid_ give only the _rowid_ row, while rows
        // a and b give both.
        if (tableMetaData.size() <= 2 || "_rowid_".equals(md[3])) {
          Object[] row = new Object[8];
          row[1] = md[3];
          // Entries 0 and 7 are the scope and pseudo-column codes of DatabaseMetaData. For
          // "_rowid_" that is 0 (temporary) and 2 (pseudo); any other column gets 1 (transaction)
          // and 1 (not pseudo).
          if ("_rowid_".equals(row[1])) {
            row[0] = new Short( (short) 0);
            row[7] = new Short( (short) 2);
          }
          else {
            row[0] = new Short( (short) 1);
            row[7] = new Short( (short) 1);
          }

          ObjectList colInfo = getColumnInfo(catalog, schema,
                                           table, (String) row[1]);
          // A row is kept only when the column lookup returns exactly one match. Entries 4 to 8 of
          // that match are copied into the data type, type name, size, buffer length and decimal
          // digits slots.
          if (colInfo.size() == 1) {
            Object[] info = (Object[]) colInfo.get(0);
            row[2] = info[4];
            row[3] = info[5];
            row[4] = info[6];
            row[5] = info[7];
            row[6] = info[8];
            v.add( (Object) row);
          }
        }
      }
    }
    return v;
  }

  @Override
  protected ObjectList getProcedures(String catalog, String schemaPattern,
                                    String procedureNamePattern) throws
      SQLException {
    return new ObjectList(0);
  }

  /**
   * Builds buildFileMetaData kind 4 rows for the file found by exact name. It overwrites catalog,
   * schema and table with the normalized arguments, then sorts on one position.
   */
  @Override
  protected ObjectList getTablePrivileges(String catalog, String schema,
                                         String table) throws SQLException {
    catalog = normalize(catalog);
    schema = normalize(schema);
    table = normalize(table);

    ObjectList v = AbstractConnection.buildFileMetaData(4, true, this,
                               findTableFile(this, catalog, schema, table),
                               catalog, schema, table);
    for (int i = 0; i < v.size(); ++i) {
      Object[] row = (Object[]) v.get(i);
      row[0] = catalog;
      row[1] = schema;
      row[2] = table;
    }
    v.sort(new int[] {3}, getCharset());
    return v;
  }

  @Override
  protected ObjectList getIndexInfo(String catalog, String schema,
                                   String table) throws SQLException {
    return new ObjectList(0);
  }

  @Override
  protected ObjectList getProcedureColumns(String catalog, String schemaPattern,
                                          String procedureNamePattern) throws
      SQLException {
    return new ObjectList(0);
  }

  @Override
  protected ObjectList getCrossReference(String primaryCatalog,
                                        String primarySchema,
                                        String primaryTable,
                                        String foreignCatalog,
                                        String foreignSchema,
                                        String foreignTable) throws
      SQLException {
    return new ObjectList(0);
  }

  @Override
  protected ObjectList getUDTs(String catalog, String schemaPattern,
                              String typeNamePattern, int[] types) throws
      SQLException {
    return new ObjectList(0);
  }

  /**
   * Always throws, so every ALTER TABLE is refused.
   */
  @Override
  protected int alterTable(TableName table,
                                 ParsedStatement stmt) throws SQLException {
    throw SQLState.SQLException(
        "Acme Text (CSV) doesn't support ALTER TABLE statement now. If you need that function, please let us know.",
        393216);
  }

  /**
   * Maps a table name to an existing file and throws when no file exists. A name equal to either
   * extension, with a schema, is read as a file name with that extension.
   */
  @Override
  protected VirtualFile resolveTableName(TableName table) throws
      SQLException {
    String ext = null;
    // Example: "orders.csv" parsed as schema "orders" and table "csv" becomes table "orders.csv"
    // with no schema. It is then resolved with the CSV extension. The comparisons ignore case, and
    // a null data extension never matches.
    if (table.getSchema() != null && (table.getName().equalsIgnoreCase(fileExtension) || table.getName().equalsIgnoreCase(csvFileExtension))) {
      ext = table.getName();
      table.setName(table.getSchema() + "." + table.getName());
      table.setSchema(null);
    }
    VirtualFile file = ext == null ? resolveTableFile(table) :
        resolveTableByExtension(table,
                                ext.equalsIgnoreCase(csvFileExtension));
    if (!file.exists()) {
      throw SQLState.SQLException("Table " + file + " doesn't exist.",
                                  212992);
    }
    return file;
  }

  /**
   * CSV settings are passed when the file's extension equals the CSV extension (ignoring case), or
   * when the connection mode is 6. Otherwise null is passed. A file with no extension gets null
   * unless the mode is 6.
   */
  @Override
  protected TableCursor openTable(SessionHandle handle, VirtualFile file,
                               TableName table,
                               int sessionId,
                               int permission, boolean force) throws
      SQLException {
    return TextTable.openTable(handle, file,
                               (getCsvFileExtension().equalsIgnoreCase(
                                   file.getExtension()) ||
                                this.getConnectionInfo().mode ==
                                6) ? getCsvOptions() :
                               null, this,
                               table,
                               sessionId,
                               getAccessPermission(), getConnectionInfo(), permission, force
                               );
  }

  @Override
  protected TableCursor createCursor(SqlConnection connection,
                                  String tableName, int handle, int permission,
                                  boolean fullScan) throws SQLException {
    return new TextTable( connection,
                         tableName, handle, getAccessPermission(),
                         getConnectionInfo(),
                         permission, fullScan);
  }

  /**
   * Resolves the table under the connection root, with the CSV extension when bCsv is set and with
   * the data extension otherwise.
   */
  private VirtualFile resolveTableByExtension(TableName table,
                                             boolean bCsv) throws SQLException {
    VirtualFile file = AbstractConnection.resolveFile(this,
        getConnectionInfo().root,
        table,
                                          bCsv ? getCsvFileExtension() : getFileExtension(),
                                          true);
    return file;
  }

  /**
   * The extension tried first depends on the mode: the CSV one for mode 6, the data one otherwise.
   * The other extension is used only when the first file's key is not in the schema cache and the
   * other one is cached, or when it exists on disk while the first does not.
   */
  private VirtualFile resolveTableFile(TableName table) throws SQLException {
    VirtualFile fileToFind = resolveTableByExtension(table,
                                                        getConnectionInfo().mode ==
                                                        6);
    String fileNameNoExt = TextSharedTable.tableKey(fileToFind, getAccessPermission());
    // Example in a mode other than 6: only orders.csv exists on disk and neither key is cached.
    // orders.bin is not a file and orders.csv is, so the CSV file is returned. If both exist, the
    // first stays.
    if (schemaCache.lookup(fileNameNoExt) == null) {
      VirtualFile otherFile = resolveTableByExtension(table,
                                           getConnectionInfo().mode !=
                                           6);
      String fileNameNoExt2 = TextSharedTable.tableKey(otherFile, getAccessPermission());
      if (schemaCache.lookup(fileNameNoExt2) != null ||
          (otherFile.isFile() && !fileToFind.isFile())) {
        // found the file with another extension
        fileToFind = otherFile;
      }
    }

    return fileToFind;
  }

  /**
   * Creates a table file from column definitions. Columns named after _CSV_ options are not
   * created as columns; they set per-table CSV settings and are removed from the list. When the
   * new table reports rows, the constraint SQL is run as well.
   */
  @Override
  protected int createTable(boolean temporary, TableName table, ObjectList columns,
                                   ObjectList[] constraints) throws SQLException {
    // When the schema names no existing subdirectory of the root, it is folded into the table
    // name. Example: "orders"."csv" with no orders directory becomes table "orders.csv".
    if (table.getSchema() != null) {
      if (!this.getConnectionInfo().root.child(table.getSchema()).isDirectory()) {
        table.setName(table.getSchema() + "." + table.getName());
        table.setSchema(null);
      }
    }
    CsvSettings options = null;
    // Settings are created up front unless the mode is 4 and the name lacks the CSV extension. Any
    // _CSV_ option column also creates them. Non-null settings later select the CSV extension.
    if (getConnectionInfo().mode != 4 ||
        table.getName().toLowerCase().endsWith("." + getCsvFileExtension().toLowerCase())) {
      options = new CsvSettings(csvOptions);
    }
    // Set once a _CSV_Quoter column has been handled. Because the loop runs backwards, this is
    // true at the separator only if the quoter column was declared after it.
    boolean quoteChar = false;
    // The loop runs from the end so that remove(i) shifts only elements already visited. A forward
    // loop would skip the column right after each removed one.
    for (int i = columns.size() - 1; i >= 0; --i) {
      ColumnDefinition md = (ColumnDefinition) columns.get(i);
      if ("_CSV_Separator".equalsIgnoreCase(md.getName())) {
        if (options == null) {
          options = new CsvSettings(csvOptions);
        }
        if (md.getDefaultValue() instanceof String && ((String) md.getDefaultValue()).length() > 0) {
          String sep = (String) md.getDefaultValue();
          sep = StringUtil.newString(EscapeUtil.unescape(sep.toCharArray()));
          options.separator = StringUtil.encode(sep, getCharset());
          // A quoter is kept only for a single ',' or ';' after an explicit _CSV_Quoter.
          if (options.separator.length == 1 && (options.separator[0] == ',' || options.separator[0] == ';') && quoteChar) {
            ;
          }
          else {
            options.commentChar = null;
          }
        }
        else if (md.getDefaultValue() == null) {
          // A default that is neither a non-empty string nor null leaves the separator as it was.
          // A null default sets the separator to null.
          options.separator = null;
        }
        columns.remove(i);
      }
      else if ("_CSV_EOL".equalsIgnoreCase(md.getName())) {
        if (options == null) {
          options = new CsvSettings(csvOptions);
        }
        if (md.getDefaultValue() instanceof String && ((String) md.getDefaultValue()).length() > 0) {
          String eol = (String) md.getDefaultValue();
          eol = StringUtil.newString(EscapeUtil.unescape(eol.toCharArray()));
          byte[] endings = StringUtil.encode(eol, getCharset());

          // As in the constructor, only line endings of one or two encoded bytes replace
          // quoteChars.
          if (endings.length < 3) {
            options.quoteChars = endings;
          }
        }
        columns.remove(i);
      }
      else if ("_CSV_Quoter".equalsIgnoreCase(md.getName())) {
        if (options == null) {
          options = new CsvSettings(csvOptions);
        }
        if (md.getDefaultValue() instanceof String) {
          if ( ( (String) md.getDefaultValue()).length() > 0) {
            String quoter = (String) md.getDefaultValue();
            quoter = StringUtil.newString(EscapeUtil.unescape(quoter.toCharArray()));
            // The cast keeps only the low 8 bits of the first character. An empty default removes
            // the quoter. A non-string default does nothing, and the column is still removed.
            options.commentChar = new Byte( (byte) quoter.charAt(0));
          }
          else {
            options.commentChar = null;
          }
          quoteChar = true;
        }
        columns.remove(i);
      }
      else if ("_CSV_Header".equalsIgnoreCase(md.getName())) {
        if (options == null) {
          options = new CsvSettings(csvOptions);
        }
        if (md.getDefaultValue() instanceof Boolean) {
          options.hasHeader = (Boolean) md.getDefaultValue();
        }
        columns.remove(i);
      }
      else if ("_CSV_Comment".equalsIgnoreCase(md.getName())) {
        if (options == null) {
          options = new CsvSettings(csvOptions);
        }
        // An Integer default becomes its decimal text, so parseCsvComment takes it as a count of
        // line endings.
        if (md.getDefaultValue() instanceof String || md.getDefaultValue() instanceof Integer) {
          parseCsvComment(options, md.getDefaultValue().toString(),
                          getCharset());
        }
        columns.remove(i);
      }
      else if ("_CSV_ColumnCount4EmptyFile".equalsIgnoreCase(md.getName())) {
        if (options == null) {
          options = new CsvSettings(csvOptions);
        }
        if (md.getDefaultValue() instanceof Integer) {
          final int columnCount = ( (Integer) md.getDefaultValue()).intValue();
          if (columnCount > 0 && columnCount <= 4096) {
            options.maxLineLength = columnCount;
          }
        }
        columns.remove(i);
      }
    }
    // The file name is resolved here with the CSV extension exactly when settings exist, and the
    // remaining columns define the table.
    int rowCount = TextTable.createTableFromRecords(temporary,
                                                    resolveTableByExtension(
        table, options != null),
                                                    options,
                                                    columns,
                                                    getAccessPermission(), getConnectionInfo(), this);
    // Constraint SQL runs only when the create step returned a positive count, and its update
    // count is added to the result.
    if (rowCount > 0) {
      String sql = ConstraintSql.build(table, constraints);
      if (sql != null) {
        Statement stmt = createStatement();
        try {
          rowCount += stmt.executeUpdate(sql);
        }
        finally {
          stmt.close();
        }
      }
    }

    return rowCount;
  }

  /**
   * Same schema folding as createTable. Here the settings object only decides the extension:
   * non-null picks the CSV one. It is not passed to createTableFromStream.
   */
  @Override
  protected int importTable(boolean append, TableName table,
                                  InputStream source) throws SQLException {
    if (table.getSchema() != null) {
      if (!this.getConnectionInfo().root.child(table.getSchema()).isDirectory()) {
        table.setName(table.getSchema() + "." + table.getName());
        table.setSchema(null);
      }
    }

    CsvSettings options = null;
    if (getConnectionInfo().mode != 4 ||
        table.getName().toLowerCase().endsWith("." + getCsvFileExtension().toLowerCase())) {
      options = new CsvSettings(csvOptions);
    }
    return TextTable.createTableFromStream(append,
                                           resolveTableByExtension(
        table, options != null),
                                           source,
                                           getAccessPermission(), getConnectionInfo(), this);
  }

  /**
   * A file name known to the static SchemaCache check is dropped from the in-memory cache instead
   * of from disk.
   */
  @Override
  protected int dropTable(boolean ifExists, TableName table) throws SQLException {
    VirtualFile file = resolveTableFile(table);

    if (SchemaCache.isCached(file.getName())) {
      return schemaCache.drop(ifExists, file.getName());
    }

    return TextTable.dropTable(ifExists, file,
                               getCsvFileExtension().equalsIgnoreCase(
        file.getExtension()) ? getCsvOptions() : null,
                               this,
                               getAccessPermission(), getConnectionInfo()
                               );
  }

  /**
   * Resolves the table file and hands it to TextSharedTable.truncateTable, with the CSV settings
   * for CSV-extension files.
   */
  @Override
  protected int updateStatistics(boolean ifExists, TableName table) throws
      SQLException {
    VirtualFile file = resolveTableFile(table);
    return TextSharedTable.truncateTable(ifExists, file,
                                    getCsvFileExtension().equalsIgnoreCase(
        file.getExtension()) ? getCsvOptions() : null,
                                    this,
                                    getAccessPermission(), getConnectionInfo(),
                                    getCharset());
  }

  /**
   * Opens a cursor on the table, passes it as a TextTable to TextIndexTool.analyze, and releases
   * it in finally whether analysis succeeds or throws.
   */
  @Override
  protected int analyzeTable(boolean ifExists,
                             TableName table,
                             String property, boolean parseDataFile, StorageOption[] storageSpec)
      throws SQLException {
    TableCursor tdds = null;
    try {
      tdds = this.openCursor(3, table, 3, 0, false);
      return TextIndexTool.analyze(ifExists, (TextTable) tdds,
                 property, parseDataFile, storageSpec, getAccessPermission(), getConnectionInfo());
    } finally {
      Cursors.release(tdds, -1);
    }
  }

  /**
   * CSV-extension files return 0 straight away without touching indexes. Any file that gets past
   * that check has another extension, so the settings passed below are always null.
   */
  @Override
  protected int dropIndex(boolean ifExists, TableName table, String index,
                                 ObjectList columns) throws SQLException {
    VirtualFile file = resolveTableFile(table);
    if (getCsvFileExtension().equalsIgnoreCase(file.getExtension())) {
      return 0;
    }

    return TextSharedTable.dropIndex(file,
                                getCsvFileExtension().equalsIgnoreCase(
        file.getExtension()) ?
                                getCsvOptions() : null,
                                this,
                                ifExists, index,
                                columns,
                                getAccessPermission(), getConnectionInfo(), getCharset()
                                );
  }

  /**
   * Opens a cursor, rebuilds its indexes through TextIndexTool.reindex, and releases the cursor in
   * finally.
   */
  @Override
  protected int reindex(TableName table, ObjectList columns) throws SQLException {
    TableCursor handle = null;
    try {
      handle = openCursor(142, table, 3, 0, false);
      return TextIndexTool.reindex( ( (TextTable) handle).getHandle(),
                 handle.getName(),
                 columns, 3, getAccessPermission(), getConnectionInfo()
      );
    } catch (SQLException ex) {
      // Any SQLException is wrapped in a new one whose message adds the original text. The
      // original is chained with setNextException so callers can still reach it.
      SQLException e = SQLState.SQLException("Failed to reindex file for " +
                                             ex.
                                             getMessage(),
                                             393216);
      e.setNextException(ex);
      throw e;
    } finally {
      Cursors.release(handle, -1);
    }
  }

  /**
   * Resolves the table file and passes it to TextTable.packTable, with the CSV settings for
   * CSV-extension files and null otherwise.
   */
  @Override
  protected int packTable(boolean async, TableName table) throws SQLException {
    VirtualFile file = resolveTableFile(table);
    return TextTable.packTable(async, file,
                               getCsvFileExtension().equalsIgnoreCase(
        file.getExtension()) ? getCsvOptions() : null,
                               this, getAccessPermission(), getConnectionInfo(),
                               getCharset());
  }
}
