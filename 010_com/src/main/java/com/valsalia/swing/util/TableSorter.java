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
 * A view of a table model sorted by one column, which a click on the column's title picks; a
 * second click on the same title reverses the order.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
    private final TableModel model;
    private Integer[] rows = new Integer[0];
    private int sortColumn = -1;
    private boolean ascending = true;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reindex();
    }

    private void reindex() {
        rows = new Integer[model.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        if (sortColumn >= 0) {
            Comparator<Integer> c = (a, b) -> compare(model.getValueAt(a, sortColumn), model.getValueAt(b, sortColumn));
            Arrays.sort(rows, ascending ? c : c.reversed());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    public void sortByColumn(int column, boolean ascending) {
        this.sortColumn = column;
        this.ascending = ascending;
        reindex();
        fireTableDataChanged();
    }

    /** Makes a click on a title of HEADER sort by that column. */
    public void setTableHeader(final JTableHeader header) {
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int view = header.columnAtPoint(e.getPoint());
                if (view < 0) {
                    return;
                }
                int column = header.getTable().convertColumnIndexToModel(view);
                sortByColumn(column, column == sortColumn ? !ascending : true);
            }
        });
    }

    /** The row of the underlying model that row ROW of this view shows. */
    public int modelRow(int row) {
        return rows[row];
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        reindex();
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }

    @Override
    public int getRowCount() {
        return rows.length;
    }

    @Override
    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return model.getValueAt(rows[row], column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(rows[row], column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, rows[row], column);
    }
}
