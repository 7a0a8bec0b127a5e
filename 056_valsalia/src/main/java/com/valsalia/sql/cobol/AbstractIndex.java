/*
 * Abstract base for indexes over COBOL files. Each index keeps the table column ids it covers,
 * their byte layout, and a cache of pages by file position. Key values are encoded into
 * fixed-width byte keys through CobolItem.encodeValue. createIndexes picks the concrete index kind
 * from the index type and the table's state. buildNames names the key columns and, unless the
 * index is a CobolCompositeIndex, turns every other path through a graph of byte ranges into an
 * extra composite index. buildCondition makes a WholeKeyCondition or a SortContext, and
 * matchCondition then fills that condition with encoded key bytes.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.expr.Evaluator;
import com.valsalia.expr.Literal;
import com.valsalia.expr.ParseNode;
import com.valsalia.expr.Row;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectIntMap;
import com.valsalia.global.IntList;
import com.valsalia.global.ParseList;
import com.valsalia.sql.common.TypeNames;
import com.valsalia.graph.Graph;
import com.valsalia.graph.PathSet;
import com.valsalia.sql.BaseIndex;
import com.valsalia.sql.IndexCondition;
import com.valsalia.sql.IndexDescriptor;
import com.valsalia.sql.KeyLayout;
import com.valsalia.sql.WholeKeyCondition;
import com.valsalia.sql.RecordCursor;
import com.valsalia.sql.SortContext;

import java.sql.SQLException;

/**
 * 一个抽象的索引. 它提供了基本的数据查找功能.
 */
abstract class AbstractIndex extends BaseIndex implements IndexDescriptor {

  /**
   * The table that findColumn and indexOfColumn resolve column ids against; its appendState and
   * indexInfo also decide which index kind createIndexes builds.
   */
  protected CobolTable session;
  protected PageCache[] indexFiles = null;
  /**
   * Position in indexFiles of the file this index reads; getCurrentIndex returns indexFiles[slot],
   * so slot must be a valid position in that array.
   */
  protected int slot;

  protected int flags = 0;

  /**
   * The page returned by getLock. insertKey, removeKey and lookupKey call methods on it, and the
   * base constructor never sets it, so it must be set before they run.
   */
  protected BasePage indexLock = null;

  /**
   * Position i here matches position i of columnLayout.lengths and offsets and the value stored
   * for the i-th name in nameIndex.
   */
  int[] columnIds; // 它记录了索引属性对应的字段列表.
  KeyLayout columnLayout; // 字段的布局

  /**
   * buildCondition compares this with the column count to choose between a whole-key condition and
   * a per-column one.
   */
  int distinctCount;

  private String keyName;

  /**
   * Maps each "table.column" name to its position in columnIds; it stays null until buildNames
   * runs, and indexOfName reports that case as -1.
   */
  protected transient ObjectIntMap nameIndex = null;

  // 临时的字节缓存
  ByteWriter buffer = new ByteWriter(512);

  /**
   * 它定位一个列
   */
  protected static final void writeColumnEntry(CobolTable session,
      int ii, CobolItem the, int slot, int distinctCount, final ParseList entries,
      final IntList column, final IntList distinctCount1, final IntList layoutRange
      ) {
    // A negative position appends at the end. All four lists are written at the same position so
    // they stay parallel; with 3 entries and ii = -1, each list is set at position 3.
    if(ii < 0)ii = entries.size();
    entries.set(ii, new Literal(the.toLiteral()));
    column.set(ii, slot);
    distinctCount1.set(ii, distinctCount);
    layoutRange.set(ii, the.getLength());
  }

  protected PageCache getCurrentIndex(){return indexFiles[slot];}

  /** The pages read so far, by position, so that each position of the index file maps to one page. */
  private final java.util.HashMap<Long, BasePage> pages = new java.util.HashMap<Long, BasePage>();

