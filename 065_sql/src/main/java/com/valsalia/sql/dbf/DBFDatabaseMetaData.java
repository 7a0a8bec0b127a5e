/*
 * Exposes a folder tree of dBase-style DBF files through a JDBC-style connection. The constructor
 * reads the DBF options from the connection Properties into fields. The metadata methods walk
 * directories and DBC database files under the context root, build rows as Object arrays in
 * ObjectLists, and sort them. Table references are resolved to files, with a fallback to a DBC
 * file standing beside the table. Creating, importing, indexing, packing and altering tables is
 * handed to DbfTable, DbfTableFile and DBFIndex, together with the shared index settings.
 * listTableNames briefly changes otherExtensions and the catalog while it holds the connection's
 * monitor.
 */
package com.valsalia.sql.dbf;

import com.valsalia.data.RowSorter;
import com.valsalia.file.Context;
import com.valsalia.file.TablePath;
import com.valsalia.global.AlterSpec;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntegerCache;
import com.valsalia.global.ItemList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.BaseCursor;
import com.valsalia.sql.BaseStatement;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.ConnectionSupport;
import com.valsalia.sql.CursorManager;
import com.valsalia.sql.ExecutableStatement;
import com.valsalia.sql.FileCursor;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.common.ColumnDefinition;
import com.valsalia.sql.common.SessionHandle;
import com.valsalia.sql.common.Table;

import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

/**
 * DBF (dBase) support: table lookup, metadata result sets and table and index maintenance.
 */
public final class DBFDatabaseMetaData extends AbstractConnection {

    /**
   * the database type name
   */
  protected static final String DBF_TYPE = "DBF";

    /**
     * the default data file extension
     */
    private String defaultExtension = DBF_TYPE;

    /**
     * the default data file extension
     */
    private String getDefaultExtension() {
      // Returns "DBF" unless the DefaultExtension property replaced it. The metadata methods
      // append it to name patterns, and table lookup uses it for file names.
      return this.defaultExtension; //return the extension of DBF
    }

    /**
     * whether to search for other extensions
     */
    private boolean otherExtensions = false;

    /**
     * the default version of the DBF files
     */
    private short versionNumber = 48;

    /**
     * the block size
     */
    private short blockSize=64;

    /**
     * whether the "DB2K" version number was requested
     */
    private boolean db2k= false;

    /**
     * the automatic loading indices option
     */
    private boolean loadIndices = true;

    /**
     * the compacted index option
     */
    private boolean compactedIndex = true;

    /**
     * the default index file type
     * (0 CDX, 1 MDX, 2 NTX, 3 NDX, 4 IDX, 5 none, 6 other suffix)
     */
    private short defaultIndexType = 4;
    /**
     * Kept in step with defaultIndexType. The default pairs type 4 with element 4 of
     * DBFIndex.INDEX_EXTENSIONS. The constructor replaces both from "Default Index Suffix", and a
     * suffix it does not recognise keeps its text with type 6.
     */
    private String defaultIndexSuffix = DBFIndex.INDEX_EXTENSIONS[4];

    /**
     * the incremental index file type
     */
    private short incrementalIndexType = 5;

    /**
     * index file extensions taken from the connection properties
     */
    private String[] indexNames;

    /**
   * Reads the DBF specific connection properties.
   * @param c Context
   * @param p Properties
   * @param h SessionHandle
   * @throws SQLException
   */
  public DBFDatabaseMetaData(Context c, Properties p, SessionHandle h)
          throws SQLException {
    // The superclass constructor runs first, so getContext() below returns the context whose lock
    // type and memo mode are then overwritten.
    super(c, p, h);
    // Local mode is set on the passed context before any property is read, and is the inverse of
    // the process-wide global mode flag.
    c.localMode = !AbstractConnection.isGlobalMode();
    // The index extensions are taken from the properties even when p is null, so indexNames is
    // always assigned before the null check.
    indexNames = DBFIndex.getDefaultExtensions(p);
    // With null properties every option keeps its field default: version 48, block size 64,
    // indices loaded and compacted, default type 4, incremental type 5.
    if (p != null) {
      // A missing lockType property passes null to codeFromName, and that method decides the code
      // used.
      this.getContext().lockType = DbfTableFile.codeFromName(
              p.getProperty("lockType"));
      // Deleted rows stay hidden unless DeletesAreVisible is set to true.
      this.setDeletesAreVisible(Context.getBoolean(p, "DeletesAreVisible", false
));
      // The extension is taken verbatim, so its case matters for the upper-cased suffix checks in
      // getTables and getColumns.
      String ext = p.getProperty("DefaultExtension");
      if (ext != null)
        this.defaultExtension = ext;
      this.otherExtensions = Context.getBoolean(p, "OtherExtensions",
                                                   false
);
      // Two spellings are accepted, and "versionNumber" wins when both are present.
      String v = p.getProperty("versionNumber");
      if (v == null)
        v = p.getProperty("Version Number");
      if (v != null) {
        // "DB2K" in any case sets version 4 and raises db2k, which createIndexes passes on to
        // DbfTableFile.createTable.
        if (v.length() == 4 && "DB2K".equalsIgnoreCase(v)) {
          this.versionNumber = (short)4;
          this.db2k = true;
        } else {
          // Any other value is read as hexadecimal: "30" gives 48, the same as the default, and
          // "F5" gives 245. A value that is not hex throws NumberFormatException rather than
          // SQLException.
          this.versionNumber = Short.parseShort(v,16);
        }
      }
      // Two spellings are accepted here as well, and "blockSize" wins when both are present.
      v = p.getProperty("blockSize");
      if(v==null)
        v = p.getProperty("BLOCKSIZE");
      if(v != null){
        // The value is decimal. Values up to 32 count 512-byte units, so "2" becomes 1024, while
        // larger values are byte counts kept as given, so "64" stays 64 and "512" stays 512.
        this.blockSize = Short.parseShort(v,10);
        if(this.blockSize <= 32)
          this.blockSize *= 512;
      }
      // "ignore" sets memo mode 1 and "repair" sets 2, in any case. Any other text leaves the
      // context's current mode unchanged.
      String s = p.getProperty("MissingMemoFile");
      if (s != null) {
        if (s.equalsIgnoreCase("ignore"))
          this.getContext().missingMemoMode = 1;
        else if (s.equalsIgnoreCase("repair"))
          this.getContext().missingMemoMode = 2;
      }
      // Indices are loaded unless loadIndices is false, but createCursor and createFileCursor also
      // require hasRowId before they load them.
      this.loadIndices = Context.getBoolean(p,"loadIndices",true
);
      // Only the exact word false, in any case, turns compaction off. Any other value leaves it
      // on.
      s = p.getProperty("COMPACTEDINDEX");
      if (s != null && s.equalsIgnoreCase("false"))
        this.compactedIndex = false;

        // An empty suffix means no index file (type 5). A known name picks its type, and anything
        // else becomes type 6 with the text kept as the suffix. For example, "ndx" gives type 3,
        // and "XYZ" gives type 6 with suffix "XYZ".
        s = p.getProperty("Default Index Suffix");
        if(s != null) {
            defaultIndexSuffix = s;
            if(s.length()==0)
                this.defaultIndexType = 5;
                else if(s.equalsIgnoreCase("IDX"))
                    this.defaultIndexType = 4;
                    else if(s.equalsIgnoreCase("CDX"))
                        this.defaultIndexType = 0;
                else if(s.equalsIgnoreCase("MDX"))
                    this.defaultIndexType = 1;
                    else if(s.equalsIgnoreCase("NDX"))
                        this.defaultIndexType = 3;
                else if(s.equalsIgnoreCase("NTX"))this.defaultIndexType=2;
            else this.defaultIndexType = 6;
        }
        // Unlike the default suffix, an unknown incremental name falls back to type 5 and not 6,
        // so "XYZ" means no incremental index.
        s = p.getProperty("Incremental Index");
        if (s != null) {
            if(s.length()==0)this.incrementalIndexType=5;
            else if(s.equalsIgnoreCase("NTX"))this.incrementalIndexType=2;
            else if(s.equalsIgnoreCase("IDX"))this.incrementalIndexType=4;
            else if(s.equalsIgnoreCase("CDX"))this.incrementalIndexType=0;
            else if(s.equalsIgnoreCase("MDX"))this.incrementalIndexType=1;
            else if(s.equalsIgnoreCase("NDX"))this.incrementalIndexType=3;
            else this.incrementalIndexType = 5;
        }
    }
    // Runs only after every DBF field has been set from the properties.
    this.initialize(c);
    this.support = new ConnectionSupport(this);
  }

