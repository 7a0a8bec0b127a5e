package com.valsalia.data.export.ui.property.table;

import java.util.Properties;
import javax.swing.table.AbstractTableModel;

/**
 * The connection properties of the connection panel: a name column and an editable value column.
 */
public class PropertyTableModel extends AbstractTableModel {

    private static final Examples examples = new Examples();

    private String[] keys = new String[0];
    private String[] values = new String[0];

    public static Examples getExamples() {
        return examples;
    }

    public void setKeys(String[] keys) {
        setKeysAndValues(keys, new String[keys.length]);
    }

    public void setKeysAndValues(String[] keys, String[] values) {
        this.keys = keys.clone();
        this.values = new String[keys.length];
        System.arraycopy(values, 0, this.values, 0, Math.min(values.length, keys.length));
        fireTableDataChanged();
    }

    /**
     * The properties that have a value.
     */
    public Properties getProperties() {
        Properties properties = new Properties();
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null && values[i].length() > 0) {
                properties.setProperty(keys[i], values[i]);
            }
        }
        return properties;
    }

    public int getRowCount() {
        return keys.length;
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return column == 0 ? "Property" : "Value";
    }

    public Object getValueAt(int row, int column) {
        return column == 0 ? keys[row] : values[row];
    }

    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    public void setValueAt(Object value, int row, int column) {
        values[row] = value == null ? null : value.toString();
        fireTableCellUpdated(row, column);
    }

    /**
     * The URLs shown when a side's URL is left blank: the text source's and the DB2 target's.
     */
    public static class Examples {

        public String getUrlExample() {
            return "jdbc:text:/<folder of the text files>";
        }

        public String getPropertiesExample() {
            return "jdbc:db2://<host>:50000/<database>";
        }
    }
}