  /** The page read before at that position, or null; the parent is the page that points to it. */
  protected BasePage findNode(Object parent, long position) {
    // Only the position is used as the lookup key and the parent is ignored, so every parent
    // pointing at one position shares one cached page.
    return pages.get(Long.valueOf(position));
  }

  /** Forgets a page given back to the free list, so that its position is read anew. */
  protected void removeNode(BasePage page) {
    pages.remove(Long.valueOf(page.getPageOffset()));
  }

  protected void addNode(BasePage page) {
    // A page at an offset already cached replaces the earlier one.
    pages.put(Long.valueOf(page.getPageOffset()), page);
  }

  protected AbstractIndex(CobolTable session, PageCache[] indexFiles, int slot, int flags) throws SQLException {
    super(true);
    this.session = session;

    this.indexFiles = indexFiles;
    this.slot = slot;
    this.flags = flags;

  }


  /**
   * Subclasses override this to place the locked region; the base starts at offset 0 whatever the
   * key size.
   */
  protected long getKeyOffset(int keySize) {
    // default: 从头开始
    return 0;
  }

  /**
   * The base locks 512 bytes whatever the key size.
   */
  protected int getBufferSize(int keySize){return 512;}



  protected RegionLock openCursor(int keySize, boolean createIfAbsent,
      int ioMode) throws SQLException {
    try{
      // Any SQLException from lock is replaced by a new error with code 721152 that names the
      // current file.
      return getCurrentIndex().lock(null, getKeyOffset(keySize), getBufferSize(keySize),
          createIfAbsent, ioMode);
    } catch(SQLException e){
      throw ErrorFactory.create(
          "Index file " + getCurrentIndex() +
          " has been locked by another process",
          721152);
    }
  }


  protected BasePage getLock() throws SQLException{
    return indexLock;
  }

  protected synchronized boolean removeKey(Object lastValues, long oldRecordNumber,
      int keySize, String charset) throws SQLException {
    // The page is unlocked in finally, so it is released even when encoding or remove throws. The
    // method is synchronized so inserts and removes on one index do not interleave.
    BasePage bp = getLock();
    try{return bp.remove(encodeKey(lastValues, keySize, charset), oldRecordNumber);
    }finally{bp.unlock();}
  }


  protected synchronized boolean insertKey(Object values, long recordNumber,
      int keySize, String charset) throws SQLException {
    BasePage bp = getLock();
    try{return bp.insert(encodeKey(values, keySize, charset), recordNumber);
    }finally{bp.unlock();}
  }

  protected long lookupKey(byte[] key) throws SQLException {
    // The key is passed as already encoded bytes, and find's long result is returned unchanged.
    return getLock().find(key);
  }


