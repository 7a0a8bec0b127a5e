/*
 * Gives the admin package its own ConnectionEntry type, created by RemoteAdminServer.newHandle,
 * and passes every constructor argument unchanged to ConnectionEntry.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.TransactionCallback;

class AdminHandle extends ConnectionEntry
{
  public AdminHandle(int index, int protocol, int timeout, ConnectionConfig info, TransactionCallback call,
                     String host, boolean maskBlob, boolean reuse, String charset)
    {
      super(index, protocol, timeout, info, call,host, maskBlob, reuse, charset);
    }

}
