/*
 * Builds each cached object as a CompressFile over the parent AbstractFile, passing name, extra,
 * mode and config through.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class ObjectFactory implements CacheLoader
{
  public Object load(String name, int mode, Object parent, int extra,
                       FileConfig config, Object resource) throws SQLException
  {
    CompressFile compress = new CompressFile(name,
        (AbstractFile) parent, extra, mode, config);
    return compress;
  }
}
