package com.dorlafen.msg;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/** A plain TCP listening socket; a null address listens on every interface. The timeout bounds each accept. */
public class PlainServerSocket extends ServerSocketBase {
    public PlainServerSocket(int port, int timeout, InetAddress bind) throws IOException {
        super(new ServerSocket(port, 50, bind));
        setTimeout(timeout);
    }
}
