/*
 * Builds a list whose first item is a base value and whose later items are PatternRule entries.
 * wrapEntry either extends an existing list or wraps a new base, and toString joins the text of
 * each item.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

/**
 * A base value followed by its PatternRule entries
 */
public class ValueList {

	private ObjectList items = new ObjectList();
	
	protected int size(){
		return items.size();
	}
	
	protected Object itemAt(int index){
		return items.get(index);
	}
	
	protected void setItemAt(int index, Object obj){
		items.set(index, obj);
	}

	public ValueList(Object current){
	    items.add(current);
	}

	protected void addEntry(PatternRule step){
	    items.add(step);
	}
	
	public static ValueList of(Object base, int attributeIndex, Object valueExpr){
		return wrapEntry(base, new PatternRule(attributeIndex, valueExpr));
	}
	
	/**
	 * When base is already a ValueList, the step is appended to it and the same object is
	 * returned, so any caller holding it sees the change. For example, wrapping x with r1 and then
	 * calling wrapEntry on the result with r2 yields [x, r1, r2].
	 */
	public static ValueList wrapEntry(Object base, PatternRule step){
		ValueList svList = null;
		if(base instanceof ValueList){
			svList = (ValueList)base;
		}else{
			svList = new ValueList(base);
		}
		svList.addEntry(step);
		return svList;
	}
	
	/**
	 * Items are concatenated in order with no separator.
	 */
	public String toString(){
		StringBuffer buff = new StringBuffer();
		
		if(items != null){
			for(int i=0;i<items.size();i++){
				buff.append(items.get(i).toString());
			}
		}
		
		return buff.toString();
	}

}
