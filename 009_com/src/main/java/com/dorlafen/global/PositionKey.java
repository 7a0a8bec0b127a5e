/*
 * Key made of an owner Grid, a row and a column; equals matches only the same owner instance and
 * an equal row.
 */
package com.dorlafen.global;

class PositionKey {
	protected Grid owner;
	protected int row;
	protected int column;
	protected PositionKey(Grid owner,int row,int column) {
		this.owner = owner; 
		this.row = row;
		this.column = column;}
	public boolean equals(Object obj) {
		if(obj instanceof PositionKey){
			PositionKey pk = (PositionKey)obj;
			return owner == pk.owner&&row==pk.row;}
		return false;
	}
}
