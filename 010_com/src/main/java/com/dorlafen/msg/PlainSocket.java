package com.dorlafen.msg;

import java.io.IOException;
import java.net.Socket;

/**
 * A plain TCP end of a connection.
 */
public class PlainSocket extends Peer {
    public PlainSocket(Socket socket) throws IOException {
        super(socket);
    }

    public PlainSocket(String host, int port) throws IOException {
        super(new Socket(host, port));
    }
}
