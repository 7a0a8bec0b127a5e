/*
 * Wraps a source entry, which may be a ZipEntry, an InputStream or any other object, and
 * classifies it through getType; an attached DatabaseFile handle counts as content and may be
 * deleted at finalization.
 */
package com.valsalia.concurrent;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;

class EntryHandle
{
  protected Object srcEntry;
  protected DatabaseFile handle;

  protected EntryHandle(Object entry)
  {
    this.srcEntry = entry;
  }

  /**
   * Returns 4 with no entry, 2 for a ZipEntry directory or a plain object without a handle, and 1
   * otherwise.
   */
  protected int getType()
  {
    if (this.srcEntry == null) {
      return 4;
    }
    if ((this.srcEntry instanceof ZipEntry))
    {
      return ((ZipEntry)this.srcEntry).isDirectory() ? 2 : 1;
    }
    if (((this.srcEntry instanceof InputStream)) || (this.handle != null)) {
      return 1;
    }
    return 2;
  }

  protected void finalize()
  {
    if (this.handle != null)
    {
      // Only LocalFile and StorageFile handles are deleted, and delete errors are ignored.
      if (((this.handle instanceof LocalFile)) || ((this.handle instanceof StorageFile)))
      {
        try
        {
          this.handle.delete();
        }
        catch (SQLException e)
        {
        }
      }
      this.handle = null;
    }
  }
}
