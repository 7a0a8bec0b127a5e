/*
 * Listens on the configured port and hands each accepted socket to a new Store task on the
 * supplied executor. The run thread loops on accept until stop, called from another thread, sets
 * the flag and closes the listening socket. The resulting accept failure ends the loop and shuts
 * the executor down. The flag is shared through synchronized accessors, and stop expects run to
 * have opened the socket first.
 */
package com.ellerel.meddream.dicom.store;

import com.garberex.log.DefaultJdtLogger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DicomStoreServer implements Runnable
{
	private final Configuration configuration;
	private final ExecutorService threadPool;
	private ServerSocket serverSocket;
	private boolean isStopped;
	private static final Logger LOG = LoggerFactory.getLogger(DicomStoreServer.class);

	public DicomStoreServer(Configuration configuration, ExecutorService executor)
	{
		this.configuration = configuration;
		this.threadPool = executor;

		// map the most detailed enabled slf4j level to the JDT logger level
		if (LOG.isErrorEnabled()) DefaultJdtLogger.setLevel(5);
		// Each enabled check overwrites the previous one, so the last true check wins; for
		// example, debug enabled without trace leaves level 2.
		if (LOG.isWarnEnabled())  DefaultJdtLogger.setLevel(4);
		if (LOG.isInfoEnabled())  DefaultJdtLogger.setLevel(3);
		if (LOG.isDebugEnabled()) DefaultJdtLogger.setLevel(2);
		if (LOG.isTraceEnabled()) DefaultJdtLogger.setLevel(1);
	}

	@Override
	public void run()
	{
		openServerSocket();
		while(! isStopped())
		{
			Socket clientSocket;
			try
			{
				clientSocket = this.serverSocket.accept();
			}
			catch (IOException e)
			{
				// Closing the socket in stop makes accept throw, so the flag tells a requested
				// stop from a real failure; both end the loop.
				if (isStopped())
				{
					LOG.info("Server Stopped.");
					break;
				}
				LOG.error("Error accepting client connection.", e);
				break;
			}

			// we have a new connection, dispatch it to a worker thread
			threadPool.execute(new Store(clientSocket, configuration));
		}
		// Queued Store tasks still run, but no new ones are accepted.
		this.threadPool.shutdown();
		LOG.info("Server Stopped.");
	}


	private synchronized boolean isStopped()
	{
		return isStopped;
	}

	public synchronized void stop()
	{
		isStopped = true;
		try
		{
			this.serverSocket.close();
		}
		catch (IOException e)
		{
			throw new DicomStoreServiceException("Error closing server", e);
		}
	}

	private void openServerSocket()
	{
		try
		{
			this.serverSocket = new ServerSocket(configuration.getPort());
			LOG.info("Listening for incoming TCP/IP connection on port {}", configuration.getPort());
		}
		catch (IOException e)
		{
			throw new DicomStoreServiceException("Cannot open port", e);
		}
	}
}
