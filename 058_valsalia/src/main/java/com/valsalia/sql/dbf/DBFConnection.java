/*
 * Serves a JDBC connection whose root is a directory of table files. The constructor checks that
 * directory and reads connection properties into fields. Those fields are then handed to DBFTable
 * for table creation, opening, indexing, dropping and row insertion. The metadata methods walk the
 * root, its subdirectories and any .DBC files, and build Object[] rows. Each of them then reorders
 * its rows through sortRows. Table paths are built by resolveTableFile, and paths that land
 * outside the root are rejected with an SQLException.
 */
package com.valsalia.sql.dbf;

import com.valsalia.util.KeyIndex;
import com.valsalia.util.ObjectList;
import com.valsalia.util.TextUtil;
import com.valsalia.parser.Token;
import com.valsalia.concurrent.DbFile;
import com.valsalia.sql.HeaderInfo;
import com.valsalia.sql.HxttConnection;
import com.valsalia.sql.Scanner;
import com.valsalia.sql.Table;
import com.valsalia.sql.TableMetaData;

import java.io.File;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

/**
 * Apart from the constant extension, the instance fields start at their defaults and are set only
 * in the constructor. The lock settings go to DBFTable on each table operation shown here.
 */
public class DBFConnection extends HxttConnection {
  /**
   * Whenever props is non-null, this is replaced by what DBFShareTable.driverType returns for the
   * lockType property, even when that property is absent and null is passed.
   */
  private int lockType = 256;

  /**
   * Parsed as a decimal int, so a non-numeric lockTimeout property makes the constructor throw
   * NumberFormatException.
   */
  private int lockTimeout = 1000;

  /**
   * Not reassigned in this class. getTables and getColumns append "." plus this value to table
   * patterns, and populateTableRows and listNames use it to turn file names into table names.
   */
  private String extension = "DBF";

  /**
   * Passed to resolveTableFile as the otherExtensions argument of the DbFile it builds for
   * ordinary tables. listNames reads it to decide whether to toggle the matching property.
   */
  private boolean otherExtensions = false;

  /**
   * Read from "Version Number" as hexadecimal, so "30" gives 48, the default, and "31" gives 49.
   * It is used only when createTable builds a new table.
   */
  private short versionNumber = 48;

  /**
   * The default of 64 is already above 32, so it is not scaled. A property value is scaled only
   * when it is 32 or less.
   */
  private short blockSize = 64;

  private boolean compactedIndex = false;

  /**
   * Codes the suffix kind passed to createIndex: empty text gives 0, IDX 1, CDX 2, NDX 3, MDX 4,
   * and any other text 6. indexSuffix keeps the text as given.
   */
  private short indexSuffixType = 1;

  private String indexSuffix = "IDX";

  protected static final int KIND_FILE = 1;

  protected static final int KIND_INDEX = 2;

  protected static final int KIND_SCHEMA = 3;

  protected static final int KIND_CATALOG = 4;

  /**
   * An empty fileName skips every check and property, leaving the defaults and no root set here.
   * Otherwise the path must exist and be a directory, or an SQLException is thrown before any
   * property is read.
   */
  public DBFConnection(String connectionString, String fileName, Properties props) throws SQLException {
    super(connectionString, fileName, props);

    if (fileName.length() > 0) {
      File dbFile = new File(fileName);

      if (!dbFile.exists()) {
        throw new SQLException(fileName + " doesn't exist!", "Invalid connection name", 188416);
      }
      if (!dbFile.isDirectory()) {
        throw new SQLException(fileName + " isn't a database!", "Invalid connection name", 188416);
      }

      try {
        // The canonical form is what getTableFile, openTableFile and listNames compare paths
        // against. If resolving fails, the path is kept exactly as given.
        dbFile = dbFile.getCanonicalFile();
      } catch (Exception ex) {
      }

      setFile(dbFile);
      if (props != null) {
        lockType = DBFShareTable.driverType(props.getProperty("lockType"));

        String lt = props.getProperty("lockTimeout");
        if (lt != null) {
          lockTimeout = Integer.parseInt(lt);
        }

        // Only the text "true", in any case, switches deleted rows to visible; any other value
        // leaves the inherited setting alone.
        String mode = props.getProperty("DeletesAreVisible");
        if (mode != null && mode.equalsIgnoreCase("true")) {
          setDeletesAreVisible(true);
        }

        String ext = props.getProperty("OtherExtensions");
        if (ext != null && ext.equalsIgnoreCase("true")) {
          otherExtensions = true;
        }

        // The property key contains a space and is matched exactly, unlike the case-insensitive
        // value checks.
        String temp = props.getProperty("Version Number");
        if (temp != null) {
          versionNumber = Short.parseShort(temp, 16);
        }

        temp = props.getProperty("BLOCKSIZE");
        if (temp != null) {
          blockSize = Short.parseShort(temp, 10);
          // Small values count in 512-byte units. For example, "2" gives 1024, and "32" gives
          // 16384. Larger values are byte counts kept as given. A non-numeric value throws
          // NumberFormatException from the constructor.
          if (blockSize <= 32) {
            blockSize *= 512;
          }
        }

        temp = props.getProperty("COMPACTEDINDEX");
        if (temp != null && temp.equalsIgnoreCase("true")) {
          compactedIndex = true;
        }

        temp = props.getProperty("Default Index Suffix");
        // An empty suffix is kept as the suffix text and gives type 0, rather than falling back to
        // the IDX default.
        if (temp != null) {
          indexSuffix = temp;
          if (temp.length() == 0) {
            indexSuffixType = 0;
          } else if (temp.equalsIgnoreCase("IDX")) {
            indexSuffixType = 1;
          } else if (temp.equalsIgnoreCase("CDX")) {
            indexSuffixType = 2;
          } else if (temp.equalsIgnoreCase("MDX")) {
            indexSuffixType = 4;
          } else if (temp.equalsIgnoreCase("NDX")) {
            indexSuffixType = 3;
          } else {
            indexSuffixType = 6;
          }
        }

      }

    }

  }

