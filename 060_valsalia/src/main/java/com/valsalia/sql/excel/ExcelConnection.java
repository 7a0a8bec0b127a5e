/*
 * Exposes a root directory, archive or single file of workbook files as a read-only SQL database:
 * each matching workbook file fills the schema position, and the names its table directory lists
 * become tables. Metadata queries walk the root with collectTableNames, open each workbook through
 * openSession, read names with listTableNames, filter them with matchesPattern, and build row
 * arrays that the inherited selectColumns or resolveChildren then trim. Name resolution runs from
 * a qualified name through getDatabaseFile to resolveTablePath, which tries each configured
 * extension in turn. Every workbook opened here is released in a finally block through
 * closeSession, using the same static open mode. Several DDL and metadata hooks return zero or an
 * empty list, and two always throw.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.StringUtil;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.FileConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BaseConfig;
import com.valsalia.global.OptionMap;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.ClosableObject;
import com.valsalia.sql.ColumnResolver;
import com.valsalia.sql.ConnectionState;
import com.valsalia.sql.CursorResultSet;
import com.valsalia.sql.DefaultConnectionState;
import com.valsalia.sql.IndexDef;
import com.valsalia.sql.TableBase;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.QualifiedName;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Holds per-connection options read from the connection properties; the option values are fixed
 * once the constructor finishes and are passed to every statement it creates.
 */
