/*
 * Runs one end of a framed socket conversation, on the client or the server side as isServerSide
 * reports. handshake exchanges the protocol signature and version and gives the client the session
 * id the server assigns. run then loops reading length-prefixed packets into a shared buffer and
 * passes each body to dispatchRequest or handleRequestWithArgs. Reads and writes reset idleTime,
 * and writes are serialized on writeLock. closing is a latch set by socket closure, bad frames or
 * I/O errors, after which run sends a close notice and drops the socket.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.JdbcDateUtil;
import com.valsalia.global.Protocol;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;

public abstract class RemoteConnectionThread implements Runnable
{  
	private static final transient Object sessionLock = new Object();  
	/* the session counter */
	private static transient int sessionCounter = (int) (JdbcDateUtil.nextTimeMillis() & 0x7FFFFFFF);

	/**
	 * Hands out session ids from a counter that all instances share, seeded from the clock masked
	 * to a non-negative int. When the counter reaches Integer.MAX_VALUE it restarts at 0, so the
	 * next id is 1 and ids stay positive without overflowing.
	 */
	private static int nextSessionId()
	{   synchronized (sessionLock) 
		{   if (sessionCounter == Integer.MAX_VALUE)
				sessionCounter = 0;
			return ++sessionCounter;
		}
	}

	/* the session identification */
	private int sessionId; 
	public int getSessionId() 
	{ return sessionId; }

	/* the sleep millis if no data transmitted */
	private static final int SLEEP_MILLIS = 50;  

	/* the buffer received the request package */
	private ByteArrayBuilder buffer = new ByteArrayBuilder(32768); 

	/* the stream to receive requests */
	private SocketLayer socket;


	/* whether asked to be destroyed */
	private boolean closing = false;

	protected abstract boolean isServerSide();

	/**
	 * Supplies the builder that receives a packet body; run fills it and sets its length before
	 * passing it on.
	 */
	protected abstract ByteArrayBuilder allocateResponse();
	protected abstract void dispatchRequest(ByteArrayBuilder result);
	/**
	 * Receives packets whose first byte is not 1, with the leading bytes already split into sql
	 * bytes and the two result-set ints.
	 */
	protected abstract void handleRequestWithArgs(byte[] sql, int resultSetType, int resultSetConcurrency, ByteArrayBuilder result);

	protected boolean isClosed()
	{
        // Once the socket reports closed, closing stays true for good.
        if (!closing) closing = socket.isClosed();
		return closing;
	}


	private Thread readerThread;

	/* the total idle millis if no data transmitted */
	private int idleTime = 0;
	/**
	 * Receives the accumulated idle time after each empty read and returns the value to keep, so
	 * the subclass decides how idle time grows or resets.
	 */
	protected abstract int adjustIdleTime(int timeout);
	public void markClosed()
	{   closing = true;
	}

	protected void finalize() throws SQLException
	{   markClosed(); closeSocket();
	}

	/**
	 * Writing the int 4 sends a frame whose length covers only its own header; a peer in run then
	 * sees a body length of 0 and marks itself closed. The socket field is cleared first, so a
	 * second call finds null and does nothing, and both I/O failures are ignored.
	 */
	private void closeSocket()
	{   synchronized (writeLock) {
	if (socket != null)
	{   SocketLayer tempSocket = socket;
		socket = null;
		try
		{   /* Try to notify close */
			tempSocket.write(ByteUtils.toBytes(4), 0, 4);
			tempSocket.flush();
		} catch (IOException e){}
		try 
		{ tempSocket.close(); tempSocket = null; } 
		catch (IOException e){}
	}
	}
	}

	private Object writeLock = new Object();
	public void writeBytes(byte[] data, int start, int len) throws SQLException 
	{   try
	{   idleTime = 0;
	// The lock keeps bytes from concurrent callers from interleaving and keeps closeSocket from
	// swapping the socket out mid-write; nothing is sent once closing is set.
	synchronized (writeLock)
	{   if (!closing) socket.write(data, start, len);
	if (!closing) socket.flush();
	}
	} catch (IOException e)
	{   markClosed();
	if (isServerSide())
		throw SQLState.SQLException("Failed to write request to remote client",0xA0100);
	throw SQLState.SQLException("Failed to write response to remote server",0xA0100);
	}
	}

	/**
	 * Reads exactly len bytes into data from start, looping over partial reads. A read timeout
	 * counts as zero bytes. If the connection closes it returns early without error, so callers
	 * recheck closing before using data.
	 */
	private void readFully(byte[] data, int start, int len) throws SQLException 
	{   if (len <= 0) return;
	idleTime = 0;
	try
	{   while (!isClosed())
	{   int bytes = 0;
	try { bytes = socket.read(data, start, len); }
	catch (InterruptedIOException ie) {bytes=0;}
	if (isClosed()) return;
	if (bytes > 0)
	{   idleTime = 0;
	len -= bytes;
	start += bytes;
	if (len <= 0) return;
	} else if (bytes == 0)
	{   idleTime = adjustIdleTime(idleTime + socket.getSoTimeout());
	try { Thread.sleep(SLEEP_MILLIS); } catch (InterruptedException e) { }
	}
	else
	{   
		// A negative count means the stream has ended.
		if (isServerSide())
			throw SQLState.SQLException("Failed to get request from remote client",0xA0100);
		throw SQLState.SQLException("Failed to get response from remote server",0xA0100);
	}
	}
	} catch (IOException e)
	{   
		if (isServerSide())
			throw SQLState.SQLException(new StringBuffer().append("Failed to get request from remote client: ").append(e).toString(), 0xA0100);
		throw SQLState.SQLException(new StringBuffer().append("Failed to get response from remote server: ").append(e).toString(), 0xA0100);
	}
	}

	/**
	 * True only while the thread that entered run is still running; false before run starts.
	 */
	public boolean isAlive()
	{   return (runThread != null && runThread.isAlive());
	}

	private Thread runThread = null;
	public final void run()
	{   
		runThread = Thread.currentThread();
		while (!isClosed())
		{   try 
		{   
			/* first read the head and body of the reported packet */
			readFully(buffer.getBuffer(), 0, 4);
			if (isClosed()) break;
			// The length field counts its own 4 bytes, so a 20-byte frame yields 16 body bytes; a
			// body of 0 bytes or over 2097152 bytes ends the session.
			int len = buffer.getInt(0) - 4;
			if (len <= 0 || len > 2097152)
			{   markClosed();
			continue;
			}
			// The body overwrites the length header at offset 0, so every offset below is relative
			// to the start of the body.
			readFully(buffer.ensureCapacity(len), 0, len);

			if (closing) 
			{
				break;}
			byte type = buffer.getBuffer()[0];
			// Type 1 is the layout Packet.writeRequest produces: a type byte, a spare byte, then
			// the request id and the serialized body, copied from offset 2.
			if (type == 1)
			{  len -= 2;

			if (len <= 0)
			{   markClosed();
			continue;
			}

			ByteArrayBuilder stream = allocateResponse();
			System.arraycopy(buffer.getBuffer(), 2, stream.ensureCapacity(len), 0,
                len);
			stream.setLength(len);
			dispatchRequest(stream);
			} else
			{   int declaredSize = 1 + 8;
			len -= declaredSize + type;
			// type is a signed byte, so values above 127 read as negative and end the session, as
			// do counts above 64.
			if (len < 0 || type < 0 || type > 64) 
			{   markClosed();
			continue;
			}
			byte[] sql = new byte[type];
			System.arraycopy(buffer.getBuffer(), 1, sql, 0, type);
			int resultSetType = buffer.getInt(1 + type);
			int resultSetConcurrency = buffer.getInt(5 + type);
			ByteArrayBuilder stream = allocateResponse();
			System.arraycopy(buffer.getBuffer(), declaredSize + type, stream.ensureCapacity(len),
                0, len);
			stream.setLength(len);
			handleRequestWithArgs(sql, resultSetType, resultSetConcurrency, stream);
			}
		} catch (SQLException e)
		{   markClosed();
		}
		}
		// close socket to me
		closeSocket();
	}

	public RemoteConnectionThread(
			SocketLayer source) throws SQLException
	{
		this.socket = source;

	}		
	
	/** 
     * make the handshake between the remote client and the remote server,
     * the protocol version must be the same
	*/

	protected void handshake() throws SQLException {
		// Shares buffer with run, so it must finish before run starts reading. The server reads
		// first and then replies, while the client writes first; if both sides read first, each
		// would wait on the other.
		try {
			if (isServerSide() ) {
				socket.setSoTimeout(8000);
				/* negotiate the protocol version */
				readFully(buffer.getBuffer(), 0, Protocol.signature.length);
				readFully(buffer.getBuffer(), Protocol.signature.length, Protocol.version.length);

				// The server replies and sends the session id before checking what the client
				// sent, so a mismatched client still receives them before the exception is thrown
				// here.
				writeBytes(Protocol.signature, 0, Protocol.signature.length);
				writeBytes(Protocol.version, 0, Protocol.version.length);

				// generate a unique identification for the session

				sessionId = nextSessionId();
				writeBytes(ByteUtils.toBytes(sessionId), 0, 4);

				// After the exchange both sides use a 3000 ms read timeout for normal traffic.
				socket.setSoTimeout(3000);
				if (ArrayUtil.compare(buffer.getBuffer(),0,Protocol.signature) != 0)
					throw SQLState.SQLException(
						"Failed to find out expectable remote client to port "
							+ socket.getLocalPort() + "of "
							+ socket.getLocalAddress() + ".",0xA0100);
				if (ArrayUtil.compare(buffer.getBuffer(), Protocol.signature.length,Protocol.version) != 0)
					throw SQLState.SQLException(
						"A remote client without expectable version to port "
							+ socket.getLocalPort() + " of "
							+ socket.getLocalAddress() + ".",0xA0100);
			} else {
				socket.setSoTimeout(30000);
				writeBytes(Protocol.signature, 0, Protocol.signature.length);
				
				writeBytes(Protocol.version, 0, Protocol.version.length);
				
				readFully(buffer.getBuffer(), 0, Protocol.signature.length);
				readFully(buffer.getBuffer(), Protocol.signature.length, Protocol.version.length);
				// The session id follows the signature and version, matching the order the server
				// writes them.
				readFully(buffer.getBuffer(), Protocol.signature.length + Protocol.version.length, 4);
				socket.setSoTimeout(3000);
				if (ArrayUtil.compare(buffer.getBuffer(),	0,Protocol.signature) != 0)
					throw SQLState.SQLException(
						"Failed to find out expectable remote server on port "
							+ socket.getPort() + " of "
							+ socket.getInetAddress() + ".",0xA0100);
				if (ArrayUtil.compare(buffer.getBuffer(), Protocol.signature.length,	Protocol.version) != 0)
					throw SQLState.SQLException(
						"A remote server without expectable version on port "
							+ socket.getPort() + "of "
							+ socket.getInetAddress() + ".",0xA0100);
				// fetch the session identification
				sessionId = ByteUtils.toInt(
						buffer.getBuffer(),
						Protocol.signature.length + Protocol.version.length,
						4);
			}
		} catch (IOException e) {
				if (isServerSide())
					throw SQLState.SQLException(
					"Failed to get request from  remote client: " + e, 0xA0100);
				throw SQLState.SQLException(
					"Failed to get response from  remote server: " + e, 0xA0100);
		}

	}

}
