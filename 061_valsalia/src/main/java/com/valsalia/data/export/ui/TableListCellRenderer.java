/*
 * Renders each list cell as the default label text with an icon: the table image when the Table
 * value reports isTable, and the view image otherwise. Both icons are loaded from classpath
 * resources once per renderer instance.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.meta.Table;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

public class TableListCellRenderer extends javax.swing.DefaultListCellRenderer {
	final ImageIcon tableIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/table.gif"));
	final ImageIcon viewIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/view.gif"));

	public Component getListCellRendererComponent(JList list, Object value, // value
																			// to
																			// display
			int index, // cell index
			boolean isSelected, // is the cell selected
			boolean cellHasFocus) // the list and the cell have the focus
	{
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Every value must be a Table; any other type fails this cast.
		Table table = (Table) value;
		if (table.isTable()) {
			label.setIcon(tableIcon);
		} else {
			label.setIcon(viewIcon);
		}
		return label;
	}
}
