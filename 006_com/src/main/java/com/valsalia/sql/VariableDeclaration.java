/*
 * Describes a DECLARE statement of type 158, which writeTo reports as one DECLARE VARIABLE row per
 * variable, none when the list is null, followed by the base rows.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class VariableDeclaration extends BaseDdl {
	
	protected ObjectArrayList variables;
	protected Object initValue;

	protected VariableDeclaration(ObjectArrayList variables,Object initValue) {
		type=158;
		this.variables=variables;
		this.initValue=initValue;		
	}

	protected void writeTo(ObjectArrayList buf){
		if(variables!=null){
			for(int i=0;i<variables.size();i++){
				buf.add(new Object[]{"DECLARE","VARIABLE",variables.get(i),name});
			}
		}
		super.writeTo(buf);
	}
	
}
