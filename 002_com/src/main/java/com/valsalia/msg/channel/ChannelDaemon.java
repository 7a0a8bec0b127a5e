/*
 * Listens on a server socket and turns each accepted connection into a Channel on its own thread,
 * then answers requests arriving on those channels. The accept loop is started on the registry's
 * executor by the constructor. handleRequest answers three request codes directly and passes any
 * other request with a target to the dispatcher. Handles, channels and clients each live in a list
 * guarded by its own lock. Transaction events are packed into id arrays and posted through the
 * dispatcher, and deliverData writes raw bytes to one channel per handle.
 */
package com.valsalia.msg.channel;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.ConnectionHandle;
import com.valsalia.msg.TableHandle;
import com.valsalia.msg.TransactionListener;
import com.valsalia.sql.CallInterface;
import com.valsalia.sql.RemoteStatement;
import com.valsalia.sql.RemoteConnection;
import com.valsalia.sql.common.ServerSocketLayer;
import com.valsalia.sql.common.SocketLayer;
import com.valsalia.sql.common.ServerRequest;
import com.valsalia.sql.common.PlainServerSocketLayer;
import com.valsalia.sql.common.SslServerSocketLayer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

public class ChannelDaemon implements Runnable, TransactionListener {
    /**
     * Guarded by synchronizing on the list itself. Entries are searched by their short id.
     */
    private ObjectList handles = new ObjectList(); 
    /**
     * Filled by IncomingSocketTask after a Channel is built, and emptied one by one through
     * Channel.disconnect.
     */
    private ObjectList channels = new ObjectList(); 

    private void addHandle(ChannelHandle handler){
        synchronized(handles){
            handles.add(handler);
        }
    }

    protected void removeHandle(ChannelHandle handler){
        synchronized(handles){
            handles.remove(handler);
        }
    }

    private ChannelHandle findHandle(ChannelRequest m){
        // The handle id is the first two bytes of the target. On a match, the channel adopts that
        // id only if it has none, so a channel stays bound to its first handle.
        short handle = ByteCodec.readShort(m.target, 0, 2);
        synchronized (handles) {
            for(int i = handles.size() - 1;i >= 0; i--){
                ChannelHandle ch = (ChannelHandle)handles.get(i);
                if(ch.getId() == handle){
                    if(m.channel.handleId == 0)
                        m.channel.handleId = ch.getId();
                    return ch;
                }
            }
        }
        return null;
    }


    protected void addChannel(Channel channel){
        synchronized (channels) {
            channels.add(channel);
        }
    }


    protected void removeChannel(Channel channel){
        synchronized (channels) {
            channels.remove(channel);
        }
    }

    protected String name;
    private ServerSocketLayer serverSocket;
    protected ServiceRegistry server;
    protected ChannelDispatcher dispatcher;
    /**
     * True when the listening port equals the registry's serverPort. It keeps the daemon alive
     * after its last client leaves and is passed on to CallInterface.connect.
     */
    private boolean sameServer;
    String host, port, socketType;
    int backlog;

    public ChannelDaemon(ServiceRegistry s, String name, String host, String port, int backlog, String socketType) throws SQLException{
        server = s;
        this.name = name;
        sameServer = TypeConverter.valuesEqual(s.serverPort, port);
        this.host = host;
        this.port = port;
        this.backlog = backlog;
        this.socketType = socketType;
        // The socket is bound before the dispatcher exists and before run is scheduled. If binding
        // fails, the constructor throws and no accept loop starts.
        serverSocket = createServerSocket(this.host, this.port, this.backlog, this.socketType);
        dispatcher = new ChannelDispatcher(this);
        // From here run reads serverSocket and closed on another thread, so every field must
        // already be set.
        s.execute((Runnable) this);
    }