public final class ExcelConnection
    extends BaseConnection {
  /**
   * Instances point at this shared default until an otherExtension property replaces the
   * reference; entries are compared against upper-cased file names.
   */
  private static final String[] defaultExtensions = {"XLS"};
  /**
   * Order matters: resolveTablePath and collectTableNames try the entries in this order and stop
   * at the first match.
   */
  private String[] extensions = defaultExtensions;

  /**
   * Read from the firstRowHasNames property, default true, and handed to each statement built by
   * newTable and reopenTable.
   */
  protected boolean firstRowHasNames = true;
  /**
   * Default of 10, replaced by the maxScanRows property when present.
   */
  protected int maxScanRows = 10;

  protected OptionMap extraOptions = new OptionMap();
  /**
   * Static, so every connection shares it; the same value goes to both openDatabase and release,
   * keeping each open paired with a matching release.
   */
  private static int openMode = 6;

  /**
   * Returns the connection's own extension array, not a copy.
   */
  protected String[] getCatalogFilter() {
    return extensions;
  }

  /**
   * Order matters: the properties fill extensions, maxScanRows and firstRowHasNames before
   * initializeDatabase receives the final extension list; a null props keeps all defaults.
   */
  public ExcelConnection(FileConfig config, Properties props, ConnectionInfo dbinfo) throws SQLException {
    super(config, props, dbinfo);
    if (props != null) {
      String tmp = BaseConfig.getStringProperty(props, "otherExtension", null);
      if (tmp != null) {
        // The list replaces the defaults rather than extending them: a value of "XLS,CSV" yields a
        // two-entry array tried in that order.
        RecordList parts = StringUtil.split(tmp, ',');
        extensions = new String[parts.size()];
        parts.toArray(extensions);
      }
      if ( (tmp = props.getProperty("maxScanRows")) != null) {
        // A non-numeric value makes Integer.parseInt throw NumberFormatException out of the
        // constructor.
        this.maxScanRows = Integer.parseInt(tmp);
      }
      firstRowHasNames = BaseConfig.getBooleanProperty(props, "firstRowHasNames", true);
    }
    // Sets the flag on the passed config object itself, before initializeDatabase runs, so any
    // holder of that config sees the connection as read-only.
    config.readOnly = true;
    initializeDatabase(config, extensions);
    // Created last, once the database has been initialized.
    connectionState = new DefaultConnectionState(this);
  }

  /**
   * Reports the driver's version string as the driver type name.
   */
  protected String getDriverTypeName() {
    return ExcelDriver.getVersion();
  }

  /**
   * Lists the table names of one workbook, keeps those matching pattern, and hands each to the
   * inherited addColumnsInfo with the same what code (1 from findTables, 2 from getExportedKeys).
   * A workbook that fails to open adds nothing, because listTableNames returns an empty array.
   */
  private static final void addMatchingTables(int what,
                                              RecordList rowSet,
                                              ExcelConnection connection,
                                              AbstractFile basetable,
                                              String prefix,
                                              String catalogPattern,
                                              String pattern,
                                              String charset) throws SQLException {
    String[] tables = listTableNames(connection, basetable);
    for (int i = 0; i < tables.length; i++) {
      if (matchesPattern(tables[i], pattern)) {
        addColumnsInfo(what, rowSet, connection, basetable, prefix, catalogPattern, tables[i], charset);
      }
    }
  }

  /**
   * Gathers metadata rows for every table of every workbook under the catalog, for
   * getIndexMetadata. An empty catalogPattern becomes "%" so the walk accepts every path. Each
   * collected file is scanned with code 1, with its relative path passed as the schema value. cfg
   * supplies the buffer size and encoding for the walk.
   */
  private static final RecordList findTables(ExcelConnection connection, AbstractFile dbpath, String catalog, String catalogPattern, String tableNamePattern, String charset, int maxRows, FileConfig cfg) throws SQLException {
    AbstractFile database = resolveChild(dbpath, catalog);

    RecordList rowSet = new RecordList(40);

    if (catalogPattern == null || catalogPattern.length() == 0) {
      catalogPattern = "%";
    }
    RecordList dbfiles = new RecordList(10);
    RecordList dbpatterns = new RecordList(10);
    collectTableNames(connection, dbfiles, dbpatterns, null, database, catalogPattern, cfg.bufferSize, cfg.encoding);

    // dbfiles and dbpatterns are filled in step, so index i of one always pairs with index i of
    // the other.
    for (int i = 0; i < dbfiles.size(); i++) {
      addMatchingTables(1,
                        rowSet,
                        connection,
                        (AbstractFile) dbfiles.get(i),
                        catalog,
                        (String) dbpatterns.get(i),
                        tableNamePattern,
                        charset);
    }
    return rowSet;
  }

  /**
   * Adds one table-listing row per table name of the workbook that matches pattern; an unreadable
   * workbook adds nothing.
   */
  private static final void addTableRow(RecordList rowSet, ExcelConnection connection, AbstractFile basetable, String prefix, String catalogPattern, String pattern, String type, String charset) throws SQLException {
    String[] tables = listTableNames(connection, basetable);
    for (int i = 0; i < tables.length; i++) {
      String name = tables[i];
      if (!matchesPattern(name, pattern)) {
        continue;
      }
      // Ten slots: catalog, schema (the workbook's path), table name, type, the name again as the
      // fifth value, then five nulls.
      Object[] row = new Object[10];
      row[0] = prefix;
      row[1] = catalogPattern;
      row[2] = name;
      row[3] = type;
      row[4] = name;
      row[5] = null;
      row[6] = null;
      row[7] = null;
      row[8] = null;
      row[9] = null;
      rowSet.add(row);
    }
  }

  /**
   * Walks database recursively and appends each accepted workbook file to files, with its
   * slash-joined relative path appended to patterns at the same index. Nothing is returned;
   * callers read the two lists afterwards.
   */
  private static final void collectTableNames(ExcelConnection connection, RecordList files, RecordList patterns, String catalog, AbstractFile database, String catalogPattern, int buffSize,
                                                 String charset) throws SQLException {
    // A root that is itself a file is taken as is, with a null path and no extension check.
    if (database.isRegularFile()) {
      files.add(database);
      patterns.add(null);
      return;
    }
    String[] dbs = database.isArchiveOrDirectory() ? listNames(database) : new String[] {
        database.getName()};

    // A null listing collects nothing from this level.
    if (dbs == null) {
      return;
    }
    for (int j = 0; j < dbs.length; j++) {
      AbstractFile tmp = database.getChild(dbs[j]);
      if (tmp.isArchiveOrDirectory()) {
        // Directory names are upper-cased and joined to the parent path, so "sub" inside "data"
        // becomes "DATA/SUB". Every subdirectory is descended into.
        String dbpath = tmp.getName().toUpperCase();
        if (catalog != null) {
          dbpath = catalog + '/' + dbpath;
        }
        if (matchesPattern(dbpath, catalogPattern)) {
        }
        collectTableNames(connection,
                          files,
                          patterns,
                          dbpath,
                          tmp,
                          catalogPattern,
                          buffSize,
                          charset);
      }
      else if (tmp.isRegularFile()) {
        // Per extension the file pattern is derived: "%" becomes "%.XLS", "sales" becomes
        // "sales.XLS", and "book.xls" stays as it is because its upper-cased form already ends
        // with XLS.
        for (int i = 0; i < connection.extensions.length; i++) {
          String ext = connection.extensions[i];
          String pattern = catalogPattern;
          if (pattern == null || pattern.length() == 0) {
            pattern = "%." + ext;
          }
          else if (!pattern.toUpperCase().endsWith(ext)) {
            pattern += "." + ext;
          }
          // Files whose upper-cased name lacks this extension are skipped for this entry.
          if (!tmp.getName().toUpperCase().endsWith(ext)) {
            continue;
          }
          // File names keep their original case, unlike directory parts, so "Book.xls" in "SUB" is
          // recorded as "SUB/Book.xls".
          String dbpath = tmp.getName();
          if (catalog != null) {
            dbpath = catalog + '/' + dbpath;
          }
          if (matchesPattern(dbpath, pattern)) {
            files.add(tmp);
            patterns.add(dbpath);
            // The break records a file only once, even when several extensions would match it.
            break;
          }
        }
      }
    }
  }
  /**
   * Builds table-listing rows for every workbook under the catalog matching fileNamePattern,
   * keeping only tables whose names match tableNamePattern.
   */
  private static final RecordList getTablesOfType(ExcelConnection connection, AbstractFile dbpath, String catalog,
                                                  String fileNamePattern, String tableNamePattern, String[] types,
                                                  String charset) throws SQLException {
    // Only the TABLE type exists here: a null types array accepts it, while a non-null array
    // without "TABLE" yields an empty result.
    if (types != null && ArrayUtil.indexOf(types, "TABLE") < 0) {
      return new RecordList(0);
    }
    AbstractFile database = resolveChild(dbpath, catalog);
    // A missing catalog location gives an empty result rather than an error.
    if (!database.exists()) {
      return new RecordList(0);
    }

    RecordList rowSet = new RecordList(40);

    if (fileNamePattern == null || fileNamePattern.length() == 0) {
      fileNamePattern = "%";
    }
    RecordList dbfiles = new RecordList(10);
    RecordList dbpatterns = new RecordList(10);
    collectTableNames(connection, dbfiles, dbpatterns, null, database, fileNamePattern, connection.getMaxRows(), charset);
    for (int i = 0; i < dbfiles.size(); i++) {
      String pattern = (String) dbpatterns.get(i);
      // Each workbook's relative path becomes the schema value of its rows; the catalog is passed
      // through unchanged.
      addTableRow(rowSet, connection, (AbstractFile) dbfiles.get(i), catalog, pattern, tableNamePattern, "TABLE", charset);
    }
    return rowSet;
  }
  /**
   * Strips quotes, turns an empty table pattern into "%", and lists matching tables. The
   * columnNamePattern array is passed on as the type filter, so a non-null array lacking "TABLE"
   * returns no rows. The rows are then reshaped by resolveChildren with indices 3, 1 and 2 and the
   * catalog name.
   */
  protected RecordList getColumnsMetadata(String catalog, String schemaPattern, String tableNamePattern, String[] columnNamePattern, String charset) throws SQLException {
    catalog = stripQuotes(catalog);
    schemaPattern = stripQuotes(schemaPattern);
    tableNamePattern = stripQuotes(tableNamePattern);
    if (tableNamePattern == null || tableNamePattern.length() == 0) {
      tableNamePattern = "%";
    }
    RecordList rowSet = getTablesOfType(this, getConfig().rootDirectory, catalog, schemaPattern, tableNamePattern, columnNamePattern, charset);
    int[] cols = new int[] {
        3, 1, 2};
    return resolveChildren(rowSet, cols, getCatalogName());
  }

  /**
   * Same preparation as getColumnsMetadata, but scans through findTables with code 1 and reshapes
   * with indices 1, 2 and 16.
   */
  protected RecordList getIndexMetadata(String catalog, String schemaPattern, String tableNamePattern, String charset) throws SQLException {
    catalog = stripQuotes(catalog);
    schemaPattern = stripQuotes(schemaPattern);
    tableNamePattern = stripQuotes(tableNamePattern);
    if (tableNamePattern == null || tableNamePattern.length() == 0) {
      tableNamePattern = "%";
    }
    AbstractFile dbpath = getConfig().rootDirectory;
    RecordList rowSet = findTables(this, dbpath, catalog, schemaPattern, tableNamePattern, charset, getMaxRows(), getConfig());
    int[] cols = new int[] {
        1, 2, 16};
    return resolveChildren(rowSet, cols, getCatalogName());
  }

  /**
   * Resolves one workbook from catalog and schema, so resolveTablePath's errors apply. It then
   * scans that workbook's matching tables with code 2 and keeps columns 2 and 6.
   */
  protected RecordList getExportedKeys(String catalog,
                                       String schemaPattern,
                                       String tableNamePattern,
                                       String charset) throws SQLException {
    catalog = stripQuotes(catalog);
    schemaPattern = stripQuotes(schemaPattern);
    tableNamePattern = stripQuotes(tableNamePattern);
    AbstractFile basetable = resolveTablePath(this, catalog, schemaPattern);

    RecordList rowSet = new RecordList(40);
    addMatchingTables(2,
                      rowSet,
                      this,
                      basetable,
                      catalog,
                      schemaPattern,
                      tableNamePattern,
                      charset);

    rowSet.selectColumns(new int[] {
                         2, 6}, getCatalogName());
    return rowSet;
  }

  /**
   * Builds eighteen fixed rows whose eighteen slots follow the standard getTypeInfo column order:
   * type name, type code, precision, literal prefix and suffix, create params, nullability, case
   * sensitivity, searchability, unsigned, fixed scale, auto-increment, local name, minimum and
   * maximum scale, then three unused slots.
   */
  protected RecordList getTypeInfo() throws SQLException {
    RecordList rowSet = new RecordList(14);
    Object[] row;

    // Type code -7 is java.sql.Types.BIT; nullability 1 is typeNullable and searchability 2 is
    // typePredBasic.
    row = new Object[18];
    rowSet.add(row);
    row[0] = "BIT";
    row[1] = new Short((short) -7);
    row[2] = ValueConverter.toInteger(1);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Bit";
    row[13] = new Short((short) 0);
    row[14] = new Short((short) 0);
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    rowSet.add(row);
    row[0] = "BOOLEAN";
    row[1] = new Short((short) 16);
    row[2] = ValueConverter.toInteger(1);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Boolean";
    row[13] = new Short((short) 0);
    row[14] = new Short((short) 0);
    row[15] = null;
    row[16] = null;
    row[17] = null;

    // Large-object rows use Integer.MAX_VALUE as precision and searchability 0 (typePredNone), so
    // they cannot appear in WHERE clauses.
    row = new Object[18];
    rowSet.add(row);
    row[0] = "BLOB";
    row[1] = new Short((short) 2004);
    row[2] = ValueConverter.toInteger(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 0);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Blob";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    rowSet.add(row);
    row[0] = "JAVA_OBJECT";
    row[1] = new Short((short) 2000);
    row[2] = ValueConverter.toInteger(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 0);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "JAVA_OBJECT";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    // Text literals of this type are quoted with a single quote on both sides; searchability 3 is
    // typeSearchable, allowing LIKE.
    row = new Object[18];
    rowSet.add(row);
    row[0] = "CLOB";
    row[1] = new Short((short) 2005);
    row[2] = ValueConverter.toInteger(Integer.MAX_VALUE);
    row[3] = "'";
    row[4] = "'";
    row[5] = null;
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 3);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Clob";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    // Character types cap width at 254, and "max length" is the single create parameter the type
    // takes.
    row = new Object[18];
    rowSet.add(row);
    row[0] = "CHAR";
    row[1] = new Short((short) 1);
    row[2] = ValueConverter.toInteger(254);
    row[3] = "'";
    row[4] = "'";
    row[5] = "max length";
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 3);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Character column with width n";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    rowSet.add(row);
    row[0] = "VARCHAR";
    row[1] = new Short((short) 12);
    row[2] = ValueConverter.toInteger(254);
    row[3] = "'";
    row[4] = "'";
    row[5] = "max length";
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 3);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Character column with width n";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    // This row pairs the name FLOAT with type code 8 and the local name Double.
    row = new Object[18];
    rowSet.add(row);
    row[0] = "FLOAT";
    row[1] = new Short((short) 8);
    row[2] = ValueConverter.toInteger(15);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.FALSE;
    row[11] = Boolean.FALSE;
    row[12] = "Double";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    // Precision is 18, with scale allowed from 0 to 18, as the minimum and maximum scale slots
    // show.
    row = new Object[18];
    rowSet.add(row);
    row[0] = "NUMERIC";
    row[1] = new Short((short) 2);
    row[2] = ValueConverter.toInteger(18);
    row[3] = null;
    row[4] = null;
    row[5] = "precision,scale";
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.FALSE;
    row[11] = Boolean.FALSE;
    row[12] = "Numeric column of width n with d decimal places";
    row[13] = new Short((short) 0);
    row[14] = new Short((short) 18);
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    rowSet.add(row);
    row[0] = "DECIMAL";
    row[1] = new Short((short) 3);
    row[2] = ValueConverter.toInteger(18);
    row[3] = null;
    row[4] = null;
    row[5] = "precision,scale";
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.FALSE;
    row[11] = Boolean.FALSE;
    row[12] = "Floating numeric column of  width n with d decimal places";
    row[13] = new Short((short) 0);
    row[14] = new Short((short) 18);
    row[15] = null;
    row[16] = null;
    row[17] = null;

    // Fixed precision and scale is TRUE, and minimum and maximum scale are both 4, so values of
    // this type always carry four decimals.
    row = new Object[18];
    rowSet.add(row);
    row[0] = "OTHER (Currency)";
    row[1] = new Short((short) 1112);
    row[2] = ValueConverter.toInteger(15);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.TRUE;
    row[11] = Boolean.FALSE;
    row[12] = "Currency";
    row[13] = new Short((short) 4);
    row[14] = new Short((short) 4);
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    rowSet.add(row);
    row[0] = "INTEGER";
    row[1] = new Short((short) 4);
    row[2] = ValueConverter.toInteger(10);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.FALSE;
    row[11] = Boolean.FALSE;
    row[12] = "Integer";
    row[13] = new Short((short) 0);
    row[14] = new Short((short) 0);
    row[15] = null;
    row[16] = null;
    row[17] = null;

    // Literals are wrapped in braces; precision 10 fits a yyyy-mm-dd string.
    row = new Object[18];
    rowSet.add(row);
    row[0] = "DATE";
    row[1] = new Short((short) 91);
    row[2] = ValueConverter.toInteger(10);
    row[3] = "{";
    row[4] = "}";
    row[5] = null;
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Date";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    // Precision 19 fits a yyyy-mm-dd hh:mm:ss string.
    row = new Object[18];
    rowSet.add(row);
    row[0] = "TIMESTAMP";
    row[1] = new Short((short) 93);
    row[2] = ValueConverter.toInteger(19);
    row[3] = "{";
    row[4] = "}";
    row[5] = null;
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Timestamp";
    row[13] = new Short((short) 0);
    row[14] = new Short((short) 0);
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    rowSet.add(row);
    row[0] = "LONGVARBINARY";
    row[1] = new Short((short) -4);
    row[2] = ValueConverter.toInteger(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 0);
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
    rowSet.add(row);
    row[0] = "VARBINARY";
    row[1] = new Short((short) -3);
    row[2] = ValueConverter.toInteger(254);
    row[3] = "'";
    row[4] = "'";
    row[5] = "prefer length";
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 3);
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
    rowSet.add(row);
    row[0] = "BINARY";
    row[1] = new Short((short) -2);
    row[2] = ValueConverter.toInteger(254);
    row[3] = "'";
    row[4] = "'";
    row[5] = "prefer length";
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 3);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Binary column of width n";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    // Like the currency row, this carries fixed precision and scale with a scale of 4.
    row = new Object[18];
    rowSet.add(row);
    row[0] = "OTHER (OLE,n)";
    row[1] = new Short((short) 1114);
    row[2] = ValueConverter.toInteger(15);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.toInteger(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.TRUE;
    row[11] = Boolean.FALSE;
    row[12] = "OLE";
    row[13] = new Short((short) 4);
    row[14] = new Short((short) 4);
    row[15] = null;
    row[16] = null;
    row[17] = null;

    return rowSet;
  }
  /**
   * Opens the resolved workbook for the duration of fetchIndexInfo (code 3, with isPrimaryKey). It
   * then overwrites the first three slots of each row with the quote-stripped arguments and keeps
   * columns 3, 6, 5 and 7 in that order. If openSession throws, c stays null and closeSession does
   * nothing.
   */
  protected RecordList getTables(String catalog, String schemaPattern, String tableNamePattern, boolean isPrimaryKey, boolean isAutoincrement) throws SQLException {
    catalog = stripQuotes(catalog);
    schemaPattern = stripQuotes(schemaPattern);
    tableNamePattern = stripQuotes(tableNamePattern);

    Workbook c = null;
    try {
      AbstractFile file = resolveTablePath(this, catalog, schemaPattern);
      c = openSession(this, file);

      RecordList rowSet = fetchIndexInfo(3, isPrimaryKey, this, file, catalog, schemaPattern, tableNamePattern);
      for (int i = 0; i < rowSet.size(); i++) {
        Object[] row = (Object[]) rowSet.get(i);
        row[0] = catalog;
        row[1] = schemaPattern;
        row[2] = tableNamePattern;
      }
      rowSet.selectColumns(new int[] {
                           3, 6, 5, 7}, getCatalogName());
      return rowSet;
    }
    finally {
      closeSession(this, c);
    }
  }
  /**
   * No schema rows are produced; the result is always empty.
   */
  protected RecordList getTableSchemas(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    return new RecordList(0);
  }

  /**
   * Builds best-row-identifier rows from the primary key rows. With no key rows it falls back to a
   * single row-id row, or none at all.
   */
  protected RecordList getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
    // {SCOPE, COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, BUFFER_LENGTH, DECIMAL_DIGITS, PSEUDO_COLUMN}
    RecordList rowSet = getPrimaryKeyInfo(catalog, schema, table);
    RecordList columns = new RecordList();
    if (rowSet.size() == 0) {
      // getRowIdColumn may return null, in which case the result is empty.
      Object[] row = getRowIdColumn(catalog, schema, table);
      if (row != null) {
        columns.add(row);
      }
      return columns;
    }
    
    for (int i = 0; i < rowSet.size(); i++) {
      Object[] _row = (Object[]) rowSet.get(i);
      // with more than two key columns only the _rowid_ column is used
      if (rowSet.size() > 2 && !"_rowid_".equals(_row[3])) {
        continue;
      }
      
      Object[] row = new Object[8];
      row[1] = _row[3];
      // For _rowid_ the row gets scope 0 (bestRowTemporary) and pseudo-column 2 (bestRowPseudo);
      // other key columns get scope 1 (bestRowTransaction) and 1 (bestRowNotPseudo). With key {ID}
      // that single column is used; with {A, B, _rowid_} only _rowid_ is used.
      if("_rowid_".equals(row[1])){
        row[0] = new Short((short) 0);
        row[7] = new Short((short) 2);
      } else {
        row[0] = new Short((short) 1);
        row[7] = new Short((short) 1);
      }     
      // Looks up metadata for just this column and adds the row only when exactly one row comes
      // back, copying its slots 4 to 8 into the type, size, buffer and decimal slots.
      RecordList rowSetInfo = getIndexMetadata(catalog, schema, table, (String)row[1]);
      if(rowSetInfo.size() == 1){
        _row = (Object[]) rowSetInfo.get(0);
        row[2] = _row[4];
        row[3] = _row[5];
        row[4] = _row[6];
        row[5] = _row[7];
        row[6] = _row[8];
        
        columns.add(row);
      }
    }
    
    return columns;
  }

  /**
   * Always empty: no version columns are reported.
   */
  protected RecordList getVersionColumns(String catalog, String schema, String table) throws SQLException {
    return new RecordList(0);
  }

  /**
   * Works like getTables, but uses code 4 with the key flag always true and keeps only column 3.
   * getBestRowIdentifier reads the key column name from slot 3 of these rows.
   */
  protected RecordList getPrimaryKeyInfo(String catalog, String schemaPattern, String tableNamePattern) throws
      SQLException {
    catalog = stripQuotes(catalog);
    schemaPattern = stripQuotes(schemaPattern);
    tableNamePattern = stripQuotes(tableNamePattern);

    Workbook c = null;
    try {
      AbstractFile file = resolveTablePath(this, catalog, schemaPattern);
      c = openSession(this, file);

      RecordList rowSet = fetchIndexInfo(4, true, this, file, catalog, schemaPattern, tableNamePattern);
      for (int i = 0; i < rowSet.size(); i++) {
        Object[] row = (Object[]) rowSet.get(i);
        row[0] = catalog;
        row[1] = schemaPattern;
        row[2] = tableNamePattern;
      }
      rowSet.selectColumns(new int[] {
                           3}, getCatalogName());
      return rowSet;
    }
    finally {
      closeSession(this, c);
    }
  }
  /**
   * Always empty: no foreign keys are reported.
   */
  protected RecordList getImportedKeys(String catalog, String schemaPattern, String tableNamePattern) throws
      SQLException {
    return new RecordList(0);
  }

  /**
   * Always empty, whatever tables are named.
   */
  protected RecordList getCrossReference(String parentCatalog,
                                         String parentSchemaPattern,
                                         String parentTableNamePattern) throws SQLException {
    return new RecordList(0);
  }

  /**
   * Always empty: no user-defined types.
   */
  protected RecordList getUDTs(String catalog, String schemaPattern, String tableNamePattern, String typeNamePattern,
                               String charset, String type) throws SQLException {
    return new RecordList(0);
  }

  /**
   * Always empty: no type attributes.
   */
  protected RecordList getAttributes(String catalog, String schemaPattern, String typeNamePattern,
                                     int[] what) throws SQLException {
    return new RecordList(0);
  }

  // ----------------------------
  // Helper
  // ----------------------------

  private static final String[] listTableNames(ExcelConnection connection, AbstractFile database) throws SQLException {
    // Any SQLException from opening or listing is swallowed and turned into an empty array, so one
    // unreadable workbook does not abort a metadata scan; the session is still released in the
    // finally block.
    Workbook db = null;
    try {
      db = openSession(connection, database);
      return db.getTableDirectory().listTables(connection.getCatalogName());
    } catch (SQLException e) {
      return new String[0];
    } finally {
      closeSession(connection, db);
    }
  }

  /**
   * Opens the workbook with the connection's row limit, the static open mode and the connection
   * config. Each caller must hand the result to closeSession.
   */
  private static final Workbook openSession(ExcelConnection connection, AbstractFile database) throws SQLException {
    Object props = null;
    return Workbook.openDatabase(connection.getMaxRows(), database, openMode, connection.getConfig());
  }

  /**
   * Accepts null so that finally blocks can call it after a failed open; the config's
   * delayedCloseMillis is passed with the release.
   */
  private static final void closeSession(ExcelConnection connection, Workbook db) throws SQLException {
    if (db != null) {
      db.release(openMode, connection.getConfig().delayedCloseMillis);
    }
  }

  /**
   * A name such as "book"."xls", where the table part equals a configured extension, is rejoined
   * as the table "book.xls" with no schema before lookup. A missing file throws with code 212992.
   */
  protected AbstractFile openTableHandle(QualifiedName qname) throws SQLException {
    if (qname.getSchema() != null && ArrayUtil.indexOf(extensions, qname.getTable().toUpperCase()) >= 0) {
      qname.setTable(qname.getSchema() + "." + qname.getTable());
      qname.setSchema(null);
    }

    AbstractFile h = getDatabaseFile(qname);
    if (!h.exists()) {
      SQLException ex = SQLState.SQLException("Database " + h + " doesn't exist.", 212992);
      throw ex;
    }
    return h;
  }

  /**
   * Joins catalog and schema with '/' into a key relative to the root directory and picks the
   * workbook file it names; for example ("db", "s") gives the key "db/s".
   */
  protected static final AbstractFile resolveTablePath(ExcelConnection connection, String catalog, String schemaPattern) throws
      SQLException {
    StringBuffer path = new StringBuffer(64);
    if (catalog != null) {
      path.append(catalog);
      path.append('/');
    }
    if (schemaPattern != null) {
      path.append(schemaPattern);
      path.append('/');
    }

    if (path.length() > 0) {
      path.setLength(path.length() - 1); //cut '/'
    }

    String key = path.toString();
    AbstractFile dbfile = connection.getConfig().rootDirectory;

    SQLException ex;
    // An empty key on a directory or archive root throws, asking for a qualified name; an empty
    // key on a file root returns that root unchanged.
    if (key.length() == 0) {
      if (dbfile.isArchiveOrDirectory()) {
        ex = SQLState.SQLException(
            "Please use \"databasename\".\"tablename\" to assign the operating table", 249856);
        throw ex;
      }
    }
    else if (dbfile.isRegularFile()) {
      ex = SQLState.SQLException(
          "Please assign the operating table name directly", 249856);
      throw ex;
    }
    else {

      AbstractFile dbdir = dbfile;
      boolean foundFile = true;
      // A key with a dot after its first character, such as "book.xls", is tried as a literal name
      // first; if that is a regular file, the extension loop is skipped.
      if (key.indexOf('.') > 0) {
        dbfile = dbdir.resolve(key, null);
        if (dbfile.isRegularFile()) {
          foundFile = false;
        }
      }
      if (foundFile) {
        // Otherwise each extension is appended in order and the first regular file wins. If none
        // matches, the last attempt is returned, and callers such as openTableHandle detect that
        // with exists().
        for (int i = 0; i < connection.extensions.length; i++) {
          dbfile = dbdir.resolve(key, connection.extensions[i]);
          if (dbfile.isRegularFile()) {
            break;
          }
        }
      }
    }
    return dbfile;
  }

  /**
   * Opens the shared table for the handle with the row limit and mode, then wraps it in a
   * statement that carries the header-row flag, row limit, config and blob page size.
   */
  protected TableBase newTable(ConnectionState connState, final AbstractFile handle, QualifiedName qname, int mode, int blobPageSize, boolean isEmpty) throws SQLException {
    Object table = ExcelTable.openTableShared(getMaxRows(), handle, qname.getTable(), this, mode, getConfig());
    return new ExcelStatement(connState, (ExcelTable) table, qname, firstRowHasNames, mode, getMaxRows(), getConfig(), blobPageSize, isEmpty);
  }

  /**
   * owner must be a CursorResultSet, or the cast throws ClassCastException.
   */
  protected ColumnResolver reopenTable(ClosableObject owner, String actualName, int mode, int blobPageSize, boolean isEmpty) throws SQLException {
    return new ExcelStatement( (CursorResultSet) owner, actualName, firstRowHasNames, mode, getMaxRows(), getConfig(), blobPageSize, isEmpty);
  }

  /**
   * Builds the "catalog/schema" key from the qualified name and prefixes the connection catalog
   * when getPrefixIndex finds no prefix. For example, schema "book" with default catalog "data"
   * gives "data/book". A path of one character or less leaves key null, so resolveTablePath works
   * from the root alone.
   */
  private AbstractFile getDatabaseFile(QualifiedName qname) throws SQLException {
    StringBuffer databasePath = new StringBuffer(64);
    if (qname.getCatalog() != null) {
      databasePath.append(qname.getCatalog());
      databasePath.append('/');
    }
    if (qname.getSchema() != null) {
      databasePath.append(qname.getSchema());
      databasePath.append('/');
    }
    if (getCatalog() != null && AbstractFile.getPrefixIndex(databasePath.toString()) == -1) {
      databasePath.insert(0, '/');
      databasePath.insert(0, getCatalog()); //defaultCatalog
    }

    String key = null;
    if (databasePath.length() > 1) {
      databasePath.setLength(databasePath.length() - 1);
      key = databasePath.toString();
    }
    return resolveTablePath(this, key, null);
  }

  /**
   * Opens the workbook the name resolves to, creates the table from rowSet and hints, and returns
   * the workbook's count; the session is released even if creation throws.
   */
  protected int buildTable(boolean fromAnotherDB, QualifiedName qname, RecordList rowSet, int[][] hints) throws SQLException {
    Workbook c = null;
    try {
      c = openSession(this, getDatabaseFile(qname));
      return c.createTable(fromAnotherDB, qname, rowSet, hints, getConfig(), this);
    }
    finally {
      closeSession(this, c);
    }
  }

  /**
   * Always throws with code 40960; nothing is read from the stream.
   */
  protected int loadData(boolean isBatch, QualifiedName qname, InputStream in) throws SQLException {
    SQLException ex = SQLState.SQLException("Now HXTT Excel doesn't support creat table from inputstream.", 40960);
    throw ex;
  }
  
  /**
   * Opens the workbook the name resolves to and returns the count from its dropTable call with the
   * row limit and config, releasing the session in every case.
   */
  protected int createTable(boolean fromAnotherDB, QualifiedName qname) throws SQLException {
    Workbook c = null;
    try {
      c = openSession(this, getDatabaseFile(qname));
      return c.dropTable(fromAnotherDB, qname, getMaxRows(), getConfig(), this);
    }
    finally {
      closeSession(this, c);
    }
  }

  /**
   * Opens the resolved workbook, applies spec through its alterTable, and releases the session
   * even on failure.
   */
  protected int alterTable(QualifiedName qname, OptionMap spec) throws SQLException {
    Workbook c = null;
    try {
      c = openSession(this, getDatabaseFile(qname));
      return c.alterTable(qname, spec, getConfig(), this);
    }
    finally {
      closeSession(this, c);
    }
  }

  /**
   * Creates an empty workbook file named after the catalog under the root. It returns 1 when a
   * file is written, or 0 when the file exists and ifNotExists is set; otherwise it throws with
   * code 249856.
   */
  protected int createCatalog(boolean ifNotExists, String catalog) throws SQLException {
    catalog = stripQuotes(catalog);
    // The name always gets ".XLS", whatever extensions are configured, so "sales" becomes
    // "sales.XLS".
    StringBuffer buf = new StringBuffer().append(catalog).append(".").append("XLS");
    String fname = buf.toString();
    if (fname != null && fname.length() > 0) {
      AbstractFile file = getConfig().rootDirectory.getChild(fname);
      // A file outside the root fails this check and falls through to the invalid-name error
      // below.
      if (getConfig().rootDirectory.contains(file)) {
        if (file.exists()) {
          if (ifNotExists) {
            return 0;
          }
          SQLException ex = SQLState.
              SQLException( (new StringBuffer()).
                           append("Failed to create database ").append(fname).
                           append(" since it exists.").
                           toString(), 249856);
          throw ex;
        }
        else {
          try {
            AbstractFile dir = file.getParent();
            // Missing parent directories are created first; a mkdirs failure throws, but the catch
            // below turns it into the generic failure.
            if (!dir.exists()) {
              if (!dir.mkdirs()) {
                SQLException ex = SQLState.
                    SQLException(
                        (new StringBuffer()).
                        append("Failed to create directory ").
                        append(dir).
                        toString(), 393216);
                throw ex;
              }
            }
            ExcelXlsFile xf = new ExcelXlsFile();
            try {
              // 1280 selects BIFF7, 1536 the default format
              xf.initWriter("BIFF7".equalsIgnoreCase(DriverSettings.settings.getProperty("versionNumber"))?1280:1536, getConfig().encoding);
              xf.markDirty();
              xf.save(file);
            }
            finally {
              xf.release();
            }
            return 1;
          }
          catch (Exception ex) {
            SQLException e = SQLState.
                SQLException( (new StringBuffer()).
                             append("Failed to create database ").append(fname).
                             append(".").
                             toString(), 249856);
            throw e;
          }
        }
      }
    }
    SQLException ex = SQLState.
        SQLException( (new StringBuffer()).
                     append("Failed to create database ").append(fname).
                     append(" since it is an invalid database name.").
                     toString(), 249856);
    throw ex;
  }

  /**
   * Does nothing and reports zero.
   */
  protected int createIndex(boolean subWriter, QualifiedName qname, String columnName, boolean createTable, IndexDef[] def) throws SQLException {
    return 0;
  }

  /**
   * Does nothing and reports zero.
   */
  protected int buildTable(boolean subWriter, QualifiedName qname, String leadColumn, RecordList columns) throws SQLException {
    return 0;
  }

  /**
   * Does nothing and reports zero.
   */
  protected int alterTable(QualifiedName qname, RecordList rowSet) throws SQLException {
    return 0;
  }

  /**
   * Always throws with code 40960, whatever the arguments.
   */
  protected int checkTable(boolean ifExists, QualifiedName qname) throws SQLException {
    SQLException ex = SQLState.SQLException("Now HXTT Excel doesn't support truncate table.", 40960);
    throw ex;
  }
  /**
   * Does nothing and reports zero.
   */
  protected int dropIndex(boolean ifExists, QualifiedName qname) throws SQLException {
    return 0;
  }

}
