/*
 * Abstract CellValue whose constructor sets type 5 for all subclasses.
 */
package com.valsalia.sql.word;

public abstract class WordTableBase extends CellValue {
	protected WordTableBase() {
		this.setType(5);
	}
}
