package com.valsalia.swing.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows another table model's rows sorted by a column: a click on a column header sorts by it,
 * a second click reverses the order. Until then the rows keep the model's order.
 */
public class TableSorter extends AbstractTableModel {
  private final TableModel model;
  private Integer[] order;
  private int sortColumn = -1;
  private boolean ascending = true;

  public TableSorter(TableModel model) {
    this.model = model;
    model.addTableModelListener(e -> {
      order = null;
      fireTableChanged(new TableModelEvent(this));
    });
  }

  public void setTableHeader(final JTableHeader header) {
    header.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int column = header.columnAtPoint(e.getPoint());
        if (column >= 0) {
          sortBy(header.getTable().convertColumnIndexToModel(column));
        }
      }
    });
  }

  public void sortBy(int column) {
    ascending = column != sortColumn || !ascending;
    sortColumn = column;
    order = null;
    fireTableDataChanged();
  }

  private int modelRow(int row) {
    if (sortColumn < 0) {
      return row;
    }
    if (order == null || order.length != model.getRowCount()) {
      order = new Integer[model.getRowCount()];
      for (int i = 0; i < order.length; i++) {
        order[i] = Integer.valueOf(i);
      }
      Comparator<Integer> byValue = (a, b) -> compare(model.getValueAt(a, sortColumn), model.getValueAt(b, sortColumn));
      Arrays.sort(order, ascending ? byValue : byValue.reversed());
    }
    return order[row].intValue();
  }

  private static int compare(Object a, Object b) {
    if (a == null || b == null) {
      return a == b ? 0 : (a == null ? -1 : 1);
    }
    if (a instanceof Comparable && a.getClass().isInstance(b)) {
      return ((Comparable) a).compareTo(b);
    }
    return a.toString().compareTo(b.toString());
  }

  public int getRowCount() {
    return model.getRowCount();
  }

  public int getColumnCount() {
    return model.getColumnCount();
  }

  public String getColumnName(int column) {
    return model.getColumnName(column);
  }

  public Class getColumnClass(int column) {
    return model.getColumnClass(column);
  }

  public Object getValueAt(int row, int column) {
    return model.getValueAt(modelRow(row), column);
  }
}
