/*
 * Keeps a set of index entries over one row source in step with the rows. The constructor picks a
 * kind and a StepExecutor from the source's class. The first readEntry on an entry fills it
 * through initEntry and executeEntry, which scans the source from row step + 1. Once any entry is
 * filled, active is true, and updateRows, insertRows and applyToGivenEntries push each row change
 * into every initialized entry. On each path bindRow is called on the shared executor before
 * ExpressionHelper.evaluate computes the key. addTempEntry is the static entry point: it installs
 * a handler as the connection's pool when there is none, then builds, registers and lists a
 * temporary index.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.Defaults;
import com.dorlafen.global.ExprUtil;
import com.dorlafen.global.ObjectList;
import com.valsalia.core.ExecContext;
import com.valsalia.core.Label;
import com.valsalia.aggregate.ExpressionHelper;
import com.valsalia.data.IndexBuilder;
import com.valsalia.aggregate.TypedValue;
import com.valsalia.data.ValueEncoder;
import com.valsalia.aggregate.Wrapper;

import java.sql.SQLException;

public class CursorHandler
    extends CursorBase {
  /**
   * One of the KIND_ constants, chosen once in the constructor; executeEntry switches on it.
   */
  private int kind;
  private Object source;
  /**
   * Count of leading rows the fill skips: the array scan rewinds and skips step rows, and the
   * index and cached scans start at findIndexEntry(..., step + 1).
   */
  private long step = 1;
  /**
   * Row binder for the source; every key evaluation in this class is preceded by a bindRow on it.
   */
  protected StepExecutor executor = null;
  /**
   * Index entries maintained by the update methods; close sets it to null, and close's null check
   * makes a second close do nothing.
   */
  protected ObjectList entries = new ObjectList();
  /**
   * Set by initEntry and cleared by releaseEntries; while it is false, updateRows, insertRows and
   * applyToGivenEntries return without touching any entry.
   */
  protected boolean active = false;

  /**
   * executeEntry reads step when an entry is first filled, so it must be set before the first
   * readEntry; addTempEntry sets it right after construction.
   */
  public void setStep(long v) {
    this.step = v;
  }

  /**
   * KIND_LIST and KIND_NATIVE sources fill an entry themselves through RowSource.handle; the other
   * three kinds are scanned row by row in executeEntry.
   */
  private static final int KIND_ARRAY = 10;
  private static final int KIND_INDEX = 20;
  private static final int KIND_LIST = 21;
  private static final int KIND_CACHED = 30;
  private static final int KIND_NATIVE = 31;

  /**
   * The instanceof tests run in this order and the first match wins; any source that matches none
   * is cast to NativeDriver, and that cast throws ClassCastException if it does not fit.
   */
  protected CursorHandler(Object source) throws SQLException {
    this.source = source;
    if (source instanceof BaseIndexTable) {
      kind = KIND_INDEX;
      executor = new IndexExecutor( (BaseIndexTable) source);
    }
    else if (source instanceof AbstractCachedResult) {
      kind = KIND_CACHED;
      executor = new TableExecutor( (AbstractCachedResult) source);
    }
    else if (source instanceof ArrayTable) {
      kind = KIND_ARRAY;
      executor = new ArrayValueRef( ( (ArrayTable) source).getArray());
    }
    else if (source instanceof ListTable) {
      kind = KIND_LIST;
      executor = new IndexExecutor( ( (ListTable) source).getList());
    }
    else {
      kind = KIND_NATIVE;
      executor = new TableExecutor( ( (NativeDriver) source).getNativeHandle());
    }
  }

  @Override
  public synchronized void close() {
    // releaseEntries runs before entries is nulled because it iterates the list.
    if (entries != null) {
      releaseEntries();
      entries = null;
      owner = null;
    }
  }

  /**
   * Closes each entry's delegate and turns off maintenance, but the entries stay in the list and
   * keep their initialized flag.
   */
  public synchronized void releaseEntries() {
    for (int i = 0; i < entries.size(); i++) {
      ( (IndexBase) entries.get(i)).closeDelegate();
    }
    active = false;
  }

  /**
   * For each initialized entry whose key filter is null or matches, the key is evaluated on the
   * bound row and passed to insertValue with the row id. Uninitialized entries are skipped; their
   * first readEntry fills them from the source.
   */
  public synchronized void updateRows(long id, Object row, int status,
      String key) throws SQLException {
    if (active) {
      Guards.validate(entries);
      executor.bindRow(id, row);
      for (int i = 0; i < entries.size(); i++) {
        IndexBase entry = (IndexBase) entries.get(i);
        if (entry.initialized) {
          if (entry.getKeyLengths() == null ||
              ExpressionHelper.matches(entry.getKeyLengths(), status, key)) {
            entry.insertValue(
                ExpressionHelper.evaluate(entry.getKeyValues(), status, key),
                id, status, key);
          }
        }
      }
    }
  }

  /**
   * Same loop as updateRows, except that each matching entry receives updateValue instead of
   * insertValue.
   */
  public synchronized void insertRows(long id, Object row, int status,
      String method) throws SQLException {
    if (active) {
      Guards.validate(entries);
      executor.bindRow(id, row);
      for (int i = 0; i < entries.size(); i++) {
        IndexBase entry = (IndexBase) entries.get(i);
        if (entry.initialized) {
          if (entry.getKeyLengths() == null ||
              ExpressionHelper.matches(entry.getKeyLengths(), status, method)) {
            entry.updateValue(
                ExpressionHelper.evaluate(entry.getKeyValues(), status, method),
                id, status, method);
          }
        }
      }
    }
  }

  /**
   * Runs applyToGivenEntries on this handler's own entry list.
   */
  public void applyToEntries(long id, Object source, Object target,
                             int status, String method) throws SQLException {
    applyToGivenEntries(entries, id, source, target, status, method);
  }

  /**
   * The parameter entries shadows the field, so callers can apply a change to any subset of
   * entries.
   */
  public synchronized void applyToGivenEntries(ObjectList entries,
                                               long id,
                                               Object source, Object target,
                                               int status, String method) throws
      SQLException {
    // Two passes are needed because bindRow replaces the bound row. First the source row is bound
    // and each matching entry gets updateValue with its key. Then the target row is bound and each
    // matching entry gets insertValue with its key.
    if (active) {
      executor.bindRow(id, source);
      for (int i = 0; i < entries.size(); i++) {
        IndexBase entry = (IndexBase) entries.get(i);
        if (entry.initialized && (entry.getKeyLengths() == null ||
            ExpressionHelper.matches(entry.getKeyLengths(), status, method))) {
          entry.updateValue(
              ExpressionHelper.evaluate(entry.getKeyValues(), status, method),
              id, status, method);
        }
      }
      executor.bindRow(id, target);
      for (int i = 0; i < entries.size(); i++) {
        IndexBase entry = (IndexBase) entries.get(i);
        if (entry.initialized && (entry.getKeyLengths() == null ||
            ExpressionHelper.matches(entry.getKeyLengths(), status, method))) {
          entry.insertValue(
              ExpressionHelper.evaluate(entry.getKeyValues(), status, method),
              id, status, method);
        }
      }
    }
  }

  /**
   * The flag is checked and set under the entry's own lock, so only one thread fills a given
   * entry. Because it is set before executeEntry runs, a nested call for the same entry during the
   * fill sees it as done.
   */
  protected void initEntry(IndexBase entry, ExecContext ctx,
      String key) throws SQLException {
    synchronized (entry) {
      if (entry.initialized == false) {
        entry.initialized = true;
        executeEntry(entry, ctx, ctx.status, key);
      }
    }
    // Maintenance is switched on after any entry is filled, including when another thread did the
    // fill.
    active = true;
  }

  /**
   * Fills the entry on first use, then returns the long that findEntry gives for the key.
   */
  protected synchronized long readEntry(IndexBase entry, Object key,
                                        ExecContext ctx,
                                        String method) throws SQLException {
    if (entry.initialized == false) {
      initEntry(entry, ctx, method);
    }
    return entry.findEntry(key, ctx.status, method);
  }

  protected void setRowValue(long offset, Object value) throws SQLException {
    executor.bindRow(offset, value);
  }

  /**
   * Writes one key into the builder. For a multi-column key (offsets non-null), value is an
   * Object[] and each field is encoded into keyBuffer at a running offset; for example, field
   * widths {4, 8} place field 0 at byte 0 and field 1 at byte 4. putKey is then called only when
   * handleKey is set. Otherwise keyBuffer is the content array itself, so the encoded bytes are
   * already in place. A single-column key goes straight to putKey with its type.
   */
  private static void writeRow(IndexBuilder w, Object value,
                               byte[] content, int contentOffset,
                               RecordLayout rl,
                               int type,
                               int[] offsets,
                               boolean handleKey,
                               byte[] keyBuffer,
                               String charset) throws
      SQLException {
    if (offsets != null) {
      Object[] fields = (Object[]) value;
      for (int j = 0, off = 0; j < fields.length; j++) {
        ValueEncoder.encode(offsets[j], fields[j], keyBuffer, off,
                         rl.fieldWidths[j], rl.getEncoding(),
                         charset);
        off += rl.fieldWidths[j];
      }
      if (handleKey) {
        w.putKey(handleKey, -2, false, keyBuffer, content, 0,
                           contentOffset,
                           rl.getEncoding());
      }
    }
    else {
      w.putKey(handleKey, type, false, value, content, 0, contentOffset,
                         rl.getEncoding());
    }
  }

  /**
   * Fills entry from the source. The TempIndex path bulk-loads through an IndexBuilder into
   * content records laid out as key bytes followed by the row position. The other path calls
   * insertValue once per row.
   */
  private void executeEntry(IndexBase entry, ExecContext ctx,
                            int status,
                            String method) throws SQLException {
    if (entry instanceof TempIndex) {
      ( (TempIndex) entry).initTempIndex(method);
    }
    // list and native sources fill the index themselves
    if (kind == KIND_LIST || kind == KIND_NATIVE) {
      ( (RowSource) source).handle(entry);
      return;
    }
    // Type 2003 marks a multi-column key, which takes per-field offsets from the delegate.
    int type = entry.getType();
    int offsets[] = null;
    IndexImpl subEntry = null;
    int contentOffset = 0, contentSize = 0;
    byte[] content = null;
    int keyWidth = 0;
    byte[] keyArray = null;
    boolean handleKey = false;
    if (entry instanceof TempIndex) {
      subEntry = ( (TempIndex) entry).delegate;
      if (type == 2003) {
        // useBlock decides whether the delegate is cast to BlockIndex or to SimpleIndex.
        if ( ( (TempIndex) entry).useBlock) {
          offsets = ( (BlockIndex) subEntry).getOffsets();
        }
        else {
          offsets = ( (SimpleIndex) subEntry).getOffsets();
        }
      }
      // keys wider than 64 bytes are encoded in a separate buffer first
      handleKey = subEntry.keyWidth > 64 &&
          subEntry.getKeyType() != 2003;
      // Examples: a 100-byte key of a type other than 2003 gives handleKey true, a 20-byte key
      // area in content and a separate 100-byte keyArray. An 8-byte key gives an 8-byte key area
      // and keyArray is content itself. In both cases the record area follows the key area.
      keyWidth = handleKey ? 20 : subEntry.keyWidth;
      contentOffset = keyWidth;
      contentSize = contentOffset + subEntry.getRecordWidth();
      content = new byte[contentSize];
      if (handleKey) {
        keyArray = new byte[subEntry.keyWidth];
      }
      else {
        keyArray = content;
      }
    }
    Object[] buffer;
    switch (kind) {
      case KIND_ARRAY:
        ArrayTable at = (ArrayTable) source;
        // sis and cis name the same array; each column's info is fetched once before the scan.
        ColumnInfo[] cis, sis = cis = new ColumnInfo[at.columnCount()];
        buffer = new Object[sis.length];
        for (int f = 0; f < sis.length; f++) {
          sis[f] = at.columnAt(f);
        }
        // When the key expression is a Wrapper around a single ColumnInfo, only that column is
        // read per row, with no buffer fill, bind or evaluate.
        ColumnInfo ci = null;
        if (entry.getKeyValues() instanceof Wrapper &&
            ( (Wrapper) entry.getKeyValues()).getColumn() instanceof ColumnInfo) {
          ci = (ColumnInfo) ( (Wrapper) entry.getKeyValues()).getColumn();
        }
        long position, count = at.getRowCount(true);
        // After the rewind and step skips, the loop's own skip(1) lands on row step + 1, so
        // position matches the row being read. For example, with step 1 the first row read is row
        // 2.
        at.rewind();
        for (int f = 0; f < step; f++) {
          at.skip(1);
        }
        ExecContext t = ctx;
        if (entry instanceof TempIndex) {
          IndexImpl tis = ( (TempIndex) entry).delegate;
          int[] columnOffsets = Defaults.columnOffsets;
          short sr = tis.getRecordWidth();
          // The builder gets one key segment, at offset 0 with width keyWidth, and a record width
          // of sr.
          IndexBuilder w = new IndexBuilder(tis.getHandle(),
                                                        contentSize, keyWidth,
                                                        new boolean[] {handleKey},
                                                        new int[] {0},
                                                        new int[] {keyWidth},
                                                        sr,
                                                        columnOffsets, null,
                                                        new Label(""), t,
                                                        method);
          for (
              position = step + 1;
              position <= count;
              position++
              ) {
            // The row count is re-read once position reaches the last known count, so rows added
            // during the scan are picked up. For example, with count 10, the check fires at
            // position 10. The loop stops early when skip fails.
            if (position + 1 > count) {
              count = at.getRowCount(true);
            }
            if (! (at.skip(1))) {
              break;
            }
            Object row, v;
            if (ci == null) {
              for (int f = 0; f < buffer.length; f++) {
                buffer[f] = at.readColumn(sis[f], t.status, method);
              }
              executor.bindRow(position, buffer);
              row = ExpressionHelper.evaluate(entry.getKeyValues(),
                                              t.status, method);
            }
            else {
              v = at.readColumn(ci, t.status, method);
              row = v;
            }
            writeRow(w, row,
                                    content, contentOffset,
                                    subEntry, type, offsets, handleKey,
                                    keyArray, method);
            // The row position is stored right after the key area, in sr bytes.
            ByteUtil.writeLong(position, content, keyWidth, sr);
            w.addRecord(content, t.status);
          }
          // Only a builder that produced records is attached, after a flush of the delegate and a
          // second initTempIndex. The builder is released either way.
          w.finish(t.status);
          if (w.getCount() > 0) {
            subEntry.flush();
            subEntry.attach(w);

            ( (TempIndex) entry).initTempIndex(method);
          }
          w.release();
          w = null;
        }
        else {
          // The non-temporary path reads rows the same way, but each key goes straight to
          // insertValue with the row position.
          for (
              position = step + 1;
              position <= count;
              position++
              ) {
            if (position + 1 > count) {
              count = at.getRowCount(true);
            }
            if (! (at.skip(1))) {
              break;
            }
            Object row, v;
            if (ci == null) {
              for (int f = 0; f < buffer.length; f++) {
                buffer[f] = at.readColumn(sis[f], t.status, method);
              }
              executor.bindRow(position, buffer);
              row = ExpressionHelper.evaluate(entry.getKeyValues(),
                                              t.status, method);
            }
            else {
              v = at.readColumn(ci, t.status, method);
              row = v;
            }
            entry.insertValue(row, position, status,
                                   method);
          }
        }
        break;
      case KIND_INDEX:
        BaseIndexTable bit = (BaseIndexTable) source;
        // A one-slot buffer whose position starts at the index entry step + 1 from the row offset.
        // After each collected row it is advanced by one, and the loop ends when collectRow
        // returns false.
        RowBuffer8 rb8 = (RowBuffer8) bit.
            allocateBuffer(null, 1);
        rb8.positions[0] = bit.findIndexEntry(null,
            bit.getRowOffset(), step + 1);
        if (entry instanceof TempIndex) {
          IndexImpl tis = ( (TempIndex) entry).delegate;
          int[] columnOffsets = Defaults.columnOffsets;
          short sr = tis.getRecordWidth();
          IndexBuilder w = new IndexBuilder(tis.getHandle(),
                                                        contentSize, keyWidth,
                                                        new boolean[] {handleKey},
                                                        new int[] {0},
                                                        new int[] {keyWidth},
                                                        sr,
                                                        columnOffsets, null,
                                                        new Label(""), ctx,
                                                        method);
          while (bit.collectRow(
              null,
              rb8.getObject(0),
              rb8, 1,
              ctx)) {
            // The row id comes from the buffer and is bound with the raw row before the key is
            // evaluated.
            long r = rb8.getLong();
            executor.bindRow(r, rb8.getRaw());
            writeRow(w,
                                    ExpressionHelper.
                                    evaluate(
                entry.getKeyValues(),
                ctx.status, method),
                                    content, contentOffset, subEntry,
                                    type,
                                    offsets, handleKey, keyArray,
                                    method);
            ByteUtil.writeLong(r, content, keyWidth, sr);
            w.addRecord(content, ctx.status);
            rb8.positions[0] = bit.findIndexEntry(
                null,
                rb8.positions[0], 1);
          }
          w.finish(ctx.status);
          if (w.getCount() > 0) {
            subEntry.flush();
            subEntry.attach(w);
            ( (TempIndex) entry).initTempIndex(method);
          }
          w.release();
          w = null;
        }
        else {
          while (bit.collectRow(
              null,
              rb8.getObject(0),
              rb8, 1,
              ctx)) {
            long r = rb8.getLong();
            executor.bindRow(r, rb8.getRaw());
            entry.
                insertValue(
                    ExpressionHelper.evaluate(
                        entry.getKeyValues(), ctx.status,
                        method), r, status, method);
            rb8.positions[0] = bit.findIndexEntry(null,
                rb8.positions[0], 1);
          }
        }
        break;
      case KIND_CACHED:
        // Same scan pattern as KIND_INDEX, but it starts from the root page, keeps the position in
        // rowData[0] and iterates with scanRecords.
        AbstractCachedResult cr = (AbstractCachedResult) source;
        ByteRowBuffer rb = (ByteRowBuffer) cr.
            allocateBuffer(null, 1);
        rb.rowData[0] = cr.findIndexEntry(null, cr.rootPage(),
                                               step + 1);
        if (entry instanceof TempIndex) {
          IndexImpl tis = ( (TempIndex) entry).delegate;
          int[] columnOffsets = Defaults.columnOffsets;
          short sr = tis.getRecordWidth();
          IndexBuilder w = new IndexBuilder(tis.getHandle(),
                                                        contentSize, keyWidth,
                                                        new boolean[] {handleKey},
                                                        new int[] {0},
                                                        new int[] {keyWidth},
                                                        sr,
                                                        columnOffsets, null,
                                                        new Label(""), ctx,
                                                        method);
          while (cr.scanRecords(
              (ScanContext) null,
              rb.getObject(0),
              (RowBuffer) rb,
              1,
              ctx)) {
            long r = rb.getLong();
            executor.bindRow(r, rb.getRaw());
            writeRow(w,
                                    ExpressionHelper.
                                    evaluate(
                entry.getKeyValues(),
                ctx.status, method),
                                    content, contentOffset, subEntry,
                                    type,
                                    offsets, handleKey, keyArray,
                                    method);
            ByteUtil.writeLong(r, content, keyWidth, sr);
            w.addRecord(content, ctx.status);
            rb.rowData[0] = cr.findIndexEntry(
                null,
                rb.rowData[0], 1);
          }
          w.finish(ctx.status);
          if (w.getCount() > 0) {
            subEntry.flush();
            subEntry.attach(w);
            ( (TempIndex) entry).initTempIndex(method);
          }
          w.release();
          w = null;
        }
        else {
          while (cr.scanRecords(
              (ScanContext) null,
              rb.getObject(0),
              (RowBuffer) rb,
              1,
              ctx)) {
            long r = rb.getLong();
            executor.bindRow(r, rb.getRaw());
            entry.
                insertValue(
                    ExpressionHelper.evaluate(
                        entry.getKeyValues(), ctx.status,
                        method), r, status, method);
            rb.rowData[0] = cr.findIndexEntry(
                null,
                rb.rowData[0], 1);
          }
        }
        break;
      // KIND_LIST and KIND_NATIVE have already returned, so nothing is left to do here.
      default:
        break;
    }
  }

  /**
   * Creates a temporary index for the key expression in array[0] when its
   * column type allows one.
   * @return the open flags of the new index, or 0 if none was created
   */
  protected static int addTempEntry(Connection source,
                                    int type, String name, Object[] array,
                                    int step) throws SQLException {
    // kind is 1 by default and 2 for type 1082. Types 1091 to 1093 return 0 before the source is
    // locked. kind later picks the TempIndex flag in createEntry and the hashed choice in
    // createSimpleEntry.
    int kind = 1;
    switch (type) {
      case 1082:
        kind = 2;
        break;
      case 1091:
      case 1092:
      case 1093:
        return 0;
    }
    // The whole build runs under the connection's lock; the nested synchronized blocks on the same
    // source re-enter it.
    synchronized (source) {
    IndexBase entry = null;
    // array holds the key expression at 0 and the ExecContext at 1.
    Object k = array[0];
    ExecContext options = (ExecContext) array[1];
    // Three key forms are handled: a Wrapper around a ColumnInfo whose type code is in the list
    // below, a TypedValue, or an Object[] when type is 1082. Any other form leaves entry null, and
    // the method returns 0.
    if (k instanceof Wrapper &&
        ( (Wrapper) k).getColumn() instanceof ColumnInfo) {
      SqlTypes ci = (SqlTypes) ( (Wrapper) k).
          getColumn();
      boolean b = false;
      switch (ci.getType()) {
        case -7:
        case -6:
        case -5:
        case -3:
        case -2:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 12:
        case 16:
        case 91:
        case 92:
        case 93:
        case 1112:
        case 1116:
          b = true;
          break;
        case -4:
        case -1:
          b = true;
          break;
        // Column type 2000 qualifies only when the source is a ReadOnlyBase.
        case 2000:
          b = source instanceof ReadOnlyBase;
          break;
      }
      if (b) {
        synchronized (source) {
          // With no pool yet, a handler over this source is created with the given step and added
          // as a cursor; the entries below are built on source.getPool().
          if (source.getPool() == null) {
            CursorHandler handler = new CursorHandler(
                source);
            handler.setStep(step);
            source.addCursor(handler);
          }
          // A name already present in the source's indexes creates nothing, so the call returns 0.
          if (source.getIndexes().indexOf(name) < 0) {
            String table = ci.getName();
            Wrapper wrapper = new Wrapper(table);
            ( (Wrapper) wrapper).setColumn(ci.clone());
            // A TempIndex is built when t reaches rowLimit, except in one case: t is exactly
            // 1073741823 and the source is an AbstractTable whose storage is under 262144. For
            // example, t 1073741823 with rowLimit 1000 and storage 100000 gives a simple entry,
            // while storage 300000 gives a TempIndex.
            long t = source.reserveRowId(false, options.scope);
            if (t >= options.rowLimit &&
                (
                t != 1073741823L ||
                ! (source instanceof AbstractTable) ||
                ( (AbstractTable) source).getStorage().getSize() >= 262144L)) {
              entry = createEntry(source.getPool(), kind,
                                                       table, wrapper, options);
            }
            else {
              entry = createSimpleEntry(
                  source.getPool(), kind,
                  wrapper, options);
            }
          }
        }
      }
    }
    else if (k instanceof TypedValue) {
      TypedValue tv = (TypedValue) k;
      synchronized (source) {
        if (source.getPool() == null) {
          CursorHandler handler = new CursorHandler(
              source);
          handler.setStep(step);
          source.addCursor(handler);
        }
        if (source.getIndexes().indexOf(name) <
            0) {
          String table = tv.toString();
          Object wrapper = ExprUtil.toExpression(tv);
          long t = source.reserveRowId(false, options.scope);
          // For TypedValue keys there is no storage exception: t below rowLimit gives a simple
          // entry, and anything else gives a TempIndex named by the value's text.
          if (t < options.rowLimit) {
            entry = createSimpleEntry(source.getPool(), kind,
                                                     wrapper, options);
          }
          else {
            entry = createEntry(source.getPool(), kind,
                                                     table, wrapper, options);
          }
        }
      }
    }
    else if (k instanceof Object[]) {
      if (type == 1082) {
        synchronized (source) {
          if (source.getPool() == null) {
            CursorHandler handler = new CursorHandler(
                source);
            handler.setStep(step);
            source.addCursor(handler);
          }
          if (source.getIndexes().indexOf(name) <
              0) {
            // Object[] keys get an empty name when a TempIndex is built.
            String table = "";
            Object wrapper = ExprUtil.toExpression(k);
            long t = source.reserveRowId(false, options.scope);
            if (t < options.rowLimit) {
              entry = createSimpleEntry(source.getPool(), kind,
                  wrapper, options);
            }
            else {
              entry = createEntry(source.getPool(), kind,
                                                       table, wrapper, options);
            }
          }
        }
      }
    }
    // A new entry is registered with the pool's executor and added to the pool's entries, so later
    // row changes reach it. A condition built from the index list, name and entry is then added,
    // and the entry's open flags are returned.
    if (entry != null) {
      IndexRegistry.register(source.getPool().executor,
                                    source,
                                    "temporary index", source.getPool(),
                                    entry,
                                    entry.getKeyValues(), null);
      source.getPool().entries.add(entry);
      source.addCondition(ConditionFactory.
          create(source.getIndexes(), name, entry));
      return entry.getOpenFlags();
    }
    return 0;
    }
  }

  protected static TempIndex createEntry(CursorHandler handler, int kind,
                                  String name,
                                  Object content,
                                  ExecContext options) throws SQLException {
    // Bit 2 of kind turns the TempIndex boolean off: kind 2 passes false and kind 1 passes true.
    if ( (kind & 2) != 0) {
      return new TempIndex(handler, false, kind, name, content, options);
    }
    else {
      return new TempIndex(handler, true, kind, name, content, options);
    }
  }

  protected static IndexBase createSimpleEntry(CursorHandler handler, int kind,
      Object content,
      ExecContext options) throws SQLException {
    // The RecordIndex gets 3 when IndexDef.isHashed(kind) is true and 1 otherwise.
    return new RecordIndex(
        IndexDef.isHashed(kind) ?
        3 :
        1, handler, kind,
        content);
  }
}
