package com.valsalia.msg.server;

import com.valsalia.msg.RemoteStatement;

/**
 * Keeps the listeners that watch a server's transactions: each one added is told every
 * transaction event, until it is removed.
 */
public interface TransactionWatcherListener {
    void addTransactionWatcherListner(RemoteStatement remoteStatement);

    void removeTransactionWatcherListner(RemoteStatement remoteStatement);
}