  /**
   * Returns null when no branch applies. Returns an empty array when a branch applies but defines
   * no keys. Type 0 builds one CobolIndex per key segment. Type 1 and AcuCobol 3 files build
   * one IndexCursor per key definition. Otherwise, keys with no segments are skipped.
   */
  protected static AbstractIndex[] createIndexes(int indexType,
      CobolTable session,
      PageCache[] indexFiles, int slot) throws SQLException {

    // This stays null when no branch applies, for example with type 0 when CobolFile.open gives
    // null or the file has no data layer.
    AbstractIndex[] indexes = null;
    if (indexType == 0) {
      // 数据层
      CobolFile db = CobolFile.open(indexFiles[slot]);
      if(db != null && db.dataLayer != null){
        ParseList v = new ParseList();
        // One CobolIndex is made per (chain, entry) pair; chains with 2 and 3 entries give 5
        // indexes.
        for (int i = 0; i < db.dataLayer.chains.length; i++) {
          for (int j = 0; j < db.dataLayer.chains[i].entries.length; j++) {
            v.add(new CobolIndex(session, indexFiles, slot, db, i, j));
          }
        }
        indexes = new AbstractIndex[v.size()];
        v.toArray(indexes);
      }
    } else if (indexType == 1) {
      if(session.appendState != null){
        ParseList v = new ParseList();
        for (int i = 0; i < session.appendState.keys.length; i++) {
          v.add(new IndexCursor(session, indexFiles, slot, session.appendState, i));
        }
        indexes = new AbstractIndex[v.size()];
        v.toArray(indexes);
      }
    } else if (session.appendState != null &&
        session.appendState.fileType == 3) {
      ParseList v = new ParseList();
      for (int i = 0; i < session.appendState.keys.length; i++) {
        v.add(new IndexCursor(session, indexFiles, slot, session.appendState, i));
      }
      indexes = new AbstractIndex[v.size()];
      v.toArray(indexes);

    } else if(session.indexInfo != null){
      ParseList v = new ParseList();
      for (int i = 0; i < session.indexInfo.fields.length; i++) {
        // Only fields flagged as indexed get an RmCobolIndex, and each is given its field
        // position, so array positions can differ from field positions.
        if (session.indexInfo.fields[i].indexed) {
          v.add(new RmCobolIndex(session,
              indexFiles, slot, session.indexInfo, i));
        }
      }
      indexes = new AbstractIndex[v.size()];
      v.toArray(indexes);
    }
    // If the first index has attributes 2, it is raised to 4. No other index is changed.
    if(indexes != null && indexes.length > 0 && indexes[0].attributes == 2){
      indexes[0].attributes = 4;
    }

    return indexes;
  }


  protected abstract boolean moveTo(boolean bf) throws
      SQLException;

  protected abstract void readRow(Row row) throws
      SQLException;


  protected abstract long getRecordPointer() throws
      SQLException;

  protected abstract void setRecordPointer(long rpos) throws
      SQLException;

  public int getColumnId(int index){return columnIds[index];}

  public int findColumnIndex(int columnId){
    return ByteArrays.indexOf(columnIds, columnId);
  }


  /**
   * 返回唯一的字段数目.
   */
  public int getDistinctCount(){return distinctCount;}
  public String getKeyName(){return keyName;}

  /** The index's name: its key columns' names (buildNames). */
  public String getName(Integer nameMode){return keyName;}


  /**
   * 生成列的名字
   * @throws SQLException
   */
  protected void buildNames(final ParseList indexes, CobolTable session,
      String tableName) throws SQLException {
    // The map is created with capacity for four times the column count.
    nameIndex = new ObjectIntMap(columnIds.length << 2, true);
    final String[] ls = new String[columnIds.length];

    // Every name is the lower-cased table name and a dot, followed by a char made from the column
    // id.
    String s = tableName.toLowerCase() + ".";

    // A CobolCompositeIndex builds no graph, so partial keys never spawn further partial keys.
    Graph graph = this instanceof CobolCompositeIndex ? null : new Graph();
    int width = 0;

    for (int i = 0; i < columnIds.length; i++) {
      ls[i] = s + (char)columnIds[i];

      nameIndex.put(ls[i], i);

      if(graph != null){
        // 添加索引
        CobolItem ci = session.findColumn(columnIds[i]);
        // 对列产生索引key
        addColumnKeys(graph, session, ci, columnIds[i], width);
        // The width grows by each column's byte length, so each column's range starts where the
        // one before ends; lengths 4 and 6 give ranges 0–4 and 4–10 and a total width of 10.
        width += ci.getLength();
      }
    }

    // The key name is the column names joined by Evaluator.join, in columnIds order.
    keyName = Evaluator.join(ls);
    // 列出所有的组合
    if(graph != null){
      // Each path from offset 0 to the total width is one way to cover the whole key with column
      // or sub-field ranges. Path 0 is not turned into a CobolCompositeIndex.
      PathSet index = graph.findPaths(
          "0", "" + width);


      for(int i = 1; i < index.size(); i++){
        // Each added composite index goes into the caller's list, so the caller gets one new entry
        // for every path after the first.
        int[] uniqueId = index.getPath(i);
        indexes.add(new CobolCompositeIndex(this, graph, uniqueId));
      }

    }

  }

