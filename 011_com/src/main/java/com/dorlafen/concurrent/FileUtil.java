package com.dorlafen.concurrent;

import com.dorlafen.global.TextSource;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ObjectArrayList;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipOutputStream;

/**
 * This class provides utility functions over files.
 */
public class FileUtil {
  
  /**
   * Open a File
   * @param file the file object.
   * @return the opened file.
   * @throws SQLException if any error occurs.
   */
  public static CompressedFile openFile(File file) throws SQLException {
    // A delayed close of 0 means the file is not kept open after unlock.
    StoreConfig config = new StoreConfig(0, null, null, null);
    config.delayedCloseMillis = 0;
    FileSource s = new FileSource(file, config);
    return new CompressedFile(file.getPath(), s, 3, 4096, config);
  }
  
  /**
   * Open or create a File
   * @param file the file object.
   * @param writeAccess it indicates whether a missing file is created.
   * @return the opened file.
   * @throws SQLException if any error occurs.
   */
  public static CompressedFile openOrCreateFile(File file, boolean writeAccess) throws SQLException {
    StoreConfig config = new StoreConfig(0, null, null, null);
    config.delayedCloseMillis = 0;
    FileSource s = new FileSource(file, config);
    // A missing file is created only with writeAccess, as an empty zip archive so CompressedFile
    // opens a valid archive. An existing file is left untouched.
    if (writeAccess && !s.isExisting()) try {
       // it will create an empty zip archive
       (new ZipOutputStream(s.openOutputStream())).close(); 
    } catch (IOException ioe) {
      throw ErrorUtil.create(ioe.toString(), 393216);
    }
    // The access mode is set whether or not the file was just created.
    s.setAccessMode(1);
    return new CompressedFile(file.getPath(), s, 3, 4096, config);
  }
  
  /**
   * Retrieve the single file entry from the archive file.
   * @param cf the container archive file object.
   * @param entryName the entry name.
   * @return the entry object.
   * @throws SQLException if any SQL error occurs.
   */
  public static CachedEntry resolveEntry(CompressedFile cf, String entryName) throws SQLException {
    // An extension counts only when the dot is after the last '/' and not at index 0. For example,
    // "dir/a.TXT" gives "txt", while "a.b/c" and ".cfg" give null.
    int jj = entryName.lastIndexOf('.');
    if (jj > 0 && entryName.lastIndexOf('/') > jj)
      jj = -1;
    String extension = jj > 0 ? entryName.substring(jj + 1).toLowerCase() : null;
    return ArchiveReader.getCachedEntry(cf, entryName, extension);
  }

  /** gzip the single file. */
  public static DataSource gzipFile(String path) throws SQLException {
    return gzipFile(path, null);
  }
  
  /** gzip the single file. */
  public static DataSource gzipFile(String source, String dest) throws SQLException { 
    if (dest == null)
      dest = source + ".gz";
    StoreConfig config = new StoreConfig(0, null, null, null);
    ObjectArrayList v = new ObjectArrayList();
    DataSource first = StreamFactory.openByName(source, null, config);
    v.add(first);
    DataSource file2 = StreamFactory.openByName(dest, null, config);
    ArchiveReader archive2 = new ArchiveReader(file2);
    archive2.mode |= 2;
    ArchiveReader.dispatchWrite(archive2, file2, file2, v, null, null);
    return file2;
  }
  
  /**
   * Eat all the space, tab, cr, lf, ff and backspace chars.
   * @param cs the character stream.
   * @return the next non-whitespace character, if return -1, it means that EOF is reached.
   * @throws SQLException if any error occurs.
   */
  public static int readNonWhitespace(TextSource cs) throws SQLException {
    // Reads one char at a time. Backspace is skipped along with the usual whitespace.
    char[] cd = new char[1];
    while (true) {
      int kk = cs.read(cd, 0, 1);
      if (kk == -1)
        return -1;
      switch (cd[0]) {
      case '\n':
      case '\r': 
      case '\t':
      case ' ': 
      case '\f':
      case '\b':
        continue;
      default:
        return cd[0];
      }
    }
  }
  
  /**
   * Open the declared data and return an input stream of all the data of this stream resource.
   * @param s the file source object.
   * @return an input stream of all the data of this stream resource.
   * @throws SQLException if any SQL error occurs.
   */
  public static InputStream openInputStream(DataSource s) throws SQLException {
    return s.openInputStream(true);
  }
  
  /**
   * Fill the low layer buffer.
   * @param is the input stream to be used.
   * @param b the current buffer.
   * @param off the offset inside the buffer.
   * @param len the count of the bytes to be filled.
   */
  public final static void readFully(InputStream is, byte[] b, int off, int len) throws IOException {
    // Only a negative len is rejected. off is not checked here.
    if (len < 0)
      throw new IndexOutOfBoundsException();
    int n = 0;
    while (n < len) {
      int count = is.read(b, off + n, len - n);
      if (count < 0)
        throw new EOFException();
      // A zero-byte read waits 2 ms and tries again. An interrupt during the wait ends the read as
      // EOFException, and the thread's interrupt status is cleared.
      if (count == 0) try {
        Thread.sleep(2);
      } catch(InterruptedException ie) {
        throw new EOFException();
      }
      n += count;
    }
  }    
}
