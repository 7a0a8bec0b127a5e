/*
 * SqlCommand holding a list of Object[] rows; getTarget builds a new list of each row's first
 * element, in order.
 */
package com.valsalia.sql;

class RowCollector extends SqlCommand {
	protected com.dorlafen.global.ObjectList rows;

	protected final Object getTarget() {
		com.dorlafen.global.ObjectList vector=new com.dorlafen.global.ObjectList();
		for(int i=0;i<rows.size();i++){
			vector.add(((Object[])rows.get(i))[0]); 
		}
		return vector;
	}

	protected RowCollector(com.dorlafen.global.ObjectList i_rows) {
		commandType = 79;
		rows = i_rows;
	}
	

}
