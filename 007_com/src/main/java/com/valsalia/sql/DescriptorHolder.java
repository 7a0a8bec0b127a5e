package com.valsalia.sql;

import com.dorlafen.global.Descriptor;
import com.dorlafen.global.Expression;

/**
 * Passes 13 to ObjectToken and keeps the descriptor together with its source expression.
 */
class DescriptorHolder extends ObjectToken{
	protected Descriptor descriptor;
	protected DescriptorHolder(Expression source, Descriptor descriptor) {
		super(13, source);
		this.descriptor=descriptor;
	}
}
