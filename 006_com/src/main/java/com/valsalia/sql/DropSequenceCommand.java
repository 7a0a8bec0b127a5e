/*
 * Describes a DROP SEQUENCE statement of type 22, which writeTo reports as one row naming the
 * table and statement name before the base rows.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;


class DropSequenceCommand extends BaseDdl{
	protected ConnectionProperties table;
	protected Boolean temporary;
	
	protected DropSequenceCommand(Boolean temporary,ConnectionProperties table) {
		type=22;
		this.temporary=temporary;
		this.table=table;
	}
	
	protected void writeTo(ObjectArrayList buf){
		buf.add(new Object[]{"DROP SEQUENCE","TABLE",table,name});
		super.writeTo(buf);
	}

}