  /**
   * 把字段及其子字段所占的字节范围登记到图中.
   * @param columnId int
   * @param from int
   */
  protected static final void addColumnKeys(final Graph graph,
      CobolTable session, CobolItem the, int columnId, int from){
    // Nodes are keyed by byte offset and reused when one already exists, so adjacent ranges share
    // their end node.
    if(graph.findNode(from, 0f) == null)
      graph.addNode(from + "", from, 0f);
    int high = from + the.getLength();
    if(graph.findNode(high, 0f) == null)
      graph.addNode(high + "", high, 0f);

    // The edge carries the item itself, so a path through the graph records which column or
    // sub-field covers each byte range.
    graph.addEdge(the, from + "", high + "", true);
    if(the.children != null){
      // Children are laid out back to back from the parent's start; a parent at 10 with children
      // of lengths 2 and 3 gives child ranges 10–12 and 12–15, and grandchildren are added the
      // same way by the recursion.
      int ss = from;
      for(int i = 0; i < the.children.length; i++){
        CobolItem o = the.children[i];
        addColumnKeys(graph, session, o, session.indexOfColumn(o), ss);
        ss += o.getLength();
      }
    }

  }


  /**
   * 在这里建立一个查询的条件.
   */
  protected static IndexCondition buildCondition(int read,
      AbstractIndex index,
      Object key, int funnelId, String charset) throws SQLException {

    int count = index.getColumnCount();
    int[] operations = new int[count];
    Object[] literals = new Object[count];

    for(int i = 0; i < count; i++){
      operations[i] = i;

      // A single-column index takes the key as its one value. With more columns the key must be an
      // Object[] holding at least count values, or error 393216 is thrown.
      if(operations.length == 1){
        literals[i] = ParseNode.convert(read, key,
            funnelId,
            charset);
      } else{
        if(key instanceof Object[]){
          Object o = ((Object[])key)[i];
          literals[i] = ParseNode.convert(read, o,
            funnelId,
            charset);
        } else{
          throw ErrorFactory.create(
              "Inner error on query optimization with " +
              "index expression",
              393216);
        }
      }
    }

    // When every key column is distinct, one operator applies to the whole key.
    if(index.getDistinctCount() == count){
      return new WholeKeyCondition(read, operations, literals);
    }

    // Otherwise every column gets the same operator, read, in its own slot of the SortContext.
    int[] matchedIds = new int[count];
    for(int i = 0; i < count; i++){
      matchedIds[i] = read;
      operations[i] = i;
    }

    return new SortContext(matchedIds,
          operations, literals);


  }



  /**
   * 将查询条件中的值编码为索引键. 条件不可能成立时返回false.
   * @param matcher IndexCondition
   * @param queryExpression AbstractIndex
   * @throws SQLException
   */
  protected static boolean matchCondition(CobolTable session,
      IndexCondition matcher,
      AbstractIndex queryExpression,
                                   int funnelId, String charset) throws SQLException{

    // Any matcher that is not a WholeKeyCondition is cast to SortContext, so another condition
    // type throws ClassCastException.
    if(matcher instanceof WholeKeyCondition){


      return matchRange(session, (WholeKeyCondition)matcher, queryExpression, funnelId, charset);
    }
    return matchSet(session, (SortContext)matcher, queryExpression, funnelId, charset);
  }


