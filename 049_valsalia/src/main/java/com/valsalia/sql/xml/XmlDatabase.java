/*
 * Implements a database connection over table files kept in directories. One configurable file
 * extension marks which files are tables, and a shared CharsetDescriptor holds formatting settings
 * such as a separator byte, a line-ending byte sequence, an optional quote byte, a header flag and
 * comment lines. The constructor fills that descriptor from connection properties, lets
 * initDatabaseFile supply an extension while the default is still in place, and creates the
 * ChangeRecordList last. Metadata calls walk the catalog directory and its subdirectories, match
 * file names against patterns built from the extension, and leave row building to fillTableIndexes
 * or getTableIndexInfo before sorting. Table operations resolve a file through lookupTable or
 * findTable and hand it to TableManager, XmlTable or IndexBuilder, passing the shared descriptor
 * when the file's extension matches (openTableCursor also passes it when the file options type is
 * 14).
 */
package com.valsalia.sql.xml;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.AlterSpec;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CharUtil;
import com.valsalia.sql.AbstractTable2;
import com.valsalia.sql.ChangeRecordList;
import com.valsalia.sql.AbstractRowSet;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.TableRegistry;
import com.valsalia.sql.PacketStatement;
import com.valsalia.sql.AbstractTable3;
import com.valsalia.sql.DataSource2;
import com.valsalia.sql.FormatOptions;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.ScrollableResult;
import com.valsalia.sql.StatementSupport;
import com.valsalia.sql.RecordList;
import com.valsalia.global.ConnectionInfo;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.BaseValue;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

