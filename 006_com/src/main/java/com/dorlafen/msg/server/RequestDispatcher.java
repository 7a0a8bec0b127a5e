/*
 * Runs one polling loop that drains two queues, serving control messages and fault replies before
 * client requests. A request either runs inline or goes to a RequestTask, which calls
 * executeRequest on the entry's executor. executeRequest finds a handler, lets the subclass
 * compute a result and a response, and writes the encoded packet to the request's channel through
 * a pooled buffer. Control buffers are decoded into an id and a payload that start, stop, remove
 * or update services, or close a session. Subclasses decide which codes run inline and how
 * requests become responses.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Queue;
import com.dorlafen.msg.Connection;
import com.dorlafen.msg.Packet;
import com.dorlafen.msg.Reply;
import com.dorlafen.msg.Service;
import com.dorlafen.msg.ServiceSession;
import com.dorlafen.msg.holder.ProxyHolder;
import com.dorlafen.msg.SessionHandle;

import java.sql.SQLException;

public abstract class RequestDispatcher implements Runnable
{
	/**
	 * Requests waiting to run; every access locks the queue itself.
	 */
	private Queue pendingRequests = new Queue();
	/**
	 * Holds both ByteBuffer control messages and Reply faults, which run tells apart by type;
	 * every access locks this queue.
	 */
	private Queue pendingMessages = new Queue();
	protected EventHandler server;
	/**
	 * Volatile so that a stop from another thread ends the run loop at its next check.
	 */
	private volatile boolean stopped = false;
	/**
	 * Buffers reused for each outgoing packet; stop clears the pool.
	 */
	private BufferPool scheduler = new BufferPool();

	/**
	 * A true result makes run execute a request with this code on the dispatcher thread instead of
	 * in a RequestTask.
	 */
	public abstract boolean canDispatch(int messageId);

	/**
	 * A true result also makes run execute the request inline; the default is always false.
	 */
	protected boolean shouldDefer(Request request) {
		return false;
	}

	/**
	 * Called only when a handler was found; its result goes on to buildResponse.
	 */
	protected abstract Object processRequest(ServiceEntry entry, Request request, Object handler);

	/**
	 * Turns the result from processRequest or closedResponse into the object that
	 * Packet.writeMessage encodes.
	 */
	protected abstract Object buildResponse(Request request, Object result) throws SQLException;

	/**
	 * Unwraps a ServiceSession, SessionHandle or ProxyHolder handler to its session. Returns null for no
	 * handler or any other type.
	 */
	protected ServiceSession resolveConnection(Request request) {

		Object handle = server.findHandler(request);
		if (handle != null) {
			if (handle instanceof ServiceSession) {
				return (ServiceSession) handle;
			} else if (handle instanceof SessionHandle) {
				return ((SessionHandle) handle).getSession();
			} else if (handle instanceof ProxyHolder) {
				// A null holder throws NullPointerException here, which is turned into a null
				// result.
				try {
					return ((ProxyHolder) handle).getHolder().getSession();
				} catch (NullPointerException ex) {
					return null;
				}
			}
		}

		return null;
	}

	protected void enqueueRequest(Request request) 
	{
		synchronized (pendingRequests) {
			pendingRequests.add(request);
		}
	}

	protected void enqueueMessage(ByteBuffer message) 
	{
		synchronized (pendingMessages) {
			pendingMessages.add(message);
		}
	}

	/**
	 * Faults share the message queue with control buffers, so they are sent before any waiting
	 * request.
	 */
	protected void enqueueFault(Reply reply) 
	{
		synchronized (pendingMessages) {
			pendingMessages.add(reply);
		}
	}

	/**
	 * run is started only by this submit to the entry's executor.
	 */
	protected RequestDispatcher(EventHandler server) 
	{
		this.server = server;
		server.entry.submit(this);
	}

	protected void finalize() throws SQLException 
	{
		stop();
		pendingRequests = null;
		pendingMessages = null;
	}

	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Only sets the flag and clears the pool; run finishes its current step, then empties both
	 * queues.
	 */
	public void stop() {
		stopped = true;
		scheduler.clear();
	}

	public final void run()
	{
		while (!stopped) {
			Object message = null;

			// Messages are checked first, so control buffers and faults always go ahead of
			// requests.
			synchronized (pendingMessages) {
				if (pendingMessages.size() > 0) 
				{
					message = pendingMessages.removeFirst();
				}
			}

			if (message != null) 
			{
				if (message instanceof ByteBuffer) {
					ByteBuffer buffer = (ByteBuffer) message;

					try {
						dispatchControl(buffer, server.getContext());
					} catch (Exception ex) {
						// A failing control message becomes a fault with request id 999, which
						// sendFault writes as -999.
						enqueueFault(new Reply(999, null, ex));
						System.err.println(ex);
					}
				} else {
					try {
						// Anything that is not a ByteBuffer was queued by enqueueFault.
						sendFault((Reply) message);
					} catch (SQLException ex) {
						System.err.println(ex);
					}
				}
				// Skips requests and the sleep, so the next message is taken at once.
				continue;
			}

			Request request = null;
			synchronized (pendingRequests) {
				if (pendingRequests.size() > 0) 
				{
					request = (Request) pendingRequests.removeFirst();
				}
			}

			if (request != null) 
			{
				// Runs inline when any of these holds: a control code, a deferred or dispatchable
				// code, both queues empty, or more than 600 tasks pending on the entry. For
				// example, with 601 pending tasks even an ordinary request runs here rather than
				// adding another task.
				if (Connection.isControlCode(request.code) ||
					shouldDefer(request) ||
					canDispatch(request.code) ||
					(pendingRequests.size() + pendingMessages.size() <= 0) ||
					(server.entry.getPendingCount() > 600)) 
				{
					try {
						executeRequest(request);
					} catch (SQLException ex) {
						System.err.println(ex);
					}
				} else {
					// The task submits itself in its constructor, so no reference is kept.
					new RequestTask(this, request);
				}
			}

			// Sleeps 1 ms only when both queues are empty, so an idle loop does not spin.
			int n = pendingRequests.size() + pendingMessages.size();
			if (n <= 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException ex) {}
			}
		}

		// Reached after stop; queued requests and messages are dropped with no reply.
		pendingRequests.clear();
		pendingMessages.clear();
	}

	/**
	 * Returns a new array four bytes longer, with value written at the old length; for example, a
	 * 6-byte input gives 10 bytes with the value at offsets 6 to 9.
	 */
	protected byte[] appendInt(byte[] src, int value) {
		byte[] b = new byte[src.length + 4];
		System.arraycopy(src, 0, b, 0, src.length);
		ByteUtils.writeInt(value, b, src.length, 4);
		return b;
	}

	protected void executeRequest(Request request) throws SQLException 
	{
		Object result;
		Object handler = server.findHandler(request);
		// With no handler the target counts as closed, and closedResponse supplies the result.
		if (handler == null) {
			result = closedResponse(request);
		} else {
			result = processRequest(server.entry, request, handler);
		}

		Object response = buildResponse(request, result);

		// Pooled buffer. It goes back to the pool once the channel write returns or fails.
		ByteBuffer buffer = scheduler.acquire();
		try {
			// The packet carries the request's route, message id and code together with the
			// response.
			Packet.writeMessage(request.getRoute(), request.messageId, request.code, response, buffer, server.getContext());
			request.channel.write(buffer.getBuffer(), 0, buffer.size());
		} finally {
			scheduler.release(buffer);
		}
	}

	protected void dispatchControl(ByteBuffer message, ObjectCodec context) throws SQLException 
	{
		// Layout: a 4-byte id at offset 0, then one encoded object read from offset 4 through the
		// position array.
		int responseId = message.getInt(0);
		int[] offsetIndexes = ByteBuffer.newPosition();
		offsetIndexes[0] = 4;
		Object oldValue = ByteBuffer.readObject(message.getBuffer(), offsetIndexes, context);

		// Ids with no case are ignored once the payload is decoded.
		switch (responseId) 
		{
		case 100:
			// Ids 100 and 101 carry an int array whose first entry is the service id; an unknown
			// service is ignored.
			Service s = server.entry.findService(((int[]) oldValue)[0]);
			if (s != null) {
				s.start();
			}
			break;

		case 101:
			s = server.entry.findService(((int[]) oldValue)[0]);
			if (s != null) {
				s.stop();
			}
			break;

		case 102:
			Object[] arr = (Object[]) oldValue;
			// The second element of the payload lists the names to remove.
			Object[] names = (Object[]) arr[1];
			server.entry.removeAll(names);
			break;

		case 103:
			s = server.entry.findService(((int[]) oldValue)[0]);
			server.entry.remove(s);
			break;

		case 104:
			// The ids and the new state come as the pair Reply.writeRequest writes.
			s = server.entry.findService(((int[]) ((Object[]) oldValue)[0])[0]);
			server.entry.update(s, (Object[]) ((Object[]) oldValue)[1]);
			break;

		case 200:
			if ((s = server.entry.findService(((int[]) oldValue)[0])) == null);
			break;

		case 201:
			// Holds the service id, then the session id; the session is closed only if both are
			// found.
			int[] response = (int[]) oldValue;
			s = server.entry.findService(response[0]);
			if (s != null) 
			{
				ServiceSession conn = s.findSession(response[1]);
				if (conn != null) {
					conn.close();
				}
			}
			break;
		}

	}

	/**
	 * Writes nothing when server.canSend is false, so the fault is dropped.
	 */
	private void sendFault(Reply reply) throws SQLException {
		if (server.canSend()) {
			ByteBuffer buffer = scheduler.acquire();
			try {
				// The request id is negated; for example, 999 is written as -999.
				Reply.writeRequest(buffer, server.getContext(), -reply.requestId, reply.indexes, reply.values);
				server.send(buffer.getBuffer(), 0, buffer.size());
			} finally {
				scheduler.release(buffer);
			}
		}
	}

	/**
	 * Codes 1027 and 1028 return null and Boolean.TRUE. Any other code gets an error whose wording
	 * comes from the route length: exactly 2 gives control, otherwise up to 4 gives server, up to
	 * 8 connection, up to 12 statement, and longer gives resultSet. For example, length 6 gives
	 * "Remote connection has been closed."
	 */
	protected static Object closedResponse(Request request) {
		if (request.code == 1027)
			return null;
		if (request.code == 1028)
			return Boolean.TRUE;

		String type;
		if (request.getRoute().length == 2) {
			type = "control";
		} else if (request.getRoute().length <= 4) {
			type = "server";
		} else if (request.getRoute().length <= 8) {
			type = "connection";
		} else if (request.getRoute().length <= 12) {
			type = "statement";
		} else {
			type = "resultSet";
		}

		return ErrorFactory.create("Remote " + type + " has been closed.", 393216);
	}

	/**
	 * Finds the session as resolveConnection does, stores ex on its service and sends event 999 to
	 * that service's parent. Any exception along the way, such as from a null holder, is
	 * swallowed.
	 */
	protected static void reportFailure(Object handler, Exception ex) {
		try {
			ServiceSession conn = null;
			if ((handler instanceof ServiceSession)) {
				conn = (ServiceSession) handler;
			} else if ((handler instanceof SessionHandle)) {
				conn = ((SessionHandle) handler).getSession();
			} else if ((handler instanceof ProxyHolder)) {
				conn = ((ProxyHolder) handler).getHolder().getSession();
			}

			if (conn != null) {
				Service request = conn.getService();
				request.setException(ex);
				request.getParent().handleEvent(999, request);
			}
		} catch (Exception ignored) {
		}
	}
}
