/*
 * Exposes a directory of files as a SQL database: each table is one file carrying either the
 * binary extension (default "BIN") or the CSV extension (default "CSV"), and subdirectories act as
 * schemas. The constructor applies extension and CSV-format overrides from the connection
 * properties, resolves the default directory, and can then run DDL taken from a schema file.
 * Metadata methods walk the default directory and its subdirectories, build rows as Object arrays
 * in ObjectLists, and sort them. Table operations resolve the file through findTableFile and hand
 * it to TextTable or IndexTable, passing the shared CsvFormat only when that file has the CSV
 * extension.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileAccessBase;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DateUtil;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.IntObjectMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.AbstractResultSet;
import com.valsalia.sql.AbstractRowSet;
import com.valsalia.sql.AbstractRowProcessor;
import com.valsalia.sql.AbstractStatement;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.IndexInfo;
import com.valsalia.sql.ReferenceList;
import com.valsalia.sql.Table;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.TransactionManager;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TransactionCallback;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

/**
 * The connection for txt and csv files: each text file is a table.
 */
final public class TextConnection extends BaseConnection {
  /**
   * Extension of binary-layout table files. The "fileExtension" property replaces it unless that
   * property is exactly ".". Most comparisons against it ignore case.
   */
  private String binExtension = "BIN";
  /**
   * Extension of CSV table files. The "csvfileExtension" property overrides it under the same rule
   * as the binary extension.
   */
  private String csvExtension = "CSV";
  /**
   * Connection-wide CSV format: separator ',', quoter '"', no header line. The constructor changes
   * this instance in place. createIndexes copies it before applying per-table overrides, so a
   * CREATE TABLE never alters the connection default.
   */
  private CsvFormat csvFormat = new CsvFormat( (byte) ',', (byte) '"', false);

  protected String getBinExtension() {
    return binExtension;
  }

  protected String getCsvExtension() {
    return csvExtension;
  }

  /**
   * Returns the live field rather than a copy, so a caller that changes it changes the format
   * every later CSV table open on this connection receives.
   */
  protected CsvFormat getCsvFormat() {
    return csvFormat;
  }

  /**
   * The order of steps matters: properties first, then defaultDir and session, and the schema
   * files last. Both schema loaders resolve their file against defaultDir and run statements
   * through this connection, so they can only run once that state exists. A failing schema file
   * aborts construction with its SQLException.
   */
  public TextConnection(ConnectionConfig config, Properties info,
                        TransactionCallback transactionCallback) throws
      SQLException {
    super(config, info, transactionCallback);
    // Sets the debug flag on the caller's config object for every text connection, whatever value
    // it held before.
    config.debug = true;
    if (info != null) {
      String ext = null;
      // A property value of exactly "." counts as unset and keeps the default. Any other non-null
      // value replaces the extension, including an empty string.
      ext = info.getProperty("fileExtension");
      if (ext != null && !ext.equalsIgnoreCase("."))
        this.binExtension = ext;

      ext = info.getProperty("csvfileExtension");
      if (ext != null && !ext.equalsIgnoreCase("."))
        this.csvExtension = ext;

      String csv = null;
      csv = info.getProperty("_CSV_Separator");
      // Only the first character is used, and it is narrowed to a byte. A property of ";;" gives
      // ';', and a character above 255 keeps only its low eight bits. An empty value leaves the
      // separator unchanged.
      if (csv != null && csv.length() > 0) {
        csvFormat.separator = (byte) csv.charAt(0);
      }
      csv = info.getProperty("_CSV_Quoter");
      if (csv != null && csv.length() > 0) {
        csvFormat.quoter = (byte) csv.charAt(0);
      }

      // A missing "_CSV_Header" property means no header line. The property is read only when info
      // is non-null, so a null info also leaves hasHeader false.
      csvFormat.hasHeader =
          ConnectionConfig.getBooleanProperty(info, "_CSV_Header", false);
    }

    ConnectionConfig ci = getConnectionInfo();
    // Every metadata scan and table-file lookup in this class starts from this directory.
    ci.defaultDir = resolveDatabaseFile(config.basePath,
                                    getDatabaseType(), getRemoteClient());
    session = new ReferenceList(this);

    if (info != null) {
      String schemaFile = null;
      schemaFile = info.getProperty("schemaFile");
      if (schemaFile != null && schemaFile.length() > 0) {
        // The name is resolved against defaultDir inside executeSchemaFile, which throws if the
        // file is absent.
        executeSchemaFile(schemaFile);
      }
      String odbcSchemaFile = null;
      odbcSchemaFile = info.getProperty("odbcSchemaFile");
      // Runs after schemaFile when both properties are present. Its ini content is turned into SQL
      // by OpenAPI.loadSchemaIniFile and executed as a single update.
      if (odbcSchemaFile != null && odbcSchemaFile.length() > 0) {
        DbFile file = new DbFile(ci.defaultDir, odbcSchemaFile, null, true);
        if (!DbFile.isFileIn(file, getDatabaseType())) {
          // Same error code as a missing schemaFile, so callers cannot tell the two cases apart by
          // code.
          throw SQLState.SQLException("odbc schema file " + file +
                                      " doesn't exist.",
                                      258048);
        }

        String schemaSql = OpenAPI.loadSchemaIniFile(file.getFile().getPath());
        executeSql(schemaSql);
      }
    }
  }

  /**
   * execute schema inifile such like:
   * CREATE TABLE user (
   * userID         CHAR(4)  NOT NULL,
   * name           CHAR(20),
   * dob            DATE     NOT NULL,
   * sex            CHAR(1)  NOT NULL,
   * dept           CHAR(4)  NOT NULL,
   * rank           INTEGER  DEFAULT 0,
   * startDay       DATE     NOT NULL
   * );
   * CREATE INDEX personID_idx ON user (userId, name);
   * Lines starting with '#' or '*' are skipped.
   * @param schemaFile String
   * @throws SQLException
   */
  protected void executeSchemaFile(String schemaFile) throws SQLException {
    // The path is relative to defaultDir. A missing file is reported before any file is opened.
    DbFile file = new DbFile(getConnectionInfo().defaultDir, schemaFile, null,
                             true);
    if (!DbFile.isFileIn(file, getDatabaseType())) {
      throw SQLState.SQLException("Schema file " + file + " doesn't exist.",
                                  258048);
    }

    FileAccessBase fa = DbFile.openAccess(file, 6,
                                        getDatabaseType(), getConnectionInfo());
    // Byte offset into the file. It advances by the count that copyLines returns, so each call
    // resumes where the previous line ended.
    int offset = 0;
    ExpandableByteStream buf = new ExpandableByteStream(100);
    StringBuffer ddl;
    try {
      // Sized from the file length, so the buffer normally never grows. The long length is cast to
      // int.
      ddl = new StringBuffer( (int) fa.length());

      // The loop ends as soon as copyLines returns zero or less, which happens at end of file. A
      // file with no lines yields an empty DDL string.
      for (int count; (count = fa.copyLines(offset, buf)) > 0; ) {
        offset += count;
        // Each line is decoded with the connection charset. The reset on the next line is needed
        // because otherwise the buffer would keep earlier lines and each one would be appended
        // again.
        String line = buf.toString(getConnectionInfo().charSet);
        buf.reset();
        // Blank lines and lines whose very first character is '#' or '*' are dropped. An indented
        // "  # note" does not start with '#' and is kept.
        if (line != null && line.length() != 0 && !line.startsWith("#") &&
            !line.startsWith("*")) {
          // No separator is inserted between kept lines. The DDL receives exactly what copyLines
          // left in the buffer.
          ddl.append(line);
        }
      }
    }
    finally {
      // The file is closed in finally so its handle is released even when decoding or copying
      // throws. Execution happens only after the close.
      fa.close();
    }
    fa = null;
    // The whole file runs as one statement string. Several CREATE statements therefore depend on
    // executeUpdate accepting ';'-separated text.
    executeSql(ddl.toString());
  }

