/*
 * Runs one polling loop per ConnectionServer on the registry's idle monitor. Internal commands and
 * errors wait in responseQueue; client requests wait in commandQueue. Each pass first handles one
 * queued response-side item, then takes at most one request. That request is either processed on
 * this thread or handed to a RequestTask. processRequest resolves the target object, dispatches
 * the call, and rewrites statement and result-set results into handle-plus-id forms. It then
 * frames the reply and sends it through the request's session.
 */
package com.valsalia.sql.server;

import com.valsalia.global.SQLState;
import com.valsalia.global.RecordList;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.Response;
import com.valsalia.sql.CallInterface;
import com.valsalia.sql.SqlStatement;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.RowReader;
import com.valsalia.sql.PreparedStatementImpl;
import com.valsalia.sql.admin.AdminDispatcher;
import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.IndexedMessage;
import com.valsalia.sql.common.ObjectSerializer;
import com.valsalia.sql.common.ConnectionBase;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class RequestDispatcher implements Runnable {
	/**
	 * Client requests waiting to be processed, added by enqueueRequest.
	 */
	private RecordList commandQueue = new RecordList();
	/**
	 * Holds internal command buffers (ByteArrayBuilder) and pending errors (IndexedMessage); both
	 * kinds are served before any new request.
	 */
	private RecordList responseQueue = new RecordList();
	protected ConnectionServer server;
	private volatile boolean stopped = false;

	protected void enqueueRequest(Request r) {
		synchronized (commandQueue) {
			commandQueue.add(r);
		}

	}

	protected void enqueueResponse(ByteArrayBuilder buffer) {
		synchronized (responseQueue) {
			responseQueue.add(buffer);
		}
	}

	protected void enqueueError(IndexedMessage error) {
		synchronized (responseQueue) {
			responseQueue.add(error);
		}
	}

	protected RequestDispatcher(ConnectionServer s) {
		this.server = s;
		// Schedules this loop as soon as the dispatcher is built, so the server's context must
		// already hold a running idle monitor.
		server.context.idleMonitor.execute(this);
	}

	protected void finalize() throws SQLException {
		stop();
		commandQueue = null;
		responseQueue = null;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void stop() {
		stopped = true;
	}

	public final void run() {
		int emptyTimes = 0;
		while (!stopped) {
			Object o = null;
			synchronized (this.responseQueue) {
				if (responseQueue.size() > 0) {
					o = responseQueue.removeFirst();
				}
			}
			// After handling a response-side item, the loop goes back to the top, so the
			// responseQueue is drained before the next request is taken.
			if (o != null) {
				if (o instanceof ByteArrayBuilder) {
					ByteArrayBuilder buffer = (ByteArrayBuilder) o;
					try {
						this.handleCommand(buffer);
					} catch (Exception e) {
						// A failing internal command is turned into an error entry with index 9999
						// and sent on a later pass.
						this.enqueueError(new IndexedMessage(9999, null, e));  //internal error.
					} finally {
						// The buffer is returned to the registry pool whether or not the command
						// succeeded.
						server.context.releaseBuffer(buffer);
					}
				} else {
					try {
						this.sendError((IndexedMessage) o);
					} catch (SQLException e) {
					}
				}
				continue;
			}
			Request request = null;
			synchronized (commandQueue) {
				if (commandQueue.size() > 0) {
					request = (Request) commandQueue.removeFirst();
				}
			}
			if (request != null) {
				// A request runs on this thread when it is flagged, belongs to a connection with
				// autocommit off, has a binary code, the queues are empty, or the monitor already
				// has more than 400 tasks. Otherwise a RequestTask handles it. Running
				// transactional work here keeps its statements in arrival order.
				if (ObjectSerializer.isFlagBitSet(request.code) || this.isInTransaction(request)
						|| ObjectSerializer.isBinaryCode(request.code) || commandQueue.size() + responseQueue.size() == 0
						|| server.context.idleMonitor.count() > 400) {
					try {
						processRequest(request);
					} catch (SQLException e) {
					}
				} else {
					new RequestTask(this, request);
				}
			}
			// Sleeps 5 ms only when both queues are empty, to avoid a busy spin.
			if (commandQueue.size() + responseQueue.size() == 0) {
				try {
					Thread.sleep(5);
					emptyTimes += 5;
				} catch (InterruptedException e) {

				}
			}
		}
		// Clears the queues once stop() sets the flag.
		commandQueue.clear();
		responseQueue.clear();
	}

	private boolean isInTransaction(Request request) {
		Connection conn = this.findConnection(request);
		try {
			// A missing connection or autocommit mode counts as no transaction; if getAutoCommit
			// throws, the request is treated as transactional.
			if (conn == null || conn.getAutoCommit()) {
				return false;
			}
		} catch (SQLException e) {
		}

		return true;
	}

	private Connection findConnection(Request request) {
		// Walks from the resolved object up to its Connection: statements and row readers give
		// their owning connection. Any failure along the way yields null.
		Object o = server.resolveObject(request);
		if (o != null) {
			if (o instanceof AbstractConnection) {
				return (AbstractConnection) o;
			} else if (o instanceof SqlStatement) {
				try {
					return ((SqlStatement) o).getConnection();
				} catch (SQLException e) {
					return null;
				}
			} else if (o instanceof RowReader) {
				try {
					return ((RowReader) o).getStatement().getConnection();
				} catch (SQLException e) {
					return null;
				} catch (NullPointerException e) {
					return null;
				}
			}
		}
		return null;
	}

	private byte[] appendInt(byte[] request, int value) {
		// Appends a 4-byte id after the handle bytes; for example, an 8-byte handle becomes a
		// 12-byte child handle, which matches the length ranges in createClosedError.
		byte[] r = new byte[request.length + 4];
		System.arraycopy(request, 0, r, 0, request.length);
		ByteUtils.writeIntAt(value, r, request.length, 4);
		return r;
	}

	protected void processRequest(Request request) throws SQLException {
		Object o = server.resolveObject(request);
		Object r;
		if (o == null) {
			// If the handle no longer resolves to an object, the reply carries a closed-object
			// error (or a fixed result for codes 4099 and 4100).
			r = createClosedError(request);
		} else {
			r = dispatchCall(request.code, request.response, o);
		}
		ByteArrayBuilder buffer = server.context.acquireBuffer();
		try {
		new Response(request.handle, request.flags, request.code, buffer);
		switch (request.code) {
		case 8193:
			// A new statement is replaced by its child handle so the client can address it.
			if (r instanceof SqlStatement) {
				SqlStatement s = ((SqlStatement) r);
				r = appendInt(request.handle, s.getId());
			}
			break;
		case 8194:
			// Prepared statements reply with the child handle and their parameter count.
			if (r instanceof PreparedStatementImpl) {
				PreparedStatementImpl ps = (PreparedStatementImpl) r;
				r = new Object[] { appendInt(request.handle, ps.getId()), new int[] { ps.getParamCount() }};
			}
			break;
		case 8261:
			if (r instanceof PreparedStatementImpl && r instanceof CallableStatement) {
				PreparedStatementImpl ps = (PreparedStatementImpl) r;
				r = new Object[] { appendInt(request.handle, ps.getId()), new int[] { ps.getParamCount() }};
			}
			break;
		case 16385:
		// For array results, each RowReader element is replaced by its described form.
		case 16386:
			if (r instanceof Object[]) {
				Object t[] = (Object[]) r;
				if (t != null) {
					for (int i = 0; i < t.length; i++) {
						if (t[i] instanceof RowReader) {
							t[i] = this.describeStatement(request, (RowReader) t[i]);
						}
					}
				}
			}
			break;
		case 28673:
			if (r instanceof RowReader) {
				r = this.describeStatement(request, (RowReader) r);
			}
			break;
		} //switch
		// The reply is framed into the pooled buffer and sent; the finally block returns the
		// buffer even when sending fails.
		writeResponse(request, r, buffer);
		request.session.sendBytes(buffer.getBuffer(), 0, buffer.getCount());
		} finally {
			server.context.releaseBuffer(buffer);
		}
	}

	private Object describeStatement(Request req, RowReader rs) throws SQLException {
		// Small result sets go back whole as a cached row set, and the reader is closed. Larger
		// ones stay open and are described by handle, column info, cursor name and concurrency.
		Object r = rs.toCachedRowSetIfSmall();
		if (r != null) {
			rs.close();
		} else {
			r = new Object[] {
					appendInt(req.handle, rs.getId()),
					rs.getColumnInfos(),
					rs.getCursorNameSafe(),
					new int[] { rs.getConcurrency() }
					};
		}
		return r;
	}

	protected static void writeResponse(Request req, Object r, ByteArrayBuilder buffer) {
		buffer.reset();
		// Frame layout: 4-byte total length, 1-byte handle length, handle, flags and code as
		// big-endian ints, then the serialized value. With an 8-byte handle, the value starts at
		// offset 21.
		buffer.setCount(4); //write total length later
		buffer.writeByte((byte) req.handle.length);
		buffer.write(req.handle);
		buffer.writeIntBE(req.flags);
		buffer.writeIntBE(req.code);
		try {
			ObjectSerializer.writeValue(buffer, r);
		} catch (SQLException e) {
			try {
				ObjectSerializer.writeValue(buffer, e);
			} catch (SQLException ignore) {
			}
		}
		// The stored length includes the 4-byte length field itself.
		buffer.putIntBE(0, buffer.getCount()); //write length in first position
	}

	protected void handleCommand(ByteArrayBuilder buffer) throws SQLException {
		// Internal command buffers hold an int code at offset 0 followed by a serialized argument.
		// Codes 102 and 103 match the codes that ConnectionRegistry passes to its transaction
		// callback.
		int code = buffer.getInt(0);
		Object request = ObjectSerializer.readSerializedBytes(buffer.getBuffer(), 4, buffer.getCount() - 4);
		switch (code) {
		case 100:
			// Commands 100, 101 and 103 carry the pool's session version in element 0 of an int
			// array.
			ConnectionPool cp = server.context.findById(((int[]) request)[0]);
			if (cp != null) {
				cp.start();
			}
			break;
		case 101:
			cp = server.context.findById(((int[]) request)[0]);
			if (cp != null) {
				cp.close();
			}
			break;
		case 102:
			Object args[] = (Object[]) request;
			// Element 1 holds a describeConnection array.
			server.context.restoreConnection((Object[]) args[1]);
			break;
		case 103:
			cp = server.context.findById(((int[]) request)[0]);
			server.context.removeConnection(cp);
			break;
		case 200:
			int ids[] = (int[]) request;
			cp = server.context.findById(ids[0]);
			if (cp != null) {
				// Opens a connection through DriverManager on the pool's protocol; the returned
				// connection is not kept here.
				DriverManager.getConnection(cp.getProtocol());
			}
			break;
		case 201:
			ids = (int[]) request;
			cp = server.context.findById(ids[0]);
			if (cp != null) {
				// ids[1] selects the pooled connection to close inside the pool.
				ConnectionBase pc = cp.findConnection(ids[1]);
				if (pc != null) {
					pc.close();
				}
			}
			break;
		} //switch
	}

	private void sendError(IndexedMessage e) throws SQLException {
		ByteArrayBuilder out = this.server.context.acquireBuffer();
		try {
			// The negated request id marks this frame as an error reply.
			IndexedMessage.writeRequest(out, -e.requestId, e.indices, e.payload);
			this.server.dispatchData(out.getBuffer(), 0, out.getCount());
		} finally {
			server.context.releaseBuffer(out);
		}
	}

	private static Object dispatchCall(int commandCode, ByteArrayBuilder request, Object owner) {
		Object r = null;
		try {
			// The owner's runtime type chooses the handler; an SQLException from any handler
			// becomes the result and is serialized back to the client.
			if (owner instanceof AbstractConnection) {
				r = CallInterface.response(commandCode, request, (AbstractConnection) owner);
			} else if (owner instanceof SqlStatement) {
				r = CallInterface.response(commandCode, request, (SqlStatement) owner);
			} else if (owner instanceof RowReader) {
				r = CallInterface.response(commandCode, request, (RowReader) owner);
			} else if (owner instanceof RemoteHandle) {
				// Code 4099 on a RemoteHandle unregisters it; any other code goes to the admin
				// dispatcher.
				if (commandCode == 4099) {
					((RemoteHandle) owner).unregister();
					r = null;
				} else {
					r = AdminDispatcher.dispatch(commandCode, request);
				}
			} else {
				r = CallInterface.response(commandCode, request);
			}
		} catch (SQLException ex) {
			r = ex;
		}
		return r;
	}

	protected static Object createClosedError(Request req) {
		if (req.code == 4099) {
			return null;
		} else if (req.code == 4100) {
			return Boolean.TRUE;
		}
		String sn;
		// The handle length shows how deep the closed object was. For example, a 10-byte handle
		// reports "statement".
		if (req.handle.length == 2) {
			sn = "control";
		} else if (req.handle.length <= 4) {
			sn = "server";
		} else if (req.handle.length <= 8) {
			sn = "connection";
		} else if (req.handle.length <= 12) {
			sn = "statement";
		} else {
			sn = "resultSet";
		}

		return SQLState.SQLException("Remote " + sn + " has been closed.",
				393216);
	}

}
