package com.valsalia.sql;

import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.RecordLock;
import com.valsalia.index.IndexTree;

import java.sql.SQLException;

/**
 * One index of an index file: its key expression and condition, the kind and length of its keys,
 * and the tree of its keys.
 */
public class FileIndexEntry {
  private static final long LOCK_OFFSET = 1000000000L;
  public final String name;
  public final Object expression;
  /** Only records meeting the condition get a key; null for all records. */
  public final Object condition;
  /** 1 for text keys, other kinds for numeric and date keys. */
  public final int kind;
  public final int keyLength;
  /** flags[0]: the index is unique. */
  public final boolean[] flags;
  private final RandomFile file;
  private final IndexTree tree = new IndexTree();

  public FileIndexEntry(String name, Object expression, Object condition, int kind, int keyLength, boolean unique,
                        RandomFile file) {
    this.name = name;
    this.expression = expression;
    this.condition = condition;
    this.kind = kind;
    this.keyLength = keyLength;
    this.flags = new boolean[] { unique };
    this.file = file;
  }

  /** A value's key, cut or padded with zero bytes to keyLength. */
  public byte[] toKey(Object value, String charset) {
    return java.util.Arrays.copyOf(IndexTree.toKey(value, charset), keyLength);
  }

  public byte[][] encodeKeys(Object values, String charset) {
    Object[] list = values instanceof Object[] ? (Object[]) values : new Object[] { values };
    byte[][] keys = new byte[list.length][];
    for (int i = 0; i < list.length; i++) {
      keys[i] = toKey(list[i], charset);
    }
    return keys;
  }

  public void clear() {
    tree.clear();
  }

  public IndexTree getTree() {
    return tree;
  }

  /** Locks the index for reading (shared) or changing it. */
  public RecordLock lock(boolean shared, int timeout) throws SQLException {
    return file.lock(this, LOCK_OFFSET, 1, shared, timeout);
  }
}
