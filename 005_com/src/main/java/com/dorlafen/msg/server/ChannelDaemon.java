/*
 * Accepts connections on a server socket and routes incoming request buffers to handlers, channels
 * and requests. The constructor builds the socket, starts run on the owner's executor, and then
 * creates the dispatcher. run hands each accepted transport to its own IncomingSocketTask thread.
 * processIncoming answers a few fixed message hashes directly and queues the rest on the
 * dispatcher. routeRequest decodes the leading big-endian ids of a buffer, and deliverData writes
 * to the ClientSessions whose mode matches a registered RequestHandle.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.msg.AbstractChannel;
import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.EventTarget;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.IntArrayResult;
import com.dorlafen.msg.Packet;
import com.dorlafen.msg.PendingMessage;
import com.dorlafen.msg.PlainServerSocket;
import com.dorlafen.msg.ServerSocketBase;
import com.dorlafen.msg.SslServerSocket;
import com.dorlafen.msg.Transport;
import com.dorlafen.msg.client.Connection2;
import com.dorlafen.msg.client.RequestRegistry;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Date;

/**
 * This class listens on a socket and dispatches
 * available requests to other classes for processing.
 */
public abstract class ChannelDaemon implements Runnable, EventTarget{
    /**
     * Handler passed to Packet.writeRequest when replies are encoded and to owner.invokeSecure
     * when a registration secret is built.
     */
    private CustomTypeHandler sink;

    public CustomTypeHandler getSink() {
		return sink;
	}

	public void setSink(CustomTypeHandler sink) {
		this.sink = sink;
	}

    /**
     * RequestHandles added on registration; findHandler and deliverData scan them newest first,
     * always under this list's lock.
     */
    private ObjectList requestHandlers = new ObjectList();

    /**
     * ClientSessions; a session whose mode equals a RequestHandle's id is the one deliverData
     * writes to for that handle.
     */
    private ObjectList responseWatchers = new ObjectList();

    protected String name;
    //network connection data
    private ServerSocketBase serverSocket;
    protected ServiceHost owner;
    //request dispatch infrastructure
    protected RequestDispatcher dispatcher;

    protected boolean keepAlive;
    String host;
    String port;
    int readTimeout;
    String socketType;
    private boolean closed = false;

    /**
     * Pools using this service; when the list empties and keepAlive is false, removeConnection
     * closes the service.
     */
    private ObjectList activeConnections = new ObjectList();

    /**
     * Create an instance with the given values.
     */
    public ChannelDaemon(ServiceHost owner, String name, String host, String port, int readTimeout, String socketType) throws SQLException{
        this.owner = owner;
        this.name = name;
        // Derived by comparing the owner's serverName with the port string; when true, the service
        // stays open after its last connection is removed.
        keepAlive = ValueConverter.stringsEqual(owner.serverName, port, true);
        this.host = host;
        this.port = port;
        this.readTimeout = readTimeout;
        this.socketType = socketType;
        // The socket must exist before runAsync starts run, which calls accept on it.
        // createDispatcher runs last, and because it is called from this constructor, subclass
        // fields still hold their default values when it runs.
        serverSocket = createServerSocket(this.host, this.port,this.readTimeout, this.socketType);
        owner.runAsync(this);
        this.dispatcher = createDispatcher();
    }
    
