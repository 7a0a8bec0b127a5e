/*
 * Wraps one entry object and sorts it into file, directory or missing. An optional ResourcePath
 * session, when it is a FileObject or AsyncStreamCopy, gets canDelete called on it when the holder
 * is finalized, and any SQLException from that call is ignored.
 */
package com.valsalia.concurrent;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;

class EntryHolder {
  protected Object entry;

  protected ResourcePath session;

  protected EntryHolder(Object source) {
    entry = source;
  }

  // 1 for a file, 2 for a directory, 4 for a missing entry
  protected int getEntryType() {
    if (entry == null) {
      return 4;
    }
    if (entry instanceof ZipEntry) {
      if (((ZipEntry) entry).isDirectory()) {
        return 2;
      } else {
        return 1;
      }
    } else {
      // An InputStream entry, or any entry with a session attached, counts as a file before any
      // class-name check.
      if (entry instanceof InputStream || session != null) {
        return 1;
      }
      if (entry
          .getClass()
          .getName()
          .indexOf("SevenZArchiveEntry")
          >= 0) {
        // the SevenZ classes are optional, so they are reached by reflection
        try {
          Boolean isDirectory =
              (Boolean)
                  Class.forName(
                          "org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry")
                      .getMethod(
                          "isDirectory",
                          (Class[]) null)
                      .invoke(
                          entry, (Object[]) null);
          return (Boolean.TRUE.equals(isDirectory)
              ? 2
              : 1);
        } catch (Exception ex1) {
          // If the reflective isDirectory call fails, the entry counts as a directory, as does any
          // entry whose class is not recognised.
          return 2;
        }
      }
    }
    return 2;
  }

  protected void finalize() {
    if (session != null) {
      if (session instanceof FileObject || session instanceof AsyncStreamCopy) {
        try {
          session.canDelete();
        } catch (SQLException ee) {
        }
      }
      // The session reference is dropped even when canDelete was skipped or threw.
      session = null;
    }
  }
}