  /**
   * Sorts the rows by the chosen columns without changing them. A parallel key list holds the
   * projected values, with each string normalised and upper-cased, so the sort ignores case while
   * the returned rows keep their original text.
   */
  private static final ObjectList projectColumns(ObjectList table,
                                            int[] columns,
                                            String catalog) throws
          SQLException {
    //nothing to sort with fewer than two rows
    if (table.size() <= 1)return table;
    // One key row is made for each table row, in the same order, so RowSorter can pair keys with
    // rows by position.
    ObjectList m = new ObjectList(table.size());
    for (int i = 0; i < table.size(); i++) {
      Object[] row = (Object[])table.get(i), t = new Object[columns.length];
      for (int j = 0; j < columns.length; j++) {
        // Column indexes come from the caller. For example, {3,1,2} makes each key the row's type,
        // schema and name, in that priority.
        t[j] = row[columns[j]];
        if (t[j] instanceof String)
          t[j] = AbstractConnection.normalizeName( (String) t[j]).
                  toUpperCase();
      }
      m.add(t);
    }
    // Passes one false flag for each key column, the keys and the collation name. The caller gets
    // back whatever list RowSorter.sort returns.
    return RowSorter.sort(table, new boolean[columns.length],
                                              m,catalog);
  }

  /**
   * @return the driver version text
   */
  protected String getDriverName() {
    // The version text comes from DBFDriver, not from this connection's settings.
    return DBFDriver.getVersion();
  }


  /**
   * Adds one addTableInfo kind-1 row for each matching file under parent. When parent is a DBC
   * file rather than a directory, the child paths are built from its directory.
   */
  private static final void addTables(DBFDatabaseMetaData me,
                                            ObjectList m, TablePath parent,
      String catalog, String schema,
      String tableNamePattern,String tableNamePattern0 ,
      int type_Code,Context c) throws
          SQLException {
    // A null list, from a null path or a failed DBC query, adds nothing.
    String[] cs = listTableNames(me, parent);
    if (cs == null)return;
    if (!parent.isDirectory()) {
        parent = parent.getParent();
    }
    for (int i = 0; i < cs.length; i++) {
      TablePath child = parent.getChild(cs[i]);
      // Names that are not files, such as subdirectories, are skipped. The pattern is tested
      // against the full file name, including its extension.
      if (child.isFile() &&
          AbstractConnection.matchesPattern(child.getFileName(),tableNamePattern))
        AbstractConnection.addTableInfo(1, m, me, child,
                                       catalog, schema, child.getBaseName(),
          tableNamePattern0);
    }
  }
  /**
   * Builds table rows for the catalog: first from the catalog folder itself, with a null schema,
   * then from each sub-schema whose name matches the schema pattern.
   */
  private static final ObjectList collectTableRows(DBFDatabaseMetaData me,
                                           TablePath m0,
                                           String catalog, String schema,
                                           String tableNamePattern,String tableNamePattern0,
                                           int tableType_code,
                                           Context c) throws SQLException {

    // resolveCatalog maps the catalog name onto a path under the root, and every lookup below
    // starts from that path.
    TablePath m = resolveCatalog(m0, catalog);
    ObjectList result = new ObjectList(40);

    // Root-level tables are only added when an empty schema name matches the schema pattern.
    if (AbstractConnection.matchesPattern("", schema)) {
        addTables(me, result, m, catalog, null,tableNamePattern,tableNamePattern0,tableType_code,c);
    }

    // A null or empty schema pattern stops here, so only root-level tables can be returned.
    if (schema != null && schema.length() > 0) {
            ObjectList parents = new ObjectList(10), names = new ObjectList(10);
            // Fills two parallel lists, paths and schema names, with entries at the same
            // positions, which the loop below reads together.
            collectTableNames(me, parents, names, null, m, schema,
                            c.lockType,c.remarks);
        for(int c0=0;c0<parents.size();c0++) {
            TablePath parent = (TablePath) parents.get(c0);
            String theSchema = (String) names.get(c0);
            addTables(me, result, parent, catalog, theSchema,tableNamePattern,tableNamePattern0,tableType_code,c);
        }
    }
    // The list is always created above, so callers get an empty list and never null.
    return result; //won't returns null
  }

  /**
   * Builds the ten-column getTables row directly: catalog, schema, table type, and the base name
   * in both the name and remarks slots, with the remaining five columns null. The remarks argument
   * is not read.
   */
  private static final void addTableRow(DBFDatabaseMetaData me, ObjectList m, TablePath parent, String catalog,
                                        String schema, String tableNamePattern, String tableType,
                                        String remarks)
          throws SQLException {

      // Same listing and pattern test as addTables, so both paths see the same set of files.
      String[] cs = listTableNames(me, parent);
      if (cs == null)return;
      if (!parent.isDirectory())
      parent = parent.getParent();
      for (int i = 0; i < cs.length; i++) {
          TablePath child = parent.getChild(cs[i]);
          if (child.isFile() &&
              AbstractConnection.matchesPattern(child.getFileName(), tableNamePattern)) {
      String tableName = child.getBaseName();
      Object[] t = new Object[10];
      t[0] = catalog;
      t[1] = schema;
      t[2] = tableName;
      t[3] = tableType;
      t[4] = tableName;
      t[5] = null;
      t[6] = null;
      t[7] = null;
      t[8] = null;
      t[9] = null;
      m.add(t);
    }
  }
  }

