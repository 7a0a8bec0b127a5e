package com.dorlafen.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One end of a connection of the message protocol. Packets go as an int length, a command
 * byte, two ints and the payload.
 */
public abstract class Peer {
    protected final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    protected Peer(Socket socket) throws IOException {
        this.socket = socket;
        socket.setTcpNoDelay(true);
        this.in = new DataInputStream(new java.io.BufferedInputStream(socket.getInputStream()));
        this.out = new DataOutputStream(new java.io.BufferedOutputStream(socket.getOutputStream()));
    }

    public String getAddress() {
        return socket.getInetAddress() == null ? null : socket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return socket.getPort();
    }

    /** Whether the other end is this machine. */
    public boolean isLocal() {
        return socket.getInetAddress() != null && socket.getInetAddress().isLoopbackAddress();
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void setTimeout(int millis) throws IOException {
        socket.setSoTimeout(millis);
    }

    /** Writes one packet. */
    public void writePacket(byte command, int part, int start, byte[] data, int off, int len) throws IOException {
        synchronized (out) {
            out.writeInt(len);
            out.writeByte(command);
            out.writeInt(part);
            out.writeInt(start);
            out.write(data, off, len);
            out.flush();
        }
    }

    /**
     * Reads one packet: its command, part and start go into HEADER, its payload is returned.
     */
    public byte[] readPacket(int[] header) throws IOException {
        synchronized (in) {
            int len = in.readInt();
            if (len < 0) {
                throw new IOException("Damaged packet of length " + len);
            }
            header[0] = in.readByte();
            header[1] = in.readInt();
            header[2] = in.readInt();
            byte[] data = new byte[len];
            in.readFully(data);
            return data;
        }
    }

    public void flush() throws IOException {
        synchronized (out) {
            out.flush();
        }
    }

    public void close() throws IOException {
        socket.close();
    }
}