    protected ServerSocketBase createServerSocket(String host, String port, int timeout,String socketType) throws SQLException{
        try {
            InetAddress nextsock = InetAddress.getByName(host);
            if (!nextsock.getHostAddress().equals(host)) nextsock = null;
            ServerSocketBase sock1 = null;
            if (socketType == null){
            	sock1 = new PlainServerSocket(Integer.parseInt(port), timeout, nextsock);
            }else if("ssl".equalsIgnoreCase(socketType)){
            	sock1 = new SslServerSocket(Integer.parseInt(port), timeout, nextsock);
            }else{
            	// Any other type names a class. A name without "ServerSocket" gets "Server"
            	// inserted before its last "Socket": "com.x.TlsSocket" becomes
            	// "com.x.TlsServerSocket" and "Socket" becomes "ServerSocket". A name with neither
            	// is used as given.
            	int n = socketType.lastIndexOf("ServerSocket");
            	if(n<0){
            		n = socketType.lastIndexOf("Socket");
            		if(n>=0){
            			if(n==0)
            				socketType = "Server"+socketType;
            			else{
                    		socketType = socketType.substring(0, n)+"Server"+socketType.substring(n);
            			}
            		}
            	}
            	try {
					Class class1 = Class.forName(socketType);
					// The class needs a public (int, int, InetAddress) constructor; the
					// InetAddress class object is loaded once and cached in the static field.
					Constructor constructor = class1.getConstructor(new Class[]{int.class,int.class,inetAddressClass==null?(inetAddressClass=loadClass("java.net.InetAddress")):inetAddressClass});
					sock1 = (ServerSocketBase) constructor.newInstance(new Object[]{new Integer(port),new Integer(timeout),nextsock});
				}catch (InvocationTargetException e) {
					// A constructor that throws is reported together with its target exception;
					// every failure in this method becomes an SQLException with the same code.
					throw SqlErrors.createSqlException(e.toString()+":"+e.getTargetException(),393216);
				}catch (Throwable e) {
					throw SqlErrors.createSqlExceptionFromCause(e, 393216);
				}
            }
            // Applied to every socket type after construction, whatever timeout the constructor
            // was given.
            sock1.setTimeout(3000);
            return sock1;
        }catch (IOException e){
        	throw SqlErrors.createSqlExceptionFromCause(e, 393216);
        }
    }
    /**
     * Return true if the server is stopped or false otherwise.
     */
    public boolean isClosed(){
        return closed;
    }

    /**
     * Stop the server. Once stopped, it will ignore all future messages.
     */
    public void close(){
        // Set before anything else, so the run loop sees it on its next check even if a later step
        // throws.
        closed = true;
        owner.removeCacheEntry(this);
        dispatcher.close();
        try{
            serverSocket.close(); // this will force the main thread in the run() method to exit.
        }catch (IOException e){
        }
        // Closes each session taken from the array that toArray returns, rather than walking the
        // list itself.
        Object[] uars = responseWatchers.toArray();
        for (int i=0; i<uars.length; i++){
            ((ClientSession)uars[i]).close();
        }
    }

    /**
     * Accept and process new connections.
     */
    public final void run(){
        // Counts every failure that is neither a timeout nor a SecurityException over the life of
        // the loop. Once it reaches 20, each further failure closes and recreates the socket.
        int cons = 0;
        while (!closed){
            Transport transport = null;
            try{
                transport = serverSocket.accept();
                if (transport != null){
                    // Each connection runs on its own thread, so handling one client does not hold
                    // up the next accept.
                    Thread thread = new Thread(new IncomingSocketTask(transport, this));
                    thread.setDaemon(true); // so that the running threads won't keep the JVM alive.
                    thread.start();
                }
            } catch (InterruptedIOException e){
            	//do nothing
            } catch (SecurityException ex){
                System.err.println(new Date() + " ChannelDaemon: " + ex);
            } catch (Throwable e){
                // A failure with the socket already closed is taken as shutdown. close ends the
                // loop.
                if (serverSocket.isClosed()){
                    System.err.println(new Date()+" server socket is colsed:"+ e);
                    // close sets closed, so the loop ends and the socket is closed once more after
                    // it.
                    close();
                }else{
                    System.err.println(new Date() + " ChannelDaemon: " + e);
                    if (transport != null){
                        try{
                            if (!transport.isAnonymous()){
                                System.err.println("The remote client is from " + transport.getHost() + ":" + transport.getPort());
                            }
                        }catch (NullPointerException e2){
                            //do nothing
                        }
                    }
                    // 如果接受连接已失败二十次，就重启连接。
                    if (++cons >= 20){
                        System.err.println(new Date()+" Begin to restart ServerSocket because it has failed 10 times to accept new connection at "+host+":"+port);
                        try{
                            serverSocket.close();
                        }catch (IOException e2){
                        	//close it anyway
                        }
                        try{
                            // On success the loop carries on with a new socket built from the same
                            // host, port, timeout and type; if that fails, close ends the service.
                            serverSocket = createServerSocket(host, port,readTimeout, socketType);
                        }catch (SQLException e2){
                            System.err.println(new Date()+" Has to stop service since failed to restart ServerSocket because "+ e2);
                            close();
                        }
                    }
                }
            }
            try{// give other threads a chance to make progress
                // Runs after every iteration, successful accepts included, so accepts are at least
                // 50 ms apart.
                Thread.sleep(50);
            }catch (InterruptedException ie){
            	//do nothing
            }
        }
        // hopefully anyone blocked on the server socket will now get a SocketException
        // of a socket timeout if that is set.
        try{
            // Reached whichever path set closed.
            serverSocket.close();
        }catch (IOException e){
        	//ignore i
        }
    }

