/*
 * Superclass of the Standard, AltStandard, Reduced and Minimal type sets, placed between them and
 * TypeSet.
 */
package com.valsalia.sql.types;

public class TypeSetBase extends TypeSet{
	
	protected TypeSetBase(){
		initialize();
	}
	private void initialize(){
	}
}
