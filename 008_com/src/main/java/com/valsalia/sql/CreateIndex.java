package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.QualifiedName;

/**
 * Definition entries of a CREATE INDEX statement.
 */
class CreateIndex extends FieldDef{

	protected String indexFile;

	protected Object indexValue;

	protected ObjectArrayList indexColumns;

	protected CreateIndex(Boolean flag, QualifiedName qn, String indexFile, Object indexValue, ObjectArrayList indexColumns) {
		super(5, flag, qn);
		this.indexFile = indexFile;
		this.indexValue = indexValue;
		this.indexColumns = indexColumns;
	}

	@Override
	protected void writeTo(ObjectArrayList af) {
		super.writeTo(af);
		// The index file entry is added only when a file is named.
		if (indexFile != null) {
			af.append(new Object[] { "CREATE INDEX", "INDEX_FILE", indexFile, name });
		}
		// One INDEX entry per column, all with the statement's name; indexColumns must not be null.
		for (int i = 0; i < indexColumns.size(); i++) {
			af.append(new Object[] { "CREATE INDEX", "INDEX", indexColumns.get(i), name });
		}
	}
}
