package com.valsalia.sql;

class RowCollector extends Command {
	protected com.dorlafen.global.ArrayVector rows;

	/**
	 * Each entry of rows must be an Object[] with at least one element. Only element 0 of each row
	 * is collected.
	 */
	protected final Object getTarget() {
		com.dorlafen.global.ArrayVector vector=new com.dorlafen.global.ArrayVector();
		for(int i=0;i<rows.size();i++){
			vector.add(((Object[])rows.get(i))[0]); 
		}
		return vector;
	}

	protected RowCollector(com.dorlafen.global.ArrayVector i_rows) {
		commandType = 79;
		rows = i_rows;
	}
	

}
