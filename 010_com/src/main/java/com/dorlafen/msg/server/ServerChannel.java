package com.dorlafen.msg.server;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.Context;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Event;
import com.dorlafen.msg.MessageEncoder;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.Notification;
import com.dorlafen.msg.Peer;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.ServerSocketAcceptor;
import com.dorlafen.msg.SslServerChannel;
import com.dorlafen.msg.TcpServerChannel;
import com.dorlafen.msg.sender.Channel;
import com.dorlafen.msg.sender.ChannelHolder;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Date;

public abstract class ServerChannel implements Runnable, MessageListener {
	protected abstract MessageDispatcher newDispatcher();

	protected abstract MessageConnection execute(ClientRequest request)
			throws SQLException;

	protected Object buildResponse(ClientRequest request) throws SQLException {
		Object res = execute(request);
		if (res instanceof MessageConnection) {
			MessageConnection con = (MessageConnection) res;
			Server service = server.findServiceWithChild(con.getId2());
			if (service != null) {
				// reply with the owning service id followed by the connection id
				byte[] bb = new byte[8];
				ByteUtil.writeInt(service.getId2(), bb, 0, 4);
				ByteUtil.writeInt(con.getId2(), bb, 4, 4);
				res = bb;
			}
		}

		return res;
	}

	protected Object selectResult(ClientRequest request, MessageConnection con) {
		Object rt;
		if (con instanceof Channel) {
			con.markActive();
			rt = con;
			if (request.getPayload().length >= 12) {
				ChannelHolder holder = ((Channel) con).findItem(ByteUtil
						.readInt(request.getPayload(), 8, 4));
				if (holder != null) {
					rt = holder;
					if (request.getPayload().length >= 16) {
						rt = holder.selectItem(ByteUtil.readInt(request
								.getPayload(), 12, 4));
					}
				} else {
					rt = null;
				}
			}
		} else {
			rt = null;
		}

		return rt;
	}

	private ObjectArrayList sessions = new ObjectArrayList();

	private void addSession(ChannelSession session) {
		synchronized (sessions) {
			sessions.add(session);
		}
	}

	protected void removeSession(ChannelSession session) {
		synchronized (sessions) {
			sessions.removeObject(session);
		}
	}

	private ChannelSession findSessionFor(ClientRequest request) {
		short key = ByteUtil.readShort(request.getPayload(), 0, 2);
		synchronized (sessions) {
			for (int i = sessions.getSize() - 1; i >= 0; i--) {
				ChannelSession s = (ChannelSession) sessions.getElement(i);
				if (s.getId() == key) {
					if (request.header.channelId == 0) {
						request.header.channelId = s.getId();
					}
					return s;
				}
			}

			return null;
		}
	}

	private ObjectArrayList connections = new ObjectArrayList();

	protected void addConnection(ClientConnection con) {
		synchronized (connections) {
			connections.add(con);
		}
	}

	protected void removeConnection(ClientConnection con) {
		synchronized (connections) {
			connections.removeObject(con);
		}
	}

	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	protected ServiceHost server;
	protected MessageDispatcher dispatcher;
	/** Whether this is the host's own channel (on its own port): it stays up without watchers. */
	protected boolean builtin_begin;

	public ServerChannel(ServiceHost server, String name, String host,
			String port, int timeout, String socketType) throws SQLException {
		this.server = server;
		this.name = name;
		this.builtin_begin = ObjectUtil.isSameMachine(server.machineId, port, true);
		this.host = host;
		this.port = port;
		this.timeout = timeout;
		this.socketType = socketType;
		this.serverSocket = createServerSocket(this.host, this.port,
				this.timeout, this.socketType);
		server.postTask(this);
		this.dispatcher = newDispatcher();
	}

