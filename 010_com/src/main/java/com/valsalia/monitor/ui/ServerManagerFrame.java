/*
 * Keeps a list model of server names in step with a ServiceHost and lets the UI add, edit, start,
 * stop and delete servers. Host events arrive at dispatch, which either runs a control code or
 * updates the list. On an add or remove it then notifies registered ServiceListeners with type 1
 * or 2. The add and edit methods validate input and return a user message, or null on success.
 * Valid requests go to the host through sendRequest when it is remotely connected, and through
 * direct local calls otherwise. Subclasses supply the JList, the action button and the selection
 * handler.
 */
package com.valsalia.monitor.ui;

import com.dorlafen.msg.Event;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.Profile;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.server.ServiceListener;
import com.dorlafen.msg.server.ServiceListenerRegistry;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.sql.admin.ConnectionFrame;

import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

public abstract class ServerManagerFrame extends ServerWindow implements MessageListener,ServiceListenerRegistry
{
	/**
	 * New names are inserted at the host's indexOfService position, and getSelectedServer reads
	 * the host handler at the selected list index, so the two orders are expected to line up.
	 */
	protected DefaultListModel serverList = new DefaultListModel();
	/** Made on the first listener: the frame's own window registers with it while its superclass is built, before field initializers run. */
	Vector listeners;

	protected abstract JList getServerJList();
	protected abstract JButton getActionButton();
	protected abstract void onSelectionChanged(ListSelectionEvent e);

	public ServerManagerFrame(ServiceHost sh)
	{
		super(sh);
	}
	protected void onClose(WindowEvent evt)
	{
		// Runs after unregister in the base close sequence and detaches the host's config
		// listener.
		getServerManager().clearConfigListener();
	}

	/**
	 * 接收响应
	 *
	 * @param aEvents
	 *            如果为需要从服务器得到的事件，则为负数；正数则为服务器发出的事件。
	 * @param oContext
	 *            根据需要指定是某个Event
	 */
	public void dispatch( int aEvents, Event oContext ) throws SQLException 
	{
		// Negative codes refresh, stop or start the given server. Codes 100 and 101 only re-run
		// the selection handler with a null event, so subclasses must accept null there.
		switch( aEvents )
		{
			case -103:
			{
				getServerManager().refreshService( (Server) oContext );
				break;
			}
			case -101:
			{
				((Server) oContext).stop();
				break;
			}
			case -100:
			{
				((Server) oContext).start();
				break;
			}
			case 100:
			{
				onSelectionChanged( null );
				break;
			}
			case 101:
			{
				onSelectionChanged( null );
				break;
			}
			case 102:
			{
				Server hm = (Server) oContext;
				// A name already in the list is ignored, so a repeated add event neither inserts
				// twice nor notifies listeners again.
				if( serverList.indexOf( hm.getName() ) < 0 )
				{
					// Example: if the list holds A and C and indexOfService returns 1 for the new
					// name, the list becomes A, new, C.
					int index = getServerManager().indexOfService( hm.getName() );
					serverList.add( index, hm.getName() );
					fireServerEvent( 1,hm );
				}
				break;
			}
			case 103:
			{
				Server hm = (Server) oContext;
				serverList.removeElement( hm.getName() );

				// Closes at most one pending ConnectionFrame whose connection is the removed
				// server, and listeners are told of the removal even if no frame matched.
				for( int i = 0; i < getServerManager().getPendingListeners().size(); i++ )
				{
					if( getServerManager().getPendingListeners().elementAt( i ) instanceof ConnectionFrame )
					{
						if( ( (ConnectionFrame) getServerManager().getPendingListeners().elementAt( i ) ).getConnection() == hm )
						{
							( (ConnectionFrame) getServerManager().getPendingListeners().elementAt( i ) ).closeWindow();
							break;
						}
					}
				}
				fireServerEvent( 2, hm);
			}
		}
	}
	private void fireServerEvent( int type, Profile hm )
	{
		for (int i = 0; listeners != null && i < listeners.size(); i++)
			((ServiceListener) listeners.elementAt(i)).serverChanged(type, hm) ;
	}
	public void removeCacheListener( ServiceListener l)
	{
		if (listeners != null)
			listeners.removeElement(l);
	}
	public void addCacheListener( ServiceListener l)
	{
		if (listeners == null)
			listeners = new Vector();
		// Duplicates are not checked, so a listener added twice gets each event twice.
		listeners.addElement(l);
	}

	/**
	 * Resolves the key to a profile, then finds the server by that profile's URL; if either lookup
	 * fails it throws. An already active server is left alone, and the button label changes only
	 * when this server is the selected one.
	 */
	public void startServer( String connectionKey ) throws SQLException
	{
		Profile hm = getServerManager().lookupHandler( connectionKey );
		if( hm == null )
			throw new SQLException( "Failed to find server " + connectionKey );
		Server server = (Server) getServerManager().lookupHandlerByName( hm.getUrl() );
		if( server == null )
			throw new SQLException( "Failed to find a server with url " + hm.getUrl() );
		if( !server.isActive() )
		{
			server.start();
			if( getSelectedServer() == server )
			{
				JButton btnAction = getActionButton();
				if( btnAction != null )
					btnAction.setText( "Stop Server" );
			}
		}
	}

