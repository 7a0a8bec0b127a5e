/*
 * Join-table column built from another Row: it copies that Row's type name, keeps it as source,
 * and takes its name only when that differs from the type name.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.TableInfo;

class ColumnAlias extends Row
{
    protected Row source;
    ColumnAlias(JoinTable table,TableInfo type,int idx,Row colInfo)
    {
	super(table, type, idx, colInfo.getTypeName(), colInfo);
	this.source=colInfo;
	if (!colInfo.getName().equals(colInfo.getTypeName()))
	    setName(colInfo.getName());
    }
}
