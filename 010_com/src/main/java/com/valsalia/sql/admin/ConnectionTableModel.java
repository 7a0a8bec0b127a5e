/*
 * Column descriptor and connection factory for the monitor's connection table, adding column
 * names, count, widths and per-column values to the URL parsing and logging it inherits. Names,
 * count and widths come from static members of AbstractConnection. createConnection picks a remote
 * binder or a local Server depending on whether the parsed context names a remote host.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.MessageContext;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.server.RmiServerBinder;

import java.sql.SQLException;

public class ConnectionTableModel extends AbstractServerMonitor{
	public ConnectionTableModel(){}

	/** getColumnNames ************************************************************
	 *
	 *  Get the column titles
	 *
	 *****************************************************************************/
	@Override
	public String[] getColumnNames() {
		return AbstractConnection.infoLabels;
	}

	/** getColumnCount ************************************************************
	 *
	 *  Get the number of columns
	 *
	 *****************************************************************************/
	@Override
	public int getColumnCount() {
		return AbstractConnection.getDefaultHoldability();
	}

	/** getColumnWidth ************************************************************
	 *
	 *  Get the display width of a column
	 *
	 *****************************************************************************/
	@Override
	public int getColumnWidth(int col) {
		return AbstractConnection.mapToSqlType(col);
	}

	/** getValueAt ****************************************************************
	 *
	 *  Get a connection's value for a column
	 *
	 *****************************************************************************/
	@Override
	public Object getValueAt(MessageConnection connection,int col){
		// Columns 0 to 6 map to description, status, start date, id2, thread id, host label and
		// port.
		switch(col){
			case 0:
				return connection.describe();
			case 1:
				// A status failure is shown as " error " in the cell instead of being thrown to
				// the table.
				try {
					return connection.getStatus();
				} catch (SQLException e) {
					return " error ";
				}
			case 2:
				return connection.getStartDate().toString();
			case 3:
				return new Integer(connection.getId2());
			case 4:
				return new Integer(connection.getThreadId());
			case 5:
				return connection.getHostLabel();
			// A null port breaks out and yields an empty string, as does any column outside 0 to
			// 6.
			case 6:
				if( connection.getPort() != null ) {
					return new Integer(connection.getPort());
				}
				break;
		}
		return "";
	}

	@Override
	public Server createConnection(ServiceHost sm, int connId,int paraCount,int maxRow,
									 MessageContext info,MessageListener service,
									 String url,boolean readOnly,boolean create,String timeZoneName) throws SQLException {
		Server connection;
		// A remote host in the parsed context selects the binder, which also gets the ServiceHost;
		// all other arguments pass through unchanged.
		if( info.remoteHost != null) {
			connection=new RmiServerBinder(sm, connId,paraCount,maxRow,info,service,url,readOnly,create,timeZoneName);
		}else {
			connection=new Server(connId,paraCount,maxRow,info,service,url,readOnly,create,timeZoneName);
		}
		return connection;
	}
}
