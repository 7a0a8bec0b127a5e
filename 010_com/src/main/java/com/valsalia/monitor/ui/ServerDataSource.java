/*
 * Gives column metadata and per-column values for the connection last passed to setServer.
 */
package com.valsalia.monitor.ui;

import com.dorlafen.msg.MessageConnection;

public interface ServerDataSource
{
	void setServer(MessageConnection session);
	String[] getColumnNames();
	int getItemCount();
	int getColumnWidth(int index);
	boolean canSelect(int rowIndex, int columnIndex);
	Object getRowValue(int index);
}