  private static boolean matchSet(CobolTable session,
                                  SortContext matcher,
                                  AbstractIndex matchExpression,
      int funnelId, String charset) throws SQLException{

    // Each column has its own operator, and its encoded keys go into keyRanges at the same
    // position.
    for(int i = 0; i < matcher.columns.length; i++){
      int operator = matcher.operators[i];

      Object oc = ParseNode.convert(operator, matcher.values[i],
          funnelId,
          charset);

      switch(operator){
        case 1078:
        case 1081:

          // 值为数组的条件
          Object[] vz = (Object[])oc;
          // For 1078 the first two values are passed to Evaluator with 1034, and false is returned
          // unless the result is Boolean true. For 1081, false is returned for an empty array.
          if(operator == 1078){
            Object value = Evaluator.evaluate(1034, vz[0], vz[1],
                funnelId,
                charset);
            boolean X = value instanceof Boolean &&
            ( (Boolean) value).booleanValue();
            if(!X)return false;
          } else{
            if(vz.length == 0) return false;
          }

          // One key is encoded for each array element, in the order given.
          matcher.keyRanges[i] = new byte[vz.length][];
          for(int j = 0; j < vz.length; j++)
            matcher.keyRanges[i][j] = encodeKeyValue(operator,
                session,
                matchExpression, matcher.columns[i], vz[j],
                funnelId, charset);

          // Only 1081 with more than one key is sorted; the 1078 pair keeps its order.
          if(operator == 1081 && matcher.keyRanges[i].length > 1){
            ByteArrays.sort(matcher.keyRanges[i]);
          }

          break;
        case 1071:{
          // The key is cut to the byte value's length. A 3-byte value against an 8-byte column is
          // encoded into 8 bytes, then cut to the first 3.
          byte[] values = (byte[])oc;
          byte[] X = encodeKeyValue(operator, session, matchExpression,
              matcher.columns[i], values, funnelId, charset);
          if(values.length != X.length && values.length < X.length)
            X = ByteArrays.copyRange(X, 0, values.length);
          matcher.keyRanges[i] = new byte[][]{X};
        }

              break;
        case 1093:
        case 1091:
          // 不生成键
          matcher.keyRanges[i] = new byte[0][];
          break;
        default:
          // Every other operator gets exactly one encoded key for the column.
          matcher.keyRanges[i] = new byte[][]{
              encodeKeyValue(operator, session, matchExpression,
                  matcher.columns[i], oc,
                  funnelId, charset)};
          break;
      }
    }
    // True means the condition may still hold. False is returned only when the array checks above
    // show it cannot.
    return true;
  }
  private static boolean matchRange(CobolTable session,
                                  WholeKeyCondition matcher,
                                  AbstractIndex index,
      int funnelId, String charset) throws SQLException{

    // One operator applies to every column, and column keys are joined end to end. With two
    // columns whose keys are "AB" and "CD", the writer ends up holding "ABCD".
    int op = matcher.operator;
    ByteWriter[] ov = null;
    for(int i = 0; i < matcher.columns.length; i++){
      Object oc = ParseNode.convert(op, matcher.values[i], funnelId,
          charset);

      switch(op){
        case 1078:
        case 1081:

          Object[] vz = (Object[])oc;

          if(op == 1078){
            Object value = Evaluator.evaluate(1034, vz[0], vz[1],
                funnelId,
                charset);
            boolean X = value instanceof Boolean &&
            ( (Boolean) value).booleanValue();
            if(!X)return false;
          } else{
            if(vz.length == 0) return false;
          }
          // Writers are created only for the first column, so later columns must not supply more
          // array values than the first.
          if(i == 0)ov = new ByteWriter[vz.length];
          for(int j = 0; j < vz.length; j++){
            if(i == 0) ov[j] = new ByteWriter(20);
            byte[] X = encodeKeyValue(op,
                session,
                index,

                matcher.columns[i], vz[j],
                funnelId, charset);
            // Null or empty encodings add nothing to the joined key.
            if(X != null && X.length != 0)
              ov[j].write(X);
          }




          break;
        case 1071:{
          byte[] values = (byte[])oc;
          byte[] X = encodeKeyValue(op, session, index,
              matcher.columns[i], values, funnelId, charset);

          if(values.length != X.length && values.length < X.length)
            X = ByteArrays.copyRange(X, 0, values.length);
          if(i == 0) ov = new ByteWriter[]{new ByteWriter(20)};

          if(X != null && X.length != 0)
            ov[0].write(X);

        }

              break;
        case 1093:
        case 1091:
          // 不生成键
          matcher.keyValues = new byte[0][];
          return true;
        default:
          byte[] X = encodeKeyValue(op, session, index,
                  matcher.columns[i], oc,
                  funnelId, charset);
          if(i == 0) ov = new ByteWriter[]{new ByteWriter(20)};
          if(X != null && X.length != 0)
              ov[0].write(X);
      }
    }

    matcher.keyValues = new byte[ov.length][];
    for(int i = 0; i < ov.length; i++)
      matcher.keyValues[i] = ov[i].toByteArray();
    // Only 1081 sorts the joined keys; other operators keep their order.
    if(op == 1081){
      ByteArrays.sort(matcher.keyValues);
    }
    // setBounds runs after keyValues is filled, so it sees the final, sorted keys.
    matcher.setBounds();

    return true;
  }


