package com.valsalia.sql.admin;

import java.sql.SQLException;

/**
 * <p>Notes: 实现Server抽象方法</p>
 */

class AdminServer extends com.valsalia.sql.server.ConnectionRegistry
{
    protected AdminServer(com.valsalia.sql.common.TransactionCallback c, String dsn, int port, String host)
    {
        super( c, dsn, port, host);
    }

    protected com.valsalia.sql.common.ConnectionPool newConnectionInstance(int version,int id, int port, com.valsalia.global.ConnectionConfig pro,
                                                               String host,boolean flag,boolean debug,String args)throws SQLException {
        return new AdminConnection(version, id, port, pro, transactionHandler, host,flag, debug,args);
    }
}
