package com.valsalia.sql.server;

import java.sql.SQLException;

/**
 * Creating a task schedules it; a SQLException from processing is dropped.
 */
public class RequestTask implements Runnable {
	ConnectionHandler handler;
	Request request;

	public RequestTask(ConnectionHandler handler,Request request) {
		this.handler=handler;
		this.request = request;
		handler.server.context.executor.execute(this);
	}

	public final void run() {
		try {
			handler.process(request);
		} catch (SQLException e) {}
	}
}