  /**
   * Runs one SQL string on a fresh statement with escape processing on. The statement is closed in
   * finally, and any SQLException reaches the caller after the close.
   */
  private void executeSql(String ddl) throws SQLException {
    Statement s = null;
    try {
      s = createStatement();
      s.setEscapeProcessing(true);
      s.executeUpdate(ddl);
    }
    finally {
      if (s != null) s.close();
    }
  }

  protected String getDriverType() {
    // The driver type string comes from TextDriver.getTrialVersion().
    return TextDriver.getTrialVersion();
  }

  /**
   * For every regular file in dir whose name matches the binary or CSV pattern built from table,
   * appends the rows that fillColumnInfo (mode 1) produces. A dir that is missing or not a
   * directory adds nothing.
   */
  private static final void fillFileRows(TextConnection conn//
                                         , ObjectList rows//
                                         , File dir//
                                         , String catalog//
                                         , String schema//
                                         , String table//
                                         , String tableType//
                                         , int tableTypeID //
                                         , ConnectionConfig cp
                                         ) throws SQLException {
    String[] names = listEntries(conn, dir);
    if (names == null)
      return;
    //
    String bintailes;
    String csvtailes;
    // A null or empty table matches every file with either extension: "%." plus the extension.
    if (table == null || table.length() == 0) {
      bintailes = "%." + conn.getBinExtension();
      csvtailes = "%." + conn.getCsvExtension();
    }
    else {
      // Worked cases for table "orders.csv": it ends with ".CSV", so the CSV pattern is
      // "orders.csv" and the bin pattern is "orders.csv.BIN". For "orders" the patterns are
      // "orders.BIN" and "orders.CSV".
      if (table.toUpperCase().endsWith("." + conn.getCsvExtension())) {
        bintailes = table + "." + conn.getBinExtension();
        csvtailes = table;
      }
      else if (table.toUpperCase().endsWith("." + conn.getBinExtension())) {
        bintailes = table;
        csvtailes = table + "." + conn.getCsvExtension();
      }
      else {
        bintailes = table + "." + conn.getBinExtension();
        csvtailes = table + "." + conn.getCsvExtension();
      }
    }
    //
    for (int i = 0; i < names.length; i++) {
      File fileName = new File(dir, names[i]);
      // Subdirectories and other non-file entries are skipped here. Schemas are handled by the
      // caller's directory walk.
      if (!fileName.isFile())
        continue;
      DbFile file = null;
      //.bin file or .csv file?
      if (namesMatch(fileName.getName(), bintailes)) {
        file = new DbFile(fileName, conn.getBinExtension());
      }
      else if (namesMatch(fileName.getName(), csvtailes)) {
        file = new DbFile(fileName, conn.getCsvExtension());
      }
      if (file == null)
        continue;
      fillColumnInfo(1, rows//
                   , conn
                   , file
                   , catalog //
                   , schema
                   , file.getBaseName()
                   , tableType
                   );
    }

  }

  /**
   * Builds the rows for getPrimaryKeys. schema names a subdirectory of dir, and an absent one
   * gives an empty list. table must be non-null, because File(File, String) throws
   * NullPointerException on a null child.
   */
  private static final ObjectList listFileRows(TextConnection conn//
                                               , File dir//
                                               , String catalog//
                                               , String schema//
                                               , String table//
                                               , String tableType//
                                               , int tableTypeID //
                                               , ConnectionConfig cp//
                                               , String tableTypes
                                               ) throws SQLException {
    File schemaDir = dir;
    if (schema != null && schema.length() > 0) {
      schemaDir = new File(schemaDir, schema);
      if (!schemaDir.isDirectory())
        return new ObjectList(0);
    }

    File tableFile = new File(schemaDir, table);
    // A table name that resolves to a directory cannot be a table, so the result is empty.
    if (tableFile.isDirectory())
      return new ObjectList(0);

    ObjectList tableRows = new ObjectList(40);

    // Always uses the binary extension. Unlike resolveTableRows, it does not fall back to the CSV
    // file.
    DbFile file = new DbFile(tableFile, conn.getBinExtension());
    fillColumnInfo(2, tableRows //
                 , conn
                 , file
                 , catalog
                 , schema
                 , file.getBaseName()
                 , tableType
                 );
    return tableRows;
  }

  /**
   * Builds the column rows for getColumnsInfo. Root-directory files come first with a null schema,
   * then the files of every subdirectory whose name matches the schema pattern.
   */
  private static final ObjectList listDirectoryRows(TextConnection conn//
                                                    , File dir//
                                                    , String catalog//
                                                    , String schema//
                                                    , String table//
                                                    , String tableType//
                                                    , int tableTypeID //
                                                    , ConnectionConfig cp//
                                                    , String tableTypes
                                                    ) throws SQLException {
    File rootDir = dir;
    if (!rootDir.isDirectory())
      return new ObjectList(0);
    ObjectList tableRows = new ObjectList(40);

    // first process the root directory
    if (namesMatch("", schema)) {
      fillFileRows(conn, tableRows, rootDir, catalog, null, table, tableType,
                   tableTypeID,
                   cp);
    }

    // now process subdirectories
    if (schema != null && schema.length() > 0) {
      // get the names of subdirectories
      ObjectList dirList = new ObjectList(10);
      ObjectList dirNameList = new ObjectList(10);
      collectSubdirectoryNames(dirList, dirNameList, null, rootDir, schema,
                               tableTypes);

      // process each of the subdirectories
      for (int i = 0; i < dirList.size(); i++) {
        // The matched subdirectory name, upper-cased and joined with backslashes, becomes the
        // schema value of its rows.
        fillFileRows(conn, tableRows, (File) dirList.getRaw(i), catalog,
                     (String) dirNameList.getRaw(i), table, tableType,
                     tableTypeID,
                     cp);
      }
    }

    return tableRows;
  }

