/*
 * Declares one mapping from a logical row number to an int.
 */
package com.valsalia.sql.text;

interface IndexMapper{
	public int mapIndex(int logicRowNo);
	
}