    private static ServerSocketLayer createServerSocket(String host, String port, int backlog, String socketType) throws SQLException{
        try{
            InetAddress ia = InetAddress.getByName(host);
            if(!ia.getHostAddress().equals(host)){
                ia = null;
            }
            ServerSocketLayer socket;
            // Null selects the plain layer and "ssl" in any case selects the SSL layer. Any other
            // value is treated as a class name.
            if(socketType == null){
                socket = new PlainServerSocketLayer(Integer.parseInt(port), backlog, ia);
            }
            else if("ssl".equalsIgnoreCase(socketType)){
                socket = new SslServerSocketLayer(Integer.parseInt(port), backlog, ia);
            }
            else{
                // Turns a client socket class name into its server socket counterpart
                if(socketType.lastIndexOf("ServerSocket") < 0){
                    int i = socketType.lastIndexOf("Socket");
                    if(i >= 0){
                        if(i == 0){
                            socketType = "Server" + socketType;
                        }else{
                            socketType = socketType.substring(0, i) + "Server" + socketType.substring(i);
                        }
                    }
                }
                try{
                    // The class needs a public (int, int, InetAddress) constructor and must be a
                    // ServerSocketLayer. Otherwise the failure, including a ClassCastException, is
                    // caught below and rethrown as an SQLException.
                    Class test = Class.forName(socketType);
                    Constructor c = test.getConstructor(new Class[]{
                        Integer.TYPE, Integer.TYPE,
                        (inetAddressClass != null) ? inetAddressClass : (inetAddressClass = loadClass("java.net.InetAddress"))
                    });
                    socket = (ServerSocketLayer)c.newInstance(new Object[]{new Integer(port), new Integer(backlog), ia});
                }catch(InvocationTargetException e){
                    // Reflection wraps the constructor's own exception, so its cause is appended
                    // to the message.
                    throw ErrorFactory.createException(e.toString() + ":" + e.getTargetException(), 393216);
                }catch(Exception e){
                    throw ErrorFactory.createException(e, 393216);
                }
            }
            // Accept waits are capped at 3000 ms. run ignores the resulting InterruptedIOException
            // and re-checks closed, so shutdown is noticed without a new connection.
            socket.setSoTimeout(3000);
            return socket;
        }catch(IOException ioe){
            throw ErrorFactory.createException(ioe, 393216);
        }
    }

    /**
     * Set only by shutdown. The accept loop and Channel.isStopped both poll it.
     */
    private boolean closed = false;

    public boolean isClosed(){
        return closed;
    }

    public void shutdown(){
        // closed is set first so the accept loop stops. Closing the socket afterwards makes a
        // pending accept fail.
        closed = true;
        server.removeDaemon(this);
        dispatcher.stop();
        try{
            serverSocket.close();
        }catch(IOException ioe1){}
        Object[] obs;
        synchronized (channels) {
            // Channels are disconnected from a snapshot because each disconnect calls
            // removeChannel, which locks and changes this list.
            obs = channels.toArray();
        }
        for(int i = 0;i < obs.length;i++){
            ((Channel)obs[i]).disconnect();
        }
    }

    public final void run(){
        // Counts consecutive accept failures and is reset by any successful accept.
        int failed = 0;
        while(!closed){
            SocketLayer channel = null;
            try{
                channel = serverSocket.accept();
                failed = 0;
                // Each connection is set up on its own daemon thread, so building a Channel never
                // stalls accepting and does not keep the JVM alive.
                Thread t = new Thread(new IncomingSocketTask(channel, this));
                t.setDaemon(true);
                t.start();
            }catch(InterruptedIOException e){}
            catch(SecurityException se){
                System.err.println(new Date() + " ChannelDaemon: " + se);
            	}
            catch(Exception e){
                // A closed socket, for example one closed by shutdown on another thread, ends the
                // daemon. shutdown sets closed, so the loop exits.
                if(serverSocket.isClosed()){
                    System.err.println(new Date() + " server socket is colsed:" + e);
                    shutdown();
                }
                else{
                    System.err.println(new Date() + " ChannelDaemon: " + e);
                    try{
                        if(channel != null && !channel.isClosed()) System.err.println("The remote client is from " + channel.getInetAddress() + ":" + channel.getPort());
                    }catch(NullPointerException npe){}
                    failed++;
                    // After 20 consecutive failures the socket is closed and rebuilt with the same
                    // host, port, backlog and type. If rebuilding fails, the daemon shuts down.
                    if(failed >= 20){
                        System.err.println(new Date() + " Begin to restart ServerSocket because it has failed " + (0x0A) + " times to accept new connection at " + host + ":" + port);
                        failed = 0;
                        try{
                            serverSocket.close();
                        }catch(IOException ioe1){}
                        try{
                            serverSocket = createServerSocket(host, port, backlog, socketType);
                        }catch(SQLException se){
                            System.err.println(new Date() + " Has to stop service since failed to restart ServerSocket because " + se);
                            shutdown();
                        }
                    }
                }
            }
            try{
                // Every pass pauses 50 ms, whether it succeeded or failed, so repeated failures
                // cannot spin the loop.
                Thread.sleep(50);
            }catch(InterruptedException ie){
            }
        }
        try{
            serverSocket.close();
        }catch(IOException ioe){}
    }