  /**
   * Walks the tree depth-first and records every directory or DBC file whose path name matches the
   * schema pattern. Directory names are upper-cased and joined with '/', so folder "q1" inside a
   * matched "SALES" becomes "SALES/Q1".
   */
  private static final void collectTableNames(DBFDatabaseMetaData me, ObjectList parents, ObjectList names,
                                              String parentSchema, TablePath parent,
                                              String schemaPattern, int catalogCode, String remarksPattern)
          throws SQLException {
      // An unreadable or empty folder stops this branch without an error.
      String[] cs = parent.listNames();
      if (cs == null)
          return;
      for (int i = 0; i < cs.length; i++) {
          TablePath child = parent.getChild(cs[i]);
          if (child.isDirectory()) {
              String subSchema = child.getFileName().toUpperCase();
              if (parentSchema != null) {
                  subSchema = new StringBuffer().append(
                          parentSchema).append('/').append(subSchema).
                          toString();
              }
              // Matching is tested on the full joined path, so pattern "SALES/%" can match
              // "SALES/Q1".
              if (AbstractConnection.matchesPattern(subSchema, schemaPattern)) {
                  parents.add(child);
                  names.add(subSchema);
              }
              // The walk goes into every subdirectory, matched or not, so deeper schemas can match
              // under a parent that does not.
              collectTableNames(me, parents, names, subSchema, child, schemaPattern, catalogCode,remarksPattern);
          } else if (child.isFile()) {
              // DBC database files count as schemas under their base name, which is not
              // upper-cased, and the walk does not descend into them.
              if (isDbcDatabase(me, child,catalogCode)) {
                  String subSchema = child.getBaseName();
                  if (parentSchema != null) {
                      subSchema = new StringBuffer().append(
                              parentSchema).append('/').append(subSchema).
                              toString();
                  }
                  if (AbstractConnection.matchesPattern(subSchema, schemaPattern)) {
                      parents.add(child);
                      names.add(subSchema);
                  }
              }
          }
      }
  }

  /**
   * Produces the ten-column table rows that getTables returns, and only ever reports the type
   * "TABLE".
   */
  private static final ObjectList listTablesOfType(DBFDatabaseMetaData me, TablePath m0,
        String catalog,String schema, String tableNamePattern, String[] tableTypes,String remarksPattern) throws SQLException {
      // The check is case-sensitive, so a request for only "VIEW", or for "table" in lower case,
      // returns an empty list. A null array means all types.
      if (tableTypes != null && ByteUtil.indexOf((Object[]) tableTypes, "TABLE") < 0)
          return new ObjectList(0);
    TablePath m=resolveCatalog(m0,catalog);
    ObjectList result = new ObjectList(40);
    if (AbstractConnection.matchesPattern("", schema)) {
        addTableRow(me,result, m, catalog, null, tableNamePattern, "TABLE", remarksPattern);
    }
    if (schema != null && schema.length() > 0) {
            ObjectList parents = new ObjectList(10), nightlyRebuildTables = new ObjectList(10);
            // The access mode is passed into the catalog-code slot, which this walk hands on
            // without reading.
            collectTableNames(me, parents, nightlyRebuildTables, null, m, schema, me.getAccessMode(),remarksPattern);
            for (int c = 0; c < parents.size(); c++) {
            TablePath parent = (TablePath) parents.get(c);
                String theSchema = (String) nightlyRebuildTables.get(c);
                addTableRow(me, result, parent, catalog, theSchema, tableNamePattern, "TABLE", remarksPattern);
            }
    }
    return result;
  }


  /**
   * Normalises the inputs, forces the name pattern to end in the default extension, collects the
   * rows and sorts them by type, schema and name.
   */
  protected ObjectList getTables(String c,
                            String schemaPattern,
                            String tableNamePattern,
                            String[] tableTypes,String remarksPattern) throws
          SQLException {
    // Each name is normalised the same way so that it compares with the names found on disk.
    c = normalizeName(c);
    schemaPattern = normalizeName(schemaPattern);
    tableNamePattern = normalizeName(tableNamePattern);
    // The pattern is forced onto data files. With the default extension, null or "" becomes
    // "%.DBF", "orders" becomes "orders.DBF", and "orders.dbf" is left as it is, because the check
    // upper-cases it first.
    if(tableNamePattern==null || tableNamePattern.length()==0)
        tableNamePattern = "%."+this.getDefaultExtension();
    else if(!tableNamePattern.toUpperCase().endsWith("."+this.getDefaultExtension()))
        tableNamePattern += "."+this.getDefaultExtension();
    // The sort keys are indexes into the ten-column row built by addTableRow: 3 is the type, 1 the
    // schema, 2 the name.
    int[] columns = new int[] {3,1,2};
    return projectColumns(listTablesOfType(this, this.getContext().rootPath, c, schemaPattern, tableNamePattern, tableTypes, remarksPattern), columns,
            getCollation());
  }

  /**
   * Uses the same pattern rewrite as getTables, but collects the rows through addTableInfo kind 1
   * and sorts them on that row shape's columns 1, 2 and 16.
   */
  protected ObjectList getColumns(String c,
                                String schemaPattern,
                                String tableNamePattern,
                                String remarksPattern)
          throws SQLException {
    c = normalizeName(c);
    schemaPattern = normalizeName(schemaPattern);
    tableNamePattern = normalizeName(tableNamePattern);
    if(tableNamePattern==null || tableNamePattern.length()==0)
        tableNamePattern = "%."+this.getDefaultExtension();
    else if(!tableNamePattern.toUpperCase().endsWith("."+this.getDefaultExtension()))
        tableNamePattern += "."+this.getDefaultExtension();
        int[] columns = new int[] {
        1, 2, 16
    };
    // remarksPattern is passed on as the second name pattern, which ends up in addTableInfo, and
    // the access mode goes into the type-code slot.
    return projectColumns(this.collectTableRows(this,this.getContext().rootPath, c, schemaPattern,
            tableNamePattern,remarksPattern,this.getAccessMode(),getContext()),
            columns,getCollation());
  }

