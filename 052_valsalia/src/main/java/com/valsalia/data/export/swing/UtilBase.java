/*
 * Shared base for static helper classes, holding the default Toolkit. Its constructor always
 * throws.
 */
package com.valsalia.data.export.swing;

import java.awt.Toolkit;

class UtilBase {
	
	/**
	 * One exception instance, reused by every constructor call.
	 */
	private static UnsupportedOperationException instanceError = 
			new UnsupportedOperationException("You should not create a Instance of this Class");
	
	protected static Toolkit toolkit = Toolkit.getDefaultToolkit();
	
	UtilBase() {
		throw instanceError;
	}
}
