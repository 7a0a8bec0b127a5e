/*
 * Server-side session that hands requests to its own ServerDispatcher and opens client sessions
 * through FunctionDispatcher.openConnection.
 */
package com.valsalia.sql.server;

import com.dorlafen.msg.ServiceSession;
import com.dorlafen.msg.server.AbstractServerSession;
import com.dorlafen.msg.server.RequestDispatcher;
import com.dorlafen.msg.server.ServerRegistry;
import com.dorlafen.msg.server.Request;

import java.sql.Connection;
import java.sql.SQLException;

public class ServerSession extends AbstractServerSession {

    public ServerSession(ServerRegistry registry, String jdbcUrl, String user, String password,
            int dbType, String fingerprint) throws SQLException {

        super(registry, jdbcUrl, user, password, dbType, fingerprint);
    }

    /**
     * Each session gets a new dispatcher bound to itself.
     */
    protected RequestDispatcher createDispatcher() {

        return new ServerDispatcher(this);
    }

    /**
     * openConnection returns a session, a connection or an error object, and only a ServiceSession
     * is kept. A returned Connection is closed at once and an error object is ignored, so both
     * cases return null.
     */
    protected ServiceSession openSession(Request arg) throws SQLException {

        Object ret = FunctionDispatcher.openConnection(arg.code, arg.payload, registry, remoteClient);

        ServiceSession result = null;

        if (ret instanceof ServiceSession) {
            result = (ServiceSession) ret;

        } else if (ret instanceof Connection) {
            ((Connection) ret).close();
        }

        return result;
    }

}