    /**
     * Runs close even if the service was already closed, then drops references.
     */
    protected void finalize() throws SQLException{
        close();
        // The lists are cleared and the references dropped only after close has used owner,
        // dispatcher and the socket.
        activeConnections.clear();
        requestHandlers.clear();
        responseWatchers.clear();
        serverSocket = null;
        owner = null;
        dispatcher = null;
    }
    
    protected Object dispatchRequest(ServerBuffer qr) throws SQLException{
    	// When processRequest returns a channel and the owner finds a pool for its id, the reply
    	// becomes 8 bytes: the pool id big-endian in bytes 0–3 and the channel id in bytes 4–7.
    	// For example, pool 5 and channel 9 give 00 00 00 05 00 00 00 09. Otherwise the result is
    	// returned unchanged, null included.
    	Object obj = processRequest(qr);
        if (obj instanceof AbstractChannel){
        	AbstractChannel uar = (AbstractChannel) obj;
            ConnectionPool onu = owner.findByComponentId(uar.getId());
            if (onu != null){
                byte[] ba = new byte[8];
                ByteCodec.writeIntBE(onu.getId(), ba, 0, 4);
                ByteCodec.writeIntBE(uar.getId(), ba, 4, 4);
                obj = ba;
            }
        }
        return obj;
    }

    /**
     * Turns a request buffer into a channel; an SQLException thrown here becomes the reply in
     * processIncoming.
     */
    protected abstract AbstractChannel processRequest(ServerBuffer qr) throws SQLException;

    /**
     * Called from the constructor after run has been scheduled.
     */
    protected abstract RequestDispatcher createDispatcher();
    
    /**
     * Only a Connection2 yields a handle; anything else gives null. Every Connection2 is touched.
     * Bytes 8–11 pick a RequestRegistry and bytes 12–15 a request inside it. A buffer shorter than
     * 12 bytes resolves to the connection, a 12-to-15-byte buffer to the registry, and 16 bytes or
     * more to the request. An unknown registry id gives null.
     */
    protected Object filterResponse(ServerBuffer qr, AbstractChannel obj){
        Object hndl = null;
        if (obj instanceof Connection2){
            obj.touch();
            hndl = obj;
            if (qr.getData().length >= 12){
                RequestRegistry uao = ((Connection2)obj).getRequestById(ByteCodec.readUnsigned(qr.getData(), 8, 4));
                if (uao != null){
                    hndl = uao;
                    if (qr.getData().length >= 16){
                        hndl = uao.findRequest(ByteCodec.readUnsigned(qr.getData(), 12, 4));
                    }
                }else{
                    hndl = null;
                }
            }
        }
        return hndl;
    }
    
    /**
     * Add a new request handler to the list of listeners.
     * @param sub is the handler to add at the end of the list.
     */
    private void addRequestHandler(RequestHandle sub){
        synchronized (requestHandlers){
            requestHandlers.add(sub);
        }
    }

    /**
     * Remove a request handler from the list of listeners.
     * @param sub is the handler to remove.
     */
    protected void removeRequestHandler(RequestHandle sub){
        synchronized (requestHandlers){
            requestHandlers.remove(sub);
        }
    }

    private RequestHandle findHandler(ServerBuffer qr) {
        // The first two bytes hold the handler id; because the scan starts at the end, a newer
        // handler with the same id shadows older ones.
        short id = ByteCodec.readShort(qr.getData(), 0, 2);
        synchronized (requestHandlers){
            for (int j=requestHandlers.size()-1; j>=0; j--){
            	RequestHandle obj = (RequestHandle)requestHandlers.get(j);
                // The matching handler also claims the session: a server session whose mode is
                // still 0 takes this handler's id.
                if (obj.getId() == id){
                    // bind the session to this handler if it has none yet
                	if(qr.server.mode==0)
                		qr.server.mode = obj.getId();
                    return obj;
                }
            }
        }
        return null;
    }


