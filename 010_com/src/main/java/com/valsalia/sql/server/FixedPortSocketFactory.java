/*
 * RMI socket factory that opens client sockets normally and binds server sockets to a preset port
 * when RMI asks for any port.
 */
package com.valsalia.sql.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class FixedPortSocketFactory extends RMISocketFactory
{
    int port=0;
    public FixedPortSocketFactory(int port)
    {
        // Ports outside 1..65535 leave the stored port at 0.
        if(port>0 && port<=65535)this.port=port;
    }

    public Socket createSocket(String host, int port)
            throws IOException
    {
        Socket socket;
        socket = new Socket(host, port);

        return socket;
    }

    public ServerSocket createServerSocket(int port)
            throws IOException
    {
        // A requested port of 0 is replaced by the preset port. If that is also 0, the system
        // picks a free port.
        if(port==0)port=this.port;
        ServerSocket serverSocket;
        serverSocket = new ServerSocket(port) ;
        return serverSocket;
    }
}
