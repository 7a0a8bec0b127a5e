/*
 * Serves JDBC metadata queries for a DBF database rooted at a directory. Catalogs and schemas are
 * nested subdirectories, tables are .DBF files matched by upper-cased LIKE patterns, and column
 * details come from opening each matching table. Each lookup resolves a directory first, then
 * builds LIKE calls bound to CellValue holders. The collect helpers write each candidate name into
 * a holder before evaluating its call, so each holder must be paired with the pattern built on it.
 * Results are ArrayLists of Object[] rows, except the subdirectory step, which collects File
 * objects.
 */
package com.valsalia.sql.dbf;

import com.valsalia.expression.CellValue;
import com.valsalia.expression.FunctionCall;
import com.valsalia.sql.HxttConnection;
import com.valsalia.sql.HxttSQL;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public class DBFConnection
    extends HxttConnection {
  /**
   * Selects the row layout addColumnInfo builds: 1 gives getColumns-style 18-element rows and 2
   * gives column-privilege 8-element rows.
   */
  private static final int columnsInfoKind = 1;
  private static final int privilegesInfoKind = 2;

  /**
   * Root directory of the database; it is set only when the constructor gets a null user and a
   * non-empty name, otherwise it stays null.
   */
  private java.io.File directory = null;
  private final static String description = "DBF of ExampleSoft -- A Type 4 JDBC 2.0 driver for Xbase";
  private final static int majorVersion = 5;
  private final static int minorVersion = 4;

  public DBFConnection(String url, String user, int port, String name, Properties p) throws SQLException {
    super(url, user, port, name, p);
    // A non-null user or an empty name skips the directory setup entirely.
    if (user == null && name.length() > 0) {
      directory = new File(name);
      if ( !directory.exists()) {
        throw new SQLException(name + " doesn't exist!", "Invalid connection name", 188416);
      }
      if ( !directory.isDirectory()) {
        throw new SQLException(name + " isn't a directory!", "Invalid connection name", 188416);
      }
      // Canonicalizing gives later child paths a fixed absolute root; if it fails with
      // IOException, the original File is kept.
      try {
        directory = directory.getCanonicalFile();
      }
      catch (IOException ex) {}
    }
  }

  // 对名称匹配的表文件收集列信息
  private final static void collectTableFiles(DBFConnection conn, ArrayList vb, FunctionCall like,
                                       CellValue var, File[] tables, String catlog_name, String schema_name,FunctionCall columnLike,
                                       CellValue columnVar,String charSet)
      throws SQLException {
    // Directories are skipped; each file name is upper-cased into var before like is evaluated, so
    // matching ignores case as long as the pattern is upper-case too, which findTables ensures.
    for (int i = 0; i < tables.length; i++) {
      if (tables[i].isFile()) {
        var.setOverride((Object) tables[i].getName().toUpperCase());
        if ( ( (Boolean) like.getValue(601, charSet)).booleanValue()) {
          addColumnInfo(conn,vb,columnLike,columnVar,tables[i],catlog_name,schema_name,charSet,DBFConnection.columnsInfoKind);
        }
      }
    }
  }
  private final static void addColumnInfo(DBFConnection conn, ArrayList vb, FunctionCall like,
                                       CellValue var, File tables, String catlog_name, String schema_name,String charSet,int kind)
      throws SQLException {
    // The table is opened only to read its field definitions and is released once every field has
    // been checked.
    DBFTable tb = new DBFTable(tables, 6, charSet, 0, true,false);
    String table_name = tb.getName();
    Object[] ol;
    for (int i = 0; i < tb.getFieldCount(); i++) {
      DBFColumn column = (DBFColumn) tb.getColumnMeta(i);
      // The same holder technique applies at column level: the upper-cased column name is the
      // value the column pattern tests.
      var.setOverride((Object) column.getName().toUpperCase());
      if ( ( (Boolean) like.getValue(601, charSet)).booleanValue()) {
        // 列元数据
        switch(kind){
          // The row follows the JDBC getColumns order; ordinal position is 1-based (field number
          // plus 1), radix is 10, index 12 carries the one-letter DBF type key as a string, and
          // index 15 is fixed at 254.
          case DBFConnection.columnsInfoKind:
            ol = new Object[18];
            ol[0] = catlog_name;
            ol[1] = schema_name;
            ol[2] = table_name;
            ol[3] = column.getName();
            ol[4] = new Integer(column.getType());
            ol[5] = column.getTypeName();
            ol[6] = new Integer(column.getSize());
            ol[7] = null;
            ol[8] = new Integer(column.getPrecision());
            ol[9] = new Integer(10);
            ol[10] = new Integer(column.isNullable() ? 1 : 0);
            ol[11] = null;
            ol[12] = String.valueOf(column.getTypeKey());
            ol[13] = null;
            ol[14] = null;
            ol[15] = new Integer(254);
            ol[16] = new Integer(column.getFieldNumber() +1);
            ol[17] = column.isNullable() ? "YES" : "NO";
            break;
          // The row follows the getColumnPrivileges layout, with no grantor, an empty grantee and
          // a fixed privilege text marked grantable.
          case DBFConnection.privilegesInfoKind:
            ol = new Object[8];
            ol[0] = catlog_name;
            ol[1] = schema_name;
            ol[2] = table_name;
            ol[3] = column.getName();
            ol[4] = null;
            ol[5] = "";
            ol[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";
            ol[7] = "YES";
            break;
          // Reached only when a caller passes a kind other than the two constants.
          default :
            throw new SQLException("Pleae report this bug in addColumnInfo",
                                   "System errors",
                                   393216);
        }
        vb.add(ol);
      }
    }
    tb.release();
    tb = null;
  }

  private final static void collectSubdirectories(ArrayList vb, FunctionCall fc,
                                         CellValue var, File[] schemas,String charSet) throws SQLException {
    // Matching subdirectories are kept as File objects rather than rows, so callers can list their
    // contents and use each directory name as the schema.
    for (int i = 0; i < schemas.length; i++) {
      if (schemas[i].isDirectory()) { // 如果是文件夹。
        var.setOverride((Object) schemas[i].getName().toUpperCase());
        if ( ( (Boolean) fc.getValue(601, charSet)).booleanValue()) {
          vb.add(schemas[i]);
        }
      }
    }
  }
  private final static void collectTableNames(ArrayList vb, FunctionCall like, CellValue var,
                                       File[] tables, String catlog_name, String schema_name,
                                       String type,String charSet)
      throws SQLException {
    for (int i = 0; i < tables.length; i++) {
      if (tables[i].isFile()) {
        var.setOverride((Object) tables[i].getName().toUpperCase());
        if ( ( (Boolean) like.getValue(601, charSet)).booleanValue()) {
          // Row layout is catalog, schema, file name without its extension, type, and null
          // remarks.
          vb.add(new Object[] {
                 catlog_name, schema_name,
                 ShareTable.stripExtension(tables[i].getName()),
                 type,
                 null});
        }
      }
    }
  }

  /**
   * Each immediate subdirectory of the root is one catalog, returned as a one-element row; plain
   * files are ignored.
   */
  protected ArrayList getCatalogs() throws SQLException {
    ArrayList vb = new ArrayList(10);
    File dir = directory;
    if (dir.isDirectory()) {
      File[] tables = dir.listFiles();
      for (int i = 0; i < tables.length; i++) {
        if (tables[i].isDirectory()) { // 如果是文件夹。
          vb.add(new Object[] {tables[i].getName()});
        }
      }
    }
    return vb;
  }

  /**
   * Unlike findTables, table_name here is a literal file name resolved under the catalog and
   * schema directories, not a LIKE pattern, and ".DBF" is not appended. A missing catalog or
   * schema directory, or a table name that is a directory, yields an empty list.
   */
  private final static ArrayList findColumns(DBFConnection conn, File root, String catlog_name,
                                      String schema_name, String table_name, String column_name,String charSet) throws SQLException {

    File dir = root;
    if (catlog_name != null && catlog_name.length() > 0) {
      dir = new File(dir, catlog_name);
      if ( !dir.isDirectory()) {
        return new ArrayList(0);
      }
    }
    if (schema_name != null && schema_name.length() > 0) {
      dir = new File(dir, schema_name);
      if ( !dir.isDirectory()) {
        return new ArrayList(0);
      }
    }

    File table_file = new File(dir, table_name);
    if (table_file.isDirectory()) {
      return new ArrayList(0);
    }

    // A null column pattern becomes "%", which matches every column.
    if (column_name == null) {
      column_name = "%";
    }
    CellValue var = new CellValue(null);
    FunctionCall like = FunctionCall.
        createLike(var, column_name.toUpperCase(), new Character('\\'), null);
    ArrayList vb = new ArrayList(40);

    addColumnInfo(conn,vb,like,var,table_file,catlog_name,schema_name,charSet,DBFConnection.privilegesInfoKind);
    return vb;
  }
  
  protected ArrayList getColumnPrivileges(String catlog_name, String schema_name,
                                          String table_name, String column_name
                                          ) throws SQLException {
    return findColumns(this,directory,catlog_name,schema_name,table_name,column_name,getCharSet());
  }

  /**
   * Backs getColumns: the table and schema are LIKE patterns, while the catalog is a plain
   * subdirectory name.
   */
  private final static ArrayList findTables(DBFConnection conn, File root, String catalog,
                                     String schema, String table_name, String column_name,String charSet)
      throws SQLException {
    File dir = root;
    if (catalog != null && catalog.length() > 0) {
      dir = new File(dir, catalog);
    }
    if ( !dir.isDirectory()) {
      return new ArrayList(0);
    }

    String table;
    // A null name matches every .DBF file. Otherwise the name is upper-cased and gets ".DBF"
    // appended unless it already ends with it, so "orders" becomes "ORDERS.DBF" and "ord%" becomes
    // "ORD%.DBF".
    if (table_name == null) {
      table = "%.DBF";
    }
    else {
      table = table_name.toUpperCase();
      if (!table.endsWith(".DBF")) {
        table += ".DBF";
      }
    }
    if (column_name == null) {
      column_name = "%";
    }
    CellValue var = new CellValue(null);
    FunctionCall columnLike = FunctionCall.
        createLike(var, column_name.toUpperCase(), new Character('\\'), null);
    // With a schema pattern, every matching subdirectory is scanned and its own name becomes the
    // schema value in the rows. fileVar is shared by both patterns, which works because
    // subdirectory matching finishes before table matching starts.
    if (schema != null && schema.length() > 0) {
      CellValue fileVar = new CellValue(null);
      FunctionCall schemaLike = FunctionCall.
          createLike(fileVar, schema.toUpperCase(), new Character('\\'), null);
      ArrayList vb = new ArrayList(10);
      collectSubdirectories(vb, schemaLike, fileVar, dir.listFiles(),charSet);
      ArrayList vb2 = new ArrayList(60);
      FunctionCall like = FunctionCall.
          createLike(fileVar, table, new Character('\\'), null);
      for (int i = 0; i < vb.size(); i++) {
        collectTableFiles(conn,vb2, like, fileVar, ( (File) vb.get(i)).listFiles(), catalog, ( (File) vb.get(i)).getName(),columnLike,var,charSet);
      }
      return vb2;
    }
    // Without a schema, files directly under the catalog directory are scanned, and the schema
    // argument, possibly null or empty, is passed through to the rows.
    CellValue fileVar = new CellValue(null);
    FunctionCall like = FunctionCall.createLike(fileVar, table, new Character('\\'), null);
    ArrayList vb2 = new ArrayList(40);
    collectTableFiles(conn,vb2, like, fileVar, dir.listFiles(), catalog, schema,columnLike,var,charSet);
    
    return vb2;
  }

  protected ArrayList getColumns(String catalog, String schema, String table_name,
                                 String column_name)
      throws SQLException {
    return findTables(this, directory, catalog, schema, table_name, column_name,getCharSet());
  }

  protected int getMajorVersion() {
    return majorVersion;
  }

  protected int getMinorVersion() {
    return minorVersion;
  }

  protected String getDriverName() {
    return description;
  }

  /**
   * Each call builds a new DBF over the same root directory, properties and charset.
   */
  public HxttSQL getHxttSQL() throws SQLException {
    return new DBF(directory, properties,getCharSet());
  }

  protected ArrayList getIndexInfo(String catalog, String schema, String table,
                                   boolean unique, boolean is_approximate) throws
      SQLException {
    // No index information is reported; the list is always empty.
    return new ArrayList(1);
  }


  /**
   * Lists the same subdirectory names as getCatalogs, one per row.
   */
  protected ArrayList getTableTypes() throws SQLException {
    ArrayList vb = new ArrayList(20);
    File dir = directory;
    if (dir.isDirectory()) {
      File[] tables = dir.listFiles();
      for (int i = 0; i < tables.length; i++) {
        if (tables[i].isDirectory()) { //如果是文件夹。
          vb.add(new Object[] {tables[i].getName()});
        }
      }
    }
    return vb;
  }

  protected ArrayList getTypeInfo() throws SQLException {
    // Reports the single value "TABLE".
    Object[] el = new Object[] { "TABLE"};
    ArrayList vb = new ArrayList(1);
    vb.add(el);
    return vb;
  }


  /**
   * Mirrors findTables but returns table-name rows instead of opening files, and every row gets
   * the type "TABLE".
   */
  private static final ArrayList findTablesInDirectory(File root, String catalog,
                                     String schema, String table_name,
                                     String[] types,String charSet)
      throws SQLException {

    File dir = root;
    if (catalog != null && catalog.length() > 0) {
      dir = new File(dir, catalog);
    }
    if ( !dir.isDirectory()) {
      return new ArrayList(0);
    }

    String table;
    if (table_name == null) {
      table = "%.DBF";
    }
    else {
      table = table_name.toUpperCase();
      if (!table.endsWith(".DBF")) {
        table += ".DBF";
      }
    }

    if (schema != null && schema.length() > 0) {
      CellValue var = new CellValue(null);
      FunctionCall like = FunctionCall.
          createLike(var, schema.toUpperCase(), new Character('\\'), null);

      ArrayList vb = new ArrayList(10);
      collectSubdirectories(vb, like, var, dir.listFiles(),charSet);
      ArrayList vb2 = new ArrayList(60);
      // var and like are reused for the table pattern; the subdirectory list is already built, so
      // rebinding them does not affect it.
      like = FunctionCall.createLike(var, table, new Character('\\'), null);
      for (int i = 0; i < vb.size(); i++) {
        File schemaFile = (File)vb.get(i);
        // 此处schema与directory名称相同
        collectTableNames(vb2,like, var,
                          schemaFile.listFiles(), catalog,
                          schemaFile.getName(), "TABLE",charSet);
      }
      return vb2;
    }
    CellValue var = new CellValue(null);
    FunctionCall like = FunctionCall.createLike(var, table, new Character('\\'), null);
    ArrayList vb2 = new ArrayList(40);
    collectTableNames(vb2, like, var, dir.listFiles(), catalog,
                schema, "TABLE",charSet);
    return vb2;
  }

  protected ArrayList getTables(String catalog, String schema,
                                String table_name, String[] types,String charSet) throws
      SQLException {
    return findTablesInDirectory(directory, catalog, schema, table_name, types,charSet);
  }
}
