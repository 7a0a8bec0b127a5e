/*
 * ColumnInfo that copies another column's type declaration, passes that column to the superclass
 * and keeps it in inner.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * 包装另一个ColumnInfo，沿用其类型声明
 */
class InnerNode extends ColumnInfo {

	protected ColumnInfo inner;

	InnerNode(Context db, QualifiedName table, int servedBy, ColumnInfo inner) {
		super(db, table, servedBy, inner.getTypeDeclaration(), inner);
		this.inner = inner;
	}

}
