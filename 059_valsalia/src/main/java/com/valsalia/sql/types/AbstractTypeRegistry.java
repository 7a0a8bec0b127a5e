/*
 * Base registry whose constructor fills itself through the subclass's registerTypes.
 */
package com.valsalia.sql.types;

public abstract class AbstractTypeRegistry extends TypeRegistry {

	protected  AbstractTypeRegistry(){
		this.registerTypes();
	}
	
	protected abstract void registerTypes();


}
