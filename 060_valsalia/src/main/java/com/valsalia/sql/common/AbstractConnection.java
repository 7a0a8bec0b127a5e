/*
 * Base for connections that keep a closed flag and the Properties given at construction.
 * Subclasses set closed, and call checkNotClosed before doing work so that a closed connection
 * fails with an SQLException.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ConnectionInfo;
import com.valsalia.sql.BaseConnection;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Properties;

public abstract class AbstractConnection extends BaseConnection {
	protected boolean closed = false;
    public void checkNotClosed() throws SQLException
    {   if (closed) throw SQLState.SQLException(
    	"This connection is already closed.",0x8003);
    }
 
    private Properties properties = null;
    /**
     * Returns the Properties exactly as passed to the constructor, which may be null.
     */
    protected Properties getProperties(){
    	return this.properties;
    }
	protected AbstractConnection(ConnectionInfo info, Properties properties, ConnectionHandler handler) {
        super(info,handler);
        this.properties = properties;
	}
}
