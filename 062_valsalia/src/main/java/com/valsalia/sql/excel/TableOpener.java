package com.valsalia.sql.excel;

import java.sql.SQLException;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.ObjectFactory;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ErrorFactory;
import com.valsalia.sql.AbstractTable2;

/**
 * 表打开工厂，这里读操作。ExcelTable's table cache opens its tables through it.
 */
class TableOpener implements ObjectFactory
{

  /**
   * An existing table passed as nt is returned as is. Otherwise params must be an Object[]
   * holding the file, the table name and an ExcelDatabase.
   */
  public Object create(String nm, int mode, Object params, int flags, ConnectionInfo ci, Object nt) throws SQLException
  {
    if (nt instanceof AbstractTable2)
    {
      return (AbstractTable2) nt;
    }

    Object[] arg = (Object[]) params;
    VirtualFile vf = (VirtualFile) arg[0];
    String tname = (String) arg[1];
    ExcelDatabase exdb = (ExcelDatabase) arg[2];

    ExcelSession edb = ExcelSession.openShared(mode, vf, 6, ci);
    try
    {
      SheetBase table = edb.getTable(tname, ci.owner);
      if (table == null)
        throw ErrorFactory.create(
            "Failed to find table " + tname + " in database " + edb.getDescription(), 212992);

      return new ExcelTable(nm, edb, table, tname, 
          exdb.maxScanRows, exdb.firstRowNames, exdb.withFormat, exdb.getClientProperties(), flags, mode,
          ci.timeout, ci.flags, ci.cacheSize);
    }
    finally
    {
      // The shared database is released even when the table is missing or construction fails.
      edb.release(6, ci.lockTimeout);
    }
  }

  protected TableOpener()
  {
  }
}
