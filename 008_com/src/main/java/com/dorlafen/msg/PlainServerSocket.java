package com.dorlafen.msg;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/** A plain TCP listening socket on a port, with a backlog, on one address or all (null). */
public class PlainServerSocket extends ServerSocketWrapper {
    public PlainServerSocket(int port, int backlog, InetAddress address) throws IOException {
        super(new ServerSocket(port, backlog, address));
    }
}
