/*
 * Each constructor sets the tag and one of two payloads: an int or an object.
 */
package com.valsalia.sql.cobol;

class CobolClause{

	protected CobolClause(int newTag, int newValue){
		tag = newTag;
		value = newValue;
	}

	protected CobolClause(int newTag,Object newData){
		tag = newTag;
		data = newData;
	}
	int tag;
	Object data;
	int value;

}