  /**
   * Appends column rows for each regular file in dir whose name matches tableNamePattern. dir may
   * be a directory or a .DBC file, and listNames supplies the entry names in either case. A null
   * list, from an unreadable directory or a failed container query, adds nothing.
   */
  private static final void collectTables(DBFConnection con, ObjectList array, File dir, String catalog, String parent,
      String tableNamePattern, String columnNamePattern, int lockType, int lockTimeout, String charSet)
      throws SQLException {
    String[] list = listNames(con, dir);
    if (list == null)
      return;
    File[] fs = new File[list.length];
    for (int i = 0; i < fs.length; ++i) {
      // For a .DBC file, listNames returns names of table files that sit beside the container, so
      // they are resolved in its parent directory.
      fs[i] = new File(dir.isDirectory() ? dir.getPath() : DbFile.parentOf(dir).getPath(), list[i]);
      if (fs[i].isFile() && matchesPattern(fs[i].getName(), tableNamePattern)) {
        DBFTable.addColumnInfo(con, array, catalog, parent, fs[i], columnNamePattern, lockType, lockTimeout, charSet,
            1);
      }
    }
  }

  /**
   * Walks dir recursively and records each subdirectory and .DBC file whose upper-cased,
   * backslash-joined name matches pattern. Each File goes into ar, and its name goes into names at
   * the same index. For example, a SALES directory holding ARCHIVE.DBC yields "SALES" and
   * "SALES\ARCHIVE".
   */
  private static final void collectNames(ObjectList ar, ObjectList names, String parent, File dir, String pattern,
      String charSet) throws SQLException {
    String[] list = dir.list();
    if (list == null)
      return;
    File[] fs = new File[list.length];
    for (int i = 0; i < fs.length; ++i) {
      fs[i] = new File(dir.getPath(), list[i]);
      if (fs[i].isDirectory()) {
        String name = fs[i].getName().toUpperCase();
        if (parent != null)
          name = new StringBuffer(parent).append('\\').append(name).toString();
        if (matchesPattern(name, pattern)) {
          ar.append(fs[i]);
          names.append(name);
        }
        // Recursion runs into each subdirectory whether or not it matched, so deeper names such as
        // "SALES\2020" can still match a pattern.
        collectNames(ar, names, name, fs[i], pattern, charSet);
      } else if (isDbcFile(fs[i])) {
        String name = fs[i].getName().toUpperCase();
        // Drops the four characters of ".DBC", so a container is named like a directory:
        // "ARCHIVE.DBC" becomes "ARCHIVE".
        name = name.substring(0, name.length() - 4);
        if (parent != null)
          name = new StringBuffer(parent).append('\\').append(name).toString();
        if (matchesPattern(name, pattern)) {
          ar.append(fs[i]);
          names.append(name);
        }
      }
    }
  }

  /**
   * Builds the rows for getSchemas: one {name, null} row per subdirectory, at any depth, and per
   * .DBC file. Names keep their original case and are joined with backslashes, and no pattern
   * filters them.
   */
  private void collectDbcNames(ObjectList array, File dir, String parent) throws SQLException {
    String[] list = dir.list();
    if (list == null)
      return;

    File[] fs = new File[list.length];
    for (int i = 0; i < fs.length; ++i) {
      fs[i] = new File(dir.getPath(), list[i]);
      if (fs[i].isDirectory()) {
        String name = fs[i].getName();
        if (parent != null)
          name = new StringBuffer(parent).append("\\").append(name).toString();
        array.append(new Object[] { name, null });
        collectDbcNames(array, fs[i], name);
      } else if (fs[i].isFile() && list[i].length() > 4 && list[i].toUpperCase().endsWith(".DBC")) {
        String name = fs[i].getName();
        name = name.substring(0, name.length() - 4);
        if (parent != null)
          name = new StringBuffer(parent).append("\\").append(name).toString();
        array.append(new Object[] { name, null });
      }
    }
  }

  /**
   * Appends one 10-column getTables row per matching file: catalog, parentDir as schema, table
   * name, tableType, and the table name again in the fifth column. The remaining columns are null.
   * Entries that are not files contribute nothing.
   */
  private static final void populateTableRows(DBFConnection con, ObjectList array, File baseDir, String catalog,
      String parentDir, String tableNamePattern, String tableType, String charSet) throws SQLException {

    String[] list = listNames(con, baseDir);
    if (list == null)
      return;

    String parent = null;
    if (baseDir.isDirectory())
      parent = baseDir.getPath();
    else {
      parent = DbFile.parentOf(baseDir).getPath();
      // Reached only for a .DBC baseDir, which listTableNames always passes with a name from
      // collectNames. The trailing ".DBC" is trimmed so the schema column shows the bare container
      // name.
      if (parentDir.toUpperCase().endsWith(".DBC")) {
        parentDir = parentDir.substring(0, parentDir.length() - 4);
      }
    }

    File[] fs = new File[list.length];
    for (int i = 0; i < fs.length; ++i) {
      fs[i] = new File(parent, list[i]);
      if (fs[i].isFile()) {
        if (matchesPattern(fs[i].getName(), tableNamePattern)) {
          // The name is taken through a DbFile built with the connection extension, so it follows
          // the same naming rule as tables opened through getTable.
          String tableName = new DbFile(fs[i], con.getExtension()).getBaseName();
          array.append(new Object[] { catalog, parentDir, tableName, tableType, tableName, null, null, null, null,
              null });
        }
      } else if (fs[i].isDirectory()) {
      }
    }
  }

  protected int createIndex(Table table, String indexName, boolean indexAsc, HeaderInfo[] columnInfo)
      throws SQLException {
    // Uses the connection's index settings (compacted flag, suffix type and suffix text) together
    // with its lock settings. The table must be a DBFTable or the cast throws ClassCastException.
    return DBFTable.createIndex((DBFTable) table, compactedIndex, indexSuffixType, indexSuffix, indexName, indexAsc,
        columnInfo, lockType, lockTimeout, getCharSet());
  }

