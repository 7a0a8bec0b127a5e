package com.valsalia.sql.text;

import com.valsalia.concurrent.OpenContext;
import com.valsalia.concurrent.CursorFactory;
import com.valsalia.concurrent.FileNode;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * This factory opens a text table over a data file.
 */
final class TextCursorFactory implements CursorFactory
{
	protected TextCursorFactory()
	{
	}

	public Object createCursor(
		String connKey,
		int concurrencyMode,
		Object affile,
		int openOptions,
		OpenContext settings,
		Object dir)
		throws SQLException
	{
		// affile holds the data file, the previous format and the database, in that order.
		FileNode file = (FileNode) ((Object[]) affile)[0];
		// previous csv definition
		final CsvFormat format1 = (CsvFormat) ((Object[]) affile)[1];
		CsvDatabase database = (CsvDatabase) ((Object[]) affile)[2];
		CsvContext tableInfo = null;
		if (dir == null)
		{
			// Without a given context, the context is looked up by the file's name.
			dir = database.helper.lookup(file.getName());
		}
		
		// have it
		if (dir instanceof CsvContext)
		{
			tableInfo = (CsvContext) dir;
		}
		
		// a readable file gets a context from a copy of the previous format
		else if (format1 != null && file.canRead())
		{
			// The copy leaves the previous format unchanged while the BOM is turned off.
			CsvFormat format2 = new CsvFormat(format1);
			format2.useBom = false;
			tableInfo = new CsvContext(format2, database);
			// The new context is marked as having its header read already.
			tableInfo.headerRead = true;
		}
		if (tableInfo != null)
		{
			// The file-table path needs VM version 14 or later and a simple unquoted encoded layout
			// without a filter.
			if (SQLState.currentVMVersion >= 14 && tableInfo.owner != null 
					&& tableInfo.owner.simpleLayout && tableInfo.owner.encoding != null
					&& tableInfo.owner.filter == null
					&& tableInfo.owner.quoteByte == null)
			{
				return TextFileTable.openTable(connKey, file, tableInfo, openOptions, settings);
			}
			
			return new TextTableStore(connKey, file, tableInfo, openOptions, concurrencyMode,
					settings.lockMode, settings.timeout, settings.cacheSize);
		}
		else
		{
			// Without a context no cursor is created.
			return null;
		}
	}
}
