/*
 * Describes one column of a table definition: its name, comment, whether it is nullable and an
 * optional explicit value, on top of the type, size and scale kept by ColumnType. buildKeyIndexes
 * turns a list of these declarations, plus an optional list of primary-key column names, into the
 * key column positions.
 */
package com.valsalia.sql;

import com.valsalia.global.FileList;
import com.valsalia.global.IntSequence;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnIdentifier;
import com.valsalia.sql.common.ColumnType;

import java.sql.SQLException;

public class ColumnDeclaration extends ColumnType {
	public String columnName ;
	public String comment ;
	public boolean valueSet = false ;
	public Object value  ;
	public boolean nullable ;
	public String getColumnName(){
		return this.columnName ;
	}
	/**
	 * Marks that a value was given even when it is null, so valueSet tells an explicit null apart
	 * from no value at all; a null value also makes the column nullable through setNullable(1).
	 */
	public void setValue(Object value){
		valueSet = true;
		this.value = value ;
		if(value == null){
			setNullable(1) ;
		}
	}
	public ColumnDeclaration(String colName,int sqlType,int length,int scale,String comment){
		this.columnName = colName ;
		setType(sqlType) ;
		setSize(length) ;
		setScale(scale) ;
		this.comment =comment;
	}
	protected ColumnDeclaration(BaseColumn fld){
		initFrom(fld) ;
	}

	public void initFrom(ColumnIdentifier fld){
		super.copyFrom(fld);
		columnName = fld.getName();
	}

	/**
	 * Returns null when there is no key at all. Otherwise it returns a two-slot array with the
	 * primary-key positions in slot 0 and the unique-key positions in slot 1; a slot with no keys
	 * stays null.
	 */
	protected static int[][] buildKeyIndexes(FileList flds,FileList pkids)
		throws SQLException {
		IntSequence primaryKey = new IntSequence(5) ;
		IntSequence uniqueKey = new IntSequence(5) ;
		// Named keys come first, in list order, and an unknown name throws. For example, names
		// [id] over columns (name, id, code), with code flagged unique, give primary [1] and
		// unique [2].
		if(pkids!=null ){
			for(int i=0;i<pkids.size();i++){
				String pkname = (String) pkids.get(i);
				int colIndx = findColumnIndex(flds, pkname) ;
				if(colIndx<0) throw SQLState.SQLException("Invalid primary key column: "+pkname,213249);
				if(!primaryKey.contains(colIndx))
					primaryKey.add(colIndx);
			}
		}
		// Columns flagged as primary or unique keys are added in column order, skipping positions
		// already listed, so a column that is both named and flagged appears once.
		for(int i=0;i<flds.size();i++){
			ColumnType colType = (ColumnType) flds.get(i) ;
			if(colType.isPrimaryKey() && !primaryKey.contains(i)){
				primaryKey.add(i) ;
			}
			if(colType.isUniqueKey() && !uniqueKey.contains(i)){
				uniqueKey.add(i) ;
			}
		}
		int index[][] = null ;
		if(primaryKey.size()!=0 || uniqueKey.size()!=0){
			index = new int[2][] ;
			if(primaryKey.size()!=0){
				index[0] = primaryKey.toArray() ;
			}
			if(uniqueKey.size()!=0){
				index[1] = uniqueKey.toArray() ;
			}
		}
		return index ;

	}
	/**
	 * Case-insensitive match; returns -1 if absent. Every element must be a ColumnDeclaration.
	 */
	private static int findColumnIndex(FileList flds,String name){
		for(int i=0;i<flds.size();i++){
			if(name.equalsIgnoreCase(((ColumnDeclaration) flds.get(i)).getColumnName())){
				return i ;
			}
		}
		return -1 ;
	}

}
