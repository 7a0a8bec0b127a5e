/*
 * Creates a CursorHandle for a file; node must be a FileNode, and extra is not used.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class FileFactory2 implements HandleFactory {
   public Object createHandle(String name, int mode, Object node, int timeout, OpenOptions options, Object extra) throws SQLException {
      return new CursorHandle(name, (FileNode)node, timeout, mode, options);
   }
}
