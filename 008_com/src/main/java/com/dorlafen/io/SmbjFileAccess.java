/*
 * Adapts an SMB file handle to FileIo. The handle's read and write take an explicit offset, so the
 * position is kept here and advanced by each transfer's returned count.
 */
package com.dorlafen.io;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import java.io.IOException;
import java.util.EnumSet;

public class SmbjFileAccess implements FileIo {
  private File file;
  private transient long position;

  /**
   * pos is ignored, and the position starts at 0.
   */
  public SmbjFileAccess(FileEntry fileAccess, String pos) throws IOException {
    this.file = (File) ((SmbjFile) fileAccess).entry;
  }

  @Override
  public void flush() throws IOException {
    file.close();
  }

  @Override
  public void open(FileEntry fileAccess, String readOnly) throws IOException {
    // Only "rw" reopens the path with GENERIC_ALL and FILE_OPEN, so the file must already exist,
    // and the new handle is stored back on the entry. Any other mode string keeps the current
    // handle.
    if (readOnly.equals("rw")) {
      DiskShare share = file.getDiskShare();
      String path = file.getPath();
      file.close();
      file = null;
      file = share.openFile(path, EnumSet.of(AccessMask.GENERIC_ALL),
          null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
      ((SmbjFile) fileAccess).entry = file;
    }
  }

  @Override
  public void seek(long pos) throws IOException {
    this.position = pos;
  }

  @Override
  public void truncate(long length) throws IOException {
    file.setLength(length);
    // Keeps the position inside the new length.
    if (this.position > length) {
      this.position = length;
    }
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    int read = file.read(buffer, position, offset, length);
    // A result of 0 or less leaves the position where it was.
    if (read > 0) {
      this.position += read;
    }
    return read;
  }

  @Override
  public void write(byte[] buffer, int offset, int length) throws IOException {
    int wc = file.write(buffer, position, offset, length);
    if (wc > 0) {
      this.position += wc;
    }
  }
}