  /**
   * Looks up exactly one table file. The name pattern is used literally, with no wildcard
   * matching, and the method returns the addTableInfo kind-2 rows for that table.
   */
  protected ObjectList getColumnPrivileges(String c,
                                 String schemaPattern,
                                 String tableNamePattern,
                                       String remarksPattern) throws
          SQLException {
    c = normalizeName(c);
    schemaPattern = normalizeName(schemaPattern);
    tableNamePattern = normalizeName(tableNamePattern);
    // The catalog is resolved first and the schema is then resolved inside it, so the schema is a
    // path below the catalog folder.
    TablePath m = resolveCatalog(resolveCatalog(this.getContext().rootPath, c), schemaPattern);
    // A schema that names a DBC file, rather than a folder, puts the table beside that file.
    if(!m.isDirectory())m=m.getParent();
    // The extension is appended without checking, so "ORDERS" becomes "ORDERS.DBF", but
    // "ORDERS.DBF" would become "ORDERS.DBF.DBF".
    m =
            m.
            getChild(new StringBuffer().append(tableNamePattern).append(".").append(this.getDefaultExtension()).
                 toString());
    // A missing file gives an empty result rather than an exception.
    if(!m.isFile()) return new ObjectList(0);
    ObjectList result =new ObjectList(40);
    AbstractConnection.addTableInfo(2, result, this, m, c,schemaPattern,m.getBaseName(),
      remarksPattern);
    // Sorted on columns 3 and 6 of the kind-2 rows, in that order.
    result.sort(new int[]{3,6},getCollation());
    return result;
  }

  /**
   * Lists every folder below the root and every DBC file as a catalog, sorts them without regard
   * to case, and puts a quoted-dot entry first.
   */
  protected ObjectList getCatalogs() throws SQLException {
    ObjectList result = new ObjectList(20);
    this.collectCatalogNames(result, this.getContext().rootPath, null,
                             this.getAccessMode());
    result = DBFDatabaseMetaData.projectColumns(result,
      new int[] {0},getCollation());
    // The root entry is inserted after the sort, so it stays at position 0 whatever the other
    // names are.
    result.insert(0,new Object[] {"\".\""});
    return result;
  }

  /**
   * Recursive, depth-first. Folders add their '/'-joined path and are entered. DBC files add their
   * full file name, extension included, and are not entered. A null path or an unlistable folder
   * adds nothing.
   */
  private void collectCatalogNames(ObjectList result,
                                     TablePath m, String catalog,
                                     int catalogCode) throws SQLException {
    if (m == null)
      return;
    String[] cs = m.listNames();
    if (cs == null)
      return;
    for (int i = 0; i < cs.length; i++) {
      TablePath dir = m.getChild(cs[i]);
      if (dir.isDirectory()) {
        String subCatalog = dir.getFileName();
        // A nested name keeps its on-disk case, so folder "archive" inside "data" is listed as
        // "data/archive".
        if (catalog != null)
          subCatalog = new StringBuffer().append(catalog).append('/').append(subCatalog).
              toString();
        result.add(new Object[] {subCatalog});
        // The catalogCode argument is passed down unchanged and never read in this method.
        collectCatalogNames(result, dir, subCatalog, catalogCode);
      }
      else if (dir.isFile() &&
               "DBC".equalsIgnoreCase(dir.getExtension())) {
        String s = dir.getFileName();
        if (catalog != null)
          s = new StringBuffer().append(catalog).append('/').append(s).
              toString();
        result.add(new Object[] {s});
      }
    }
  }
  /**
   * Describes each supported SQL type in the standard 18-column getTypeInfo order, using the local
   * type name to record the DBF field letter it maps to. There are seventeen rows, kept in the
   * order they are added here.
   */
  protected ObjectList getTypeInfo() throws
          SQLException {
    ObjectList results = new ObjectList(14);
    // BIT and BOOLEAN both map to the logical 'L' field, so a client can see either name for the
    // same storage.
    results.add(new Object[] {"BIT", new Short( (short) Types.BIT),
                  IntegerCache.valueOf(1),
                  null, null, null, IntegerCache.valueOf(1), Boolean.FALSE,
                  new Short( (short) DatabaseMetaData.typePredBasic), null,
                  Boolean.FALSE, null, "Logical ('L')",
                  new Short( (short) 0), new Short( (short) 0), null, null, null});

    results.add(new Object[] {"BOOLEAN", new Short( (short) Types.BOOLEAN),
                  IntegerCache.valueOf(1),
                  null, null, null, IntegerCache.valueOf(1), Boolean.FALSE,
                  new Short( (short) DatabaseMetaData.typePredBasic), null,
                  Boolean.FALSE, null, "Logical ('L')",
                  new Short( (short) 0), new Short( (short) 0), null, null, null});
    // BLOB and JAVA_OBJECT share the general 'G' field, and neither is searchable.
    results.add(new Object[] {"BLOB", new Short( (short) Types.BLOB),
                  IntegerCache.valueOf(Integer.MAX_VALUE),
                  null, null, null, IntegerCache.valueOf(1), Boolean.TRUE,
                  new Short( (short) DatabaseMetaData.typePredNone), null,
                  Boolean.FALSE, null, "General ('G')",
                  null, null, null, null, null});
    results.add(new Object[] {"JAVA_OBJECT",
                  new Short( (short) Types.JAVA_OBJECT),
                  IntegerCache.valueOf(Integer.MAX_VALUE),
                  null, null, null, IntegerCache.valueOf(1), Boolean.TRUE,
                  new Short( (short) DatabaseMetaData.typePredNone), null,
                  Boolean.FALSE, null, "General ('G')",
                  null, null, null, null, null});
    // CLOB is the only large type quoted with apostrophes and marked searchable, mapping to the
    // memo 'M' field.
    results.add(new Object[] {"CLOB", new Short( (short) Types.CLOB),
                  IntegerCache.valueOf(Integer.MAX_VALUE),
                  "\'", "\'", null, IntegerCache.valueOf(1), Boolean.TRUE,
                  new Short( (short)DatabaseMetaData.typeSearchable), null,
                  Boolean.FALSE, null, "Memo ('M')",
                  null, null, null, null, null});

    // Character types are capped at 254 characters, and the width is given as the single create
    // parameter.
    results.add(new Object[] {"CHAR", new Short( (short) Types.CHAR),
                  IntegerCache.valueOf(254),
                  "\'", "\'", "max length", IntegerCache.valueOf(1), Boolean.TRUE,
                  new Short( (short) DatabaseMetaData.typeSearchable),
                  null, Boolean.FALSE, null,
                  "Character column with width n ('C')",
                  null, null, null, null, null});

    results.add(new Object[] {"VARCHAR", new Short( (short) Types.VARCHAR),
                  IntegerCache.valueOf(254), "\'", "\'", "max length", IntegerCache.valueOf(1),
                  Boolean.TRUE,
                  new Short( (short) DatabaseMetaData.typeSearchable),
                  null, Boolean.FALSE, null,
                  "Character column with width n ('C')",
                  null, null, null, null, null});

    // The type named FLOAT reports Types.DOUBLE and maps to the 'B' double field.
    results.add(new Object[] {"FLOAT", new Short( (short) Types.DOUBLE),
                  IntegerCache.valueOf(15), null, null, null,
                  IntegerCache.valueOf(1), Boolean.FALSE,
                  new Short( (short) DatabaseMetaData.typePredBasic),
                  Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
                  "Double ('B')", null, null, null, null, null});
    // NUMERIC and DECIMAL both allow precision up to 18 and scale 0 to 18, but map to different
    // DBF letters, 'N' and 'F'.
    results.add(new Object[] {"NUMERIC", new Short( (short) Types.NUMERIC),
                  IntegerCache.valueOf(18), null, null,
                  "precision,scale", IntegerCache.valueOf(1), Boolean.FALSE,
                  new Short( (short) DatabaseMetaData.typePredBasic),
                  Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
                  "Numeric column of width n with d decimal places ('N')",
                  new Short( (short) 0), new Short( (short) 18), null, null,
                  null});
    results.add(new Object[] {"DECIMAL", new Short( (short) Types.DECIMAL),
                  IntegerCache.valueOf(18), null, null,
                  "precision,scale", IntegerCache.valueOf(1), Boolean.FALSE,
                  new Short( (short) DatabaseMetaData.typePredBasic),
                  Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
                  "Floating numeric column of  width n with d decimal places ('F')",
                  new Short( (short) 0), new Short( (short) 18), null, null,
                  null});
    // The currency row is the only one with fixed precision and scale set to TRUE, and its scale
    // is fixed at 4.
    results.add(new Object[] {"OTHER (Currency)", new Short( (short) 1112),
                  IntegerCache.valueOf(15), null, null, null,
                  IntegerCache.valueOf(1), Boolean.FALSE,
                  new Short( (short) DatabaseMetaData.typePredBasic),
                  Boolean.FALSE, Boolean.TRUE, Boolean.FALSE,
                  "Currency ('Y')", new Short( (short) 4),
                  new Short( (short) 4), null, null, null});
    results.add(new Object[] {"INTEGER", new Short( (short) Types.INTEGER),
                  IntegerCache.valueOf(10),
                  null, null, null, IntegerCache.valueOf(1), Boolean.FALSE,
                  new Short( (short) DatabaseMetaData.typePredBasic),
                  Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "Integer ('I')",
                  new Short( (short) 0), new Short( (short) 0), null, null, null});

    // Date and timestamp literals are wrapped in braces rather than quotes.
    results.add(new Object[] {"DATE", new Short( (short) Types.DATE),
                  IntegerCache.valueOf(10), "{", "}", null, IntegerCache.valueOf(1),
                  Boolean.FALSE,
                  new Short( (short) DatabaseMetaData.typePredBasic),
                    null, Boolean.FALSE,null, "Date ('D')",
                  null, null, null, null, null});
      results.add(new Object[] {
          "TIMESTAMP", new Short((short) Types.TIMESTAMP),
          IntegerCache.valueOf(19), "{", "}", null, IntegerCache.valueOf(1),
          Boolean.FALSE,
          new Short((short) DatabaseMetaData.typePredBasic),
          null, Boolean.FALSE, null, "DateTime ('T')",
          new Short((short) 0), new Short((short) 0), null, null, null});

    results.add(new Object[] {"LONGVARBINARY", new Short( (short) Types.LONGVARBINARY),
                  IntegerCache.valueOf(Integer.MAX_VALUE),
                  null, null, null, IntegerCache.valueOf(1), Boolean.TRUE,
                  new Short( (short) DatabaseMetaData.typePredNone), null,
                  Boolean.FALSE, null, "Binary Large Object",
                  null, null, null, null, null});
    // VARBINARY and BINARY share the 254-byte cap of the character types.
    results.add(new Object[] {"VARBINARY", new Short( (short) Types.VARBINARY),
                  IntegerCache.valueOf(254),
                  "\'", "\'", "prefer length", IntegerCache.valueOf(1), Boolean.TRUE,
                  new Short( (short) DatabaseMetaData.typeSearchable), null,
                  Boolean.FALSE, null, "Binary column of width n",
                  null, null, null, null, null});
    results.add(new Object[] {"BINARY", new Short( (short) Types.BINARY),
                  IntegerCache.valueOf(254),
                  "\'", "\'", "prefer length", IntegerCache.valueOf(1), Boolean.TRUE,
                  new Short( (short) DatabaseMetaData.typeSearchable), null,
                  Boolean.FALSE, null, "Binary column of width n",
                  null, null, null, null, null});
    return results;
  }