    /**
     * Add a new response watcher to the server.
     * @param uar is the watcher to add.
     */
    protected void addResponseWatcher(ClientSession uar){
        synchronized (responseWatchers){
            responseWatchers.add(uar);
        }
    }

    /**
     * Remove the response watcher from the server.
     * @param uar is the watcher to remove.
     */
    protected void removeResponseWatcher(ClientSession uar){
        synchronized (responseWatchers){
            responseWatchers.remove(uar);
        }
    }

    /**
     * Exactly 2 bytes is a handler id. Otherwise bytes 0–3 are a pool id and bytes 4–7 an item id,
     * and filterResponse reads any request ids after them. An unknown pool, or a known pool with
     * fewer than 8 bytes, gives null.
     */
    public Object routeRequest(ServerBuffer qr){
        Object hnd;
        if (qr.getData().length == 2){
            hnd = this.findHandler(qr);
        }else{
            hnd = null;
            ConnectionPool onu = owner.findById(ByteCodec.readUnsigned(qr.getData(), 0, 4));
            if (onu != null){
            	ConnectionPool uao;
                uao = onu;
                if (qr.getData().length >= 8){
                    hnd = filterResponse(qr, onu.findItem(ByteCodec.readUnsigned(qr.getData(), 4, 4)));
                }else{
                    hnd = null;
                }
            }
        }
        return hnd;
    }
    /**
     * Add a connection to this service.
     */
    public void addConnection(ConnectionPool onu){
        synchronized (activeConnections){
            // Duplicates are ignored, so a single removeConnection undoes any number of adds of
            // the same pool.
            if (!activeConnections.contains(onu)){
                activeConnections.add(onu);
            }
        }
    }

    /**
     * Remove a connection from this service.  If no connections remain
     * and this service is not kept alive then this server will stop.
     */
    public void removeConnection(ConnectionPool onu){
        synchronized (activeConnections){
            activeConnections.remove(onu);
            //如果当前服务没有任何引用的连接，那么直接关闭当前服务
            if (activeConnections.size() == 0 && !keepAlive){
                close();
            }
        }
    }