  /**
   * Collect names of subdirectories of the specified directory.
   * @param dirList the file objects for the subdirectories
   * @param dirNameList the names of the subdirectories
   * @param parentDirName the directory name to be prepended to
   * all the subdirectory names
   * @param dir the directory to scan for subdir names
   * @param dirNamePattern the pattern that needs to be matched
   * @param cp passed on unchanged to the nested directories
   */
  private static void collectSubdirectoryNames(ObjectList dirList, ObjectList dirNameList,
                                               String parentDirName, File dir,
                                               String dirNamePattern,
                                               String cp) throws SQLException {
    // File.list() returns null when dir is not a readable directory, so the recursion simply stops
    // there.
    String[] fileNames = dir.list();
    if (fileNames == null) {
      return;
    }
    for (int i = 0; i < fileNames.length; i++) {
      File file = new File(dir.getPath(), fileNames[i]);
      if (file.isDirectory()) {
        // Names are upper-cased, and nested levels are joined with a backslash. Directory
        // sales/east is tested as "SALES\EAST".
        String dirName = file.getName().toUpperCase();
        if (parentDirName != null)
          dirName = parentDirName + '\\' + dirName;
        if (namesMatch(dirName, dirNamePattern)) {
          dirList.add(file);
          dirNameList.add(dirName);
        }
        // The recursion runs whether or not the current directory matched, so a pattern can select
        // a deep directory without its parent. Results come depth-first in dir.list() order.
        collectSubdirectoryNames(dirList, dirNameList, dirName, file,
                                 dirNamePattern, cp);
      }
    }
  }

  /**
   * Appends one getTables-style row per binary or CSV file directly in dir. The table pattern is
   * built the same way as in fillFileRows, and nested directories are not descended.
   */
  private static final void fillDirectoryRows(TextConnection conn//
                                              , ObjectList tableRows//
                                              , File dir//
                                              , String catalog//
                                              , String schema//
                                              , String table//
                                              , String tableType//
                                              , String tableTypes//
                                              ) throws SQLException {
    String[] names = listEntries(conn, dir);
    if (names == null)
      return;
    // listEntries has already returned for anything that is not a directory, so this falls through
    // to dir.getPath().
    String dirname = (!dir.isDirectory()) ? DbFile.parentOf(dir).getPath() :
        dir.getPath();

    String bintailes;
    String csvtailes;
    if (table == null || table.length() == 0) {
      bintailes = "%." + conn.getBinExtension();
      csvtailes = "%." + conn.getCsvExtension();
    }
    else {
      if (table.toUpperCase().endsWith("." + conn.getCsvExtension())) {
        bintailes = table + "." + conn.getBinExtension();
        csvtailes = table;
      }
      else if (table.toUpperCase().endsWith("." + conn.getBinExtension())) {
        bintailes = table;
        csvtailes = table + "." + conn.getCsvExtension();
      }
      else {
        bintailes = table + "." + conn.getBinExtension();
        csvtailes = table + "." + conn.getCsvExtension();
      }
    }

    // Names already emitted from this one directory. It is created per call, so the same name in
    // two schemas is not renamed.
    ObjectList translatedTables = new ObjectList();
    for (int i = 0; i < names.length; i++) {
      File fileName = new File(dirname, names[i]);
      if (fileName.isFile()) {
        DbFile file = null;
        //.bin file or .csv file?
        if (namesMatch(fileName.getName(), bintailes)) {
          file = new DbFile(fileName, conn.getBinExtension());
        }
        else if (namesMatch(fileName.getName(), csvtailes)) {
          file = new DbFile(fileName, conn.getCsvExtension());
        }
        if (file == null)
          continue;
        // a second table with the same base name keeps its extension
        String tableName = file.getBaseName();
        if (translatedTables.contains(tableName) &&
            file.getExtension() != null) {
          tableName = tableName + "." + file.getExtension();
        }
        translatedTables.add(tableName);

        // The ten slots follow DatabaseMetaData.getTables: catalog, schema, name, type, remarks,
        // then five type and reference columns left null. The remarks slot repeats the table name.
        Object[] tmprow = new Object[10];
        tmprow[0] = catalog;
        tmprow[1] = schema;
        tmprow[2] = tableName;
        tmprow[3] = tableType;
        tmprow[4] = tableName;
        tmprow[5] = null;
        tmprow[6] = null;
        tmprow[7] = null;
        tmprow[8] = null;
        tmprow[9] = null;

        tableRows.add((Object) tmprow);
      }
      else if (fileName.isDirectory()) {
        // ignore sub directory
      }
    }
  }

  /**
   * Walks the root directory and the matching subdirectories in the same way as listDirectoryRows,
   * but emits table rows. Every row gets the type "TABLE" whatever types contains.
   */
  private static final ObjectList listTables(TextConnection conn//
                                              , File dir
                                              , String catalog
                                              , String schema
                                              , String table
                                              , String[] types
                                              , String tableTypes
                                              ) throws SQLException {
    File rootDir = dir;
    if (!rootDir.isDirectory())
      return new ObjectList(0);

    ObjectList tableRows = new ObjectList(40);
    // first process the root directory
    if (namesMatch("", schema)) {
      fillDirectoryRows(conn, tableRows, rootDir, catalog, null, table,
                        "TABLE", tableTypes);
    }

    // now process subdirectories
    if (schema != null && schema.length() > 0) {
      // get the names of subdirectories
      ObjectList dirList = new ObjectList(10);
      ObjectList dirNameList = new ObjectList(10);
      collectSubdirectoryNames(dirList, dirNameList, null, rootDir, schema,
                               tableTypes);

      // process each of the subdirectories
      for (int i = 0; i < dirList.size(); i++) {
        fillDirectoryRows(conn, tableRows, (File) dirList.getRaw(i), catalog,
                          (String) dirNameList.getRaw(i), table, "TABLE",
                          tableTypes);
      }
    }

    return tableRows;
  }

  protected ObjectList getTablesMetadata(String catalog, String schema, String tableName //
                                 , String[] types, String tableTypes
                                 ) throws SQLException {
    // Surrounding quotes are removed from all three patterns before matching, so a quoted name and
    // a bare name find the same files.
    catalog = trimQuotes(catalog);
    schema = trimQuotes(schema);
    tableName = trimQuotes(tableName);

    ObjectList tableRows = listTables(this, getConnectionInfo().defaultDir,
                                      catalog, schema, tableName, types,
                                      tableTypes
                                      );
    // Indices are zero-based row slots: type, then schema, then table name.
    tableRows.sortByColumns(new int[] {3, 1, 2}, getDatabaseName());
    return tableRows;
  }

  protected ObjectList getColumnsInfo(String catalog, String schema, //
                                  String table, String tt) throws SQLException {
    catalog = trimQuotes(catalog);
    schema = trimQuotes(schema);
    table = trimQuotes(table);

    // The arguments are positional: tt becomes tableType, the database type becomes tableTypeID,
    // the connection config becomes cp and the database name becomes tableTypes.
    ObjectList tableRows = listDirectoryRows(this, getConnectionInfo().
                                             defaultDir,
                                             catalog, schema, table, tt,
                                             getDatabaseType(),
                                             getConnectionInfo(),
                                             getDatabaseName()
                                             );
    // Ordered by schema, table and row slot 16 of the rows fillColumnInfo builds.
    tableRows.sortByColumns(new int[] {1, 2, 16}, getDatabaseName());
    return tableRows;
  }

