package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.sql.SQLException;

/**
 * One logged-in connection to an FTP server (type 5 ftp, 7 ftps with implicit TLS, 8 ftp with
 * explicit TLS), through Apache Commons Net: raw commands with their reply text, and data
 * connections for downloads, uploads and listings. Passive mode unless the file asks for active.
 */
public class FtpClient {
    private final Client ftp;

    /** Commons Net's client, its data connections opened for the caller. */
    private static final class Client extends FTPSClient {
        private final boolean secure;

        Client(int type) {
            super(type == 7);
            secure = type == 7 || type == 8;
        }

        Socket open(String command, String argument) throws IOException {
            return _openDataConnection_(command, argument);
        }
    }

    public FtpClient(ConnectionSettings settings, ConnectOptions options) throws SQLException {
        ftp = new Client(settings.type);
        try {
            if (options != null && options.connectTimeout > 0) {
                ftp.setConnectTimeout(options.connectTimeout);
            }
            ftp.connect(settings.host, settings.port);
            if (ftp.secure) {
                ftp.execPBSZ(0);
                ftp.execPROT("P");
            }
            String user = settings.user == null ? "anonymous" : settings.user;
            String password = settings.password == null ? "" : settings.password;
            if (!ftp.login(user, password)) {
                String reply = ftp.getReplyString();
                ftp.disconnect();
                throw ExceptionFactory.create("FTP login to " + settings.host + " refused: " + reply, 393216);
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            if ((settings.flags & 0x1) != 0) {
                ftp.enterLocalActiveMode();
            } else {
                ftp.enterLocalPassiveMode();
            }
        } catch (IOException e) {
            throw ExceptionFactory.create("Failed to connect to FTP server " + settings.host + ": " + e.getMessage(),
                    393216);
        }
    }

    /** Sends a command and returns the server's reply, e.g. "213 1024". */
    public String sendCommand(String command) throws IOException {
        ftp.sendCommand(command);
        return ftp.getReplyString().trim();
    }

    /** Sends a command and returns the reply code. */
    public int sendCommandCode(String command) throws IOException {
        return ftp.sendCommand(command);
    }

    /**
     * Opens the data connection of a download (RETR) of path; size[0] gets the file's size when
     * the server tells it.
     */
    public Socket openDataSocket(ConnectionSettings settings, String path, int command, long[] size)
            throws IOException {
        if (size != null && size.length > 0) {
            String reply = sendCommand("SIZE /" + path);
            if (reply.startsWith("213 ")) {
                try {
                    size[0] = Long.parseLong(reply.substring(4).trim());
                } catch (NumberFormatException e) {
                    size[0] = -1;
                }
            }
        }
        Socket socket = ftp.open("RETR", "/" + path);
        if (socket == null) {
            throw new IOException("FTP server refused to send " + path + ": " + ftp.getReplyString().trim());
        }
        return socket;
    }

    /** The reply code that ends the last data transfer. */
    public int getReplyCode() throws IOException {
        ftp.completePendingCommand();
        return ftp.getReplyCode();
    }

    public String[] listNames(String path) throws IOException {
        return ftp.listNames(path);
    }

    public boolean upload(String path, InputStream in) throws IOException {
        return ftp.storeFile(path, in);
    }

    public long lastModified(String path) throws IOException {
        String time = ftp.getModificationTime(path);
        if (time == null) {
            return -1L;
        }
        String t = time.trim();
        int space = t.indexOf(' ');
        if (space >= 0) {
            t = t.substring(space + 1);
        }
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return f.parse(t.length() > 14 ? t.substring(0, 14) : t).getTime();
        } catch (java.text.ParseException e) {
            return -1L;
        }
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public void close() {
        try {
            if (ftp.isConnected()) {
                ftp.logout();
            }
        } catch (IOException ignored) {
            // closing anyway
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }
}
