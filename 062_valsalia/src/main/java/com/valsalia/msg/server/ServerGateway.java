/*
 * Declares lookups by index or by data source name, the opening of a service session from many
 * settings, code lookup and a call on a remote connection; it holds no state of its own.
 */
package com.valsalia.msg.server;

import com.valsalia.global.ConnectionSettings;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteConnection;
import com.valsalia.msg.ServiceImpl;
import com.valsalia.msg.RemoteStatement;

import java.sql.SQLException;

public interface ServerGateway {
   String nameOf(int i);

   String fetchServerString(int i, GetServerInterface getServerInterface);

   /**
    * This method and openServerSession are the only ones declared to throw SQLException.
    */
   ConnectionSettings findConnection(String dsName) throws SQLException;

   ServiceImpl openServerSession(
         ServerManager serverManager, 
         int serverId, 
         int mode, 
         int transactionMode, 
         ConnectionSettings settings, 
         RemoteStatement statement, 
         String async, 
         boolean perf, 
         boolean sslEnabled, 
         String guid) throws SQLException;

   String[] listNames();

   int getSize();

   int lookupCode(int code);

   Object invokeCall(RemoteConnection ssl, int size);
}
