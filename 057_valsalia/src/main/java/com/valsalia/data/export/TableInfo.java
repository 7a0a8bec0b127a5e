package com.valsalia.data.export;

import java.util.ArrayList;
import java.util.List;

/**
 * A target table of the export: its name, the source table it is filled from, and its column
 * mappings. Its mode is the worst compatibility among its mappings (see ColumnMapping).
 */
public class TableInfo
{

	private final String name;

	private final SourceColumn source;

	final List mappings = new ArrayList();

	boolean dirty = false;

	TableInfo(String name, SourceColumn source)
	{
		this.name = name;
		this.source = source;
	}

	public String getName()
	{
		return name;
	}

	public List getMappings()
	{
		return mappings;
	}

	public List getColumns()
	{
		return mappings;
	}

	public int getMode()
	{
		int mode = 0;
		for (int i = 0; i < mappings.size(); i++)
			mode = Math.max(mode, ((ColumnMapping) mappings.get(i)).getCompatibility());
		return mode;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	/** Takes in the mappings' changes: the table is no longer dirty. */
	public void refresh()
	{
		for (int i = 0; i < mappings.size(); i++)
			((ColumnMapping) mappings.get(i)).isModified();
		dirty = false;
	}

	/** The item that stands for this table in the source list: its source table. */
	public Object asListItem()
	{
		return source;
	}

	public String toString()
	{
		return name;
	}

}