  protected ObjectList getPrimaryKeys(String catalog, String schema,
                                       String table, String tt) throws
      SQLException {
    catalog = trimQuotes(catalog);
    schema = trimQuotes(schema);
    table = trimQuotes(table);

    ObjectList tableRows = listFileRows(this, getConnectionInfo().defaultDir,
                                        catalog, schema, table, tt,
                                        getDatabaseType(),
                                        getConnectionInfo(),
                                        getDatabaseName());
    // Ordered by the table-name slot, then slot 6, of the rows fillColumnInfo builds in mode 2.
    tableRows.sortByColumns(new int[] {2, 6}, //
                            getDatabaseName() //
      );
    return tableRows;
  }

  /**
   * Always empty. Directories are reported through getCatalogsMetadata and as schema values in
   * table rows.
   */
  protected ObjectList getSchemasMetadata() throws SQLException {
    return new ObjectList(0);
  }

  protected ObjectList getCatalogsMetadata() throws SQLException {
    // Lists every directory under defaultDir at any depth as a catalog row [name, null].
    ObjectList catalogRows = new ObjectList(20);

    // populate the catalog data
    addSubdirectoryEntries(catalogRows, getConnectionInfo().defaultDir, null);
    // Sorted before the root entry is added, so the quoted "." row for the root stays first rather
    // than being sorted in among the names.
    catalogRows.sortByColumns(new int[] {0}, getDatabaseName());
    // add the current root directory as a catalog
    Object[] _root = new Object[2];
    _root[0] = "\".\"";
    _root[1] = null;
    catalogRows.insert(0, _root);
    return catalogRows;
  }

  /**
   * Depth-first walk that adds one row per subdirectory. Unlike collectSubdirectoryNames, it keeps
   * the original case and applies no filter, so a/b yields "a" and then "a\b". A null or
   * unreadable directory adds nothing.
   */
  private void addSubdirectoryEntries(ObjectList catalogRows,
                                      File parentDir, String parentDirName) throws
      SQLException {
    if (parentDir == null)
      return;
    String[] fileNames = parentDir.list();
    if (fileNames == null) {
      return;
    }
    for (int i = 0; i < fileNames.length; i++) {
      File _file = new File(parentDir.getPath(), fileNames[i]);
      if (_file.isDirectory()) {
        String dirName = _file.getName();
        if (parentDirName != null)
          dirName = parentDirName + "\\" + dirName;
        Object[] _catalogdir = new Object[2];
        _catalogdir[0] = dirName;
        _catalogdir[1] = null;
        catalogRows.add((Object) _catalogdir);

        addSubdirectoryEntries(catalogRows, _file, dirName);
      }
    }
  }