public final class XmlDatabase
    extends BaseConnection {
  /**
   * xmlType doubles as the default value of fileExtension, and the constructor's identity test
   * against it depends on fileExtension still referencing this exact constant.
   */
  protected static final String lobType = "LOB", xmlType = "XML", cslType = "CSL",
      vllType = "VLL";

  /**
   * Appended after a dot to build table-name patterns and file names. Compared case-insensitively
   * with a table file's extension to decide whether the shared xmlOptions are passed along for
   * that file.
   */
  private String fileExtension = xmlType;

  private FormatOptions options = new FormatOptions();
  /**
   * Connection-wide format settings, built with a comma byte and SQLState.getEOL() among the
   * constructor arguments. The constructor overwrites fields from properties, while selectRows
   * changes only copies, so per-table overrides never leak into this instance.
   */
  private CharsetDescriptor xmlOptions = new CharsetDescriptor( (byte) ',', null, SQLState.getEOL(),
      null, 0, false, true, false, 10, false, false);
  /**
   * Registry keyed by AbstractTable2.buildKey: lookupTable asks it whether a candidate file is
   * already known, and setFlagValue hands wildcard table names to it for removal.
   */
  protected TableRegistry indexManager = new TableRegistry();


  private String getFileExtension() {
    return this.fileExtension;
  }


  protected FormatOptions getOptions() {
    return this.options;
  }

  /**
   * Parses the <code>_XML_Comment</code> setting, which is either a number of comment lines or
   * the comment text itself.
   */
  private static final void parseCommentSpec(CharsetDescriptor xmlOptions, String replace,
                                             String productName) throws
      SQLException {
    // Both fields are cleared first, so a null spec, or text containing no line break, leaves no
    // comment configured even when the descriptor is a copy that already carried one.
    xmlOptions.byteCount = 0;
    xmlOptions.encodingName = null;
    if (replace != null) {
      replace = ValueConverter.fromChars(CharUtil.unescape(replace.toCharArray()));
      try {
        // A spec that is not an integer throws NumberFormatException here, which is swallowed, so
        // control falls through to the literal-text scan below.
        int lines = Integer.parseInt(replace);
        if (lines > 0 && lines < 3000) {
          xmlOptions.byteCount = lines;
          xmlOptions.encodingName = "";
          // Each requested line adds one decodeBytes(bomBytes, productName) piece, so "3" gives
          // three pieces concatenated and byteCount 3. Values outside 1..2999, such as "0" or
          // "5000", fall through and are scanned as literal text below.
          for (int i = 0; i < lines; i++) {
            xmlOptions.encodingName = xmlOptions.encodingName +
                ValueConverter.decodeBytes(xmlOptions.bomBytes, productName);
          }
          return;
        }
      }
      catch (NumberFormatException ex) {
      }
      // Counts the line breaks in the literal text by matching the last and first bytes of
      // bomBytes. With bomBytes {'\r','\n'} and text "a\r\nb\nc", the '\r' counts 1 and its
      // following '\n' is skipped as one pair, then the lone '\n' counts 2, so byteCount ends at
      // 2. The bytes come from String.getBytes() with the platform default charset.
      byte[] eol = replace.getBytes();
      for (int i = 0; i < eol.length; i++) {
        // When bomBytes holds a single byte, first and last are the same byte, so only this branch
        // ever matches.
        if (eol[i] == xmlOptions.bomBytes[xmlOptions.bomBytes.length - 1]) {
          xmlOptions.byteCount++;
        }
        else if (eol[i] == xmlOptions.bomBytes[0]) {
          xmlOptions.byteCount++;
          if (i + 1 < eol.length &&
              eol[i + 1] == xmlOptions.bomBytes[xmlOptions.bomBytes.length - 1]) {
            i++;
          }
        }
      }
      // The text is kept as the comment only when it held at least one line break. Otherwise
      // byteCount stays 0 and encodingName stays null.
      if (xmlOptions.byteCount > 0) {
        xmlOptions.encodingName = replace;
      }
    }
  }

  /**
   * Returns the shared instance itself, not a copy, so any change a caller makes affects every
   * later operation on this connection.
   */
  protected CharsetDescriptor getXmlOptions() {
    return this.xmlOptions;
  }

  /**
   * Reads the extra properties after the superclass constructor has run, because _XML_EOL
   * conversion calls getCurrentCatalogName(). The settings are applied in order: extension, format
   * options, separator, line ending, quote, header, empty-file column count, comment, and the
   * remaining flags.
   */
  public XmlDatabase(FileOptions config, Properties properties, ConnectionInfo info) throws
      SQLException {
    super(config, properties, info);
    config.customFormat = true;
    if (properties != null) { // set extra fields
      String s = properties.getProperty("fileExtension");
      // A value of "." counts as no setting and keeps the default extension.
      if (s != null && !s.equalsIgnoreCase(".")) {
        this.fileExtension = s;
      }
      options.loadProperties(properties);
      String replace = properties.getProperty("_XML_Separator");
      // Only the first character after unescaping is kept, and the byte cast drops its high bits
      // when that character is above 255.
      if (replace != null && replace.length() > 0) {
        replace = ValueConverter.fromChars(CharUtil.unescape(replace.toCharArray()));
        xmlOptions.encodingId = (byte) replace.charAt(0);
      }
      String eol = properties.getProperty("_XML_EOL");
      if (eol != null && eol.length() > 0) {
        byte[] bom = ValueConverter.toBytes(ValueConverter.fromChars(CharUtil.unescape(eol.toCharArray())),
                                            getCurrentCatalogName());
        // Line endings of three or more bytes are ignored and the previous bomBytes remain. One-
        // and two-byte endings are accepted.
        if (bom.length < 3) {
          xmlOptions.bomBytes = bom;
        }
      }
      replace = properties.getProperty("_XML_Quoter");
      // An absent property keeps the default quote byte, while an empty value clears it to null.
      if (replace != null) {
        if (replace.length() > 0) {
          replace = ValueConverter.fromChars(CharUtil.unescape(replace.toCharArray()));
          xmlOptions.encodingTag = new Byte( (byte) replace.charAt(0));
        }
        else {
          xmlOptions.encodingTag = null;
        }
      }
      xmlOptions.hasIndex = FileOptions.getBooleanProperty(properties, "_XML_Header", false);
      eol = properties.getProperty("_XML_ColumnCount4EmptyFile");
      if (eol != null) {
        // A non-numeric value makes Integer.parseInt throw NumberFormatException out of the
        // constructor. Numbers outside 1..4096 are ignored.
        int lines = Integer.parseInt(eol);
        if (lines > 0 && lines <= 4096) {
          xmlOptions.headerLength = lines;
        }
      }
      // This runs even when _XML_Comment is absent, so the comment fields are reset to 0/null. It
      // must follow the _XML_EOL handling because parseCommentSpec counts line breaks using the
      // bomBytes set just above.
      parseCommentSpec(xmlOptions, properties.getProperty("_XML_Comment"), getCurrentCatalogName());
      // soloMode defaults to true and readOnlyMode to false; the two flags that follow default to
      // false.
      xmlOptions.bigEndian = FileOptions.getBooleanProperty(properties, "soloMode", true);
      xmlOptions.isUnicode = FileOptions.getBooleanProperty(properties, "readOnlyMode", false);
      replace = properties.getProperty("maxScanRows");
      if (replace != null) {
        // Parsed without a range check, so a non-numeric value throws NumberFormatException from
        // the constructor.
        xmlOptions.flags = Integer.parseInt(replace);
      }
      xmlOptions.skipHeader = FileOptions.getBooleanProperty(properties, "ignoreDirtyData", false);
      xmlOptions.checkBom = FileOptions.getBooleanProperty(properties, "ignoreDirtyXML", false);
    }
    // initDatabaseFile may report an extension through the single slot of arr.
    Object[] arr = new Object[1];
    initDatabaseFile(config, arr);
    // only replaced while the extension is still the default instance
    if (arr[0] != null && this.fileExtension == xmlType) {
      this.fileExtension = (String) arr[0];
    }
    // Created after every setting is in place, since it receives the fully configured connection.
    this.txManager = new ChangeRecordList(this);
  }

  protected String getProductName() {
    return TrialDriver.getTrialMessage();
  }

  /**
   * For each entry of parent that is a plain file whose full name matches either pattern,
   * fillTableIndexes in mode 1 adds that file's rows to tables under the given catalog and schema.
   * A null child list adds nothing.
   */
  private static final void collectTables(XmlDatabase xmlconn, ObjectList tables,
                                          AbstractFile parent,
                                          String tblcat, String tblschema,
                                          String tblnamepattern,
                                          String tabletypepattern,
                                          int columnCount, FileOptions options0) throws SQLException {
    String[] children = getChildNames(parent);
    if (children == null) {
      return;
    }

    // Builds the two name patterns. A null or empty pattern becomes "%." plus the extension. A
    // pattern already ending in the extension (compared case-insensitively) keeps its plain form
    // in pattern2 and gets the extension appended in pattern1, so "orders.xml" with extension
    // "XML" yields "orders.xml.XML" and "orders.xml". Any other pattern, such as "ORDERS", yields
    // "ORDERS.XML" in both.
    String pattern1 = tblnamepattern;
    String pattern2 = tblnamepattern;
    if (tblnamepattern == null || tblnamepattern.length() == 0) {
      pattern1 = "%." + xmlconn.getFileExtension();
      pattern2 = "%." + xmlconn.getFileExtension();
    }
    else if (tblnamepattern.toUpperCase().endsWith(("." + xmlconn.getFileExtension()).toUpperCase())) {
      pattern1 = tblnamepattern + "." + xmlconn.getFileExtension();
    }
    else if (tblnamepattern.toUpperCase().endsWith(("." + xmlconn.getFileExtension()).toUpperCase())) {
      pattern2 = tblnamepattern + "." + xmlconn.getFileExtension();
    }
    else {
      pattern1 = tblnamepattern + "." + xmlconn.getFileExtension();
      pattern2 = tblnamepattern + "." + xmlconn.getFileExtension();
    }

    for (int j = 0; j < children.length; j++) {
      AbstractFile child = parent.getChild(children[j]);
      boolean flag = true;
      // Entries that are not plain files, directories included, are passed over.
      if (child.isUncompressedFile()) {
        flag = matchesPattern(child.getFullName(), pattern1) || matchesPattern(child.getFullName(), pattern2);
        if (flag) {
          fillTableIndexes(1, tables, xmlconn, child, tblcat,
                           tblschema,
                           child.getBaseName(), tabletypepattern);
        }
      }
    }
  }

  /**
   * Returns an empty list when the catalog does not resolve to a directory. Otherwise the list
   * gathers the rows for files directly in it plus files in every matching subdirectory at any
   * depth, each tagged with its uppercased relative path as schema.
   */
  private static final ObjectList listTablesOf(XmlDatabase xmldb, AbstractFile parent,
                                          String tblcat, String tblschema,
                                          String tblnamepattern,
                                          String tabletypepattern,
                                          int columnCount, FileOptions options0, String productName) throws SQLException {
    parent = resolveChild(parent, tblcat);
    if (parent.isNotDirectory()) {
      return new ObjectList(0);
    }
    ObjectList tables = new ObjectList(40);
    // Files directly under the catalog directory have no schema, so they are included only when
    // the schema pattern accepts an empty name.
    if (matchesPattern("", tblschema)) {
      collectTables(xmldb, tables, parent, tblcat, null, tblnamepattern, tabletypepattern,
                    columnCount, options0);
    }
    // collectTableNames fills the two lists in parallel, so position i of schemas names the
    // directory at position i of tableDirectories.
    if (tblschema != null && tblschema.length() > 0) {
      ObjectList tableDirectories = new ObjectList(10);
      ObjectList schemas = new ObjectList(10);
      collectTableNames(tableDirectories, schemas, null, parent, tblschema, productName);
      for (int i = 0; i < tableDirectories.size(); i++) {
        collectTables(xmldb, tables, (AbstractFile) tableDirectories.get(i), tblcat, (String)schemas.get(i),
                      tblnamepattern, tabletypepattern, columnCount, options0);
      }
    }
    return tables;
  }

  /**
   * Adds one 10-element row per matching plain file, following the DatabaseMetaData.getTables
   * layout: catalog, schema, table name, the spec as table type, the table name again as remarks,
   * and five nulls for the type and reference columns.
   */
  private static final void addTableRows(XmlDatabase xmlconn, ObjectList tables,
                                         AbstractFile parent,
                                         String tblcat, String tblschema,
                                         String tblnamepattern,
                                         String spec, String productName) throws SQLException {
    String[] children = getChildNames(parent);
    if (children == null) {
      return;
    }
    // The child list has already been read from parent, but getChild lookups below resolve those
    // names against the containing directory.
    if (parent.isNotDirectory()) {
      parent = parent.getParent();
    }

    String pattern1 = tblnamepattern;
    String pattern2 = tblnamepattern;
    if (tblnamepattern == null || tblnamepattern.length() == 0) {
      pattern1 = "%." + xmlconn.getFileExtension();
      pattern2 = "%." + xmlconn.getFileExtension();
    }
    else if (tblnamepattern.toUpperCase().endsWith(("." + xmlconn.getFileExtension()).toUpperCase())) {
      pattern1 = tblnamepattern + "." + xmlconn.getFileExtension();
    }
    else if (tblnamepattern.toUpperCase().endsWith(("." + xmlconn.getFileExtension()).toUpperCase())) {
      pattern2 = tblnamepattern + "." + xmlconn.getFileExtension();
    }
    else {
      pattern1 = tblnamepattern + "." + xmlconn.getFileExtension();
      pattern2 = tblnamepattern + "." + xmlconn.getFileExtension();
    }

    ObjectList tableNames = new ObjectList();
    for (int j = 0; j < children.length; j++) {
      AbstractFile child = parent.getChild(children[j]);
      boolean flag = true;
      if (child.isUncompressedFile()) {
        flag = matchesPattern(child.getFullName(), pattern1) || matchesPattern(child.getFullName(), pattern2);
        if (flag) { // add the table row if necessary
          String tblname = child.getBaseName();
          // A base name that has already appeared in this directory is replaced by the full file
          // name when the file has an extension, so two files sharing base name "sales" give rows
          // "sales" and the second file's full name.
          if (tableNames.contains(tblname) && child.getExtension() != null) {
            tblname = child.getFullName();
          }
          tableNames.add(tblname);
          Object[] row = new Object[10];
          row[0] = tblcat;
          row[1] = tblschema;
          row[2] = tblname;
          row[3] = spec;
          row[4] = tblname;
          row[5] = null;
          row[6] = null;
          row[7] = null;
          row[8] = null;
          row[9] = null;
          tables.add(row);
        }
      }
      else if (!child.isNotDirectory()) {
        // sub-directories are not scanned here
      }
    }
  }

  /**
   * Walks subdirectories depth-first. Each is named by its uppercased name joined to the parent's
   * name with '/', so dir "sales" containing "q1" yields "SALES" and then "SALES/Q1". Matching
   * directories are appended to parents, and their names to children, at the same position.
   */
  private static final void collectTableNames(ObjectList parents, ObjectList children,
                                              String parentPrefix, AbstractFile parent,
                                              String matchingTableName, String productName) throws
      SQLException {
    String[] dirs = listChildNames(parent);
    if (dirs == null) {
      return;
    }
    for (int i = 0; i < dirs.length; i++) {
      AbstractFile thisParent = parent.getChild(dirs[i]);
      if (!thisParent.isNotDirectory()) { // thisParent is a table directory
        String tableName = thisParent.getFullName().toUpperCase();
        if (parentPrefix != null) {
          tableName = parentPrefix + '/' + tableName;
        }
        if (matchesPattern(tableName, matchingTableName)) { // should add the entry
          parents.add(thisParent);
          children.add(tableName);
        }
        // Recursion happens whether or not this directory matched, so a non-matching directory's
        // subdirectories can still match.
        collectTableNames(parents, children, tableName, thisParent, matchingTableName, productName);
      }
    }
  }

  /**
   * Same directory walk as listTablesOf, but each matching file becomes a getTables-style row
   * built by addTableRows with type "TABLE".
   */
  private static final ObjectList listTablesByType(XmlDatabase xmlconn, AbstractFile parent,
                                                   String tblcat, String tblschema,
                                                   String tblnamepattern,
                                                   String[] ss, String productName) throws SQLException {
    // A non-null type filter without "TABLE" among its entries gives an empty result, e.g.
    // {"VIEW"}. A null filter lists everything.
    if (ss != null && ArrayUtil.indexOf(ss, "TABLE") < 0) {
      return new ObjectList(0);
    }
    parent = resolveChild(parent, tblcat);
    if (parent.isNotDirectory()) {
      return new ObjectList(0);
    }
    ObjectList tables = new ObjectList(40);
    if (matchesPattern("", tblschema)) {
      addTableRows(xmlconn, tables, parent, tblcat, null, tblnamepattern, "TABLE", productName);
    }
    if (tblschema != null && tblschema.length() > 0) {
      ObjectList tableDirectories = new ObjectList(10);
      ObjectList schemas = new ObjectList(10);
      collectTableNames(tableDirectories, schemas, null, parent, tblschema, productName);
      for (int i = 0; i < tableDirectories.size(); i++) {
        String tableName = (String)schemas.get(i);
        addTableRows(xmlconn, tables, (AbstractFile) tableDirectories.get(i), tblcat, tableName,
                     tblnamepattern, "TABLE", productName);
      }
    }
    return tables;
  }

  // End of static methods

  protected ObjectList getColumnList(String catalog, String schemaPattern,
                                     String tableNamePattern, String columnNamePattern) throws
      SQLException {
    // Only catalog, schema and table name go through trimQuotes. columnNamePattern is passed as is
    // and reaches fillTableIndexes through the tabletypepattern parameter of listTablesOf.
    catalog = trimQuotes(catalog);
    schemaPattern = trimQuotes(schemaPattern);
    tableNamePattern = trimQuotes(tableNamePattern);
    ObjectList tables = listTablesOf(this, getFileOptions().owner, catalog, schemaPattern, tableNamePattern,
                                columnNamePattern, getMaxBlockSize(), getFileOptions(),
                                getCurrentCatalogName());
    tables.sortBy(new int[] { 1, 2, 16 }, getCurrentCatalogName());
    return tables;
  }

  /**
   * Returns the getTables-style rows from listTablesByType for files matching
   * procedureNamePattern, then sorts them on positions 3, 1 and 2.
   */
  protected ObjectList getProcedureList(String catalog, String schemaPattern,
                                        String procedureNamePattern, String[] ss,
                                        String productName) throws SQLException {
    catalog = trimQuotes(catalog);
    schemaPattern = trimQuotes(schemaPattern);
    procedureNamePattern = trimQuotes(procedureNamePattern);
    ObjectList tables = listTablesByType(this, getFileOptions().owner, catalog, schemaPattern,
                                    procedureNamePattern, ss, productName);
    tables.sortBy(new int[] { 3, 1, 2 }, getCurrentCatalogName());
    return tables;
  }

  protected ObjectList getIndexList(String catalog, String schemaPattern,
                                    String table, String productName) throws SQLException {
    catalog = trimQuotes(catalog);
    schemaPattern = trimQuotes(schemaPattern);
    table = trimQuotes(table);
    // Catalog and then schema are resolved as nested children of the root directory; a result that
    // is not a directory ends the search with an empty list.
    AbstractFile parent = resolveChild(resolveChild(getFileOptions().owner, catalog), schemaPattern);
    if (parent.isNotDirectory()) {
      return new ObjectList(0);
    }
    AbstractFile tableFile = parent.getChild(table + "." + getFileExtension());
    // Only an existing plain file named table plus "." plus the extension gets index rows;
    // anything else yields an empty list.
    if (!tableFile.isUncompressedFile()) {
      tableFile = parent.getChild(table + "." + getFileExtension());
      if (!tableFile.isUncompressedFile()) {
        return new ObjectList(0);
      }
    }
    ObjectList indexes = new ObjectList(40);
    // Mode 2 of fillTableIndexes appends the index rows for this single file, using its base name
    // as the table name.
    fillTableIndexes(2, indexes, this, tableFile, catalog,
                     schemaPattern,
                     tableFile.getBaseName(), productName);
    indexes.sortBy(new int[] { 2, 6 }, getCurrentCatalogName());
    return indexes;
  }

  protected ObjectList getIndexInfo(String catalog, String schema, String table,
                                    boolean unique, boolean approximate) throws SQLException {
    catalog = trimQuotes(catalog);
    schema = trimQuotes(schema);
    table = trimQuotes(table);
    AbstractFile parent = resolveChild(resolveChild(getFileOptions().owner, catalog), schema);
    if (parent.isNotDirectory()) {
      return new ObjectList(0);
    }
    // A file that does not exist is still passed to getTableIndexInfo as long as no alternative
    // exists.
    AbstractFile tableFile = parent.resolveFile(table, getFileExtension());
    if (!tableFile.exists()) {
      AbstractFile other = parent.resolveFile(table, getFileExtension());
      if (other.exists()) {
        tableFile = other;
      }
    }
    ObjectList indexes = getTableIndexInfo(3, false, this, tableFile, catalog, schema, table);
    // Positions 0 to 2 of each row are overwritten with the caller's unquoted catalog, schema and
    // table, so rows report the names as requested rather than as stored on disk.
    for (int i = 0; i < indexes.size(); i++) {
      Object[] row = (Object[]) indexes.get(i);
      row[0] = catalog;
      row[1] = schema;
      row[2] = table;
    }
    indexes.sortBy(new int[] { 3, 6, 5, 7 }, getCurrentCatalogName());
    return indexes;
  }

  protected ObjectList getColumnPrivileges(String catalog, String schemaPattern,
                                     String procedureNamePattern) throws
      SQLException {
    // Column privileges are not listed; always empty.
    return new ObjectList(0);
  }

  /**
   * Builds 8-element rows in the DatabaseMetaData.getBestRowIdentifier layout. Scope and
   * pseudo-column values follow the standard constants: 0 and 2 mean temporary and pseudo for
   * "_rowid_", and 1 and 1 mean transaction and not pseudo for real key columns. Columns 2 to 6
   * are copied from positions 4 to 8 of the matching column row.
   */
  protected ObjectList getBestRowIdentifier(String catalog, String schema, String table,
                                            int scope, boolean nullable) throws SQLException {
    ObjectList all = getPrimaryKeys(catalog, schema, table);
    ObjectList rows = new ObjectList();
    if (all.size() == 0) {
      // Without a primary key, the only candidate is the row from getRowIdColumns, and a null
      // there gives an empty result.
      Object[] rowid = getRowIdColumns(catalog, schema, table);
      if (rowid != null) {
        rows.add(rowid);
      }
    }
    else {
      for (int i = 0; i < all.size(); i++) {
        Object[] row = (Object[]) all.get(i);
        // With more than two key columns, only a column named "_rowid_" is kept. For example,
        // three key columns none named "_rowid_" give an empty list, and getRowIdColumns is not
        // consulted because the key list was not empty.
        if (all.size() > 2 && !"_rowid_".equals(row[3])) {
          continue;
        }
        Object[] newRow = new Object[8];
        newRow[1] = row[3];
        if ("_rowid_".equals(newRow[1])) {
          newRow[0] = new Short((short) 0);
          newRow[7] = new Short((short) 2);
        }
        else {
          newRow[0] = new Short((short) 1);
          newRow[7] = new Short((short) 1);
        }
        // The key column name is used as a column pattern, and the key is reported only when
        // exactly one column matches it.
        ObjectList columns = getColumnList(catalog, schema, table, (String) newRow[1]);
        if (columns.size() != 1) { // column not unique
          continue;
        }
        Object[] col = (Object[]) columns.get(0);
        newRow[2] = col[4];
        newRow[3] = col[5];
        newRow[4] = col[6];
        newRow[5] = col[7];
        newRow[6] = col[8];
        rows.add(newRow);
      }
    }
    return rows;
  }

  /**
   * Not supported; always returns an empty list.
   */
  protected ObjectList getTablePrivileges(String catalog, String schemaPattern,
                                             String tableNamePattern) throws SQLException {
    return new ObjectList(0);
  }

  protected ObjectList getPrimaryKeys(String catalog, String schema, String table) throws
      SQLException {
    catalog = trimQuotes(catalog);
    schema = trimQuotes(schema);
    table = trimQuotes(table);
    AbstractFile parent = resolveChild(resolveChild(getFileOptions().owner, catalog), schema);
    if (parent.isNotDirectory()) {
      return new ObjectList(0);
    }
    AbstractFile tableFile = parent.resolveFile(table, getFileExtension());
    if (!tableFile.exists()) {
      AbstractFile other = parent.resolveFile(table, getFileExtension());
      if (other.exists()) {
        tableFile = other;
      }
    }
    // getTableIndexInfo in mode 4 with true returns the key column rows. The name columns are then
    // overwritten with the requested names, and the rows are sorted on position 3, COLUMN_NAME in
    // the getPrimaryKeys layout.
    ObjectList columns = getTableIndexInfo(4, true, this, tableFile, catalog, schema, table);
    for (int i = 0; i < columns.size(); i++) {
      Object[] col = (Object[]) columns.get(i);
      col[0] = catalog;
      col[1] = schema;
      col[2] = table;
    }
    columns.sortBy(new int[] { 3 }, getCurrentCatalogName());
    return columns;
  }

  /**
   * not supported in this time
   */
  protected ObjectList getExportedKeys(String catalog, String schemaPattern,
                                       String tableNamePattern) throws SQLException {
    return new ObjectList(0);
  }

  /**
   * not supported in this time
   */
  protected ObjectList getImportedKeys(String catalog, String schemaPattern,
                                       String tableNamePattern) throws SQLException {
    return new ObjectList(0);
  }


  /**
   * not supported in this time
   */
  protected ObjectList getCrossReference(String primaryCatalog,
                                         String primarySchemaPattern,
                                         String primaryTableNamePattern,
                                         String foreignCatalog,
                                         String foreignSchemaPattern,
                                         String foreignTableNamePattern) throws
      SQLException {
    return new ObjectList(0);
  }

  /**
   * No version columns are reported; every call returns an empty list.
   */
  protected ObjectList getVersionColumns(String catalog, String schemaPattern,
                                         String tableNamePattern, int[] scope) throws
      SQLException {
    return new ObjectList(0);
  }

  /**
   * Every ALTER TABLE request ends here with an SQLException carrying code 393216.
   */
  protected int alterTable(ColumnMeta tableMeta, AlterSpec spec) throws SQLException {
    throw SQLState.SQLException("Quillsoft XML doesn't support ALTER TABLE statement now. If you need that function, please let us know.",
                                393216);
  }

  // End of DatabaseMetaData functions
  protected AbstractFile locateFile(ColumnMeta tableMeta) throws SQLException {
    String extension = null;
    // A two-part name whose second part equals the extension, ignoring case, is treated as a file
    // name split at its dot. Schema "orders" with table "xml" becomes table "orders.xml" with no
    // schema and is resolved through findTable instead of lookupTable.
    if (tableMeta.getSchema() != null) {
      if (tableMeta.getTable().equalsIgnoreCase(fileExtension)) {
        extension = tableMeta.getTable();
        tableMeta.setTable(tableMeta.getSchema() + "." + tableMeta.getTable());
        tableMeta.setSchema(null);
      }
    }

    AbstractFile table = (extension == null ? this.lookupTable(tableMeta) : this.findTable(
        tableMeta, extension.equalsIgnoreCase(fileExtension)));
    // The resolved file must report needsExtraction() as true; otherwise the caller gets
    // SQLException 212992 naming the table.
    if (!table.needsExtraction()) {
      throw SQLState.SQLException("Table " + table + " doesn't exist.", 212992);
    }
    return table;
  }

  protected AbstractTable3 openTableCursor(RecordList stmt, AbstractFile table, ColumnMeta cmd,
                                             int useIndex, int groupSize, boolean markVisibility) throws
      SQLException {
    // The shared descriptor is passed when the file's extension equals the connection's extension,
    // ignoring case, or when the file options type is 14. Otherwise null is passed.
    return TableManager.openCursor(stmt,
                                   table,
                                   fileExtension.equalsIgnoreCase(table.getExtension()) ||
                                   getFileOptions().type == 14 ? getXmlOptions() : null,
                                   this, cmd, useIndex,
                                   getMaxBlockSize(), getFileOptions(), groupSize, markVisibility);
  }

  protected AbstractRowSet openRowSet(DataSource2 cur, String cmd, int useIndex, int groupSize, boolean markVisibility) throws
      SQLException {
    // The cursor is cast to ScrollableResult, so any other DataSource2 fails with
    // ClassCastException.
    return new TableManager((ScrollableResult) cur, cmd,
                                 useIndex,
                                 getMaxBlockSize(), getFileOptions(), groupSize, markVisibility);
  }

  private AbstractFile findTable(ColumnMeta tableMeta, boolean preferTxt) throws SQLException {
    // Resolves the table path from the root directory in getFileOptions().owner with the
    // connection extension. The file it returns may not exist; callers test that themselves,
    // lookupTable with isUncompressedFile and locateFile with needsExtraction.
    return resolveTablePath(this,
                            getFileOptions().owner,
                            tableMeta,
                            preferTxt ? getFileExtension() : this.getFileExtension(),
                            true);
  }

  private AbstractFile lookupTable(ColumnMeta tableMeta) throws SQLException {
    // The first candidate is kept if the registry already knows its key. Otherwise the second
    // candidate wins when the registry knows it, or when it is a plain file and the first is not.
    // For example, a missing first file and an existing unregistered second file pick the second.
    AbstractFile table = findTable(tableMeta, getFileOptions().type == 14);
    String k = AbstractTable2.buildKey(table, getMaxBlockSize());
    if (this.indexManager.getObject(k) == null) {
      AbstractFile t2 = findTable(tableMeta, getFileOptions().type != 14);
      k = AbstractTable2.buildKey(t2, getMaxBlockSize());
      if (this.indexManager.getObject(k) != null || t2.isUncompressedFile() && !table.isUncompressedFile()) {
        table = t2;
      }
    }
    return table;
  }

  protected int selectRows(boolean ifNotExists, ColumnMeta tableMeta, ObjectList fields,
                              int[][] r) throws SQLException {
    // A schema that is not a directory under the root is taken as the front half of a dotted file
    // name, so schema "a" with table "b" becomes table "a.b" with no schema.
    if (tableMeta.getSchema() != null) {
      if (getFileOptions().owner.getChild(tableMeta.getSchema()).isNotDirectory()) {
        tableMeta.setTable(tableMeta.getSchema() + "." + tableMeta.getTable());
        tableMeta.setSchema(null);
      }
    }

    // Per-table settings go into a copy so the connection's defaults stay unchanged. The copy
    // starts as null for file options type 14 and is created on demand there when the first _XML_
    // pseudo-column appears.
    CharsetDescriptor xmlOptions = (getFileOptions().type == 14 ? null :
                            new CharsetDescriptor(this.xmlOptions));
    boolean markEncoding = false;
    // Walks backwards because remove(i) shifts every later element; going from the end keeps the
    // indexes of fields not yet visited valid.
    for (int i = fields.size() - 1; i >= 0; i--) {
      ColumnInfo field = (ColumnInfo) fields.get(i);
      if ("_XML_Separator".equalsIgnoreCase(field.getColumnName())) {
        if (xmlOptions == null) {
          xmlOptions = new CharsetDescriptor(this.xmlOptions);
        }
        if (field.getValue() instanceof String &&
            ( (String) field.getValue()).length() > 0) {
          String tmp = ValueConverter.fromChars(CharUtil.unescape(( (String) field.getValue()).
              toCharArray()));
          xmlOptions.encodingId = (byte) tmp.charAt(0);
          // A separator other than ',' or ';' clears the quote byte unless a String _XML_Quoter
          // was already handled in this loop. Because the loop runs backwards, "already" means the
          // quoter sits later in the list. In both orders, an explicit quoter '"' with separator
          // '|' ends with '"' as the quote byte: either the clearing is skipped, or the quoter is
          // applied after it.
          if (xmlOptions.encodingId != ',' && xmlOptions.encodingId != ';' && !markEncoding) {
            xmlOptions.encodingTag = null;
          }
        }
        fields.remove(i);
      }
      else if ("_XML_EOL".equalsIgnoreCase(field.getColumnName())) {
        if (xmlOptions == null) {
          xmlOptions = new CharsetDescriptor(this.xmlOptions);
        }
        if (field.getValue() instanceof String &&
            ( (String) field.getValue()).length() > 0) {
          byte[] bom = ValueConverter.toBytes(ValueConverter.fromChars(CharUtil.unescape(( (String) field.getValue()).
              toCharArray())),
                                              getCurrentCatalogName());
          if (bom.length < 3) {
            xmlOptions.bomBytes = bom;
          }
        }
        fields.remove(i);
      }
      else if ("_XML_Quoter".equalsIgnoreCase(field.getColumnName())) {
        if (xmlOptions == null) {
          xmlOptions = new CharsetDescriptor(this.xmlOptions);
        }
        if (field.getValue() instanceof String) {
          if ( ( (String) field.getValue()).length() > 0) {
            String tmp = ValueConverter.fromChars(CharUtil.unescape(( (String) field.getValue())
                .toCharArray()));
            xmlOptions.encodingTag = new Byte( (byte) tmp.charAt(0));
          }
          else {
            xmlOptions.encodingTag = null;
          }
          // Only a String value marks the quote as explicitly set; other value types leave the
          // quote and the mark untouched.
          markEncoding = true;
        }
        fields.remove(i);
      }
      else if ("_XML_Header".equalsIgnoreCase(field.getColumnName())) {
        if (xmlOptions == null) {
          xmlOptions = new CharsetDescriptor(this.xmlOptions);
        }
        if (field.getValue() instanceof Boolean) {
          xmlOptions.hasIndex = ( (Boolean) field.getValue()).booleanValue();
        }
        fields.remove(i);
      }
      else if ("_XML_Comment".equalsIgnoreCase(field.getColumnName())) {
        if (xmlOptions == null) {
          xmlOptions = new CharsetDescriptor(this.xmlOptions);
        }
        if (field.getValue() instanceof String ||
            field.getValue() instanceof Integer) {
          // Integer values go through toString, so 3 becomes "3" and configures three comment
          // lines, while other value types are ignored.
          parseCommentSpec(xmlOptions, field.getValue().toString(), getCurrentCatalogName());
        }
        fields.remove(i);
      }
      else if ("_XML_ColumnCount4EmptyFile".equalsIgnoreCase(field.getColumnName())) {
        if (xmlOptions == null) {
          xmlOptions = new CharsetDescriptor(this.xmlOptions);
        }
        if (field.getValue() instanceof Integer) {
          int i2 = ( (Integer) field.getValue()).intValue();
          // Counts outside 1..4096 are ignored and the inherited value stays.
          if (i2 > 0 && i2 <= 4096) {
            xmlOptions.headerLength = i2;
          }
        }
        fields.remove(i);
      }
    }
    // The flag passed to findTable is true whenever a descriptor copy exists, and that copy, or
    // null, is what the new table is created with.
    int count = TableManager.createTable(ifNotExists,
                                         findTable(tableMeta, xmlOptions != null),
                                         xmlOptions, fields, getMaxBlockSize(), getFileOptions(), this);
    // Key indexes are added only after createTable reports a positive count.
    if (count > 0) {
      ObjectList primary = null;
      ObjectList uniques = null;
      // r[0] holds the field positions of primary-key columns and r[1] those of unique columns.
      // They are looked up in fields as it stands after the pseudo-column removals above.
      if (r != null) {
        if (r[0] != null) {
          primary = new ObjectList(r[0].length);
          for (int i = 0; i < r[0].length; i++) {
            primary.add( ( (BaseValue) fields.get(r[0][i])).getLabel());
          }
        }
        if (r[1] != null) {
          uniques = new ObjectList(r[1].length);
          for (int i = 0; i < r[1].length; i++) {
            uniques.add( ( (BaseValue) fields.get(r[1][i])).getLabel());
          }
        }
      }
      if (primary != null || uniques != null) {
        ObjectList names = new ObjectList();
        ObjectList items = new ObjectList();
        // All primary-key columns form one index. For columns ID and CODE, the name becomes
        // "ID_CODE" in quotes and the item becomes "ID"+"CODE" PRIMARY KEY, while each unique
        // column becomes its own quoted name with a UNIQUE item.
        if (primary != null) {
          String name = "";
          String keyString = "";
          for (int i = 0; i < primary.size(); i++) {
            if (i > 0) {
              name = name + "_";
              keyString = keyString + "+";
            }
            name = name + primary.get(i);
            keyString = keyString + "\"" + primary.get(i) + "\"";
          }
          names.add("\"" + name + "\"");
          items.add(keyString + " PRIMARY KEY");
        }
        if (uniques != null) {
          for (int i = 0; i < uniques.size(); i++) {
            names.add("\"" + uniques.get(i) + "\"");
            items.add("\"" + uniques.get(i) + "\"" + " UNIQUE");
          }
        }
        if (items.size() > 0) { // need additional index
          StringBuffer stmt = new StringBuffer();
          stmt.append("CREATE INDEX ");
          for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
              stmt.append(',');
            }
            stmt.append( (String) names.get(i));
          }
          // For table T with catalog CAT and schema SCH, the text reads CREATE INDEX
          // "ID_CODE","EMAIL" of "T" ON "CAT/SCH"."T" ("ID"+"CODE" PRIMARY KEY,"EMAIL" UNIQUE );
          // and without catalog or schema the ON part is just "T".
          stmt.append(" of " + "\"" + tableMeta.getTable() + "\"");
          stmt.append(" ON ");
          String on = "\"" + tableMeta.getTable() + "\"";
          String parent = tableMeta.getSchema();
          if (tableMeta.getCatalog() != null) {
            if (parent == null) {
              parent = tableMeta.getCatalog();
            }
            else {
              parent = tableMeta.getCatalog() + '/' + parent;
            }
          }
          if (parent != null) {
            on = "\"" + parent + "\"" + "." + on;
          }
          stmt.append(on);
          stmt.append(" (");
          for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
              stmt.append(',');
            }
            stmt.append( (String) items.get(i));
          }
          stmt.append(" );");
          // Runs through a statement of this same connection, adds its update count to the create
          // count, and closes the statement in finally even when executeUpdate throws.
          Statement s = this.createStatement();
          try {
            count += s.executeUpdate(stmt.toString());
          }
          finally {
            s.close();
          }
        }
      }
    }
    return count;
  }

  protected int setStream(boolean ifNotExists, ColumnMeta tableMeta,
                                 InputStream is) throws SQLException {
    if (tableMeta.getSchema() != null) {
      if (getFileOptions().owner.getChild(tableMeta.getSchema()).isNotDirectory()) {
        tableMeta.setTable(tableMeta.getSchema() + "." + tableMeta.getTable());
        tableMeta.setSchema(null);
      }
    }

    // Builds the table from the stream's contents. The connection's descriptor is not passed, and
    // only findTable's flag depends on the file options type.
    return TableManager.createTableFromStream(ifNotExists,
                                              findTable(tableMeta,
                                                        (getFileOptions().type == 14 ? null :
                                                         new CharsetDescriptor(this.xmlOptions)) != null),
                                              is,
                                              getMaxBlockSize(),
                                              getFileOptions(), this);
  }

  protected int setFlagValue(boolean dropWholeFile, ColumnMeta tableMeta) throws SQLException {
    AbstractFile table = this.lookupTable(tableMeta);
    // Wildcard names are handed to the registry instead of being dropped as table files.
    if (TableRegistry.hasWildcard(table.getFullName())) {
      return this.indexManager.removeTable(dropWholeFile, table.getFullName());
    }
    // dropWholeFile is passed through unchanged, and the shared descriptor goes along only when
    // the file's extension matches the connection's.
    return TableManager.dropTable(dropWholeFile,
                                  table,
                                  fileExtension.equalsIgnoreCase(table.getExtension()) ?
                                  getXmlOptions() : null,
                                  this, getMaxBlockSize(), getFileOptions());
  }

  protected int setMarker(boolean flag, ColumnMeta tableMeta) throws SQLException {
    AbstractFile table = this.lookupTable(tableMeta);
    // Delegates to XmlTable.truncate with the flag, passing the shared descriptor only for files
    // with the connection's extension.
    return XmlTable.truncate(flag,
                                   table,
                                   fileExtension.equalsIgnoreCase(table.getExtension()) ?
                                   getXmlOptions() : null,
                                   this, getMaxBlockSize(), getFileOptions(), getCurrentCatalogName());
  }

  protected int createObject(boolean updateAll, ColumnMeta tableMeta, String keyName,
                            ObjectList values) throws SQLException {
    AbstractFile table = this.lookupTable(tableMeta);
    // Passes updateAll, keyName and values to XmlTable.dropIndex for the resolved file, with the
    // shared descriptor only when the extension matches.
    return XmlTable.dropIndex(table,
                                       fileExtension.equalsIgnoreCase(table.getExtension()) ?
                                       getXmlOptions() : null,
                                       this, updateAll, keyName, values,
                                       getMaxBlockSize(), getFileOptions(), getCurrentCatalogName());
  }

  protected int createIndex(boolean removeDupRows, ColumnMeta tableMeta, String indexName,
                               boolean addIndexToMemory, IndexDefinition[] columns) throws SQLException {
    AbstractRowSet tmp = null;
    try {
      // The updatable table is cast to TableManager for IndexBuilder, and the finally block closes
      // it on every path, including when createIndex throws.
      tmp = getUpdatableTable(3, tableMeta,
                              3,
                              0,
                              false);
      return IndexBuilder.createIndex(removeDupRows, (TableManager) tmp, indexName, addIndexToMemory,
                                      columns,
                                      getMaxBlockSize(), getFileOptions());
    }
    finally {
      StatementSupport.closeCursor(tmp, -1);
    }
  }

  protected int dropObject(ColumnMeta tableMeta, ObjectList tmpPrimaryKeyRef) throws SQLException {
    PacketStatement tmp = null;
    try {
      tmp = getUpdatableTable(143, tableMeta,
                              3,
                              0, false);
      XmlTable mstable = ( (TableManager) tmp).getXmlTable();
      // Rebuilds the table's indexes from the XmlTable behind the cursor, using tmpPrimaryKeyRef.
      int i = IndexBuilder.reindexTable(mstable, tmp.getTable(), tmpPrimaryKeyRef,
                      3, getMaxBlockSize(), getFileOptions());
      return i;
    }
    catch (SQLException ex) {
      // Every SQLException from opening or reindexing is wrapped in one with code 393216 and a
      // "Failed to reindex file for" prefix, and the original is chained with setNextException so
      // callers can still reach it.
      SQLException ret = SQLState.SQLException("Failed to reindex file for " + ex.getMessage(),
                                               393216);
      ret.setNextException(ex);
      throw ret;
    }
    finally {
      StatementSupport.closeCursor(tmp, -1);
    }
  }

  protected int setExpression(boolean removeDupRows, ColumnMeta tableMeta) throws SQLException {
    AbstractFile table = this.lookupTable(tableMeta);
    // packTable receives removeDupRows unchanged, plus the shared descriptor only for files with
    // the connection's extension.
    return TableManager.packTable(removeDupRows,
                                  table,
                                  fileExtension.equalsIgnoreCase(table.getExtension()) ?
                                  getXmlOptions() : null,
                                  this, getMaxBlockSize(), getFileOptions(), getCurrentCatalogName());
  }

  protected void setIsolationLevel(int level) {
    // read-uncommitted is served as read-committed
    if (level == Connection.TRANSACTION_READ_UNCOMMITTED) {
      level = Connection.TRANSACTION_READ_COMMITTED;
    }
    // Every other level is handed to the superclass unchanged.
    super.setIsolationLevel(level);
  }

  /**
   * Builds the supported data types; each row follows the column layout of
   * DatabaseMetaData.getTypeInfo().
   */
  protected ObjectList getTypeInfo() throws SQLException {
    ObjectList list = new ObjectList(14);
    Object[] row;

    // Row positions follow the getTypeInfo layout: 0 TYPE_NAME, 1 DATA_TYPE, 2 PRECISION, 3 and 4
    // literal prefix and suffix, 5 CREATE_PARAMS, 6 NULLABLE with 1 meaning nullable, 7
    // CASE_SENSITIVE, 8 SEARCHABLE, 9 UNSIGNED_ATTRIBUTE, 10 FIXED_PREC_SCALE, 11 AUTO_INCREMENT,
    // 12 LOCAL_TYPE_NAME, 13 and 14 minimum and maximum scale, then 15 to 17 left null.
    row = new Object[18];
    list.add(row);
    row[0] = "BIT";
    row[1] = new Short((short) Types.BIT);
    row[2] = ValueConverter.box(1);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.box(1); // columnNullable
    row[7] = Boolean.FALSE; //caseSensitive
    row[8] = new Short((short) 2); //searchable
    row[9] = null;
    row[10] = Boolean.FALSE; //fixedPrecScale
    row[11] = null;
    row[12] = "Bit";
    row[13] = new Short((short) 0); //minimumScale
    row[14] = new Short((short) 0); //maximumScale
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    list.add(row);
    row[0] = "BOOLEAN";
    row[1] = new Short((short) Types.BOOLEAN);
    row[2] = ValueConverter.box(1);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.box(1);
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
    list.add(row);
    row[0] = "BLOB";
    row[1] = new Short((short) Types.BLOB);
    row[2] = ValueConverter.box(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.box(1);
    row[7] = Boolean.TRUE;
    // SEARCHABLE 0 is the standard typePredNone, so BLOB columns are reported as unusable in WHERE
    // clauses, while 2 elsewhere means basic comparisons only.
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
    list.add(row);
    row[0] = "JAVA_OBJECT";
    row[1] = new Short((short) Types.JAVA_OBJECT);
    row[2] = ValueConverter.box(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.box(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 0);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Java Serializable Object";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    list.add(row);
    row[0] = "CLOB";
    row[1] = new Short((short) Types.CLOB);
    row[2] = ValueConverter.box(Integer.MAX_VALUE);
    // The single quote is both prefix and suffix for character literals, and SEARCHABLE 3 marks
    // the type as fully searchable, LIKE included.
    row[3] = "'";
    row[4] = "'";
    row[5] = null;
    row[6] = ValueConverter.box(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 3);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Character Large Object";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    list.add(row);
    row[0] = "CHAR";
    row[1] = new Short((short) Types.CHAR);
    // CHAR and VARCHAR both report a precision of 254, differing only in CREATE_PARAMS text.
    row[2] = ValueConverter.box(254);
    row[3] = "'";
    row[4] = "'";
    row[5] = "max length";
    row[6] = ValueConverter.box(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 3);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Character column with fixed width n";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    list.add(row);
    row[0] = "VARCHAR";
    row[1] = new Short((short) Types.VARCHAR);
    row[2] = ValueConverter.box(254);
    row[3] = "'";
    row[4] = "'";
    row[5] = "prefer length";
    row[6] = ValueConverter.box(1);
    row[7] = Boolean.TRUE;
    row[8] = new Short((short) 3);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Character column of width n";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    list.add(row);
    row[0] = "REAL";
    // REAL is reported with the same DOUBLE type code and 15-digit precision as FLOAT, so a lookup
    // by DATA_TYPE finds two rows for it.
    row[1] = new Short((short) Types.DOUBLE);
    row[2] = ValueConverter.box(15);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.box(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.FALSE;
    row[11] = Boolean.FALSE;
    row[12] = "Real";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    list.add(row);
    row[0] = "FLOAT";
    row[1] = new Short((short) Types.DOUBLE);
    row[2] = ValueConverter.box(15);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.box(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = Boolean.FALSE;
    row[10] = Boolean.FALSE;
    row[11] = Boolean.FALSE;
    row[12] = "Float";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    list.add(row);
    row[0] = "NUMERIC";
    row[1] = new Short((short) Types.NUMERIC);
    // Precision 18, with scale allowed from 0 to 18 as positions 13 and 14 state; DECIMAL below
    // uses the same limits.
    row[2] = ValueConverter.box(18);
    row[3] = null;
    row[4] = null;
    row[5] = "precision,scale";
    row[6] = ValueConverter.box(1);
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
    list.add(row);
    row[0] = "DECIMAL";
    row[1] = new Short((short) Types.DECIMAL);
    row[2] = ValueConverter.box(18);
    row[3] = null;
    row[4] = null;
    row[5] = "precision,scale";
    row[6] = ValueConverter.box(1);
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

    row = new Object[18];
    list.add(row);
    row[0] = "INTEGER";
    row[1] = new Short((short) Types.INTEGER);
    row[2] = ValueConverter.box(10);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.box(1);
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

    row = new Object[18];
    list.add(row);
    row[0] = "DATE";
    row[1] = new Short((short) Types.DATE);
    row[2] = ValueConverter.box(10);
    // Date, time and timestamp literals are written with braces as prefix and suffix rather than
    // quotes.
    row[3] = "{";
    row[4] = "}";
    row[5] = null;
    row[6] = ValueConverter.box(1);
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

    row = new Object[18];
    list.add(row);
    row[0] = "TIME";
    row[1] = new Short((short) Types.TIME);
    row[2] = ValueConverter.box(10);
    row[3] = "{";
    row[4] = "}";
    row[5] = null;
    row[6] = ValueConverter.box(1);
    row[7] = Boolean.FALSE;
    row[8] = new Short((short) 2);
    row[9] = null;
    row[10] = Boolean.FALSE;
    row[11] = null;
    row[12] = "Time";
    row[13] = null;
    row[14] = null;
    row[15] = null;
    row[16] = null;
    row[17] = null;

    row = new Object[18];
    list.add(row);
    row[0] = "TIMESTAMP";
    row[1] = new Short((short) Types.TIMESTAMP);
    row[2] = ValueConverter.box(19); // yyyy-mm-dd hh:mm:ss
    row[3] = "{";
    row[4] = "}";
    row[5] = null;
    row[6] = ValueConverter.box(1);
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
    list.add(row);
    row[0] = "LONGVARBINARY";
    row[1] = new Short((short) Types.LONGVARBINARY);
    // Long binary data reports Integer.MAX_VALUE as precision, like BLOB and JAVA_OBJECT, and is
    // likewise not searchable.
    row[2] = ValueConverter.box(Integer.MAX_VALUE);
    row[3] = null;
    row[4] = null;
    row[5] = null;
    row[6] = ValueConverter.box(1);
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
    list.add(row);
    row[0] = "VARBINARY";
    row[1] = new Short((short) Types.VARBINARY);
    row[2] = ValueConverter.box(254);
    row[3] = "'";
    row[4] = "'";
    row[5] = "prefer length";
    row[6] = ValueConverter.box(1);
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
    list.add(row);
    row[0] = "BINARY";
    row[1] = new Short((short) Types.BINARY);
    row[2] = ValueConverter.box(254);
    row[3] = "'";
    row[4] = "'";
    row[5] = "prefer length";
    row[6] = ValueConverter.box(1);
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
    // Rows come back in the order they were added above; no sort by DATA_TYPE is applied here.
    return list;
  }

}
