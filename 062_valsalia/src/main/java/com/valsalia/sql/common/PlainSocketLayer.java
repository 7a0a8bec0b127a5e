package com.valsalia.sql.common;

import java.io.IOException;
import java.net.Socket;

/**
 * A plain TCP connection to a remote server.
 */
public class PlainSocketLayer extends SocketLayer {
    public PlainSocketLayer(String host, int port) throws IOException {
        super(new Socket(host, port));
    }
}