  // each row follows the column order of DatabaseMetaData.getTypeInfoMetadata()
  protected ObjectList getTypeInfoMetadata() throws SQLException {
    // Seventeen rows are added in this fixed order and never sorted, so callers see them in this
    // sequence. The capacity of 14 is only an initial size.
    ObjectList typeRows = new ObjectList(14);

    //BIT
    Object[] bitRow = new Object[18];
    // The row is added before it is filled. This works because the list holds the array reference,
    // and later writes show through it.
    typeRows.add((Object) bitRow);
    bitRow[0] = "BIT";
    // Slot 1 is the java.sql.Types code and slot 2 the precision. Slot 6 holds 1, the typeNullable
    // value.
    bitRow[1] = new Short( (short) Types.BIT);
    bitRow[2] = DateUtil.toInteger(1);
    bitRow[3] = null;
    bitRow[4] = null;
    bitRow[5] = null;
    bitRow[6] = DateUtil.toInteger(1);
    bitRow[7] = Boolean.FALSE;
    // Slot 8 is SEARCHABLE: 2 is typePredBasic, 3 typeSearchable and 0 typePredNone. The text
    // types take 3 so they can be used with LIKE.
    bitRow[8] = new Short( (short) 2);
    bitRow[9] = null;
    bitRow[10] = Boolean.FALSE;
    bitRow[11] = null;
    bitRow[12] = "Bit";
    bitRow[13] = new Short( (short) 0);
    bitRow[14] = new Short( (short) 0);
    bitRow[15] = null;
    bitRow[16] = null;
    bitRow[17] = null;

    //BOOLEAN
    Object[] booleanRow = new Object[18];
    typeRows.add((Object) booleanRow);
    booleanRow[0] = "BOOLEAN";
    booleanRow[1] = new Short( (short) Types.BOOLEAN);
    booleanRow[2] = DateUtil.toInteger(1);
    booleanRow[3] = null;
    booleanRow[4] = null;
    booleanRow[5] = null;
    booleanRow[6] = DateUtil.toInteger(1);
    booleanRow[7] = Boolean.FALSE;
    booleanRow[8] = new Short( (short) 2);
    booleanRow[9] = null;
    booleanRow[10] = Boolean.FALSE;
    booleanRow[11] = null;
    booleanRow[12] = "Boolean";
    booleanRow[13] = new Short( (short) 0);
    booleanRow[14] = new Short( (short) 0);
    booleanRow[15] = null;
    booleanRow[16] = null;
    booleanRow[17] = null;

    //BLOB
    Object[] blobRow = new Object[18];
    typeRows.add((Object) blobRow);
    blobRow[0] = "BLOB";
    blobRow[1] = new Short( (short) Types.BLOB);
    blobRow[2] = DateUtil.toInteger(Integer.MAX_VALUE);
    blobRow[3] = null;
    blobRow[4] = null;
    blobRow[5] = null;
    blobRow[6] = DateUtil.toInteger(1);
    // Large binary and object types are case-sensitive, unsearchable (0) and have no literal
    // quotes.
    blobRow[7] = Boolean.TRUE;
    blobRow[8] = new Short( (short) 0);
    blobRow[9] = null;
    blobRow[10] = Boolean.FALSE;
    blobRow[11] = null;
    blobRow[12] = "Binary Large Object";
    blobRow[13] = null;
    blobRow[14] = null;
    blobRow[15] = null;
    blobRow[16] = null;
    blobRow[17] = null;

    //JAVA_OBJECT
    Object[] javaObjectRow = new Object[18];
    typeRows.add((Object) javaObjectRow);
    javaObjectRow[0] = "JAVA_OBJECT";
    javaObjectRow[1] = new Short( (short) Types.JAVA_OBJECT);
    javaObjectRow[2] = DateUtil.toInteger(Integer.MAX_VALUE);
    javaObjectRow[3] = null;
    javaObjectRow[4] = null;
    javaObjectRow[5] = null;
    javaObjectRow[6] = DateUtil.toInteger(1);
    javaObjectRow[7] = Boolean.TRUE;
    javaObjectRow[8] = new Short( (short) 0);
    javaObjectRow[9] = null;
    javaObjectRow[10] = Boolean.FALSE;
    javaObjectRow[11] = null;
    javaObjectRow[12] = "Java Serializable Object";
    javaObjectRow[13] = null;
    javaObjectRow[14] = null;
    javaObjectRow[15] = null;
    javaObjectRow[16] = null;
    javaObjectRow[17] = null;

    //CLOB
    Object[] clobRow = new Object[18];
    typeRows.add((Object) clobRow);
    clobRow[0] = "CLOB";
    clobRow[1] = new Short( (short) Types.CLOB);
    clobRow[2] = DateUtil.toInteger(Integer.MAX_VALUE);
    // Character and binary literals are written between single quotes, per slots 3 and 4.
    clobRow[3] = "'";
    clobRow[4] = "'";
    clobRow[5] = null;
    clobRow[6] = DateUtil.toInteger(1);
    clobRow[7] = Boolean.TRUE;
    clobRow[8] = new Short( (short) 3);
    clobRow[9] = null;
    clobRow[10] = Boolean.FALSE;
    clobRow[11] = null;
    clobRow[12] = "Character Large Object";
    clobRow[13] = null;
    clobRow[14] = null;
    clobRow[15] = null;
    clobRow[16] = null;
    clobRow[17] = null;

    //CHAR
    Object[] charRow = new Object[18];
    typeRows.add((Object) charRow);
    charRow[0] = "CHAR";
    charRow[1] = new Short( (short) Types.CHAR);
    // CHAR accepts up to 254 characters, and slot 5 names the single creation parameter shown to
    // tools.
    charRow[2] = DateUtil.toInteger(254);
    charRow[3] = "'";
    charRow[4] = "'";
    charRow[5] = "max length";
    charRow[6] = DateUtil.toInteger(1);
    charRow[7] = Boolean.TRUE;
    charRow[8] = new Short( (short) 3);
    charRow[9] = null;
    charRow[10] = Boolean.FALSE;
    charRow[11] = null;
    charRow[12] = "Character column with fixed width n";
    charRow[13] = null;
    charRow[14] = null;
    charRow[15] = null;
    charRow[16] = null;
    charRow[17] = null;

    //VARCHAR
    Object[] varcharRow = new Object[18];
    typeRows.add((Object) varcharRow);
    varcharRow[0] = "VARCHAR";
    varcharRow[1] = new Short( (short) Types.VARCHAR);
    varcharRow[2] = DateUtil.toInteger(254);
    varcharRow[3] = "'";
    varcharRow[4] = "'";
    varcharRow[5] = "prefer length";
    varcharRow[6] = DateUtil.toInteger(1);
    varcharRow[7] = Boolean.TRUE;
    varcharRow[8] = new Short( (short) 3);
    varcharRow[9] = null;
    varcharRow[10] = Boolean.FALSE;
    varcharRow[11] = null;
    varcharRow[12] = "Character column of width n";
    varcharRow[13] = null;
    varcharRow[14] = null;
    varcharRow[15] = null;
    varcharRow[16] = null;
    varcharRow[17] = null;

    //FLOAT
    Object[] floatRow = new Object[18];
    typeRows.add((Object) floatRow);
    floatRow[0] = "FLOAT";
    // The FLOAT name is reported with the Types.DOUBLE code, precision 15.
    floatRow[1] = new Short( (short) Types.DOUBLE);
    floatRow[2] = DateUtil.toInteger(15);
    floatRow[3] = null;
    floatRow[4] = null;
    floatRow[5] = null;
    floatRow[6] = DateUtil.toInteger(1);
    floatRow[7] = Boolean.FALSE;
    floatRow[8] = new Short( (short) 2);
    floatRow[9] = Boolean.FALSE;
    floatRow[10] = Boolean.FALSE;
    floatRow[11] = Boolean.FALSE;
    floatRow[12] = "Float";
    floatRow[13] = null;
    floatRow[14] = null;
    floatRow[15] = null;
    floatRow[16] = null;
    floatRow[17] = null;

    //NUMERIC
    Object[] numericRow = new Object[18];
    typeRows.add((Object) numericRow);
    numericRow[0] = "NUMERIC";
    numericRow[1] = new Short( (short) Types.NUMERIC);
    // NUMERIC and DECIMAL report precision 18, with scale allowed from 0 (slot 13) up to 18 (slot
    // 14).
    numericRow[2] = DateUtil.toInteger(18);
    numericRow[3] = null;
    numericRow[4] = null;
    numericRow[5] = "precision,scale";
    numericRow[6] = DateUtil.toInteger(1);
    numericRow[7] = Boolean.FALSE;
    numericRow[8] = new Short( (short) 2);
    numericRow[9] = Boolean.FALSE;
    numericRow[10] = Boolean.FALSE;
    numericRow[11] = Boolean.FALSE;
    numericRow[12] = "Numeric column of width n with d decimal places";
    numericRow[13] = new Short( (short) 0);
    numericRow[14] = new Short( (short) 18);
    numericRow[15] = null;
    numericRow[16] = null;
    numericRow[17] = null;

    //DECIMAL
    Object[] decimalRow = new Object[18];
    typeRows.add((Object) decimalRow);
    decimalRow[0] = "DECIMAL";
    decimalRow[1] = new Short( (short) Types.DECIMAL);
    decimalRow[2] = DateUtil.toInteger(18);
    decimalRow[3] = null;
    decimalRow[4] = null;
    decimalRow[5] = "precision,scale";
    decimalRow[6] = DateUtil.toInteger(1);
    decimalRow[7] = Boolean.FALSE;
    decimalRow[8] = new Short( (short) 2);
    decimalRow[9] = Boolean.FALSE;
    decimalRow[10] = Boolean.FALSE;
    decimalRow[11] = Boolean.FALSE;
    decimalRow[12] =
        "Floating numeric column of  width n with d decimal places";
    decimalRow[13] = new Short( (short) 0);
    decimalRow[14] = new Short( (short) 18);
    decimalRow[15] = null;
    decimalRow[16] = null;
    decimalRow[17] = null;

    //INT
    Object[] intRow = new Object[18];
    typeRows.add((Object) intRow);
    intRow[0] = "INTEGER";
    intRow[1] = new Short( (short) Types.INTEGER);
    // INTEGER reports a precision of 10 digits and a fixed scale of 0.
    intRow[2] = DateUtil.toInteger(10);
    intRow[3] = null;
    intRow[4] = null;
    intRow[5] = null;
    intRow[6] = DateUtil.toInteger(1);
    intRow[7] = Boolean.FALSE;
    intRow[8] = new Short( (short) 2);
    intRow[9] = Boolean.FALSE;
    intRow[10] = Boolean.FALSE;
    intRow[11] = Boolean.FALSE;
    intRow[12] = "Integer";
    intRow[13] = new Short( (short) 0);
    intRow[14] = new Short( (short) 0);
    intRow[15] = null;
    intRow[16] = null;
    intRow[17] = null;

    //DATE
    Object[] dateRow = new Object[18];
    typeRows.add((Object) dateRow);
    dateRow[0] = "DATE";
    dateRow[1] = new Short( (short) Types.DATE);
    dateRow[2] = DateUtil.toInteger(10);
    // Date and time literals use "{" and "}" as prefix and suffix, the JDBC escape form.
    dateRow[3] = "{";
    dateRow[4] = "}";
    dateRow[5] = null;
    dateRow[6] = DateUtil.toInteger(1);
    dateRow[7] = Boolean.FALSE;
    dateRow[8] = new Short( (short) 2);
    dateRow[9] = null;
    dateRow[10] = Boolean.FALSE;
    dateRow[11] = null;
    dateRow[12] = "Date";
    dateRow[13] = null;
    dateRow[14] = null;
    dateRow[15] = null;
    dateRow[16] = null;
    dateRow[17] = null;

    //TIME
    Object[] timeRow = new Object[18];
    typeRows.add((Object) timeRow);
    timeRow[0] = "TIME";
    timeRow[1] = new Short( (short) Types.TIME);
    timeRow[2] = DateUtil.toInteger(10);
    timeRow[3] = "{";
    timeRow[4] = "}";
    timeRow[5] = null;
    timeRow[6] = DateUtil.toInteger(1);
    timeRow[7] = Boolean.FALSE;
    timeRow[8] = new Short( (short) 2);
    timeRow[9] = null;
    timeRow[10] = Boolean.FALSE;
    timeRow[11] = null;
    timeRow[12] = "Time";
    timeRow[13] = null;
    timeRow[14] = null;
    timeRow[15] = null;
    timeRow[16] = null;
    timeRow[17] = null;

    //TIMESTAMP
    Object[] timestampRow = new Object[18];
    typeRows.add((Object) timestampRow);
    timestampRow[0] = "TIMESTAMP";
    timestampRow[1] = new Short( (short) Types.TIMESTAMP);
    // TIMESTAMP precision is 19, six more than the 10 used for DATE and TIME.
    timestampRow[2] = DateUtil.toInteger(19);
    timestampRow[3] = "{";
    timestampRow[4] = "}";
    timestampRow[5] = null;
    timestampRow[6] = DateUtil.toInteger(1);
    timestampRow[7] = Boolean.FALSE;
    timestampRow[8] = new Short( (short) 2);
    timestampRow[9] = null;
    timestampRow[10] = Boolean.FALSE;
    timestampRow[11] = null;
    timestampRow[12] = "Timestamp";
    timestampRow[13] = new Short( (short) 0);
    timestampRow[14] = new Short( (short) 0);
    timestampRow[15] = null;
    timestampRow[16] = null;
    timestampRow[17] = null;

    //LONGVARBINARY
    Object[] longvarbinaryRow = new Object[18];
    typeRows.add((Object) longvarbinaryRow);
    longvarbinaryRow[0] = "LONGVARBINARY";
    longvarbinaryRow[1] = new Short( (short) Types.LONGVARBINARY);
    // LONGVARBINARY has the same limits as BLOB, and it too has no literal quotes.
    longvarbinaryRow[2] = DateUtil.toInteger(Integer.MAX_VALUE);
    longvarbinaryRow[3] = null;
    longvarbinaryRow[4] = null;
    longvarbinaryRow[5] = null;
    longvarbinaryRow[6] = DateUtil.toInteger(1);
    longvarbinaryRow[7] = Boolean.TRUE;
    longvarbinaryRow[8] = new Short( (short) 0);
    longvarbinaryRow[9] = null;
    longvarbinaryRow[10] = Boolean.FALSE;
    longvarbinaryRow[11] = null;
    longvarbinaryRow[12] = "Binary Large Object";
    longvarbinaryRow[13] = null;
    longvarbinaryRow[14] = null;
    longvarbinaryRow[15] = null;
    longvarbinaryRow[16] = null;
    longvarbinaryRow[17] = null;

    //VARBINARY
    Object[] varbinaryRow = new Object[18];
    typeRows.add((Object) varbinaryRow);
    varbinaryRow[0] = "VARBINARY";
    varbinaryRow[1] = new Short( (short) Types.VARBINARY);
    // VARBINARY and BINARY share the 254 limit and quoting of the character types.
    varbinaryRow[2] = DateUtil.toInteger(254);
    varbinaryRow[3] = "'";
    varbinaryRow[4] = "'";
    varbinaryRow[5] = "prefer length";
    varbinaryRow[6] = DateUtil.toInteger(1);
    varbinaryRow[7] = Boolean.TRUE;
    varbinaryRow[8] = new Short( (short) 3);
    varbinaryRow[9] = null;
    varbinaryRow[10] = Boolean.FALSE;
    varbinaryRow[11] = null;
    varbinaryRow[12] = "Binary column of width n";
    varbinaryRow[13] = null;
    varbinaryRow[14] = null;
    varbinaryRow[15] = null;
    varbinaryRow[16] = null;
    varbinaryRow[17] = null;

    //BINARY
    Object[] binaryRow = new Object[18];
    typeRows.add((Object) binaryRow);
    binaryRow[0] = "BINARY";
    binaryRow[1] = new Short( (short) Types.BINARY);
    binaryRow[2] = DateUtil.toInteger(254);
    binaryRow[3] = "'";
    binaryRow[4] = "'";
    binaryRow[5] = "prefer length";
    binaryRow[6] = DateUtil.toInteger(1);
    binaryRow[7] = Boolean.TRUE;
    binaryRow[8] = new Short( (short) 3);
    binaryRow[9] = null;
    binaryRow[10] = Boolean.FALSE;
    binaryRow[11] = null;
    binaryRow[12] = "Binary column of width n";
    binaryRow[13] = null;
    binaryRow[14] = null;
    binaryRow[15] = null;
    binaryRow[16] = null;
    binaryRow[17] = null;

    return typeRows;
  }

