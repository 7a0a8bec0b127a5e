/*
 * Holds a text and a Boolean flag as a BaseIndex node with type code 0x6.
 */
package com.valsalia.sql;

class TextFlagOp extends BaseIndex {
	protected String text;
	protected Boolean flag;
	
	protected TextFlagOp(String text,Boolean flag) {
		this.type = 0x6;

		this.text = text;
		this.flag = flag;
	}
}
