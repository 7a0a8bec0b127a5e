package com.valsalia.sql.cobol;

class CobolItem2{

	protected CobolItem2(int newTag, int newValue){
		tag = newTag;
		value = newValue;
	}

	protected CobolItem2(int newTag,Object newData){
		tag = newTag;
		data = newData;
	}
	int tag;
	Object data;
	int value;

}
