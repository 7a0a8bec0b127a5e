/*
 * Like NamedBase, but redeclares getName as abstract; toString returns whatever the subclass's
 * getName gives.
 */
package com.valsalia.data.export.column;

abstract class NamedItem implements Named{
	protected String name;
	protected NamedItem(String name){
		this.name=name;
	}
	public abstract String getName();
	public String toString(){
		return getName();
	}
}
