/*
 * Holds a DICOM node's AE title, host and port, parsed from strings of the form AET@host:port.
 * Both factories split on '@' and ':' and turn a null string, a wrong number of parts or a
 * non-numeric port into a PacsConfigurationException. The local factory also accepts a bare AE
 * title and fills in a default host and port.
 */
package com.ellerel.meddream.util.pacs;

public class PacsNode {
    private String aet;
    private String host;
    private int port;

    public PacsNode(String aet, String host, int port) {
        this.aet = aet;
        this.host = host;
        this.port = port;
    }

    /**
     * Used when only the AE title is given; it defaults to loopback and the standard DICOM port
     * 104.
     */
    public PacsNode(String aet) {
        this.aet = aet;
        this.host = "127.0.0.1";
        this.port = 104;
    }

    public String getAet() {
        return aet;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public static PacsNode createRemotePacsNode(String connectionString) {
        if (connectionString == null) {
            throw new PacsConfigurationException("Configuration of remote PACS node is missing.");
        }

        // Splitting on either separator turns "AE1@pacs:11112" into three parts; a missing '@' or
        // an extra colon changes the count and is rejected.
        String[] conn = connectionString.split("[@:]");
        if (conn.length != 3) {
            throw new PacsConfigurationException("One or more components for remote PACS configuration is missing. " +
                    "Please check if the \"com.ellerel.meddream.dcmsnd.connect\" property is specified correctly.");
        }

        try {
            return new PacsNode(conn[0], conn[1], Integer.parseInt(conn[2]));
        } catch (NumberFormatException e) {
            throw new PacsConfigurationException("Incorrectly specified port value. Port value can not be converted to integer.");
        }
    }

    public static PacsNode createLocalPacsNode(String connectionString) {
        if (connectionString == null) {
            throw new PacsConfigurationException("Configuration of local SCU client is missing.");
        }

        String[] conn = connectionString.split("[@:]");
        // Three parts means a full AET@host:port, and a non-numeric port still throws.
        if (conn.length == 3) {
            try {
                return new PacsNode(conn[0], conn[1], Integer.parseInt(conn[2]));
            } catch (NumberFormatException e) {
                throw new PacsConfigurationException("Incorrectly specified port value. Port value can not be converted to integer.");
            }
        }

        // A single part such as "LOCALAE" is a bare AE title; two parts fall through to the
        // exception below.
        if (conn.length == 1) {
            return new PacsNode(conn[0]);
        }

        throw new PacsConfigurationException("Host or Port values are missing in local SCU client configuration.");
    }
}