    protected void finalize() throws SQLException{
        // The daemon is shut down before its lists are cleared and its references dropped.
        shutdown();
        clients.clear();
        handles.clear();
        channels.clear();
        serverSocket = null;
        server = null;
        dispatcher = null;
    }


    // Two target bytes address a handle; otherwise the target holds service, session,
    // statement and object ids of four bytes each.
    protected Object lookupObject(ChannelRequest req){
        // A 12-byte target yields the statement, or null if the statement id is unknown, and 16
        // bytes yields whatever findResult returns for the fourth id. An unknown service gives
        // null, and so does a target of 4 to 7 bytes even when the service exists.
        byte[] bs = req.target;
        if(bs.length == 2){
            return findHandle(req);
        }
        Object o = null;
        RemoteService svr = server.getServiceById(ByteCodec.readInt(bs, 0, 4));
        if(svr != null){
            RemoteService conn = svr;
            if(bs.length >= 8){
                ConnectionHandle rs = svr.findConnection(ByteCodec.readInt(bs, 4, 4));
                // A connection handle that is not a RemoteConnection resolves to null.
                if(rs instanceof RemoteConnection){
                    // touch runs on every resolved connection, even when a deeper id then fails to
                    // resolve.
                    rs.touch();
                    o = rs;
                    if(bs.length >= 12){
                        RemoteStatement stmt = ((RemoteConnection)rs).getStatement(ByteCodec.readInt(bs, 8, 4));
                        if(stmt != null){
                            o = stmt;
                            if(bs.length >= 16){
                                o = stmt.findResult(ByteCodec.readInt(bs, 12, 4));
                            }
                        }
                        else{
                            o = null;
                        }
                    }
                }
                else{
                    o = null;
                }
            }
            else{
                o = null;
            }
        }
        return o;
    }



    /**
     * Services using this daemon, without duplicates.
     */
    private ObjectList clients = new ObjectList();

    public void addClient(RemoteService client){
        synchronized(clients){
            if(!clients.contains(client)){
                clients.add(client);
            }
        }
    }

    public void removeClient(RemoteService client){
        synchronized(clients){
            clients.remove(client);
            // When the last client leaves, a daemon on a port other than the registry's own shuts
            // itself down, still holding the clients lock. A daemon sharing that port stays up.
            if(clients.size() == 0 && !sameServer){
                shutdown();
            }
        }
    }

    protected void dispatchBytes(ByteBuilder b){
        // Bytes are broadcast only when the registry has a server port.
        if(server.serverPort != null) dispatcher.broadcast(b);
    }

    protected void handleRequest(ChannelRequest req){
        Object result = null;
        // Code 32769 is answered with TRUE and nothing else is done.
        if(req.code == 32769){
            result = Boolean.TRUE;
        }
        else if(req.code == 24577){
            try{
                result = CallInterface.connect(req.code, req.buffer, server, sameServer);
                // A connection handle is replaced by 8 bytes, the service id then the connection
                // id, which is the layout lookupObject reads back. If no service contains the
                // handle, the handle itself is written.
                if(result instanceof ConnectionHandle){
                    ConnectionHandle si = (ConnectionHandle)result;
                    RemoteService svr = server.findServiceContaining(si.getId());
                    if(svr != null){
                        byte[] bs = new byte[8];
                        ByteCodec.write(svr.getId(), bs, 0, 4);
                        ByteCodec.write(si.getId(), bs, 4, 4);
                        result = bs;
                    }
                }else{
                    // A plain Connection is closed and dropped, so the default result is sent
                    // instead.
                    if(result instanceof Connection){
                        ((Connection) result).close();
                        result = null;
                    }
                }
            }catch(SQLException e){
                // The exception becomes the reply, so the failure reaches the caller instead of
                // being thrown here.
                result = e;
            }
        }else if(req.code == 268435457){
            try{
                // The handle is added only after the control request succeeds. A channel already
                // bound, say to id 5, still gets a new handle added, but the reply carries 5.
                ChannelHandle h = new ChannelHandle(this);
                byte[] token = server.handleControlRequest(req.code, req.buffer);
                addHandle(h);
                if(req.channel.handleId == 0)
                    req.channel.handleId = h.getId();
                byte[] bs = new byte[2];
                ByteCodec.write(req.channel.handleId, bs, 0, 2);
                // The reply pairs the channel's two-byte handle id with the token from the
                // registry.
                result = new Object[] { bs, token };
            }catch(SQLException e){
                result = e;
            }
        }else if(req.target.length >= 2){
            // In this case no reply is written here and the buffer is not returned.
            dispatcher.dispatch(req);
            return;
        }
        // Requests with an unknown code and a target shorter than two bytes, and handled requests
        // that left no result, get the dispatcher's default result.
        if(result == null){
            result = ChannelDispatcher.defaultResult(req);
        }
        // The reply is built in the request's own buffer. A failed write is ignored, and the
        // buffer goes back to the registry either way.
        ChannelDispatcher.writeResult(req, result, req.buffer);
        try{
            req.channel.write(req.buffer.getBuffer(), 0, req.buffer.size());
        }catch(SQLException se){
        }
        finally{
            server.returnBuffer(req.buffer);
        }
    }

