/*
 * Connection options that also expose the working and metadata JDBC connections.
 */
package com.valsalia.data.export.mapping;

import java.sql.Connection;

public interface JdbcConnection extends ConnectionOptions{


    public Connection getConnection();

    public Connection getMetaConnection();

}