  /**
   * Returns 1 after creating a directory under the root. Quotes are stripped first, so "'SALES'"
   * creates root/SALES. A null, empty or "." name, or one whose parent lies outside the root, ends
   * at the final invalid-name exception. An existing path, or a failed mkdirs, throws its own
   * message instead.
   */
  protected int createSchema(String logicalName) throws SQLException {
    logicalName = unquote(logicalName);
    if (logicalName != null && logicalName.length() > 0) {
      File file = new File(getFile(), logicalName);
      // The containment test is made on the parent of the new directory, so a name that climbs out
      // of the root with ".." is refused.
      if (DbFile.isUnder(getFile(), DbFile.parentOf(file))) {
        if (file.exists()) {
          throw new SQLException(new StringBuffer("Failed to create schema ").append(logicalName)
              .append(" since it exists.").toString(), "Invalid schema name", 258048);
        } else {
          if (file.mkdirs()) {
            return 1;
          } else {
            throw new SQLException(
                new StringBuffer("Failed to create schema ").append(logicalName).append(".").toString(),
                "Invalid schema name", 258048);
          }
        }
      }
    }
    throw new SQLException(new StringBuffer("Failed to create schema ").append(logicalName)
        .append(" since it is an invalid schema name.").toString(), "Invalid schema name", 258048);
  }

  protected int createTable(TableMetaData tmd, ObjectList columnInfo) throws SQLException {
    // getTableFile resolves the path and throws when it lies outside the root, so no file is
    // created there.
    return DBFTable.createTable(getTableFile(tmd), columnInfo, versionNumber, blockSize, lockType, lockTimeout,
        getCharSet());
  }

  protected int updateIndex(Table table, String lname, ObjectList list) throws SQLException {
    return DBFTable.collectIndexFiles((DBFTable) table, lname, list, lockType, lockTimeout);
  }

  protected int dropTable(TableMetaData tmd) throws SQLException {
    return DBFTable.dropTable(getTableFile(tmd), lockType, lockTimeout);
  }

  /**
   * Strips matching outer quotes repeatedly while more than two characters remain. For example,
   * "''A''" becomes "'A'" and then "A", while "''" stays as it is. A bare "." becomes null, which
   * callers use for the root; getSchemas lists the root as "'.'".
   */
  private static final String unquote(String name) {
    while (name != null && name.length() > 2 && ((name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'')
        || (name.charAt(0) == '\"' && name.charAt(name.length() - 1) == '\"')))
      name = name.substring(1, name.length() - 1);
    if (".".equals(name))
      return null;
    return name;
  }

  // Returns the name unchanged if it scans as a single plain token, otherwise quoted.
  private static final String quoteName(String name) {
    if (name == null)
      return null;

    int counter = 0;
    boolean allName = true;
    Scanner s = new Scanner(name.toCharArray());
    Token t;
    do {
      try {
        t = s.nextSymbol();

        // The loop stops on symbolId 0 and counts that token too. So a counter of 2 means exactly
        // one accepted token came before it.
        if (t.symbolId == 78 || t.symbolId == 76 || t.symbolId == 0) {
          ++counter;
        } else {
          allName = false;
          break;
        }
      } catch (Exception ex) {
        allName = false;
        break;
      } catch (Error e) {
        allName = false;
        break;
      }
    } while (t.symbolId != 0);

    if (!allName || counter != 2) {
      // Single quotes are used unless the name already holds one, in which case double quotes are
      // used.
      if (name.indexOf('\'') < 0)
        return new StringBuffer(String.valueOf('\'')).append(name).append('\'').toString();
      return new StringBuffer(String.valueOf('\"')).append(name).append('\"').toString();
    }
    return name;
  }

  protected ObjectList getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
      throws SQLException {
    // No best-row identifier is reported, so callers always get an empty list.
    return ObjectList.createList(0);
  }

  protected ObjectList getCatalogs() throws SQLException {
    return ObjectList.createList(0);
  }

  /**
   * Looks up one exact table, not a pattern, at root/parent/tableName. It returns no rows when
   * parent is not a directory or the table path is a directory. Otherwise it collects column rows
   * in mode 2.
   */
  private static final ObjectList openTableRows(DBFConnection con, File baseDir, String catalog, String parent,
      String tableName, String columnNamePattern, int lockType, int lockTimeout, String charSet) throws SQLException {
    File dbcFile = baseDir;

    if (parent != null && parent.length() > 0) {
      dbcFile = new File(dbcFile, parent);
      if (!dbcFile.isDirectory())
        return ObjectList.createList(0);
    }

    File dbfFile = new File(dbcFile, tableName);
    if (dbfFile.isDirectory()) {
      return ObjectList.createList(0);
    }
    ObjectList rows = ObjectList.createList(40);

    DBFTable.addColumnInfo(con, rows, catalog, parent, dbfFile, columnNamePattern, lockType, lockTimeout, charSet, 2);

    return rows;
  }

  protected ObjectList getTableColumns(String catalog, String schema, String table, String columnNamePattern)
      throws SQLException {
    catalog = unquote(catalog);
    schema = unquote(schema);
    table = unquote(table);
    // The column rows are ordered by their values at indexes 2 and then 6.
    int[] pos = new int[] { 2, 6 };
    return sortRows(openTableRows(this, getFile(), catalog, schema, table, columnNamePattern, lockType, lockTimeout,
        getCharSet()), pos, getCharSet());
  }

