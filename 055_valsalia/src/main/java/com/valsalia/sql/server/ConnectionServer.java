/*
 * Listens on a server socket and serves client requests. The accept loop in run executes on the
 * registry's idleMonitor pool and hands each accepted socket to a ConnectionTask. Requests arrive
 * at handleRequest, which answers codes 32769, 24577 and 268435457 itself and queues the rest on
 * the RequestDispatcher when their handle has at least two bytes. Three lists, each locked on
 * itself, track remote handles, client streams and RmiConnection sessions; dispatchData pairs
 * streams with handles by matching sequence to handle id. Closing sets a volatile flag, stops the
 * dispatcher, closes the socket and marks every stream closed.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.CallInterface;
import com.valsalia.sql.SqlStatement;
import com.valsalia.sql.admin.AdminProtocol;
import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.IndexedMessage;
import com.valsalia.sql.common.ConnectionBase;
import com.valsalia.sql.common.RemoteStatement;
import com.valsalia.sql.common.ServerSocketLayer;
import com.valsalia.sql.common.PlainServerSocketLayer;
import com.valsalia.sql.common.SessionContext;
import com.valsalia.sql.common.SocketLayer;
import com.valsalia.sql.common.SslServerSocketLayer;
import com.valsalia.sql.common.TransactionCallback;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Accepts client connections on a server socket and dispatches their requests.
 */