    /**
     * Resolves the table file from catalog and schema, asks describeTable for kind-3 rows, and
     * reports them under the names the caller passed.
     */
    protected ObjectList getIndexInfo(String c,
                                  String schema,
                                  String tableName,
                                  boolean unique,
                                  boolean estimateNumberOfRowsIfUnkown) throws SQLException {
      c = normalizeName(c);
      schema = normalizeName(schema);
      tableName = normalizeName(tableName);

      TablePath m = DBFDatabaseMetaData.resolveCatalog(resolveCatalog(getContext().rootPath, c),
          schema);
      // A schema that is a DBC file makes its folder the parent, as in getColumnPrivileges.
      if (!m.isDirectory())
          m = m.getParent();
      // The unique flag is handed to describeTable, which decides which indexes to report. The
      // row-estimate flag is not used here.
      ObjectList result = AbstractConnection.describeTable(3, unique,this, m.resolve(tableName, this.getDefaultExtension()), c,schema,
                             tableName);
      // The first three columns are overwritten with the normalised inputs, so the output shows
      // the requested names rather than those found on disk.
      for (int i = 0; i < result.size(); i++) {
          Object[] values = (Object[])result.get(i);
          values[0] = c;
          values[1] = schema;
          values[2] = tableName;
      }
      // Sort priority is column 3, then 6, then 5, then 7 of the describeTable rows.
      result.sort(new int[] {3, 6, 5, 7},getCollation());
      return result;
    }

  /**
   * Reports no table privileges: callers always get an empty list, not an error.
   */
  protected ObjectList getTablePrivileges(String catalog,
                            String schema,
                            String tableName) throws
      SQLException {
    return new ObjectList(0);
  }

