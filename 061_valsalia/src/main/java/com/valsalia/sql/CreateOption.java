/*
 * Parsed option node of type 2 pairing a name with a Boolean value.
 */
package com.valsalia.sql;

class CreateOption extends BaseIndex {
	protected String name;
	protected Boolean value;
	
	protected CreateOption(String name, Boolean value) {
		type = 2;
		this.name = name;
		this.value = value;
	}
}
