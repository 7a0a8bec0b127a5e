/*
 * Keeps two separate pieces of index bookkeeping. An in-memory cache with one ObjectList per slot
 * gathers distinct values per slot and hands them back filtered by whether they are
 * AbstractRowCache instances; its size comes from the current row count or last record number. The
 * static helpers read, append to and remove lines of a text list file in which each line names an
 * index file resolved next to the list file. Each helper opens that file through FileOpener with a
 * caller-given mode and closes it when done.
 */
package com.valsalia.sql;

import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.collect.TypeConverter;

import java.sql.SQLException;

/**
 * Caches values per record slot and maintains files that list index files line by line.
 */
public abstract class IndexCatalog {

  /**
   * Indexed by slot; created by the first addToCache with room for the last record number plus two
   * slots, and not resized here; transient, so left out of serialization.
   */
  protected transient ObjectList[] cache = null;

  /**
   * Runs close when the object is finalized.
   */
  protected void finalize() throws SQLException {
    close();
  }

  public abstract void close() throws SQLException;

  protected void addToCache(Object obj, int idxExpr,
                            Object idxValue) throws SQLException {
    // Null values are ignored; the update is synchronized on this catalog, and a value already in
    // the slot is not added again, so each slot lists distinct values as ObjectList.contains
    // judges them.
    if (idxValue == null) {
      return;
    }
    int lastRecNo = -1;
    if (obj instanceof SqlStatement) {
      lastRecNo = ( (SqlStatement) obj).getRowCount();
    }
    else {
      lastRecNo = ( (AbstractTable) obj).getLastRecordNo();
    }
    synchronized (this) {
      if (cache == null) {
        // E.g. last record number 4 gives 6 slots, 0 to 5, where slot 5 is the one getCached reads
        // first.
        cache = new ObjectList[ (lastRecNo + 1) + 1];
      }
      if (cache[idxExpr] == null) {
        cache[idxExpr] = new ObjectList(8);
      }
      if (!cache[idxExpr].contains(idxValue)) {
        cache[idxExpr].add(idxValue);
      }
    }
  }

  public ObjectList getCached(Object obj, int[] keyValues, boolean aceeptNull) throws
      SQLException {
    // Collects values from the slot just past the last record number, then from each slot in
    // keyValues, skipping empty slots and values already collected. With aceeptNull true only
    // AbstractRowCache values are kept, otherwise only the others; with no cache the list is
    // empty.
    ObjectList list = new ObjectList();
    if (cache != null) {
      int lastRecNo = -1;
      if (obj instanceof SqlStatement) {
        lastRecNo = ( (SqlStatement) obj).getRowCount();
      }
      else {
        lastRecNo = ( (AbstractTable) obj).getLastRecordNo();
      }
      lastRecNo += 1;
      int i, j;
      Object value;
      if (cache[lastRecNo] != null) {
        for (j = 0; j < cache[lastRecNo].getCount(); j++) {
          value = cache[lastRecNo].get(j);
          if (value instanceof AbstractRowCache) {
            if (aceeptNull) {
              list.add(value);
            }
          }
          else {
            if (!aceeptNull) {
              list.add(value);
            }
          }
        }
      }
      for (i = 0; i < keyValues.length; i++) {
        int key = keyValues[i];
        if (cache[key] != null) {
          for (j = 0; j < cache[key].getCount(); j++) {
            value = cache[key].get(j);
            if (!list.contains(value)) {
              if (value instanceof AbstractRowCache) {
                if (aceeptNull) {
                  list.add(value);
                }
              }
              else {
                if (!aceeptNull) {
                  list.add(value);
                }
              }
            }
          }
        }
      }
    }
    return list;
  }

  public final static int collectEntries( AbstractObjectList list,
      FileNode from, int mode, String encoding) throws SQLException {
    int count = 0;
    FileNode fileNode;
    // Adds each named index file that exists and is not yet in list; returns how many were added,
    // 0 when the list file does not exist.
    if (from.exists()) {
      ChunkBuffer bin = FileOpener.open(from,
          6, mode, new OpenOptions(0, null, null, null)
          );
      try {
      int offset = 0;
      ByteBuilder bytes = new ByteBuilder(100);
      byte buffer[] = new byte[512];
      int read;
      // readLine fills bytes with one line and returns the bytes consumed, so offset moves to the
      // next line start; a result of 0 or less ends the loop.
      while ( (read = bin.readLine(offset, bytes, buffer)) > 0) {
        offset += read;
        String fileName = bytes.decode(encoding);
        bytes.reset();
        if (fileName != null && fileName.length() != 0) {
          fileNode = from.getChild(fileName, null);
          // In a cgp list a name without extension means an ntx file, e.g. a line orders is looked
          // up as orders with extension ntx.
          if (fileNode.getExtension() == null &&
              "cgp".equalsIgnoreCase(from.getExtension())) {
            fileNode = from.getChild(fileName,
                "ntx");
          }
          if (fileNode.exists() && !list.contains(fileNode)) {
            list.add(fileNode);
            count++;
          }
        }
      }
      } finally {
        bin.close();
      }
      bin = null;
    }
    return count;
  }

