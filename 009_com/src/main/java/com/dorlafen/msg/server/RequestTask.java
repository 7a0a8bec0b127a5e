package com.dorlafen.msg.server;

import java.sql.SQLException;

/**
 * Handles one request on the host's thread pool, so the processor's own thread goes on with the
 * queue.
 */
class RequestTask implements Runnable {
    private final RequestProcessor processor;
    private final ServerChannel request;

    RequestTask(RequestProcessor processor, ServerChannel request) {
        this.processor = processor;
        this.request = request;
        processor.server.server.runTask(this);
    }

    @Override
    public void run() {
        try {
            processor.handleRequest(request);
        } catch (SQLException e) {
            System.err.println(e);
        }
    }
}
