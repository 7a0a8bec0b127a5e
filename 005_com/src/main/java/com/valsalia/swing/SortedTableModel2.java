/*
 * Presents a wrapped TableModel with its rows reordered by one or more sort keys. Each view row
 * index is translated to a model row before a cell is read, written or checked for editability.
 * The view-to-model order is an array of row entries that is built and sorted only when first
 * needed. clearRows discards it and its inverse whenever the keys or the data change, and the next
 * access rebuilds them. Clicks on an attached header add, cycle or replace sort keys, and a
 * wrapping header renderer draws a shrinking arrow for each key. A model listener forwards change
 * events, translating or widening them as the current sorting requires.
 */
package com.valsalia.swing;

import com.dorlafen.global.ObjectList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** 
 * This class is the <code>TableModel</code> wrapper that provides sorting to column of data. 
 * It reorders the rows of the table based on data in the columns clicked on by the user.
 * A column is compared with the <code>Comparator</code> registered for its column class; otherwise
 * columns of a <code>Comparable</code> class are sorted in natural order and all others by their
 * string values.
 * 
 * @see JTable
 */
public class SortedTableModel2 extends AbstractTableModel {
	protected TableModel model;
	
    public static final int DESCENDING = -1;
    public static final int UNSORTED  = 0;
    public static final int ASCENDING  = 1;
	/**
	 * Sentinel returned by findSortKey for a column with no key. Its direction equals UNSORTED, so
	 * getSortDirection needs no null check, and callers compare against it by identity.
	 */
	private static SortKey NO_SORT_KEY = new SortKey(-1, 0);
	
	/**
	 * Casts the first value to Comparable, so getComparator only picks it for columns whose class
	 * is assignable to Comparable.
	 */
	public static final Comparator NATURAL_ORDER = new Comparator() {
		public int compare(Object object1, Object object2) {
			return ((Comparable)object1).compareTo(object2);
		}
	};
	
    public static final Comparator STRING_ORDER = new Comparator() {
		public int compare(Object object1, Object object2) {
			return object1.toString().compareTo(object2.toString());
		}
	};

    /**
     * Entries in view order, each holding its model row; null means stale, and buildRows rebuilds
     * it on next use.
     */
    private RowEntry[] rows;
	/**
	 * Inverse of rows: indexed by model row, it gives the view row. It is built only by
	 * getModelToView.
	 */
	private int[] modelToView;
   
    private JTableHeader header;
    private MouseListener headerListener;
    private TableModelListener modelListener;
    /**
     * Comparators keyed by the exact column class; they are consulted before the natural-order and
     * string fallbacks.
     */
    private Hashtable comparators = new Hashtable();
    /**
     * Sort keys in priority order: the first in the list is the primary key, and later ones only
     * break ties.
     */
    private ObjectList sortKeys = new ObjectList();

	public SortedTableModel2() {
		headerListener = new HeaderClickListener();
		modelListener = new ModelChangeListener();
	}
		
	public SortedTableModel2(TableModel tableModel) {
		this();
		setModel(tableModel);
	}
			
	public SortedTableModel2(TableModel model, JTableHeader tableHeader) {
		this();
		setTableHeader(tableHeader);
		setModel(model);
	}

    private void clearRows() {
        rows = null;
        modelToView = null;
    }

    public TableModel getModel() {
        return model;
    }

    /**
     * Moves the listener from the old model to the new one so the old model's events stop arriving
     * here. It then drops the cached order and fires a structure change, since the column count
     * and names may differ; existing sort keys are kept.
     */
    public void setModel(TableModel model) {
        if (this.model != null){
            this.model.removeTableModelListener(modelListener);
        }
        this.model = model;
        if (this.model != null) {
            this.model.addTableModelListener(modelListener);
        }
        clearRows();
        fireTableStructureChanged();
    }

    public JTableHeader getTableHeader() {
        return header;
    }