public
class ConnectionServer
    implements Runnable, TransactionCallback
{
    /**
     * Remote handles created by code 268435457 in handleRequest; the list's own monitor guards
     * every access to it.
     */
    private ObjectArrayList handles = new ObjectArrayList();
    private void addHandle(RemoteHandle handle){
        synchronized(handles){
            handles.add(handle);
        }
    }
    /**
     * remove this handle from the server.
     */
    protected void removeHandle( RemoteHandle handle ){
        synchronized(handles){
            handles.removeElement( handle );
        }
    }
    /**
     * Reads a 2-byte id from the start of the request handle and scans newest first, returning
     * null when no handle has that id.
     */
    private RemoteHandle findHandle(Request request){
        short id = ByteUtils.readShort(request.handle, 0, 2);
        synchronized(handles){
            for(int i = handles.size()-1; i>=0; i--){
                RemoteHandle handle = (RemoteHandle)handles.get(i);
                if(handle.getId() == id){
                    // A session whose sequence is still 0 adopts the id of the first handle it
                    // addresses, which binds it to that handle for dispatchData.
                    if(request.session.sequence == 0)
                        request.session.sequence = handle.getId();
                    return handle;
                }
            }
            return null;
        }
    }
    /**
     * Client streams; dispatchData sends to a stream only when its sequence equals a handle id.
     */
    private ObjectArrayList streams = new ObjectArrayList();
    protected void addStream(ClientSession stream){
        synchronized(streams){
            streams.add(stream);
        }
    }
    protected void removeStream(ClientSession stream){
        synchronized(streams){
            streams.removeElement(stream);
        }
    }

    /**
     * the name of this server instance.
     */
    protected String name;
    /**
     * Server socket layer; it is plain, SSL or a reflectively created class, chosen by className.
     */
    private ServerSocketLayer socket;
    /**
     * the registry that create this server.
     */
    protected ConnectionRegistry context;
    /**
     * dispatches requests received by this server.
     */
    protected RequestDispatcher dispatcher;
    /**
     * true if this server listens on the registry's own port; such a server stays open when its last session is removed.
     */
    private boolean persistent;
    /**
     * create a instance.
     */
    public ConnectionServer(ConnectionRegistry registry, String name, String randomService, int port, int soBacklog, String className) throws SQLException {
        this.context = registry;
        this.name = name;
        // A server on the registry's own port is persistent and is not closed by removeSession
        // when its last session goes.
        this.persistent = registry. port == port;
        try{
            InetAddress addr = InetAddress.getByName(randomService);
            // bind to the given address only if it was given as a literal address
            if( !addr.getHostAddress().equals( randomService ) )
                addr = null;
            // get an internal socket layer.
            if( className == null )
                socket = new PlainServerSocketLayer( port, soBacklog, addr );
            else if("ssl".equalsIgnoreCase(className)){
                socket = new SslServerSocketLayer(port, soBacklog, addr);
            }else{
                // A class name without "ServerSocket" gets "Server" inserted before its last
                // "Socket": "com.x.TlsSocketLayer" becomes "com.x.TlsServerSocketLayer" and
                // "SocketLayer" becomes "ServerSocketLayer"; a name with no "Socket" is used
                // unchanged.
                if(className.lastIndexOf("ServerSocket")<0){
                    int x = className.lastIndexOf("Socket");
                    if(x>=0){
                        if(x==0)
                            className = "Server"+className;
                        else{
                            className = className.substring(0, x)+"Server"+className.substring(x);
                        }
                    }
                }
                try{
                    // The class needs a public constructor taking (int port, int backlog,
                    // InetAddress); addr may be null here, and the InetAddress class is looked up
                    // once and cached in inetAddressClass.
                    socket = (ServerSocketLayer)Class.forName(className).getConstructor(new Class[]{int.class, int.class, inetAddressClass==null? (inetAddressClass=classForName("java.net.InetAddress")): inetAddressClass}).newInstance(new Object[]{new Integer(port), new Integer(soBacklog), addr});
                }catch(InvocationTargetException x){
                    // The wrapped exception from the constructor is appended so the SQLException
                    // shows the real cause.
                    throw SQLState.SQLException(x.toString()+":"+x.getTargetException(), 393216);
                }catch(Exception x){
                    throw SQLState.SQLException(x.toString(), 393216);
                }                
            }            
            socket.setSoTimeout(3000); // lets accept() return periodically so a close is noticed.
        }catch( IOException ioe ){
            throw SQLState.SQLException( null, ioe, 393216 );
        }
        // run the accept loop on the registry's thread pool.
        registry.idleMonitor.execute(this);
        
        dispatcher = new RequestDispatcher(this);
    }
    /**
     * if this server is closed, true is returned.
     */
    public boolean isClosed(){
        return closed;
    }
    
    private volatile boolean closed = false;
    /**
     * close the network socket server.
     */
    public void close() {
        // Setting the flag first makes the accept loop in run exit at its next check, at most one
        // socket timeout later.
        closed = true;
        context.registerSession( this );
        dispatcher.stop();
        
        try{
            socket.close();
        }catch( IOException ioe ){
            // ignore
        }
        // close all client sessions.
        Object[] q = streams.toArray();
        for(int i = 0; i <q.length; i++)
            ((ClientSession)q[i]).markClosed();
    }
    
    /**
     * Runs until closed is set. An InterruptedIOException is swallowed so the flag is checked
     * again; any other failure on a closed socket calls close and loops back to the break, and one
     * on an open socket is printed while accepting goes on.
     */
    public final void run(){
        for(;;){
            if(closed)
                break;
            try{
                SocketLayer sock = socket.accept(); // this code may block for a long time.
                // Each client is served by its own pool task, so a slow client never holds up
                // accept.
                context.idleMonitor.execute(new ConnectionTask(sock, this)); 
            }catch( InterruptedIOException ioe ){
                //Timeout.
            }catch( Exception se ){
                if(socket.isClosed()){
                    close();
                    continue;
                }
                System.err.println(se);
            }
        }
        // The socket is closed again on loop exit; an IOException here is ignored.
        try{
            socket.close();
        }catch( IOException ioe ){
            // ignore
        }
    }
    /**
     * close sessions.
     */
    protected void finalize() throws SQLException {
        // Empties all three lists and drops references after closing.
        close();
        sessions.clear();
        handles.clear();
        streams.clear();
        
        socket = null;
        context = null;
        dispatcher = null;
    }
    /**
     * Resolves the object addressed by the id bytes of a request.
     * @return a RemoteHandle, an AbstractConnection, a SqlStatement, one of its results, or null.
     */
    protected Object resolveObject(Request request){
        // A handle of exactly 2 bytes names a RemoteHandle. Longer handles hold 4-byte ids: bytes
        // 0-3 pool, 4-7 connection, 8-11 statement, 12-15 result, each level replacing the target.
        // A 12-byte handle whose ids find pool, connection and statement returns that
        // SqlStatement. A missing connection or statement, or a found pool with fewer than 8
        // bytes, gives null.
        if((request.handle.length == 2))
            return findHandle(request);
        Object target = null;
        
        ConnectionPool pool = context.findById(ByteUtils.readIntAt(request.handle, 0, 4));
        if(pool!=null){
            
            if((request.handle.length >= 8)){
                
                ConnectionBase connection = pool.findConnection(ByteUtils.readIntAt(request.handle, 4, 4));
                // Only an AbstractConnection can look up registered statements, so any other
                // ConnectionBase gives null.
                if(connection!=null && connection instanceof AbstractConnection){
                    // A connection is touched whenever a request addresses it or anything beneath
                    // it.
                    connection.touch();
                    target = connection;
                    
                    if((request.handle.length >= 12)){
                        SqlStatement statement = ((AbstractConnection)connection).findRegisteredStatement(ByteUtils.readIntAt(request.handle, 8, 4));
                        if(statement!=null){
                            target = statement;
                            if((request.handle.length >= 16))
                                target = statement.findResult(ByteUtils.readIntAt(request.handle, 12, 4));
                        }else
                            target = null;
                    }
                }else
                    target = null;
            }else
                target = null;
        }
        return target;
    }
    /**
     * RmiConnection sessions; addSession ignores a session already present.
     */
    private ObjectArrayList sessions = new ObjectArrayList();
    protected void addSession(RmiConnection session){
        synchronized(sessions){
            if(!sessions.contains(session)){
                sessions.add(session);
            }
        }
    }
    /**
     * remove this session from the list. Close the whole instance if all sessions have been closed. See close() for more.
     */
    protected void removeSession( RmiConnection session ){
        synchronized( sessions ){
            sessions.removeElement( session );
            // close runs while the sessions lock is still held.
            if( sessions.size()==0 && !persistent)
                close();
        }
    }
    
    /**
     * dispatch message to all connected sessions.
     * @param msg is the ByteArrayBuilder holding the message.
     */
    protected void forwardMessage( ByteArrayBuilder msg ){
        // With a registry port of 0 or below the message is dropped.
        if(context.port>0)
            dispatcher.enqueueResponse(msg);
    }
    /**
     * handles one request received from a client.
     */
    protected void handleRequest(Request request) {
        Object result = null;
        // Code 32769 is answered directly with Boolean.TRUE.
        if(request.code == 32769){
            result = Boolean.TRUE;
        }else if(request.code == 24577){ // connect
            try{
                result = CallInterface.connect(request.code, request.response, context, persistent);
                if(result instanceof ConnectionBase){
                    ConnectionBase conn = (ConnectionBase)result;
                    // When the pool is known the reply is 8 bytes: the pool's session version,
                    // then the connection's. These are the same ids resolveObject reads at offsets
                    // 0 and 4 of later requests.
                    ConnectionPool pool = context.findByHandle(conn.getSessionVersion());
                    if(pool!=null){
                        byte[] ids = new byte[8];
                        ByteUtils.writeIntAt(pool.getSessionVersion(), ids, 0, 4);
                        ByteUtils.writeIntAt(conn.getSessionVersion(), ids, 4, 4);
                        result = ids;
                    }
                }else if(result instanceof Connection){
                    ((Connection)result).close();
                    // A Connection that is not a ConnectionBase is closed, and the null result
                    // becomes a closed error below.
                    result = null;
                }
            }catch(SQLException x){ result = x; }
        }else if(request.code == 268435457){ // create a handle
            try{
                // The reply holds the session sequence in 2 bytes, which later requests send back
                // as their 2-byte handle for findHandle, plus the handle data.
                RemoteHandle handle = new RemoteHandle(this);
                byte[] h = AdminProtocol.createHandleData(request.code, request.response);
                addHandle(handle);
                if( request.session.sequence == 0 )
                    request.session.sequence = handle.getId();
                byte [] hi = new byte[2];
                ByteUtils.writeIntAt(request.session.sequence, hi, 0, 2);
                result = new Object[]{hi, h};
            }catch(SQLException x){ result = x; }
        }else if(request.handle.length >= 2){
            // calls should be dispatched.
            dispatcher.enqueueRequest(request);
            // The dispatcher answers queued requests, so this path neither replies nor releases
            // the buffer here.
            return;
        }
        // A null result, such as a closed plain Connection from connect, is answered with a closed
        // error.
        if(result==null)
            result = RequestDispatcher.createClosedError(request);
        RequestDispatcher.writeResponse(request, result, request.response);
        // A failed send is ignored; the finally returns the response buffer to the registry in
        // every case.
        try{
            request.session.sendBytes(request.response.getBuffer(), 0, request.response.getCount());
        }catch( SQLException ex ){
        }finally{
            context.releaseBuffer(request.response);
        }
    }

    /**
     * @param transactionType the code of the transaction.
     */
    public void doTransaction(int transactionType, SessionContext bean)
    throws SQLException
    {
        // Without remote handles no message is built.
        if(handles.size() ==0) return;
        ConnectionPool pool = bean.getConnection();
        if(pool!=null){
            int[] index = null;
            Object passBack;
            
            passBack = null;
            // The index array holds the ids a client uses to find the object. Code 102 adds a pool
            // description and falls through to the single pool id used by 100, 101 and 103. Code
            // 200 adds the connection timeout and passes the protocol, and 202 and 203 pass the
            // label. Code 300 passes catalog, schema, table and column. Any other code leaves
            // index null and queues nothing.
            switch (transactionType) {
                case 102:
                    passBack = ConnectionRegistry.describeConnection(pool);
                    // falls through
                case 100:
                case 101:
                case 103:
                    index = new int[]{pool.getSessionVersion()};
                    break;
                case 200:
                    // Codes 200-203 require the bean to be a ConnectionBase, and 300-301 a
                    // RemoteStatement. Otherwise the cast throws ClassCastException.
                    ConnectionBase conn = ((ConnectionBase)bean);
                    index = new int[]{pool.getSessionVersion(), conn.getSessionVersion(), conn.getTimeout()};
                    passBack = conn.getProtocol();
                    break;
                case 201:
                    index = new int[]{pool.getSessionVersion(), ((ConnectionBase)bean).getSessionVersion()};
                    break;
                case 202:
                case 203:
                    index = new int[]{pool.getSessionVersion(), ((ConnectionBase)bean).getSessionVersion()};
                    passBack = ((ConnectionBase)bean).getLabel();
                    break;
                case 300:
                    RemoteStatement stmt = (RemoteStatement)bean;
                    index = new int[]{pool.getSessionVersion(), stmt.getConnectionObject().getSessionVersion(), stmt.getSessionVersion()};
                    passBack = new String[]{stmt.getCatalog(), stmt.getSchema(), stmt.getTable(), stmt.getColumn()};
                    break;
                case 301:
                    stmt = (RemoteStatement)bean;
                    index = new int[]{pool.getSessionVersion(), stmt.getConnectionObject().getSessionVersion(), stmt.getSessionVersion()};
                    break;
                default:
                    break;
            }
            if(index != null){
                IndexedMessage msg = new IndexedMessage(transactionType, index, passBack);
                dispatcher.enqueueError(msg);
            }
        }
    }
    /**
     * forward the message to remote clients.
     * this code is thread-save.
     */
    protected void dispatchData(byte[] buffer, int offset, int count)
    throws SQLException
    {
        // The handles lock is taken before the streams lock. For each handle, newest first, the
        // bytes go to the first stream in list order whose sequence matches the handle id; a
        // stream whose send fails is skipped and the search goes on.
        synchronized(handles){
            RemoteHandle handle;
            for(int i = handles.size() -1; i>=0; i--){
                handle = (RemoteHandle)handles.get(i);
                synchronized( streams ){
                    for(int j = 0; j<streams.size(); j++){
                        ClientSession stream = (ClientSession)streams.get(j);
                        if(stream.sequence == handle.getId())
                            try{
                                stream.sendBytes(buffer, offset, count);
                                break; // one client per handle.
                            }catch( SQLException ex ){
                            }
                    }
                }
            }
        }
    }
    
    /**
     * InetAddress class, filled in on first use by the reflective constructor lookup.
     */
    private static Class inetAddressClass;
    /**
     * Converts ClassNotFoundException into the unchecked NoClassDefFoundError.
     */
    static Class classForName(String name){
        try{
            return Class.forName(name);
        }catch( ClassNotFoundException ex ){
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
