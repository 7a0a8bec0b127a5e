/*
 * Exposes XML documents as SQL tables by mapping catalog, metadata and row operations onto the
 * document files the connection resolves. Each file operation follows the same sequence: resolve
 * the table's ArchiveNode with resolveFile, open it through openDatabaseFile in a numeric open
 * mode, work on the XmlTableHandle and the FunctionTable it finds for the table name, call
 * commitChanges, and always call releaseFile in a finally block with the same mode and the
 * connection's delayedCloseMillis. The drop and alter paths also delete the whole file once its
 * root node is left empty. The file-extension list built in the constructor is shared state,
 * returned as the schema filter.
 */
package com.valsalia.sql;

import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.BaseOpenFile;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.msg.MessageListener;
import com.valsalia.xml.QName2;
import com.valsalia.xml.xpath.FunctionTable;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.XPathUtils;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class XmlTableManager extends BaseConnection {
   /**
    * Hands back the merged extension array from the constructor, so the filter includes any
    * otherExtension entries.
    */
   @Override
  protected String[] getSchemaFilter() {
    return extensions;
  }

  /**
   * Set only in the constructor and never changed afterwards, so every later getSchemaFilter call
   * sees the same array.
   */
  private String[] extensions;

  /** The context the connection's table paths are read in (case, depth and lists), as its documents resolve them. */
  protected abstract com.valsalia.xml.xpath.EvalContext getEvalContext();

  /**
   * Extensions from the otherExtension property are added to the ones the caller passed in.
   */
  public XmlTableManager(ConnectionSettings settings, MessageListener listener, String[] extensionsxx) throws SQLException {
    super(settings, listener);
    extensions = extensionsxx;
    // Without properties, or without the otherExtension key, the caller's array is kept as it is.
    if (settings.properties != null) {
      String sads = settings.properties.getProperty("otherExtension");
      if (sads != null) {
        // The comma-split entries come first and the passed extensions are appended after them.
        // For example, "json,txt" with {"xml"} gives {"json","txt","xml"}, and that array then
        // replaces the field.
        ObjectArrayList extlist = DateUtil.splitToList(sads, ',');
        extlist.addArray(extensions);
        extensions = new String[extlist.size()];
        extlist.fillArray(extensions);
      }
    }
  }

  @Override
  protected String getProductName() {
    // The version text is built from the maximum precision and scale. For example, 3 and 2 give
    // "Version 3.2 For Evaluation Purpose".
    return "Version " + getMaxPrecision() + "." + getMaxScale() + " For Evaluation Purpose";
  }

  @Override
  protected void collectMetaChildren(ObjectArrayList list, ArchiveNode fv, String tableName, String[] tableType) throws SQLException {
    // A null tableType means no filter. Otherwise the file is listed only when "TABLE" appears in
    // the type array, compared without regard to case.
    if (tableType == null || ArrayUtil.indexOfStringIgnoreCase(tableType, "TABLE") >= 0) {
      XmlTableHandle of = null;
      // With useFileNameAsTableName set, the file's base name is matched without opening the file.
      // Otherwise the document is opened and its root element name is used as the table name.
      if (getScanOptions().useFileNameAsTableName) {
        if (matchesPattern(fv.getBaseName(), tableName)) {
          list.append(fv.getBaseName());
        }
      } else {
        int openMode = 6;

        try {
          of = (XmlTableHandle) openDatabaseFile(fv, openMode);
          if (matchesPattern(of.getRootNode().getNodeName(), tableName)) {
            list.append(of.getRootNode().getNodeName());
          }
        } catch (SQLException ignored) {
        } finally {
          releaseFile(of, openMode, this.getConnectionProperties().delayedCloseMillis);
        }
      }
    }

  }

  @Override
  protected ObjectArrayList getTypeInfo() throws SQLException {
    // Each row holds 18 values in the column order of JDBC's type-info result: type name,
    // java.sql.Types code, precision, literal prefix and suffix, create params, nullability, case
    // sensitivity, searchability, unsigned, fixed scale, auto-increment, local name, minimum and
    // maximum scale, then three trailing nulls. For example, CHAR is code 1 with precision 254 and
    // quote delimiters.
    ObjectArrayList r = new ObjectArrayList(14);
    r.append(new Object[] { "BIT", new Short((short) -7), ValueConverter.boxInt(1), null,
        null, null, ValueConverter.boxInt(1), Boolean.FALSE,
        new Short((short) 2), null, Boolean.FALSE,
        null, "Bit", new Short((short) 0), new Short((short) 0),
        null, null, null });
    r.append(new Object[] { "BOOLEAN", new Short((short) 16), ValueConverter.boxInt(1), null,
        null, null, ValueConverter.boxInt(1), Boolean.FALSE,
        new Short((short) 2), null, Boolean.FALSE,
        null, "Boolean", new Short((short) 0), new Short((short) 0),
        null, null, null });
    r.append(new Object[] { "BLOB", new Short((short) 2004),
        ValueConverter.boxInt(Integer.MAX_VALUE), null, null, null, ValueConverter.boxInt(1),
        Boolean.TRUE, new Short((short) 0), null,
        Boolean.FALSE, null, "Blob", null, null,
        null, null, null });
    r.append(new Object[] { "JAVA_OBJECT", new Short((short) 2000),
        ValueConverter.boxInt(Integer.MAX_VALUE), null, null, null, ValueConverter.boxInt(1),
        Boolean.TRUE, new Short((short) 0), null,
        Boolean.FALSE, null, "JAVA_OBJECT", null, null,
        null, null, null });
    r.append(new Object[] { "CLOB", new Short((short) 2005),
        ValueConverter.boxInt(Integer.MAX_VALUE), "'", "'",
        null, ValueConverter.boxInt(1), Boolean.TRUE,
        new Short((short) 3), null, Boolean.FALSE,
        null, "Clob", null, null,
        null, null, null });
    r.append(new Object[] { "CHAR", new Short((short) 1),
        ValueConverter.boxInt(254), "'", "'",
        "max length", ValueConverter.boxInt(1), Boolean.TRUE,
        new Short((short) 3), null, Boolean.FALSE,
        null, "Character column with width n", null, null,
        null, null, null });
    r.append(new Object[] { "VARCHAR", new Short((short) 12),
        ValueConverter.boxInt(254), "'", "'",
        "max length", ValueConverter.boxInt(1), Boolean.TRUE,
        new Short((short) 3), null, Boolean.FALSE,
        null, "Character column with width n", null, null,
        null, null, null });
    r.append(new Object[] { "FLOAT", new Short((short) 8),
        ValueConverter.boxInt(15), null, null,
        null, ValueConverter.boxInt(1), Boolean.FALSE,
        new Short((short) 2), Boolean.FALSE, Boolean.FALSE,
        Boolean.FALSE, "Double", null, null,
        null, null, null });
    r.append(new Object[] { "NUMERIC", new Short((short) 2),
        ValueConverter.boxInt(18), null, null,
        "precision,scale", ValueConverter.boxInt(1), Boolean.FALSE,
        new Short((short) 2), Boolean.FALSE, Boolean.FALSE,
        Boolean.FALSE, "Numeric column of width n with d decimal places", new Short((short) 0), new Short((short) 18),
        null, null, null });
    r.append(new Object[] { "DECIMAL", new Short((short) 3),
        ValueConverter.boxInt(18), null, null,
        "precision,scale", ValueConverter.boxInt(1), Boolean.FALSE,
        new Short((short) 2), Boolean.FALSE, Boolean.FALSE,
        Boolean.FALSE, "Floating numeric column of  width n with d decimal places", new Short((short) 0), new Short((short) 18),
        null, null, null });
    r.append(new Object[] { "OTHER (Currency)", new Short((short) 1112),
        ValueConverter.boxInt(15), null, null,
        null, ValueConverter.boxInt(1), Boolean.FALSE,
        new Short((short) 2), Boolean.FALSE, Boolean.TRUE,
        Boolean.FALSE, "Currency", new Short((short) 4), new Short((short) 4),
        null, null, null });
    r.append(new Object[] { "INTEGER", new Short((short) 4),
        ValueConverter.boxInt(10), null, null,
        null, ValueConverter.boxInt(1), Boolean.FALSE,
        new Short((short) 2), Boolean.FALSE, Boolean.FALSE,
        Boolean.FALSE, "Integer", new Short((short) 0), new Short((short) 0),
        null, null, null });
    // Date and timestamp literals use braces as their prefix and suffix, unlike the character and
    // binary types, which use single quotes.
    r.append(new Object[] { "DATE", new Short((short) 91),
        ValueConverter.boxInt(10), "{", "}",
        null, ValueConverter.boxInt(1), Boolean.FALSE,
        new Short((short) 2), null, Boolean.FALSE,
        null, "Date", null, null,
        null, null, null });
    r.append(new Object[] { "TIMESTAMP", new Short((short) 93),
        ValueConverter.boxInt(19), "{", "}",
        null, ValueConverter.boxInt(1), Boolean.FALSE,
        new Short((short) 2), null, Boolean.FALSE,
        null, "Timestamp", new Short((short) 0), new Short((short) 0),
        null, null, null });
    r.append(new Object[] { "LONGVARBINARY", new Short((short) -4),
        ValueConverter.boxInt(Integer.MAX_VALUE), null, null,
        null, ValueConverter.boxInt(1), Boolean.TRUE,
        new Short((short) 0), null, Boolean.FALSE,
        null, "Binary Large Object", null, null,
        null, null, null });
    r.append(new Object[] { "VARBINARY", new Short((short) -3),
        ValueConverter.boxInt(254), "'", "'",
        "prefer length", ValueConverter.boxInt(1), Boolean.TRUE,
        new Short((short) 3), null, Boolean.FALSE,
        null, "Binary column of width n", null, null,
        null, null, null });
    r.append(new Object[] { "BINARY", new Short((short) -2),
        ValueConverter.boxInt(254), "'", "'",
        "prefer length", ValueConverter.boxInt(1), Boolean.TRUE,
        new Short((short) 3), null, Boolean.FALSE,
        null, "Binary column of width n", null, null,
        null, null, null });
    r.append(new Object[] { "OTHER (OLE,n)", new Short((short) 1114),
        ValueConverter.boxInt(15), null, null,
        null, ValueConverter.boxInt(1), Boolean.FALSE,
        new Short((short) 2), Boolean.FALSE, Boolean.TRUE,
        Boolean.FALSE, "OLE", new Short((short) 4), new Short((short) 4),
        null, null, null });
    r.append(new Object[]{"JSON", new Short((short) 1132),
    ValueConverter.boxInt(Integer.MAX_VALUE), null, null,
        null, ValueConverter.boxInt(1), Boolean.TRUE,
        new Short((short) 0), null, Boolean.FALSE,
        null, "Java Script Object Notation", null, null,
        null, null, null });
    r.append(new Object[]{"JSONB", new Short((short) 1133),
    ValueConverter.boxInt(Integer.MAX_VALUE), null, null,
        null, ValueConverter.boxInt(1), Boolean.TRUE,
        new Short((short) 0), null, Boolean.FALSE,
        null, "Binary Java Script Object Notation", null, null,
        null, null, null });
    r.append(new Object[]{"ARRAY", new Short((short) 2003),
    ValueConverter.boxInt(Integer.MAX_VALUE), null, null,
        null, ValueConverter.boxInt(1), Boolean.TRUE,
        new Short((short) 0), null, Boolean.FALSE,
        null, "ARRAY", null, null,
        null, null, null });
    r.append(new Object[]{"XML", new Short((short) 2009),
    ValueConverter.boxInt(Integer.MAX_VALUE), null, null,
        null, ValueConverter.boxInt(1), Boolean.TRUE,
        new Short((short) 0), null, Boolean.FALSE,
        null, "XML", null, null,
        null, null, null });
    return r;
  }

  @Override
  protected BaseTable openCursorFor(LockManager jn, ArchiveNode fv, QualifiedName tn, int cursorType, int faceid, boolean writable) throws SQLException {
    // The table handle is opened first and then wrapped by openAsyncTable with the caller's lock
    // manager, face id and writable flag.
    AbstractTable2 jh = (AbstractTable2) openTableHandle(fv, tn, cursorType);
    return this.openAsyncTable(jn, jh, tn, cursorType, faceid, writable);
  }

  @Override
  protected int updateWithResults(boolean allTable, QualifiedName tn, ObjectArrayList edited, ObjectArrayList[] inserted) throws SQLException {
    XmlTableHandle of = null;
    final int openMode = 3;
    try {
      // The second argument, false, is passed to resolveFile here. When the node comes back
      // unresolved, findMetaMatch is run with metaOptions before the file is opened.
      ArchiveNode fv = this.resolveFile(tn, false);
      if (!fv.isResolved()) {
        this.findMetaMatch(fv, null, metaOptions);
      }
      of = (XmlTableHandle) this.openDatabaseFile(fv, openMode);
      // The XmlTableHandle applies the edited and inserted rows itself and gets this connection's
      // properties. Its count is returned after the finally block has released the file.
      return of.applyUpdates(allTable, tn, edited, inserted, this.getConnectionProperties(), this);
    } finally {
      this.releaseFile(of, openMode, getConnectionProperties().delayedCloseMillis);
    }
  }

  @Override
  protected int createTableFromStream(boolean ifNotExists, QualifiedName tn, InputStream ins) throws SQLException {
    // Creating a table from a stream always fails with an SQLException, whatever the arguments
    // are.
    throw SqlErrors.create("Now HXTT XML doesn't support creat table from inputstream.", 40960);
  }

  @Override
  protected int dropTable(boolean ifExists, QualifiedName fullName) throws SQLException {
    XmlTableHandle xh = null;
    ArchiveNode fv = null;
    int table_dropped = 0;
    int openMode = 3;
    try {
      // resolveFile is told to insist on the file only when ifExists is false. With IF EXISTS and
      // no file, 0 is returned at once, and the finally block then skips the deletion because
      // nothing was dropped.
      fv = this.resolveFile(fullName, ! ifExists);
      if (ifExists && !fv.exists()) {
        return table_dropped;
      }
      xh = (XmlTableHandle) this.openDatabaseFile(fv, openMode);
      table_dropped = dropTableInternal(xh, ifExists, fullName);
    } finally {
      int delay = getConnectionProperties().delayedCloseMillis;
      boolean reopen = false;
      try {
        // Checking table_dropped first keeps xh from being dereferenced when opening the file
        // threw, because the count is still 0 in that case.
        if (table_dropped > 0 && xh.getRootNode().isEmpty()) {
          // 文件已空: 切换打开模式后释放, 再删除文件
          xh.switchMode(openMode, 1);
          // openMode is reassigned so that releaseFile in the inner finally uses the mode the
          // handle was switched to, together with a delay of -1.
          openMode = 1;
          delay = - 1;
          reopen = true;
          xh.applyMode(openMode);
        }
      } finally {
        this.releaseFile(xh, openMode, delay);
        // The file is deleted only after releaseFile has run on the handle, and only when the
        // emptied-root branch above was taken.
        if (reopen) {
          xh = null;
          fv.delete();
        }
      }
    }
    return table_dropped;
  }

  private int dropTableInternal(XmlTableHandle xn, boolean ifExists, QualifiedName fullName) throws SQLException {
    // A missing table node either yields 0 under IF EXISTS or raises an error naming the table.
    FunctionTable table = xn.findTable(fullName.getName(), this.getScanOptions());
    if (table.getNode() == null) {
      if (ifExists) {
        return 0;
      }
      throw SqlErrors.create("Failed to drop table " + fullName +
                          " because it doesn't exists.", 212992);
    }
    AbstractTable2 jh = (AbstractTable2) openTableHandle(xn.getFile(), fullName, 1);
    // When a handle for the table is open, acquireRange(1, -1) is called on it before the node is
    // removed.
    if (jh != null) {
      jh.acquireRange(1, - 1);
      jh = null;
    }
    // The root element is kept and only its children are cleared, so the document stays well
    // formed. A nested table is removed through an XPath step on its parent.
    if (table.getNode() == xn.getRootNode()) {
      // 最顶层自己，不需要删除
      xn.getRootNode().removeAllChildren();
    } else {
      XPathUtils.modify(xn.getRootNode(), new LocationStep(table.path), table.parent, 1);
    }
    // The edit is written back before 1 is returned. The caller then checks whether the root
    // became empty.
    xn.commitChanges();
    return 1;
  }

  @Override
  protected int executeCatalogUpdate(boolean ifExists, QualifiedName fullName, IntKeyHashMap changes) throws SQLException {
    XmlTableHandle xh = null;
    ArchiveNode fv = null;
    int changed = 0;
    int openMode = 3;
    try {
      // resolveFile is always told to insist on the file here, so ifExists only affects the
      // missing-table check inside alterTableInternal.
      fv = this.resolveFile(fullName, true);
      xh = (XmlTableHandle) this.openDatabaseFile(fv, openMode);
      changed = alterTableInternal(xh, ifExists, fullName, changes);
    } finally {
      int delay = getConnectionProperties().delayedCloseMillis;
      boolean reopen = false;
      try {
        // This works like dropTable: if something changed and the root is now empty, the mode is
        // switched, the file is released with a delay of -1, and the file is then deleted.
        if (changed > 0 && xh.getRootNode().isEmpty()) {
          // 文件已空: 切换打开模式后释放, 再删除文件
          xh.switchMode(openMode, 1);
          openMode = 1;
          delay = - 1;
          reopen = true;
          xh.applyMode(openMode);
        }
      } finally {
        this.releaseFile(xh, openMode, delay);
        if (reopen) {
          xh = null;
          fv.delete();
        }
      }
    }
    return changed;
  }

  private int alterTableInternal(XmlTableHandle xn, boolean ifExists, QualifiedName fullName, IntKeyHashMap changes) throws SQLException {
    AbstractTable2 table = null;
    int rc;
    try {
      table = (AbstractTable2) openTableHandle(xn.getFile(), fullName, 1);
      if (table == null) {
        if (ifExists) {
          return 0;
        }
        throw SqlErrors.create(
            "Failed to alter table " + fullName + " because it doesn't exist.", 212992);
      }
      // modifyTable applies the whole change map. A rename, stored under key 15, is handled
      // separately below.
      rc = table.modifyTable(changes, this);
      // 重命名表
      ObjectArrayList names = (ObjectArrayList) changes.get(15);
      if (names != null) {
        // Only the last name in the rename list is used. For example, a list ["a","b"] renames the
        // table to "b".
        String newName = (String) names.get3(names.size() - 1);
        // Renaming onto a table name that already exists in the same document is refused before
        // the element name is changed.
        if (xn.findTable(newName, getScanOptions()).getNode() != null) {
          throw SqlErrors.create("Failed to rename table " + fullName + " to an existent table " + newName + ".", 245760);
        }
        ((AbstractTable2) table).xpathTable.getNode().setName(new QName2(newName));
        rc = 1; // true
      }
    } finally {
      // acquireRange runs on the table handle even when modifyTable or the rename check throws.
      // commitChanges is reached only on success.
      if (table != null) {
        table.acquireRange(1, - 1);
        table = null;
      }
    }
    xn.commitChanges();
    return rc;
  }

  @Override
  protected int alterTableColumns(boolean ifNotExists, QualifiedName fullName, String afterField, boolean add, ColumnDef[] columns) throws SQLException {
    return 0;
  }

  @Override
  protected int updateRows(boolean ifNotExist, QualifiedName tn, String where, ObjectArrayList fieldNamesAndValues) throws SQLException {
    return 0;
  } // end updateRows


  @Override
  protected int deleteRows(QualifiedName tn, ObjectArrayList a) throws SQLException {
    return 0;
  } // end deleteRows

  @Override
  protected long getRowCount(boolean ifExists, QualifiedName tn) throws SQLException {
    XmlTableHandle xh = null;
    int openMode = 3;
    try {
      // The named table's records are cleared through truncateTableInternal. This returns 1 when
      // the table was found and 0 under IF EXISTS when it was not; no rows are counted.
      xh = (XmlTableHandle) this.openDatabaseFile(this.resolveFile(tn, true), openMode);
      return truncateTableInternal(xh, ifExists, tn);
    } finally {
      this.releaseFile(xh, openMode, getConnectionProperties().delayedCloseMillis);
    }
  }

  private int truncateTableInternal(XmlTableHandle xn, boolean ifExists, QualifiedName fullName) throws SQLException {
    FunctionTable table = xn.findTable(fullName.getName(), this.getScanOptions());
    if (table.getNode() == null) {
      if (ifExists) {
        return 0;
      }
      throw SqlErrors.create("Failed to truncate table " + fullName +
                          " because it doesn't exists.", 212992);
    }
    AbstractTable2 jh = (AbstractTable2) openTableHandle(xn.getFile(), fullName, 1);
    FunctionTable xpathTable = jh.xpathTable;
    // After the records are cleared, the handle's content is also cleared if no first record is
    // left and the root element is not part of the table.
    xpathTable.clear();
    if (xpathTable.getFirstRecord() == null && !xpathTable.rootIncluded) {
      jh.clearContent();
    }
    if (jh != null) {
      jh.acquireRange(1, - 1);
      jh = null;
    }
    // The cleared document is committed while the file is still open in mode 3, and the caller's
    // finally block then releases it.
    xn.commitChanges();
    return 1;
  }


  @Override
  protected long getFileSize(boolean ifExists, QualifiedName tn) throws SQLException {
    return 0;
  }

  @Override
  protected void unsupportedOperation(int connsqlfilebid, BaseOpenFile av, ArchiveNode pfrom, ArchiveNode pto) throws SQLException {
    // The open handle's location is moved to the destination node pto.
    XmlTableHandle xh = (XmlTableHandle) av;
    xh.location.moveTo(pto);
  }


}
