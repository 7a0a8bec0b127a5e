/*
 * Gives SQL access to DBF tables stored under a root location that is either local or reached
 * through a file-server client. The constructor turns connection options into ConnectionProperties
 * flags and into this class's fields. It may open a file-server client, set up catalogs, and load
 * variables from a memory file. Every table lookup goes through getTableFor and
 * openTableInDatabase, which read the shared tableExtensions and otherExtensions fields, fall back
 * to a dbc container and route local files through the client. Cursors, bulk loads, index builds
 * and reindexing hand the resolved file to DBFTable or DBFIndex.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Equality;
import com.dorlafen.global.SqlExceptions;
import com.dorlafen.global.DottedName;
import com.dorlafen.global.DoublyLinkedList;
import com.dorlafen.global.Bytes;
import com.dorlafen.global.CharsetUtil;
import com.dorlafen.msg.EventListener;
import com.valsalia.datetime.DateConverter;
import com.valsalia.query.TableReference;
import com.valsalia.storage.ConnectionProperties;
import com.valsalia.storage.FileFactory;
import com.valsalia.storage.FileServerClient;
import com.valsalia.storage.LocalFile;
import com.valsalia.storage.RandomReader;
import com.valsalia.storage.RemoteFile;
import com.valsalia.storage.VirtualFile;
import com.valsalia.sql.BaseCursor;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.IndexDef;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.MemoryVariable;
import com.valsalia.sql.SqlGenerator;
import com.valsalia.sql.Connection;
import com.valsalia.sql.TableHandle;
import com.valsalia.sql.Cursor;
import com.valsalia.sql.RecordConverter;
import com.valsalia.sql.ResourceUtil;
import com.valsalia.sql.Owner;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class DbfConnection
  extends BaseConnection
{
  protected static final byte LOCK_NONE = 1;
  protected static final byte LOCK_READ = 2;
  protected static final byte LOCK_WRITE = 3;
  protected static final byte LOCK_EXCLUSIVE = 4;
  protected static final byte LOCK_SHARED = 5;
  protected static final byte LOCK_RESERVED = 6;
  protected static final byte LOCK_PENDING = 7;
  protected static final String DBF_EXTENSION = "dbf";
  private static final String[] CONTAINER_EXTENSIONS = new String[]{"dbc"};
  
  /**
   * Extensions tried when a table name is resolved. The DefaultExtension option replaces this with
   * a single entry, and that entry is null when the option is empty or the text "null".
   */
  private String[] tableExtensions = new String[] { "dbf" };
  
  /**
   * When true, lookups accept files outside tableExtensions, and a catalog that is not a directory
   * under the root is folded into the table name. listTableNames sets it for the length of its
   * container query.
   */
  private boolean otherExtensions = false;
  
  /**
   * Set by the loadIndices option; a cursor loads indexes only when it is writable and this is
   * true.
   */
  private boolean loadIndices = true;
  
  /**
   * File-server client, created only for connect type 5 with a host set. While it is non-null, the
   * root and resolved local table files are wrapped in RemoteFile so their I/O goes through it. It
   * is closed by close() or when the constructor fails.
   */
  private FileServerClient memoFile = null;
  
  @Override
  protected String[] getTableExtensions()
  {
    return this.tableExtensions;
  }
  
  @Override
  protected String[] getContainerExtensions()
  {
    return CONTAINER_EXTENSIONS;
  }
  
  public DbfConnection(ConnectionProperties prop, EventListener dispatcher)
    throws SQLException
  {
    super(prop, dispatcher);
    // Without a properties object every option keeps its default, and no file-server client is
    // created.
    if (prop.properties != null)
    {
      String v = prop.getProperty("ODBCTrimBehavior");
      if ((v != null) && (v.equalsIgnoreCase("true"))) {
        prop.flags |= 0x2;
      }
      v = prop.getProperty("caseInsensitive");
      if ((v != null) && (v.equalsIgnoreCase("true"))) {
        prop.flags |= 0x8;
      }
      v = prop.getProperty("emptyDecimalAsZero");
      if ((v != null) && (v.equalsIgnoreCase("true"))) {
        prop.flags |= 0x10;
      }
      v = prop.getProperty("emptyStringAsNull");
      // The XOR runs only when bit 0x20 is already set, so an explicit "false" always clears it
      // and never sets it; the same holds for 0x40 below.
      if ((v != null) && (v.equalsIgnoreCase("false")) && ((prop.flags & 0x20) != 0)) {
        prop.flags ^= 0x20;
      }
      v = prop.getProperty("emptyDateAsNull");
      if ((v != null) && (v.equalsIgnoreCase("false")) && ((prop.flags & 0x40) != 0)) {
        prop.flags ^= 0x40;
      }
      prop.lockType = DBFTable.versionFromName(prop.getProperty("lockType"));
      
      setDeletesVisible(prop.getAliasedBoolean("deletesAreVisible", "DeletesAreVisible", false));
      
      prop.deletesAreBlank = prop.getBoolean("deletesAreBlank", false);
      String extension = prop.getProperty("DefaultExtension");
      if (extension != null)
      {
        // An empty value and the text "null" both end up as a single null extension, not as an
        // empty array.
        if ((extension.length() == 0) || (extension.equals("null"))) {
          extension = null;
        }
        this.tableExtensions = new String[] { extension };
      }
      this.otherExtensions = prop.getBoolean("OtherExtensions", false);
      
      extension = prop.getAliasedProperty("missingMemoFile", "MissingMemoFile");
      // Only "ignore" (mode 1) and "repair" (mode 2) are recognised; any other value leaves
      // missingMemoMode as it was.
      if (extension != null) {
        if (extension.equalsIgnoreCase("ignore")) {
          getConnectionProperties().missingMemoMode = 1;
        } else if (extension.equalsIgnoreCase("repair")) {
          getConnectionProperties().missingMemoMode = 2;
        }
      }
      this.loadIndices = prop.getBoolean("loadIndices", true);
      if ((prop.connectType == 5) && (prop.host != null)) {
        try
        {
          // Integer.parseInt throws NumberFormatException on a non-numeric port; only IOException
          // is wrapped below, with code 32768.
          this.memoFile = new FileServerClient(prop.host, Integer.parseInt(prop.port));
        }
        catch (IOException iOExcept)
        {
          throw SqlExceptions.wrap(iOExcept, 32768);
        }
      }
    }
    // Stays false until every setup step has passed, so the finally block can tell a failed
    // construction from a successful one.
    boolean initialized = false;
    try
    {
    initCatalogs(prop, CONTAINER_EXTENSIONS);
    // initCatalogs runs before the root is wrapped, so catalogs are set up against the unwrapped
    // root. Later lookups see the RemoteFile root.
    if ((this.memoFile != null) && ((prop.root instanceof LocalFile)))
    {
      prop.root = new RemoteFile((LocalFile) prop.root, this.memoFile);
    }
    if ((prop.properties != null) && (prop.properties.getProperty("memoryFile") != null))
    {
      String path = prop.properties.getProperty("memoryFile");
      if (path.length() > 0)
      {
        // The path is first resolved against the root and used as given only when that relative
        // form does not exist. For example, "vars.mem" under root /data is tried as /data/vars.mem
        // first.
        VirtualFile found = getConnectionProperties().root.resolve(path);
        VirtualFile file = found;
        if (!found.exists()) {
          file = FileFactory.open(path, prop);
        }
        if (!file.exists()) {
          throw SqlExceptions.create("memory file " + file + " doesn't exist.", 217353);
        }
        loadMemoryFile(this, file);
      }
    }
    initialized = true;
    }
    finally
    {
      // On any failure the client is closed and cleared, so a half-built connection does not keep
      // it open; an IOException from close is dropped so the original exception is the one that
      // propagates.
      if ((!initialized) && (this.memoFile != null))
      {
        try
        {
          this.memoFile.close();
        }
        catch (IOException e) {}
        this.memoFile = null;
      }
    }
  }
  
  @Override
  public void close()
    throws SQLException
  {
    // The isClosed check and the null reset below make a repeated close a no-op for the client.
    // The superclass is closed before the client.
    if (!isClosed()) {
      synchronized (this)
      {
        super.close();
        if (this.memoFile != null)
        {
          try
          {
            this.memoFile.close();
          }
          catch (IOException e) {}
          this.memoFile = null;
        }
      }
    }
  }
  
  @Override
  protected String getVersionString()
  {
    return "Version " + getMajorVersion() + '.' + getMinorVersion();
  }
  
  @Override
  protected ObjectList buildTypeInfo()
    throws SQLException
  {
    // Each row holds 18 values in the column order of DatabaseMetaData.getTypeInfo: name,
    // java.sql.Types code, precision, literal prefix and suffix, create params, nullable, case
    // sensitivity, searchability, unsigned, fixed precision-scale, auto-increment, local name,
    // minimum and maximum scale, and three trailing columns.
    ObjectList list = new ObjectList(14);
    
    list.add(new Object[] { "BIT", new Short((short)-7), Equality.toInteger(1), null, null, null, Equality.toInteger(1), Boolean.FALSE, new Short((short)2), null, Boolean.FALSE, null, "Logical ('L')", new Short((short)0), new Short((short)0), null, null, null });
    
    list.add(new Object[] { "BOOLEAN", new Short((short)16), Equality.toInteger(1), null, null, null, Equality.toInteger(1), Boolean.FALSE, new Short((short)2), null, Boolean.FALSE, null, "Logical ('L')", new Short((short)0), new Short((short)0), null, null, null });
    
    list.add(new Object[] { "BLOB", new Short((short)2004), Equality.toInteger(Integer.MAX_VALUE), null, null, null, Equality.toInteger(1), Boolean.TRUE, new Short((short)0), null, Boolean.FALSE, null, "General ('G')", null, null, null, null, null });
    
    list.add(new Object[] { "JAVA_OBJECT", new Short((short)2000), Equality.toInteger(Integer.MAX_VALUE), null, null, null, Equality.toInteger(1), Boolean.TRUE, new Short((short)0), null, Boolean.FALSE, null, "General ('G')", null, null, null, null, null });
    
    list.add(new Object[] { "CLOB", new Short((short)2005), Equality.toInteger(Integer.MAX_VALUE), "'", "'", null, Equality.toInteger(1), Boolean.TRUE, new Short((short)3), null, Boolean.FALSE, null, "Memo ('M')", null, null, null, null, null });
    
    list.add(new Object[] { "CHAR", new Short((short)1), Equality.toInteger(254), "'", "'", "max length", Equality.toInteger(1), Boolean.TRUE, new Short((short)3), null, Boolean.FALSE, null, "Character column with width n ('C')", null, null, null, null, null });
    
    list.add(new Object[] { "VARCHAR", new Short((short)12), Equality.toInteger(254), "'", "'", "max length", Equality.toInteger(1), Boolean.TRUE, new Short((short)3), null, Boolean.FALSE, null, "Character column with width n ('C')", null, null, null, null, null });
    
    list.add(new Object[] { "FLOAT", new Short((short)8), Equality.toInteger(15), null, null, null, Equality.toInteger(1), Boolean.FALSE, new Short((short)2), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "Double ('B')", null, null, null, null, null });
    
    list.add(new Object[] { "NUMERIC", new Short((short)2), Equality.toInteger(18), null, null, "precision,scale", Equality.toInteger(1), Boolean.FALSE, new Short((short)2), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "Numeric column of width n with d decimal places ('N')", new Short((short)0), new Short((short)18), null, null, null });
    
    list.add(new Object[] { "DECIMAL", new Short((short)3), Equality.toInteger(18), null, null, "precision,scale", Equality.toInteger(1), Boolean.FALSE, new Short((short)2), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "Floating numeric column of  width n with d decimal places ('F')", new Short((short)0), new Short((short)18), null, null, null });
    
    list.add(new Object[] { "OTHER (Currency)", new Short((short)1112), Equality.toInteger(15), null, null, null, Equality.toInteger(1), Boolean.FALSE, new Short((short)2), Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, "Currency ('Y')", new Short((short)4), new Short((short)4), null, null, null });
    
    list.add(new Object[] { "INTEGER", new Short((short)4), Equality.toInteger(10), null, null, null, Equality.toInteger(1), Boolean.FALSE, new Short((short)2), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "Integer ('I')", new Short((short)0), new Short((short)0), null, null, null });
    
    list.add(new Object[] { "DATE", new Short((short)91), Equality.toInteger(10), "{", "}", null, Equality.toInteger(1), Boolean.FALSE, new Short((short)2), null, Boolean.FALSE, null, "Date ('D')", null, null, null, null, null });
    
    list.add(new Object[] { "TIMESTAMP", new Short((short)93), Equality.toInteger(19), "{", "}", null, Equality.toInteger(1), Boolean.FALSE, new Short((short)2), null, Boolean.FALSE, null, "DateTime ('T')", new Short((short)0), new Short((short)0), null, null, null });
    
    list.add(new Object[] { "LONGVARBINARY", new Short((short)-4), Equality.toInteger(Integer.MAX_VALUE), null, null, null, Equality.toInteger(1), Boolean.TRUE, new Short((short)0), null, Boolean.FALSE, null, "Binary Large Object", null, null, null, null, null });
    
    list.add(new Object[] { "VARBINARY", new Short((short)-3), Equality.toInteger(254), "'", "'", "prefer length", Equality.toInteger(1), Boolean.TRUE, new Short((short)3), null, Boolean.FALSE, null, "Binary column of width n", null, null, null, null, null });
    
    list.add(new Object[] { "BINARY", new Short((short)-2), Equality.toInteger(254), "'", "'", "prefer length", Equality.toInteger(1), Boolean.TRUE, new Short((short)3), null, Boolean.FALSE, null, "Binary column of width n", null, null, null, null, null });
    
    list.add(new Object[] { "JSON", new Short((short)1132), Equality.toInteger(Integer.MAX_VALUE), null, null, null, Equality.toInteger(1), Boolean.TRUE, new Short((short)0), null, Boolean.FALSE, null, "Java Script Object Notation", null, null, null, null, null });
    
    list.add(new Object[] { "JSONB", new Short((short)1133), Equality.toInteger(Integer.MAX_VALUE), null, null, null, Equality.toInteger(1), Boolean.TRUE, new Short((short)0), null, Boolean.FALSE, null, "Binary Java Script Object Notation", null, null, null, null, null });
    
    list.add(new Object[] { "ARRAY", new Short((short)2003), Equality.toInteger(Integer.MAX_VALUE), null, null, null, Equality.toInteger(1), Boolean.TRUE, new Short((short)0), null, Boolean.FALSE, null, "ARRAY", null, null, null, null, null });
    
    list.add(new Object[] { "XML", new Short((short)2009), Equality.toInteger(Integer.MAX_VALUE), null, null, null, Equality.toInteger(1), Boolean.TRUE, new Short((short)0), null, Boolean.FALSE, null, "XML", null, null, null, null, null });
    
    return list;
  }
  
  @Override
  protected String[] listTableNames(VirtualFile cont)
    throws SQLException
  {
    // A null container yields null, and a directory is scanned for table files. Any other
    // container is a file queried as a table of objects.
    if (cont == null) {
      return null;
    }
    if (cont.isDirectory()) {
      return listDirectoryTables(cont);
    }
    ResultSet rs = null;
    Statement stat = null;
    try
    {
      String name = cont.getPath();
      // quote the container path so it can be used as a table name
      String qry_name;
      // For example, /data/shop.dbc becomes "/data/shop.dbc". A path that already contains a
      // double quote is wrapped in brackets instead.
      if (name.indexOf('"') < 0) {
        qry_name = '"' + name + '"';
      } else {
        qry_name = '[' + name + ']';
      }
      stat = createStatement();
      // Locking on the connection keeps the temporary catalog and otherExtensions changes from
      // being seen by other callers that synchronise on it. Both values are restored in the
      // finally block even if the query throws.
      synchronized (this)
      {
        boolean oldOtherProperties = this.otherExtensions;
        String cat = getCatalog();
        try
        {
          if (cat != null) {
            setCatalog(null);
          }
          if (!oldOtherProperties) {
            // The container has a dbc extension, not a table extension, so lookups must accept
            // other extensions for the query to open it as a table.
            this.otherExtensions = true;
          }
          rs = stat.executeQuery("SELECT OBJECTNAME,PROPERTY FROM " + qry_name + " where ObjectType='Table' and deleted()=false");
        }
        finally
        {
          if (cat != null) {
            setCatalog(cat);
          }
          if (!oldOtherProperties) {
            this.otherExtensions = false;
          }
        }
      }
      ObjectList list = new ObjectList();
      VirtualFile tab = null;
      while (rs.next())
      {
        name = rs.getString(1);
        // The OBJECTNAME column is tried first. If no file matches, the trimmed PROPERTY column is
        // tried, and rows matching neither are skipped.
        tab = BaseConnection.findTableFile(cont, name, getTableExtensions());
        if (!tab.exists())
        {
          name = rs.getString(2).trim();
          tab = BaseConnection.findTableFile(cont, name, getTableExtensions());
          if (!tab.exists()) {
            continue;
          }
        }
        list.add(tab.getBaseName());
      }
      String[] names = new String[list.size()];
      list.copyInto(names);
      
      return names;
    }
    catch (Exception e) {}finally
    {
      if (rs != null) {
        try
        {
          rs.close();
        }
        catch (Exception ignored) {}
      }
      if (stat != null) {
        try
        {
          stat.close();
        }
        catch (Exception ignored) {}
      }
    }
    // Reached only when the try block ends by an exception, so any failure in the query or the row
    // loop yields null.
    return null;
  }
  
  @Override
  protected VirtualFile resolveTable(TableReference sel)
    throws SQLException
  {
    if (sel.getCatalog() != null) {
      // With an explicit catalog, the reference is told which extensions to try, because the
      // catalog path alone does not fix them.
      sel.setExtensions(getTableExtensions());
    }
    VirtualFile tab = getTableFor(sel);
    if (tab.isFile()) {
      return tab;
    }
    if (tab.getParent() != null)
    {
      // When the exact file is missing, DBFTable is asked for another name in the same directory,
      // and that name is accepted only if it is a regular file. Otherwise error 212992 is thrown.
      String modified = DBFTable.findMatchingName(tab.getParent(), tab.getName(), getPageSize(), getConnectionProperties());
      if (modified != null)
      {
        VirtualFile modTab = tab.withName(modified);
        if (modTab.isFile())
        {
          tab = modTab;
          return tab;
        }
      }
    }
    throw SqlExceptions.create("Table " + tab + " doesn't exist.", 212992);
  }
  
  @Override
  protected Cursor createResultCursor(Owner owner, VirtualFile table, TableReference sel, int from, int max, boolean writable)
    throws SQLException
  {
    // Indexes are loaded only for writable cursors and only when the loadIndices option is on.
    return createTableCursor(owner, table, sel, from, max, writable && this.loadIndices, getPageSize(), getConnectionProperties());
  }
  
  protected static BaseCursor createTableCursor(Owner owner, VirtualFile table, TableReference sel, int from, int max, boolean loadIdx, int pageSize, ConnectionProperties prop)
    throws SQLException
  {
    // Opens the DBF file and wraps it in a cursor; the static form lets callers without a
    // connection instance pass the page size and properties themselves.
    return createCursor(owner, DBFTable.openTable(pageSize, table, from, prop), sel, from, pageSize, prop, max, loadIdx);
  }
  
  @Override
  protected BaseCursor createRecordCursor(Connection statement, TableReference sel, int from, int max, boolean writable)
    throws SQLException
  {
    // Applies the same writable-and-loadIndices rule as createResultCursor before handing off to
    // the base implementation.
    return super.createRecordCursor(statement, sel, from, max, (writable) && (this.loadIndices));
  }
  
  private static final VirtualFile openTableInDatabase(DbfConnection conn, VirtualFile container, TableReference sel, String[] validExts, boolean otherProperties, int pageSize)
    throws SQLException
  {
    // The first attempt uses the normal extensions; the dbc fallback below runs only when that
    // file does not exist.
    VirtualFile tab = BaseConnection.locateTable(conn, container, sel, validExts, otherProperties);
    if (!tab.exists())
    {
      // fall back to the table as registered in its database container (.dbc)
      VirtualFile dbc = tab.getContainer();
      if ((dbc != null) && (!dbc.isDirectory()))
      {
        // A container that does not exist and has another extension is retried with the dbc
        // extension. Only an existing dbc container is searched.
        if ((!dbc.exists()) && (!"dbc".equalsIgnoreCase(dbc.getExtension()))) {
          dbc = dbc.withNameAndExtension(dbc.getName(), "dbc");
        }
        if ((dbc.exists()) && ("dbc".equalsIgnoreCase(dbc.getExtension())))
        {
          tab = BaseConnection.findTableFile(dbc, tab.getName(), validExts);
          // The found file keeps a link to its dbc so later steps know which database container it
          // belongs to.
          tab.setContainer(dbc);
        }
      }
    }
    // This wrapping also applies to the fallback result, so every local table file reached through
    // a connection with a client does its I/O through that client.
    if ((conn.memoFile != null) && ((tab instanceof LocalFile))) {
      tab = new RemoteFile((LocalFile) tab, conn.memoFile);
    }
    return tab;
  }
  
  @Override
  protected int loadFromStream(boolean cursor, TableReference sel, InputStream st)
    throws SQLException
  {
    // With other extensions allowed, a name such as orders.txt can arrive split into catalog
    // "orders" and table "txt". When "orders" is not a directory under the root, the parts are
    // rejoined as table "orders.txt" with no catalog.
    if ((this.otherExtensions) && (sel.getCatalog() != null) && (!getConnectionProperties().root.resolve(sel.getCatalog()).isDirectory()))
    {
      sel.setName(sel.getCatalog() + '.' + sel.getName());
      sel.setCatalog(null);
    }
    VirtualFile table = getTableFor(sel);
    return DBFTable.createTableFromStream(cursor, table, st, getPageSize(), getConnectionProperties());
  }
  
  @Override
  protected int executeUpdateRows(boolean cursor, TableReference sel, ObjectList records, ObjectList[] keys)
    throws SQLException
  {
    if ((this.otherExtensions) && (sel.getCatalog() != null) && (!getConnectionProperties().root.resolve(sel.getCatalog()).isDirectory()))
    {
      sel.setName(sel.getCatalog() + '.' + sel.getName());
      sel.setCatalog(null);
    }
    // RecordConverter produces per-row flags that DBFTable.createTable takes alongside the rows
    // themselves.
    ObjectList rowFlags = RecordConverter.convert(records, null, null, true, getConnectionProperties());
    int count = DBFTable.createTable(cursor, getTableFor(sel), records, rowFlags, getPageSize(), getConnectionProperties());
    if (count > 0)
    {
      String sql;
      // Runs only when rows were written and SqlGenerator returns SQL for the key lists. That
      // statement's update count is added to the row count, and the statement is closed even if
      // the update throws.
      if ((sql = SqlGenerator.buildSql(sel, keys)) != null)
      {
        Statement stmt = createStatement();
        try
        {
          count += stmt.executeUpdate(sql);
        }
        finally
        {
          stmt.close();
        }
      }
    }
    return count;
  }
  
  @Override
  protected long countRecords(boolean cursor, TableReference sel)
    throws SQLException
  {
    // The returned count is whatever DBFTable.truncate reports for the resolved file.
    return DBFTable.truncate(cursor, getTableFor(sel), getPageSize(), getConnectionProperties());
  }
  
  @Override
  protected long countValidRecords(boolean cursor, TableReference sel)
    throws SQLException
  {
    // The returned count is whatever DBFTable.packTable reports for the resolved file.
    return DBFTable.packTable(cursor, getTableFor(sel), getPageSize(), getConnectionProperties());
  }
  
  @Override
  protected int createIndex(boolean cursor, TableReference sel, String expression, boolean ascending, IndexDef[] indexDefs)
    throws SQLException
  {
    TableHandle ts = null;
    int pageSize = 3;
    try
    {
      // The pageSize of 3 is passed both to openTableCursor and to DBFIndex.createIndex,
      // separately from the connection's getPageSize().
      ts = openTableCursor(5, sel, pageSize, 0, false);
      // Yields 1 when DBFIndex returns an index object and 0 when it returns null. The cursor is
      // released in the finally block whatever the outcome.
      return DBFIndex.createIndex(cursor, (DBFTable)((BaseCursor) ts).getTable(), ts.getName(), expression, ascending, indexDefs, pageSize, getPageSize(), getConnectionProperties()) == null ? 0 : 1;
    }
    finally
    {
      ResourceUtil.release(ts, -1);
    }
  }
  
  @Override
  protected int updateIndex(boolean cursor, TableReference sel, String expr, ObjectList indexDefs)
    throws SQLException
  {
    // Both dropping and changing indexes go through DBFTable.dropIndexes with the expression and
    // definitions given.
    return DBFTable.dropIndexes(getTableFor(sel), cursor, expr, indexDefs, getPageSize(), getConnectionProperties());
  }
  
  @Override
  protected int reindexFile(TableReference sel, ObjectList indexes)
    throws SQLException
  {
    TableHandle ts = null;
    try
    {
      int pageSize = 3;
      ts = openTableCursor(117, sel, pageSize, 0, false);
      
      DBFTable table = (DBFTable)((BaseCursor) ts).getTable();
      
      String tableName = ts.getName();
      int newIndex = table.reindex(tableName, indexes, pageSize, getConnectionProperties());
      return newIndex;
    }
    catch (SQLException e)
    {
      // Prefixes the failure text while keeping the original exception in the chain; the cursor is
      // still released by the finally block.
      throw SqlExceptions.chain("Failed to reindex file for " + e.getMessage(), e);
    }
    finally
    {
      ResourceUtil.release(ts, -1);
    }
  }
  
  private static final void loadMemoryFile(DbfConnection conn, VirtualFile memoryFile)
    throws SQLException
  {
    RandomReader reader = null;
    try
    {
      ConnectionProperties prop = conn.getConnectionProperties();
      reader = FileFactory.openReader(memoryFile, 6, 4096, prop);
      
      // each entry is a 32-byte header followed by its value
      byte[] b = new byte[32];
      // Grows to the largest value size met and is reused for every entry, so only the first size
      // bytes are valid each time.
      byte[] data = new byte[64];
      // open arrays still being filled: { remaining element count, element array }
      DoublyLinkedList stack = new DoublyLinkedList();
      int size;
      int type;
      String name;
      Object value;
      int pos = 0;
      int read;
      for (;;)
      {
        if ((read = reader.read(pos, b)) < b.length)
        {
          // a single 0x1A byte marks the end of the file
          if ((read == 1) && (b[0] == 26)) {
            return;
          }
          throw SqlExceptions.create("An invalid memory file", 139264);
        }
        pos += b.length;
        // The entry name comes from the first 11 header bytes and is decoded with the connection
        // charset.
        name = CharsetUtil.decode(ArrayUtil.bytesToString(b, 0, 11, (byte) 0), prop.charset);
        // The low seven bits of header byte 11 select the entry type. Character and type-1114
        // entries read a two-byte length from the header at offsets 16 and 12; the other types
        // have a fixed size.
        switch (b[11] & 0x7F)
        {
        case 65: 
          type = 2003;
          size = 4;
          break;
        case 67: 
          type = 12;
          size = Bytes.readInt(b, 16, 2);
          break;
        case 68: 
          type = 91;
          size = 8;
          break;
        case 72: 
          type = 1114;
          size = Bytes.readInt(b, 12, 2);
          break;
        case 76: 
          type = 16;
          size = 1;
          break;
        case 78: 
          type = 8;
          size = 8;
          break;
        case 83: 
          type = 1114;
          size = 4001;
          break;
        default: 
          throw SqlExceptions.create("An unknown data type in memory file", 40960);
        }
        if (data.length < size) {
          data = new byte[size];
        }
        // A short read means the file ends inside a value, which is reported as an invalid file.
        if (reader.readRange(pos, data, 0, size) < size) {
          throw SqlExceptions.create("An invalid memory file", 139264);
        }
        pos += size;
        value = null;
        switch (type)
        {
        case 8: 
          value = Equality.toDouble(Bytes.readLong(data, 0, 8));
          break;
        case 12: 
          value = CharsetUtil.decode(ArrayUtil.bytesToString(data, 0, size, (byte) 0), prop.charset);
          break;
        case 16: 
          value = data[0] == 0 ? Boolean.FALSE : Boolean.TRUE;
          break;
        case 91: 
        {
          double d = Double.longBitsToDouble(Bytes.readLong(data, 0, 8));
          // Values of 1.0E100 or more leave the date null, so a huge stored number stands for an
          // empty date.
          if (d < 1.0E100D) {
            value = DateConverter.toDate((long)d);
          }
          break;
        }
        case 1114: 
          value = ArrayUtil.copyRange(data, 0, size);
          break;
        case 2003: 
        {
          int count = Bytes.readInt(data, 0, 4);
          // every element needs at least its header, so the file must hold that many bytes
          if ((count < 0) || ((long) pos + (long) count * b.length > Integer.MAX_VALUE)) {
            throw SqlExceptions.create("An invalid memory file", 139264);
          }
          if (count > 0)
          {
            byte[] probe = new byte[1];
            if (reader.read(pos + count * b.length - 1, probe) < 1) {
              throw SqlExceptions.create("An invalid memory file", 139264);
            }
          }
          value = new Object[count];
          // An empty array is defined at once and never pushed, so it never waits for elements.
          if (count > 0) {
            stack.addFirst(new Object[] { new Integer(count), value });
          }
          break;
        }
        default: 
          break;
        }
        // Non-array entries fill the newest open array from the front. With length 3 and 3 left,
        // the value goes to index 0 and then index 1, and the array is popped when left reaches 0.
        // Array entries themselves are always defined as variables by name.
        if ((stack.size() > 0) && (type != 2003))
        {
          Object[] entry = (Object[])stack.getAt(0);
          
          int left = ((Integer)entry[0]).intValue();
          Object[] array = (Object[])entry[1];
          array[(array.length - left)] = value;
          if (--left == 0) {
            stack.removeFirst();
          } else {
            entry[0] = new Integer(left);
          }
        }
        else
        {
          conn.defineVariable(new MemoryVariable(new DottedName(name), type, value));
        }
      }
    }
    finally
    {
      if (reader != null) {
        reader.close();
      }
    }
  }
  
  @Override
  protected VirtualFile getTableFor(TableReference sel)
    throws SQLException
  {
    // Every lookup reads the current tableExtensions and otherExtensions, so listTableNames'
    // temporary switch affects lookups made during its query.
    return openTableInDatabase(this, getConnectionProperties().root, sel, getTableExtensions(), this.otherExtensions, getPageSize());
  }
  
  @Override
  protected AbstractTable openIndexedTable(VirtualFile table, int mode)
    throws SQLException
  {
    // The mode is passed through unchanged, and the connection's page size and properties are
    // supplied.
    return DBFTable.openTable(getPageSize(), table, mode, getConnectionProperties());
  }
}
