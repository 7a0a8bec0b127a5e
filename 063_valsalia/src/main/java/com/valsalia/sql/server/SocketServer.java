/*
 * Accepts client connections on a server socket layer chosen by name, wraps each in a Channel, and
 * routes their requests. The constructor opens the socket, starts the run accept loop on the
 * context executor and creates the ConnectionHandler; close stops the handler, the socket and each
 * tracked channel. processRequest answers the connect and session-opening codes itself and passes
 * other requests to the handler; handleRequest resolves request ids to sessions, connections,
 * statements or results; doTransaction turns connection events into Messages posted to the
 * handler. Sessions and channels sit in separately locked lists, and dispatchData takes the
 * sessions lock before the channels lock.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.BaseStatement;
import com.valsalia.sql.CallInterface;
import com.valsalia.sql.InternalConnection;
import com.valsalia.sql.common.ConnectionContext;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.InfoHolder;
import com.valsalia.sql.common.Message;
import com.valsalia.sql.common.ServerConnection;
import com.valsalia.sql.common.QueryInfo;
import com.valsalia.sql.common.ServerSocketLayer;
import com.valsalia.sql.common.SocketLayer;
import com.valsalia.sql.common.SslServerSocketLayer;
import com.valsalia.sql.common.StatementSupport;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Listening server socket that accepts client channels and dispatches their requests.
 */

public class SocketServer implements Runnable, ConnectionContext {

	/**
	 * Open sessions, guarded by locking this list itself; each session id is matched against
	 * Channel.sessionId and against two-byte request data.
	 */
	private ObjectArrayList sessions = new ObjectArrayList();
	/**
	 * One Channel per accepted connection, guarded by locking this list.
	 */
	private ObjectArrayList channels = new ObjectArrayList();

	protected String serverName;
	private ServerSocketLayer socket;

	protected ServerContext context;
	protected ConnectionHandler handler;

	/**
	 * True when this server listens on the context's own port; then dropping the last listener
	 * does not close it, and the flag is passed on to CallInterface.connect.
	 */
	private boolean oneShot; // used to quickly close the
	// server if does not listen to
	// the default port

	private boolean closed = false;

	/**
	 * Registered listeners without duplicates; when the list becomes empty a server that is not
	 * oneShot closes.
	 */
	private ObjectArrayList listeners = new ObjectArrayList();

	private void addSession(Session session) {
		synchronized (sessions) {
			sessions.add(session);
		}
	}

	protected void removeSession(Session session) {
		synchronized (sessions) {
			sessions.removeElement(session);
		}
	}

	private Session findSession(Request request) {
		// The session id is read from the first two bytes; sessions are scanned newest first and
		// the first match wins.
		short id = NumberCodec.readShort(request.data, 0, 2);
		synchronized (sessions) {
			for (int i = sessions.size() - 1; i >= 0; --i) {
				Session session = (Session) sessions.get(i);
				if (session.getId() == id) {
					// Only an unbound channel (sessionId 0) is bound here; a channel already tied
					// to a session keeps it.
					if(request.channel.sessionId == 0) {
						request.channel.sessionId = session.getId();
					}
					return session;
				}
			}
		}

		return null;
	}

	private void addChannel(Channel channel) {
		synchronized (channels) {
			channels.add(channel);
		}
	}

	protected void removeChannel(Channel channel) {
		synchronized (channels) {
			channels.removeElement(channel);
		}
	}

