package com.valsalia.swing.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows another model's rows sorted on one column; a click on a column header
 * sorts on it, a second click reverses the order.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
    private final TableModel model;
    private Integer[] order;
    private int sortColumn = -1;
    private boolean ascending = true;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reorder();
    }

    public void setTableHeader(final JTableHeader header) {
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int view = header.columnAtPoint(e.getPoint());
                if (view < 0)
                    return;
                int column = header.getTable().convertColumnIndexToModel(view);
                ascending = column == sortColumn ? !ascending : true;
                sortColumn = column;
                reorder();
                fireTableDataChanged();
            }
        });
    }

    private void reorder() {
        order = new Integer[model.getRowCount()];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
        if (sortColumn < 0)
            return;
        Comparator<Integer> byColumn = (a, b) -> {
            Object x = model.getValueAt(a, sortColumn), y = model.getValueAt(b, sortColumn);
            if (x == null || y == null)
                return x == null ? (y == null ? 0 : -1) : 1;
            if (x instanceof Comparable && x.getClass() == y.getClass())
                return ((Comparable) x).compareTo(y);
            return x.toString().compareTo(y.toString());
        };
        Arrays.sort(order, ascending ? byColumn : byColumn.reversed());
    }

    public int getRowCount() {
        return order.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(order[row], column);
    }

    public void tableChanged(TableModelEvent e) {
        reorder();
        fireTableDataChanged();
    }
}
