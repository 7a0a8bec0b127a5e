/*
 * Groups parallel int and object value lists under one key. The constructor stores the first pair,
 * and each addValue call appends one more pair to both lists.
 */
package com.valsalia.sql;

import com.valsalia.global.FileList;
import com.valsalia.global.IntSequence;

class IndexedValues {
	protected Object key ;
	protected IntSequence intValues ;
	protected FileList objValues ;
	protected IndexedValues(Object key,int iValue,Object oValue){
		this.key = key ;
		intValues = new IntSequence(5) ;
		objValues = new FileList(5) ;
		addValue(iValue,oValue) ;
	}
	protected void addValue(int iValue,Object oValue){
		intValues.add(iValue) ;
		objValues.add(oValue) ;
	}
}
