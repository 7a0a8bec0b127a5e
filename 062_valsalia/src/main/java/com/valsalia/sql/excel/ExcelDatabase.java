/*
 * Implements a database connection over spreadsheet workbook files, where each workbook acts as a
 * database and is opened through a shared ExcelSession scanner. The constructor reads connection
 * properties into fields that later calls rely on: the extension list, the header-row setting, the
 * scan depth and the format flag. Table and schema operations (list, describe, drop, alter, pack)
 * all follow the same pattern. They build the workbook path from the object name, open a scanner
 * with the static default mode, delegate to the scanner, and release it in a finally block.
 * Creating and dropping a database works on whole files under the configured root directory,
 * resolving a missing extension from the extension list.
 */
package com.valsalia.sql.excel;

import com.valsalia.sql.TableHandle;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Final subclass of the connection base, so behaviour is changed by editing these overrides rather
 * than by subclassing.
 */
public final class ExcelDatabase extends com.valsalia.sql.BaseConnection {

  /**
   * Built-in workbook extensions, used when no otherExtension property is given.
   */
  private static final String[] defaultExtensions = {"xls", "xlsx", "xlsm"};
  /**
   * Starts as the shared default array and is replaced by a new array only when otherExtension is
   * set, so the default array itself is never written to here.
   */
  private String[] extensions = defaultExtensions;
  /**
   * Header setting passed to every ExcelResultSet: 1 by default, 0 when firstRowHasNames is
   * "false", or any integer parsed from that property.
   */
  protected int firstRowNames = 1;
  /**
   * Default 10, overridable through the maxScanRows property.
   */
  protected int maxScanRows = 10;
  protected boolean withFormat = false;
  protected com.valsalia.sql.TableRegistry settings = new com.valsalia.sql.TableRegistry();

  /**
   * Returns the live extension list, used both as the qualifying path for schema names and as the
   * suffix list for creating and dropping databases.
   */
  protected String[] getDefaultPath() {
    return extensions;
  }

  /**
   * Every property is optional and a null Properties object skips all parsing. The connection is
   * still marked configured and its path is resolved afterwards.
   */
  public ExcelDatabase(com.valsalia.concurrent.ConnectionInfo info,
                       Properties properties,
                       com.valsalia.msg.RemoteStatement room) throws SQLException {
    super(info, properties, room);
    if (properties != null) {
      // extensions
      String others = properties.getProperty("otherExtension");
      if (others != null) {
        // Extra extensions are added before the defaults, so they come first in the new array.
        // With otherExtension "csv,txt" the list becomes csv, txt, xls, xlsx, xlsm, and
        // getDefaultPath()[0] turns into "csv", which changes the suffix that createDatabase
        // appends.
        com.valsalia.global.ObjectArrayList al = new com.valsalia.global.ObjectArrayList();
        al.addArrayFrom(com.valsalia.core.TokenUtil.split(others, ','), 0);
        al.addArrayFrom(extensions, 0);
        extensions = new String[al.size()];
        al.copyInto(extensions);
      }
      // case insensitive
      String ignoreCase = properties.getProperty("caseInsensitive");
      // Only the exact text "true", in any letter case, ORs bit value 8 into the shared connection
      // flags. Any other value leaves the flags unchanged.
      if (ignoreCase != null
          && ignoreCase.equalsIgnoreCase("true")) {
        info.flags |= 8;
      }
      // max scan rows
      String mx = properties.getProperty("maxScanRows");
      if (mx != null) {
        // A value that is not an integer makes Integer.parseInt throw NumberFormatException out of
        // the constructor.
        maxScanRows = Integer.parseInt(mx);
      }
      // first row
      String firstRow = properties.getProperty("firstRowHasNames");
      // "true" and "null" both keep the default of 1. "false" selects 0, and any other text must
      // parse as an integer, so "3" gives 3 and "yes" throws NumberFormatException.
      if (firstRow != null
          && (!firstRow.equalsIgnoreCase("true"))) {
        if (firstRow.equalsIgnoreCase("false")) {
          firstRowNames = 0; // no column name
        } else if (!firstRow.equalsIgnoreCase("null")) {
          firstRowNames = Integer.parseInt(firstRow);
        }
      }
      // Read through the shared settings helper with false as the fallback when the key is absent.
      withFormat = com.valsalia.global.ConnectionSettings.getBoolean(properties,
          "withFormat", false);
    }
    info.configured = true;
    // Remainder of the clock value modulo 4096, so its magnitude stays below 4096 before the int
    // cast.
    info.instanceTag = (int) (com.valsalia.global.Clock.currentTime() % 4096);
    // Runs last so that path resolution sees the final extension list, including any added from
    // otherExtension.
    resolveDatabasePath(info, extensions);
  }

