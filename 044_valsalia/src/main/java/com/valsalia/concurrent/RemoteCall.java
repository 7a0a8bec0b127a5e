/*
 * Callback taking connection string, mode, product name, expiry, configuration and attachment.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ConnectionConfig;

import java.sql.SQLException;

public interface RemoteCall {

	Object invoke(String connStr, int mode, Object productName, int expire, ConnectionConfig connProps, Object attachment) throws SQLException;


}
