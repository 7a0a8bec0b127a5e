package com.dorlafen.msg.core;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ExprList;
import com.dorlafen.msg.Session;
import com.dorlafen.sql.AbstractConnection;

/**
 * Base of the statements: the results of the last execution (update counts and result sets, in
 * order) and the connection settings the statement started with.
 */
public abstract class ResultChannel {
    protected ExprList results = new ExprList();
    private ConnectOptions options;

    /** The connection the statement belongs to. */
    public abstract Session getInfo();

    /** The settings of the statement's connection. */
    protected ConnectOptions getDefaultOptions() {
        Session session = getInfo();
        return session instanceof AbstractConnection ? ((AbstractConnection) session).getLinkState() : null;
    }

    protected void initialize(ConnectOptions options) {
        this.options = options;
    }

    public ConnectOptions getOptions() {
        return options;
    }
}
