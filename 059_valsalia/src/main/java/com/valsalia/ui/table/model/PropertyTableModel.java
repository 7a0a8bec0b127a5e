package com.valsalia.ui.table.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

/**
 * Connection properties as a two-column table of names and values; values are edited in place.
 */
public class PropertyTableModel extends AbstractTableModel {

    private final List names = new ArrayList();

    private final List values = new ArrayList();

    private boolean editable = true;

    public void clear() {
        names.clear();
        values.clear();
        fireTableDataChanged();
    }

    public void setProperties(String[] names, String[] values) {
        this.names.clear();
        this.values.clear();
        for (int i = 0; i < names.length; i++) {
            this.names.add(names[i]);
            this.values.add(values != null && i < values.length ? values[i] : "");
        }
        fireTableDataChanged();
    }

    public void loadProperties(Properties p) {
        names.clear();
        values.clear();
        for (Iterator i = p.stringPropertyNames().iterator(); i.hasNext();) {
            String name = (String) i.next();
            names.add(name);
            values.add(p.getProperty(name));
        }
        fireTableDataChanged();
    }

    /** The properties with a value. */
    public Properties getProperties() {
        Properties p = new Properties();
        for (int i = 0; i < names.size(); i++) {
            Object v = values.get(i);
            if (v != null && v.toString().length() > 0) p.setProperty(names.get(i).toString(), v.toString());
        }
        return p;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getRowCount() {
        return names.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return column == 0 ? "Property" : "Value";
    }

    public Object getValueAt(int row, int column) {
        return column == 0 ? names.get(row) : values.get(row);
    }

    public boolean isCellEditable(int row, int column) {
        return editable && column == 1;
    }

    public void setValueAt(Object value, int row, int column) {
        if (column == 1) {
            values.set(row, value);
            fireTableCellUpdated(row, column);
        }
    }
}
