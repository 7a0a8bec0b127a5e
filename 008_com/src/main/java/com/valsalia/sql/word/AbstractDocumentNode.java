/*
 * Represents a word-processing document as a tree node, with its direct children plus eight
 * per-type node lists that are created on first use. It offers a flat view over them, plus a
 * 1-based row view, for SQL-style append, fill, clear and delete actions. Changes go through
 * operate, normally via operateOn or applyToAll, which take the subclass's per-type lock and set
 * the dirty flag when something changed. Storage state is the file, an optional stream and the
 * opened/dirty flags: open creates the stream and calls onOpen, setFile and reopenFile hand a
 * stream on the target to attachStream, and close releases it. Static helpers read column values
 * from row filters, column lists or JSON objects by code or name.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveEntry;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.StorageFactory;
import com.dorlafen.sql.Column;
import com.dorlafen.json.AbstractJsonNode;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonObject;
import com.valsalia.sql.SourceColumn;
import com.valsalia.sql.SqlType;
import com.valsalia.sql.WritableTable;

import java.sql.SQLException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

public abstract class AbstractDocumentNode extends ChildContainer
{
  /**
   * Looked up once in the constructor; while null, checkPassword accepts any context.
   */
  private String password;
  ConnectionSettings options;
  protected ArchiveNode file;
  /**
   * Set by operateOn and applyToAll when an action reports a change; cleared by reopenFile and
   * setFile.
   */
  private boolean dirty = false;
  protected boolean opened = false;
  protected transient AbstractLobStream stream;
  /**
   * Indexed by the slot that CellPosition.typeOf returns and filled lazily in getNodeList; the
   * array also serves as the monitor for list creation and for list mutation in operate.
   */
  private ObjectArrayList[] nodeLists = new ObjectArrayList[8];


  //----------------------------------Evaluate/Operate--------------------------------

  @Override
  public int countAll()
  {
    // Only lists 2 through 7 are added to the children, which is the same range and order that
    // getNode and deleteAt walk.
    int count = getChildCount();
    for (int i = 2; i <= 7; i++)
      count += countOf(i);
    return count;
  }

  /**
   * Flat 0-based index: children first, then lists 2..7. With 3 children and 2 items in list 2,
   * index 4 becomes 1 after the children, giving item 1 of list 2; past every list it returns
   * null.
   */
  @Override
  public CellValue getNode(int index)
  {
    if (index < getChildCount())
      return getChild(index);
    index -= getChildCount();

    for (int i = 2; i <= 7; i++)
    {
      ObjectArrayList nodes = getNodeList(i);
      if (index < nodes.size())
        return (CellValue) nodes.get(index);
      index -= nodes.size();
    }
    return null;
  }

  @Override
  public void forEachNode(AbstractObjectList visitor)
  {
    // Walks slots 0 through 7, so unlike countAll and getNode it includes lists 0 and 1 and never
    // calls getChild.
    for (int i = 0; i <= 7; i++)
    {
      ObjectArrayList list = getNodeList(i);
      for (int k = 0; k < list.size(); k++)
        visitor.append(list.get(k));
    }
  }

  /**
   * importObject treats codes 8, 13 and 14 from here as whole documents, and any other code as the
   * list type to append to.
   */
  protected abstract int typeOf(Object input);

  @Override
  protected CellValue importObject(int typeCode, Object input, SqlContext context, String uri)
      throws SQLException
  {
    int type = typeOf(input);
    if (type == 8 || type == 13 ||
        type == 14)
    {
      // import a whole document
      AbstractDocumentNode input2;
      // A bare XWPFDocument is wrapped in a DocxNode without a file, so its children and lists can
      // be read like any document node.
      if (input instanceof XWPFDocument)
      {
        input2 = new DocxNode(null, context);
        ((DocxNode) input2).document = (XWPFDocument) input;
      }
      else
        input2 = (AbstractDocumentNode) input;
      // Only code 8 also copies lists 2 and 3, each item appended at the end of this document's
      // list of the same type via action 2; codes 13 and 14 copy children only.
      if (type == 8)
        for (int i = 2; i <= 3; i++)
        {
          ObjectArrayList list = input2.getNodeList(i);
          int count = list.size();
          for (int k = 0; k < count; k++)
          {
            // appending new item
            operate(2, i, getNodeList(i).size() + 1, list.get(k), context, uri);
          }
        }

      // Each child goes after the current last child, so the source order is kept.
      int count = input2.getChildCount();
      for (int k = 0; k < count; k++)
      {
        insertChild(getChildCount(), input2.getChild(k), context, uri);
      }
    }
    else
    {// import a single content
      // The row is size + 1, which is the row action 2 expects for the appended node.
      operate(2, type, getNodeList(type).size() + 1, input, context, uri);
    }
    return null;
  }

  @Override
  protected void deleteAt(int index) throws SQLException
  {
    // An index past the children becomes a 1-based row in the owning list and is removed by action
    // 27, which also calls deleteNode; an index beyond every list does nothing.
    if (index >= getChildCount())
    {
      index -= getChildCount();
      for (int i = 2; i <= 7; i++)
      {
        ObjectArrayList nodes = getNodeList(i);
        if (index < nodes.size())
        {
          operate(27, i, index + 1, null, null, null);
          return;
        }
        index -= nodes.size();
      }
    }
    else
    {
      removeChildAt(index);
    }
  }

  //--------------------------------core functions---------------------------------

  public void checkPassword(SqlContext context) throws SQLException
  {
    // The value is looked up by full name, then by base name, as in the constructor; a missing or
    // different value throws.
    if (password == null)
      return;
    String pwd = (String) context.valueMap.lookup(file.getFullName());
    if (pwd == null)
      pwd = (String) context.valueMap.lookup(file.getBaseName());
    if (!password.equals(pwd))
      throw SqlErrors.create("The password for " + file.getFullName() + " is " + "error!",
          163840);
  }

  protected ConnectionSettings getOptions()
  {
    return options;
  }

  public ArchiveNode getFile()
  {
    return file;
  }

  public String getFileName()
  {
    return file.getFullName();
  }

  public boolean isDirty()
  {
    return dirty;
  }

  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }

  public boolean isOpened()
  {
    return opened;
  }

  public void close() throws SQLException
  {
    // Only an opened document releases its stream here; a stream present while not opened is left
    // in place.
    if (opened)
    {
      opened = false;
      if (stream != null)
      {
        stream.close();
        stream = null;
      }
    }
  }

  public synchronized boolean canRead(int mode) throws SQLException
  {
    // Without a stream nothing limits reading; otherwise the stream decides for the given mode.
    if (stream != null)
      return stream.ensureSpace(mode);
    return true;
  }

  protected void onLoadStart() // called before a modified document is written back
  {
  }

  protected void reopenFile(ArchiveNode newFile, boolean deleteOld) throws SQLException
  {
    // Same file: nothing is done unless it is dirty, in which case onLoadStart runs first. A
    // different file is always processed, but its stream is closed again after attachStream.
    boolean needSave = file.equals(newFile);
    if (!dirty && needSave)
      return;
    if (dirty && needSave)
      onLoadStart();

    // A temp file is used only when writing back to the same regular, unreferenced file with no
    // stream open, so the result does not overwrite the file while it is being read.
    boolean useTemp =
        needSave && stream == null && file.isRegularFile() && !file.isReferenced();
    ArchiveNode target = !useTemp ? newFile : newFile.createTempFile();
    // A different file or no current stream gets a fresh read stream (mode 1, buffer 4096) on the
    // target; otherwise the current stream is reused.
    AbstractLobStream s = (!needSave || stream == null) ?
        StorageFactory.openForRead(target, 1,
            4096, getOptions()) : stream;

    attachStream(s);
    if (needSave)
    {
      // close old, delete old file and store new one:
      dirty = false;

      // deleteOld drops the current stream; s is cleared when it was that same stream, so it is
      // not kept or closed twice.
      if (deleteOld && stream != null)
      {
        stream.close();
        if (stream == s)
          s = null;
        stream = null;
      }
      // For an archive entry the temp file is registered as the entry's target rather than copied
      // over it.
      if (newFile instanceof ArchiveEntry)
      {
        if (useTemp)
          ((ArchiveEntry) newFile).setTarget(target);
      }
      else if (useTemp)
      {//copy by temp:
        // For a plain file the original is deleted and the temp stream closed, then the temp takes
        // the new file's names; it is reopened only if a stream is still held.
        newFile.delete();
        s.close();
        target.copyNamesFrom(newFile);
        s = stream != null ? StorageFactory.openForRead(
            newFile, 1,
            4096, getOptions()) : null;
      }
      // A stream is kept only when one was held; otherwise the one opened here is closed.
      if (stream != null)
        stream = s;
      else if (s != null)
        s.close();
    }
    else
      s.close();
  }

  public AbstractDocumentNode(ArchiveNode file, SqlContext sig)
  {
    // The node has no parent and type 8. Options and password are read only when a context is
    // given, so a null context leaves both null.
    super(null);
    setType(8);
    this.file = file;

    if (sig != null)
    {
      options = sig.getSettings();
      password = (String) sig.valueMap.lookup(file.getFullName());
      if (password == null)
        password = (String) sig.valueMap.lookup(file.getBaseName());
    }
  }

  public void open(int rights, int timeout) throws SQLException
  {
    // Calling open again does nothing once opened is set.
    if (opened)
      return;

    boolean created = false;
    if (stream == null)
    {
      if (!file.isRegularFile())
        throw SqlErrors.create(file + " is not a file.", 212992);
      // rights and timeout only affect a stream created here; an existing stream is reused.
      stream = StorageFactory.openWithBuffer(file,
          rights, timeout, getOptions(), 4096);
      created = true;
    }
    try
    {
      onOpen();
    }
    catch (SQLException | RuntimeException e)
    {
      // Only a stream this call created is closed on failure. opened stays false, so a later open
      // can retry.
      if (created && stream != null)
      {
        stream.close();
        stream = null;
      }
      throw e;
    }
    opened = true;
  }

  protected abstract void attachStream(AbstractLobStream stream) throws SQLException;

  protected abstract void onPrepare() throws SQLException;

  protected abstract void onOpen() throws SQLException;

  /**
   * Used as a synchronized monitor by operateOn and applyToAll, so it must not return null for any
   * type they pass.
   */
  public abstract Object getLock(int type);

  /**
   * Called once per slot, under the nodeLists lock, when that list is first created.
   */
  protected abstract void bindList(ObjectArrayList list, int type);

  /**
   * Returning null means nothing is appended and the action counts 0.
   */
  protected abstract CellValue createNode(int action, int type, Object input, SqlContext context,
      String uri) throws SQLException;

  /**
   * Receives a node already removed from its list.
   */
  protected abstract void deleteNode(CellValue node) throws SQLException;

  public abstract Object[] getValues();

  /** The document's comments. */
  public abstract org.openxmlformats.schemas.wordprocessingml.x2006.main.CTComments getComments();

  public int addNode(CellPosition pos, ObjectArrayList list, SqlContext context, String uri)
      throws SQLException
  {
    // Whole-document codes go to slot 0. The new row is count + 1, e.g. 3 nodes give row 4, which
    // is returned if the append counted, else 0.
    int type =
        (pos.type == 8 || pos.type == 13 ||
            pos.type == 14) ?
            0 : pos.type;
    int index = countOf(type) + 1;
    return operateOn(2, type, index, list, context, uri) > 0 ? index : 0;
  }

  protected ObjectArrayList getNodeList(int type)
  {
    // Slots above 8 give null; the list is created under double-checked locking so bindList runs
    // once per slot.
    int slot = CellPosition.typeOf(type);
    if (slot > 8)
      return null;
    ObjectArrayList list = nodeLists[slot];
    if (list == null)
      synchronized (nodeLists)
      {
        list = nodeLists[slot];
        if (list == null)
        {
          list = new ObjectArrayList();
          bindList(list, slot);
          nodeLists[slot] = list;
        }
      }
    return list;
  }

  public int countOf(int type)
  {
    // 8 counts everything, 12 counts as one, 13 counts children only, and 14 counts children plus
    // lists 2 and 3; any other type is its list's size.
    switch (type)
    {
      case 8:
        return countAll();
      case 12:
        return 1;
      case 13:
        return getChildCount();
      case 14:
        int count = getChildCount();
        for (int i = 2; i <= 3; i++)
          count += countOf(i);
        return count;
      default:
        return getNodeList(type).size();
    }
  }

  public abstract CellValue getNodeAt(int type, int index);

  protected CellValue getNodeByCode(long code)
  {
    // The packed code carries the list type and a 1-based row; a bad row or a null list gives null
    // through the catch.
    int type = NumberUtil.columnOfPacked(code);
    int index = NumberUtil.rowOfPacked(code);
    try
    {
      return (CellValue) getNodeList(type).get(index - 1);
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  public int applyToAll(int action, CellPosition pos, SqlContext context, String uri)
      throws SQLException
  {
    int type = pos.type;
    int top = type;
    // Code 8 expands to every type from 2 through 8, each under its own lock; other codes handle
    // one type.
    if (top == 8)
    {
      type = 2;
      top = 8;
    }
    int n = 0;
    for (; type <= top; type++)
    {
      synchronized (getLock(type))
      {
        if (pos.index < 0)
        {
          // A negative index means all rows, processed from last to first so that deleting a row
          // does not shift the rows still to be visited.
          for (int i = countOf(type); i >= 1; i--)
            n += operate(action, type, i, null, context, uri);
        }
        else
        {
          n += operate(action, type, pos.index + 1, null, context, uri);
        }
      }
    }
    if (n > 0)
      setDirty(true);
    return n;
  }

  public int operateOn(int action, int type, int row, Object param, SqlContext context, String uri)
      throws SQLException
  {
    int result = 0;
    // One action under the type's lock; any positive count marks the document dirty.
    synchronized (getLock(type))
    {
      result = operate(action, type, row, param, context, uri);
    }
    if (result > 0)
      setDirty(true);
    return result;
  }

  // Basic operations, row is 1-based
  public int operate(int action, int type, int row, Object param, SqlContext context, String uri)
      throws SQLException
  {
    // Row is 1-based. Action 2 appends and applies the node at the given row, so callers pass size
    // + 1. Action 68 appends past the end or fills an existing row. Actions 21, 27, 19, 71 and 14
    // need an existing row. Unknown actions and out-of-range rows return 0.
    int n = 0;
    if (action == 2)
    {
      synchronized (nodeLists)
      {
        CellValue node = createNode(action, type, param, context, uri);
        if (node != null)
        {
          getNodeList(type).append(node);
          getNodeAt(type, row).applyTo(context);
          n++;
        }
      }
    }
    else if (action == 68)
    {
      if (row > countOf(type))
      {
        synchronized (nodeLists)
        {
          CellValue node = createNode(action, type, param, context, uri);
          if (node != null)
          {
            getNodeList(type).append(node);
            n++;
          }
        }
      }
      else
      {
        CellValue node = getNodeAt(type, row);
        // A RowFilter is spread over the node's fields; any other value becomes its last child.
        if (param instanceof RowFilter)
          fillNode(node, (RowFilter) param, context, uri);
        else
        {
          int f = node.getChildCount();
          node.insertChild(f, param, context, uri);
        }
        n++;
      }
    }
    else if (row <= countOf(type))
    {
      CellValue node = getNodeAt(type, row);
      switch (action)
      {
        case 21:
          // Each removed child counts once, so clearing 4 children returns 4.
          for (int i = node.getChildCount() - 1; i >= 0; i--)
          {
            node.removeChildAt(i);
            n++;
          }
          break;
        case 27:
          synchronized (nodeLists)
          {
            deleteNode((CellValue) getNodeList(type).removeAndGet(row - 1));
            n++;
          }
          break;
        case 19:
          // Deletes the node only when it is empty; the nested delete's count is ignored and 1 is
          // counted here.
          if (node.getChildCount() == 0)
          {
            operate(27, type, row, param, context, uri);
            n++;
          }
          break;
        case 71:
          n += node.applyTo(param, context, uri);
          break;
        case 14:
          n += node.applyTo(context);
          break;
      }
    }
    return n;
  }

  private static void fillNode(CellValue node, RowFilter filter, SqlContext context, String uri)
      throws SQLException
  {
    // f is the child count before inserting, the position of the first inserted value; later
    // values go to the same position through updateField.
    int f = node.getChildCount();
    CellValue oBegin = null;
    Column b;
    for (int i = 0; i < filter.values.length; i++)
    {
      b = filter.columns != null ? filter.columns[i] : filter.columnSet.getColumn(i);
      int code = b.getColumnIndex();
      Object obj = null;
      switch (code)
      {
        case 10002:
        case 10003:
        case 10013:
          obj = filter.values[i];
          break;
        default:
          // Codes from 11000 up name field slots: 11002 with no node yet gives Object[3] with the
          // value at index 2; once a node exists a WordNode gets updateField(2, …).
          if (code >= 11000)
          {
            if (oBegin == null)
            {
              Object[] values = new Object[(code - 11000) + 1];
              values[code - 11000] = filter.values[i];
              obj = values;
            }
            else
            {
              // Add more content into oBegin:
              if (oBegin instanceof WordNode)
                ((WordNode) oBegin).updateField(
                    code - 11000, filter.values[i], context, uri);
              continue;
            }
          }
          else
          {
            // Other codes are used only if the column set has a visible column for them, wrapped
            // as a one-entry JsonList keyed by the column's string form; otherwise skipped.
            int col = filter.columnSet.columnIndexOf(code);
            if (col >= 0 && !filter.columnSet.getColumn(col).isHidden())
            {
              JsonList list = new JsonList();
              list.putRaw(filter.columnSet.getColumn(col).asString(), filter.values[i], true);
              obj = list;
            }
            else
              continue;
          }
      }
      if (oBegin == null)
        oBegin = node.insertChild(f, obj, context, uri);
      else
        node.updateField(f, obj, context, uri);
    }
  }

  public void setFile(ArchiveNode newFile, boolean deleteOld) throws SQLException
  {
    // A dirty document is always written back, even to the same file; a clean one is reopened only
    // when the file changes.
    if (isDirty())
    {
      reopenFile(newFile, deleteOld);
      setDirty(false);
    }
    else if (!newFile.equals(file))
      reopenFile(newFile, deleteOld);
  }

  protected static String getStringByCode(Object input, int code, String defaultValue)
      throws SQLException
  {
    // A missing or null value yields defaultValue via ValueConverter.
    Object value = getValueByCode(input, code);
    return ValueConverter.toStringValue(value, defaultValue);
  }

  protected static String getStringByName(Object input, String name, String defaultValue)
      throws SQLException
  {
    Object value = getValueByName(input, name);
    return ValueConverter.toStringValue(value, defaultValue);
  }

  protected static Object getValueByCode(Object input, int code) throws SQLException
  {
    // A RowFilter is searched by code first; code 10013 stops there with null, other codes fall
    // back to a lookup by the column name of the code.
    if (input instanceof RowFilter)
    {
      RowFilter filter = (RowFilter) input;
      int i = filter.indexOfCode(code);
      if (i >= 0)
        return filter.values[i];
      if (code == 10013)
        return null;
    }
    String name = ColumnSet.nameOf(code);
    if (name != null)
      return getValueByName(input, name);
    return null;
  }

  // Resolves the child node from a __children__ value (a node, or the column expression of a
  // table's __children__ column, which getValueByName hands back itself)
  protected static WordNode findChildNode(int typeCode, Object node) throws SQLException
  {
    // Either the node directly, or, for a table column, the table's row in the document list of
    // the schema type.
    Object contextVar = getValueByName(node, "__children__");
    if (contextVar instanceof WordNode)
    {
      return (WordNode) contextVar;
    }
    else if (contextVar instanceof SourceColumn)
    {
      WritableTable table = (WritableTable) ((SourceColumn) contextVar).getTable();
      WordTable wt = (WordTable) table.getTable();
      // Types up to 7 always qualify; 9, 10 and 11 qualify only when typeCode is also one of them.
      if (wt.schema.getType() <= 7 ||
              (wt.schema.getType() == 9 ||
                      wt.schema.getType() == 10 ||
                      wt.schema.getType() == 11) &&
                      (typeCode == 9 || typeCode == 10 ||
                              typeCode == 11))
      {
        ObjectArrayList container = wt.handle.document.getNodeList(wt.schema.getType());
        if (container != null)
        {
          // A negative row index is clamped to 0; a row past the list gives null.
          int row = CellPosition.indexOfRow(table.getRowId());
          if (row < 0)
            row = 0;
          if (container.size() > row)
            return (WordNode) container.get(row);
        }
      }

    }
    return null;
  }

  protected static Object getValueByName(Object input, String name) throws SQLException
  {
    if (input instanceof RowFilter)
    {
      RowFilter filter = (RowFilter) input;
      // A RowFilter hit by name returns its value; a miss falls through to the text fallback
      // below.
      int i = filter.indexOfName(name);
      if (i >= 0)
        return filter.values[i];
    }
    else if (input instanceof ObjectArrayList)
    {
      ObjectArrayList fieldMap = (ObjectArrayList) input;
      // search name within cells
      int i = fieldMap.indexOf2(name);
      if (i >= 0)
      {
        com.dorlafen.sql.ResultColumn cell = (com.dorlafen.sql.ResultColumn) fieldMap.get(i);
        Object value;
        // Names are matched by reference here, so only interned strings such as literals match
        // "__children__" or "text". Under "__children__" an SourceColumn is returned itself rather
        // than its value.
        if (cell instanceof SourceColumn && name == "__children__")
        {
          value = cell;
        }
        else
          value = cell.getDefaultValue();
        return value;
      }
      if (fieldMap.size() == 1 && name == "text")
      {// single column -> text
        com.dorlafen.sql.ResultColumn cell = (com.dorlafen.sql.ResultColumn) fieldMap.get(0);
        // A lone column whose string form is its own name, with no table and a value, is renamed
        // "text" and its value returned; this renames the caller's cell.
        if (cell.asString() == cell.getName() && cell.getTable() == null &&
            cell.getDefaultValue() != null && !(cell instanceof SourceColumn))
        {
          cell.setName(name);//rename
          return cell.getDefaultValue();
        }
      }
    }
    else if (input instanceof JsonObject)
    {// JSON node
      Object value = ((JsonObject) input).getValue(name, true);
      if (value != null)
        return value;
    }
    // Any name other than text is retried inside a JSON "text" value, e.g. "size" is read from
    // text = {size: …}. The inner lookup is for "text" itself, so the recursion stops there.
    if (!"text".equalsIgnoreCase(name))
    {
      Object value = getValueByName(input, "text");
      if (value instanceof JsonObject)
        return getValueByName(value, name);
    }
    return null;
  }

}
