/*
 * Keeps registered SqlTypes in a list in insertion order and in a map keyed by a normalized name.
 * getType runs the same normalization on the lookup name so that it matches the registration key.
 * It returns null for OLE and CURRENCY and DataType.UNKNOWN for anything unregistered, so callers
 * must handle both outcomes.
 */
package com.valsalia.data.export.mapping3;

import com.valsalia.data.export.util.StringUtil;
import com.valsalia.data.export.util.TextUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract class TypeRegistry implements TypeProvider {
	protected HashMap typeMap=new HashMap();
	List typeList=new ArrayList();
	private static HashMap typeCache=new HashMap();
	protected void register(SqlType aType) {
		typeList.add(aType);
		String name=normalizeName(aType.getTypeName());
		// A second type with the same normalized name replaces the first in the map, while both
		// stay in the list.
		typeMap.put(name,aType);
	}
	private String normalizeName(String aTypeName) {
		String name=TextUtil.normalize(aTypeName);
		name=StringUtil.remove(name,'(');
		name=StringUtil.remove(name,')');
		name=StringUtil.remove(name,'?');
		return name;
	}
	public DataType getType(String aTypeName) {
		String name=normalizeName(aTypeName);
		// OLE and CURRENCY have no type of their own
		if(name.equals("OLE"))
			return null;
		else if(name.equals("CURRENCY"))
			return null;
		SqlType t=(SqlType)typeMap.get(name);
		if(t==null)
			return DataType.UNKNOWN;
		return t;
	}
	public List getTypes(){
		List v=new ArrayList(typeList);
		for(int i=0;i<v.size();i++){
			AbstractDataType t=(AbstractDataType)v.get(i);
			if(t.isSearchable()==false){
				// Stepping i back re-reads the element that shifted into slot i. For example, with
				// [A, B] and A not searchable, A is removed and i returns to 0 so that B is
				// tested.
				v.remove(i);
				i--;
			}
		}
		return v;
	}
	public List getAllTypes(){
		// Returns the live list, so changes the caller makes to it also change the registry's
		// list.
		return typeList;
	}
	public void loadTypes(Connection aConn){
		
	}
}