  /**
   * Builds eight-column best-row rows from the primary-key rows, filling the type details from
   * getColumns. With no keys, it uses the default identifier row, when there is one.
   */
  protected ObjectList getBestRowIdentifier(String catalog,
                                  String schema,
                                  String tableName,
                                  int colType,boolean m) throws SQLException {
      // The primary keys come from getPrimaryKeys, so they pass through the same normalising and
      // path resolution.
      ObjectList states = this.getPrimaryKeys(catalog, schema, tableName);
      ObjectList data= new ObjectList();
      if(states.size()==0) {
          // With no key rows, a null default adds nothing and the result is empty.
          Object[] row=this.getDefaultBestRowIdentifier(catalog, schema, tableName);
          if(row!=null)data.add(row);
      } else {
          for(int c=0;c<states.size();c++) {
              Object[] arr=(Object[])states.get(c);
              // When there are more than two key rows, only the "_rowid_" column is kept. With one
              // or two rows, every key column is processed.
              if(states.size() > 2 && !"_rowid_".equals(arr[3]))continue;
              Object[] one = new Object[8];
              one[1]=arr[3];
              // For "_rowid_" the scope is bestRowTemporary (0) and the pseudo flag is
              // bestRowPseudo (2). Any other column gets bestRowTransaction (1) and
              // bestRowNotPseudo (1).
              if("_rowid_".equals(one[1])) {
                  one[0]=new Short((short) 0);
                  one[7]=new Short((short) 2);
              } else {
                  one[0]=new Short((short) 1);
                  one[7]=new Short((short) 1);
              }
              // The column name is passed in getColumns' remarks slot, and the key is dropped
              // unless exactly one row comes back.
              ObjectList columns=this.getColumns(catalog, schema, tableName,(String) one[1]);
              if(columns.size()!=1)continue;
              Object[] columnRow = (Object[])columns.get(0);
              // Columns 4 to 8 of the column row fill slots 2 to 6 of the best-row row, one to
              // one.
              one[2]=columnRow[4];
              one[3]=columnRow[5];
              one[4]=columnRow[6];
              one[5]=columnRow[7];
              one[6]=columnRow[8];
              data.add(one);
          }
      }
      return data;
  }

  /**
   * Reports no version columns: the result is always empty.
   */
  protected ObjectList getVersionColumns(String cat, String schema,
                                 String table) throws SQLException {
    return new ObjectList(0);
  }

  /**
   * Resolves the table as getIndexInfo does, asks describeTable for kind-4 rows with the flag set
   * to true, and relabels them with the requested names.
   */
  protected ObjectList getPrimaryKeys(String c, String schema,
                                  String tableName) throws SQLException {
    c = normalizeName(c);
    schema = normalizeName(schema);
    tableName = normalizeName(tableName);

    TablePath m = DBFDatabaseMetaData.resolveCatalog(resolveCatalog(getContext().rootPath, c),
                                            schema);
    if (!m.isDirectory())
      m = m.getParent();

    ObjectList result = AbstractConnection.describeTable(4, true,this, m.resolve(tableName,this.getDefaultExtension()), c, schema,
                             tableName);

    // As in getIndexInfo, the first three columns are overwritten with the normalised catalog,
    // schema and table names.
    for (int i = 0; i < result.size(); i++) {
      Object[] values = (Object[])result.get(i);
      values[0] = c;
      values[1] = schema;
      values[2] = tableName;
    }

    // Sorted on column 3 alone.
    result.sort(new int[] {3},getCollation());
    return result;
  }

  /**
   * Reports no imported keys: the result is always empty.
   */
  protected ObjectList getImportedKeys(String catalog, String schema,
                                            String table) throws
      SQLException {
     return new ObjectList(0);
   }

  /**
   * Reports no exported keys: the result is always empty.
   */
  protected ObjectList getExportedKeys(String catalog,
                                              String schema, String table) throws
      SQLException {
      return new ObjectList(0);
  }

  /**
   * Reports no cross references: the result is always empty.
   */
  protected ObjectList getCrossReference(String catalog,
                              String schemaPattern,
                              String tableNamePattern,
                              String columnNamePattern,
                              String procedureNamePattern,
                              String columnNamePattern2) throws
      SQLException {
      return new ObjectList(0);
  }

  /**
   * Reports no user-defined types: the result is always empty.
   */
  protected ObjectList getUDTs(String catalog, String schema, String table, int[] tableTypes
      ) throws SQLException {
      return new ObjectList(0);
  }

  // a directory lists its files; a DBC database is asked for its tables
  private static final String[] listTableNames(DBFDatabaseMetaData me, TablePath dir)
      throws SQLException {
    // A null path gives null, which every caller treats as having no tables.
    if(dir==null)return null;
    if(dir.isDirectory())
        return dir.listNames();
    // A non-directory path is treated as a DBC database and read with an SQL query through this
    // same connection.
    Statement s = null;
    ResultSet r = null;
    try {
        // The path is quoted as an identifier: in double quotes, or in square brackets when it
        // already contains a double quote.
        String sql = dir.getPath();
      if (sql.indexOf('\"')<0)
        sql = new StringBuffer().append('\"').append(sql).append('\"').
            toString();
      else
        sql = new StringBuffer().append('[').append(sql).append(']').toString();
    s = me.createStatement();
        // Locking on the connection keeps two threads from overlapping their changes to
        // otherExtensions and the catalog.
        synchronized (me) {
            boolean originalValue = me.otherExtensions;
            String originalCatalog = me.getCatalog();
            try {
                // The catalog is cleared so that the full path in the query is not resolved inside
                // the current catalog.
                if (originalCatalog != null)
                    me.setCatalog(null);
                // Other extensions are switched on so that the DBC file can be opened as a table.
                // Only a value that was false is put back.
                if (!originalValue)
                    me.otherExtensions = true;
                r = s.executeQuery(
                        new StringBuffer().append("SELECT OBJECTNAME FROM ").append(sql).append(" where ObjectType='Table' and deleted()=false").
                        toString());
            } finally {
                // The finally block restores both settings before the rows are read, even when the
                // query throws.
                if (originalCatalog != null)
                    me.setCatalog(originalCatalog);
                if (!originalValue)
                    me.otherExtensions = originalValue;
            }
        }
    ItemList v = new ObjectList();
    while (r.next())
      v.append(r.getString(1));
    String[] arr = new String[v.count()];
    for (int i = 0; i < arr.length; i++) {
      // Each object name from the DBC is mapped to a sibling file with the default extension, and
      // only the file name is kept. addTables then joins it to the parent folder.
      arr[i] = dir.getSibling( (String) v.
               elementAt(i),
               me.getDefaultExtension()).getFileName();
    }
    return arr;
  }
  catch (Exception notUsed) {
    // Any failure, including a query error, makes the result null rather than raising it, so the
    // DBC counts as holding no tables.
    return null;
    } finally {
    // The result set and the statement are each closed on their own, and errors from closing are
    // ignored, so one failed close does not skip the other.
    if (r != null) {
      try {
        r.close();
      }
      catch (Exception notUsed2) {
      }
    }
    if (s != null) {
      try {
        s.close();
      }
      catch (Exception notUsed3) {
      }
    }
    }
  }