    public void setTableHeader(JTableHeader tableHeader) {
        // Restores the header's original renderer before detaching, so a header attached again
        // later is not wrapped twice.
        if (this.header != null) {
            this.header.removeMouseListener(headerListener);
            TableCellRenderer defaultRenderer = this.header.getDefaultRenderer();
            if (defaultRenderer instanceof SortHeaderRenderer){
            	this.header.setDefaultRenderer(((SortHeaderRenderer)defaultRenderer).delegate );
            }
        }
        this.header = tableHeader;
        
        if (this.header != null) {
            this.header.addMouseListener(headerListener);
            this.header.setDefaultRenderer(
                new SortHeaderRenderer(this.header.getDefaultRenderer()));
        }
    }
    
    public boolean isSorting() {
		return sortKeys.size() != 0;
    }
    
    private SortKey findSortKey(int column) {
	    for (int i = 0; i < sortKeys.size(); i++) {
	        SortKey sortKey = (SortKey)sortKeys.get(i);
	        if (sortKey.column == column)
				return sortKey;
	    }
	    return NO_SORT_KEY;
	}
    
    public int getSortDirection(int column) {
        return findSortKey(column).direction;
    }

	/**
	 * Drops the cached order so the next row access resorts, notifies listeners, and repaints the
	 * header so the arrows match the new keys.
	 */
	private void refresh() {
	    clearRows();
	    fireTableDataChanged();
	    if (header != null) {
            header.repaint();
        }
	}
	
    public void setSortDirection(int column, int direction) {
		SortKey sortKey = findSortKey(column);
		// Removing and then appending moves the column to the end of the key list, so changing a
		// key's direction also lowers its priority. For example, keys [A, B] become [B, A] after
		// setting A again.
		if (sortKey != NO_SORT_KEY){
            sortKeys.remove(sortKey);
        }
		if (direction != UNSORTED){
            sortKeys.add(new SortKey(column, direction));
        }
		refresh();
    }
    
    protected Icon getSortIcon(int column, int maxSize) {
		SortKey sortKey = findSortKey(column);
		if (sortKey == NO_SORT_KEY){
            return null;
        }
		// The key's position in the list becomes the icon level, so secondary keys draw smaller
		// arrows.
		return new SortIcon(sortKey.direction == DESCENDING,
				    maxSize,
				    sortKeys.indexOf(sortKey));
	}

    private void clearSortKeys() {
        sortKeys.clear();
        refresh();
    }
    
    public void setComparator(Class type, Comparator c) {
        if (c == null) {
            comparators.remove(type);
        } else {
            comparators.put(type, c);
        }
    }

    /**
     * A comparator registered for the column's class wins; otherwise Comparable classes use
     * natural order and all others compare toString values. For example, an Integer column with
     * nothing registered sorts 9 before 10, whereas string order would put "10" first.
     */
    protected Comparator getComparator(int column) {
        Class columnType = model.getColumnClass(column);
        Comparator comparator = (Comparator)comparators.get(columnType);
        if (comparator != null) {
		    return comparator;
		}
		if (Comparable.class.isAssignableFrom(columnType)){
			return NATURAL_ORDER;
		}
		return STRING_ORDER;
    }

    /**
     * Creates one entry per model row in model order and sorts them only when keys exist, so with
     * no keys the mapping is the identity. Arrays.sort on objects is stable, so rows that tie on
     * every key keep their model order.
     */
    private RowEntry[] buildRows() {
        if (rows == null) {
            int rowCount = model.getRowCount();
            rows = new RowEntry[rowCount];
            for (int i = 0; i < rowCount; i++)
				rows[i] = new RowEntry(i);
			if (isSorting()) {
			    Arrays.sort(rows);
			}
        }
        return rows;
    }

    public int getModelRow(int viewRow){
        return buildRows()[viewRow].row;
    }

	/**
	 * Inverts the view mapping: if rows hold model rows [2, 0, 1], the result is [1, 2, 0],
	 * meaning model row 2 is shown at view row 0.
	 */
	private int[] getModelToView() {
		if (modelToView == null) {
			int n = buildRows().length;
			modelToView = new int[n];
			for (int i = 0; i < n; i++){
				modelToView[getModelRow(i)] = i;
			}
		}
		return modelToView;
	}
   