  /**
   * Builds a text of the form "Version <minor>.<max> For Evaluation Purpose" from the two version
   * getters.
   */
  protected String getErrorCode() {
    return new StringBuffer().append("Version ")
        .append(getMinorVersion()).append(".").append(getMaxVersion()).append(
            " For Evaluation Purpose").toString();
  }

  /**
   * Returns a fixed list of 22 type descriptions, one 18-element Object array per type. The slots
   * line up with the JDBC type-info columns that the inline comments name: name, type code,
   * precision, literal prefix and suffix, create params, nullable, case sensitivity,
   * searchability, unsigned, money, auto-increment, local name, min and max scale, and three
   * trailing slots left null.
   */
  protected com.valsalia.global.ObjectArrayList listTableTypes()
      throws SQLException {
    com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList(
        14);
    Object[] row;
    row = new Object[18];
    rows.add(row);
    row[0] = "BIT";
    // Where a standard name is used, the type code matches the java.sql.Types constant for that
    // name, for example -7 for BIT and 12 for VARCHAR.
    row[1] = new Short((short) -7);
    row[2] = com.valsalia.global.KeyEquality.valueOf(1);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.FALSE;
    // Searchability is 2 for scalar types, 3 for character and binary types that take quote
    // literals, and 0 for large-object and structured types.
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
    rows.add(row);
    row[0] = "BOOLEAN";
    row[1] = new Short((short) 16);
    row[2] = com.valsalia.global.KeyEquality.valueOf(1);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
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
    row = new Object[18];
    rows.add(row);
    row[0] = "BLOB";
    row[1] = new Short((short) 2004);
    row[2] = com.valsalia.global.KeyEquality
        .valueOf(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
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
    rows.add(row);
    row[0] = "JAVA_OBJECT";
    row[1] = new Short((short) 2000);
    row[2] = com.valsalia.global.KeyEquality
        .valueOf(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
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
    row = new Object[18];
    rows.add(row);
    row[0] = "CLOB";
    row[1] = new Short((short) 2005);
    row[2] = com.valsalia.global.KeyEquality
        .valueOf(Integer.MAX_VALUE);
    // Character-like types use a single quote as literal prefix and suffix, while DATE and
    // TIMESTAMP below use braces instead.
    row[3] = "'";
    row[4] = "'";
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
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
    row = new Object[18];
    rows.add(row);
    row[0] = "CHAR";
    row[1] = new Short((short) 1);
    // Both CHAR and VARCHAR report a precision of 254 and take a single "max length" create
    // parameter.
    row[2] = com.valsalia.global.KeyEquality.valueOf(254);
    row[3] = "'";
    row[4] = "'";
    row[5] = "max length"; // "create params"
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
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
    rows.add(row);
    row[0] = "VARCHAR";
    row[1] = new Short((short) 12);
    row[2] = com.valsalia.global.KeyEquality.valueOf(254);
    row[3] = "'";
    row[4] = "'";
    row[5] = "max length"; // "create params"
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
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
    rows.add(row);
    row[0] = "FLOAT";
    row[1] = new Short((short) 8);
    // FLOAT is described with type code 8 and local name "Double", with precision 15.
    row[2] = com.valsalia.global.KeyEquality.valueOf(15);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.FALSE;
    row[11] = Boolean.FALSE; // Auto-increment
    row[12] = "Double"; // "local type name"
    row[13] = null;
    row[14] = null; // "max scale"
    row[15] = null;
    row[16] = null;
    row[17] = null;
    row = new Object[18];
    rows.add(row);
    row[0] = "NUMERIC";
    row[1] = new Short((short) 2);
    // NUMERIC and DECIMAL share precision 18 and a scale range of 0 to 18, so "precision,scale"
    // arguments beyond those bounds fall outside what is advertised here.
    row[2] = com.valsalia.global.KeyEquality.valueOf(18);
    row[3] = null;
    row[4] = null;
    row[5] = "precision,scale"; // "create params"
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.FALSE;
    row[11] = Boolean.FALSE; // Auto-increment
    row[12] = "Numeric column of width n with d decimal places"; // "local type name"
    row[13] = new Short((short) 0);
    row[14] = new Short((short) 18); // "max scale"
    row[15] = null;
    row[16] = null;
    row[17] = null;
    row = new Object[18];
    rows.add(row);
    row[0] = "DECIMAL";
    row[1] = new Short((short) 3);
    row[2] = com.valsalia.global.KeyEquality.valueOf(18);
    row[3] = null;
    row[4] = null;
    row[5] = "precision,scale"; // "create params"
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.FALSE;
    row[11] = Boolean.FALSE; // Auto-increment
    row[12] = "Floating numeric column of  width n with d decimal places"; // "local type name"
    row[13] = new Short((short) 0);
    row[14] = new Short((short) 18); // "max scale"
    row[15] = null;
    row[16] = null;
    row[17] = null;
    row = new Object[18];
    rows.add(row);
    row[0] = "OTHER (Currency)";
    row[1] = new Short((short) 1112);
    row[2] = com.valsalia.global.KeyEquality.valueOf(15);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    // Only this entry and the OLE entry set the money flag, and both report a fixed scale of 4.
    row[10] = Boolean.TRUE; // Money
    row[11] = Boolean.FALSE; // Auto-increment
    row[12] = "Currency"; // "local type name"
    row[13] = new Short((short) 4);
    row[14] = new Short((short) 4); // "max scale"
    row[15] = null;
    row[16] = null;
    row[17] = null;
    row = new Object[18];
    rows.add(row);
    row[0] = "INTEGER";
    row[1] = new Short((short) 4);
    row[2] = com.valsalia.global.KeyEquality.valueOf(10);
    row[3] = null;
    row[4] = null;
    row[5] = null; // "create params"
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.FALSE;
    row[11] = Boolean.FALSE; // Auto-increment
    row[12] = "Integer"; // "local type name"
    row[13] = new Short((short) 0);
    row[14] = new Short((short) 0); // "max scale"
    row[15] = null;
    row[16] = null;
    row[17] = null;
    row = new Object[18];
    rows.add(row);
    row[0] = "DATE";
    row[1] = new Short((short) 91);
    row[2] = com.valsalia.global.KeyEquality.valueOf(10);
    row[3] = "{";
    row[4] = "}";
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Date"; // "local type name"
    row[13] = null;
    row[14] = null; // "max scale"
    row[15] = null;
    row[16] = null;
    row[17] = null;
    row = new Object[18];
    rows.add(row);
    row[0] = "TIMESTAMP";
    row[1] = new Short((short) 93);
    row[2] = com.valsalia.global.KeyEquality.valueOf(19);
    row[3] = "{";
    row[4] = "}";
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null; // Auto-increment
    row[12] = "Timestamp"; // "local type name"
    row[13] = new Short((short) 0);
    row[14] = new Short((short) 0); // "max scale"
    row[15] = null;
    row[16] = null;
    row[17] = null;
    row = new Object[18];
    rows.add(row);
    row[0] = "LONGVARBINARY";
    row[1] = new Short((short) -4);
    row[2] = com.valsalia.global.KeyEquality
        .valueOf(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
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
    rows.add(row);
    row[0] = "VARBINARY";
    row[1] = new Short((short) -3);
    row[2] = com.valsalia.global.KeyEquality.valueOf(254);
    row[3] = "'";
    row[4] = "'";
    row[5] = "prefer length"; // "create params"
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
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
    rows.add(row);
    row[0] = "BINARY";
    row[1] = new Short((short) -2);
    row[2] = com.valsalia.global.KeyEquality.valueOf(254);
    row[3] = "'";
    row[4] = "'";
    row[5] = "prefer length"; // "create params"
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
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
    rows.add(row);
    row[0] = "OTHER (OLE,n)";
    row[1] = new Short((short) 1114);
    row[2] = com.valsalia.global.KeyEquality.valueOf(15);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.TRUE; // Money
    row[11] = Boolean.FALSE; // Auto-increment
    row[12] = "OLE"; // "local type name"
    row[13] = new Short((short) 4);
    row[14] = new Short((short) 4); // "max scale"
    row[15] = null;
    row[16] = null;
    row[17] = null;
    row = new Object[18];
    rows.add(row);
    row[0] = "JSON";
    row[1] = new Short((short) 1132);
    row[2] = com.valsalia.global.KeyEquality
        .valueOf(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 0);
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
    rows.add(row);
    row[0] = "JSONB";
    row[1] = new Short((short) 1133);
    row[2] = com.valsalia.global.KeyEquality
        .valueOf(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 0);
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
    rows.add(row);
    row[0] = "ARRAY";
    row[1] = new Short((short) 2003);
    row[2] = com.valsalia.global.KeyEquality
        .valueOf(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 0);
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
    rows.add(row);
    row[0] = "XML";
    row[1] = new Short((short) 2009);
    row[2] = com.valsalia.global.KeyEquality
        .valueOf(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = com.valsalia.global.KeyEquality.valueOf(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 0);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "XML";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;
    // Rows are returned in insertion order, so callers see BIT first and XML last.
    return rows;
  }

  /**
   * Adds workbook table names matching the pattern to the tables list, but only when the caller
   * asks for all types (null) or the types array contains "TABLE". Any other type filter adds
   * nothing.
   */
  protected void addEntriesFor(com.valsalia.global.ObjectArrayList tables,
                                   com.valsalia.concurrent.VirtualFile path,
                                   String pattern, String[] types)
      throws SQLException {
    if (types == null
        || com.valsalia.global.ArrayUtil
          .indexOf(types, "TABLE") >= 0) {
      ExcelSession scanner = null;
      try {
        scanner = openScanner(this, path);
        // Table names come from the scanner's getColumnNames call, keyed by the current database
        // name.
        String[] names = scanner.getColumnNames(getDatabaseName());
        for (int i = 0; i < names.length; i++) {
          // Filters names one by one, so an empty result from the scanner simply adds nothing.
          if (matchesPattern(names[i], pattern)) {
            tables.add(names[i]);
          }
        }
      } catch (SQLException ex) {
        // An SQLException while reading is swallowed. Names added before the failure stay in the
        // list, and the finally block still releases the scanner.
        return;
      } finally {
        // Safe to reach with a null scanner because applyScannerMode skips the release in that
        // case.
        closeScanner(this, scanner);
      }
    }
  }

  /**
   * Shared static mode used both to open and to release scanners for the table-level operations,
   * so the two stay paired only while this value is unchanged.
   */
  private static int defaultScanMode = 6;

  /**
   * Opens a scanner in the default mode; closeScanner must be called with the result, even when it
   * is null.
   */
  private static final ExcelSession openScanner(ExcelDatabase con,
      com.valsalia.concurrent.VirtualFile path) throws SQLException {
    return openScannerWithMode(con, path, defaultScanMode);
  }

  private static final ExcelSession openScannerWithMode(
      ExcelDatabase con, com.valsalia.concurrent.VirtualFile path,
      int mode) throws SQLException {
    ExcelSession scanner = null;
    // Delegates to ExcelSession.openShared with the connection's timeout and config. Any
    // SQLException it throws reaches the caller before a scanner exists.
    return ExcelSession.openShared(con.getTimeout(),
        path, mode, con.getConfig());
  }

  /**
   * Releases with the default mode and the config's lockTimeout as the second argument, matching
   * how openScanner opened it.
   */
  private static final void closeScanner(ExcelDatabase con,
      ExcelSession scanner) throws SQLException {
    applyScannerMode(scanner, defaultScanMode,
        con.getConfig().lockTimeout);
  }

  private static final void applyScannerMode(ExcelSession scanner,
      int mode, int direction) throws SQLException {
    // The null check lets every finally block call this without knowing whether the open
    // succeeded.
    if (scanner != null) {
      scanner.release(mode, direction);
    }
  }

  /**
   * Resolves the workbook file for a table reference and returns it only when the file's
   * isReadOnly reports true. Otherwise it raises the "doesn't exist" error with code 0x34000.
   */
  protected com.valsalia.concurrent.VirtualFile openTableFile(
      com.valsalia.sql.common.ObjectName objectName) throws SQLException {
    // Schema-qualified names are qualified against the extension list before the path is built.
    if (objectName.getSchema() != null) {
      objectName.qualifyName(getDefaultPath());
    }
    com.valsalia.concurrent.VirtualFile db = buildDatabasePath(objectName);
    if (!db.isReadOnly()) {
      throw com.valsalia.global.ErrorFactory.create(new StringBuffer()
          .append("Database ").append(db).append(
              " doesn't exist.").toString(), 0x34000);
    }
    return db;
  }

  /**
   * Opens the workbook tree for one sheet name and wraps it in a result set. The header setting
   * and scan depth are passed through unchanged, so each open reflects the current firstRowNames.
   */
  protected com.valsalia.sql.AbstractRowSet2 openTableHandle(
      TableHandle table, com.valsalia.concurrent.VirtualFile path,
      com.valsalia.sql.common.ObjectName tableName, int scanRows, int debug,
      boolean preserveModificationTime) throws SQLException {
    ExcelTable tree = ExcelTable.openTable(getTimeout(),
        path, tableName.asText(), this, scanRows, getConfig());
    return new ExcelResultSet(table, tree, tableName, firstRowNames,
        scanRows, getTimeout(), getConfig(), debug,
        preserveModificationTime);
  }

  /**
   * Reuses an already loaded table. The cast requires tab to be a TableResultSet and fails with
   * ClassCastException otherwise.
   */
  protected com.valsalia.sql.AbstractRowSet openCachedTable(
      com.valsalia.sql.TableBase tab, String name, int scanRows, int debug,
      boolean preserveModificationTime) throws SQLException {
    return new ExcelResultSet(
        (com.valsalia.sql.TableResultSet) tab, name, firstRowNames,
        scanRows, getTimeout(), getConfig(), debug,
        preserveModificationTime);
  }

  /**
   * Joins catalog and schema with '/' and prefixes the connection catalog when the built text has
   * no protocol. The trailing '/' is then dropped. For catalog "c", schema "s" and connection
   * catalog "root" the result is "root/c/s". With none of the three set, the buffer is empty and
   * dbname stays null.
   */
  private com.valsalia.concurrent.VirtualFile buildDatabasePath(
      com.valsalia.sql.common.ObjectName objectName) throws SQLException {
    StringBuffer sqlpath = new StringBuffer(64);
    if (objectName.getCatalog() != null) {
      sqlpath.append(objectName.getCatalog());
      sqlpath.append('/');
    }
    if (objectName.getSchema() != null) {
      sqlpath.append(objectName.getSchema());
      sqlpath.append('/');
    }
    // The prefix goes in front of the already appended parts, and the two inserts run in reverse
    // order so that the catalog ends up before its separator.
    if (getCatalog() != null
        && com.valsalia.concurrent.VirtualFile
          .getProtocolIndex(sqlpath
          .toString()) == -1) {
      sqlpath.insert(0, '/');
      sqlpath.insert(0, getCatalog());
    }
    String dbname = null;
    // Only a buffer longer than one character yields a name, and the last character removed is
    // always the separator appended above.
    if (sqlpath.length() > 1) {
      sqlpath.setLength(sqlpath.length() - 1);
      dbname = sqlpath.toString();
    }
    // A null dbname is passed through, leaving the choice of default to resolveTableHandle.
    return resolveTableHandle(dbname, null);
  }

  /**
   * Opens a scanner on the table's workbook and returns the scanner's createTable count. The
   * finally block releases the scanner even when the call throws.
   */
  protected int describeTables(boolean ignoreError,
                              com.valsalia.sql.common.ObjectName objectName,
                              com.valsalia.global.ObjectArrayList createSQLs,
                              com.valsalia.global.ObjectArrayList[] fields)
      throws SQLException {
    ExcelSession scanner = null;
    try {
      scanner = openScanner(this, buildDatabasePath(objectName));
      return scanner.createTable(ignoreError, objectName, createSQLs, fields, getConfig(), this);
    } finally {
      closeScanner(this, scanner);
    }
  }

  /**
   * Always raises error 40960, so stream-based table creation never reaches the workbook.
   */
  protected int createFromStream(boolean ignoreError, com.valsalia.sql.common.ObjectName to, java.io.InputStream in) throws SQLException {
    throw com.valsalia.global.ErrorFactory.create("Now Tabula Excel doesn't support creat table from inputstream.", 40960);
  }

  /**
   * Same open-delegate-release sequence as describeTables, returning the scanner's drop count.
   */
  protected int dropTable(boolean ignoreError,
                            com.valsalia.sql.common.ObjectName objectName)
      throws SQLException {
    ExcelSession scanner = null;
    try {
      scanner = openScanner(this, buildDatabasePath(objectName));
      return scanner
          .dropTable(ignoreError, objectName, getTimeout(), getConfig(), this);
    } finally {
      closeScanner(this, scanner);
    }
  }

  /**
   * Resolves the workbook from the original name and lets the scanner apply the modification map.
   */
  protected int alterTable(com.valsalia.sql.common.ObjectName origName,
                                com.valsalia.global.HashTable modification)
      throws SQLException {
    ExcelSession scanner = null;
    try {
      scanner = openScanner(this, buildDatabasePath(origName));
      return scanner.alterTable(origName, modification, getConfig(), this);
    } finally {
      closeScanner(this, scanner);
    }
  }

  /**
   * Creates an empty workbook under the root directory, or copies the given stream into it. Names
   * with a suffix that VirtualFile recognises are handed to the base class. Returns 1 on creation,
   * or 0 when the file already exists and ignoreError is set.
   */
  protected int createDatabase(boolean ignoreError,
                               String filename,
                               java.io.InputStream in)
      throws SQLException {
    if (com.valsalia.concurrent.VirtualFile.isKnownSuffix(filename)) {
      return super.createDatabase(ignoreError, filename, in);
    }
    // versionNumber is read from the global properties and chooses both the suffix and the initial
    // content.
    String fname = toTableName(filename);
    String versionNumber = globalConfig.properties.getProperty("versionNumber");
    // A name without one of the listed extensions gets one appended. With default extensions and
    // no versionNumber, "sales" becomes "sales.xls", while versionNumber "XLSX" turns it into
    // "sales.xlsx" whatever the list holds.
    boolean update = com.valsalia.concurrent.VirtualFile.endsWithAny(getDefaultPath(), fname);
    if (!update) {
      if ("XLSX".equalsIgnoreCase(versionNumber)) {
        fname = new StringBuffer().append(fname).append(".xlsx").toString();
      } else {
        fname = new StringBuffer().append(fname).append(".")
          .append(getDefaultPath()[0]).toString();
      }
    }
    if (fname != null && fname.length() > 0) {
      com.valsalia.concurrent.VirtualFile path = getConfig().rootDir
        .getChild(fname);
      boolean exist = getConfig().rootDir.isParentOf(path);

      // Creation below is reached only when isParentOf held. Any other outcome falls through to
      // the invalid-name error at the end.
      if (exist) {
        // A target for which isNotCompressed holds counts as already existing, so it is never
        // overwritten.
        if (path.isNotCompressed()) {
          if (ignoreError) {
            return 0;
          } else {
            throw com.valsalia.global.ErrorFactory.create(
                new StringBuffer().append("Failed to create database ").append(
                    fname).append(" since it exists.")
                    .toString(),
                0x3D000);
          }
        }
        java.io.InputStream resource = null;
        try {
          com.valsalia.concurrent.VirtualFile parent = path
            .getParentFile();
          // The parent must satisfy isNotCompressed or isArchive. The error raised here is caught
          // below and replaced by the generic "Failed to create database" message.
          if (!parent.isNotCompressed() && !parent.isArchive()) {
            throw com.valsalia.global.ErrorFactory.create(
                new StringBuffer().append("Failed to create directory ").append(
                    parent).toString(),
                393216);
          }
          // With no stream and version XLSX, a bundled class resource named "XLSX" supplies the
          // content. That resource is closed in the finally block, whereas a caller's stream is
          // left open.
          if (in == null && "XLSX".equalsIgnoreCase(versionNumber)) {
            in = resource = getClass().getResourceAsStream("XLSX");
          }
          // Runs before either branch, so the file exists before the workbook or the stream
          // contents are written into it.
          com.valsalia.concurrent.FileOpener.writeInitialBytes(path, null, getTimeout(), getConfig());
          if (in == null) {
            // Without a stream, a fresh workbook is built in memory. "BIFF7" selects 1280 as the
            // second argument and every other versionNumber selects 1536.
            XlsFile xls = new XlsFile(path,
                "BIFF7".equalsIgnoreCase(versionNumber) ? 1280 : 1536,
                getConfig());
            try {
              // The workbook is marked modified before save so that the freshly built, empty
              // workbook is written to the path.
              xls.markModified();
              xls.save(path);
            } finally {
              xls.close();
            }
          } else {
            // Opens the file with mode 0 and copies the whole stream starting at offset 0. The
            // handle is closed even when the copy fails.
            com.valsalia.concurrent.FileAccess raf = com.valsalia.concurrent.FileOpener.open(path, 0, getTimeout(), getConfig());
            try {
              raf.writeFrom(0L, in);
            } finally {
              raf.close();
              raf = null;
            }
          }
          return 1;
        } catch (Exception ioe) {
          // Any exception in creation, including the directory error raised above, surfaces as
          // this single message with code 0x3D000.
          throw com.valsalia.global.ErrorFactory.create(
              new StringBuffer().append("Failed to create database ").append(
                  fname).append(".")
                  .toString(),
              0x3D000);
        } finally {
          if (resource != null) {
            try {
              resource.close();
            } catch (java.io.IOException e) {
              // nothing more to release
            }
          }
        }
      }
    }
    // Reached when the name is empty or the path is not under the root directory.
    throw com.valsalia.global.ErrorFactory.create(
        new StringBuffer().append("Failed to create database ").append(
            fname).append(" since it is an invalid database name.").toString(),
        0x3D000);
  }

  /**
   * Deletes a workbook file under the root directory and returns 1. When the file is missing and
   * ignoreError is set, it returns 0. Suffixes recognised by VirtualFile go to the base class.
   */
  protected int dropDatabase(boolean ignoreError, String filename)
      throws SQLException {
    if (com.valsalia.concurrent.VirtualFile.isKnownSuffix(filename)) {
      return super.dropDatabase(ignoreError, filename);
    }
    String fname = toTableName(filename);
    boolean exist;
    // For a name without an extension, extensions from index 1 onward are probed for an existing
    // file. The first extension is the fallback when none is found. With xls, xlsx and xlsm, and
    // only sales.xlsx on disk, "sales" resolves to "sales.xlsx".
    if (!com.valsalia.concurrent.VirtualFile.endsWithAny(getDefaultPath(),
        fname)) {
      // pick the first extension under which the file exists
      int positiveType = 0;
      for (int i = 1; i < getDefaultPath().length; i++) {
        com.valsalia.concurrent.VirtualFile f = getConfig().rootDir
          .getChild(new StringBuffer().append(fname).append(".").append(
            getDefaultPath()[i]).toString());
        if (getConfig().rootDir.isParentOf(f) && f.isNotCompressed()) {
          positiveType = i;
          break;
        }
      }
      fname = new StringBuffer().append(fname).append(".").append(
          getDefaultPath()[positiveType]).toString();
    }
    if (fname != null && fname.length() > 0) {
      com.valsalia.concurrent.VirtualFile path = getConfig().rootDir
        .getChild(fname);
      exist = getConfig().rootDir.isParentOf(path);
      if (exist) {
        // Here isNotCompressed decides existence. A false result is reported as "doesn't exist",
        // or yields 0 under ignoreError.
        boolean isFile = path.isNotCompressed();
        if (!isFile) {
          if (ignoreError) {
            return 0;
          } else {
            throw com.valsalia.global.ErrorFactory.create(
                new StringBuffer().append("Failed to drop database ").append(
                    path).append(
                        " because it doesn't exist.").toString(),
                        0x3D000);
          }
        }
        // A path for which canSwap is false is rejected as a directory, even when ignoreError is
        // set.
        if (!path.canSwap()) {
          throw com.valsalia.global.ErrorFactory.create(
              new StringBuffer().append("Failed to drop database ").append(
                  path).append(" because it is a directory, not a file.")
                  .toString(),
                  0x3D000);
        }
        ExcelSession scanner = null;
        try {
          // Opening a scanner in mode 1 must succeed before deletion, and a failure here aborts
          // the drop with the generic error.
          scanner = openScannerWithMode(this, path, 1);
        } catch (Exception e) {
          throw com.valsalia.global.ErrorFactory.create(
              new StringBuffer().append("Failed to drop database ").append(
                  fname).append(".")
                  .toString(),
                  0x3D000);
        } finally {
          // Released with mode 1 and -1, and skipped when the open failed and the scanner is null.
          applyScannerMode(scanner, 1, -1);
        }
        // Deletion runs only after the scanner has been opened and released, and the method then
        // reports 1.
        path.delete();
        return 1;
      }
    }
    throw com.valsalia.global.ErrorFactory.create(
        new StringBuffer().append("Failed to drop database ").append(
            fname).append(" since it is an invalid database name.")
            .toString(),
            0x3D000);
  }

  // not supported: nothing to do
  protected int createIndex(boolean ignoreError,
                            com.valsalia.sql.common.ObjectName tableName,
                            String indexName, boolean unique,
                            com.valsalia.sql.ColumnDefinition[] columnDefinitions)
      throws SQLException {
    return 0;
  }

  // not supported: nothing to do
  protected int dropIndex(boolean ignoreError,
                           com.valsalia.sql.common.ObjectName tableName,
                           String addSQL, com.valsalia.global.ObjectArrayList createSQL)
      throws SQLException {
    return 0;
  }

  // not supported: nothing to do
  protected int deleteRows(com.valsalia.sql.common.ObjectName to,
                                com.valsalia.global.ObjectArrayList indexZoom)
      throws SQLException {
    return 0;
  }

  /**
   * Always raises error 40960, whatever ignoreError is.
   */
  protected int truncateTable(boolean ignoreError,
                              com.valsalia.sql.common.ObjectName to)
      throws SQLException {
    throw com.valsalia.global.ErrorFactory
      .create(
        "Now Tabula Excel doesn't support truncate table. If you need it, please let us know.", 40960);
  }

  /**
   * Same open-delegate-release sequence as the other table operations, returning the scanner's
   * pack count.
   */
  protected int packTable(boolean ignoreError, com.valsalia.sql.common.ObjectName to) throws SQLException {
    ExcelSession scanner = null;
    try {
      scanner = openScanner(this, buildDatabasePath(to));
      return scanner.packTable(ignoreError, to, getConfig(), this);
    } finally {
      closeScanner(this, scanner);
    }
  }
}
