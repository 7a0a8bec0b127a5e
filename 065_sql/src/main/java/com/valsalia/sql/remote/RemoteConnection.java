/*
 * Shares one remote-server link per server type, host, port and timeout, and carries request
 * frames over a pool of sockets. open hands out instances from a static cache that holds a String
 * placeholder while one thread builds the connection, and a WeakReference after that; connect
 * wraps the result in a ConnectionStub. Statements register when attached and unregister when
 * closed. When none remain, the instance schedules itself once on a shared Scheduler, and
 * closeIfUnused then drops it from the cache and closes its sockets if it is still idle. sendBytes
 * borrows or opens a socket (at most 20 counted), and replies are stored by putResult and polled
 * out by waitForResult.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.RequestKey;
import com.valsalia.global.SQLState;
import com.valsalia.global.Scheduler;
import com.valsalia.sql.common.ConnectionContext;
import com.valsalia.sql.common.PlainSocketLayer;
import com.valsalia.sql.common.SocketLayer;
import com.valsalia.sql.common.SslSocketLayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

public class RemoteConnection implements com.valsalia.global.Schedulable {
	/**
	 * Starts as an empty array and is handed to the ConnectionStub built in connect.
	 */
	byte[] buffer = new byte[0];
	/**
	 * Live statements; when this becomes empty, the idle check is scheduled, and while it is
	 * non-empty isBusy reports true.
	 */
	ObjectStack statements = new ObjectStack();
	protected static final int TYPE_SINGLE=1;
	/**
	 * Created on first need under the class lock and shared by every connection.
	 */
	private static transient Scheduler timer=null;
	private static final transient Object counterLock=new Object();
	/**
	 * Guarded by counterLock, and shared by all connections, so request ids are unique across them
	 * until the counter wraps.
	 */
	private static int requestCounter=0;
	
    /**
     * Recycled request and response buffers; takeBuffer pops from it and returnBuffer pushes onto
     * it.
     */
    private ObjectStack freeBuffers = new ObjectStack();
    /**
     * Replies stored by putResult and removed by getResult with a RequestKey built from the
     * statement's sql bytes, request id and request type.
     */
    private com.valsalia.global.ObjectCache resultCache = new com.valsalia.global.ObjectCache(3000);
    /**
     * Separate stack filled by returnUsedBuffer; takeUsedBuffer gives null when it is empty.
     */
    private ObjectStack usedBuffers = new ObjectStack();
    /**
     * Static, so every connection with the same key is shared JVM-wide; values are either a String
     * placeholder or a WeakReference, which lets an unreferenced connection be collected.
     */
    private static final com.valsalia.global.ObjectCache connectionCache=new com.valsalia.global.ObjectCache(10,true);

    private String cacheKey;
    private int serverType;
    private String host;
    private int port;
    private String socketClassName;
    protected int timeout;
    /**
     * Sockets counted as open or being opened, guarded by the sockets lock; sendBytes opens no new
     * socket once this reaches 20, and every failure path in createSocket and sendBytes gives its
     * slot back.
     */
    private int connectionCount=0;
    /**
     * Idle sockets ready for reuse; close sets this to null, which is the only thing isClosed
     * checks.
     */
    private ObjectArrayList sockets=new ObjectArrayList();
    
	public byte[] getBuffer() {		return buffer; }
	public void setBuffer(byte[] buffer) { this.buffer = buffer; }

	protected void registerStatement(RemoteStatement st){
		synchronized(statements){
			statements.add(st);
		}
	}
	/**
	 * Removing the last statement schedules a single check with purpose TYPE_SINGLE and a delay
	 * value of 1200, so the connection outlives its statements briefly and can be reused by open
	 * in that window.
	 */
	protected void unregisterStatement(RemoteStatement st){
		synchronized(statements){
			statements.remove(st);
		}
		if(statements.size()<1){
		   int timeout=1200;
		   synchronized(RemoteConnection.class){
		     if(timer==null) timer=new Scheduler();
		   }
		   timer.schedule(this,TYPE_SINGLE,timeout,false);
		}
	}
	
	/**
	 * For TYPE_SINGLE, the connection counts as busy while any statement is registered; it never
	 * counts as busy for other purposes.
	 */
	public boolean isBusy(int purpose) {
	   if(purpose==TYPE_SINGLE) {
	     boolean busy;
	     synchronized(statements){
	       busy=statements.size()>0;
	     }
	     return busy;
	   }
	   return false;
	}
	
	/**
	 * Busy is tested once without the cache lock, then again while holding it, so a statement
	 * registered in between keeps the connection. Only then is the cache key removed and the
	 * sockets closed; errors from close are dropped.
	 */
	public void closeIfUnused(int purpose) {
	  if(purpose==TYPE_SINGLE){
	    if(isBusy(purpose)) return;
	    synchronized(connectionCache) {
	      if(!isBusy(purpose))
	        connectionCache.remove(cacheKey);
	      else return;
	    }
	    try {
	      close();
	    } catch(SQLException ignored){}
	  }		
	}
	
	/**
	 * Ids run from 1 up to Integer.MAX_VALUE; at the top the counter is reset to 0 and then
	 * incremented, so the next id is 1 and never 0 or negative.
	 */
	protected static int nextRequestId()	{
		synchronized(counterLock){
		  if(requestCounter==Integer.MAX_VALUE)
		    requestCounter=0;
		  requestCounter++;
		  return requestCounter;
		}
	}
	
	/**
	 * A pooled buffer keeps whatever it held before, so callers reset it before writing, as
	 * RemoteStatement does.
	 */
	protected ByteArrayBuffer takeBuffer(){
		synchronized(freeBuffers) {
			if(freeBuffers.size()==0) {
				return new ByteArrayBuffer(1024);
			}else{
				return (ByteArrayBuffer)freeBuffers.pop();						
			}
		}
	}
	
	public void returnBuffer(ByteArrayBuffer buf) {
	   synchronized(freeBuffers) {
	     freeBuffers.push(buf);
	   }
	}
	
	protected void putResult(com.valsalia.global.Response r) {
		resultCache.put(r,r);
	}
		
	protected void returnUsedBuffer(ByteArrayBuffer buf) {
	   synchronized(usedBuffers) {
	     usedBuffers.push(buf);
	   }
	}
	
	public ByteArrayBuffer takeUsedBuffer() {
	   synchronized(usedBuffers) {
	     return (usedBuffers.size()>0)?(ByteArrayBuffer)usedBuffers.pop():null;
	   }
	}
	
	protected com.valsalia.global.Response getResult(RequestKey requestId){
		return (com.valsalia.global.Response)resultCache.remove(requestId);
	}
		
	/**
	 * Polls the result cache every 2 ms and takes 2 off the budget each time. For example, timeout
	 * 30000 allows about 15000 polls. An interrupted sleep takes nothing off, so interrupts
	 * lengthen the wait. With a timeout of 0 or less, the cache is checked once before the
	 * exception.
	 */
	protected com.valsalia.global.Response waitForResult(RemoteStatement st,int reqId,int type)
	  throws SQLException {
	  int thisTimeout=this.timeout;
		com.valsalia.global.Response r=null;
		RequestKey requestId=new RequestKey(st.sqlBytes,reqId,type);
		do{
			r=getResult(requestId);
			if(r!=null) return r;
			if(thisTimeout>0){
				try{ 
					Thread.sleep(2);
					thisTimeout-=2;
				}catch(InterruptedException ignored){ }
			}
		}while(thisTimeout>0);
		throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+timeout+
				" msecs to get result for a remote request, but that request should have been executed by remote server.",721152);
	}	
	/**
	 * Only server types -1 and 1 are accepted; for example type 1, host h, port 5000 and timeout
	 * 30000 give the key "1@h:5000&30000". putIfAbsent returning null means this thread claimed
	 * the key and must build the connection. A dead or closed cached connection is removed and the
	 * loop retries at once without using up budget. Waiting on a placeholder costs 5 ms per round
	 * until the timeout runs out.
	 */
	public static RemoteConnection open(int serverType,String host,int port,
		                                  String socketClass,int timeout) throws SQLException{
		String cacheKey;
		RemoteConnection conn;
		switch(serverType){
		case -1: case 1:
			cacheKey=new StringBuffer().append(serverType).append("@").append(host).append(":").append(port).append("&").append(timeout).toString();
			int thisTimeout=timeout;
			do{
				Object connectionRef=connectionCache.putIfAbsent(cacheKey,cacheKey);
				if(connectionRef==null){
					conn=new RemoteConnection(cacheKey,serverType,host,port,socketClass,timeout);
					connectionRef=new WeakReference(conn);
					connectionCache.put(cacheKey,connectionRef);
					return conn;
				} else {
					// a String placeholder means another thread is still opening this connection
					if(connectionRef instanceof String){
						if(thisTimeout>0){
							try{ Thread.sleep(5); thisTimeout-=5;}catch(InterruptedException ignored){ }
						}
					} else {
						// The referent may already have been collected, so null is treated like a
						// closed connection.
						conn=(RemoteConnection)((WeakReference)connectionRef).get();
						if(conn!=null&&!conn.isClosed()) return conn;
						connectionCache.remove(cacheKey);
					}
				}
			}while(thisTimeout>0);
			throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+timeout+" msecs to open remote connection at "+host+":"+port+".",721152);
		}
		throw SQLState.SQLException("Unsupported remote connection server type:"+serverType+".",393216);
	}
	
	/**
	 * The lockTimeout property sets the wait, with a floor of 8000 and a default of 30000 when it
	 * is absent: "5000" becomes 8000 and "60000" stays 60000. A value that is not a number raises
	 * NumberFormatException from parseInt.
	 */
	public static RemoteJdbcConnection connect(com.valsalia.global.ConnectionInfo ai,ConnectionContext oi,
			 String socketClass) throws SQLException{
		String serverType=ai.properties.getProperty("serverType");
		int serverType_=SQLState.getServerType(serverType);
		int timeout=30000;
		String lockTimeout=ai.properties.getProperty("lockTimeout");
		if(lockTimeout!=null){
		  timeout=Integer.parseInt(lockTimeout);
		  if(timeout<8000)
		    timeout=8000;
		}
		RemoteConnection remoteConn=RemoteConnection.open(serverType_,ai.host,ai.port,
				socketClass,timeout);
	  ConnectionStub scont=new ConnectionStub(remoteConn.buffer);
	  scont.attach(remoteConn);
	  return ConnectionStub.create(scont,ai,oi);
	}
	
	protected String getHost() { return host; }
	protected int getPort() { return port; }
	private RemoteConnection(String cacheKey, int serverType, String host, int port, String socketClass, int timeout){
		this.cacheKey=cacheKey; this.serverType = serverType;
		this.host = host;	this.port = port; this.socketClassName=socketClass;
		this.timeout=timeout;
	}
	
	/**
	 * True after close has run, because close replaces the socket list with null.
	 */
	public boolean isClosed() { return sockets==null; }
	
	protected void finalize() throws SQLException {
		close();
	}
	/**
	 * The list is checked again inside the lock, and it is cleared in finally so it ends up empty
	 * even when closing a socket throws.
	 */
	public void close() throws SQLException {
		if (isClosed()) { return; } 
		synchronized (sockets) {
          if (sockets != null) {
            try { 
              for(int i=0;i<sockets.size();i++)
                ((SocketClient)sockets.get(i)).close();
            } finally { 
              sockets.clear(); 
            }
          }
		}
		freeBuffers.clear();
		sockets= null;
	}
	
	/**
	 * Takes the oldest idle socket, dropping closed ones and closing any that are not alive. This
	 * waiting loop has no time limit of its own: it keeps sleeping until a socket is free or a
	 * slot opens, and a null from createSocket also sends it round again.
	 */
	protected void sendBytes(byte[] buf,int len) throws SQLException{
		SocketClient cli=null;
		do{
			boolean opening=false;
			synchronized(sockets){
				while(sockets.size()>0){
					cli=(SocketClient)sockets.removeAt(0);
					if(cli.isClosed()) { cli=null; continue; }
					if(cli.isAlive()) break;
					cli.close(); cli=null; continue;
				}
				// Opens a new socket only while fewer than 20 are counted; otherwise waits 5 ms
				// and retries. It is counted here, so other threads see the slot as taken.
				if(cli==null&&connectionCount<20){
					connectionCount++;
					opening=true;
				}
			}
			if(opening){
				cli=createSocket();
			}else{
			  try{ 
			    Thread.currentThread();
			    Thread.sleep(5); 
			  }catch(InterruptedException ignored){ }
			}
		}while(cli==null);
		try{ 
			cli.send(buf,0,len);
		}catch(SQLException sqe){
			// One retry on a fresh socket, in the closed one's counted slot. If none can be made,
			// the original send error is rethrown.
			cli.close();
			cli=createSocket();
			if(cli==null) throw sqe;
			try{
				cli.send(buf,0,len);
			}catch(SQLException e){
				// A failed retry closes its socket and frees its slot.
				cli.close();
				synchronized(sockets){ connectionCount--; }
				throw e;
			}
		}		
		// After a successful send, the socket goes back to the idle list for the next request; if
		// it closed meanwhile, its slot is released instead.
		synchronized(sockets){
    	if(!cli.isClosed())
			sockets.add(cli);
    	else
    		connectionCount--;
		}
	}
	
	/**
	 * An empty or "null" (any case) class name selects a plain socket layer, "ssl" selects SSL,
	 * and any other name is loaded by reflection through a (String, int) constructor. Every
	 * failure path gives back the slot the caller counted.
	 */
	private SocketClient createSocket() throws SQLException{
		try{
      SocketLayer socket;
      if(socketClassName==null||socketClassName.length()==0
          ||"null".equalsIgnoreCase(socketClassName))
        socket=new PlainSocketLayer(host,port);
      else if("ssl".equalsIgnoreCase(socketClassName))
        socket=new SslSocketLayer(host,port);
      else {
        if(socketClassName.lastIndexOf("ServerSocket")>=0) {
          int index=socketClassName.lastIndexOf("ServerSocket");
          if(index>=0)
            socketClassName=(index==0)?socketClassName.substring(6):
              socketClassName.substring(0,index)+socketClassName.substring(index+6);
        }
        try {
          socket=(SocketLayer)Class.forName(socketClassName)
              .getConstructor(new Class[]{String.class,
                  int.class}).
                  newInstance(new Object[]{host,new Integer(port)});
        } catch(InvocationTargetException inte) {
          synchronized(sockets){ connectionCount--; }
          throw SQLState.SQLException(inte.toString()+
              ":"+inte.getTargetException(),393216);
        } catch(Exception nce) {
          synchronized(sockets){ connectionCount--; }
          throw SQLState.SQLException(nce.toString(),393216);
        }
      }
			return new SocketClient(this,socket);
		} catch(IOException rse){
			int counted;
			synchronized(sockets){
				connectionCount--;
				counted=connectionCount;
			}
			if(counted<1)
				throw SQLState.SQLException("Failed to get response from  remote server: "+rse,655616);
		}
		return null;
	}
	/**
	 * The count drops only if the socket was in the idle list, so a socket that is not listed is
	 * never uncounted twice.
	 */
	protected void releaseSocket(SocketClient socket){
		synchronized(sockets){
	    if(sockets.remove(socket))
	      connectionCount--;
		}
	}

}
