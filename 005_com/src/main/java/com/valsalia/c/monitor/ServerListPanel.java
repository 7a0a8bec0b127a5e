/*
 * Abstract window base that keeps a Swing list model of server names in step with the host's
 * server registry, reacting to numbered events and passing added/removed notices on to registered
 * AdminFrame listeners. Subclasses supply the list, the start/stop button and selection handling.
 * Each server action works on the host directly when it is not connected, and otherwise sends a
 * numbered request through sendToRemote or sendRemote. The two check methods validate form input
 * and return a message for display, or null once the change has been submitted.
 */
package com.valsalia.c.monitor;

import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.EventTarget;
import com.dorlafen.msg.ServiceConfig;
import com.dorlafen.msg.server.EventListener;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.msg.server.HostedWindow;
import com.valsalia.sql.admin.AdminFrame;

import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

/**
 * Base frame listing the monitored servers.
 *  
 */
public abstract class ServerListPanel extends BaseFrame implements EventTarget, EventListener
{

	/**
	 * Holds server names in the positions given by the host's indexOfName, because
	 * getSelectedServer uses a list index directly as a host handler index.
	 */
	protected DefaultListModel listModel = new DefaultListModel();
	/**
	 * Filled by onData and emptied by onEvent; notifyListeners only reaches elements that are
	 * AdminFrame instances.
	 */
	Vector listeners = new Vector();;

	protected abstract JList getList();

	protected abstract JButton getButton();

	protected abstract void selectionChanged(ListSelectionEvent e);

	/** 
	 * Constructor.
	 */
	public ServerListPanel(ServiceHost main)
	{
		super(main);
	}

	protected void onClosed(WindowEvent e)
	{
		getServer().clearConfigListener();
	}

	public void handleEvent(int evt, Endpoint src) throws SQLException
	{
		switch (evt)
		{
			// Negative codes act on the pool passed as source; codes without a case are ignored.
			case -103 :
				getServer().addServiceInternal((ConnectionPool) src);
				break;
			case -101 :
				((ConnectionPool) src).stop();
				break;
			case -100 :
				((ConnectionPool) src).start();
				break;
			// Both 100 and 101 only refresh the selection-dependent state, with a null event.
			case 100 :
				selectionChanged(null);
				break;
			case 101 :
				selectionChanged(null);
				break;
			case 102 : // server added
				ConnectionPool pool = (ConnectionPool) src;
				// Skips names already in the model, so a repeated add event neither inserts a
				// duplicate nor notifies listeners a second time.
				if (listModel.indexOf(pool.getName()) < 0)
				{
					// The insert position comes from the host. If the host reports index 2 for the
					// new name, it goes in at position 2, keeping model order aligned with the
					// host.
					int index = getServer().indexOfName(pool.getName());
					listModel.add(index, pool.getName());
					notifyListeners(1, pool);
				}
				break;
			case 103 : // server removed
				pool = (ConnectionPool) src;
				// Does nothing if the name is absent, but the frame search and listener notice
				// below still run.
				listModel.removeElement(pool.getName());
				// close the admin frame showing this server
				for (int i = 0; i < getServer().getServiceList().size(); i++)
				{
					if (getServer().getServiceList().elementAt(i) instanceof AdminFrame)
					{
						if (((AdminFrame) getServer().getServiceList().elementAt(i)).getConnection() == src)
						{
							((AdminFrame) getServer().getServiceList().elementAt(i)).close();
							break;
						}
					}
				}
				notifyListeners(2, pool);
				break;
		}

	}

	/**
	 Notify all listeners of added or removed servers. 
	  */
	private void notifyListeners(int evt, ServiceConfig src)
	{
		// Callers pass 1 when a server was added and 2 when one was removed.
		for (int i = 0; i < listeners.size(); i++)
			if (listeners.elementAt(i) instanceof AdminFrame)
				((AdminFrame) listeners.elementAt(i)).onConnectionChanged(evt, src);
	}

	/**
	 * Removes the given listener.
	 */
	public void onEvent(HostedWindow src)
	{
		listeners.removeElement(src);
	}

	/**
	 * Adds the given listener.
	 */
	public void onData(HostedWindow src)
	{
		listeners.addElement(src);
	}

	public void startServer(String name) throws SQLException
	{
		// Two lookups: the config by name, then the pool by that config's url. Either miss raises
		// an SQLException naming what was not found.
		ServiceConfig c = getServer().getHandlerByName(name);
		if (c == null)
			throw new SQLException("Failed to find server " + name);
		ConnectionPool pool = getServer().getService(c.getUrl());
		if (pool == null)
			throw new SQLException("Failed to find a server with url " + c.getUrl());
		// Does nothing for a pool that is already running. The button text is changed only when
		// this pool is the selected one, so the button shows the opposite action.
		if (!pool.isActive())
		{
			pool.start();
			if (getSelectedServer() == pool)
			{
				JButton button = getButton();
				if (button != null)
				{
					button.setText("Stop Server");
				}
			}
		}
	}