  /**
   * Collects column rows for getColumns. Root tables are included only when the schema pattern
   * matches the empty string. For example, a null or empty parent gives only the root, "%" gives
   * the root plus matching schemas, and "SALES%" gives only matching schemas.
   */
  private static final ObjectList listTables(DBFConnection con, File dir, String catalog, String parent,
      String tableNamePattern, String columnNamePattern, int lockType, int lockTimeout, String charSet)
      throws SQLException {
    File dbcFile = dir;

    if (!dbcFile.isDirectory()) {
      return ObjectList.createList(0);
    }

    ObjectList rows = ObjectList.createList(40);

    if (matchesPattern("", parent)) {
      collectTables(con, rows, dbcFile, catalog, null, tableNamePattern, columnNamePattern, lockType, lockTimeout,
          charSet);
    }

    // A non-empty schema pattern also scans each matching subdirectory and .DBC file, labelling
    // its rows with the backslash-joined name.
    if (parent != null && parent.length() > 0) {
      ObjectList fileList = ObjectList.createList(10);
      ObjectList parentName = ObjectList.createList(10);
      collectNames(fileList, parentName, null, dbcFile, parent, charSet);
      for (int i = 0; i < fileList.size(); ++i) {
        collectTables(con, rows, (File) fileList.get(i), catalog, (String) parentName.get(i), tableNamePattern,
            columnNamePattern, lockType, lockTimeout, charSet);
      }
    }
    return rows;
  }

  protected ObjectList getColumns(String catalog, String schemaPattern, String tableNamePattern,
      String columnNamePattern) throws SQLException {
    catalog = unquote(catalog);
    schemaPattern = unquote(schemaPattern);
    tableNamePattern = unquote(tableNamePattern);
    // Forces the table pattern to name files with the connection extension. A null pattern becomes
    // "%.DBF" and "CUST%" becomes "CUST%.DBF", while "cust.dbf" is left as it is because the check
    // is upper-cased.
    if (tableNamePattern == null || tableNamePattern.length() == 0) {
      tableNamePattern = new StringBuffer("%.").append(getExtension()).toString();
    } else {
      if (!tableNamePattern.toUpperCase().endsWith(new StringBuffer(".").append(getExtension()).toString())) {
        tableNamePattern = new StringBuffer(tableNamePattern).append(".").append(getExtension()).toString();
      }
    }
    // Rows are ordered by the values at indexes 1, 2 and 16.
    int[] pos = new int[] { 1, 2, 16 };
    return sortRows(listTables(this, getFile(), catalog, schemaPattern, tableNamePattern, columnNamePattern, lockType,
        lockTimeout, getCharSet()), pos, getCharSet());
  }

  protected ObjectList getCrossReference(String parentCatalog, String parentSchema, String parentTable,
      String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
    return ObjectList.createList(0);
  }

  /**
   * Runs a query against a .DBC container through this connection and returns {object name, user}
   * pairs for its Table entries. Any failure returns null. Both the result set and the statement
   * are closed in each case, and errors from closing them are ignored.
   */
  private ObjectList queryDbcTables(String dbcName, String schema) {
    Statement stmt = null;
    ResultSet rs = null;
    try {
      stmt = createStatement();
      String name;
      // The container name is quoted the same way as in quoteName: with single quotes, or with
      // double quotes when it already contains a single quote.
      if (dbcName.indexOf('\'') < 0)
        name = new StringBuffer(String.valueOf('\'')).append(dbcName).append('\'').toString();
      else
        name = new StringBuffer(String.valueOf('\"')).append(dbcName).append('\"').toString();
      rs = stmt.executeQuery(new StringBuffer("SELECT OBJECTNAME,user FROM ").append(name)
          .append(" where ObjectType='Table'").toString());
      ObjectList array = ObjectList.createList();
      while (rs.next()) {
        array.append(new String[] { rs.getString(1), rs.getString(2) });
      }
      return array;
    } catch (Exception e1) {
      return null;
    } finally {
      if (rs != null)
        try {
          rs.close();
        } catch (Exception e1) {
        }
      if (stmt != null)
        try {
          stmt.close();
        } catch (Exception e) {
        }
    }
  }

  protected String getProductName() {
    return "DBF of Examplesoft -- A Type 4 JDBC 2.0 driver for Xbase";
  }

  protected String getProductVersion() {
    return DBFDriver.getVersion();
  }

  protected ObjectList getExportedKeys(String catalog, String schema, String table) throws SQLException {
    return ObjectList.createList(0);
  }

  protected String getExtension() {
    return extension;
  }

  protected ObjectList getImportedKeys(String catalog, String schema, String table) throws SQLException {
    return ObjectList.createList(0);
  }

  protected ObjectList getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
      throws SQLException {
    catalog = unquote(catalog);
    schema = unquote(schema);
    table = unquote(table);
    // The three name columns are overwritten with the unquoted request values, so every row
    // reports the catalog, schema and table exactly as the caller named them.
    ObjectList rows = DBFTable.getTableInfo(this, 3, catalog, schema, table, getFile(), lockType, lockTimeout,
        getCharSet());
    for (int i = 0; i < rows.size(); i++) {
      Object[] row = (Object[]) rows.get(i);
      row[0] = catalog;
      row[1] = schema;
      row[2] = table;
    }
    // Ordered by the values at indexes 3, 6, 5 and 7.
    return sortRows(rows, new int[] { 3, 6, 5, 7 }, getCharSet());
  }

