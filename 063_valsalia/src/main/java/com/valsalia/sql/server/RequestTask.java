/*
 * Moves one client request onto a worker thread of the server context's executor, where run passes
 * it to the owning ConnectionHandler's process method.
 */
package com.valsalia.sql.server;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creating a task schedules it; a SQLException from processing is logged.
 */
public class RequestTask implements Runnable {
	ConnectionHandler handler;
	Request request;

	public RequestTask(ConnectionHandler handler,Request request) {
		this.handler=handler;
		this.request = request;
		// Both fields are set before this call because the executor may start run at once, even
		// before the constructor returns.
		handler.server.context.executor.execute(this);
	}

	public final void run() {
		try {
			handler.process(request);
		} catch (SQLException e) {
			Logger.getLogger(RequestTask.class.getName()).log(Level.SEVERE, "Request execution failed", e);
		}
	}
}
