package com.valsalia.sql.common;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.global.SQLState;
import com.valsalia.global.UrlInfo;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The base of the drivers' connections: its settings, and its report to the context it was
 * opened in (a server registers the connections it opens for its clients, event 100).
 */
public abstract class AbstractConnection extends QueryInfo {
    protected OpenOptions config;

    protected AbstractConnection(OpenOptions config, Properties info, ConnectionContext hook) throws SQLException {
        super(new UrlInfo(config.description, null, 0, config.url, info == null ? null : info.getProperty("user"), info), hook);
        this.config = config;
        if (hook != null)
            hook.doTransaction(100, this);
    }

    /** 1 for a connection a server opened for a remote client, 0 for a local one. */
    public int getRemoteMode() {
        return getInfo() != null ? 1 : 0;
    }

    public String getProtocol() {
        int row = config.protocol;
        return row >= 0 && row < SQLState.Driver_Infos.length ? SQLState.Driver_Infos[row][SQLState.Subprotocol_Offset] : null;
    }

    public void addObjectsTo(Vector toFill) {
        addStatementsTo(toFill);
    }
}
