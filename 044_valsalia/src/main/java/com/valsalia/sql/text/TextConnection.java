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
   * Table-name suffix checks compare against an upper-cased name, so these values match there only
   * when upper case.
   */
  private String binExtension = "BIN";
  private String csvExtension = "CSV";
  /**
   * Default format: comma separator, double-quote quoter, no header line. Connection properties
   * may override each part.
   */
  private CsvFormat csvFormat = new CsvFormat( (byte) ',', (byte) '"', false);

  protected String getBinExtension() {
    return binExtension;
  }

  protected String getCsvExtension() {
    return csvExtension;
  }

  protected CsvFormat getCsvFormat() {
    return csvFormat;
  }

  public TextConnection(ConnectionConfig config, Properties info,
                        TransactionCallback transactionCallback) throws
      SQLException {
    super(config, info, transactionCallback);
    config.debug = true;
    if (info != null) {
      String ext = null;
      // A value of "." keeps the default extension.
      ext = info.getProperty("fileExtension");
      if (ext != null && !ext.equalsIgnoreCase("."))
        this.binExtension = ext;

      ext = info.getProperty("csvfileExtension");
      if (ext != null && !ext.equalsIgnoreCase("."))
        this.csvExtension = ext;

      String csv = null;
      csv = info.getProperty("_CSV_Separator");
      // Only the first character is used, narrowed to a byte, so only single-byte separators can
      // be represented.
      if (csv != null && csv.length() > 0) {
        csvFormat.separator = (byte) csv.charAt(0);
      }
      csv = info.getProperty("_CSV_Quoter");
      if (csv != null && csv.length() > 0) {
        csvFormat.quoter = (byte) csv.charAt(0);
      }

      // Without the property the file has no header line.
      csvFormat.hasHeader =
          ConnectionConfig.getBooleanProperty(info, "_CSV_Header", false);
    }

    // Both schema files below are resolved against defaultDir, so it must be set first.
    ConnectionConfig ci = getConnectionInfo();
    ci.defaultDir = resolveDatabaseFile(config.basePath,
                                    getDatabaseType(), getRemoteClient());
    session = new ReferenceList(this);

    // When both properties are given, schemaFile runs before odbcSchemaFile. Either failing makes
    // the constructor throw.
    if (info != null) {
      String schemaFile = null;
      schemaFile = info.getProperty("schemaFile");
      if (schemaFile != null && schemaFile.length() > 0) {
        executeSchemaFile(schemaFile);
      }
      String odbcSchemaFile = null;
      odbcSchemaFile = info.getProperty("odbcSchemaFile");
      if (odbcSchemaFile != null && odbcSchemaFile.length() > 0) {
        // A missing file fails the connection with vendor code 258048.
        DbFile file = new DbFile(ci.defaultDir, odbcSchemaFile, null, true);
        if (!DbFile.isFileIn(file, getDatabaseType())) {
          throw SQLState.SQLException("odbc schema file " + file +
                                      " doesn't exist.",
                                      258048);
        }

        // The ini file is converted to SQL text and run as one update.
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
    DbFile file = new DbFile(getConnectionInfo().defaultDir, schemaFile, null,
                             true);
    if (!DbFile.isFileIn(file, getDatabaseType())) {
      throw SQLState.SQLException("Schema file " + file + " doesn't exist.",
                                  258048);
    }

    FileAccessBase fa = DbFile.openAccess(file, 6,
                                        getDatabaseType(), getConnectionInfo());
    // offset advances by the count that copyLines reports. The loop ends when it returns zero or
    // less.
    int offset = 0;
    ExpandableByteStream buf = new ExpandableByteStream(100);
    StringBuffer ddl;
    try {
      // Presized to the file length. The int cast truncates lengths beyond Integer.MAX_VALUE.
      ddl = new StringBuffer( (int) fa.length());

      for (int count; (count = fa.copyLines(offset, buf)) > 0; ) {
        offset += count;
        String line = buf.toString(getConnectionInfo().charSet);
        // Cleared after each line so that the next copy starts empty.
        buf.reset();
        // Kept lines are appended in file order with nothing inserted between them.
        if (line != null && line.length() != 0 && !line.startsWith("#") &&
            !line.startsWith("*")) {
          ddl.append(line);
        }
      }
    }
    finally {
      fa.close();
    }
    fa = null;
    // The whole file runs as a single executeUpdate call, after the file is closed.
    executeSql(ddl.toString());
  }

  private void executeSql(String ddl) throws SQLException {
    Statement s = null;
    try {
      s = createStatement();
      // The statement is closed in finally even when executeUpdate throws.
      s.setEscapeProcessing(true);
      s.executeUpdate(ddl);
    }
    finally {
      if (s != null) s.close();
    }
  }

  protected String getDriverType() {
    return TextDriver.getTrialVersion();
  }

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
    // With no table name, "%.BIN" and "%.CSV" match every file with either extension.
    if (table == null || table.length() == 0) {
      bintailes = "%." + conn.getBinExtension();
      csvtailes = "%." + conn.getCsvExtension();
    }
    else {
      // Suffix tests upper-case the table name, so they match the extensions only in upper case.
      // Example with defaults: "orders.csv" gives csv pattern "orders.csv" and bin pattern
      // "orders.csv.BIN". "orders" gives "orders.BIN" and "orders.CSV".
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
    // The table is looked up directly, without patterns, and is always opened with the bin
    // extension. table must be non-null, because the File constructor rejects a null child.
    File schemaDir = dir;
    if (schema != null && schema.length() > 0) {
      schemaDir = new File(schemaDir, schema);
      if (!schemaDir.isDirectory())
        return new ObjectList(0);
    }

    File tableFile = new File(schemaDir, table);
    if (tableFile.isDirectory())
      return new ObjectList(0);

    ObjectList tableRows = new ObjectList(40);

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
      // The root directory is listed only when the schema pattern matches an empty name. Its rows
      // carry a null schema.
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
        // Each subdirectory's rows carry the upper-cased, backslash-joined name as their schema.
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
    // list() returns null for a non-directory or an I/O error, and then nothing is added.
    String[] fileNames = dir.list();
    if (fileNames == null) {
      return;
    }
    for (int i = 0; i < fileNames.length; i++) {
      File file = new File(dir.getPath(), fileNames[i]);
      if (file.isDirectory()) {
        // Names are upper-cased and nested names are joined with a backslash, so directory a/b is
        // matched as "A\B" against the pattern.
        String dirName = file.getName().toUpperCase();
        if (parentDirName != null)
          dirName = parentDirName + '\\' + dirName;
        if (namesMatch(dirName, dirNamePattern)) {
          dirList.add(file);
          dirNameList.add(dirName);
        }
        // Recursion goes into every subdirectory, matched or not, so a deeper directory can match
        // below a parent that did not.
        collectSubdirectoryNames(dirList, dirNameList, dirName, file,
                                 dirNamePattern, cp);
      }
    }
  }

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

    // The first file with a given base name keeps the bare name. A later one becomes "base.ext",
    // e.g. "orders.BIN" then "orders.CSV" give "orders" and "orders.CSV". Which file comes first
    // follows the order of dir.list(), which is not specified.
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

        // Ten columns in DatabaseMetaData.getTables order. Index 4, REMARKS, repeats the table
        // name, and the type columns stay null.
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
   * types is not consulted; every row gets type TABLE.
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
    catalog = trimQuotes(catalog);
    schema = trimQuotes(schema);
    tableName = trimQuotes(tableName);

    ObjectList tableRows = listTables(this, getConnectionInfo().defaultDir,
                                      catalog, schema, tableName, types,
                                      tableTypes
                                      );
    // Zero-based columns TABLE_TYPE, TABLE_SCHEM and TABLE_NAME, the order JDBC specifies for
    // getTables.
    tableRows.sortByColumns(new int[] {3, 1, 2}, getDatabaseName());
    return tableRows;
  }

  protected ObjectList getColumnsInfo(String catalog, String schema, //
                                  String table, String tt) throws SQLException {
    catalog = trimQuotes(catalog);
    schema = trimQuotes(schema);
    table = trimQuotes(table);

    ObjectList tableRows = listDirectoryRows(this, getConnectionInfo().
                                             defaultDir,
                                             catalog, schema, table, tt,
                                             getDatabaseType(),
                                             getConnectionInfo(),
                                             getDatabaseName()
                                             );
    // Zero-based column 16 is ORDINAL_POSITION, so columns stay in declared order within each
    // table.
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
    tableRows.sortByColumns(new int[] {2, 6}, //
                            getDatabaseName() //
      );
    return tableRows;
  }

  protected ObjectList getSchemasMetadata() throws SQLException {
    // Always empty. Directories are reported through getCatalogs.
    return new ObjectList(0);
  }

  protected ObjectList getCatalogsMetadata() throws SQLException {
    ObjectList catalogRows = new ObjectList(20);

    // populate the catalog data
    addSubdirectoryEntries(catalogRows, getConnectionInfo().defaultDir, null);
    catalogRows.sortByColumns(new int[] {0}, getDatabaseName());
    // add the current root directory as a catalog
    Object[] _root = new Object[2];
    // The name is the quoted form "\".\"", including the double quotes.
    _root[0] = "\".\"";
    _root[1] = null;
    // The root row is inserted after sorting so that it always stays first.
    catalogRows.insert(0, _root);
    return catalogRows;
  }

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
        // Unlike schema matching, catalog names keep their original case. Nested names are joined
        // with a backslash.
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
    // Each row follows DatabaseMetaData.getTypeInfo column order. Index 6 is NULLABLE (1 =
    // nullable) and index 8 is SEARCHABLE. Rows are kept in this fixed order and are not sorted by
    // DATA_TYPE.
    ObjectList XSE = new ObjectList(14);

    //BIT
    Object[] tmprow00 = new Object[18];
    XSE.add((Object) tmprow00);
    tmprow00[0] = "BIT";
    tmprow00[1] = new Short( (short) Types.BIT);
    tmprow00[2] = DateUtil.toInteger(1);
    tmprow00[3] = null;
    tmprow00[4] = null;
    tmprow00[5] = null;
    tmprow00[6] = DateUtil.toInteger(1);
    tmprow00[7] = Boolean.FALSE;
    // SEARCHABLE 2 means usable in WHERE with every operator except LIKE.
    tmprow00[8] = new Short( (short) 2);
    tmprow00[9] = null;
    tmprow00[10] = Boolean.FALSE;
    tmprow00[11] = null;
    tmprow00[12] = "Bit";
    tmprow00[13] = new Short( (short) 0);
    tmprow00[14] = new Short( (short) 0);
    tmprow00[15] = null;
    tmprow00[16] = null;
    tmprow00[17] = null;

    //BOOLEAN
    Object[] tmprow05 = new Object[18];
    XSE.add((Object) tmprow05);
    tmprow05[0] = "BOOLEAN";
    tmprow05[1] = new Short( (short) Types.BOOLEAN);
    tmprow05[2] = DateUtil.toInteger(1);
    tmprow05[3] = null;
    tmprow05[4] = null;
    tmprow05[5] = null;
    tmprow05[6] = DateUtil.toInteger(1);
    tmprow05[7] = Boolean.FALSE;
    tmprow05[8] = new Short( (short) 2);
    tmprow05[9] = null;
    tmprow05[10] = Boolean.FALSE;
    tmprow05[11] = null;
    tmprow05[12] = "Boolean";
    tmprow05[13] = new Short( (short) 0);
    tmprow05[14] = new Short( (short) 0);
    tmprow05[15] = null;
    tmprow05[16] = null;
    tmprow05[17] = null;

    //BLOB
    Object[] tmprow07 = new Object[18];
    XSE.add((Object) tmprow07);
    tmprow07[0] = "BLOB";
    tmprow07[1] = new Short( (short) Types.BLOB);
    tmprow07[2] = DateUtil.toInteger(Integer.MAX_VALUE);
    tmprow07[3] = null;
    tmprow07[4] = null;
    tmprow07[5] = null;
    tmprow07[6] = DateUtil.toInteger(1);
    tmprow07[7] = Boolean.TRUE;
    // SEARCHABLE 0 means large objects cannot appear in WHERE.
    tmprow07[8] = new Short( (short) 0);
    tmprow07[9] = null;
    tmprow07[10] = Boolean.FALSE;
    tmprow07[11] = null;
    tmprow07[12] = "Binary Large Object";
    tmprow07[13] = null;
    tmprow07[14] = null;
    tmprow07[15] = null;
    tmprow07[16] = null;
    tmprow07[17] = null;

    //JAVA_OBJECT
    Object[] tmprow08 = new Object[18];
    XSE.add((Object) tmprow08);
    tmprow08[0] = "JAVA_OBJECT";
    tmprow08[1] = new Short( (short) Types.JAVA_OBJECT);
    tmprow08[2] = DateUtil.toInteger(Integer.MAX_VALUE);
    tmprow08[3] = null;
    tmprow08[4] = null;
    tmprow08[5] = null;
    tmprow08[6] = DateUtil.toInteger(1);
    tmprow08[7] = Boolean.TRUE;
    tmprow08[8] = new Short( (short) 0);
    tmprow08[9] = null;
    tmprow08[10] = Boolean.FALSE;
    tmprow08[11] = null;
    tmprow08[12] = "Java Serializable Object";
    tmprow08[13] = null;
    tmprow08[14] = null;
    tmprow08[15] = null;
    tmprow08[16] = null;
    tmprow08[17] = null;

    //CLOB
    Object[] tmprow09 = new Object[18];
    XSE.add((Object) tmprow09);
    tmprow09[0] = "CLOB";
    tmprow09[1] = new Short( (short) Types.CLOB);
    tmprow09[2] = DateUtil.toInteger(Integer.MAX_VALUE);
    tmprow09[3] = "'";
    tmprow09[4] = "'";
    tmprow09[5] = null;
    tmprow09[6] = DateUtil.toInteger(1);
    tmprow09[7] = Boolean.TRUE;
    // SEARCHABLE 3 means LIKE is allowed as well.
    tmprow09[8] = new Short( (short) 3);
    tmprow09[9] = null;
    tmprow09[10] = Boolean.FALSE;
    tmprow09[11] = null;
    tmprow09[12] = "Character Large Object";
    tmprow09[13] = null;
    tmprow09[14] = null;
    tmprow09[15] = null;
    tmprow09[16] = null;
    tmprow09[17] = null;

    //CHAR
    Object[] tmprow01 = new Object[18];
    XSE.add((Object) tmprow01);
    tmprow01[0] = "CHAR";
    tmprow01[1] = new Short( (short) Types.CHAR);
    // Precision 254 is the longest character length reported.
    tmprow01[2] = DateUtil.toInteger(254);
    tmprow01[3] = "'";
    tmprow01[4] = "'";
    tmprow01[5] = "max length";
    tmprow01[6] = DateUtil.toInteger(1);
    tmprow01[7] = Boolean.TRUE;
    tmprow01[8] = new Short( (short) 3);
    tmprow01[9] = null;
    tmprow01[10] = Boolean.FALSE;
    tmprow01[11] = null;
    tmprow01[12] = "Character column with fixed width n";
    tmprow01[13] = null;
    tmprow01[14] = null;
    tmprow01[15] = null;
    tmprow01[16] = null;
    tmprow01[17] = null;

    //VARCHAR
    Object[] tmprow03 = new Object[18];
    XSE.add((Object) tmprow03);
    tmprow03[0] = "VARCHAR";
    tmprow03[1] = new Short( (short) Types.VARCHAR);
    tmprow03[2] = DateUtil.toInteger(254);
    tmprow03[3] = "'";
    tmprow03[4] = "'";
    tmprow03[5] = "prefer length";
    tmprow03[6] = DateUtil.toInteger(1);
    tmprow03[7] = Boolean.TRUE;
    tmprow03[8] = new Short( (short) 3);
    tmprow03[9] = null;
    tmprow03[10] = Boolean.FALSE;
    tmprow03[11] = null;
    tmprow03[12] = "Character column of width n";
    tmprow03[13] = null;
    tmprow03[14] = null;
    tmprow03[15] = null;
    tmprow03[16] = null;
    tmprow03[17] = null;

    //FLOAT
    Object[] tmprow04 = new Object[18];
    XSE.add((Object) tmprow04);
    tmprow04[0] = "FLOAT";
    // FLOAT is reported as Types.DOUBLE with 15 digits of precision.
    tmprow04[1] = new Short( (short) Types.DOUBLE);
    tmprow04[2] = DateUtil.toInteger(15);
    tmprow04[3] = null;
    tmprow04[4] = null;
    tmprow04[5] = null;
    tmprow04[6] = DateUtil.toInteger(1);
    tmprow04[7] = Boolean.FALSE;
    tmprow04[8] = new Short( (short) 2);
    tmprow04[9] = Boolean.FALSE;
    tmprow04[10] = Boolean.FALSE;
    tmprow04[11] = Boolean.FALSE;
    tmprow04[12] = "Float";
    tmprow04[13] = null;
    tmprow04[14] = null;
    tmprow04[15] = null;
    tmprow04[16] = null;
    tmprow04[17] = null;

    //NUMERIC
    Object[] tmprow02 = new Object[18];
    XSE.add((Object) tmprow02);
    tmprow02[0] = "NUMERIC";
    tmprow02[1] = new Short( (short) Types.NUMERIC);
    // Precision 18 with scale from 0 to 18.
    tmprow02[2] = DateUtil.toInteger(18);
    tmprow02[3] = null;
    tmprow02[4] = null;
    tmprow02[5] = "precision,scale";
    tmprow02[6] = DateUtil.toInteger(1);
    tmprow02[7] = Boolean.FALSE;
    tmprow02[8] = new Short( (short) 2);
    tmprow02[9] = Boolean.FALSE;
    tmprow02[10] = Boolean.FALSE;
    tmprow02[11] = Boolean.FALSE;
    tmprow02[12] = "Numeric column of width n with d decimal places";
    tmprow02[13] = new Short( (short) 0);
    tmprow02[14] = new Short( (short) 18);
    tmprow02[15] = null;
    tmprow02[16] = null;
    tmprow02[17] = null;

    //DECIMAL
    Object[] tmprow021 = new Object[18];
    XSE.add((Object) tmprow021);
    tmprow021[0] = "DECIMAL";
    tmprow021[1] = new Short( (short) Types.DECIMAL);
    tmprow021[2] = DateUtil.toInteger(18);
    tmprow021[3] = null;
    tmprow021[4] = null;
    tmprow021[5] = "precision,scale";
    tmprow021[6] = DateUtil.toInteger(1);
    tmprow021[7] = Boolean.FALSE;
    tmprow021[8] = new Short( (short) 2);
    tmprow021[9] = Boolean.FALSE;
    tmprow021[10] = Boolean.FALSE;
    tmprow021[11] = Boolean.FALSE;
    tmprow021[12] =
        "Floating numeric column of  width n with d decimal places";
    tmprow021[13] = new Short( (short) 0);
    tmprow021[14] = new Short( (short) 18);
    tmprow021[15] = null;
    tmprow021[16] = null;
    tmprow021[17] = null;

    //INT
    Object[] tmprow11 = new Object[18];
    XSE.add((Object) tmprow11);
    tmprow11[0] = "INTEGER";
    tmprow11[1] = new Short( (short) Types.INTEGER);
    tmprow11[2] = DateUtil.toInteger(10);
    tmprow11[3] = null;
    tmprow11[4] = null;
    tmprow11[5] = null;
    tmprow11[6] = DateUtil.toInteger(1);
    tmprow11[7] = Boolean.FALSE;
    tmprow11[8] = new Short( (short) 2);
    tmprow11[9] = Boolean.FALSE;
    tmprow11[10] = Boolean.FALSE;
    tmprow11[11] = Boolean.FALSE;
    tmprow11[12] = "Integer";
    tmprow11[13] = new Short( (short) 0);
    tmprow11[14] = new Short( (short) 0);
    tmprow11[15] = null;
    tmprow11[16] = null;
    tmprow11[17] = null;

    //DATE
    Object[] tmprow14 = new Object[18];
    XSE.add((Object) tmprow14);
    tmprow14[0] = "DATE";
    tmprow14[1] = new Short( (short) Types.DATE);
    tmprow14[2] = DateUtil.toInteger(10);
    // Braces as prefix and suffix mean literals use JDBC escape syntax such as {d ...}.
    tmprow14[3] = "{";
    tmprow14[4] = "}";
    tmprow14[5] = null;
    tmprow14[6] = DateUtil.toInteger(1);
    tmprow14[7] = Boolean.FALSE;
    tmprow14[8] = new Short( (short) 2);
    tmprow14[9] = null;
    tmprow14[10] = Boolean.FALSE;
    tmprow14[11] = null;
    tmprow14[12] = "Date";
    tmprow14[13] = null;
    tmprow14[14] = null;
    tmprow14[15] = null;
    tmprow14[16] = null;
    tmprow14[17] = null;

    //TIME
    Object[] tmprow15 = new Object[18];
    XSE.add((Object) tmprow15);
    tmprow15[0] = "TIME";
    tmprow15[1] = new Short( (short) Types.TIME);
    tmprow15[2] = DateUtil.toInteger(10);
    tmprow15[3] = "{";
    tmprow15[4] = "}";
    tmprow15[5] = null;
    tmprow15[6] = DateUtil.toInteger(1);
    tmprow15[7] = Boolean.FALSE;
    tmprow15[8] = new Short( (short) 2);
    tmprow15[9] = null;
    tmprow15[10] = Boolean.FALSE;
    tmprow15[11] = null;
    tmprow15[12] = "Time";
    tmprow15[13] = null;
    tmprow15[14] = null;
    tmprow15[15] = null;
    tmprow15[16] = null;
    tmprow15[17] = null;

    //TIMESTAMP
    Object[] tmprow16 = new Object[18];
    XSE.add((Object) tmprow16);
    tmprow16[0] = "TIMESTAMP";
    tmprow16[1] = new Short( (short) Types.TIMESTAMP);
    // 19 is the length of "yyyy-mm-dd hh:mm:ss".
    tmprow16[2] = DateUtil.toInteger(19);
    tmprow16[3] = "{";
    tmprow16[4] = "}";
    tmprow16[5] = null;
    tmprow16[6] = DateUtil.toInteger(1);
    tmprow16[7] = Boolean.FALSE;
    tmprow16[8] = new Short( (short) 2);
    tmprow16[9] = null;
    tmprow16[10] = Boolean.FALSE;
    tmprow16[11] = null;
    tmprow16[12] = "Timestamp";
    tmprow16[13] = new Short( (short) 0);
    tmprow16[14] = new Short( (short) 0);
    tmprow16[15] = null;
    tmprow16[16] = null;
    tmprow16[17] = null;

    //LONGVARBINARY
    Object[] tmprow10 = new Object[18];
    XSE.add((Object) tmprow10);
    tmprow10[0] = "LONGVARBINARY";
    tmprow10[1] = new Short( (short) Types.LONGVARBINARY);
    tmprow10[2] = DateUtil.toInteger(Integer.MAX_VALUE);
    tmprow10[3] = null;
    tmprow10[4] = null;
    tmprow10[5] = null;
    tmprow10[6] = DateUtil.toInteger(1);
    tmprow10[7] = Boolean.TRUE;
    tmprow10[8] = new Short( (short) 0);
    tmprow10[9] = null;
    tmprow10[10] = Boolean.FALSE;
    tmprow10[11] = null;
    tmprow10[12] = "Binary Large Object";
    tmprow10[13] = null;
    tmprow10[14] = null;
    tmprow10[15] = null;
    tmprow10[16] = null;
    tmprow10[17] = null;

    //VARBINARY
    Object[] tmprow061 = new Object[18];
    XSE.add((Object) tmprow061);
    tmprow061[0] = "VARBINARY";
    tmprow061[1] = new Short( (short) Types.VARBINARY);
    tmprow061[2] = DateUtil.toInteger(254);
    tmprow061[3] = "'";
    tmprow061[4] = "'";
    tmprow061[5] = "prefer length";
    tmprow061[6] = DateUtil.toInteger(1);
    tmprow061[7] = Boolean.TRUE;
    tmprow061[8] = new Short( (short) 3);
    tmprow061[9] = null;
    tmprow061[10] = Boolean.FALSE;
    tmprow061[11] = null;
    tmprow061[12] = "Binary column of width n";
    tmprow061[13] = null;
    tmprow061[14] = null;
    tmprow061[15] = null;
    tmprow061[16] = null;
    tmprow061[17] = null;

    //BINARY
    Object[] tmprow06 = new Object[18];
    XSE.add((Object) tmprow06);
    tmprow06[0] = "BINARY";
    tmprow06[1] = new Short( (short) Types.BINARY);
    tmprow06[2] = DateUtil.toInteger(254);
    tmprow06[3] = "'";
    tmprow06[4] = "'";
    tmprow06[5] = "prefer length";
    tmprow06[6] = DateUtil.toInteger(1);
    tmprow06[7] = Boolean.TRUE;
    tmprow06[8] = new Short( (short) 3);
    tmprow06[9] = null;
    tmprow06[10] = Boolean.FALSE;
    tmprow06[11] = null;
    tmprow06[12] = "Binary column of width n";
    tmprow06[13] = null;
    tmprow06[14] = null;
    tmprow06[15] = null;
    tmprow06[16] = null;
    tmprow06[17] = null;

    return XSE;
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

    ObjectList tableRows = resolveTableRows(3, false, this,
                                            getConnectionInfo().defaultDir,
                                            catalog, schema, table);
    for (int i = 0; i < tableRows.size(); i++) {
      Object[] aIdxs = (Object[]) tableRows.getRaw(i);
      // Every row reports the caller's trimmed catalog, schema and table name, not the file
      // actually found, e.g. when the csv file stood in for the bin file.
      aIdxs[0] = catalog;
      aIdxs[1] = schema;
      aIdxs[2] = table;
    }
    // NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION, the order JDBC specifies for
    // getIndexInfo. unique and approximate are not consulted.
    tableRows.sortByColumns(new int[] {3, 6, 5, 7},
                            getDatabaseName());
    return tableRows;
  }

  protected static final ObjectList resolveTableRows(int resID,
                                                     boolean returnTableOnly
                                                     , TextConnection conn,
                                                     File dir
                                                     , String catalog
                                                     , String schema
                                                     , String table
                                                     ) throws SQLException {
    // A schema names a subdirectory of dir. A missing subdirectory yields no rows.
    if (schema != null && schema.length() > 0) {
      dir = new File(dir, schema);
      if (!dir.isDirectory())
        return new ObjectList(0);
    }
    // The bin file is preferred. The csv file replaces it only when the bin file is missing and
    // the csv file exists. When neither exists, the bin file is passed on.
    DbFile binFile = new DbFile(dir, table, conn.getBinExtension(), true);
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
    ObjectList rows = resolveTableRows(4,
                                       true,
                                       this,
                                       getConnectionInfo().defaultDir,
                                       catalog, schema, tableName);
    // As in getIndexInfo, the caller's names overwrite the first three columns of every row.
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
    // Null means no entries. Callers return without adding rows.
    if (dir == null || !dir.isDirectory())
      return null;
    return dir.list();
  }

  protected int getRowCount(AbstractRowProcessor t) throws SQLException {
    // t must be a TextTable, or the cast throws ClassCastException.
    TextTable table = (TextTable) t;
    return table.countRows(getConnectionInfo());
  }

  protected int alterTableOptions(QualifiedName qualifiedName, //
                           IntObjectMap changes) throws SQLException {
    // Always throws, with vendor code 393216.
    throw SQLState.SQLException("Acme Text (CSV) doesn't support "+
                                "ALTER TABLE statement now. " +
                                "If you need that function, please let us know."
                                , 393216);
  }

  protected DbFile getFileLock(QualifiedName obj//
                               ) throws SQLException {
    DbFile dFile = findTableFile(obj);
    // A missing file fails with vendor code 212992 unless the name can be read as
    // "table.extension" and the retry finds a file.
    if (!DbFile.isFileIn(dFile, getDatabaseType())) {
      // "schema.ext" may name a table file with the given extension
      if (obj.getSchema() != null &&
          (obj.getTableName().equalsIgnoreCase(binExtension) ||
           obj.getTableName().equalsIgnoreCase(csvExtension))) {
        // Example: "orders.csv" arrives as schema "orders" and table "csv". The name is rewritten
        // in place to table "orders" with no schema before the retry, so the caller's
        // QualifiedName keeps the rewritten form even when the retry fails.
        boolean isCsv = obj.getTableName().equalsIgnoreCase(csvExtension);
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
    // The csv format goes only to a file whose extension equals the csv extension, ignoring case.
    // Null selects the bin layout. This is the connection's own CsvFormat object, not a copy.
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
    return new TextTable((TableCursor) statement,
                         tableName //
                         , isFree
                         , getDatabaseType()
                         , getConnectionInfo(), mode, isSchemaReadOnly, isDataReadOnly);
  }

  private DbFile makeTableFile(QualifiedName name,boolean isCsvFormat) throws SQLException {
    return createDbFile(this, getConnectionInfo().defaultDir,
                            name, true,
                            (isCsvFormat)? getCsvExtension() : getBinExtension(),
                            true);
  }

  /**
   * When both files exist and neither is cached, or neither exists, the bin file is returned. A
   * bin file whose cache key is already in the shared pool is used without checking the disk for a
   * csv file.
   */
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
      // Example: schema "sales" with no directory "sales" under defaultDir gives table
      // "sales.orders" in the root directory.
      name.setTableName(name.getSchema()+ "." + name.getTableName());
      name.setSchema(null);
    }

    // Stays null unless an option pseudo-column appears. When set, it starts as a copy of the
    // connection format, so options not given inherit the connection settings and the connection's
    // own format is left untouched.
    CsvFormat csvfield=null;
    // Runs from the last field down so that remove(ez) only shifts entries already visited. The
    // pseudo-columns _CSV_Separator, _CSV_Quoter and _CSV_Header carry table options in their
    // default values and are always removed from fieldList, never created as fields.
    for (int ez = fieldList.size() - 1; ez >= 0; ez--) {
      ColumnDefinition field1=(ColumnDefinition) fieldList.getRaw(ez);

      if ("_CSV_Separator".equalsIgnoreCase(field1.columnName)) {
        if (csvfield==null)csvfield = new CsvFormat(csvFormat);
        // Only a non-empty String default is used, and only its first character. Anything else
        // keeps the inherited separator.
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
        // A default that is not a Boolean keeps the inherited header setting.
        if (field1.defaultValue instanceof Boolean)
          csvfield.hasHeader = (Boolean) field1.defaultValue;

        fieldList.remove(ez); //not a field
      }

    }
    // Any option pseudo-column makes the new table a csv file with its own format. Without one it
    // is a bin file and the format passed is null.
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
    // tref must be a TextTable.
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
    // The boolean argument is true exactly when the file found has the csv extension.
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
    return IndexTable.reindex( ((TextTable) tref).getLayout(), //
                              tref.getTableName(),
                              fieldList
                              , insert_or_Reindex
                              , getDatabaseType(), getConnectionInfo());
  }

  protected int createConnectionRecord(boolean isAnalyze, QualifiedName name) throws SQLException {
    DbFile binFile = findTableFile(name);
    return TextTable.packTable(isAnalyze,
                               binFile,
                               ((getCsvExtension().equalsIgnoreCase(binFile.getExtension())) ? getCsvFormat() : null),
                               getDatabaseType(),
                               getConnectionInfo(),
                               getDatabaseName()
                               );
  }

}
