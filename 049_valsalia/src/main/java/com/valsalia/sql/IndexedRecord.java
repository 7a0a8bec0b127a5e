/*
 * Adds a transient fileIndex to BaseRecord, set by the public constructor and carried along by
 * copyFrom.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.BaseValue;
import com.valsalia.sql.common.ColumnMeta;

public class IndexedRecord extends BaseRecord {
    transient int fileIndex;

    public IndexedRecord(Database database, int fileIndex, ColumnMeta column, int position,
            String colTitle, BaseValue value, String path) {
        super(database, column, position, colTitle, value, path);
        this.fileIndex = fileIndex;
    }
	
	protected IndexedRecord(){}
	public void copyFrom(BaseRecord record) {
	super.copyFrom(record);
	// The argument must be an IndexedRecord, or the cast throws after the base fields have already
	// been copied.
	this.fileIndex = ( (IndexedRecord) record).fileIndex;
    }
}
