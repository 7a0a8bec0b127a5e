/*
 * Presents another table model with its rows reordered by the values in one column. The
 * constructors record the source, column and optional comparator, then build an array that maps
 * each displayed row to a source row. Every cell read, write and editability query goes through
 * that array, while column names, counts and classes come straight from the source.
 */
package com.valsalia.swing;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class SortedTableModel extends DefaultTableModel {
  private TableModel source = null;
  private int sortColumn = -1;
  private Comparator comparator = null;
  private class SortKey{
    Object value;
    int row;
    SortKey(Object value, int row){
      this.value=value;
      this.row = row;
    }
  }
  /**
   * Built only by the constructors, so it holds the row order and row count the source had at
   * construction.
   */
  int[] sortedRows = null;
  private void rebuildIndex(){
    sortedRows=new int[source.getRowCount()];
    SortKey[] keys = new SortKey[source.getRowCount()];
    for (int i = 0; i < source.getRowCount(); i++) {
      keys[i] = new SortKey(source.getValueAt( i, sortColumn), i);
    }
    // Without a comparator, the column values must be Comparable and comparable with each other.
    // For values c, a, b in source rows 0 to 2, the sorted keys are a(1), b(2), c(0), giving
    // sortedRows {1, 2, 0}.
    if (comparator==null){
      Arrays.sort(keys, new Comparator() {
        public int compare(Object a, Object b) {
          return ((Comparable) ((SortKey) a).value).compareTo(((SortKey) b).value);
        }
      });
    }
    else{
      // The comparator is given the cell values. Arrays.sort on objects is
      // stable, so equal values keep source order.
      Arrays.sort(keys, new Comparator() {
        public int compare(Object a, Object b) {
          return comparator.compare(((SortKey) a).value, ((SortKey) b).value);
        }
      });
    }
    for (int i = 0; i < sortedRows.length; i++) {
      sortedRows[i] = keys[i].row;
    }
  }
  public SortedTableModel(TableModel source, int sortColumn) {
    this.source=source;
    this.sortColumn = sortColumn;
    rebuildIndex();
  }
  public SortedTableModel(TableModel source, int sortColumn, Comparator comp) {
    this.source=source;
    this.sortColumn = sortColumn;
    this.comparator = comp;
    rebuildIndex();
  }
  public int getRowCount() {
    // source is still null while the superclass constructor runs, because fields are assigned
    // after super(). For any call made then, the check returns 0.
    return source == null ? 0 : source.getRowCount();
  }

  public int getColumnCount() {
    return source.getColumnCount();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    return source.getValueAt(toSourceRow(rowIndex), columnIndex);
  }
  public String getColumnName(int column) {
    return source.getColumnName(column);
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return source.isCellEditable(toSourceRow(rowIndex), columnIndex);
  }

  public Class getColumnClass(int columnIndex) {
    return source.getColumnClass(columnIndex);
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    source.setValueAt(aValue, toSourceRow(rowIndex), columnIndex);
  }
  // Maps a sorted row index to the row index in the source model.
  private int toSourceRow(int rowIndex){
    return sortedRows[rowIndex];
  }
}
