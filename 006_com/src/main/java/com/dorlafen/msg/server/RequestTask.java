/*
 * Runs one request off the dispatcher thread: the constructor submits the task to the entry's
 * executor, and run calls executeRequest, printing any SQLException.
 */
package com.dorlafen.msg.server;

import java.sql.SQLException;

public class RequestTask implements Runnable
{
	RequestDispatcher handler;
	Request request;

	public RequestTask(RequestDispatcher handler, Request request) 
	{
		this.handler = handler;
		this.request = request;
		handler.server.entry.submit(this);
	}

	public final void run()
	{
		try
		{
			handler.executeRequest(request);
		} 
		catch (SQLException ex)
		{
			System.err.println(ex);
		}
	}
}
