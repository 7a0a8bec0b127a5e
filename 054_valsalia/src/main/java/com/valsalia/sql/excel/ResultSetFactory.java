package com.valsalia.sql.excel;

import java.sql.SQLException;

import com.valsalia.data.ConnectionUrl;
import com.valsalia.data.OpenContext;
import com.valsalia.data.ResultSetOpener;
import com.valsalia.sql.ResultSetBase;

class ResultSetFactory implements ResultSetOpener {

	/**
	 * An existing ResultSetBase passed as progress is returned at once, and dbAndTable is not
	 * read. Otherwise dbAndTable must be an Object[] holding the ConnectionUrl, the sheet name and
	 * the ExcelDatabase, in that order.
	 */
	public Object openResultSet(final String name, int type, final Object dbAndTable, final int resultSetType, 
							final OpenContext openContext, Object progress)
		throws SQLException {
		final boolean attachedTo = progress instanceof ResultSetBase;
		if (attachedTo) {
            if (progress instanceof ResultSetBase) {
                return ((ResultSetBase) progress);
            }
        }
		Object[] context = (Object[]) dbAndTable;
		ConnectionUrl url = (ConnectionUrl) context[0];
		final String sheetName = (String) context[1];
		ExcelDatabase db = (ExcelDatabase) (context[2]);
		ExcelConnection excelConnection = ExcelConnection.open(type, url, 6,
				openContext);
		try {
			SheetWriter sheet = excelConnection.findTable( sheetName,
					openContext.tableMode);
			return new ExcelTable(name, excelConnection, sheet,
					sheetName,  db.options, 
					resultSetType, type, openContext.properties,
					openContext.session, openContext.settings);
		} finally {
			// This releases the same access level 6 taken at open, whether findTable or the
			// ExcelTable constructor succeeds or throws.
			excelConnection.releaseLock( 6, openContext.session);
		}
	}//openResultSet( )

	protected ResultSetFactory()
	{
	}
	

}
