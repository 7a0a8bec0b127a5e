package com.valsalia.data.export;

import com.valsalia.sql.metadata.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * A source table of the export and the target tables it is exported to. A fixed one goes into a
 * table that already exists in the target, whose columns are not reshaped.
 */
public class SourceColumn
{

	final Table table;

	final List tables = new ArrayList();

	private final boolean fixed;

	SourceColumn(Table table, boolean fixed)
	{
		this.table = table;
		this.fixed = fixed;
	}

	public List getTables()
	{
		return tables;
	}

	/** The target table when there is exactly one, else null. */
	public TableInfo getTable()
	{
		return tables.size() == 1 ? (TableInfo) tables.get(0) : null;
	}

	public boolean isFixed()
	{
		return fixed;
	}

	/** The worst mode among its target tables; 0 when all fit. */
	public int getStatus()
	{
		int status = 0;
		for (int i = 0; i < tables.size(); i++)
			status = Math.max(status, ((TableInfo) tables.get(i)).getMode());
		return status;
	}

	public String toString()
	{
		return table.getName();
	}

}
