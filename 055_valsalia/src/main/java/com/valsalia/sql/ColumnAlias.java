package com.valsalia.sql;

import com.valsalia.sql.common.TableInfo;

class ColumnAlias extends COlumnDescriptor
{
    protected COlumnDescriptor source;
    ColumnAlias(JoinTable table,TableInfo type,int idx,COlumnDescriptor colInfo)
    {
	super(table, type, idx, colInfo.getName(), colInfo);
	this.source=colInfo;
	// The source label is copied only when it differs from its name. getLabel must not return
	// null.
	if (!colInfo.getLabel().equals(colInfo.getName()))
	    setLabel(colInfo.getLabel());
    }
}
