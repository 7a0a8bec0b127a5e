package com.valsalia.sql.remote;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.BucketTable;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RecordList;
import com.valsalia.global.RequestKey;
import com.valsalia.global.Response;
import com.valsalia.global.ScheduledTimer;
import com.valsalia.global.SQLState;
import com.valsalia.global.TimerListener;
import com.valsalia.sql.common.PlainSocketLayer;
import com.valsalia.sql.common.SocketLayer;
import com.valsalia.sql.common.SslClientSocket;
import com.valsalia.sql.common.TransactionCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

/**
 * Pool of up to 20 packet writers to one host and port. Channels are shared through
 * connectionCache and closed by the ping timer once idle.
 */
public class RemoteChannel implements TimerListener{
	byte[] buffer = new byte[0];
	RecordList pendingList = new RecordList();

	protected static final int TYPE_PING = 1;
	private static transient ScheduledTimer timer = null;
	private static final transient Object lock = new Object();
	private static int counter=0;

	/** a pool of reusable request buffers */
	private RecordList requestPool = new RecordList();
	/** a cache of responses received from the remote server */
	private BucketTable responseCache = new BucketTable(3000);
	/** buffers for socket to put data read in */
	private RecordList resultQueue = new RecordList();
	/**
	 * Values are either the key String, meaning a creator is still building the channel, or a
	 * WeakReference to the finished channel, so an unused channel can still be collected.
	 */
	private static final BucketTable connectionCache = new BucketTable(10, true);
	private String key;
	private int serverType;
	private String host;
	private int port;
	private String layerClassName;
	protected int timeout;
	private int socketCount = 0;
	private ObjectArrayList sockets = new ObjectArrayList();

	public byte[] getBuffer() {
		return buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	protected void addPending(RemoteCommand command){
		synchronized(pendingList){
			pendingList.add(command);
		}
	}
	
	protected void schedulePending(RemoteCommand command){
		synchronized(pendingList){
			pendingList.removeElement(command);
		}
		// Once the last pending command is removed, a ping is scheduled after 1200. The shared
		// static timer is created lazily on first use.
		if(pendingList.size()<1) {
			int timeout = 1200;
			synchronized(lock){
				if(timer==null) timer = new ScheduledTimer();
			}
			timer.schedule(this, TYPE_PING, timeout, false);
		}
	}

	public boolean hasPending(int ev){
		if(ev==TYPE_PING){
			synchronized(pendingList){
				return pendingList.size()>0;
			}
		}
		return false;
	}

	/**
	 * If commands are still pending, the channel stays open. The recheck under the cache lock
	 * catches commands added meanwhile; for an idle channel the cache entry is removed before
	 * closing, so open() does not hand it out while it closes. A later ping on a closed channel
	 * returns, as its key may already hold a new channel.
	 */
	public void onTimer(int ev){
		if(ev==TYPE_PING){
			if(!hasPending(ev) && !isClosed()){
				synchronized(connectionCache){
					if(!hasPending(ev)){
						connectionCache.remove(key);	// remove it
					}else{
						// still in use
						return;
					}
				}
			}else{
				return;
			}
			// timer expired
			try{
				close();
			}catch(SQLException ignore){}
		}
	}

	protected static int nextId(){
		synchronized(lock){
			// The counter wraps to 1 after Integer.MAX_VALUE, so ids are always positive and never
			// 0.
			if(counter==Integer.MAX_VALUE) counter = 0;
			return ++counter;
		}
	}

	/**
	 * get a ByteArrayBuilder for a request
	 */
	protected ByteArrayBuilder obtainBuffer(){
		synchronized(requestPool){
			// When the pool is empty, a fresh builder with capacity 1024 is returned.
			if(requestPool.size()==0) return new ByteArrayBuilder(1024);
			return (ByteArrayBuilder)requestPool.pop();
		}
	}

	/**
	 * release a used ByteArrayBuilder for a used request
	 */
	public void releaseBuffer(ByteArrayBuilder b){
		synchronized(requestPool){
			requestPool.push(b);
		}
	}
	
	/**
	 * put a response into cache.
	 */
	protected void putResult(Response r){
		responseCache.put(r, r);	// cache it
	}

	/**
	 * recycle a byte array which has been used.
	 */
	protected void recycleBuffer(ByteArrayBuilder b){
		synchronized(resultQueue){
			resultQueue.push(b);
		}
	}

	/**
	 * get a free byte array for writing socket data into it.
	 */
	public ByteArrayBuilder takeBuffer(){
		ByteArrayBuilder ba;
		synchronized(resultQueue){
			// Returns null when no recycled buffer is queued; the caller must then allocate one.
			ba = resultQueue.size()>0 ? (ByteArrayBuilder)resultQueue.pop() : null;
		}
		return ba;
	}
	
	/**
	 * get result from response cache, or null if response not arrive.
	 */
	protected Response getResult(RequestKey key){
		// Removing rather than reading means each response is handed out at most once.
		return (Response)responseCache.remove(key);
	}

	/**
	 * get result from response cache. will be waiting if response not arrive, until timeout.
	 */
	protected Response waitResult(RemoteCommand command, int tableId, int sid) throws SQLException{
		// Polls every 2 ms, so a timeout of 30000 allows about 15000 checks. With a timeout of 0
		// or less there is one check before the throw. An interrupted sleep does not count down,
		// so the wait gets longer.
		int timeout = this.timeout;
		RequestKey key = new RequestKey(command.sqlBytes, tableId, sid);
		while(true){
			Response r = getResult(key);
			if(r!=null) return r;
			if(timeout>0){
				try{
					Thread.sleep(2);
					timeout -= 2;
				}catch(InterruptedException ignore){}
			}
			if(timeout<=0) break;
		}
        throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+this.timeout+" msecs to get "+
        		"result for a remote request, but that request should have been executed by remote server.",
                721152);
	}