	/**
	 * Mirrors startServer: only an active server is stopped, and the selected server's button then
	 * reads Start Server.
	 */
	public void stopServer( String connectionKey ) throws SQLException
	{
		Profile hm = getServerManager().lookupHandler( connectionKey );
		if( hm == null )
			throw new SQLException( "Failed to find server " + connectionKey );
		Server server = (Server) getServerManager().lookupHandlerByName( hm.getUrl() );
		if( server == null )
			throw new SQLException( "Failed to find a server with url " + hm.getUrl() );
		if( server.isActive() )
		{
			server.stop();
			if( getSelectedServer() == server )
			{
				JButton btnAction = getActionButton();
				if( btnAction != null )
					btnAction.setText( "Start Server" );
			}
		}
	}

	/**
	 * Unknown keys return quietly, and any SQLException is dropped. When remote it sends code 103
	 * with the server's id; locally it calls refreshService, the same call dispatch makes for
	 * -103.
	 */
	public void deleteServer( String connectionKey )
	{
		Server hm = (Server) getServerManager().lookupHandler( connectionKey );
		if( hm == null )
			return;
		try
		{
			if( getServerManager().isRemoteConnected() )
				getServerManager().sendRequest( 103, new int[] { hm.getId2() } );
			else
				getServerManager().refreshService( hm );
		}
		catch( SQLException ex )
		{
			// ignored
		}
	}

	/**
	 * Any exception here, such as a bad index or a failed cast, yields null, as do a missing list
	 * or no selection, so callers only need a null check.
	 */
	protected Server getSelectedServer()
	{
		try
		{
			JList jl = getServerJList();
			if( jl == null )
				return null;
			int selectIndex = jl.getSelectedIndex();
			if( selectIndex < 0 )
				return null;
			return (Server) getServerManager().getHandler( selectIndex );
		}
		catch( Exception ex )
		{
			return null;
		}
	}

	protected void toggleSelectedServer()
	{
		try
		{
			Server hm = getSelectedServer();
			if( hm == null )
				return;
			getServerManager().applyServiceState( hm, hm.isActive() );
		}
		catch( Exception ex )
		{
			printError( ex );
		}
	}

	/**
	 * Sends the same request as deleteServer, but for the selected server, and shows any failure
	 * in an error dialog.
	 */
	protected void deleteSelectedServer()
	{
		Server hm = getSelectedServer();
		if( hm == null )
			return;
		try
		{
			if( getServerManager().isRemoteConnected() )
				getServerManager().sendRequest( 103, new int[] { hm.getId2() } );
			else
				getServerManager().refreshService( hm );
		}
		catch( SQLException ex )
		{
			JOptionPane.showMessageDialog( this, (Object) ex, "ERROR", JOptionPane.ERROR_MESSAGE );
		}
	}

	/**
	 * Checks run in order, and the first failure returns its message in English, or Chinese when
	 * isZH is set. The order is: name and URL present, no '_' or '=' in the name, a log name when
	 * logging, a creatable and writable log file, an unused name, then an unused URL.
	 */
	public String addServer( String name, String url, boolean autoStart, boolean log, String logName, boolean isZH ) throws Exception
	{
		if( ( name == null ) || ( url == null ) || ( name.length() == 0 ) || ( url.length() == 0 ) )
		{
			if( isZH )
				return "请输入单位名称和监控地址！";
			else
				return " Please input a server name and url info";
		}
		// Example: the name a_b or x=1 falls to the final else branch and gets the
		// illegal-character message.
		if( (name.indexOf( "_" ) < 0) && name.indexOf("=")<0)
		{
			if( log && ((logName == null) || (logName.length() == 0)) )
			{
				if( isZH )
					return "请输入日志文件名！";
				else
					return "Please input the log file name if you select to log Message !";
			}
			if( log )
			{
				// The log file is created here even if a later check then rejects the server.
				File logFile = new File( logName );
				try
				{
					if( !logFile.exists() )
						logFile.createNewFile();
					if( !logFile.canWrite() )
					{
						if( !isZH )
							return " Cannot write this file,please check this filename you input ";
						else
							return logName + "文件不可写";
					}
				}
				catch( Exception ex )
				{
					if( isZH )
						return logName + "文件无法创建";
					else
						return " Cannot create file " + logName;
				}
			}

			// already exists a server with the same name
			if( getServerManager().lookupHandler( name ) != null )
			{
				if( isZH )
					return name + "已经存在，请换名或者删除旧的！";
				else
					return name + " exists. Please input a new name or delete it first !";
			}
			else
			{
				Profile check = getServerManager().lookupHandlerByName( url );
				if( check != null )
				{
					if( isZH )
						return url + " 已经存在！";
					else
						return url + " exists in this server configs!";

				}
				else
				{
					try
					{
						// The remote form packs three zero ints, the name, the URL, both flags and
						// the log name into one Object array; the local call takes the same values
						// as separate arguments.
						if( getServerManager().isRemoteConnected() )
							getServerManager().sendRequestWith( 102, null,
															   new Object[] { new int[]
																			   {
																			   0, 0, 0}, name, url, new boolean[] {autoStart, log}, logName});
						else
							getServerManager().createService( 0, 0,0, name, url, autoStart, log, logName );
					}
					catch( SQLException ex )
					{
						throw ex;
					}
				}
			}
		}
		else
		{
			if( isZH )
				return "单位名称不可含非法字符(_、=等）！";
			else
				return "Please input a server name which do not contain '_' or '=' chacractor";

		}
		return null;
	}