  protected ObjectList getIndexInfoMetadata(String catalog//
                                    , String schema
                                    , String table//
                                    , boolean unique//
                                    , boolean approximate
                                    ) throws SQLException {
    catalog = trimQuotes(catalog);
    schema = trimQuotes(schema);
    table = trimQuotes(table);

    // Mode 3 with returnTableOnly false asks getTableIndexInfo for the table's index rows.
    ObjectList tableRows = resolveTableRows(3, false, this,
                                            getConnectionInfo().defaultDir,
                                            catalog, schema, table);
    for (int i = 0; i < tableRows.size(); i++) {
      Object[] aIdxs = (Object[]) tableRows.getRaw(i);
      // The first three slots are overwritten with the trimmed request values, so every row
      // reports the names as the caller gave them.
      aIdxs[0] = catalog;
      aIdxs[1] = schema;
      aIdxs[2] = table;
    }
    // Ordered by row slots 3, 6, 5 and then 7.
    tableRows.sortByColumns(new int[] {3, 6, 5, 7},
                            getDatabaseName());
    return tableRows;
  }

  /**
   * Finds the table file in dir, or in its schema subdirectory, and delegates to
   * getTableIndexInfo. The binary file wins. The CSV file is used only when no binary file exists
   * and the CSV one does. If neither exists, the missing binary file is passed on.
   */
  protected static final ObjectList resolveTableRows(int resID,
                                                     boolean returnTableOnly
                                                     , TextConnection conn,
                                                     File dir
                                                     , String catalog
                                                     , String schema
                                                     , String table
                                                     ) throws SQLException {
    if (schema != null && schema.length() > 0) {
      dir = new File(dir, schema);
      // A schema without a matching subdirectory yields an empty result rather than an error.
      if (!dir.isDirectory())
        return new ObjectList(0);
    }
    DbFile binFile = new DbFile(dir, table, conn.getBinExtension(), true);
    // Both candidate files get the connection's remote client as handler before the existence
    // checks.
    binFile.setHandler(conn.getRemoteClient());
    if (!DbFile.existsIn(binFile, conn.getDatabaseType())) {
      // use the csv table only when it exists
      DbFile csvFile = new DbFile(dir, table, conn.getCsvExtension(), true);
      csvFile.setHandler(conn.getRemoteClient());
      if (DbFile.existsIn(csvFile, conn.getDatabaseType())) {
        binFile = csvFile;
      }
    }
    return getTableIndexInfo(resID, returnTableOnly, conn, binFile, //
                           catalog, schema, table);
  }