	public int getRowCount(){
        return (model == null) ? 0 : model.getRowCount();
    }  

    public int getColumnCount() {
        return (model == null) ? 0 : model.getColumnCount();
    }  
    
    public String getColumnName(int column){
        return model.getColumnName(column);
    }
   
	public Class getColumnClass(int column) {
	    return model.getColumnClass(column);
	}
	
    /**
     * Only the row is mapped; columns are never reordered here, so the column index passes through
     * unchanged.
     */
    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(getModelRow(row), column);
    }  
    
    public Object getValueAt(int row, int column) {
        return model.getValueAt(getModelRow(row), column);
    }  
	
    public void setValueAt(Object aValue, int row, int column) {
        model.setValueAt(aValue, getModelRow(row), column);
    }
    
	private static class SortKey {
        private int column;
        private int direction;

        public SortKey(int column, int direction) {
            this.column = column;
            this.direction = direction;
        }
    }
    
    private class RowEntry implements Comparable {
		private int row;
	    
		public RowEntry(int index) {
		    row = index;
	    }
	    
	    /**
	     * Compares two model rows key by key in priority order and returns at the first key where
	     * they differ. Null ranks below any value before the direction is applied, so a descending
	     * key puts nulls last.
	     */
	    public int compareTo(Object o) {
	 		int row1 = row;
	 		int row2 = ((RowEntry)o).row;
	 		Object[] sortingCriteria_ = sortKeys.toArray();
	 		for (int i = 0; i < sortingCriteria_.length; i++) {
	 		    SortKey sortKey = (SortKey)sortingCriteria_[i];
	 		    int column = sortKey.column;
	 		    Object o1 = model.getValueAt(row1, column);
	 		    Object o2 = model.getValueAt(row2, column);

				int comparison = 0;
				// Define null less than everything.
			    if (o1 == null && o2 == null) {
			        comparison = 0;
			    } else if (o1 == null) {
		            comparison = -1;
		    	} else if (o2 == null) {
		            comparison = 1;
		    	} else {
		            comparison = getComparator(column).compare(o1, o2);
		        }
		
		        if (comparison != 0){
		            return sortKey.direction == DESCENDING ? -comparison : comparison;
		        }
		    }
		    return 0;
	    }
    }
    
    private class ModelChangeListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            // With no keys the view order equals the model order, so the event is forwarded
            // unchanged once the cache is dropped.
            if (!isSorting()) {
                clearRows();
                fireTableChanged(e);
                return;
            }

            // A header-row event signals a structure change; columns may no longer mean the same,
            // so all keys are dropped.
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                clearSortKeys();
                fireTableChanged(e);
                return;
            }

            int column = e.getColumn();
            // A change to one cell in a column that is not a sort key cannot move its row. The
            // event is therefore translated to that row's view index rather than refreshing
            // everything. This path is taken only when the inverse mapping already exists.
            if (e.getFirstRow() == e.getLastRow() &&
                column != TableModelEvent.ALL_COLUMNS &&
                getSortDirection(column) == UNSORTED &&
                modelToView != null) {
                int viewIndex = getModelToView()[e.getFirstRow()];
                fireTableChanged(new TableModelEvent(SortedTableModel2.this,
                    viewIndex, viewIndex,
                    column, e.getType()));
                return;
            }

            // Any other change may reorder rows, so the order is rebuilt and listeners are told
            // all data changed.
            clearRows();
            fireTableDataChanged();
        }
    }

    private class HeaderClickListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
			JTableHeader header = (JTableHeader)e.getSource();
			TableColumnModel tableColumnModel = header.getColumnModel();
			// getColumnIndexAtX gives -1 for a click beyond the last column. Otherwise the view
			// column is converted to its model index, because keys are stored by model column.
			int tableColumn = tableColumnModel.getColumnIndexAtX(e.getX());
			int column = tableColumn == -1 ? -1 : tableColumnModel.getColumn(tableColumn).getModelIndex();

			if (column != -1) {
				// The direction is read before the keys are cleared, so a plain click continues
				// this column's own cycle.
				int direction = getSortDirection(column);
				// Without Ctrl, other keys are removed and the table sorts by this column alone;
				// with Ctrl the column is added or cycled as an extra key.
				if (!e.isControlDown()) {
					clearSortKeys();
				}
				// Cycle the sorting states through {UNSORTED, ASCENDING, DESCENDING} or 
				// {UNSORTED, DESCENDING, ASCENDING} depending on whether shift is pressed.
				direction = (direction + (e.isShiftDown() ? -1 : 1) + 4) % 3 - 1;
				// The +4 keeps the left operand positive so % never yields a negative. For
				// example, a column at UNSORTED goes to (0+1+4)%3-1 = 1, then to (1+1+4)%3-1 = -1,
				// then back to 0; with Shift, 0 goes to (0-1+4)%3-1 = -1. Reaching UNSORTED
				// removes the key.
				setSortDirection(column, direction);
			}
        }
    }

    private class SortHeaderRenderer implements TableCellRenderer {
		private TableCellRenderer delegate;
	
		public SortHeaderRenderer(TableCellRenderer tableCellRenderer) {
		    delegate = tableCellRenderer;
		}
	
		public Component getTableCellRendererComponent(JTable table,
			    Object value,
			    boolean isSelected,
			    boolean hasFocus,
			    int row, int column) {
		    Component c = delegate.getTableCellRendererComponent(table, value,
			    						 isSelected, hasFocus,
			    						 row, column);
		    // Only label components get the icon. The text is placed left of it and the icon size
		    // follows the label's font size.
		    if (c instanceof JLabel) {
					JLabel label = (JLabel)c;
					label.setHorizontalTextPosition(JLabel.LEFT);
					// The header passes a view column while keys are stored by model column;
					// without this conversion, moved columns would show another column's arrow.
					int modelColumn = table.convertColumnIndexToModel(column);
					label.setIcon(getSortIcon(modelColumn, label.getFont().getSize()));
		    }
		    return c;
		}
	}
	

    private static class SortIcon implements Icon {
		private boolean ascending;
		private int size;
		private int level;

		public SortIcon(boolean isAscending, int maxSize, int level) {
		    ascending = isAscending;
		    size = maxSize;
		    this.level = level;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
		    Color bg = c == null ? Color.gray : c.getBackground();
		    // The arrow width shrinks by 0.8 per level. For size 12 it is 6 at level 0, 4 at level
		    // 1 (4.8 truncated) and 3 at level 2 (3.84 truncated).
		    int d = (int)((size / 2) * Math.pow(.8, level));
		    int dx = ascending ? d : -d;
		    // The baseline sits at five sixths of the size, and the flagged case moves up by d,
		    // because its arrow extends d downward from the base. Either way the arrow spans the
		    // same band, for example from 4 to 10 at size 12 and level 0.
		    y += (5 * size / 6) + (ascending ? -dx : 0);
		    int dir = ascending ? 1 : -1;

		    g.translate(x, y);
		    // Darker and brighter edges give a bevelled look; the second line of each pair, offset
		    // by dir, thickens that edge.
		    g.setColor(bg.darker());
		    g.drawLine(d / 2, dx, 0, 0);
		    g.drawLine(d / 2, dx + dir, 0, dir);
		    g.setColor(bg.brighter());
		    g.drawLine(d / 2, dx, d, 0);
		    g.drawLine(d / 2, dx + dir, d, dir);
		    if (ascending) {
			    g.setColor(bg.darker().darker());
		    } else {
			    g.setColor(bg.brighter().brighter());
			}
		    g.drawLine(d, 0, 0, 0);
		    g.setColor(bg);
		    // Undoes the translation so later painting with the same Graphics is not shifted.
		    g.translate(-x, -y);
		}

		/**
		 * Reports the full size even though deeper levels draw a narrower arrow inside it.
		 */
		public int getIconWidth() {
	    	return size;
		}

		public int getIconHeight() {
		    return size;
		}
	}
}
