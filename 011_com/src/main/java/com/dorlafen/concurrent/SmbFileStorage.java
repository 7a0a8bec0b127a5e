/*
 * Implements a seekable stream over a file on an SMB share using jcifs SmbRandomAccessFile,
 * passing each call straight to it.
 */
package com.dorlafen.concurrent;

import java.io.IOException;

import jcifs.smb.SmbRandomAccessFile;

public class SmbFileStorage implements SeekableStream
{
  private SmbRandomAccessFile file;

  public SmbFileStorage (StreamSource cxn, String smbFileName) throws IOException
  {
    // The connection must be an SmbConnection; its smbFile field and the file name are used to
    // open the file.
    this.file = new SmbRandomAccessFile (((SmbConnection) cxn).smbFile, smbFileName);
  }

  @Override
  public void close () throws IOException
  {
    this.file.close ();
  }

  @Override
  public void reopen (StreamSource cxn, String smbFileName) throws IOException
  {
    // The old file is closed before the new one opens; if opening throws, the field stays null.
    this.file.close ();
    this.file = null;
    this.file = new SmbRandomAccessFile (((SmbConnection) cxn).smbFile, smbFileName);
  }

  @Override
  public void seek (long pos) throws IOException
  {
    try {
      this.file.seek (pos);
    }
    catch (Exception ex) {
      // Non-I/O exceptions from seek are rethrown as IOException carrying only the message.
      if (ex instanceof IOException)
        throw (IOException) ex;
      throw new IOException (ex.getMessage ());
    }
  }

  @Override
  public void setLength (long length) throws IOException
  {
    this.file.setLength (length);
  }

  @Override
  public int read (byte[]buf, int off, int len) throws IOException
  {
    return this.file.read (buf, off, len);
  }

  @Override
  public void write (byte[]buf, int off, int len) throws IOException
  {
    this.file.write (buf, off, len);
  }

}
