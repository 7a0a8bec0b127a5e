/*
 * Renders Table values in a JList as the default label plus a per-row icon: the table icon when
 * isEnabled() is true, the view icon otherwise.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.l.model.Table;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

public class TableViewCellRenderer extends DefaultListCellRenderer {
	final  ImageIcon tableIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/table.gif")); 
	final  ImageIcon  viewIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/view.gif"));
	public Component getListCellRendererComponent(JList  list,
		  Object value,int index, boolean isSelected, boolean cellHasFocus) {
			 
		// The superclass sets text and colours; every value must be a Table, or the cast below
		// throws ClassCastException.
		JLabel cmp = (JLabel)  super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus);
	       Table view = (Table)value;
	       if(view.isEnabled()){ 
	    	      cmp.setIcon(tableIcon);
	       }else{ 
	    	    cmp.setIcon(viewIcon);
	       }
	       return cmp;
	}
}
