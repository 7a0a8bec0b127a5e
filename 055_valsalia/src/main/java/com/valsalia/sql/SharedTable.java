/*
 * Wraps an opened table handle as a delayed-close object, with one static ObjectCache shared by
 * all instances for opening tables. The open method fetches or loads a shared table keyed by the
 * metadata's string form and wraps it in a CursorResultSet using the connection's character set. A
 * null from the cache is reported as a timeout naming the configured lock timeout.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Shared table handle managed by an object cache.
 *
 */
public class SharedTable extends com.valsalia.concurrent.DelayedCloseObject {
   private Object handle;
   private static transient com.valsalia.concurrent.ObjectCache tableOpener = new com.valsalia.concurrent.ObjectCache(new CatalogQueryTask());
   protected SharedTable(String catalog, String name, Object handle, int table_read_quota, int die_time) throws SQLException {
      super(catalog, name, table_read_quota, die_time);
      this.handle = handle;
   }

   public Object getHandle2() {
      return handle;
   }

   /**
    * Only drops the handle reference.
    */
   public void release() throws SQLException {
      handle = null;
   }

   protected com.valsalia.concurrent.ObjectCache getManager() {
      return tableOpener;
   }
   
   public final static CursorResultSet open(
      AbstractConnection cnn,
      com.valsalia.sql.common.TableInfo info,
      CallableMetaData meta) throws SQLException {
      String k = meta.toString();
      SharedTable t = (SharedTable) tableOpener.getOrLoad(k, 4096,
        new Object[]{cnn, info, meta}, 6, cnn.getConfig());
      if( t == null ) {
         // timed out
         throw SQLState.SQLException("Timeout Interrupted Exception: beyond " +
            cnn.getConfig().lockTimeout + " msecs to open a table of " +
            info.getTable() + ".", 721152);
      }
      else {
         return new CursorResultSet(info, t, cnn.getConfig().charSet);
      }
   }

}