    public void doTransaction(int event, GetServerInterface o) throws SQLException{
        // Nothing is posted while no handle is registered.
        if(handles.size() == 0) return;
        RemoteService svr = o.getServer();
        if(svr == null) return;
        int[] send = null;
        Object data = null;
        switch (event){
            // 102 and 104 attach the service state and then fall through to the cases that send
            // only the service id.
            case 102:
            case 104:
                data = ServiceRegistry.toStateArray(svr);
            case 100:
            case 101:
            case 103:
            {
                send = new int[]{ svr.getId() };
            }
            break;
            // For example, event 200 sends {service id, connection id, connection type} with the
            // server URL as data.
            case 200:
                {
                ConnectionHandle rs = (ConnectionHandle)o;
                send = new int[]{ svr.getId(), rs.getId(), rs.getType() };
                data = rs.getServerUrl();
            }
            break;
            case 201:
                {
                ConnectionHandle rs = (ConnectionHandle)o;
                send = new int[]{ svr.getId(), rs.getId() };
            }
            break;
            case 202:
            case 203:
                {
                ConnectionHandle    rs = (ConnectionHandle)o;
                send = new int[]{ svr.getId(), rs.getId() };
                data = rs.getCurrentSql();
            }
            break;
            case 300:
                {
                TableHandle v = (TableHandle)o;
                send = new int[]{ svr.getId(), v.getConnectionHandle().getId(), v.getId() };
                data = new String[]{ v.getCatalog(), v.getSchema(), v.getTableName(), v.getOpenMode() };
            }
            break;
            case 301 :
            {
                TableHandle v = (TableHandle)o;
                send = new int[]{ svr.getId(), v.getConnectionHandle().getId(), v.getId() };
            }
            break;
        }
        // Events not listed leave send null, so nothing is posted for them.
        if(send != null){
            dispatcher.post(new ServerRequest(event, send, data));
        }
    }

    protected boolean hasHandles(){
        return handles.size() > 0;
    }



    // Writes the data to the first channel of each handle that accepts it.
    protected void deliverData(byte[] bs, int off, int len) throws SQLException{
        // Both locks are taken here, handles then channels. Code that ever holds both should keep
        // that order.
        synchronized(handles){
            for(int i = handles.size() - 1;i >= 0; i--){
                ChannelHandle ch = (ChannelHandle)handles.get(i);
                synchronized(channels){
                    for(int j = 0;j < channels.size();j++){
                        Channel c = (Channel)channels.get(j);
                        if(c.handleId == ch.getId()){
                            try{
                                c.write(bs, off, len);
                                // Only the first channel that accepts the write gets the data. If
                                // a write fails, the next channel with the same handle id is
                                // tried.
                                break;
                            }catch(SQLException se){
                            }
                        }
                    }
                }
            }
        }

    }

    static Class inetAddressClass;
    /**
     * Turns a missing class into NoClassDefFoundError, so the caller needs no checked exception.
     */
    static Class loadClass(String s){
        try{
            return Class.forName(s);
        }
        catch(ClassNotFoundException cnfe){
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
