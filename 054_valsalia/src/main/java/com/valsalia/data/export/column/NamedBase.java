/*
 * Stores the name for subclasses, which supply getName; toString returns getName().
 */
package com.valsalia.data.export.column;

abstract class NamedBase implements Named{
	protected String name;
	protected NamedBase(String name){
		this.name=name;
	}
	public String toString(){
		return getName();
	}

}
