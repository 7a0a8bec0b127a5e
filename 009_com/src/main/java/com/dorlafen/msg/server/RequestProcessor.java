/*
 * Runs one background thread, started by the constructor, that drains two queues. One queue holds
 * ByteBuilder commands and PacketData events, and the other holds ServerChannel requests. Queued
 * commands and events are always taken before requests. A request is either handled inline or
 * passed to a RequestTask. Inline handling resolves the target through the daemon, lets the
 * subclass execute it and build a response, and sends that response with a pooled buffer. Commands
 * start, stop, restore or update services or close sessions, and events are broadcast to connected
 * sessions.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCursor;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueHook;
import com.dorlafen.msg.ClientSession;
import com.dorlafen.msg.PacketData;
import com.dorlafen.msg.ProtocolConstants;
import com.dorlafen.msg.ServiceInstance;
import com.dorlafen.msg.session.OwnedSession;
import com.dorlafen.msg.session.SessionHolder;

import java.sql.SQLException;

public abstract class RequestProcessor implements Runnable {

	/**
	 * Its monitor is the only one the worker waits on, so every enqueue method notifies through
	 * it, even one that appends to responses.
	 */
	private LinkedObjectList requests = new LinkedObjectList();

	private LinkedObjectList responses = new LinkedObjectList();

	protected ChannelDaemon server;

	private boolean closed = false;

	/**
	 * Supplies reusable ByteBuilder buffers; every acquire is paired with a release in a finally
	 * block.
	 */
	private BufferPool pool = new BufferPool();

	public abstract boolean supportsCommand(int command);

	protected boolean shouldBypass(ServerChannel request) {
		return false;
	}

	protected abstract Object executeRequest(
			ServiceHost context, ServerChannel request,
			Object target);

	protected abstract Object buildResponse(ServerChannel request,
			Object result) throws SQLException;

	/**
	 * Returns null when the daemon finds no target, when the target is of another type, or when an
	 * OwnedSession has no holder.
	 */
	protected ClientSession findConnection(ServerChannel request) {
		Object target = server.dispatchRequest(request);
		if (target != null) {
			if (target instanceof ClientSession)
				return (ClientSession) target;
			else if (target instanceof SessionHolder)
				return ((SessionHolder) target).getSessionChannel();
			else if (target instanceof OwnedSession)
				try {
					return ((OwnedSession) target).getHolder()
							.getSessionChannel();
				} catch (NullPointerException e) {
					return null;
				}
		}
		return null;
	}

	protected void enqueueRequest(ServerChannel request) {
		synchronized (requests) {
			requests.appendNode(request);
			requests.notify();
		}
	}

	/**
	 * Notifies on requests rather than responses because the worker waits only on the requests
	 * monitor.
	 */
	protected void enqueueCommand(ByteBuilder buffer) {
		synchronized (responses) {
			responses.appendNode(buffer);
		}
		synchronized (requests) {
			requests.notify();
		}
	}

	protected void enqueueEvent(PacketData event) {
		synchronized (responses) {
			responses.appendNode(event);
		}
		synchronized (requests) {
			requests.notify();
		}
	}

	protected RequestProcessor(ChannelDaemon server) {
		this.server = server;
		new Thread(this).start();
	}

	@Override
	protected void finalize() throws SQLException {
		close();
		requests = null;
		responses = null;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Sets the flag before waking the worker, so a waiting worker sees the flag on its next pass,
	 * leaves the loop and clears both queues.
	 */
	public void close() {
		closed = true;
		pool.clear();
		synchronized (requests) {
			requests.notify();
		}
	}

	@Override
	public final void run() {
		// Each pass handles at most one command, event or request, and waits up to 10 s only when
		// both queues are empty.
		for (;;) {
			if (closed)
				break;
			try {
				Object item = null;
				synchronized (responses) {
					if (responses.size() > 0)
						item = responses.removeFirst();
				}
				if (item != null) {
					if (item instanceof ByteBuilder) {
						ByteBuilder buffer = (ByteBuilder) item;
						try {
							processCommand(buffer, server.getServerConfig());
						} catch (Exception e1) {
							// A failing command is reported as event code 999 carrying the
							// exception, and sendEvent broadcasts it as code -999.
							enqueueEvent(new PacketData(999, null, e1));
							System.err.println(e1);
						}
					} else
						try {
							sendEvent((PacketData) item);
						} catch (SQLException e1) {
							System.err.println(e1);
						}
				} else {
					ServerChannel request = null;
					synchronized (requests) {
						if (requests.size() > 0)
							request = (ServerChannel) requests
									.removeFirst();
					}
					if (request != null) {
						// handle inline unless more work is queued and the host is not overloaded
						if ((ProtocolConstants.isFlagSet(request.command)
								|| shouldBypass(request))
								|| supportsCommand(request.command)
								|| requests.size() + responses.size() <= 0
								|| server.server.getPendingTaskCount() > 600)
							try {
								handleRequest(request);
							} catch (SQLException e1) {
							}
						else
							new RequestTask(this, request);
					}
					synchronized (requests) {
						if (requests.size() + responses.size() <= 0)
							try {
								requests.wait(10000L);
							} catch (InterruptedException e1) {
								close();
								break;
							}
						}
				}
			} catch (Throwable e1) {
				close();
			}
		}
		// Runs once the loop ends; queued requests, commands and events are discarded without
		// replies.
		requests.clear();
		responses.clear();
	}

	/**
	 * Returns a copy of data that is four bytes longer, with length written after the original
	 * bytes; a 3-byte array becomes 7 bytes, with length at offsets 3 to 6.
	 */
	protected byte[] appendLength(byte[] data, int length) {
		byte[] result = new byte[data.length + 4];
		System.arraycopy(data, 0, result, 0, data.length);
		ByteUtils.writeInt(length, result, data.length, 4);
		return result;
	}

	/**
	 * When the target has gone, closedError supplies the result, and it still passes through
	 * buildResponse and is sent, so the request gets a reply either way.
	 */
	protected void handleRequest(ServerChannel request) throws SQLException {
		Object target = server.dispatchRequest(request);
		Object result;
		if (target == null)
			result = closedError(request);
		else
			result = executeRequest(server.server, request,
					target);
		Object response = buildResponse(request, result);
		ByteBuilder buffer = pool.acquire();
		try {
			ChannelDaemon.sendResponse(server, request, response,
					buffer);
		} finally {
			pool.release(buffer);
		}
	}

	protected void processCommand(ByteBuilder buffer, ValueHook hook)
			throws SQLException {
		ServiceInstance s;
		// Buffer layout: the command id is an int at offset 0, followed by one encoded value
		// starting at offset 4, decoded with the server config as hook.
		int command = buffer.readIntAt(0);
		ByteCursor cursor = new ByteCursor(4);
		Object value = ValueCodec.readValue(buffer.getBuffer(),
				cursor, hook);
		// Commands 100, 101, 103, 200 and 201 read a service id from the value's first int, and
		// 201 also reads a session id from the second int; unknown commands do nothing.
		switch (command) {
		case 100:
			s = server.server
					.getServiceById(((int[]) value)[0]);
			if (s != null)
				s.start();
			break;

		case 101:
			s = server.server
					.getServiceById(((int[]) value)[0]);
			if (s != null)
				s.stop();
			break;

		case 102: {
			server.server
					.restoreService((Object[]) ((Object[]) value)[1]);
			break;
		}
		case 103: {
			s = server.server
					.getServiceById(((int[]) value)[0]);
			server.server.getRunningService(s);
			break;
		}
		case 104: {
			// The value is the {values, extra} pair PacketData.createRequest writes.
			s = server.server
					.getServiceById(((int[]) ((Object[]) value)[0])[0]);
			server.server.applyServiceState(s,
					(Object[]) ((Object[]) value)[1]);
			break;
		}
		case 200: {
			int[] args = (int[]) value;
			ServiceInstance service = server.server.getServiceById(args[0]);
			if (service != null) {

			}
			break;
		}
		case 201: {
			int[] args = (int[]) value;
			ServiceInstance service = server.server.getServiceById(args[0]);
			if (service != null) {
				ClientSession session = service.findSession(args[1]);
				if (session != null)
					session.close();
			}
			break;
		}
		}
	}

	private void sendEvent(PacketData event) throws SQLException {
		// Events are encoded only when the daemon has sessions; otherwise they are dropped. The
		// code is negated on the wire, so event 999 goes out as -999.
		if (server.hasSessions()) {
			ByteBuilder buffer = pool.acquire();
			try {
				PacketData.createRequest(buffer, server.getServerConfig(),
						-event.code, event.values, event.extra);
				server.dispatchData(buffer.getBuffer(), 0, buffer
						.getCount());
			} finally {
				pool.release(buffer);
			}
		}
	}

	// the id length tells which kind of remote object the request addressed
	protected static Object closedError(ServerChannel request) {
		if (request.command == 1027)
			return null;
		if (request.command == 1028)
			return Boolean.TRUE;
		String kind;
		if (request.getObjectId().length == 2)
			kind = "control";
		else if (request.getObjectId().length <= 4)
			kind = "server";
		else if (request.getObjectId().length <= 8)
			kind = "connection";
		else if (request.getObjectId().length <= 12)
			kind = "statement";
		else
			kind = "resultSet";
		return ErrorFactory.create("Remote " + kind
				+ " has been closed.", 393216);
	}

	/**
	 * Records the error on the session's service and fires transaction 999 on that service's
	 * parent; every failure along the way, including a missing holder, is swallowed.
	 */
	protected static void sendError(Object target, Throwable error) {
		try {
			ClientSession session = null;
			if (target instanceof ClientSession)
				session = (ClientSession) target;
			else if (target instanceof SessionHolder)
				session = ((SessionHolder) target).getSessionChannel();
			else if (target instanceof OwnedSession)
				session = ((OwnedSession) target).getHolder()
						.getSessionChannel();
			if (session != null) {
				ServiceInstance service = session.getChannel();
				service.setLastError(error);
				service.getParent().doTransaction(999, service);
			}
		} catch (Throwable e2) {
		}
	}
}
