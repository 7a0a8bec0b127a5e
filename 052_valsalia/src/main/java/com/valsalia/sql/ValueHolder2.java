package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

class ValueHolder2 extends CursorBase {
    protected QualifiedName source;
    protected String label;
    protected com.valsalia.global.ObjectList items;
    protected Boolean flag;

    protected ValueHolder2(QualifiedName qn, String name,
	    com.valsalia.global.ObjectList itemList, Boolean aBool) {
	// Fixed type code; all four arguments are stored as given, including nulls.
	type = 4;
	source = qn;
	label = name;
	items = itemList;
	flag = aBool;
    }

}