	protected ServerSocketAcceptor createServerSocket(String host, String port,
			int timeout, String socketType) throws SQLException {
		try {
			InetAddress addr = InetAddress.getByName(host);
			if (!addr.getHostAddress().equals(host)) {
				addr = null;
			}

			ServerSocketAcceptor ss;
			if (socketType == null) {
				ss = new TcpServerChannel(Integer.parseInt(port), timeout, addr);
			} else if ("ssl".equalsIgnoreCase(socketType)) {
				ss = new SslServerChannel(Integer.parseInt(port), timeout, addr);
			} else {
				// turn a socket class name into its server socket counterpart
				int k = socketType.lastIndexOf("ServerSocket");
				if (k < 0) {
					k = socketType.lastIndexOf("Socket");
					if (k >= 0) {
						if (k == 0) {
							socketType = "Server" + socketType;
						} else {
							socketType = socketType.substring(0, k)
									+ "Server" + socketType.substring(k);
						}
					}
				}

				Class cls;
				try {
					cls = Class.forName(socketType);
					Constructor constructor = cls.getConstructor(new Class[] {
							Integer.TYPE, Integer.TYPE, InetAddress.class });
					ss = (ServerSocketAcceptor) constructor
							.newInstance(new Object[] {
									new Integer(port),
									new Integer(timeout), addr });
				} catch (InvocationTargetException e) {
					throw ErrorFactory.createError(e.toString() + ":"
							+ e.getTargetException(),
							393216);
				} catch (Exception e) {
					throw ErrorFactory.createError(e,
							393216);
				}
			}

			ss.setTimeout(3000);
			return ss;
		} catch (IOException e) {
			throw ErrorFactory.createError(e, 393216);
		}
	}

	protected String name;
	String host;
	String port;
	int timeout;
	String socketType;
	private ServerSocketAcceptor serverSocket;

	private boolean stopped = false;

	public boolean isStopped() {
		return stopped;
	}

	public void shutdown() {
		stopped = true;
		server.cacheHandle(this);
		dispatcher.close();
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		Object[] cc = connections.toArray();
		for (int i = 0; i < cc.length; i++) {
			((ClientConnection) cc[i]).release();
		}
	}

