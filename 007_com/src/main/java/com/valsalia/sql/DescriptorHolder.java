/*
 * A token of kind 13 that carries a descriptor option list together with its source expression.
 */
package com.valsalia.sql;

import com.dorlafen.global.OptionList;
import com.dorlafen.global.Expression;

class DescriptorHolder extends ObjectToken{
	protected OptionList descriptor;
	protected DescriptorHolder(Expression source, OptionList descriptor) {
		super(13, source);
		this.descriptor=descriptor;
	}
}
