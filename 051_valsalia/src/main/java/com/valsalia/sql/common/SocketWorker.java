/*
 * Runs a read loop over one socket that splits incoming bytes into length-prefixed frames and
 * hands each to abstract handlers, while other threads send through sendBytes. After construction,
 * handshake swaps the protocol header and version; run then reads frames until the volatile closed
 * flag is set, and then closes the socket itself. close only sets the flag, so the socket stays
 * open until run's loop notices it. handshake and run read into the same buffer and must not run
 * at once.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteArrayCopier;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.SQLException;

public abstract class SocketWorker implements Runnable {
    
	private int idleCount = 0;
	private InputStream input;
	private OutputStream output;
	private Socket socket;
	private volatile boolean closed = false;
	private Object writeLock = new Object();
	/**
	 * Receive buffer reused for every frame. Payloads are copied out of it into newBuffer builders
	 * before handlers see them, so the next frame cannot overwrite them.
	 */
	private ByteArrayBuilder buffer = new ByteArrayBuilder(32768);

	protected abstract int nextTimeout(int oldValue);
	
	protected abstract void handleRequest(ByteArrayBuilder payload);
	
	protected abstract void handleMessage(byte[] clientId, int sessionId, int extraHeader, ByteArrayBuilder payload);
	
	protected abstract boolean isClientSide();

	protected abstract ByteArrayBuilder newBuffer();

	protected boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
	}

	protected void finalize() throws SQLException {
		close();
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				// Sends a frame whose length prefix counts only itself; a peer running run then
				// reads length 0 and closes its own side.
				output.write(ByteConverter.intToBytes(4));
				output.flush();
			} catch (IOException ignored) {				
			}
			try {
				input = null;
				output = null;
				socket.close();
			} catch (IOException ignored) {				
			} finally {
				socket = null;
			}
		}
	}
	
	public void sendBytes(byte[] source, int offset, int len) throws SQLException {
		try {
			// Holding writeLock keeps whole writes from concurrent senders from interleaving on
			// the stream.
			synchronized (writeLock) {
				if (!closed) output.write(source, offset, len);
				if (!closed) output.flush();
			}
			this.idleCount = 0;
		} catch (IOException ioe) {
    		close();	
    		if (isClientSide()){
				throw SQLState.SQLException("Failed to write request to remote client", 655616);
    		}else{
				throw SQLState.SQLException("Failed to write response to remote server", 655616);
    		}
    	}
	}
	
    private void receiveBytes(byte[] target, int offset, int len) throws SQLException {
    	if (len > 0){
			try {
				// Loops until len bytes have arrived, but returns early without them once closed
				// is set, so callers must check isClosed afterwards.
				while (!this.isClosed()) {
					int n;
					try {
						n = input.read(target, offset, len);
					} catch (InterruptedIOException iioe) {
						n = 0;
					}
					if (this.isClosed()) break;					
					// A negative n means end of stream and fails the read.
					if (n <= 0) {
						if (n == 0) {
							this.idleCount = nextTimeout(this.idleCount + socket.getSoTimeout());
							continue;
						}
						if (isClientSide()){
							throw SQLState.SQLException("Failed to get request from remote client", 655616);
						} else{
							throw SQLState.SQLException("Failed to get response from remote server", 655616);
						}
					}
					this.idleCount = 0;
					len -= n;
					offset += n;
					if (len <= 0) break;
				}
			} catch (IOException ioe) {
				if(isClientSide()){
					throw SQLState.SQLException("Failed to get request from remote client: " + ioe, 655616);
				} else {
					throw SQLState.SQLException("Failed to get response from remote server: " + ioe, 655616);
				}
			}
    	}
	}
   
	public final void run() {
        int len, length, type, session, model;

		while (!this.isClosed()) {
			try {
                this.receiveBytes(buffer.getBuffer(), 0, 4);
    			
    			if (this.isClosed()) break;  
    			
	    		// Message length without the 4-byte length prefix:
    			length = buffer.getInt(0) - 4;
                // The prefix counts itself, so a prefix of 4 gives length 0 and closes the worker,
                // as does any body over 2097152 bytes.
                if (length <= 0 || length > 2097152) {
                    close();
                    continue;
                }

                // Download message body:
                this.receiveBytes(buffer.ensureCapacity(length), 0, length);
                
                if (closed) break;				
				
				// Create processors for each message:
				type = buffer.getBuffer()[0];
                if (type == 1) {
                    len = length - 2;
                    if (len <= 0) {
                        close();
                        continue;
                    }
                    ByteArrayBuilder tmpBuffer = newBuffer();
                    System.arraycopy(buffer.getBuffer(), 2, tmpBuffer.ensureCapacity(len), 0, len);
                    tmpBuffer.setSize(len);
                    this.handleRequest(tmpBuffer);
                } else {
                    // Layout: client id, 4-byte session, 4-byte extra header, payload. Example:
                    // type 3 and length 20 put the id at 1 to 3, the session at 4, the extra
                    // header at 8 and an 8-byte payload at 12, so model is 20 - 9 - 3 = 8.
                    model = length - 9 - type;
                    // A negative model, a negative byte value or an id longer than 64 bytes is
                    // malformed and closes the worker.
                    if (model >= 0 && type >= 0 && type <= 64) {
    				    // Decode client ID:
    			    	byte[] clientId = new byte[type];
    				    System.arraycopy(buffer.getBuffer(), 1, clientId, 0, type);
    				    
    				    // Decode session ID:
    				    session = buffer.getInt(1 + type);				    
    				    
                        // Decode extra header:
                        int extraHeader = buffer.getInt(5 + type);

                        ByteArrayBuilder tmpBuffer = newBuffer();
                        System.arraycopy(buffer.getBuffer(), 9 + type, tmpBuffer.ensureCapacity(model), 0, model);
                        tmpBuffer.setSize(model);
                        this.handleMessage(clientId, session, extraHeader, tmpBuffer);
                    } else {
                        close();
    				  	continue;
    			    }
				}
			} catch (SQLException ioe) {
				close();
			}
        }
        closeSocket();
	}

	public SocketWorker(Socket source) throws SQLException{
		socket = source;
		try{
			input = source.getInputStream();
			output = source.getOutputStream();
		}catch(IOException ioe){
			if (isClientSide()){
				throw SQLState.SQLException("Failed to get request from  remote client: " + ioe, 655616);
			}else{
				throw SQLState.SQLException("Failed to get response from  remote server: " + ioe, 655616);
			}
		}
	}

	protected void handshake() throws SQLException{
		try {
			// The client side waits for the peer's header and version before sending its own,
			// while the other side sends first. Both compare only after their send, so the peer
			// gets an answer before an error is thrown.
			if (isClientSide()) {
				socket.setSoTimeout(8000);
				receiveBytes(buffer.getBuffer(), 0, ProtocolConstants.HEADER.length);
				receiveBytes(buffer.getBuffer(), ProtocolConstants.HEADER.length, ProtocolConstants.VERSION.length);

				sendBytes(ProtocolConstants.HEADER, 0, ProtocolConstants.HEADER.length);
				sendBytes(ProtocolConstants.VERSION, 0, ProtocolConstants.VERSION.length);

				// After the exchange, a shorter timeout drives the idle counting in receiveBytes.
				socket.setSoTimeout(3000);

				if (ByteArrayCopier.compare(buffer.getBuffer(), 0, ProtocolConstants.HEADER) != 0) {
					throw SQLState.SQLException("Failed to find out expectable remote client to port " + socket.getLocalPort() + "of " + socket.getLocalAddress() + ".", 655616);
				}
				if (ByteArrayCopier.compare(buffer.getBuffer(), ProtocolConstants.HEADER.length, ProtocolConstants.VERSION) != 0) {
					throw SQLState.SQLException("A remote client without expectable version to port " + socket.getLocalPort() + "of " + socket.getLocalAddress() + ".", 655616);
				}
			} else {
				socket.setSoTimeout(30000);
				
				sendBytes(ProtocolConstants.HEADER, 0, ProtocolConstants.HEADER.length);
				sendBytes(ProtocolConstants.VERSION, 0, ProtocolConstants.VERSION.length);

				receiveBytes(buffer.getBuffer(), 0, ProtocolConstants.HEADER.length);
				receiveBytes(buffer.getBuffer(), ProtocolConstants.HEADER.length, ProtocolConstants.VERSION.length);

				socket.setSoTimeout(3000);

				if (ByteArrayCopier.compare(buffer.getBuffer(), 0, ProtocolConstants.HEADER) != 0) {
					throw SQLState.SQLException("Failed to find out expectable remote server on port " + socket.getPort() + "of " + socket.getInetAddress() + ".", 655616);
				}
				if (ByteArrayCopier.compare(buffer.getBuffer(), ProtocolConstants.HEADER.length, ProtocolConstants.VERSION) != 0) {
					throw SQLState.SQLException("A remote server without expectable version on port " + socket.getPort() + "of " + socket.getInetAddress() + ".", 655616);
				}
			}
        }catch(IOException ioe) {
			if (isClientSide()) {
				throw SQLState.SQLException("Failed to get request from  remote client: " + ioe, 655616);
			}else{
				throw SQLState.SQLException("Failed to get response from  remote server: " + ioe, 655616);
			}
        }
	}
}
