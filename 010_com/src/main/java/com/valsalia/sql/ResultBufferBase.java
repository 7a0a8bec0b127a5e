/*
 * SqlStatement base whose final getTarget returns the protected buffer list, so subclasses cannot
 * redirect the target.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

abstract class ResultBufferBase extends SqlStatement {
	protected ObjectArrayList buffer;

	@Override protected final Object getTarget() {
		return buffer;
	}
}
