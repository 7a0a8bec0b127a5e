package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import com.valsalia.sql.common.TableName;

class SubqueryCursor extends ColumnDescriptor {
	protected ColumnDescriptor parent;

	/**
	 * 以给定的列描述为父节点构造
	 * @param table JoinCursor
	 * @param name the join, or the source the column is read from
	 * @param type int
	 * @param parent ColumnDescriptor
	 */
	SubqueryCursor(JoinCursor table,Object name,int type,ColumnDescriptor parent) {
		// Takes the name and flags from the parent. The alias is copied only when it differs from
		// the parent's name.
		super(table, name, type,parent.getName(), parent, parent.getFlags());
		this.parent=parent;
		if(!parent.getAlias().equals(parent.getName()))
			setAlias(parent.getAlias());
	}

}
