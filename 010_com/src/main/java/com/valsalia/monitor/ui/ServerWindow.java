/*
 * Base frame that registers with a ServiceHost in three places when it is built: as a listener, in
 * the pending-listener list and with the config listener. When the window closes it removes all
 * three. Closing disposes the frame, which fires windowClosed. The cleanup then runs unregister,
 * the subclass's onClose and setVisible(false) in that order. findWindow treats the pending list
 * as the registry of open windows.
 */
package com.valsalia.monitor.ui;

import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.Profile;
import com.dorlafen.msg.server.ServiceListener;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.swing.util.SwingSupport;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;

public abstract class ServerWindow extends JFrame implements MessageListener,ServiceListener
{

	private ServiceHost server;
	/**
	 * Runs once at class load, before any window is built.
	 */
	static
	{
		SwingSupport.initialize();
	}

	public ServiceHost getServerManager()
	{
		return server;
	}

	public void serverChanged(int aEvents, Profile oContext)
	{
	}


	public ServerWindow(ServiceHost sh)
	{
		server = sh;

		// windowClosed fires only after dispose, so this setting is what drives
		// handleWindowClosed.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				handleWindowClosed(e);
			}
		});
		// Registering inside the constructor means callbacks can reach a subclass before its own
		// field initializers run.
		server.addListener(this);
		if (server.getPendingListeners() != null)
			server.getPendingListeners().addElement(this);
		if (server.getConfigListener() != null)
			server.getConfigListener().addCacheListener( this );
	}

	public ServerWindow findWindow(Profile config)
	{
		Vector queue = server.getPendingListeners();
		for (int i = 0; i < queue.size(); i++)
		{
			// A match needs the title to be exactly the name, a colon, a space and the URL; every
			// pending element is cast to ServerWindow.
			if( ( (ServerWindow) queue.elementAt(i) ).getTitle().equals( config.getName() + ": " + config.getUrl() ) )
				return (ServerWindow) queue.elementAt(i);
		}
		return null;
	}

	public static
	void printError(Exception ex)
	{
		ex.printStackTrace();
	}

	protected void onClose(WindowEvent e)
	{
		;
	}

	protected void unregister(WindowEvent evt)
	{
		server.removeListener(this);
		if (server.getPendingListeners() != null)
			server.getPendingListeners().removeElement(this);
		if (server.getConfigListener() != null)
			server.getConfigListener().removeCacheListener( this );
	}


	public void closeWindow()
	{
		dispose();
	}

	protected void handleWindowClosed(WindowEvent e)
	{
		unregister(e);
		onClose(e);
		setVisible(false);
		// close the host once no window is left
		if (getServerManager().getPendingListeners() == null ||
			getServerManager().getPendingListeners().size() == 0)
		{
			getServerManager().close();
			server = null;
			System.gc();
		}
	}
}
