/*
 * Backs a temporary index with a delegate index file built on demand. prepareIndex sizes the key
 * from the stored user data, writes a header into fresh temporary storage, and opens either a
 * DbfTable with a BTreeIndexNode engine or a PageFile with a LinkedIndexNode engine, as useBTree
 * selects. Inserts reach the delegate only while initialized is set, and createResult asks the
 * owner to activate the entry first when it is not. release clears initialized and closes the
 * delegate's current segment, ignoring close errors.
 */
package com.valsalia.sql;

import com.dorlafen.global.TypeMapping;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.HxttStorage;
import com.valsalia.storage.StorageConfig;
import com.valsalia.aggregate.Operators;
import java.sql.SQLException;

class TempIndexResult extends KeyedItem {
  protected ColumnInfo index;
  protected StorageConfig config;
  protected boolean useBTree;
  protected ExpressionIndex delegate;

  @Override
  public int getSize() {
    // Combines the index type with 256 when initialized or 128 when not, e.g. type 3 gives 259 or
    // 131.
    return index.getType() | ( (initialized) ? 256 : 128);
  }

  @Override
  protected Object getKey() {
    return index.getUserData();
  }

  @Override
  protected Object getAuxKey() {
    return index.getExtraData();
  }

  /**
   * Records the settings only; no delegate exists until prepareIndex runs. The index is named
   * TEMP_INDEX, typed by what, described by fixural, and holds writer as user data, which getKey
   * later returns.
   */
  protected TempIndexResult(TempIndexBuilder builder, boolean useBTree,
                                int what, String fixural, Object writer, StorageConfig conf) throws
      SQLException {
    super(builder);
    this.useBTree = useBTree;
    index = new ColumnInfo();
    index.setIndexName( (Object)
                              "TEMP_INDEX");
    index.setType(what);
    index.description = fixural;
    index.setUserData(writer);
    this.config = conf;
  }

  @Override
  protected synchronized void release() {
    if (initialized) {
      initialized = false;
      try {
        delegate.currentSegment().close();
      }
      catch (SQLException ex) {
      }
    }
  }

  @Override
  protected synchronized void doInsert(Object key, long j,
                                               int by,
                                               String locale) throws
      SQLException {
    if (initialized) {
      delegate.insertUnique(key, j, by, locale);
    }
  }

  @Override
  protected synchronized void doRemove(Object key, long j,
                                               int by,
                                               String local) throws
      SQLException {
    if (initialized) {
      delegate.insert(key, j, by, local);
    }
  }

  @Override
  public BaseResult createResult(BaseTable table,
                                       ComparisonNode expr, Object value,
                                       String fixural, int what
                                       , StorageConfig conf,
                                       String local) throws SQLException {
    // Activation runs while holding this object's monitor, the same lock that release and the
    // insert methods use.
    if (!initialized) {
      synchronized (this) {
        owner.activateEntry(this, conf, local);
      }
    }
    return delegate.createResult(table, expr, value, fixural,
                                 what, conf, local);
  }

  @Override
  public long lookup(Object value, int start, String locale) throws
      SQLException {
    // The delegate class follows useBTree: DbfTable with BTreeIndexNode, or PageFile with
    // LinkedIndexNode; the key is turned to bytes first.
    if (useBTree) {
      return ( (BTreeIndexNode) ( (DbfTable) delegate).getEngine()).compareBytes(
          delegate.readBytes(value, start, locale));
    } else {
      return ( (LinkedIndexNode) ( (PageFile) delegate).getEngine()).compareBytes(
          delegate.readBytes(value, start, locale));
    }
  }

  protected void prepareIndex(String locale) throws
      SQLException {
    // The key layout is derived only while no delegate exists. An Object[] key gets one size per
    // element in config.encoding, summed into index.size, e.g. parts of 4 and 10 give 14; any
    // other key is a single part.
    if (delegate == null) {
      Object value = getKey();
      if (value instanceof Object[]) {
        Object[] row = (Object[]) value;
        index.nullable = new boolean[row.length];
        index.positions = new int[row.length];
        index.size = 0;
        for (int j = 0; j < row.length; j++) {
          index.positions[j] = Operators.sizeOf(row[j],
              config.encoding);
          index.size += index.positions[j];
        }
      } else {
        index.nullable = new boolean[] {
            false};
        index.positions = new int[] {
            Operators.sizeOf(value,
                          config.encoding)};
        index.size = index.positions[0];
      }
      PositionedStorage buffers = HxttStorage.factory(
          "TIDX", config);
      String backup3 = index.description;
      // the header is written with description "1"; the original one is restored afterwards
      index.description = "1";
      try {
        if (useBTree) {
          // quantity starts at 1024; when bs does not divide it, it becomes 1024 / bs + bs, e.g.
          // bs 100 gives 10 + 100 = 110.
          int quantity = 1024;
          int bs =
              DbfTable.bufferSizeFor(index.size);
          if (quantity % bs != 0) {
            quantity = quantity / bs + bs;
          }
          DbfTable.writeHeader(false, 0L, buffers, quantity, false,
                                this.index, false, bs, locale);
          delegate = new DbfTable(new PositionedStorage[] {
              buffers}, 0, 0L, null,
                                    TypeMapping.DEFAULT_INDEX_OPTION,
                                    1, config, locale);
        } else {
          PageFile.writeHeader(false, buffers, false, this.index,
                               locale);
          delegate = new PageFile(new PositionedStorage[] {
              buffers}, 0
                                      , 0,
                                      TypeMapping.DEFAULT_INDEX_OPTION,
                                      1, (short) 0x30, config, locale);
        }
      } finally {
        index.description = backup3;
      }
    }
    // These steps run on every call, so an existing delegate also gets its scan prepared,
    // description, user data and key layout copied from index, and a new engine attached.
    delegate.prepareScan();
    delegate.description = index.description;
    delegate.setUserData(index.getUserData());
    delegate.nullable = index.nullable;
    delegate.positions = index.positions;
    delegate.size = index.size;
    if (useBTree) {
      ( (DbfTable) delegate).engine = new
          BTreeIndexNode( (DbfTable) delegate);
    } else {
      ( (PageFile) delegate).engine = new LinkedIndexNode( (
          PageFile) delegate);
    }
  }
}