  protected ObjectList getProcedureColumns(String procedure, String columnName,
                                           String xx) throws SQLException {
    // Procedures, best-row identifiers, super types, user-defined types, foreign keys and unique
    // columns all return empty lists here.
    return new ObjectList(0);
  }

  protected ObjectList getBestRowIdentifier(String catalog, String schema,
                                          String tableName, int isGrantable,
                                          boolean resultSetType) throws
      SQLException {
    return new ObjectList(0);
  }

  protected ObjectList getProceduresMetadata(String catalog, String schema,
                                           String tableName) throws
      SQLException {
    return new ObjectList(0);
  }

  protected ObjectList getAttributes(String catalog, String schema,
                                       String tableName) throws SQLException {
    catalog = trimQuotes(catalog);
    schema = trimQuotes(schema);
    tableName = trimQuotes(tableName);
    // Mode 4 with returnTableOnly true. Slots 0 to 2 are then replaced with the trimmed request
    // names, as in getIndexInfoMetadata.
    ObjectList rows = resolveTableRows(4,
                                       true,
                                       this,
                                       getConnectionInfo().defaultDir,
                                       catalog, schema, tableName);
    for (int i = 0; i < rows.size(); i++) {
      Object[] ms = (Object[]) rows.getRaw(i);
      ms[0] = catalog;
      ms[1] = schema;
      ms[2] = tableName;
    }
    rows.sortByColumns(new int[] {3},
                       getDatabaseName());
    return rows;
  }

  protected ObjectList getSuperTypes(String catalog, String schemaPattern,
                                     String typeNamePattern) throws
      SQLException {
    return new ObjectList(0);
  }

  protected ObjectList getUdtsMetadata(String catalog, String schemaPattern,
                               String typeNamePattern) throws SQLException {
    return new ObjectList(0);
  }

  protected ObjectList getForeignKeys(String catalog, String schemaPattern,
                                    String functionNamePattern,
                                    String catalog2, String procedureName,
                                    String functionId) throws SQLException {
    return new ObjectList(0);
  }

  protected ObjectList getUniqueColumns(String catalog, String schema,
                                            String table, int s[]) throws
      SQLException {
    return new ObjectList(0);
  }

  private static final String[] listEntries(TextConnection conn, File dir) {
    // Null for a null or non-directory path. File.list() can also return null on an I/O error, and
    // every caller treats null as "no entries".
    if (dir == null || !dir.isDirectory())
      return null;
    return dir.list();
  }

  protected int getRowCount(AbstractRowProcessor t) throws SQLException {
    // The processor must be a TextTable. Any other type throws ClassCastException before a count
    // is attempted.
    TextTable table = (TextTable) t;
    return table.countRows(getConnectionInfo());
  }

  protected int alterTableOptions(QualifiedName qualifiedName, //
                           IntObjectMap changes) throws SQLException {
    // Always throws. ALTER TABLE options are rejected whatever changes contains.
    throw SQLState.SQLException("Acme Text (CSV) doesn't support "+
                                "ALTER TABLE statement now. " +
                                "If you need that function, please let us know."
                                , 393216);
  }

  protected DbFile getFileLock(QualifiedName obj//
                               ) throws SQLException {
    // Worked case: "orders.csv" parses as schema "orders", table "csv". No file exists for that
    // name, and the table equals the CSV extension, so the name is rewritten to table "orders"
    // with no schema and the CSV file is used.
    DbFile dFile = findTableFile(obj);
    if (!DbFile.isFileIn(dFile, getDatabaseType())) {
      // "schema.ext" may name a table file with the given extension
      if (obj.getSchema() != null &&
          (obj.getTableName().equalsIgnoreCase(binExtension) ||
           obj.getTableName().equalsIgnoreCase(csvExtension))) {
        boolean isCsv = obj.getTableName().equalsIgnoreCase(csvExtension);
        // The caller's QualifiedName is changed in place, so later steps see the rewritten name.
        obj.setTableName(obj.getSchema());
        obj.setSchema(null);
        dFile = makeTableFile(obj, isCsv);
        if (!DbFile.isFileIn(dFile, getDatabaseType()))
          throw SQLState.SQLException("Table " + dFile + " doesn't exist.",
                                      212992);
      }
      else {
        throw SQLState.SQLException("Table " + dFile + " doesn't exist.",
                                    212992);
      }
    }
    return dFile;
  }

  protected AbstractRowSet openCursorFor(TransactionManager tm,
                                              DbFile file,
                                              QualifiedName qualifiedName,
                                              int isFree, int mode,
                                              boolean isSchemaReadOnly,
                                              boolean isDataReadOnly) throws
      SQLException {
    // A CSV file receives the shared connection format. Any other extension gets null, which
    // selects the binary layout.
    return new TextTable(tm, //
                         file,
                         (getCsvExtension().equalsIgnoreCase(file.getExtension())) ?
                         getCsvFormat() : null,
                         qualifiedName,
                         isFree //
                         , getDatabaseType()
                         , getConnectionInfo(), mode, isSchemaReadOnly, isDataReadOnly);
  }

  protected AbstractResultSet openResultFor(AbstractStatement statement,
                                             String tableName,
                                             int isFree, int mode,
                                             boolean isSchemaReadOnly,
                                             boolean isDataReadOnly) throws
      SQLException {
    // The statement must be a TableCursor. The table is opened by name, without a DbFile or
    // CsvFormat.
    return new TextTable((TableCursor) statement,
                         tableName //
                         , isFree
                         , getDatabaseType()
                         , getConnectionInfo(), mode, isSchemaReadOnly, isDataReadOnly);
  }

