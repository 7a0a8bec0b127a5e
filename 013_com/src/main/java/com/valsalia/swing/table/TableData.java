/*
 * Holds query results as a list of rows, each an ObjectArrayList, with upper-cased column names
 * and a cursor in the manner of a ResultSet. Row, column and cursor positions are 1-based, and a
 * cursor of 0 stands before the first row, so moveNext must run before values can be read. Every
 * reader checks the active flag and returns null, 0 or false when it is off.
 */
package com.valsalia.swing.table;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.text.CharArrays;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TableData {
	protected ObjectArrayList rows;

	protected ObjectArrayList columnNames;

	/**
	 * 0 means before the first row; valid positions run from 1 to rows.size().
	 */
	private int currentRow;
	
	private boolean active=true;
	
	public TableData() {
		rows = new ObjectArrayList();
		columnNames = new ObjectArrayList();
		currentRow = 0;
	}

	public TableData(ResultSet rs) throws SQLException {
		this();
		int count = rs.getMetaData().getColumnCount();
		for (int i = 0; i < count; i++)
			addColumnName(rs.getMetaData().getColumnName(i + 1));

		// The constructor reads the result set to its end, so rs is exhausted afterwards.
		loadRows(rs);
	}

	public void loadRows(ResultSet rs) throws SQLException {
		int count = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			ObjectArrayList objects = new ObjectArrayList();
			for (int i = 0; i < count; i++)
				objects.add(rs.getObject(i + 1));

			rows.add(objects);
		}
	}

	public String getColumnName2(int index) {
		// Positions outside 1 to the column count give null rather than an exception.
		if (!active||index <= 0 || index > getColumnCount2())
			return null;
		else
			return columnNames.get2(index - 1).toString();
	}

	public void setColumnNames(ObjectArrayList columns) {
		columnNames.clear();
		for (int i=0;i<columns.size();i++)
			addColumnName(columns.get2(i).toString());
	}

	public void addColumnName(String name) {
		// Upper-casing here is what lets the by-name lookups match names in any case.
		columnNames.add(name.toUpperCase());
	}

	public int getColumnCount2() {
		if (active)
			return columnNames.size();
		return 0;
	}

	public int getRowCount() {
		if (active)
			return rows.size();
		return 0;
	}

	public int getRowTotal() {
		return getRowCount();
	}

	public String getString(int index) {
		Object o = getObject(index);
		if (o == null)
			return null;
		return o.toString();
	}

	public Object getObject(int index) {
		if (!active||index<=0)
			return null;
		else
			return ((ObjectArrayList) rows.get2(currentRow - 1)).get2(index - 1);
	}

	public Object getObjectByName(String name) {
		// An unknown name gives indexOf -1, which becomes 0 and so returns null.
		return getObject(columnNames.indexOf(name.toUpperCase()) + 1);
	}

	public String getStringOrDefault(int i, String s) {
		String r = getString(i);
		if (r != null)
			return r;
		else
			return s;
	}

	public String getStringByName(String name) {
		return getStringByNameOrDefault(name, null);
	}

	public String getStringByNameOrDefault(String name, String defaultString) {
		return getStringOrDefault(columnNames.indexOf(name.toUpperCase()) + 1,
				defaultString);
	}

	public boolean hasNext() {
		// Not a pure test: it moves the cursor forward, which loops like toTabText rely on.
		return moveNext();
	}

	public boolean moveNext() {
		if(!active)
			return false;
		else if (currentRow < getRowCount()) {
			currentRow++;
			return true;
		} else
			return false;
	}

	public boolean moveFirst() {
		if(!active)
			return false;
		else {
			// Set to 1 even when there are no rows.
			currentRow = 1;
			return true;
		}
	}

	public boolean moveLast() {
		if(!active)
			return false;
		else {
			// On an empty table this leaves the cursor at 0, before the first row.
			currentRow = getRowCount();
			return true;
		}
	}

	public boolean movePrevious() {
		return moveBack();
	}

	public boolean moveBack() {
		if(!active)
			return false;
		else if (currentRow > 1) {
			currentRow--;
			return true;
		} else
			return false;
	}
	
	public boolean beforeFirst(){
		if(!active)
			return false;
		else{
			currentRow=0;
			return true;
		}
	}

	public int getCurrentRow(){
		return currentRow;
	}
	
	public boolean setCurrentRow(int row){
		if(!active)
			return false;
		// An out-of-range row leaves the cursor unchanged and returns false.
		if(row>=1&&row<=rows.size()){
			this.currentRow=row;
			return true;
		}else
			return false;
	}
	
	public void addRow(Object row) {
		rows.add(row);
	}

	public void insertRow(int index, Object row) {
		// index is 1-based, so 1 inserts at the front.
		rows.insert(index - 1, row);
	}

	public void removeRow(int index) {
		rows.deleteAt(index - 1);
	}

	public void setValue(int row, int column, Object value) {
		((ObjectArrayList) rows.get2(row - 1)).assign(column - 1, value);
	}

	public void saveAll(String[][] condition) {
		// saveRow always throws, so saveAll fails on the first row and only an empty table passes.
		for (int i=0;i<rows.size();i++)
			saveRow(condition, i);
	}

	public void saveRow(String[][] condition, int index) {
		throw new RuntimeException("saveRowToDb not supported");
	}

	public String[] getColumnNames() {
		String[] names = new String[getColumnCount2()];
		for (int i = 0; i < getColumnCount2(); i++)
			names[i] = getColumnName2(i + 1);
		return names;
	}

	public String[] getCurrentRowStrings() {
		// Returns null while the cursor is before the first row.
		if (currentRow <= 0)
			return null;
		
		String[] values = new String[getColumnCount2()];
		for (int i = 0; i < getColumnCount2(); i++)
			values[i] = getString(i + 1);
		return values;
	}

	public Object[] getCurrentRowObjects() {
		if (currentRow <= 0)
			return null;
		Object[] values = new Object[getColumnCount2()];
		for (int i = 0; i < getColumnCount2(); i++)
			values[i] = getObject(i + 1);

		return values;
	}

	public String toString() {
		return toTabText(true);
	}

	/**
	 * 将表格内容转换为TAB分隔文本的字符串，每行以换行符结束
	 * @param bColumnAsTitle 是否列名作为首行
	 * @return TAB分隔文本的字符串
	 */
	public String toTabText(boolean bColumnAsTitle) {
		int oldCurrentRow=currentRow;
		// The cursor is reset so hasNext walks every row, then restored afterwards so the caller's
		// position is kept.
		currentRow=0;
		String s = "";
		if (bColumnAsTitle) {
			for (int i = 0; i < getColumnCount2(); i++) {
				// Each name is preceded by a tab, so the header line starts with one; columns A
				// and B give "\tA\tB\n".
				s += "\t" + getColumnName2(i + 1);
			}
			s += "\n";
		}

		/* 将每行内容转换为以TAB分隔的文本，值中的换行符转义为\n */
		for (; hasNext();) {
			for (int i = 0; i < getColumnCount2(); i++) {
				String temp = getString(i + 1);
				// Each value is followed by a tab and nulls leave the slot empty, so the row (1,
				// null) gives "1\t\t\n"; embedded newlines become backslash-n so a value stays on
				// its line.
				if (temp == null)
					s += "\t";
				else {
					char[] cs = CharArrays.replace(temp.toCharArray(), "\n".toCharArray(),
							"\\n".toCharArray());
					s += new String(cs) + "\t";
				}
			}
			s += "\n";
		}
		currentRow=oldCurrentRow;
		return s;
	}
}
