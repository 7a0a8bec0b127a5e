/*
 * Table model that takes rows from an ItemSource and cells from a ServerDataSource. For each cell
 * it picks the connection at that row, points the data source at it, then reads the column's
 * value. Column names and widths come from the data source, and no cell is editable.
 */
package com.valsalia.monitor.ui;

import com.dorlafen.msg.MessageConnection;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ServerTableModel extends DefaultTableModel
{

	ItemSource itemSource = null;
	ServerDataSource dataSource = null;

	public ServerTableModel(ItemSource source,ServerDataSource dataSource)
	{
		itemSource = source;
		this.dataSource = dataSource;
	}
	@Override
	public int getRowCount()
	{
		if (itemSource == null || itemSource.getItems() == null)
			return 0;
		else
			return itemSource.getItems().size();
	}

	public int getColumnCount()
	{
		return dataSource.getColumnNames().length;
	}

	public String getColumnName(int column)
	{
		return dataSource.getColumnNames()[column];
	}
	public int getColumnWidth(int column)
	{
		return dataSource.getColumnWidth(column);
	}

	public int getItemCount()
	{
		return dataSource.getItemCount();
	}

	public boolean canSelect(int rowIndex, int columnIndex)
	{
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Vector itemList = itemSource.getItems();
		MessageConnection currentServer = null;
		// Vector methods lock on the vector itself, so holding that lock keeps the size check and
		// the element read together against concurrent changes.
		synchronized (itemList)
		{
			if (itemList.size() > rowIndex)
				currentServer = (MessageConnection) itemList.elementAt(rowIndex);
		}

		if (currentServer != null)
		{
			// The shared data source keeps one current connection, so setServer must come directly
			// before getRowValue.
			dataSource.setServer(currentServer);
			return dataSource.getRowValue(columnIndex);
		}
		else
			return "-1";
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}

}
