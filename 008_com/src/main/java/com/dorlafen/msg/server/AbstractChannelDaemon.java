package com.dorlafen.msg.server;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.msg.ArrayPayload;
import com.dorlafen.msg.Message;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.MessagePacket;
import com.dorlafen.msg.PlainServerSocket;
import com.dorlafen.msg.ServerSocketWrapper;
import com.dorlafen.msg.ServiceMessage;
import com.dorlafen.msg.ServiceTask;
import com.dorlafen.msg.MessageSocket;
import com.dorlafen.msg.SslServerSocket;
import com.dorlafen.msg.core.BaseConnection;
import com.dorlafen.msg.core.ItemList;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.sql.SQLException;

/**
 * 支持被动连接的远程服务器
 *
 */
public abstract class AbstractChannelDaemon
     implements Runnable, MessageListener {
    protected abstract RequestProcessor createDispatcher();
    protected abstract Object execute(ServerStream request) throws SQLException;

    private CustomCodec context;
    public CustomCodec getContext(){
        return context;
    }
    public void setContext(CustomCodec context){
        this.context = context;
    }

    private ObjectArrayList pendingRequests = new ObjectArrayList();
    private ObjectArrayList subscribers = new ObjectArrayList();

    protected String name;

    private ServerSocketWrapper serverSocket;

    protected ServiceManager server;
    protected RequestProcessor dispatcher;

    protected boolean keepOpen;
    String host;
    String port;
    int backlog;
    String socketType;

    private boolean stopped = false;

    private ObjectArrayList connections = new ObjectArrayList();
    /**
     * 执行请求；结果为BaseSession或Boolean时编码为两个4字节整数
     * @param request ServerStream
     * @return Object
     */
    protected Object processRequest(ServerStream request) throws SQLException{
        Object result = execute(request);
        if(result instanceof com.dorlafen.msg.BaseSession){
            com.dorlafen.msg.BaseSession session = (com.dorlafen.msg.BaseSession)result;
            ServiceTask conn = server.findByChildId(session.getId2());
            // If no task owns the session, the session object is returned unencoded.
            if(conn != null){
                byte[] b = new byte[8];
                ByteCodec.writeLong(conn.getId2(), b, 0, 4);
                ByteCodec.writeLong(session.getId2(), b, 4, 4);
                result = b;
            }
        }else if(result instanceof Boolean){
            // Boolean becomes -1 then 1 or 0, e.g. TRUE gives the 4-byte ints -1 and 1.
            byte[] b = new byte[8];
            ByteCodec.writeLong(-1, b, 0, 4);
            ByteCodec.writeLong(((Boolean)result).booleanValue()?1:0, b, 4, 4);
            result = b;
        }
        return result;
    }

    /**
     * Target layout: bytes 0-3 task id and 4-7 child id (read by lookupReply), 8-11 item id, 12-15
     * tid. Only a BaseConnection child resolves; anything else yields null.
     */
    protected Object resolveReply(ServerStream request, com.dorlafen.msg.BaseSession item){
        Object result = null;
        if(item instanceof BaseConnection){
            // Touched before the nested lookups, so the connection counts as used even when they
            // find nothing.
            item.touch();
            result = item;
            if(request.getBytes().length>=12){
                int id2 = ByteCodec.readInt(request.getBytes(), 8, 4);
                ItemList conns = ((BaseConnection)item).findItem(id2);
                if(conns != null){
                    result = conns;
                    if(request.getBytes().length>=16){
                        int tid = ByteCodec.readInt(request.getBytes(), 12, 4);
                        result = conns.findItem(tid);
                    }
                }else{
                    // A 12-byte target whose item id is unknown yields null, not the connection
                    // itself.
                    result = null;
                }
            }
        }
        return result;
    }

    private void addPending(PendingRequest request){
        synchronized(pendingRequests){
            pendingRequests.append(request);
        }
    }

    protected void removePending(PendingRequest request){
        synchronized(pendingRequests){
            pendingRequests.indexOf(request);
        }
    }

    private PendingRequest findPending(ServerStream request){
        // Only for 2-byte targets; the two bytes are the status code key.
        short statusCode = ByteCodec.readShort(request.getBytes(), 0, 2);

        synchronized(pendingRequests){
            // Searched newest first; the first match also binds the channel's status code if it
            // has none yet.
            for(int i=pendingRequests.size()-1;i>=0;i--){
                PendingRequest con = (PendingRequest)pendingRequests.get(i);

                if(con.getStatusCode()==statusCode){
                    if(request.channel.statusCode==0){
                        request.channel.statusCode = con.getStatusCode();
                    }
                    return con;
                }
            }
        }
        return null;
    }

    protected void addSubscriber(ServerSession session){
        synchronized(subscribers){
            subscribers.append(session);
        }
    }

    protected void removeSubscriber(ServerSession request){
        synchronized(subscribers){
            subscribers.indexOf(request);
        }
    }

    public AbstractChannelDaemon(ServiceManager server, String serviceName,
                                 String host, String port, int backlog, String socketType)
            throws SQLException {

        this.server = server;
        this.name = serviceName;

        // Looked up in server.domain under the port string, default true; when false the daemon
        // stops once its last connection is removed.
        keepOpen = ValueConverter.getBoolean(server.domain, port, true);

        this.host = host;
        this.port = port;
        this.backlog = backlog;
        this.socketType = socketType;
        // The socket is created before post(this), so a bind failure throws before the daemon is
        // registered.
        serverSocket = createServerSocket(this.host, this.port, this.backlog, this.socketType);
        server.post(this);
        this.dispatcher = createDispatcher();
    }

    protected ServerSocketWrapper createServerSocket(String host, String port,
             int backlog, String socketType) throws SQLException {
        try{
            // If the resolved address text differs from host, localhost is set to null and the
            // socket gets a null address.
            InetAddress localhost = InetAddress.getByName(host);
            String addr = localhost.getHostAddress();
            if(!addr.equals(host)){
                localhost = null;
            }

            ServerSocketWrapper serverSocket = null;
            if(socketType==null){
                serverSocket = new PlainServerSocket(Integer.parseInt(port),
                        backlog, localhost);
            }else{
                if("ssl".equalsIgnoreCase(socketType)){
                    serverSocket = new SslServerSocket(Integer.parseInt(port),
                                                     backlog, localhost);
                }else{
                    // Normalises a client class name, e.g. "a.b.FooSocket" becomes
                    // "a.b.FooServerSocket" and "Socket" becomes "ServerSocket". Names already
                    // containing "ServerSocket", or without "Socket", are kept.
                    int count = socketType.lastIndexOf("ServerSocket");
                    if(count<0){
                        count = socketType.lastIndexOf("Socket");
                        if(count>=0){
                            if(count==0){
                                socketType = "Server"+socketType;
                            }else{
                                socketType = socketType.substring(0,count) + "Server" +
                                socketType.substring(count);
                            }
                        }
                    }

                    try {
                        // The class needs a public (int, int, InetAddress) constructor.
                        Class clazz = Class.forName(socketType);
                        Constructor c = clazz.getConstructor(
                                new Class[] {int.class, int.class, InetAddress.class});
                        serverSocket = (ServerSocketWrapper) c.newInstance(
                                new Object[] {new Integer(port),
                                new Integer(backlog), localhost});
                    } catch (InvocationTargetException e) {
                        // Unwrapped so the message carries the constructor's own exception.
                        throw SqlErrors.create(e.toString()+":"+e.getTargetException(),
                                       393216);
                    } catch (Throwable e){
                        throw SqlErrors.wrap(e, 393216);
                    }
                }
            }
            // The 3-second accept timeout lets run() recheck stopped; the timeout surfaces as
            // InterruptedIOException and is ignored there.
            serverSocket.setSoTimeout(3000); // 3 seconds
            return serverSocket;
        }catch(IOException e){
            throw SqlErrors.wrap(e, 393216);
        }
    }

    public boolean isStopped(){
        return stopped;
    }
    /**
     * 停止该服务器
     */
    public void stop(){
        // Set first so the accept loop exits after the socket close below breaks its accept.
        stopped = true;
        server.removeRemote(this);
        dispatcher.shutdown();
        try {
            serverSocket.close();
        } catch (IOException ex) {
        }
        // Closed from a copied array, without holding the subscribers lock.
        Object[] sl = subscribers.toArray();
        for(int i=0;i<sl.length;i++){
            ((ServerSession)sl[i]).close();
        }
    }

    /**
     * 接收请求的服务器进程
     */
    @Override
    public final void run() {
        // Counts accept failures other than timeouts and SecurityException; it is not reset after
        // a success.
        int i=0;
        while(!stopped){
            MessageSocket wrapper = null;
            try {
                wrapper = serverSocket.accept();
                if(wrapper != null){
                    // One daemon thread per connection keeps accept unblocked, and these threads
                    // do not keep the JVM alive.
                    Thread transfer = new Thread(new ConnectionHandler(wrapper, this));
                    transfer.setDaemon(true);
                    transfer.start();
                }
            }catch(InterruptedIOException e1){
                // do nothing
            }catch(SecurityException se){
                System.err.println(new java.util.Date()+
                                   " ChannelDaemon: "+se);
            }catch(Throwable t){
                // A closed socket means stop() or an outside close, so the loop stops instead of
                // failing on every pass.
                if(serverSocket.isClosed()){
                    System.err.println(new java.util.Date()+
                                   " server socket is colsed:"+t);
                    stop();
                }else{
                    System.err.println(new java.util.Date()+
                                   " ChannelDaemon: "+t);
                    if(wrapper != null){
                        try{
                            if(!wrapper.isClosed()){
                                System.err.println("The remote client is from "+
                                    wrapper.getRemoteAddress()+":"+wrapper.getRemotePort());
                            }
                        }catch(NullPointerException npe){
                        }
                    }

                    if(++i>=20){
                        System.err.println(new java.util.Date()+
                          " Begin to restart ServerSocket because it has failed 10 times to accept new connection at "+
                          this.host+":"+this.port);
                        try {
                            serverSocket.close();
                        } catch (IOException ex) {
                        }
                        try{
                            serverSocket = createServerSocket(
                                    host, port, backlog, socketType);
                        }catch(SQLException ex){
                            System.err.println(new java.util.Date()+
                               " Has to stop service since failed to restart ServerSocket because "+ex);
                            stop();
                        }
                    }
                }
            }

            // With one accept per pass plus 50 ms sleep, at most about 20 connections are accepted
            // per second.
            try{
                Thread.sleep(50);
            }catch(InterruptedException ce){
            }
        }
        // Closes again for exits where stopped was set without going through the close in stop().
        try {
            serverSocket.close();
        } catch (IOException ex) {
        }
    }

    @Override
    protected void finalize() throws SQLException {
        stop();
        connections.clear();
        pendingRequests.clear();

        subscribers.clear();

        serverSocket = null;
        server = null;
        dispatcher = null;
    }

    public Object lookupReply(ServerStream request){
        Object result = null;
        // A 2-byte target is a pending-request key; otherwise bytes 0-3 are a task id. A known
        // task with a 4-7 byte target yields null.
        if(request.getBytes().length == 2){
            result = findPending(request);
        }else{
            ServiceTask task = server.findById(ByteCodec.readInt(request.getBytes(), 0, 4));
            if(task!=null){
                ServiceTask task2 = task;
                if(request.getBytes().length>=8){
                    int childId = ByteCodec.readInt(request.getBytes(), 4, 4);
                    com.dorlafen.msg.BaseSession item = task.findChild(childId);
                    result = resolveReply(request, item);
                }
            }
        }
        return result;
    }

    public void addConnection(ServiceTask con){
        synchronized(this.connections){
            // Duplicate connections are ignored.
            if(!this.connections.contains(con)){
                this.connections.append(con);
            }
        }
    }

    public void removeConnection(ServiceTask con){
        synchronized(this.connections){
            this.connections.indexOf(con);
            // Stop runs while the connections lock is held.
            if(this.connections.size() == 0 && !keepOpen){
                stop();
            }
        }
    }

    protected void send(BinaryBuffer encode){
        // Responses are dropped while server.domain is null.
        if(server.domain!=null){
            dispatcher.enqueueResponse(encode);
        }
    }


    protected void handleFrame(ServerStream request){
        Object response = null;

        // Types 257, 769 and 16777217 are answered here; other types with a target of at least 2
        // bytes go to the dispatcher, which replies.
        if(request.type==257){
            response = Boolean.TRUE;
        }else if(request.type== 769){
            try{
                response = processRequest(request);
            }catch(SQLException e){
                // The SQLException itself is sent back as the response.
                response = e;
            }
        }else if(request.type==16777217){
            try{
                PendingRequest pending = new PendingRequest(this);

                response = server.invokeSecured(
                        request.type, request.buffer,
                        context);

                // Registered only after invokeSecured returns, so a failed call leaves no pending
                // entry.
                addPending(pending);
                if(request.channel.statusCode==0){
                    request.channel.statusCode = pending.getStatusCode();
                }
                byte[] key = new byte[2];
                // The 2-byte key is paired with the result as [key, response].
                ByteCodec.writeLong(request.channel.statusCode, key, 0, key.length);
                response = new Object[] {key, response};
            }catch(SQLException e){
                response = e;
            }
        }else{
            if(request.getBytes().length>=2){
                dispatcher.enqueueRequest(request);
                return;
            }
        }

        if(response==null){
            // Covers types with a target shorter than 2 bytes and null results.
            response = RequestProcessor.closedError(request);
        }
		// The reply is encoded into request.buffer, reusing it; write failures are ignored.
		MessagePacket.writeMessage(request.getBytes(),
								   request.requestId,
								   request.type,
								   response,
								   request.buffer,
								   getContext());
		try{
			request.channel.writeBytes(request.buffer.getBuffer(),
                                       0, request.buffer.getLength());
		}catch(SQLException ignore){
		}
    }

    @Override
    public void handleEvent(int eventCode, Message message)
        throws SQLException{
        // Events are forwarded only while at least one pending request exists.
        if(pendingRequests.size()==0){
            return;
        }

        ServiceTask task = message.getJob();
        if(task!=null){
            int[] payload = null;
            Object payload2 = null;
            // Codes not listed produce no event. The casts expect the message type matching each
            // code and throw ClassCastException otherwise.
            switch(eventCode){
            case 100:
            case 101:
                payload = new int[]{task.getId2()};
                break;
            case 102:
                payload = new int[]{task.getId2()};
                payload2 = ServiceManager.snapshot(task);
                break;
            case 104:
                payload = new int[]{task.getId2()};
                payload2 = ServiceManager.snapshot(task);
                break;
            case 103:
                //pid
                payload = new int[]{task.getId2()};
                break;
            case 201:
              //pid, cid
                {
                    com.dorlafen.msg.BaseSession session = (com.dorlafen.msg.BaseSession)message;
                    payload = new int[]{task.getId2(), session.getId2()};
                }
              break;
            case 200:
              //pid,cid,tid
                {
                    com.dorlafen.msg.BaseSession session = (com.dorlafen.msg.BaseSession)message;
                    payload = new int[]{task.getId2(), session.getId2(), session.getThreadId()};
                    payload2 = session.getServer();
                }
              break;
            case 202:
              //pid,cid
                {
                    com.dorlafen.msg.BaseSession session = (com.dorlafen.msg.BaseSession)message;
                    payload = new int[]{task.getId2(), session.getId2()};
                    payload2 = session.getLabel();
                }
              break;
            case 203:
              //pid,cid
                {
                    com.dorlafen.msg.BaseSession session = (com.dorlafen.msg.BaseSession)message;
                    payload = new int[]{task.getId2(), session.getId2()};
                    payload2 = session.getLabel();
                }
              break;
            case 300:
                {
                    ServiceMessage logMessage = (ServiceMessage)message;
                    // Task id, owner id and message id; payload2 holds timestamp, level, source
                    // and content.
                    payload = new int[]{task.getId2(), logMessage.getOwner().getId2(), logMessage.getId2()};
                    payload2 = new String[]{logMessage.getTimestamp(), logMessage.getLevel(), logMessage.getSource(), logMessage.getContent()};
                }
              break;
            case 301:
                {
                    ServiceMessage logMessage = (ServiceMessage)message;
                    payload = new int[]{task.getId2(), logMessage.getOwner().getId2(), logMessage.getId2()};
                }
              break;
            }

            if(payload!=null){
                dispatcher.enqueueEvent(new ArrayPayload(eventCode, payload, payload2));
            }
        }
    }

    protected boolean hasPending(){
        return pendingRequests.size()>0;
    }

    protected void dispatchData(byte[] packet, int offset, int length) throws SQLException {
        // Lock order is pendingRequests, then subscribers; code holding both must take them in
        // this order. Each pending request goes to the first matching subscriber that accepts the
        // write; a failed write tries the next match.
        synchronized(this.pendingRequests){
            for(int i=pendingRequests.size()-1;i>=0; i--){
                PendingRequest con = (PendingRequest)pendingRequests.get(i);
                synchronized(subscribers){
                    for(int j=0;j<subscribers.size();j++){
                        ServerSession session = (ServerSession)subscribers.get(j);
                        if(session.statusCode==con.getStatusCode()){
                            try{
                                session.writeBytes(packet, offset, length);
                                break;
                            }catch(SQLException ce){
                            }
                        }
                    }
                }
            }
        }
    }
}
