package com.dorlafen.msg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * The TcpConnection class is a wrapper to allow a normal Socket to be 
 * wrapped with a consistent interface.
 */
public class TcpConnection implements ServiceConnection {
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private FramedOutputStream framedOutput;

    public InputStream getInputStream(){
        return this.inputStream;
    } 
    
    public OutputStream getOutputStream(){
       return outputStream;
    } 
	
	/**
	 * Starts true and is cleared only after both streams are obtained, so the object never reports
	 * open without working streams.
	 */
	private boolean closed = true;
	
	public TcpConnection(Socket socket) throws IOException {
		this.socket = socket;
		try {
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			// Frame-aware writes are used only when the socket's own stream is a
			// FramedOutputStream; otherwise type, flags and compressed are ignored and raw bytes
			// are written.
			if (outputStream instanceof FramedOutputStream) {
				framedOutput = (FramedOutputStream)outputStream;
			}
		} catch (IOException e) {
			// The socket is closed before rethrowing because the caller never receives an object
			// to close it through.
			try {
				socket.close();
			} catch (IOException e2) {
			}
			throw e;
		}
		closed = false;
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	public void close() throws IOException {
		// Repeated calls do nothing. Once the streams are nulled, write and flush throw
		// NullPointerException when they try to lock the stream, and read throws it when reading.
		if (!closed) {
			closed = true;
			outputStream = null;
			inputStream = null;
			socket.close();
		}
	}
	
	public void write(
		byte type, int flags, int compressed, byte[] values, 
		int offset, int length
	) throws IOException {
		// Locking the stream stops one frame's bytes from interleaving with another thread's write
		// or flush.
		synchronized (outputStream) {
			if (framedOutput == null) {
				outputStream.write(values, offset, length);
			} else {
				framedOutput.writeFrame(
					type, flags, compressed, values, offset, length
				);
			}
		}		
	}
	
	public void flush() throws IOException {
		synchronized (outputStream) {
			outputStream.flush();
		}		
	}
	
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return inputStream.read(buffer, offset, length);
	}
	
	/**
	 * The getSoTimeout method gets the socket timeout value of the 
	 * connection.
	 *
	 * @return  the socket timeout in milliseconds
	 *
	 */
	public int getSoTimeout() throws SocketException {
		return socket.getSoTimeout();
	}
	
	/**
	 * The setSoTimeout method sets the socket timeout value of the 
	 * connection.
	 *
	 * @param  soTimeout the socket timeout in milliseconds
	 *
	 */
	public void setSoTimeout(int soTimeout) throws SocketException {
		socket.setSoTimeout(soTimeout);
	}
	
	/**
	 * The getLocalAddress method returns the local IP address of the 
	 * connection.
	 *
	 * @return  the local address
	 */
	public InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}
	
	/**
	 * The getLocalPort method returns the local port of the connection.
	 *
	 * @return  the local port
	 */
	public int getLocalPort() {
		return socket.getLocalPort();
	}
	
	/**
	 * The getRemoteAddress method returns the remote IP address of the 
	 * connection.
	 *
	 * @return  the remote address
	 */
	public InetAddress getRemoteAddress() {
		return socket.getInetAddress();
	}
	
	/**
	 * The getRemotePort method returns the remote port of the connection.
	 *
	 * @return  the remote port
	 */
	public int getRemotePort() {
		return socket.getPort();
	}
}