	public static RemoteChannel open(int serverType, String host, int port, String socketClassName, int timeout)
		throws SQLException{

		RemoteChannel ch = null;
		switch(serverType){
			case -1:
			case 1:
			{
				String k;
				int t = timeout;
				// The timeout is part of the key, so connections differing only in lockTimeout get
				// separate channels, e.g. "1@host:1234&30000".
				k = serverType+"@"+host+":"+port+"&"+timeout;
				while(true){
					// Only the thread whose putIfAbsent inserts the String goes on to create the
					// channel.
					Object o = connectionCache.putIfAbsent(k, k);
					if(o==null){
						// not found in cache
						break;
					}else if(o instanceof java.lang.String){
						// request is in processing of connection initiation
						// wait a moment for someone creation being complete.
						if(timeout>0){
							try{
								Thread.sleep(5);
								timeout -= 5;
							}catch(InterruptedException ignore){}
						}
					}else{
						ch = (RemoteChannel)((WeakReference)o).get();
						// A cleared or closed channel is dropped, so the next iteration can claim
						// the slot.
						if(ch==null || ch.isClosed()) connectionCache.remove(k);
						else return ch;
					}
					if(timeout<=0){
				        throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+t+" msecs to open "+
				        		"remote connection at "+host+":"+port+".",
				                721152);
					}
				}
		
				// Uses t, because timeout may have been counted down while waiting.
				ch = new RemoteChannel(k, serverType, host, port, socketClassName, t);
				WeakReference wch = new WeakReference(ch);	// prevent from reference forever which could never be gc.
				connectionCache.put(k, wch);	// cache it
		
				break;
			}
			default:
			{
		        // Only server types -1 and 1 are accepted.
		        throw SQLState.SQLException("Unsupported remote connection server type:"+serverType+".",
		                393216);
			}
		}
		return ch;
	}

	public static RemoteConnection2 connect(ConnectionConfig pf, TransactionCallback owner,
			String socketClassName) throws SQLException{
		int st = SQLState.getServerType(pf.properties.getProperty("serverType"));
		int timeout = 30000;
		String v;
		if((v=pf.properties.getProperty("lockTimeout"))!=null){
			timeout = Integer.parseInt(v);
			// lockTimeout has a floor of 8000, so "5000" becomes 8000; without it the value is
			// 30000. A non-numeric value throws NumberFormatException.
			if(timeout<8000) timeout = 8000;
		}
		RemoteChannel ch = open(st, pf.host, pf.port, socketClassName, timeout);
		RemoteChannel2 ch2 = new RemoteChannel2(ch.buffer);
		ch2.attach(ch);
		return RemoteChannel2.openRemoteConnection(ch2, pf, owner);
	}

	protected String getHost(){
		return host;
	}
	
	protected int getPort(){
		return port;
	}
	
	private RemoteChannel(String key, int serverType, String host, int port, String socketClassName, int t){
		this.key = key;
		this.serverType = serverType;
		this.host = host;
		this.port = port;
		this.layerClassName = socketClassName;
		this.timeout = t;
	}
	
	public boolean isClosed(){
		return sockets==null;
	}

	protected void finalize() throws SQLException{
		close();
	}

	/** end the connection  */
	public void close() throws SQLException {
		// Every writer is marked closed. The list is cleared in finally even if one markClosed
		// throws, and a null list is what isClosed() reports.
		if(!isClosed()){
			synchronized(sockets){
				if(sockets!=null){
					try{
						for(int i=0; i<sockets.size(); i++){
							((RemotePacketWriter)sockets.get(i)).markClosed();
						}
					}finally{
						sockets.clear();
					}
				}
			}		
			requestPool.clear();
			sockets = null;
		}
	}

	/**
	 * Send a block of bytes through a free socket
	 */
	protected void sendBytes(byte[] raw, int length) throws SQLException{
		RemotePacketWriter r = null;
		while(true){
			synchronized(sockets){
				// Takes writers from the head of the list, discarding any that are disconnected or
				// no longer usable, until a usable one is found.
				while(sockets.size()>0){
					r = (RemotePacketWriter)sockets.removeAt(0);
					if(!r.isDisconnected()){
						if(r.isRunning()) break;	// get a free socket
						// socket has been closed, clean it
						r.markClosed();
					} // else socket should disconnected, clean it
					socketCount--;	// one socket has moved out
					r = null;
				}
			}
			// Creates a new socket only below 20; otherwise it sleeps 5 ms and retries until a
			// writer frees up.
			if(r==null && socketCount<20){
				r = createSocket();
			}else{
				try{
					Thread.currentThread();
					Thread.sleep(5);
				}catch(InterruptedException ignore){
				}
			}
			if(r!=null) break;
		}
		try{
			r.sendBytes(raw, 0, length);
		}catch(SQLException e){
			// if socket disconnected, try to reconnect it
			r.markClosed();
			synchronized(sockets){
				socketCount--;	// one socket has moved out
			}
			// One retry on a new socket. If that cannot be created, the original exception
			// propagates.
			r = createSocket();
			if(r==null) throw e;
			try{
				r.sendBytes(raw, 0, length);
			}catch(SQLException e2){
				// A failed retry closes its writer and frees its slot.
				r.markClosed();
				synchronized(sockets){
					socketCount--;
				}
				throw e2;
			}
		}
		// A writer that is still connected goes back to the list for reuse; a disconnected one
		// lowers the count.
		synchronized(sockets){
			if(!r.isDisconnected()) sockets.add(r);
			else socketCount--;	// one socket has moved out
		}
	}

	private RemotePacketWriter createSocket() throws SQLException {
		RemotePacketWriter newPw;
		try{
			// socket layer
			synchronized(sockets){
				socketCount++;
			}
			SocketLayer layer;
			// A null or empty name, or "null", selects the plain layer, and "ssl" selects the SSL
			// layer. Any other name must be a class with a public (String, int) constructor.
			if(layerClassName!=null && layerClassName.length()!=0 && !"null".equalsIgnoreCase(layerClassName)){
				if("ssl".equalsIgnoreCase(layerClassName)){
					layer = new SslClientSocket(host, port);
				}else{
					try{
						// get the real class name
						int k;
						// Drops "Server" from the last "ServerSocket": "x.MyServerSocket" becomes
						// "x.MySocket", and "ServerSocketX" becomes "SocketX".
						if(layerClassName.lastIndexOf("ServerSocket")>=0 && (k=layerClassName.lastIndexOf("ServerSocket"))>=0){
							if(k==0) layerClassName = layerClassName.substring(6);
							else layerClassName = layerClassName.substring(0, k)+layerClassName.substring(k+6);
						}
						// get the class
						Class c = Class.forName(layerClassName);
						layer = ((SocketLayer)c.getConstructor(new Class[]{strClass==null ? strClass=classForName("java.lang.String") : strClass,
							int.class}).newInstance(new Object[]{host, new Integer(port)}));
					}catch(InvocationTargetException e){
						throw SQLState.SQLException(e.toString()+":"+e.getTargetException(), 393216);
					}catch(Exception e){
						throw SQLState.SQLException(e.toString(), 393216);
					}
				}
			}else{
				layer = new PlainSocketLayer(host, port);
			}
			newPw = new RemotePacketWriter(this, layer);
		}catch(IOException e){
			synchronized(sockets){
				socketCount--;	// one socket has not been moved to $sockets
			}
			// While other sockets remain, a failed open returns null instead of throwing, and
			// sendBytes tries again.
			if(socketCount<1) throw SQLState.SQLException("Failed to get response from  remote server: "+e, 655616);
			newPw = null;
		}catch(SQLException e){
			synchronized(sockets){
				socketCount--;	// one socket has not been moved to $sockets
			}
			throw e;
		}
		return newPw;
	}

	protected void releaseSocket(RemotePacketWriter pw){
		synchronized(sockets){
			// Lowers the count only when the writer was actually in the list.
			if(sockets.removeElement(pw)) socketCount--;
		}
	}

	static Class strClass;

	static Class classForName(String className) {
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			// Converts to an unchecked error, so the lazy strClass initializer needs no try block.
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
