package com.dorlafen.msg.server;

import java.sql.SQLException;

/**
 * Runs one request on a thread of its own, so a slow request does not hold up the processor's
 * queue.
 */
public class RequestWorker extends Thread {
    private final RequestProcessor processor;
    private final ServerStream stream;

    public RequestWorker(RequestProcessor processor, ServerStream stream) {
        this.processor = processor;
        this.stream = stream;
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        try {
            processor.processDirect(stream);
        } catch (SQLException e) {
        }
    }
}