  protected ObjectList getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    catalog = unquote(catalog);
    schema = unquote(schema);
    table = unquote(table);
    // Same flow as getIndexInfo, but with kind 4 and ordering by index 3 only.
    ObjectList rows = DBFTable.getTableInfo(this, 4, catalog, schema, table, getFile(), lockType, lockTimeout,
        getCharSet());
    for (int i = 0; i < rows.size(); i++) {
      Object[] row = (Object[]) rows.get(i);
      row[0] = catalog;
      row[1] = schema;
      row[2] = table;
    }
    return sortRows(rows, new int[] { 3 }, getCharSet());
  }

  /**
   * The schema list is sorted on column 0, since new int[1] is {0}. The root row "'.'" is inserted
   * afterwards so it always stays first; unquote turns that name back into null.
   */
  protected ObjectList getSchemas() throws SQLException {
    ObjectList result = ObjectList.createList(20);

    collectDbcNames(result, getFile(), null);
    ObjectList sorted = sortRows(result, new int[1], getCharSet());

    Object[] row = new Object[2];
    row[0] = "'.'";
    row[1] = null;
    sorted.insert(0, row);
    return sorted;
  }

  // Sorts the rows by the given columns; string keys are compared unquoted and upper-cased.
  private static final ObjectList sortRows(ObjectList rows, int[] pos, String charSet) throws SQLException {
    // Zero or one row is returned unchanged. Otherwise a key array is built per row in the same
    // order. For example, pos {3,1,2} gives a key of {row[3], row[1], row[2]}, with string parts
    // unquoted and upper-cased.
    if (rows.size() <= 1)
      return rows;
    ObjectList keys = ObjectList.createList(rows.size());
    for (int i = 0; i < rows.size(); i++) {
      Object[] row = (Object[]) rows.get(i);
      Object[] key = new Object[pos.length];
      for (int j = 0; j < pos.length; j++) {
        key[j] = row[pos[j]];
        if (key[j] instanceof String) {
          key[j] = unquote((String) key[j]).toUpperCase();
        }
      }
      keys.append(key);
    }
    // The flag array holds all false values, one per key column.
    return KeyIndex.filter(rows, new boolean[pos.length], keys, charSet);
  }

  public Table getTable(TableMetaData tmd, int shareMode, int maxFetchRows, boolean scrollable, boolean updatable)
      throws SQLException {
    // getTableFile rejects paths outside the root before the DBFTable is opened with the lock
    // settings and fetch options.
    return new DBFTable(getTableFile(tmd), tmd, shareMode, lockType, lockTimeout, getCharSet(), maxFetchRows,
        scrollable, updatable);
  }

  private DbFile getTableFile(TableMetaData tmd) throws SQLException {
    File baseDir = getFile();
    DbFile dbf = resolveTableFile(baseDir, tmd, otherExtensions, getExtension(), true);
    // The containment check is skipped when the root is null, which happens for a connection built
    // with an empty fileName.
    if (baseDir != null && !DbFile.isUnder(baseDir, dbf.getFile())) {
      throw new SQLException(new StringBuffer(String.valueOf(dbf))
          .append(" is a file beyond this JDBC connection's control.").toString(), "Invalid cursor name", 212992);
    }
    return dbf;
  }

  // A table whose parent is a DBC container is resolved beside that container.
  private static final DbFile resolveTableFile(File baseDir, TableMetaData tmd, boolean otherExtensions,
      String extension, boolean removeExtension) {
    String filename = new StringBuffer(tmd.getCatalog() == null ? ""
        : new StringBuffer(String.valueOf(tmd.getCatalog())).append(File.separatorChar).toString())
            .append(tmd.getSchema() == null ? ""
                : new StringBuffer(String.valueOf(tmd.getSchema())).append(File.separatorChar).toString())
            .append(tmd.getName()).toString();

    File tableFile = new File(baseDir, filename);
    File dbcFile = DbFile.parentOf(tableFile);
    if (!dbcFile.isDirectory()) {
      String tableName = tableFile.getName();
      String dbcName = dbcFile.getName();
      // A parent name without the .DBC extension is first resolved with that extension, so a
      // schema written as SALES can still find SALES.DBC.
      if (!dbcFile.isFile() && !dbcName.toUpperCase().endsWith(".DBC")) {
        dbcFile = DbFile.resolveFile(DbFile.parentOf(dbcFile), dbcName, "DBC", true);
        dbcName = dbcFile.getName();
      }
      if (dbcFile.isFile() && dbcName.toUpperCase().endsWith(".DBC")) {
        DbFile dbf = new DbFile(DbFile.parentOf(dbcFile), tableName, false, "DBF", true);
        dbf.setLabel(dbcName);
        return dbf;
      }
    }
    return new DbFile(baseDir, filename, otherExtensions, extension, removeExtension);
  }

  private static DbFile openTableFile(File baseDir, TableMetaData tmd, boolean otherExtensions, String extension,
      boolean removeExtension, boolean mustExist) throws SQLException {
    // The checks run in order: existence when required, then that the path is not a directory,
    // then containment in the root. Only after all three does tmd take the resolved base name.
    DbFile dbf = resolveTableFile(baseDir, tmd, otherExtensions, extension, removeExtension);
    if (mustExist && !dbf.exists()) {
      throw new SQLException(new StringBuffer("Failed to open table ").append(dbf)
          .append(" because it doesn't exist.").toString(), "Invalid cursor name", 212992);
    }
    if (!dbf.isFile() && dbf.exists()) {
      throw new SQLException(new StringBuffer("Failed to open table ").append(dbf)
          .append(" because it's a directory.").toString(), "Invalid cursor name", 212992);
    }
    if (!DbFile.isUnder(baseDir, dbf.getFile())) {
      throw new SQLException(new StringBuffer(String.valueOf(dbf))
          .append(" is a file beyond this JDBC connection's control.").toString(), "Invalid cursor name", 212992);
    }
    tmd.setName(dbf.getBaseName());
    return dbf;
  }

  // Lists the entries of a directory, or the tables registered in a DBC container.
  private static final String[] listNames(DBFConnection con, File file) {
    if (file.isDirectory())
      return file.list();

    Statement stmt = null;
    ResultSet rs = null;
    try {
      File dir = file;
      // Climbs parent by parent, canonicalizing each step when possible, until it reaches the
      // connection root or runs out of parents.
      do {
        dir = DbFile.parentOf(dir);
        try {
          dir = dir.getCanonicalFile();
        } catch (IOException e) {
        }
      } while (dir != null && !con.getFile().equals(dir));
      // The query target is the file path relative to the root. A root of /data and a file
      // /data/SALES.DBC give "/SALES.DBC" before quoting.
      String name = file.getAbsolutePath().substring(con.getFile().getAbsolutePath().length());
      if (name.indexOf('\'') < 0)
        name = new StringBuffer(String.valueOf('\'')).append(name).append('\'').toString();
      else
        name = new StringBuffer(String.valueOf('\"')).append(name).append('\"').toString();
      boolean oldOtherExtensions = con.otherExtensions;
      // OtherExtensions is switched to true only while the statement is created, so that
      // createStatement sees it. The property is set back to "false" before the query runs, and
      // only when it was off to begin with.
      if (!oldOtherExtensions)
        con.getProperties().setProperty("OtherExtensions", "true");
      stmt = con.createStatement();
      if (!oldOtherExtensions)
        con.getProperties().setProperty("OtherExtensions", "false");
      rs = stmt.executeQuery(
          new StringBuffer("SELECT OBJECTNAME FROM ").append(name).append(" where ObjectType='Table'").toString());
      ObjectList array = ObjectList.createList();
      while (rs.next()) {
        array.append(rs.getString(1));
      }
      String[] names = new String[array.size()];
      for (int i = 0; i < names.length; ++i) {
        // Each registered object name is resolved against the container with the connection
        // extension, so the returned names are file names that collectTables and populateTableRows
        // can open in the container's directory.
        names[i] = DbFile.resolveFile(file, (String) array.get(i), con.getExtension(), true).getName();
      }
      return names;
    } catch (Exception e1) {
      return null;
    } finally {
      if (rs != null)
        try {
          rs.close();
        } catch (Exception e1) {
        }
      if (stmt != null)
        try {
          stmt.close();
        } catch (Exception e) {
        }
    }
  }

  protected ObjectList getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
      throws SQLException {
    return ObjectList.createList(0);
  }

  protected ObjectList getTableTypes() throws SQLException {
    // Reports the single type "TABLE", the only value populateTableRows writes into its type
    // column.
    ObjectList list = ObjectList.createList(1);

    Object[] row1a = new Object[1];
    list.append(row1a);
    row1a[0] = "TABLE";

    return list;
  }

  /**
   * Builds getTables rows with the same schema logic as listTables. Root tables are included only
   * when the schema pattern matches the empty string, and matching subdirectories and containers
   * are added when the pattern is non-empty.
   */
  private static final ObjectList listTableNames(DBFConnection con, File dir, String catalog, String parent,
      String tableNamePattern, String[] types, String charSet) throws SQLException {
    File dbcFile = dir;

    if (!dbcFile.isDirectory()) {
      return ObjectList.createList(0);
    }

    ObjectList rows = ObjectList.createList(40);

    if (matchesPattern("", parent)) {
      populateTableRows(con, rows, dbcFile, catalog, null, tableNamePattern, "TABLE", charSet);
    }

    if (parent != null && parent.length() > 0) {
      ObjectList fileList = ObjectList.createList(10);
      ObjectList parentName = ObjectList.createList(10);
      collectNames(fileList, parentName, null, dbcFile, parent, charSet);
      for (int i = 0; i < fileList.size(); ++i) {
        populateTableRows(con, rows, (File) fileList.get(i), catalog, (String) parentName.get(i), tableNamePattern,
            "TABLE", charSet);
      }
    }
    return rows;
  }

  protected ObjectList getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types,
      String charSet) throws SQLException {
    catalog = unquote(catalog);
    schemaPattern = unquote(schemaPattern);
    tableNamePattern = unquote(tableNamePattern);
    // Same pattern rule as getColumns: a null pattern becomes "%.DBF", and other patterns gain
    // ".DBF" unless they already end with it in any case.
    if (tableNamePattern == null || tableNamePattern.length() == 0) {
      tableNamePattern = new StringBuffer("%.").append(getExtension()).toString();
    } else {
      if (!tableNamePattern.toUpperCase().endsWith(new StringBuffer(".").append(getExtension()).toString())) {
        tableNamePattern = new StringBuffer(tableNamePattern).append(".").append(getExtension()).toString();
      }
    }
    // Orders by type, then schema, then name, which are indexes 3, 1 and 2 of the rows that
    // populateTableRows builds.
    int[] pos = new int[] { 3, 1, 2 };
    return sortRows(listTableNames(this, getFile(), catalog, schemaPattern, tableNamePattern, types, charSet), pos,
        getCharSet());
  }

  protected ObjectList getTypeInfo() throws SQLException {
    // Returns 14 rows of 18 values each, in the column order of DatabaseMetaData.getTypeInfo. Each
    // row is nullable (1 in index 6), and several JDBC types share one local type description,
    // such as BIT and BOOLEAN.
    ObjectList list = ObjectList.createList(14);

    Object[] row1a = new Object[18];
    list.append(row1a);
    row1a[0] = "BIT";
    row1a[1] = new Short((short) Types.BIT);
    row1a[2] = new Integer(1);
    row1a[3] = null;
    row1a[4] = null;
    row1a[5] = null;
    row1a[6] = new Integer(1);
    row1a[7] = new Boolean(false);
    row1a[8] = new Short((short) DatabaseMetaData.typePredBasic);
    row1a[9] = null;
    row1a[10] = new Boolean(false);
    row1a[11] = null;
    row1a[12] = "Logical ('L')";
    row1a[13] = new Short((short) 0);
    row1a[14] = new Short((short) 0);
    row1a[15] = null;
    row1a[16] = null;
    row1a[17] = null;

    Object[] row1a0 = new Object[18];
    list.append(row1a0);
    row1a0[0] = "BOOLEAN";
    row1a0[1] = new Short((short) Types.BOOLEAN);
    row1a0[2] = new Integer(1);
    row1a0[3] = null;
    row1a0[4] = null;
    row1a0[5] = null;
    row1a0[6] = new Integer(1);
    row1a0[7] = new Boolean(false);
    row1a0[8] = new Short((short) DatabaseMetaData.typePredBasic);
    row1a0[9] = null;
    row1a0[10] = new Boolean(false);
    row1a0[11] = null;
    row1a0[12] = "Logical ('L')";
    row1a0[13] = new Short((short) 0);
    row1a0[14] = new Short((short) 0);
    row1a0[15] = null;
    row1a0[16] = null;
    row1a0[17] = null;

    Object[] row1b = new Object[18];
    list.append(row1b);
    row1b[0] = "BLOB";
    row1b[1] = new Short((short) Types.BLOB);
    // Integer.MAX_VALUE is reported as the precision for these unbounded binary and memo types.
    row1b[2] = new Integer(Integer.MAX_VALUE);
    row1b[3] = null;
    row1b[4] = null;
    row1b[5] = null;
    row1b[6] = new Integer(1);
    row1b[7] = new Boolean(true);
    row1b[8] = new Short((short) DatabaseMetaData.typePredNone);
    row1b[9] = null;
    row1b[10] = new Boolean(false);
    row1b[11] = null;
    row1b[12] = "General ('G')";
    row1b[13] = null;
    row1b[14] = null;
    row1b[15] = null;
    row1b[16] = null;
    row1b[17] = null;

    Object[] row1b0 = new Object[18];
    list.append(row1b0);
    row1b0[0] = "JAVA_OBJECT";
    row1b0[1] = new Short((short) Types.JAVA_OBJECT);
    row1b0[2] = new Integer(Integer.MAX_VALUE);
    row1b0[3] = null;
    row1b0[4] = null;
    row1b0[5] = null;
    row1b0[6] = new Integer(1);
    row1b0[7] = new Boolean(true);
    row1b0[8] = new Short((short) DatabaseMetaData.typePredNone);
    row1b0[9] = null;
    row1b0[10] = new Boolean(false);
    row1b0[11] = null;
    row1b0[12] = "General ('G')";
    row1b0[13] = null;
    row1b0[14] = null;
    row1b0[15] = null;
    row1b0[16] = null;
    row1b0[17] = null;

    Object[] row1c = new Object[18];
    list.append(row1c);
    row1c[0] = "CLOB";
    row1c[1] = new Short((short) Types.CLOB);
    row1c[2] = new Integer(Integer.MAX_VALUE);
    // Character-like types list a single quote as both their literal prefix and suffix.
    row1c[3] = "'";
    row1c[4] = "'";
    row1c[5] = null;
    row1c[6] = new Integer(1);
    row1c[7] = new Boolean(true);
    row1c[8] = new Short((short) DatabaseMetaData.typeSearchable);
    row1c[9] = null;
    row1c[10] = new Boolean(false);
    row1c[11] = null;
    row1c[12] = "Memo ('M')";
    row1c[13] = null;
    row1c[14] = null;
    row1c[15] = null;
    row1c[16] = null;
    row1c[17] = null;

    Object[] row1d = new Object[18];
    list.append(row1d);
    row1d[0] = "CHAR";
    row1d[1] = new Short((short) Types.CHAR);
    // 254 is the reported maximum width, and "max length" is the one creation parameter for the
    // type.
    row1d[2] = new Integer(254);
    row1d[3] = "'";
    row1d[4] = "'";
    row1d[5] = "max length";
    row1d[6] = new Integer(1);
    row1d[7] = new Boolean(true);
    row1d[8] = new Short((short) DatabaseMetaData.typeSearchable);
    row1d[9] = null;
    row1d[10] = new Boolean(false);
    row1d[11] = null;
    row1d[12] = "Character column with width n ('C')";
    row1d[13] = null;
    row1d[14] = null;
    row1d[15] = null;
    row1d[16] = null;
    row1d[17] = null;

    Object[] row1d0 = new Object[18];
    list.append(row1d0);
    row1d0[0] = "VARCHAR";
    row1d0[1] = new Short((short) Types.VARCHAR);
    row1d0[2] = new Integer(254);
    row1d0[3] = "'";
    row1d0[4] = "'";
    row1d0[5] = "max length";
    row1d0[6] = new Integer(1);
    row1d0[7] = new Boolean(true);
    row1d0[8] = new Short((short) DatabaseMetaData.typeSearchable);
    row1d0[9] = null;
    row1d0[10] = new Boolean(false);
    row1d0[11] = null;
    row1d0[12] = "Character column with width n ('C')";
    row1d0[13] = null;
    row1d0[14] = null;
    row1d0[15] = null;
    row1d0[16] = null;
    row1d0[17] = null;

    Object[] row1a00 = new Object[18];
    list.append(row1a00);
    row1a00[0] = "FLOAT";
    // The FLOAT name is reported with the JDBC DOUBLE code and a precision of 15.
    row1a00[1] = new Short((short) Types.DOUBLE);
    row1a00[2] = new Integer(15);
    row1a00[3] = null;
    row1a00[4] = null;
    row1a00[5] = null;
    row1a00[6] = new Integer(1);
    row1a00[7] = new Boolean(false);
    row1a00[8] = new Short((short) DatabaseMetaData.typePredBasic);
    row1a00[9] = new Boolean(false);
    row1a00[10] = new Boolean(false);
    row1a00[11] = new Boolean(false);
    row1a00[12] = "Double ('B')";
    row1a00[13] = null;
    row1a00[14] = null;
    row1a00[15] = null;
    row1a00[16] = null;
    row1a00[17] = null;

    Object[] row1e = new Object[18];
    list.append(row1e);
    row1e[0] = "NUMERIC";
    row1e[1] = new Short((short) Types.NUMERIC);
    // Both fixed-point types report a precision of 18 and a scale range of 0 to 18.
    row1e[2] = new Integer(18);
    row1e[3] = null;
    row1e[4] = null;
    row1e[5] = "precision,scale";
    row1e[6] = new Integer(1);
    row1e[7] = new Boolean(false);
    row1e[8] = new Short((short) DatabaseMetaData.typePredBasic);
    row1e[9] = new Boolean(false);
    row1e[10] = new Boolean(false);
    row1e[11] = new Boolean(false);
    row1e[12] = "Numeric column of width n with d decimal places ('N')";
    row1e[13] = new Short((short) 0);
    row1e[14] = new Short((short) 18);
    row1e[15] = null;
    row1e[16] = null;
    row1e[17] = null;

    Object[] row1e0 = new Object[18];
    list.append(row1e0);
    row1e0[0] = "DECIMAL";
    row1e0[1] = new Short((short) Types.DECIMAL);
    row1e0[2] = new Integer(18);
    row1e0[3] = null;
    row1e0[4] = null;
    row1e0[5] = "precision,scale";
    row1e0[6] = new Integer(1);
    row1e0[7] = new Boolean(false);
    row1e0[8] = new Short((short) DatabaseMetaData.typePredBasic);
    row1e0[9] = new Boolean(false);
    row1e0[10] = new Boolean(false);
    row1e0[11] = new Boolean(false);
    row1e0[12] = "Floating numeric column of  width n with d decimal places ('F')";
    row1e0[13] = new Short((short) 0);
    row1e0[14] = new Short((short) 18);
    row1e0[15] = null;
    row1e0[16] = null;
    row1e0[17] = null;

    Object[] row1e00 = new Object[18];
    list.append(row1e00);
    row1e00[0] = "OTHER 'Currency'";
    row1e00[1] = new Short((short) Types.OTHER);
    row1e00[2] = new Integer(15);
    row1e00[3] = null;
    row1e00[4] = null;
    row1e00[5] = null;
    row1e00[6] = new Integer(1);
    row1e00[7] = new Boolean(false);
    row1e00[8] = new Short((short) DatabaseMetaData.typePredBasic);
    row1e00[9] = new Boolean(false);
    // This is the only row with the fixed-precision flag set, and its minimum and maximum scale
    // are both 4.
    row1e00[10] = new Boolean(true);
    row1e00[11] = new Boolean(false);
    row1e00[12] = "Currency ('Y')";
    row1e00[13] = new Short((short) 4);
    row1e00[14] = new Short((short) 4);
    row1e00[15] = null;
    row1e00[16] = null;
    row1e00[17] = null;

    Object[] row1f = new Object[18];
    list.append(row1f);
    row1f[0] = "INTEGER";
    row1f[1] = new Short((short) Types.INTEGER);
    row1f[2] = new Integer(10);
    row1f[3] = null;
    row1f[4] = null;
    row1f[5] = null;
    row1f[6] = new Integer(1);
    row1f[7] = new Boolean(false);
    row1f[8] = new Short((short) DatabaseMetaData.typePredBasic);
    row1f[9] = new Boolean(false);
    row1f[10] = new Boolean(false);
    row1f[11] = new Boolean(false);
    row1f[12] = "Integer ('I')";
    row1f[13] = new Short((short) 0);
    row1f[14] = new Short((short) 0);
    row1f[15] = null;
    row1f[16] = null;
    row1f[17] = null;

    Object[] row1g = new Object[18];
    list.append(row1g);
    row1g[0] = "DATE";
    row1g[1] = new Short((short) Types.DATE);
    row1g[2] = new Integer(10);
    // Date and timestamp literals are delimited with braces rather than quotes.
    row1g[3] = "{";
    row1g[4] = "}";
    row1g[5] = null;
    row1g[6] = new Integer(1);
    row1g[7] = new Boolean(false);
    row1g[8] = new Short((short) DatabaseMetaData.typePredBasic);
    row1g[9] = null;
    row1g[10] = new Boolean(false);
    row1g[11] = null;
    row1g[12] = "Date ('D')";
    row1g[13] = null;
    row1g[14] = null;
    row1g[15] = null;
    row1g[16] = null;
    row1g[17] = null;

    Object[] row1g0 = new Object[18];
    list.append(row1g0);
    row1g0[0] = "TIMESTAMP";
    row1g0[1] = new Short((short) Types.TIMESTAMP);
    row1g0[2] = new Integer(19);
    row1g0[3] = "{";
    row1g0[4] = "}";
    row1g0[5] = null;
    row1g0[6] = new Integer(1);
    row1g0[7] = new Boolean(false);
    row1g0[8] = new Short((short) DatabaseMetaData.typePredBasic);
    row1g0[9] = null;
    row1g0[10] = new Boolean(false);
    row1g0[11] = null;
    row1g0[12] = "DateTime ('T')";
    row1g0[13] = new Short((short) 0);
    row1g0[14] = new Short((short) 0);
    row1g0[15] = null;
    row1g0[16] = null;
    row1g0[17] = null;

    return list;
  }

  protected ObjectList getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
      throws SQLException {
    return ObjectList.createList(0);
  }

  protected ObjectList getVersionColumns(String catalog, String schema, String table) throws SQLException {
    return ObjectList.createList(0);
  }

  /**
   * An existing file counts only when its name is longer than four characters and ends with ".DBC"
   * in any case. A missing path counts when resolving it with the DBC extension finds an existing
   * file. A directory never counts.
   */
  private static final boolean isDbcFile(File dbcPath) {
    if (dbcPath.isFile()) {
      if (dbcPath.getName().length() > 4 && dbcPath.getName().toUpperCase().endsWith(".DBC")) {
        return true;
      }
    } else if (!dbcPath.exists()) {
      return DbFile.resolveFile(DbFile.parentOf(dbcPath), dbcPath.getName(), "DBC", true).exists();
    }
    return false;
  }

  protected static boolean matchesPattern(String name, String pattern) {
    // A null or empty pattern matches any name. Otherwise name and pattern are upper-cased before
    // matching, so "cust.dbf" matches "CUST.DBF".
    return pattern == null || pattern.length() == 0
        || TextUtil.matchWildcard(name.toUpperCase(), pattern.toUpperCase());
  }

  protected int insertRows(Table t, ObjectList rows, int affectedRowIndex) throws SQLException {
    // Passes the rows and affectedRowIndex to DBFTable.addIndexes with the lock settings. t must
    // be a DBFTable or the cast throws ClassCastException.
    return DBFTable.addIndexes((DBFTable) t, rows, affectedRowIndex, lockType, lockTimeout, getCharSet());
  }

}