  private DbFile makeTableFile(QualifiedName name,boolean isCsvFormat) throws SQLException {
    // The file is placed under defaultDir with the CSV or binary extension.
    return createDbFile(this, getConnectionInfo().defaultDir,
                            name, true,
                            (isCsvFormat)? getCsvExtension() : getBinExtension(),
                            true);
  }

  private DbFile findTableFile(QualifiedName name) throws SQLException {
    // prefer the bin file unless the csv table is cached or only the csv file exists
    DbFile tFile = makeTableFile(name, false);
    String cache = Table.cacheKey(tFile, getDatabaseType());
    if (!(TextFileTable.getSharedPool()).isHeld(cache)) {
      DbFile testFile = makeTableFile(name, true);
      cache = Table.cacheKey(testFile, getDatabaseType());
      if ((TextFileTable.getSharedPool()).isHeld(cache) ||
          (DbFile.isFileIn(testFile, getDatabaseType()) &&
           !DbFile.isFileIn(tFile, getDatabaseType())))
        tFile = testFile;
    }
    return tFile;
  }

  protected int createBlob(boolean isExisted, QualifiedName name) throws
      SQLException {
    // findTableFile picks the file, and TextTable.dropTable receives isExisted and the CSV format
    // only when that file has the CSV extension.
    DbFile binFile = findTableFile(name);
    return TextTable.dropTable(isExisted, binFile,
                               (getCsvExtension().equalsIgnoreCase(binFile.getExtension())) ? getCsvFormat() : null
                               , getDatabaseType(), getConnectionInfo());
  }

  protected int createIndexes(boolean isExisted, //
                                       QualifiedName name, //
                                       ObjectList fieldList, int idxlist[][]) throws
      SQLException {

    // a schema without a directory becomes part of the table file name
    if (name.getSchema() != null &&
        !new File(getConnectionInfo().defaultDir, name.getSchema()).isDirectory()) {
      // Worked case: "archive.orders" with no archive directory becomes table "archive.orders"
      // with a null schema. The later file name then includes the dot.
      name.setTableName(name.getSchema()+ "." + name.getTableName());
      name.setSchema(null);
    }

    CsvFormat csvfield=null;
    // The loop runs backwards so remove(ez) never shifts an entry not yet visited. Because of
    // this, the first-declared duplicate of a pseudo-column is applied last and wins.
    for (int ez = fieldList.size() - 1; ez >= 0; ez--) {
      ColumnDefinition field1=(ColumnDefinition) fieldList.getRaw(ez);

      // The _CSV_ names are matched case-insensitively and are pseudo-columns. Their DEFAULT value
      // sets the format, and they are removed from the real column list.
      if ("_CSV_Separator".equalsIgnoreCase(field1.columnName)) {
        if (csvfield==null)csvfield = new CsvFormat(csvFormat);
        // Only a non-empty String default counts, and its first character becomes the separator
        // byte. Any other default leaves the copied connection value. The column still makes the
        // table a CSV file.
        if (field1.defaultValue instanceof String && ((String)field1.defaultValue).length()>0)
          csvfield.separator = (byte) ( (String) field1.defaultValue).charAt(0);

        fieldList.remove(ez);
      }else
      if ("_CSV_Quoter".equalsIgnoreCase(field1.columnName)) {
        if (csvfield==null)csvfield = new CsvFormat(csvFormat);
        if (field1.defaultValue instanceof String && ((String)field1.defaultValue).length()>0)
          csvfield.quoter = (byte) ( (String) field1.defaultValue).charAt(0);

        fieldList.remove(ez);
      }else
      if ("_CSV_Header".equalsIgnoreCase(field1.columnName)) {
        if (csvfield==null)csvfield = new CsvFormat(csvFormat);
        // Only a Boolean default sets the header flag. A String such as 'true' is ignored, though
        // the table still becomes CSV.
        if (field1.defaultValue instanceof Boolean)
          csvfield.hasHeader = (Boolean) field1.defaultValue;

        fieldList.remove(ez); //not a field
      }

    }
    // Any pseudo-column makes csvfield non-null and so creates a CSV file. Without one, a binary
    // file is created with a null format. Example: CREATE TABLE t (a INT, _CSV_Separator CHAR(1)
    // DEFAULT ';') gives a CSV file t with ';' as separator.
    return
       TextTable.createTable(isExisted,
                        makeTableFile(name,csvfield!=null),
                        csvfield,
                        fieldList
                        , getDatabaseType(),
                        getConnectionInfo());
  }

  protected int createClob(boolean isAnalyze, //
                                   QualifiedName name) throws SQLException {
    DbFile binFile = findTableFile(name);
    // The file choice and format rule are the same as in createBlob, passed to
    // TextTable.truncateTable.
    return TextTable.truncateTable(isAnalyze, binFile,
                                   (getCsvExtension().equalsIgnoreCase(binFile.getExtension())) ? getCsvFormat() : null, //
                                   getDatabaseType(),
                                   getConnectionInfo(),
                                   getDatabaseName());
  }

  protected int alterTable(boolean isClustered, AbstractRowProcessor tref, //
                      String indexName,
                      boolean isUnique, //
                      IndexInfo fields[]) throws SQLException {
    // The processor must be a TextTable. The index work goes to IndexTable.createIndex.
    return IndexTable.createIndex(isClustered, //
                                (TextTable) tref, indexName, //
                                isUnique, fields, //
                                getDatabaseType(),
                                getConnectionInfo());
  }

  protected int createIndex(boolean isCheck, //
                                QualifiedName name, //
                                String indexName,
                                ObjectList fieldList) throws SQLException {
    DbFile binFile = findTableFile(name);
    return IndexTable.dropIndex(isCheck,
                                binFile,
                                ((getCsvExtension().equalsIgnoreCase(binFile.getExtension())) ? getCsvFormat() : null) != null,
                                indexName, fieldList
                                , getDatabaseType(),
                                getConnectionInfo(),
                                getDatabaseName());
  }

  protected int reindexRows(AbstractRowProcessor tref,
                              ObjectList fieldList,
                              int insert_or_Reindex
                              ) throws SQLException {
    // The processor must be a TextTable, and its layout and table name feed IndexTable.reindex.
    return IndexTable.reindex( ((TextTable) tref).getLayout(), //
                              tref.getTableName(),
                              fieldList
                              , insert_or_Reindex
                              , getDatabaseType(), getConnectionInfo());
  }

  protected int createConnectionRecord(boolean isAnalyze, QualifiedName name) throws SQLException {
    DbFile binFile = findTableFile(name);
    // The file choice and format rule are the same as in the other table operations, passed to
    // TextTable.packTable.
    return TextTable.packTable(isAnalyze,
                               binFile,
                               ((getCsvExtension().equalsIgnoreCase(binFile.getExtension())) ? getCsvFormat() : null),
                               getDatabaseType(),
                               getConnectionInfo(),
                               getDatabaseName()
                               );
  }

}