	public void stopServer(String name) throws SQLException
	{

		ServiceConfig c = getServer().getHandlerByName(name);
		if (c == null)
			throw new SQLException("Failed to find server " + name);
		ConnectionPool pool = getServer().getService(c.getUrl());
		if (pool == null)
			throw new SQLException("Failed to find a server with url " + c.getUrl());
		if (pool.isActive())
		{
			pool.stop();
			if (getSelectedServer() == pool)
			{
				JButton button = getButton();
				if (button != null)
				{
					button.setText("Start Server");
				}
			}
		}
	}

	public void deleteServer(String name)
	{
		// An unknown name returns silently, and an SQLException from either path is swallowed, so
		// callers get no sign of failure.
		ConnectionPool c = (ConnectionPool) getServer().getHandlerByName(name);
		if (c == null)
			return;

		try
		{
			// Same two-way split as removeSelectedServer: act on the host directly when offline,
			// or send request 103 with the pool id when connected.
			if (!getServer().isConnected())
			{
				getServer().addServiceInternal(c);
			}
			else
			{
				getServer().sendToRemote(103, new int[] { c.getId()});
			}
		}
		catch (SQLException e)
		{
			return;
		}
	}

	protected ConnectionPool getSelectedServer()
	{
		try
		{
			JList list = getList();
			if (list == null)
				return null;
			// No selection gives -1 and so null. Any exception, including a failed cast, also
			// yields null rather than propagating.
			int index = list.getSelectedIndex();
			if (index < 0)
				return null;
			return (ConnectionPool) getServer().getHandlerAt(index);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	protected void toggleServer()
	{
		try
		{
			ConnectionPool pool = getSelectedServer();
			if (pool == null)
				return;
			// Passes the pool's current active flag; the host decides from it what to change.
			getServer().setServiceRunning(pool, pool.isActive());
		}
		catch (Exception e)
		{
			// Errors are logged, not shown, unlike removeSelectedServer, which opens a dialog.
			logError(e);
		}
	}

	/**
	 * Removes selected server from repository. 
	 */
	protected void removeSelectedServer()
	{
		ConnectionPool pool = getSelectedServer();
		if (pool == null)
			return;
		try
		{
			if (!getServer().isConnected())
			{
				getServer().addServiceInternal(pool);
			}
			else
			{
				getServer().sendToRemote(103, new int[] { pool.getId()});
			}

		}
		catch (SQLException e)
		{
			JOptionPane.showMessageDialog(this, e, "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** 
	 * Validates the input and adds a new server; returns an error message, or null on success.
	 */
	public String checkNewServer(String name, String url, boolean isAuto, boolean isLog, String logfile, boolean isStarterFrame)
			throws Exception
	{

		// Checks run in a fixed order and the first failure's message is returned, in the
		// starter-frame wording or the English wording.
		if (name == null || url == null || name.length() == 0 || url.length() == 0)
		{
			if (isStarterFrame)
				return "请输入单位名称和监控地址！";
			else
				return " Please input a server name and url info";
		}
		else
		{
			// Names containing '_' or '=' are rejected.
			if ((name.indexOf("_") >= 0) || (name.indexOf("=") >= 0))
			{
				if (isStarterFrame)
					return "单位名称不可含非法字符(_、=等）！";
				else
					return "Please input a server name which do not contain '_' or '=' chacractor";
			}
			else
			{ // Check if server name and url not yet exist...
				if (isLog && (logfile == null || logfile.length() == 0))
				{
					if (isStarterFrame)
						return "请输入日志文件名！";
					else
						return "Please input the log file name if you select to log Message !";
				}
				if (isLog)
				{
					// The log file is created here as a side effect, even if the name or url check
					// below then rejects the input.
					File f = new File(logfile);
					try
					{
						if (!f.exists())
							f.createNewFile();
						if (!f.canWrite())
						{
							if (isStarterFrame)
								return logfile + "文件不可写";
							else
								return " Cannot write this file,please check this filename you input ";
						}
					}
					catch (Exception err)
					{
						if (isStarterFrame)
							return logfile + "文件无法创建";
						else
							return " Cannot create file " + logfile;
					}

				}
				// Name uniqueness is tested before url uniqueness, so a clash on both reports the
				// name.
				if (getServer().getHandlerByName(name) != null)
				{
					// already exists by name --> change name or delete old
					if (isStarterFrame)
						return name + "已经存在，请换名或者删除旧的！";
					else
						return name + " exists. Please input a new name or delete it first !";
				}
				else if (getServer().getHandlerByKey(url) != null)
				{
					if (isStarterFrame)
						return (url + " 已经存在！");
					else
						return url + " exists in this server configs!";
				}
				else
				{
					try
					{
						// Offline, the host adds the server with three zero ids. Connected,
						// request 102 carries the same values packed as {int[3], name, url,
						// boolean[2], logfile}.
						if (!getServer().isConnected())
						{
							getServer().addService( 0, 0, 0,
									name, url, isAuto, isLog, logfile);
						}
						else
						{
							getServer().sendRemote(102,
									null,
									new Object[] { new int[] { 0, 0, 0 }, name, url, new boolean[] { isAuto, isLog }, logfile });
						}

					}
					catch (SQLException e)
					{
						throw e;
					}
				}
			}

		}
		// Null means every check passed and the add was submitted.
		return null;
	}

	/**
	 * Same validation as checkNewServer, except that a name or url already held by p itself is not
	 * counted as a clash.
	 */
	public String checkEditedServer(ConnectionPool p, String name, String url, boolean isAuto, boolean isLog, String logfile,
			boolean isStarterFrame) throws Exception
	{

		if (name == null || url == null || name.length() == 0 || url.length() == 0)
		{
			if (isStarterFrame)
				return "请输入单位名称和监控地址！";
			else
				return " Please input a server name and url info";
		}
		else
		{
			if ((name.indexOf("_") >= 0) || (name.indexOf("=") >= 0))
			{
				if (isStarterFrame)
					return "单位名称不可含非法字符(_、=等）！";
				else
					return "Please input a server name which do not contain '_' or '=' chacractor";
			}
			else
			{ // Check if server name and url not yet exist...
				if (isLog && (logfile == null || logfile.length() == 0))
				{
					if (isStarterFrame)
						return "请输入日志文件名！";
					else
						return "Please input the log file name if you select to log Message !";
				}
				if (isLog)
				{
					File f = new File(logfile);
					try
					{
						if (!f.exists())
							f.createNewFile();
						if (!f.canWrite())
						{
							if (isStarterFrame)
								return logfile + "文件不可写";
							else
								return " Cannot write this file,please check this filename you input ";
						}
					}
					catch (Exception err)
					{
						if (isStarterFrame)
							return logfile + "文件无法创建";
						else
							return " Cannot create file " + logfile;
					}

				}
				// Each lookup is repeated so that a hit on p is allowed.
				if (getServer().getHandlerByName(name) != null && getServer().getHandlerByName(name) != p)
				{
					// already exists by name --> change name or delete old
					if (isStarterFrame)
						return name + "已经存在，请换名或者删除旧的！";
					else
						return name + " exists. Please input a new name or delete it first !";
				}
				else if (getServer().getHandlerByKey(url) != null && getServer().getHandlerByKey(url) != p)
				{

					if (isStarterFrame)
						return (url + " 已经存在！");
					else
						return url + " exists in this server configs!";
				}

				else
				{
					try
					{
						// If p still owns the url, it is updated in place; otherwise p is removed
						// and a new server is added with the new values.
						if (getServer().getHandlerByKey(url) == p)
						{ // update the existing server
							if (!getServer().isConnected())
							{
								String oldName = p.getName();
								getServer().updateService(p, name, url, isAuto, isLog, logfile);

								// The model only needs repairing when the name changed.
								if (!oldName.equals(p.getName()))
								{
									int oldIndex = listModel.indexOf(oldName);
									int newIndex = getServer().indexOfName(p.getName());
									// Example: the model holds [A,C,D] and C is renamed E.
									// oldIndex is 1; if the host now reports 2, removing at 1
									// gives [A,D] and adding at 2 gives [A,D,E]. When both indexes
									// match, the entry is simply replaced.
									if (oldIndex == newIndex)
									{
										listModel.set(newIndex, p.getName());
									}
									else
									{
										listModel.remove(oldIndex);
										listModel.add(newIndex, p.getName());
									}
								}
							}
							else
							{
								// Connected update request 104 puts p's id in the first int slot,
								// where new servers send 0.
								getServer().sendRemote(104,
										null,
										new Object[] { new int[] { p.getId(), 0, 0 }, name, url, new boolean[] { isAuto, isLog }, logfile });
							}
						}
						else
						{ // delete existing and add new server
							// Offline, p goes through the same addServiceInternal call that
							// deleteServer uses before the new server is added.
							if (!getServer().isConnected())
							{
								getServer().addServiceInternal(p);
								getServer().addService( 0, 0, 0,
										name, url, isAuto, isLog, logfile);
							}
							else
							{
								// Connected, removal request 103 is sent before add request 102,
								// matching the offline order.
								getServer().sendToRemote(103, new int[] { p.getId()});
								getServer().sendRemote(
										102,
										null,
										new Object[] { new int[] { 0, 0, 0 }, name, url, new boolean[] { isAuto, isLog }, logfile });
							}
						}
					}
					catch (SQLException e)
					{
						throw e;
					}

				}
			}
		}
		return null;
	}
}
