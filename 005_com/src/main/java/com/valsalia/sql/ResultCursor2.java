/*
 * Extends a row buffer with the column selection, record layout and key flag taken from a
 * statement plan's options, plus an optional ExternalSorter that is flushed and dropped when
 * references are cleared.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.value.ExternalSorter;
import com.valsalia.value.RecordLayout;

class ResultCursor2 extends RowBuffer {
	protected int[] selectedColumns = null;
	protected ExternalSorter	resultCache = null;
	protected RecordLayout nullMap2 = null;
	protected boolean hasKeys = false;
	protected Handle rowSource = null;

	protected ResultCursor2( StatementPlan stmt , RowState state ,
			Object[] expr , int rowOffset , int resultLimit , int inputColCount )
			throws SQLException {
		super( state , expr , rowOffset , resultLimit );
		selectedColumns = stmt.options.indexes;
		// The layout is built only when the row state has an indexer; the sorted values and the
		// state's value row are passed only when sorted positions exist, otherwise both are null.
		if( state.indexer != null ) {
			nullMap2 = new RecordLayout( state.indexer ,
					stmt.options.sortedPositions == null ? null : stmt.options.sortedValues ,
					stmt.options.sortedPositions == null ? null : state.values ,
							inputColCount );
		}
		hasKeys = stmt.options.sortedValues != null;
	}

	protected void clearReferences() {
		super.clearReferences();
		this.selectedColumns = null;
		if( resultCache != null ) {
			resultCache.flush();
			resultCache = null;
		}
	}

}
