package com.dorlafen.msg.server;

import java.sql.SQLException;

/**
 * Processes one request in its own thread, so that a slow request doesn't hold the others.
 */
public class RequestWorker implements Runnable {
    private final MessageDispatcher dispatcher;
    private final ClientRequest request;

    public RequestWorker(MessageDispatcher dispatcher, ClientRequest request) {
        this.dispatcher = dispatcher;
        this.request = request;
        dispatcher.server.server.postTask(this);
    }

    @Override
    public void run() {
        try {
            dispatcher.process(request);
        } catch (SQLException e) {
            System.err.println(e);
        }
    }
}
