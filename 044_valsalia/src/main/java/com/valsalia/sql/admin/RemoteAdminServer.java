/*
 * Server handle pool whose handles are AdminHandle instances, each given the pool's listener as
 * its transaction callback; AdminState uses it in remote mode.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.TransactionCallback;
import com.valsalia.sql.server.ServerHandlePool;

import java.sql.SQLException;

class RemoteAdminServer extends ServerHandlePool
{
  protected RemoteAdminServer(TransactionCallback callback,String host, int port)
    {
      super(callback,host,port);
    }

  protected ConnectionEntry newHandle(int index, int protocol,int level, ConnectionConfig info, String host, boolean maskBlob, boolean reuse, String charset)
    throws SQLException
    {
      return new AdminHandle(index, protocol,level, info, listener, host, maskBlob, reuse, charset);
    }

}
