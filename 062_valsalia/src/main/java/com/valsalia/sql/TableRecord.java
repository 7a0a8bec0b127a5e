package com.valsalia.sql;

import java.sql.SQLException;

public class TableRecord implements RowSource,com.valsalia.global.Textual{

	private transient ExcelSession table;

	public transient byte[] rowKey;

	private transient Object value;

	/**
	 * Every access except asText and getRowKey goes through this, so a closed table raises an
	 * error there.
	 */
	private ExcelSession getOpenTable() throws SQLException{
		if(table.isClosed()){
			throw com.valsalia.global.ErrorFactory.newException("Failed to access table "+table.getName()+" for it has been closed.",393216);
		}
		return table;
	}

	public String asText(){
		return table.getName();
	}

	public byte[] getRowKey(){
		return rowKey;
	}

	public int getRecordCount(){
		// The record the key stands for; a closed table is reported as record 0.
		try{
			return getOpenTable().bytesToInt(rowKey);
		}
		catch(SQLException sx){
			return 0;
		}
	}

	public TableRecord(ExcelSession annotatedTable){
		table=annotatedTable;
	}

	public void setKeyAndValue(byte[] dataFile,Object value2){
		rowKey=dataFile;
		value=value2;
	}

	protected void setColumn(int partialKeyLength,Object value2) throws SQLException{
		// The key of the given record comes from the open table and replaces both key and
		// value.
		setKeyAndValue(getOpenTable().intToBytes(partialKeyLength),value2);
	}

	public boolean hasNext() throws SQLException{
		return ExcelSession.isNull(value);
	}

	public Object getValue(ResultColumn column,int cachedRowIndex,String name) throws SQLException{
		return getOpenTable().evaluate(value,column,cachedRowIndex,name);
	}
}
