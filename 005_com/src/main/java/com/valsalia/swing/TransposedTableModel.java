/*
 * Shows a DefaultTableModel's data turned sideways: each source column becomes a row and each
 * source row becomes a column, with every read delegated to the source. A mode set by the
 * constructor decides how column names are made. Mode 0 keeps the first source column as data.
 * Mode 1 uses it for the column names instead, and mode 2 takes the names from a given array.
 */
package com.valsalia.swing;

import javax.swing.table.DefaultTableModel;

public class TransposedTableModel extends DefaultTableModel {
	//	0: plain transpose, 1: first source column gives the column names, 2: column names from names
    private int mode = 0;

	//	Column names to display in mode 2
    private String names[] = null;
    private DefaultTableModel sourceModel = null;

	private void setSourceModel( DefaultTableModel model ) {
		sourceModel = model;
	}

	public TransposedTableModel( DefaultTableModel model ) {
		setSourceModel( model );
	}

	public TransposedTableModel( DefaultTableModel model, boolean saveFirst ) {
		this( model );
	    if( saveFirst ){
			mode = 1;
		}
	}

	public TransposedTableModel( DefaultTableModel model, String names_[] ) {
		this( model );
		if( names_ != null ) {
			mode = 2;
			names = names_;
		}
	}

	public int getRowCount() {
		// DefaultTableModel's constructor asks for the row count before sourceModel is set.
		if( sourceModel == null ) {
			return 0;
		}
		switch( mode ){
			case 1:
		    	// Mode 1 hides the first source column, so a source with 4 columns gives 3 rows.
		    	return sourceModel.getColumnCount() - 1;
		}
		return sourceModel.getColumnCount();
	}

	public int getColumnCount() {
		return sourceModel.getRowCount();
	}

	public Object getValueAt( int rowIndex, int columnIndex ) {
		switch( mode ){
			case 1:
	 	    	// Skips the name column by shifting the row by one; for example, cell (0, 2) reads
	 	    	// source row 2, column 1.
	 	    	return sourceModel.getValueAt( columnIndex, rowIndex + 1 );
		}
	    return sourceModel.getValueAt( columnIndex, rowIndex );
	}
	
	public String getColumnName( int columnIndex ) {
		switch( mode ){
			case 1:
			    Object firstColumnValueAt = sourceModel.getValueAt( columnIndex, 0 );
			    // The first-column value of the matching source row becomes the header; when it is
			    // null, column index 2 is shown as "Column 3(null)".
			    return firstColumnValueAt != null ? firstColumnValueAt.toString(): "Column " + ( columnIndex + 1 ) + "(null)";
			case 2:
			    // Columns beyond the end of the names array fall back to the numbered default.
			    if( names.length > columnIndex ) {
		        	return names[ columnIndex ];
				}
		        return "Column " + ( columnIndex + 1 );
		}
	    return "Column " + ( columnIndex + 1 );
	}
}