	/**
	 * Validates like addServer, but a name or URL already held by oldServer itself is accepted. If
	 * the URL still belongs to oldServer the server is updated in place; otherwise it is removed
	 * and a new one is created.
	 */
	public String updateServer( Server oldServer, String name, String url, boolean autoStart, boolean log, String logName, boolean isZH ) throws Exception
	{
		if( ( name == null ) || ( url == null ) || ( name.length() == 0 ) || ( url.length() == 0 ) )
		{
			if( isZH )
				return "请输入单位名称和监控地址！";
			else
				return " Please input a server name and url info";
		}
		if( (name.indexOf( "_" ) < 0)  && name.indexOf("=")<0)
		{
			if( log && ((logName == null) || (logName.length() == 0)) )
			{
				if( isZH )
					return "请输入日志文件名！";
				else
					return "Please input the log file name if you select to log Message !";
			}
			if( log )
			{
				File logFile = new File( logName );
				try
				{
					if( !logFile.exists() )
						logFile.createNewFile();
					if( !logFile.canWrite() )
					{
						if( !isZH )
							return " Cannot write this file,please check this filename you input ";
						else
							return logName + "文件不可写";
					}
				}
				catch( Exception ex )
				{
					if( isZH )
						return logName + "文件无法创建";
					else
						return " Cannot create file " + logName;
				}
			}

			// A name held by oldServer passes, so keeping the current name while changing other
			// fields is allowed.
			if( getServerManager().lookupHandler( name ) == null || getServerManager().lookupHandler( name ) == oldServer )
			{
				Profile check = getServerManager().lookupHandlerByName( url );
				if( check == null || check == oldServer )
				{
					try
					{
						// Example: the same URL with a new name takes the update path; a new URL
						// takes remove-then-create, with the same zero ids addServer uses.
						if( getServerManager().lookupHandlerByName( url ) == oldServer )
						{
							if( getServerManager().isRemoteConnected() )
							{
								getServerManager().sendRequestWith( 104, null,
																   new Object[] { new int[]
																				   {
																				  oldServer.getId2(),0,0 }, name, url, new boolean[] {autoStart, log}, logName});
							}
							else
							{
								String originalName = oldServer.getName();
								getServerManager().updateService( oldServer, name, url, autoStart, log, logName );
								// The list model is adjusted here only when a local update changed
								// the name.
								if( !originalName.equals( oldServer.getName() ) )
								{
									int oldPos = serverList.indexOf( originalName );
									int newPos = getServerManager().indexOfService( oldServer.getName() );
									// Example: in A, B, C with oldPos 1 and newPos 2, removing
									// index 1 leaves A, C and inserting at 2 puts the new name
									// last; equal positions just replace the entry.
									if( oldPos == newPos )
										serverList.set( newPos, oldServer.getName() );
									else
									{
										serverList.remove( oldPos );
										serverList.add( newPos, oldServer.getName() );
									}
								}
							}
						}
						else
						{
							if( getServerManager().isRemoteConnected() )
							{
								getServerManager().sendRequest( 103, new int[] { oldServer.getId2()});
								getServerManager().sendRequestWith( 102, null,
																   new Object[] { new int[]
																				   {
																				  0,0, 0 }, name, url, new boolean[] {autoStart, log}, logName});
							}
							else
							{
								// Refreshing first, as local deletion does, clears the old entry
								// before a new one with the same name or URL is created.
								getServerManager().refreshService( oldServer );
								getServerManager().createService( 0,0 , 0, name, url, autoStart, log, logName );
							}
						}
					}
					catch( SQLException ex )
					{
						throw ex;
					}
				}
				else
				{
					if( isZH )
						return url + " 已经存在！";
					else
						return url + " exists in this server configs!";

				}
			}
			else
			{
				if( isZH )
					return name + "已经存在，请换名或者删除旧的！";
				else
					return name + " exists. Please input a new name or delete it first !";

			}
		}
		else
		{
			if( isZH )
				return "单位名称不可含非法字符(_、=等）！";
			else
				return "Please input a server name which do not contain '_' or '=' chacractor";

		}
		return null;
	}
}
