package com.valsalia.sql.common;

import java.io.IOException;
import java.net.Socket;

/** A plain socket connection to a server. */
public class DirectSocketLayer extends SocketLayerImpl {
    public DirectSocketLayer(String host, int port) throws IOException {
        super(new Socket(host, port));
    }
}