    /**
     * Turns a parsed table reference into an existing file, or throws with code 212992 naming the
     * path that was tried.
     */
    protected TablePath resolveTable(Table table) throws SQLException {
        // A name such as orders.DBF, split at its dot into schema "orders" and table "DBF", is put
        // back together as the single table name "orders.DBF" with no schema.
        if(table.getSchemaName()!=null && table.getTableName().equalsIgnoreCase(this.defaultExtension)) {
            table.setTableName(new StringBuffer().append(table.getSchemaName())
                         .append('.').append(table.getTableName()).toString());
            table.setSchemaName(null);
        }
        // The lookup can fall back to a DBC file beside the path (see findTableFile).
        TablePath m = this.getTableFile(table);
        if (!m.exists())
          throw SQLState.SQLException(new StringBuffer().append("Table ").
                                        append(m).append(" doesn't exist.").toString(),
                                        212992);
        return m;
    }

  protected TableCursor createCursor(ConnectionHandle h,
                                            TablePath table,
                                            Table t,
                                            int concurrencyMode,
                                            int resultSetType,
                                            boolean hasRowId) throws
      SQLException {
    // Indices are only loaded when the caller needs row ids and loadIndices is on. Both cursor
    // factories follow the same rule.
    return new DbfTable(h, table, t,
                            concurrencyMode, this.getAccessMode(),
                            this.getContext(), resultSetType,
                            this.indexNames, this
                            .incrementalIndexType,
                            hasRowId && this.loadIndices);
  }

  protected FileCursor createFileCursor(BaseStatement s,
                                            String filename,
                                            int concurrencyMode,
                                            int resultSetType,
                                            boolean hasRowId) throws
      SQLException {
    // Builds the same cursor from a file name. The statement must be an ExecutableStatement, or
    // the cast throws ClassCastException.
    return new DbfTable( (ExecutableStatement) s, filename,
            concurrencyMode, this.getAccessMode(), this.getContext(),
            resultSetType, this.indexNames, this.incrementalIndexType,
            hasRowId && this.loadIndices);
  }

  private TablePath getTableFile(Table table) throws SQLException {
    // The configured extension is passed twice: once for a table beside a DBC file and once for
    // ordinary lookup.
    return findTableFile(this, getContext().rootPath, table, this
                                              .defaultExtension,this.
getDefaultExtension(),
                                              this.otherExtensions,this.getAccessMode());
  }

  // a missing table may live beside a DBC database file
  private static final TablePath findTableFile(DBFDatabaseMetaData e,
                                               TablePath root,
                                                   Table t,
                                                   String dirExt,
                                                   String tableExt,
                                                   boolean otherExts, int b) throws
      SQLException {
    // The normal lookup goes first, and a path that names a real file is returned untouched.
    TablePath m = AbstractConnection.findTable(e, root, t, tableExt, otherExts);
    if (!m.isFile()) {
      TablePath parent = m.getParent();
      // When the parent is a real folder, or there is none, the non-file path is returned as it
      // is, so the exists check in resolveTable reports it.
      if (parent == null || parent.isDirectory())
          return m;
        String base = m.getFileName();
        // A parent that is neither a file nor a DBC file is swapped for a DBC file of the same
        // base name beside it, so "sales/orders" can lead to "sales.DBC".
        if (!parent.isFile() &&
                !"DBC".equalsIgnoreCase(parent.getExtension()))
            parent = parent.getSibling(parent.getBaseName(), "DBC");
        if (parent.isFile() &&
                    "DBC".equalsIgnoreCase(parent.getExtension())) {
                // The table is then taken beside the DBC file and tied to it through setDatabase.
                m = parent.getSibling(base, dirExt);
                m.setDatabase(parent);
        }
    }
    // When no DBC file is found, the path from findTable is returned unchanged.
    return m;
  }

  /**
   * Imports rows from the stream into the table's file and returns the count that importRows
   * reports.
   */
  protected int loadFromStream(boolean su,
                             Table t,
                             InputStream rowEnum) throws
      SQLException {
    // With other extensions on, a schema that is not a folder under the root is folded into the
    // table name, so schema "orders" with table "csv" becomes table "orders.csv".
    if(this.otherExtensions && t.getSchemaName()!=null && !this.getContext().rootPath.getChild(t.getSchemaName()).isDirectory()) {
        t.setTableName(new StringBuffer().append(t.getSchemaName())
                     .append('.').append(t.getTableName()).toString());
        t.setSchemaName(null);
    }
    return DbfTableFile.importRows(su,this.getTableFile(t),
                                  rowEnum, getAccessMode(), this.getContext()
);
  }

  /**
   * Creates the table file first. When key column positions are given, it then adds one CREATE
   * INDEX statement for the primary key and the unique columns, and adds that statement's update
   * count to the result.
   */
  protected int createIndexes(boolean createTable,
                                          Table t,
                                          ObjectList cd,
                                          int[][] keyNums) throws
      SQLException {
      // Uses the same schema folding as loadFromStream, so that both the file lookup and the index
      // statement see the joined name.
      if (this.otherExtensions && t.getSchemaName() != null &&
          !this.getContext().rootPath.getChild(t.getSchemaName()).isDirectory()) {
          t.setTableName(new StringBuffer().append(t.getSchemaName())
                       .append('.').append(t.getTableName()).toString());
          t.setSchemaName(null);
      }
    // The version, block size and DB2K flag chosen in the constructor are used only when a table
    // is created.
    int result = DbfTableFile.createTable(createTable, this.getTableFile(t), cd,
                                   this.versionNumber, this.blockSize, this.db2k,
                                   getAccessMode(), this.getContext());
    ObjectList primaryStrings = null;
    // keyNums[0] holds the positions of primary-key columns in cd, and keyNums[1] holds those of
    // unique columns. Either may be null.
    if(keyNums!=null && keyNums[0]!=null) {
        primaryStrings = new ObjectList(keyNums[0].length);
        for(int c=0;c<keyNums[0].length;c++) {
            primaryStrings.add(((ColumnDefinition)cd.get(keyNums[0][c])).getColumnName());
        }
    }
    ObjectList uniqueStrings = null;
    if(keyNums!=null && keyNums[1]!=null) {
        uniqueStrings = new ObjectList(keyNums[1].length);
        for(int c=0;c<keyNums[1].length;c++) {
            uniqueStrings.add(((ColumnDefinition)cd.get(keyNums[1][c])).getColumnName());
        }
    }
    if (primaryStrings!=null || uniqueStrings!=null) {
      ObjectList names = new ObjectList(), keys = new ObjectList();
        if(primaryStrings!=null) {
            // All primary-key columns form one index. Columns ID and CODE give the name ID_CODE
            // and the key "ID"+"CODE" PRIMARY KEY.
            String name="", key="";
            for (int c = 0; c < primaryStrings.size(); c++) {
                if (c > 0) {
                    name += '_';
                    key += '+';
                }
                name += primaryStrings.get(c);
                key += "\"" + primaryStrings.get(c) + "\"";
            }
            names.add('"' + name + '"');
            keys.add(key + " PRIMARY KEY");
        }
        // Each unique column gets its own index, named after the column and marked UNIQUE.
        if(uniqueStrings!=null) {
            for (int c = 0; c < uniqueStrings.size(); c++) {
                names.add("\"" + uniqueStrings.get(c) + "\"");
                keys.add("\"" + uniqueStrings.get(c) + "\"" + " UNIQUE");
            }
        }
        if (keys.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE INDEX ");
            for (int i = 0; i < names.size(); i++) {
                if (i > 0)
                    sb.append(',');
                sb.append( (String) names.get(i));
            }
            // For a table T with a primary key on ID and a unique EMAIL, the statement becomes:
            // CREATE INDEX "ID_CODE","EMAIL" of "T" ON "T" ("ID"+"CODE" PRIMARY KEY,"EMAIL" UNIQUE
            // );
            sb.append(new StringBuffer().append(" of \"").append(t.getTableName()).append("\"").toString());
            sb.append(" ON ");
            String tTable = new StringBuffer().append("\"").append(t.getTableName()).append("\"").
                    toString();
            // The qualifier is the schema, the catalog, or catalog/schema joined with '/'. It is
            // quoted and put before the table name, giving for example "CAT/SCH"."T".
            String c = t.getSchemaName();
            if (t.getCatalogName() != null) {
                if (c == null)
                    c = t.getCatalogName();
                else
                    c = new StringBuffer().append(t.getCatalogName()).append('/').append(c).
                            toString();
            }
            if (c != null)
                tTable = new StringBuffer().append("\"").append(c).append("\".").append(
                        tTable).toString();

            sb.append(tTable);
            sb.append(" (");
            for (int i = 0; i < keys.size(); i++) {
                if (i > 0)
                    sb.append(',');
                sb.append( (String) keys.get(i));
            }
            sb.append(" );");

            // The statement is closed in finally, even when executeUpdate throws.
            Statement s = createStatement();
            try {
                result += s.executeUpdate(sb.toString());
            } finally {
                s.close();
            }
        }
    }
    return result;
  }

