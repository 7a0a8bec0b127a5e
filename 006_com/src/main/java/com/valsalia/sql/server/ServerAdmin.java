/*
 * Connects the generic admin base to this SQL server. It creates ServerSession objects for new
 * sessions, looks up driver configuration by name through DriverRegistry, and builds AdminMessage
 * objects from four-part string messages.
 */
package com.valsalia.sql.server;

import com.dorlafen.msg.ConnectionConfig;
import com.dorlafen.msg.ServiceSession;
import com.dorlafen.msg.SessionHandle;
import com.dorlafen.msg.admin.AbstractAdmin;
import com.dorlafen.msg.server.AbstractServerSession;
import com.dorlafen.msg.server.AdminContext;
import com.dorlafen.msg.server.ServerRegistry;
import com.valsalia.admin.message.AdminMessage;
import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

public class ServerAdmin extends AbstractAdmin {

    public ServerAdmin(String verify, String logPath, byte[] fileData, String filePath, AdminContext context) {
        super(verify, logPath, fileData, filePath, context);
    }

    // Sessions are always registered with this admin and use a fixed type of 50.
    public AbstractServerSession createSession(ServerRegistry registry, String url, String user, String password, int dbType, String fingerprint) throws SQLException {
        return new ServerSession(this, url, user, password, 50, fingerprint);
    }

    /**
     * The admin argument is the key passed to DriverRegistry for the configuration lookup.
     */
    public ConnectionConfig getDriver(String admin) {
        return DriverRegistry.getDriverConfig(admin);
    }

    /**
     * The message must be a String[] with at least four elements. They are passed in order to
     * AdminMessage together with the message id and session.
     */
    public SessionHandle createMessage(int msgId, Object message, ServiceSession session) {
        String[] texts = (String[]) message;
        return new AdminMessage(msgId, texts[0], texts[1], texts[2], texts[3], session);
    }
}
