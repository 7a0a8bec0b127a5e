/*
 * Defines byte codes as static fields that are not final: one set numbered 0 to 5, a second
 * numbered 0 to 3.
 */
package com.valsalia.sql.excel;

class CellTypes
{
	protected static byte typeInt = 0;
	protected static byte typeIf = 1;
	protected static byte typeDo = 2;
	protected static byte typeCase = 3;
	protected static byte typeFor = 4;
	protected static byte typeChar = 5;
	protected static byte styleDefault = 0;
	protected static byte styleByte = 1;
	protected static byte styleNew = 2;
	protected static byte styleTry = 3;

}