  /**
   * Hands the table's file to DbfTable.dropTable with the index extensions and the incremental
   * index type, and returns its count.
   */
  protected int reindexTable(boolean su,
                             Table t) throws SQLException {
    return DbfTable.dropTable(su,this.getTableFile(t),
                                      this.indexNames, this.incrementalIndexType,
                                      getAccessMode(), this.getContext());
  }

  /**
   * Hands the table's file to DbfTable.truncateTable with the same index settings, and returns its
   * count.
   */
  protected int packIndexes(boolean su,
                            Table t) throws SQLException {
    return DbfTable.truncateTable(su,this.getTableFile(t),
                                   this.indexNames,this.incrementalIndexType,
                                        getAccessMode(), this.getContext());
  }

  /**
   * Hands the table's file to DbfTable.packTable with the same index settings, and returns its
   * count.
   */
  protected int rebuildIndexes(boolean su,
                               Table t) throws
      SQLException {
    return DbfTable.packTable(su,this.getTableFile(t),
                               this.indexNames,this.incrementalIndexType,
                                    getAccessMode(), this.getContext());
  }

  /**
   * Hands the file, the index settings, the AlterSpec and the configured block size to
   * DbfTable.alterTable.
   */
  protected int sortRows(Table t,
                         AlterSpec comparator) throws
      SQLException {
    return DbfTable.alterTable(
          this.getTableFile(t),this.indexNames,this.incrementalIndexType,comparator,this.blockSize,
      getAccessMode(),this.getContext());
  }

  /**
   * Opens a cursor on the table so that DBFIndex can build the index through its indexer, using
   * the compaction, default type and suffix options from the constructor.
   */
  protected int createIndexFile(boolean rebuild,
                                  Table t,
                                  String file,
                                  boolean unique,
                                  IndexDefinition[] fields) throws SQLException {
    BaseCursor table = null;
    try {
      // The cursor is cast to DbfTable below, so it must have been created by createCursor.
      table = this.openCursor(3, t, 3, 0, false);
      return DBFIndex.createIndex(rebuild, ( (DbfTable)table).getIndexer(),table.getDescriptor(),
                                        this.compactedIndex,this.defaultIndexType,this.defaultIndexSuffix,
                                        this.indexNames,this.incrementalIndexType, file, unique, fields, getAccessMode(),
                                        this.getContext());
    } finally {
      // The cursor is released in finally, whether index creation returns or throws.
      CursorManager.release(table, -1);
    }
  }

    /**
     * Adds or changes a named index on the table's file through DbfTableFile.modifyIndex, with the
     * connection's index settings.
     */
    protected int updateIndex(boolean createIndex, Table t, String indexName, ObjectList keyNums)
        throws SQLException {
        int result = DbfTableFile.modifyIndex(this.getTableFile(t), createIndex, indexName, keyNums,
                                           this.indexNames, this.incrementalIndexType,getAccessMode(),getContext());
        return result;
    }

  /**
   * Rebuilds the named index files through an open cursor. The indexNames parameter hides the
   * field, so this.indexNames below is still the configured list of extensions.
   */
  protected int reindexFile(Table t,
                                        ObjectList indexNames) throws
      SQLException {
      BaseCursor table = null;
      try {
        table = this.openCursor(134, t,
              3, 0,
                                      false);
        return DBFIndex.reindexTable( ( (DbfTable)table).getIndexer(),table.getDescriptor(),
                                            indexNames, this.indexNames,this.incrementalIndexType,
                                            3,
                                        getAccessMode(),
                                        this.getContext());
      } catch (SQLException e) {
        // A failure is rethrown with code 393216 and a prefixed message, and the original
        // exception is chained as the next one so it can still be reached.
        SQLException ex = SQLState.SQLException(new StringBuffer().
            append("Failed to reindex file for ").append(e.getMessage()).toString(), 393216);
        ex.setNextException(e);
        throw ex;
      } finally {
        // Released in finally, as in createIndexFile.
        CursorManager.release(table, -1);
      }
    }

  /**
   * Refreshes the cursor's rows using the connection's index settings. The cursor must be a
   * DbfTable.
   */
  protected int refreshCursor(BaseCursor cursor) throws SQLException {
      return ((DbfTable)cursor).updateRows(this.indexNames,this.incrementalIndexType,
                                     this.getContext());
  }

  /**
   * Tells whether a path stands for a DBC database. A DBC file counts directly. A path that does
   * not exist counts when a DBC file of the same name exists beside it. Folders and other files do
   * not count.
   */
  private static final boolean isDbcDatabase(DBFDatabaseMetaData me, TablePath t, int c)
      throws SQLException {
    if (!t.isDirectory()) {
      // For a missing "sales" path, this checks for "sales.DBC" in the same folder.
      if (!t.isFile())
        return t.getSibling(t.getFileName(),"DBC").fileExists();
      else if ("DBC".equalsIgnoreCase(t.getExtension()))
        return true;

    }
    // Folders, and files with any other extension, are not databases.
    return false;
  }

}
