/*
 * A table-driven parser for COBOL file descriptions, built on ParseState. It reads its tables
 * through the getTable methods, gets tokens from a CobolScanner through openResultSet, and hands
 * each reduction to the CobolParserActions made in initParser. parseFile must prime the scanner
 * before the inherited parse() runs.
 */
package com.valsalia.sql.cobol;

import java.sql.SQLException;

public class CobolParser extends com.valsalia.parser.ParseState{
	public short[][] getTableA(){
		return tableA;
	}
	public short[][] getTableB(){
		return tableB;
	}
	public short[][] getTableC(){
		return tableC;
	}
	protected void initParser(){
		parser = new CobolParserActions();
	}
	/**
	 * Delegates every reduction to the actions object, so initParser must run before parsing.
	 */
	public com.valsalia.parser.ParseValue createCursor(int state,com.valsalia.parser.ParseState ps,com.valsalia.global.ValueStack stack_value, int redundent)throws SQLException{
		return parser.reduce(state,ps,stack_value,redundent);
	}
	public int getCaseMode(){
		return 0;
	}

	public int getKeyMode(){
		return 0;
	}

	public int getByteMode(){
		return 0;
	}

	public int getFlags(){
		return 1;
	}

	/**
	 * Passes SQLExceptions through unchanged; any other failure becomes an SQLException that
	 * carries its message.
	 */
	public com.valsalia.parser.ParseValue openResultSet() throws SQLException{
		try{
			return reader.nextToken();
		}
		catch(SQLException sqlex){
			throw sqlex;
		}
		catch(Exception e)
		{
			throw com.valsalia.global.ErrorFactory.create((new StringBuffer()).append("Failed to parse Cobol file :").append(e.getMessage()).toString(), 270336);
		}
	}

	public CobolParser(com.valsalia.concurrent.ConnectionConfig be){
		fileName = null;
		source = be;
		reader = new CobolScanner(this);
	}

	/**
	 * Returns the ParseList built by the grammar, or null when parse yields nothing. Every
	 * exception, SQLExceptions included, is wrapped with the file's description.
	 */
	protected com.valsalia.global.ParseList parseFile(com.valsalia.concurrent.FileHandle raf,int from,int count,boolean offset)throws SQLException{
		try{
		    // Sets the scanner to the file region from/count before parse() pulls its first token.
		    reader.init(raf, source, from, count, offset);
			com.valsalia.parser.ParseValue parsevalue = parse();
			if(parsevalue == null)
				return null;
			else
				return (com.valsalia.global.ParseList)parsevalue.value;
		}
		catch(Exception exception){
			throw com.valsalia.global.ErrorFactory.create((new StringBuffer()).append("Failed to parse Cobol file ").append(raf.toString()).append("").append(exception.getMessage()).toString(), 270336);
		}
	}

	protected static final short tableA[][] = com.valsalia.global.ByteUtil.unpackTable("");
	protected static final short tableB[][] = com.valsalia.global.ByteUtil.unpackTable("");
	protected static final short tableC[][] = com.valsalia.global.ByteUtil.unpackTable("");

	protected CobolParserActions parser;
	com.valsalia.concurrent.ConnectionConfig source;
	CobolScanner reader;

	String fileName;

}
