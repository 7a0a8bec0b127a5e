/*
 * Row that stores parallel int, byte and object value arrays, extra values and the tree node it
 * was read from.
 */
package com.valsalia.sql;

class RowData extends AbstractRow {
	protected transient int[] intValues;
	protected transient byte[] byteValues;
	protected transient Object[] objectValues;
	protected transient Object[] extraValues = null;
	protected transient TreeNode source;	// where from

	protected RowData (Object[] columns, int[] intValues, Object[] objectValues, Object[] extraValues, byte[] byteValues, TreeNode node) {
		this.columns = columns;
		this.intValues = intValues;
		this.objectValues = objectValues;
		this.extraValues = extraValues;
		this.byteValues = byteValues;
		this.source = node;
	}

	protected void release (int columnCount) {
		super.release (columnCount);
		byteValues = null;
		intValues = null;
		objectValues = null;
		extraValues = null;
		// Release drops every array, then resets the source node with the same column count;
		// clearing source means a repeated release does not reset the node again.
		if (source != null) {
			source.reset (columnCount);
			source = null;
		}
	}
}
