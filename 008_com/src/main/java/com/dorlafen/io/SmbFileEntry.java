/*
 * Adapts a jcifs SmbFile to the FileEntry operations, forwarding each call to the wrapped file and
 * letting its exceptions propagate. mkdirs and renameTo return true whenever the jcifs call
 * returns without throwing. isRecoverable decides whether a failed operation on a SambaFile may be
 * retried, recording in its flags2 bits which retries have been used.
 */
package com.dorlafen.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

class SmbFileEntry extends FileEntry {
  SmbFile file;

  public SmbFileEntry(Object file) {
    // The argument must be an SmbFile; anything else fails the cast.
    this.file = (SmbFile)file;
  }


  @Override
  public String getName() {
    return this.file.getName();
  }


  @Override
  public long getLength() throws Exception {
    return this.file.length();
  }


  @Override
  public void createFile() throws Exception {
    this.file.createNewFile();
  }


  @Override
  public void delete() throws Exception {
    this.file.delete();
  }


  @Override
  public boolean isFile() throws Exception {
    return this.file.isFile();
  }


  @Override
  public boolean isDirectory() throws Exception {
    return this.file.isDirectory();
  }


  @Override
  public String[] list() throws Exception {
    return this.file.list();
  }


  @Override
  public boolean mkdirs() throws Exception {
    this.file.mkdirs();
    return true;
  }


  @Override
  public boolean canWrite() throws Exception {
    return this.file.canWrite();
  }


  @Override
  public long getLastModified() throws Exception {
    return this.file.lastModified();
  }


  @Override
  protected OutputStream openOutputStream() throws Exception {
    return this.file.getOutputStream();
  }


  @Override
  protected InputStream openInputStream() throws Exception {
    return this.file.getInputStream();
  }


  @Override
  protected boolean renameTo(FileEntry other) throws Exception {
    // other must also be an SmbFileEntry, or the cast fails.
    this.file.renameTo(((SmbFileEntry)other).file);
    return true;
  }


  @Override
  protected void sync() {
    try {
      // Sets the SmbFile's private sizeExpiration field to 0 through reflection; if the field is
      // missing or cannot be accessed, the exception is ignored.
      Field f = this.file.getClass().getDeclaredField("sizeExpiration");
      f.setAccessible(true);
      f.setLong(this.file, 0L);
    } catch (Exception exception) {}
  }

  @Override
  protected boolean isRecoverable(SambaFile sambaFile, Exception e) {
    // An SmbAuthException whose message holds "Logon failure" is retried at most twice: the first
    // retry sets bit 0x1 and the second 0x2, and once both are set the exception falls through to
    // the access check. An SmbException containing "Access is denied" while delegate is set is
    // retried once, marked by 0x4. Each retry clears delegate.
    if (((sambaFile.flags2 & 0x1) != 0 && (sambaFile.flags2 & 0x2) != 0) || !(e instanceof SmbAuthException)) {
      
      if ((sambaFile.flags2 & 0x4) == 0 && sambaFile.delegate != null && e instanceof SmbException && e
        .getMessage().indexOf("Access is denied") >= 0) {
        sambaFile.flags2 |= 0x4;
        sambaFile.delegate = null;

        return true;
      }
    
    }
    else if (e.getMessage().indexOf("Logon failure") >= 0) {
      if ((sambaFile.flags2 & 0x1) == 0) {
        sambaFile.flags2 |= 0x1;
      } else if ((sambaFile.flags2 & 0x2) == 0) {
        sambaFile.flags2 |= 0x2;
      } 
      sambaFile.delegate = null;

      return true;
    } 
    
    return false;
  }
}
