package com.valsalia.sql.admin;

class AdminConnection extends com.valsalia.sql.common.ConnectionPool
{
    public AdminConnection( int version,int id, int port, com.valsalia.global.ConnectionConfig pro,
                           com.valsalia.sql.common.TransactionCallback c, String host, boolean s, boolean enableDependency,
                           String args)
    {
         super(version, id, port, pro, c, host, s, enableDependency, args);
    }
}