   protected void sendNotice(ByteBuilder qo){
        // Notices are queued only when the owner has a server name; otherwise they are dropped.
        if (owner.serverName != null){
            dispatcher.enqueueBuffer(qo);
        }
   }
    /**
     * Execute the request in the calling thread.
     */
    protected void processIncoming(ServerBuffer qr){
        Object resp = null;
        // 0x0101 is answered with TRUE. 0x0301 is answered with dispatchRequest's result, or with
        // the SQLException it threw.
        if(qr.hash==0x0101){
        	resp = Boolean.TRUE;
        }else if(qr.hash==0x0301){
            try{
        		resp = dispatchRequest(qr);
            }catch (SQLException e){
            	resp = e;
            }
        }else if(qr.hash==0x01000001){//注册消息
            try{
            	RequestHandle request = new RequestHandle(this);
            	// invokeSecure runs before addRequestHandler, so if it fails no handler is
            	// registered and its exception becomes the reply.
            	byte[] secret = owner.invokeSecure(qr.hash, qr.source,sink);
            	this.addRequestHandler(request);
            	if(qr.server.mode==0)
            		qr.server.mode = request.getId();
                // The reply is the session's mode as 2 big-endian bytes plus the secret. A session
                // whose mode was already nonzero reports that mode, not the new handle's id.
                byte[] ba = new byte[2];
                ByteCodec.writeIntBE(qr.server.mode, ba, 0, 2);
                resp = new Object[]{ba,secret};
            }catch (SQLException e){
                resp = e;
            }
        }else{// hand the request to the dispatcher.
            // Any other hash with at least 2 bytes goes to the dispatcher, which owns the reply,
            // so this method returns without writing. Shorter buffers fall through and get
            // closedReply.
            if (qr.getData().length >= 2){
            	dispatcher.enqueueRequest(qr);
            	return;
            }
        }
    	
        if (resp == null){
            // Every null result, including a null from dispatchRequest, is answered with
            // closedReply.
            resp = RequestDispatcher.closedReply(qr);
        }
        // The reply is encoded into qr.source, and that whole buffer is written to the session; a
        // failed write is dropped silently.
        Packet.writeRequest(qr.getData(),qr.length,qr.hash,resp,qr.source, getSink());
        try {
			qr.server.write(qr.source.rawBuffer(), 0, qr.source.size());
		} catch (SQLException e) {
			//Do nothing
		}
    }
    /**
     * Cached by the reflective constructor lookup in createServerSocket.
     */
    static Class inetAddressClass;
    static Class loadClass(String name){
    	try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turns a missing class into an Error, so callers need no checked handler.
			throw new NoClassDefFoundError(e.getMessage());
		}    	
    }

	public void handleEvent(int code, Endpoint endpoint) throws SQLException {
        // Events are dropped while no RequestHandle is registered; this size check is made without
        // taking the list's lock.
        if (requestHandlers.size() == 0){
            return;
        }
        ConnectionPool onu = endpoint.getPool();
        // Endpoints without a pool are ignored.
        if (onu != null){
            int[] ids = null;
            Object ds = null;
            switch (code){
                case 102:
                case 104:
                	// There is no break here: 102 and 104 attach the serialized pool, then fall
                	// through to share the pool-id array built for 100, 101 and 103.
                	ds = ServiceHost.serializeService(onu);
                case 100:
                case 101:
                case 103:{
                    ids = new int[]{onu.getId()};
                    break;
                }
                case 200:{
                    // Channel events cast the endpoint to AbstractChannel. 200 also sends the
                    // weight and base URL, 202 and 203 send the label, and 201 sends ids only.
                    AbstractChannel uar = (AbstractChannel)endpoint;
                    ids = new int[]{onu.getId(),uar.getId(),uar.getWeight()};
                    ds = uar.getBaseUrl();
                    break;
                }
                case 201:{
                    AbstractChannel uar = (AbstractChannel)endpoint;
                    ids = new int[]{onu.getId(),uar.getId()};
                    break;
                }
                case 202:
                case 203:{
                    AbstractChannel uar = (AbstractChannel)endpoint;
                    ids = new int[]{onu.getId(),uar.getId()};
                    ds = uar.getLabel();
                    break;
                }
                // Message events carry pool, channel and message ids. For 300 they also carry
                // text, schema, label and user.
                case 300:{
                    PendingMessage pmo = (PendingMessage)endpoint;
                    ids = new int[]{onu.getId(),pmo.getChannel().getId(),pmo.getId()};
                    ds = new String[]{pmo.getMessageText(),pmo.getSchema(),pmo.getLabel(),pmo.getUser()};
                    break;
                }
                case 301:{
                	PendingMessage pmo = (PendingMessage)endpoint;
                    ids = new int[]{onu.getId(),pmo.getChannel().getId(),pmo.getId()};
                    break;
                }
            }
            // Codes not listed leave ids null, so nothing is queued.
            if (ids != null){
                IntArrayResult aro = new IntArrayResult(code,ids,ds);
                dispatcher.enqueueEvent(aro);
            }
        }
	}
	protected boolean hasHandlers(){
        return (requestHandlers.size() > 0);
	}
	/**
     * Write the buffer to the first watcher bound to each request handler.
     */
    protected void deliverData(byte[] buffer,int start, int len) throws SQLException{
        // For each handler, newest first, the buffer goes to the first session whose mode matches
        // its id. A failed write moves on to the next matching session instead of stopping. Locks
        // are always taken handlers first, then watchers.
        synchronized (requestHandlers){
            for (int i=requestHandlers.size()-1; i>=0; i--){
            	RequestHandle sub = (RequestHandle)requestHandlers.get(i);
                synchronized (responseWatchers){
                    for (int j=0; j<responseWatchers.size(); j++){
                        ClientSession uar = (ClientSession)responseWatchers.get(j);
                        if (uar.mode == sub.getId()){
                            try{
                                uar.write(buffer,start,len);
                                break;
                            }catch (SQLException e){
                            	//一个session断开不影响其他session
                            }
                        }
                    }
                }
            }
        }
    }
}