	public SocketServer(ServerContext context, String serverName, String host, int port, int backlog, String whichSocketLayer)
			throws SQLException {

		super();
		this.context = context;
		this.serverName = serverName;
		this.oneShot = context.port == port;

		try {
			InetAddress inetAddr = InetAddress.getByName(host);
			if (!inetAddr.getHostAddress().equals(host)) {
				inetAddr = null;
			}

			// A null layer name gives the plain ServerConnection, "ssl" in any case gives the SSL
			// layer, and any other value is treated as a class name.
			if (whichSocketLayer == null) {
				socket = new ServerConnection(port, backlog, inetAddr);
			} else if ("ssl".equalsIgnoreCase(whichSocketLayer)) {
				socket = new SslServerSocketLayer(port, backlog, inetAddr);
			} else {
				// Names already holding "ServerSocket" are kept; otherwise "Server" goes before
				// the last "Socket", so "pkg.MySocketLayer" becomes "pkg.MyServerSocketLayer", and
				// names without "Socket" stay as given.
				if (whichSocketLayer.lastIndexOf("ServerSocket") < 0) {
					int idx = whichSocketLayer.lastIndexOf("Socket");
					if (idx >= 0) {
						// such as StringSocket => StringServerSocket
						if (idx == 0) {
							whichSocketLayer = "Server" + whichSocketLayer;
						} else {
							whichSocketLayer = whichSocketLayer.substring(0, idx) + "Server" + whichSocketLayer.substring(idx);
						}
					}
				}
				try {
					// The class needs a public (int, int, InetAddress) constructor; the
					// InetAddress class is looked up once and cached in inetAddressClass.
					socket = (ServerSocketLayer) Class.forName(whichSocketLayer).getConstructor(
							new Class[] { Integer.TYPE, Integer.TYPE, inetAddressClass == null?
                                    (inetAddressClass=classForName("java.net.InetAddress")):inetAddressClass }).newInstance(
							new Object[] { new Integer(port), new Integer(backlog), inetAddr });
				} catch (InvocationTargetException e) {
					// The wrapped exception's cause is appended so the constructor's own failure
					// shows in the message.
					throw SQLState.SQLException(e.toString() + ":" + e.getTargetException(), 393216);
				} catch (Exception e) {
					throw SQLState.SQLException(e.toString(), 393216);
				}
			}

			// A 3000 ms accept timeout lets the run loop wake up regularly and recheck the closed
			// flag.
			socket.setSoTimeout(3000);
		} catch (IOException e) {
			throw SQLState.SQLException(null, e, 393216);
		}

		context.executor.execute(this);
		handler = new ConnectionHandler(this);

	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Sets closed first so the accept loop ends on its next pass, then stops the handler before
	 * closing the socket and channels.
	 */
	public void close() {
		closed = true;
		context.unregister(this);
		handler.stop();

		try {
			socket.close();
		} catch (IOException e) {

		}
		// Channels are closed from an array copy, so the loop is not disturbed if a close removes
		// a channel from the list.
		Object[] array = channels.toArray();
		for (int i = 0; i < array.length; ++i)
			((Channel) array[i]).close();
	}

	public final void run() {
		while (!closed) {
			try {
				SocketLayer ss = socket.accept();
				try {
					// If a Channel cannot be built for the accepted socket, that socket is closed
					// and the loop keeps accepting.
					addChannel(new Channel(this, ss));
				} catch (SQLException ex) {
					ss.close();
				}
			} catch (InterruptedIOException e) {
				// accept timed out; check the closed flag again
			} catch (Exception e) {
				// Any other failure on an already closed socket shuts the server down; otherwise
				// it is printed and accepting goes on.
				if (socket.isClosed()) {
					close();
				} else
					System.err.println(e);
			}
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	protected void finalize() throws SQLException {
		this.close();
		listeners.clear();
		sessions.clear();
		channels.clear();
		socket = null;
		context = null;
		handler = null;
	}

	/**
	 * Data of exactly two bytes names a session; otherwise four-byte ids at offsets 0, 4, 8 and 12
	 * name a connection, an InternalConnection query, a statement and a result, and the deepest
	 * object found for the data length is returned. For example 12 bytes holding 5, 7, 9 give
	 * statement 9 of query 7 on connection 5, while a query or statement that is not found makes
	 * the result null.
	 */
	protected Object handleRequest(Request request) {
		if (request.data.length == 2) {
			return findSession(request);
		}
		Object obj = null;
		ConnectionInfo conn = context.getConnection(NumberCodec.readInt(request.data, 0, 4));
		if (conn != null) {
			obj = conn;
			if (request.data.length >= 8) {
				QueryInfo qi = conn.findInfo(NumberCodec.readInt(request.data, 4, 4));
				if (qi != null && qi instanceof InternalConnection) {
					obj = qi;
					if (request.data.length >= 12) {
						BaseStatement statement = ((InternalConnection) qi).findBaseStatement(NumberCodec.readInt(request.data, 8, 4));
						if (statement != null) {
							obj = statement;
							if (request.data.length >= 16) {
								obj = statement.findResultById(NumberCodec.readInt(request.data, 12, 4));
							}
						} else
							obj = null;
					}
				} else
					obj = null;
			} else
				obj = conn;
		}
		return obj;
	}

	protected void addListener(Listener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/**
	 * Removing the last listener closes a server that is not oneShot, still inside the listeners
	 * lock.
	 */
	protected void removeListener(Listener listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
			if (listeners.size() == 0 && !oneShot)
				close();
		}
	}

	/**
	 * Nothing is sent when the context port is zero or negative.
	 */
	protected void sendResponse(ByteArrayBuilder ret) {
		if (context.port > 0) {
			handler.send(ret);
		}
	}

	protected void processRequest(Request request) {
		Object result = null;

		// A QueryInfo result whose connection is known is answered with 8 bytes, the connection
		// kind then the query kind, 4 bytes each; a Connection result is closed and replaced by
		// the default response; a SQLException becomes the reply.
		if (request.code == 24577) {
			try {
				result = CallInterface.connect(request.code, request.reply, context, oneShot);
				if (result instanceof QueryInfo) {
					QueryInfo qi = (QueryInfo) result;
					ConnectionInfo conn = context.findConnection(qi.getKind());
					if (conn != null) {
						byte[] b = new byte[8];
						NumberCodec.writeNumber(conn.getKind(), b, 0, 4);
						NumberCodec.writeNumber(qi.getKind(), b, 4, 4);
						result = b;
					}
				} else if (result instanceof Connection) {
					((Connection) result).close();
					result = null;
				}
			} catch (SQLException e) {
				result = e;
			}
		} else if (request.code == 268435457) {
			try {
				Session session = new Session(this);
				byte[] data = com.valsalia.sql.admin.AdminMessages.encodeReply(request.code, request.reply);
				addSession(session);
				if(request.channel.sessionId ==0) { // the first connection
					request.channel.sessionId = session.getId();
				}
				byte[] id = new byte[2];
				NumberCodec.writeNumber(request.channel.sessionId, id, 0, 2);
				result =new Object[]{id,data};
			} catch (SQLException e) {
				result = e;
			}
		} else if (request.data.length >=2) {
			handler.handle(request);
			return;
		}

		if (result == null) {
			result = ConnectionHandler.buildResponse(request);
		}

		// The reply buffer goes back to the context in finally, even when dispatch fails.
		ConnectionHandler.sendResult(request, result, request.reply);
		try {
			request.channel.dispatch(request.reply.getBuffer(), 0, request.reply.getCount());
		} catch (SQLException ex) {
			System.err.println(ex);
			return;
		} finally {
			context.release(request.reply);
		}
	}

	/**
	 * Without sessions nothing is posted; otherwise the event id picks which kinds go into the
	 * message and which object goes with it.
	 */
	public void doTransaction(int id, InfoHolder args) throws SQLException {
		if (sessions.size() == 0)
			return;
		// send message to clients.
		ConnectionInfo conn = args.getInfo();
		if (conn != null) {
			Object arg = null;
			int[] ids = null;
			switch (id) {
			// Code 102 falls through into 100, 101 and 103, so it sends the connection description
			// along with the connection kind.
			case 102:
				arg = ServerContext.describeConnection(conn);
			case 100:
			case 101:
			case 103:
				ids = new int[1];
				ids[0] = conn.getKind();
				break;
			case 200:
				// For codes 200 to 203 args must be a QueryInfo, and for 300 and 301 a
				// StatementSupport, or the cast fails.
				QueryInfo qi = (QueryInfo) args;
				ids = new int[3];
				ids[0] = conn.getKind();
				ids[1] = qi.getKind();
				ids[2] = qi.getTimeout();
				arg = qi.getLastAccess();
				break;
			case 201:
				qi = (QueryInfo) args;
				ids = new int[2];
				ids[0] = conn.getKind();
				ids[1] = qi.getKind();
				break;
			case 202:
			case 203:
				qi = (QueryInfo) args;
				ids = new int[2];
				ids[0] = conn.getKind();
				ids[1] = qi.getKind();
				arg = qi.getLastSql();
				break;
			case 300:
				StatementSupport ss = (StatementSupport) args;
				ids = new int[3];
				ids[0] = conn.getKind();
				ids[1] = ss.getQueryInfo().getKind();
				ids[2] = ss.getKind();
				arg = new String[] { ss.getUrl(), ss.getHostName(), ss.getDatabaseName(), ss.getUserName() };
				break;
			case 301:
				ss = (StatementSupport) args;
				ids = new int[3];
				ids[0] = conn.getKind();
				ids[1] = ss.getQueryInfo().getKind();
				ids[2] = ss.getKind();
				break;
			}
			// Unknown event ids leave ids null and post nothing.
			if (ids == null)
				return;
			handler.post(new Message(id, ids, arg));
		}
	}

	/**
	 * Sends the data once per session, to the first of its channels that accepts it; a
	 * SQLException from a closed channel moves on to the next channel of that session.
	 */
	protected void dispatchData(byte[] data, int offset, int length) throws SQLException {

		synchronized (sessions) {
			for (int i = sessions.size() - 1; i >= 0; --i) {
				Session session = (Session) sessions.get(i);

				synchronized (channels) {
					for (int j = 0; j < channels.size(); ++j) {
						Channel channel = (Channel) channels.get(j);
						if (channel.sessionId == session.getId()) {
							try {
								channel.dispatch(data, offset, length);
								break;
							} catch (SQLException e) {// has been closed, do nothing
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Cache for the InetAddress class used in the reflective constructor lookup.
	 */
	static Class inetAddressClass;

    /**
     * Retrieve <code>Class</code> object associated with the specified 
     * class name. Wrap <code>ClassNotFoundException</code> in a 
     * <code>NoClassDefFoundError</code> if the class cannot be found.
     *
     * @param className the name of the class to retrieve 
     */
    static Class classForName(String className)
    {
        // Turns the checked ClassNotFoundException into an error so the call can sit inside an
        // expression.
        try {
            return Class.forName(className);
        } catch( ClassNotFoundException cnfe ) {
            throw new NoClassDefFoundError( cnfe.getMessage() );
        }
    }
    
}
