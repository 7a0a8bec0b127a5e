/*
 * Creates the file handle that a resource pool opens, passing the context object through as the
 * file factory for an FTP file.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class ObjectFactory implements HandleFactory
{
  public Object createHandle(String url, int mode, Object context, int lockMode, OpenOptions opt, Object subPathObject) throws SQLException
  {
    return new FtpFile(url, (FileFactory) context, lockMode, mode, opt);
  }
}
