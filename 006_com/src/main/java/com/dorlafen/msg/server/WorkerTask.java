/*
 * While running, this service is registered as a worker on the event handler found for its host
 * and port, and a background loop calls checkIdle every 30 seconds. start, stop and isRunning
 * share one lock. start registers the worker and submits the loop only once, tracked by
 * loopSubmitted, while stop unregisters it and drops the handler. While the inherited state is 0,
 * isRunning derives it from the handler: 1 if the handler is set and open, otherwise 3.
 */
package com.dorlafen.msg.server;

import com.dorlafen.msg.ConnectionConfig;
import com.dorlafen.msg.MessageHandler;
import com.dorlafen.msg.Service;

import java.sql.SQLException;

public class WorkerTask extends Service implements Runnable
{
	private ServiceEntry serviceEntry;
	private EventHandler handler;
	private Object lock = new Object();
	/**
	 * True from the moment start submits run until run exits; read and written only under lock.
	 */
	private boolean loopSubmitted;

	public WorkerTask(ServiceEntry serviceEntry, int messageId, int requestId, int parentId,
					  ConnectionConfig config, MessageHandler parent, String entryName, boolean autoStart, boolean pooled,
					  String statusMessage) 
	{
		super(messageId, requestId, parentId, config, parent, entryName, autoStart, pooled, statusMessage);
		this.serviceEntry = serviceEntry;
	}

	/**
	 * Checks idleness every 30 seconds while running. After an SQLException the loop starts over.
	 * It returns once not running or when interrupted; a start after that submits it again.
	 */
	public void run()
	{
		while (true)
		{
			try {
				while (isRunning()) {
					try {
						Thread.sleep(30000L);
					} catch (InterruptedException ex) {
						// Restores the interrupt flag before leaving.
						Thread.currentThread().interrupt();
						synchronized (lock) {
							loopSubmitted = false;
						}
						return;
					}
					checkIdle();
				}
				// Checked again under the lock: if a start slipped in after the inner loop ended,
				// the outer loop resumes instead of exiting, so no restart is left without a loop.
				synchronized (lock) {
					if (!isRunning()) {
						loopSubmitted = false;
						return;
					}
				}
			} 
			catch (SQLException ignored) {}
		}
	}

	public void start() throws SQLException 
	{
		synchronized (lock) {
			switch (getConfig().serverType)
			{
			// Every server type takes this default branch.
			default:
				if (!isRunning()) {
					handler = serviceEntry.lookupHandler(getConfig().host, getConfig().port);
					handler.addWorker(this);
					if (!loopSubmitted) {
						loopSubmitted = true;
						serviceEntry.submit((Runnable) this);
					}
				}
				super.start();
			}
		}
	}

	public void stop() throws SQLException 
	{
		synchronized (lock) {
			switch (getConfig().serverType)
			{
			default:
				if (isRunning()) {
					if (handler != null) {
						handler.removeWorker(this);
					}
					handler = null;
				}
				super.stop();
			}
		}
	}

	public boolean isRunning() throws SQLException 
	{
		synchronized (lock) {
			if (state == 0) 
			{
				switch (getConfig().serverType)
				{
				default:
					boolean ok = (handler != null) && (!handler.isClosed());
					state = (ok ? 1 : 3);
					return ok;
				}
			}

			return super.isRunning();
		}
	}
}
