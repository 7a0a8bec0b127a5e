package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.QualifiedName;

/**
 * A CREATE TABLE statement: the table's name, whether IF NOT EXISTS was given, its column
 * definitions and its source, a SELECT or a parameter whose ResultSet fills the new table.
 */
class TableDefinition extends RecordBase {
	protected QualifiedName tableName;
	protected Boolean seamless;
	protected ObjectList columnDefinitions;
	protected Object source;

	protected TableDefinition(QualifiedName tableName, Boolean seamless, Object columnDefinitions, Object source) {
		this.typeCode = SymbolID.CREATE;
		this.tableName = tableName;
		this.seamless = seamless;
		this.columnDefinitions = (ObjectList) columnDefinitions;
		this.source = source;
	}
}
