package org.dcm4che3.net;

/**
 * Stand-in for the dcm4che3 toolkit's network connection settings (not served by the registries
 * here): host name and port.
 */
public class Connection {
    private String hostname;
    private int port;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
