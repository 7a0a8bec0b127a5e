/*
 * Builds a column definition that takes its name, SQL type and alias from a source column factory,
 * and keeps a reference to that source.
 */
package com.valsalia.sql;

import java.sql.SQLException;


class ColumnAliasDef
	extends ColumnFactory {
protected ColumnFactory source;

ColumnAliasDef(JoinTable database,ConnectionProperties globalConfig,int iColumn,ColumnFactory source)
		throws SQLException {
	super( database,	globalConfig,	iColumn,	source.getName(),	source,	source.getSqlType());
	this.source=source;
	if(!source.getAlias().equals(source.getName()))
		setAlias(source.getAlias());
}
}
