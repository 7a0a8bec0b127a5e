/*
 * Records a COMMIT statement with its text, then appends the inherited entries.
 */
package com.valsalia.sql;

class CommitCommand extends AbstractWriter{

	protected CommitCommand(){
		commandType=144;
	}

	protected void appendTo(com.valsalia.global.ObjectArrayList data){
		data.add(new Object[]{"COMMIT",null,null,text});
		super.appendTo(data);
	}
}
