/*
 * Presents a remote database session as an ordinary java.sql.Connection by forwarding nearly every
 * call to an RmiConnection stub. Each RemoteException from the stub comes back to the caller as an
 * SQLException built by SqlErrors. Statements, prepared and callable statements, and metadata
 * returned by the stub are wrapped in proxy objects that keep a reference to this connection.
 * Other results, such as warnings, savepoints, type maps and client info, come back as the stub
 * returns them. Closing goes through BaseConnection into onClose, which closes the stub and
 * reports event 201 to the parent. isClosed also asks the remote side and closes the local object
 * when that side is gone.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.sql.BaseConnection;

import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * 远程连接对象。管理远程连接。
 * 
 */
public class RemoteConnection extends BaseConnection implements
        Connection {
    /**
     * Stub that every forwarding method calls; set once in the constructor and only cleared in
     * finalize, and the methods use it without a null check.
     */
    private RmiConnection remote = null;
    private int number = 1;

    /**
     * Connection info and listener go to BaseConnection; RemoteDriver.connectRmi builds this with
     * a null listener.
     */
    public RemoteConnection(RmiConnection remote_connection, ConnectionInfo cd,
            MessageListener listener) {
        super(cd, listener);
        remote = remote_connection;
    }

    /**
     * Leaves the vector unchanged, so this connection reports no child objects to BaseConnection.
     */
    @Override
    public void collectChildren(Vector children) {
        return;
    }

    /**
     * The proxy is handed this connection so the statement can refer back to the local wrapper
     * rather than to the remote stub.
     */
    public Statement createStatement() throws SQLException {
        try {
            return new StatementProxy(this, remote.createStatement());
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    /**
     * Same pattern as createStatement: the remote prepared statement is wrapped in a proxy tied to
     * this connection; an SQL syntax problem surfaces from the remote side, not here.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            return new PreparedStatementProxy(this, remote.prepareStatement(sql));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            return new CallableStatementProxy(this, remote.prepareCall(sql));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    /**
     * The translated SQL string is returned exactly as the remote side produced it.
     */
    public String nativeSQL(String sql) throws SQLException {
        try {
            return remote.nativeSQL(sql);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    /**
     * Transaction settings, commit and rollback run entirely on the remote side; this object keeps
     * no local copy of the auto-commit flag.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            remote.setAutoCommit(autoCommit);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public boolean getAutoCommit() throws SQLException {
        try {
            return remote.getAutoCommit();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public void commit() throws SQLException {
        try {
            remote.commit();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public void rollback() throws SQLException {
        try {
            remote.rollback();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    /**
     * Called from BaseConnection when the connection is closed; closes the remote session first.
     */
    @Override
    protected void onClose() throws SQLException {
        try {
            remote.close();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        } finally {
            // Runs in finally, so the parent is sent event 201 even when the remote close throws
            // and the wrapped SQLException propagates.
            if (parent != null) {
                parent.handleEvent(201, this);
            }
        }

    }

    /**
     * A failure to close during finalization has no caller to report to, so it is dropped; the
     * stub reference is then released.
     */
    protected void finalize() {
        try {
            this.close();
        } catch (SQLException e) {
        }
        remote = null;
    }

    public boolean isClosed() throws SQLException {

        // Checks local state first so an already closed connection never makes a remote call.
        boolean closed = super.isClosed();
        if (!closed) {  // still open locally: ask the remote side, close locally if it is gone
            try {
                // The code 655616 is 0xA0100 written in decimal, the same code the other methods
                // use.
                closed = remote.isClosed();
            } catch (RemoteException e) {
                throw SqlErrors.wrap(e, 655616);
            }

            if (closed) {
                close();
            }

        }
        // Once the remote side reports closed, the local close makes later calls return true from
        // super.isClosed without a remote round trip.
        return closed;
    }

    /**
     * Metadata is wrapped in a proxy tied to this connection, like statements are.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            return new DatabaseMetaDataProxy(this, remote.getMetaData());
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            remote.setReadOnly(readOnly);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public boolean isReadOnly() throws SQLException {
        try {
            return remote.isReadOnly();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        try {
            remote.setCatalog(catalog);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public String getCatalog() throws SQLException {
        try {
            return remote.getCatalog();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        try {
            remote.setTransactionIsolation(level);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public int getTransactionIsolation() throws SQLException {
        try {
            return remote.getTransactionIsolation();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    /**
     * Warnings are returned as the remote call delivers them; no proxy is put around them.
     */
    public SQLWarning getWarnings() throws SQLException {
        try {
            return remote.getWarnings();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            remote.clearWarnings();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    /**
     * Raw Map types are used here and in setTypeMap; the map travels over the remote call
     * unchanged.
     */
    public Map getTypeMap() throws SQLException {
        try {
            return remote.getTypeMap();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public void setTypeMap(Map map) throws SQLException {
        try {
            remote.setTypeMap(map);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        try {
            return new PreparedStatementProxy(this, remote.prepareStatement(sql,
                resultSetType, resultSetConcurrency));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException {
        try {
            return new StatementProxy(this, remote.createStatement(
                resultSetType, resultSetConcurrency));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        try {
            return new CallableStatementProxy(this, remote.prepareCall(sql,
                resultSetType, resultSetConcurrency));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public void setHoldability(int holdability) throws SQLException {
        try {
            remote.setHoldability(holdability);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return remote.getHoldability();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    /**
     * The savepoint object comes from the remote side and is passed back unchanged to rollback and
     * releaseSavepoint, so callers must use ones from this connection.
     */
    public Savepoint setSavepoint() throws SQLException {
        try {
            return remote.setSavepoint();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        try {
            return remote.setSavepoint(name);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            remote.rollback(savepoint);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            remote.releaseSavepoint(savepoint);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public Statement createStatement(int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        try {
            return new StatementProxy(this, remote.createStatement(
                resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        try {
            return new PreparedStatementProxy(this, remote.prepareStatement(sql,
                resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        try {
            return new CallableStatementProxy(this, remote.prepareCall(sql,
                resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
            throws SQLException {
        try {
            return new PreparedStatementProxy(this, remote.prepareStatement(sql,
                autoGeneratedKeys));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
            throws SQLException {
        try {
            return new PreparedStatementProxy(this, remote.prepareStatement(sql,
                columnIndexes));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames)
            throws SQLException {
        try {
            return new PreparedStatementProxy(this, remote.prepareStatement(sql,
                columnNames));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    /**
     * Unwrapping only ever returns this object; it never delegates to the remote stub. For
     * example, Connection.class succeeds, while a type this class does not implement causes a
     * ClassCastException that is turned into an SQLException with code 0x35109.
     */
    public Object unwrap(Class iface) throws SQLException {
        try {
            return iface.cast(this);
        } catch (ClassCastException ex) {
        	 throw SqlErrors.create("Unable to unwrap to " + iface.toString(),0x35109);
        }
    }

    public boolean isWrapperFor(Class iface) throws SQLException {
        // A null interface yields false instead of an exception.
        return (iface != null && iface.isInstance(this));
    }

    public String getClientInfo(String name) throws SQLException {
        try {
            return remote.getClientInfo(name);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    public Properties getClientInfo() throws SQLException {
        try {
            return remote.getClientInfo();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 0xA0100);
        }
    }

    /**
     * The signature allows only SQLClientInfoException, so the RemoteException is converted by
     * hand, using the SQL state looked up for 0xA0100 and an empty map of failed properties.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            remote.setClientInfo(name, value);
        } catch (RemoteException e) {
            throw new SQLClientInfoException(e.toString(), SqlErrors.getSqlState(0xA0100), 0xA0100,new HashMap());
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        try {
            remote.setClientInfo(properties);
        } catch (RemoteException e) {
            throw new SQLClientInfoException(e.toString(), SqlErrors.getSqlState(0xA0100), 0xA0100,new HashMap());
        }
    }

    /**
     * The LOB and SQLXML factories always throw with code 0xa000 and never contact the remote
     * side.
     */
    public Clob createClob() throws SQLException{
    	throw SqlErrors.create("Connection.createClob() isn't supported now.",0xa000);
    }
    public Blob createBlob() throws SQLException{
    	throw SqlErrors.create("Connection.createBlob() isn't supported now.",0xa000);
    }
    public NClob createNClob() throws SQLException{
    	throw SqlErrors.create("Connection.createNClob() isn't supported now.",0xa000);
    }
    public SQLXML createSQLXML() throws SQLException{
    	throw SqlErrors.create("Connection.createSQLXML() isn't supported now.",0xa000);
    }
    /**
     * The timeout is forwarded as given; any range check is left to the remote implementation.
     */
    public boolean isValid(int timeout) throws SQLException{
    	try {
			return remote.isValid(timeout);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 0xa0100);
		}
    }
    /**
     * Arrays and structs are created remotely, and the returned objects are not proxied.
     */
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException{
    	try {
			return remote.createArrayOf(typeName, elements);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 0xa0100);
		}
    }
    public Struct createStruct(String typeName,Object[] attributes) throws SQLException{
    	try {
			return remote.createStruct(typeName, attributes);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 0xa0100);
		}
    }
    /**
     * The executor is passed through the remote call together with the timeout.
     */
    public void setNetworkTimeout(Executor executor,int milliseconds)
            throws SQLException{
    	try {
    		remote.setNetworkTimeout(executor, milliseconds);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 0xa0100);
		}
    }
    public int getNetworkTimeout() throws SQLException{
    	try {
			return remote.getNetworkTimeout();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 0xa0100);
		}
    }

    public void abort(Executor executor) throws SQLException {    	
        // isClosed may itself call the remote side and close this object, in which case abort does
        // nothing.
        if(!isClosed()) {
        	try {
				remote.abort(executor);
			} catch (RemoteException e) {
				throw SqlErrors.wrap(e,0xa0100);
			} finally{
            // Runs in finally, so the parent gets event 201 whether or not the remote abort
            // succeeded.
            if(parent!=null) {
                parent.handleEvent(201, this);
            }
        	}
            // Reached only if remote.abort returned normally; when it throws, the wrapped
            // exception leaves before the local close.
            close();    
        }
        
    }

    /**
     * Schema calls wrap failures with 655616, which is the same value as 0xA0100.
     */
    public void setSchema(String schema) throws SQLException {
		try {
			remote.setSchema(schema);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
		
	}

    public String getSchema() throws SQLException {
		try {
			return remote.getSchema();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}
}
