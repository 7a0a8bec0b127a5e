/*
 * Carries a name and a Boolean flag, tagged with type code 2.
 */
package com.valsalia.sql;

class NamedFlagCommand extends RecordBase{

	protected String name;

	protected Boolean flag;
	
	protected NamedFlagCommand (String name,Boolean flag){
		typeCode=2;
		this.name=name;
		this.flag=flag;
	}
	
}
