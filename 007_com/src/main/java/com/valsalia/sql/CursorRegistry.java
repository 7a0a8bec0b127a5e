package com.valsalia.sql;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExprList;
import com.valsalia.country.ValueRef;

public class CursorRegistry implements ValueResolver {
	ExprList list = new ExprList();

	public CursorRegistry() {
	}

	public void add(ValueRef iqlparamobject) {
		list.add(iqlparamobject);
	}

	/**
	 * This returns the first registered ValueRef whose identifier matches, in insertion order. It
	 * returns null when nothing matches.
	 */
	public com.valsalia.country.Expression resolve(ColumnRef columnparser) {
		for (int i = 0; i < list.size(); i++) {
			ValueRef iqlparamobject = (ValueRef) list.get(i);
			if (columnparser.matches(iqlparamobject.getIdentifier(), true))
				return iqlparamobject;
		}

		return null;
	}
}
