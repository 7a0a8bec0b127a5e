package com.valsalia.sql.excel;

import java.sql.SQLException;

import com.valsalia.data.ConnectionUrl;
import com.valsalia.db.RecordFactory;
import com.valsalia.io.VirtualFile;
import com.valsalia.sql.BaseTable;

class ResultSetFactory implements RecordFactory {

	/**
	 * An existing table passed as progress is returned at once, and dbAndTable is not
	 * read. Otherwise dbAndTable must be an Object[] holding the workbook file, the sheet name and
	 * the ExcelDatabase, in that order.
	 */
	public Object createRecord(final String name, int type, final Object dbAndTable, final int resultSetType, 
							final ConnectionUrl openContext, Object progress)
		throws SQLException {
		final boolean attachedTo = progress instanceof BaseTable;
		if (attachedTo) {
            if (progress instanceof BaseTable) {
                return ((BaseTable) progress);
            }
        }
		Object[] context = (Object[]) dbAndTable;
		VirtualFile file = (VirtualFile) context[0];
		final String sheetName = (String) context[1];
		ExcelDatabase db = (ExcelDatabase) (context[2]);
		ExcelConnection excelConnection = ExcelConnection.open(type, file, 6,
				openContext);
		try {
			SheetWriter sheet = excelConnection.findTable( sheetName,
					openContext.charset);
			return new ExcelTable(name, excelConnection, sheet,
					sheetName,  db.maxScanRows, 
					resultSetType, type, openContext.pages,
					openContext.session, openContext.settings);
		} finally {
			// This releases the same access level 6 taken at open, whether findTable or the
			// ExcelTable constructor succeeds or throws.
			excelConnection.releaseLock( 6, openContext.lockOwner);
		}
	}//openResultSet( )

	protected ResultSetFactory()
	{
	}
	

}