  protected static final byte[] encodeKeyValue(int op,
                                     CobolTable session,
                                     AbstractIndex index,
                                     int column, Object value,
                                     int funnelId, String charset) throws SQLException{
    // The column argument is a position in this index, turned into a table column id through
    // columnIds.
    CobolItem the = session.findColumn(index.columnIds[column]);

    // The buffer is the column's layout length, so every encoded key for that column has the same
    // width whatever the value.
    byte[] X = new byte[index.columnLayout.lengths[column]];

    // A null value for a column of SQL type 12 is replaced by TypeNames.DEFAULT_VARCHAR before
    // encoding.
    if(value == null  && the.getSqlType() == 12){
      value = TypeNames.DEFAULT_VARCHAR;
    }

    CobolItem.encodeValue(X, 0, X.length, the, value, charset);

    return X;
  }

  public RecordCursor newCursor() throws SQLException {
    // The cursor is sized to the largest field index plus one, so every field position has a slot.
    return new RecordCursor(
        this
        ,
        session.getMaxFieldIndex() + 1);
  }

  public byte[] encodeKey(Object values, int funnelId, String charset) throws
      SQLException {

    // The shared buffer is locked so that calls running at the same time do not mix bytes, and
    // reset drops the previous key.
    synchronized(buffer){
      buffer.reset();
      // With several layout columns and an array, each element is encoded at its own position and
      // appended. Otherwise the whole value is encoded as column 0 alone.
      if (columnLayout.lengths.length > 1
                && values instanceof Object[]) {

        Object[] vals = (Object[])values;
        // The loop follows the array length, so it must not exceed the column count; fewer
        // elements give a shorter key.
        for(int i = 0; i < vals.length; i++){
          byte[] buf = encodeKeyValue(1036,
              session,
              this,
              i,
              vals[i],
              funnelId,
              charset);
          buffer.write(buf);
        }
      } else {
        byte[] buf = encodeKeyValue(1036,
              session,
              this,
              0,
              values,
              funnelId,
              charset);
          buffer.write(buf);
      }
      return buffer.toByteArray();
    }
  }


  public int getColumnCount() { return columnIds.length; }


  public int getColumnOffset(int column) { return columnLayout.offsets[column]; }


  public int getColumnOffsetByName(String columnName) {
    // This returns -1 for an unknown name, and also when nameIndex or columnLayout is still null,
    // because the NullPointerException is caught.
    try { int n = indexOfName(columnName);
      if (n < 0) return -1;
        return columnLayout.offsets[n];
    } catch (NullPointerException ex) { return -1; }
  }

  /**
   * 返回名字对应的下标.
   * @return int
   */
  public int indexOfName(String name){
    // A null nameIndex, meaning buildNames has not run yet, gives -1.
    try{return nameIndex.get(name);}catch(NullPointerException ex){return -1;}
  }
}
