package com.valsalia.sql.server;

import com.dorlafen.msg.SessionHandle;
import com.dorlafen.msg.server.Request;
import com.dorlafen.msg.server.RequestDispatcher;
import com.dorlafen.msg.server.ServiceEntry;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.JdbcStatement;
import com.valsalia.sql.common.BaseResultSet;

import java.sql.SQLException;

/**
 * The dispatcher of a server session: a request runs on the object its route names, a connection
 * through its own function table (AbstractConnection.invokeNative), a statement or result set
 * through FunctionDispatcher, a session handle closed by 1027, as the sibling release dispatches
 * them (010 ServerRequestHandler). A failure is the answer, and is reported to the session's
 * service.
 */
public class ServerDispatcher extends RequestDispatcher {

	public ServerDispatcher(ServerSession session) {
		super(session);
	}

	/** The requests run at once on the dispatcher's own thread: pings, opens, quick settings and reads. */
	public boolean canDispatch(int code) {
		switch (code) {
		case 257:
		case 769:
		case 1028:
		case 8196:
		case 8200:
		case 8201:
		case 16387:
		case 16392:
		case 16393:
		case 20482:
		case 20487:
		case 20488:
		case 20489:
			return true;
		default:
			return false;
		}
	}

	protected Object processRequest(ServiceEntry entry, Request request, Object handler) {
		try {
			if (handler instanceof AbstractConnection) {
				return ((AbstractConnection) handler).invokeNative(request.code, request.payload);
			} else if (handler instanceof JdbcStatement) {
				return FunctionDispatcher.callStatementFunction(request.code, request.payload, (JdbcStatement) handler);
			} else if (handler instanceof BaseResultSet) {
				return FunctionDispatcher.callResultSetFunction(request.code, request.payload, (BaseResultSet) handler);
			} else if (handler instanceof SessionHandle && request.code == 1027) {
				((SessionHandle) handler).close();
				return null;
			}
			return FunctionDispatcher.errorForFunction(request.code, request.payload);
		} catch (SQLException e) {
			reportFailure(handler, e);
			return e;
		}
	}

	/** The result is sent as it is; one the codec can't write travels as its error. */
	protected Object buildResponse(Request request, Object result) {
		return result;
	}
}
