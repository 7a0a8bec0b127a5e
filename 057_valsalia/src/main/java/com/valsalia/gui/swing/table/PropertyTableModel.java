package com.valsalia.gui.swing.table;

import javax.swing.table.DefaultTableModel;

/**
 * Rows of connection property names and their values.
 */
public class PropertyTableModel extends DefaultTableModel
{

	public PropertyTableModel()
	{
		super(new Object[][] {}, new String[] {"Property", "Value"});
	}

}