  public final static int appendEntries(AbstractObjectList list,
                                        FileNode to, int mode, String encoding) throws
      SQLException {
    // Appends one CRLF-terminated line per existing local file in list, only for a local target.
    // Returns 1 only when the target already had content before the append; 0 when nothing was
    // written or the file was empty or new.
    int count = 0;
    if (to instanceof LocalFile) {
      ChunkBuffer bin;
      long offset;
      ByteBuilder bytes = new ByteBuilder(100);
      int i;
      FileNode fileNode;
      for (i = 0; i < list.getCount(); i++) {
        fileNode = (FileNode) list.get(i);
        if (fileNode instanceof LocalFile && fileNode.exists()) {
          String fileName;
          // A file beside the list file is written by bare name; otherwise the canonical path
          // loses the target's root name, or is made relative to the target's directory, or is
          // kept whole.
          if (TypeConverter.valuesEqual(to.getParent(),
                                  fileNode.getParent())) {
            fileName = fileNode.getName();
          }
          else {
            fileName = fileNode.getCanonicalPath();
            String rootName = to.getRootName();
            if (rootName != null
                && fileName.startsWith(rootName)) {
              fileName = fileName.substring(rootName.length());
            }
            else {

              String rootDir = ( (LocalFile) to.getParent()).
                  getFile().getPath();
              String childDir = ( (LocalFile) fileNode).getFile().
                  getPath();
              if (childDir.startsWith(rootDir)) {
                // The +1 drops the separator, e.g. directory /data and file /data/idx/a.ntx give
                // idx/a.ntx.
                fileName = childDir.substring(rootDir.length() +
                                              1);
              }
            }
          }
          bytes.write(CharsetUtil.encode(fileName, encoding));
          bytes.append( (byte) '\r');
          bytes.append( (byte) '\n');
        }
      }
      // The target is opened only when there is a line to write, and data goes at its current
      // length so earlier lines stay.
      if (bytes.size() > 0) {
        bin = FileOpener.open(to,
            3, mode, new OpenOptions(0, null, null, null)
            );
        offset = bin.length();
        bin.writeRange(offset, bytes.getBytes(bytes.size()), 0,
            bytes.size());
        bin.close();
        bin = null;
        if (offset > 0) {
          count = 1;
        }
      }
    }
    return count;
  }

  /**
   * Removes the line naming entry by moving the following lines up.
   *
   * @param from FileNode
   * @param entry FileNode
   * @param mode int
   * @param encoding String
   * @throws SQLException
   */
  public final static void locateEntry(FileNode from, FileNode entry,
                                       int mode,
                                       String encoding) throws SQLException {
    // Until the entry is found each line is decoded and compared; after that every later line is
    // written back from where the entry's line began, moving the lines up with CRLF endings. If
    // the entry is not listed, writeOffset stays -1 and the file is left as is.
    if (from.exists()) {
      ChunkBuffer bin = FileOpener.open(from,
          1, mode, new OpenOptions(0, null, null, null)
          );
      int offset = 0;
      ByteBuilder bytes = new ByteBuilder(100);
      byte buffer[] = new byte[512];
      int read;
      String fileName;
      FileNode fileNode;
      long writeOffset = -1;
      try {
      while ( (read = bin.readLine(offset, bytes, buffer)) > 0) {
        if (writeOffset >= 0) {
          bytes.append( (byte) '\r');
          bytes.append( (byte) '\n');
          bin.writeRange(writeOffset, bytes.getBuffer(), 0,
              bytes.size());
          writeOffset += bytes.size();
          bytes.reset();
        }
        else {
          fileName = bytes.decode(encoding);
          bytes.reset();
          // Blank lines before the match are skipped; the entry's own line is never rewritten,
          // which is what drops it.
          if (fileName == null || fileName.length() == 0) {
            offset += read;
            continue;
          }
          fileNode = from.getChild(fileName, null);
          if (fileNode.getExtension() == null &&
              "cgp".equalsIgnoreCase(from.getExtension())) {
            fileNode = from.getChild(fileName,
                "ntx");
          }
          if (fileNode.equals(entry)) {
            writeOffset = offset;
          }
        }
        offset += read;
      }
      if (writeOffset > 0) {
        // The file is cut after the shifted lines, e.g. with the entry first and one line after
        // it, that line is rewritten at 0 and the file ends right after it.
        bin.truncateAt(writeOffset);
      }
      } finally {
        bin.close();
      }
      bin = null;
      // nothing is left once the entry has been removed
      if (writeOffset == 0) {
        // writeOffset is still 0 only when the entry was the first line and no line followed it.
        from.delete();
      }
    }

  }

}