	@Override
	public final void run() {
		int count = 0;
		Peer socket;
		while (!stopped) {
			socket = null;
			try {
				socket = serverSocket.accept();
				if (socket != null) {
					Thread thread = new Thread(new ClientConnectionTask(socket,
							this));
					thread.setDaemon(true);
					thread.start();
				}
			} catch (InterruptedIOException ex) {
			} catch (SecurityException e) {
				System.err.println(new Date() + " ChannelDaemon: " + e);
			} catch (Exception e) {
				if (serverSocket.isClosed()) {
					System.err.println(new Date()
							+ " server socket is colsed:" + e);
					shutdown();
				} else {
					System.err.println(new Date() + " ChannelDaemon: " + e);
					if (socket != null) {
						try {
							if (!socket.isLocal()) {
								System.err.println("The remote client is from "
										+ socket.getAddress() + ":"
										+ socket.getPort());
							}
						} catch (NullPointerException ex) {
						}
					}

					count++;
					if (count >= 20) {
						System.err
								.println(new Date()
										+ " Begin to restart ServerSocket because it has failed 10 times to accept new connection at "
										+ host + ":" + port);
						try {
							serverSocket.close();
						} catch (IOException ex) {
						}
						try {
							serverSocket = createServerSocket(host, port,
									timeout, socketType);
						} catch (SQLException ex) {
							System.err
									.println(new Date()
											+ " Has to stop service since failed to restart ServerSocket because "
											+ ex);
							shutdown();
						}
					}
				}
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
	}

	@Override
	protected void finalize() throws SQLException {
		shutdown();
		watchers.clear();
		sessions.clear();
		connections.clear();
		serverSocket = null;
		server = null;
		dispatcher = null;
	}

	public Object handleRequest(ClientRequest request) {
		if (request.getPayload().length == 2) {
			return findSessionFor(request);
		}
		Object res = null;
		Server service = server.findServiceById(ByteUtil.readInt(request
				.getPayload(), 0, 4));
		if (service != null) {
			Server service2 = service;
			if (request.getPayload().length >= 8) {
				MessageConnection con = service.findChild(ByteUtil.readInt(request
						.getPayload(), 4, 4));
				res = selectResult(request, con);
			} else {
				res = null;
			}
		}

		return res;
	}

	private ObjectArrayList watchers = new ObjectArrayList();

	public void addWatcher(Server service) {
		synchronized (watchers) {
			if (!watchers.contains(service)) {
				watchers.add(service);
			}
		}
	}

	public void removeWatcher(Server service) {
		synchronized (watchers) {
			watchers.removeObject(service);
			if (watchers.getSize() == 0 && !builtin_begin) {
				shutdown();
			}
		}
	}

	protected void sendEvent(SerialBuffer buffer) {
		if(server.machineId != null){
			dispatcher.enqueueResponse(buffer);
		}
	}

	protected void handleMessage(ClientRequest request) {
		Object res = null;
		if (request.type == 257) {
			res = Boolean.TRUE;
		} else if (request.type == 769) {
			try {
				res = buildResponse(request);
			} catch (SQLException e) {
				res = e;
			}
		} else if (request.type == 16777217) {
			ChannelSession session;
			try {
				session = new ChannelSession(this);
				byte[] bb = server.encryptRemoteCall(request.type,
						request.buffer, context);
				addSession(session);
				if (request.header.channelId == 0) {
					request.header.channelId = session.getId();
				}
				byte[] c = new byte[2];
				ByteUtil.writeInt(request.header.channelId, c, 0, 2);
				res = new Object[] { c, bb };
			} catch (SQLException e) {
				res = e;
			} 
		} else if (request.getPayload().length >= 2) {
			// any other request is handed over to the dispatcher
			dispatcher.enqueueRequest(request);
			return;
		}

		if (res == null) {
			res = MessageDispatcher.errorFor(request);
		}

		MessageEncoder.encode(request.getPayload(), request.requestId,
				request.type, res, request.buffer, getContext());
		try {
			request.header.send(request.buffer.getBuffer(), 0, request.buffer
					.size());
		} catch (SQLException e) {
		} 
	}

	protected boolean hasSessions() {
		return sessions.getSize() > 0;
	}

	protected void dispatchData(byte[] data, int offset, int length)
			throws SQLException {
		synchronized (sessions) {
			for (int i = sessions.getSize() - 1; i >= 0; i--) {
				ChannelSession s = (ChannelSession) sessions.getElement(i);
				synchronized (connections) {
					for (int j = 0; j < connections.getSize(); j++) {
						ClientConnection c = (ClientConnection) connections
								.getElement(j);
						if (c.channelId == s.getId()) {
							try {
								c.send(data, offset, length);
								break;
							} catch (SQLException e) {
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void dispatch(int type, Event msg) throws SQLException {
		if (sessions.getSize() == 0) {
			return;
		}
		Server service = msg.getServer();
		if (service == null) {
			return;
		}
		int[] key = null;
		Object value = null;
		switch (type) {
		case 102:
		case 104:{
			value = ServiceHost.snapshotService(service);
		}
		case 100:
		case 101:
		case 103:{
			key = new int[] { service.getId2() };
			break;
		}
		case 200:{
			MessageConnection conn = (MessageConnection) msg;
			key = new int[] { service.getId2(), conn.getId2(),
					conn.getThreadId() };
			value = conn.getHostName();
			break;
		}
		case 201:{
			MessageConnection conn = (MessageConnection) msg;
			key = new int[] { service.getId2(), conn.getId2() };
			break;
		}
		case 202:
		case 203:{
			MessageConnection conn = (MessageConnection) msg;
			key = new int[] { service.getId2(), conn.getId2() };
			value = conn.getLabel();
			break;
		}
		case 300:{
			com.dorlafen.msg.Session sess = (com.dorlafen.msg.Session) msg;
			key = new int[] { service.getId2(), sess.getConnection().getId2(),
					sess.getId2() };
			value = new String[] { sess.getHost(), sess.getDatabase(),
					sess.getUser(), sess.getPassword() };
			break;
		}
		case 301:{
			com.dorlafen.msg.Session sess = (com.dorlafen.msg.Session) msg;
			key = new int[] { service.getId2(), sess.getConnection().getId2(),
					sess.getId2() };
			break;
		}
		}

		if (key != null) {
			dispatcher.enqueueEvent(new Notification(type, key, value));
		}
	}
}
