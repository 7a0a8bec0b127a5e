/*
 * Holds a query result in memory as a list of rows, each an ObjectList of column values, with
 * upper-cased column names and a 1-based cursor in the style of ResultSet. The constructors drain
 * one or more ResultSets up front. The cursor methods move row, and the getters read the current
 * row, so next, first, absolute or last must run before getString or getObject. While active is
 * false, most accessors report no rows, no columns, null or false.
 */
package com.valsalia.swing.rowset;

import com.valsalia.global.ObjectList;
import com.valsalia.text.CharArrays;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultTable{
  protected ObjectList rows = new ObjectList();
  protected ObjectList columns = new ObjectList();
  /**
   * 0 means before the first row; a value k reads rows.get(k - 1).
   */
  private int row = 0;
  private boolean active = true;
  public ResultTable() {
     row=0;
   }
  public ResultTable(ResultSet rs) throws SQLException {
    this();
    int columnCount = rs.getMetaData().getColumnCount();
    for (int i = 0; i < columnCount; i++)
      addColumn(rs.getMetaData().getColumnName(i + 1));
    while (rs.next()) {
      ObjectList row = new ObjectList();
      for (int i = 0; i < columnCount; i++){
        row.add(rs.getObject(i + 1));
      }
      rows.add(row);
    }
  }
  /**
   * Column names come only from rs[0], and every ResultSet is read with that column count. Rows
   * are appended in array order. An empty array throws ArrayIndexOutOfBoundsException.
   */
  public ResultTable(ResultSet[] rs) throws SQLException{
    this();
    int columnCount = rs[0].getMetaData().getColumnCount();
    for (int i = 0; i < columnCount; i++)
      addColumn(rs[0].getMetaData().getColumnName(i + 1));
    for(int i =0 ;i<rs.length;i++){
      ResultSet _rs = rs[i];
      while (_rs.next()) {
        ObjectList row = new ObjectList();
        for (int j = 0; j < columnCount; j++){
          row.add(_rs.getObject(j + 1));
        }
        rows.add(row);
      }
    }
  }

  public String getColumnName(int i) {
    if (!active) return null;
    if (i <= 0 || i > getColumnCount()) return null;
    return columns.get(i - 1).toString();
  }
  
  public void setColumns(ObjectList nameList){
    columns.clear();
    for (int i = 0; i < nameList.size(); i++)
      addColumn(nameList.get(i).toString());
    
  }

  public void addColumn(String columnName) {
    columns.add(columnName.toUpperCase());
  }

  public int getColumnCount() {
    if (!active)
      return 0;
    return columns.size();
  }

  public int getRowCount() {
    if (!active)
      return 0;
    return rows.size();
  }

  public int getSize() {
    return getRowCount();
  }

  public String getString(int i) {
    if (!active)
      return null;
    if (i <= 0)
      return null;
    // Only i <= 0 is guarded. With row 0, rows is asked for index -1, and i above the column count
    // is passed on unchecked.
    Object o = ( (ObjectList) rows.get(row-1)).get(i - 1);
    if (o == null)
      return null;
    else
      return o.toString();
  }
  
  public Object getObject(int columnIndex){
    if (!active)
      return null;
    if (columnIndex <= 0)
      return null;
    return ((ObjectList)rows.get(row-1)).get(columnIndex-1);
  }

  public Object getObjectByName(String columnName){
    // The lookup ignores case. If indexOf signals an unknown name with -1, the index becomes 0 and
    // getObject returns null.
    return getObject(columns.indexOf(columnName.toUpperCase())+1);
  }
  
  public String getStringOrDefault(int i,String def) {
    String record = getString(i);
    if(record ==null) record = def;
    return record;
  }
  public String getStringByName(String columnName){
    return getStringByNameOrDefault(columnName,null);
   }
  public String getStringByNameOrDefault(String columnName,String def){
    return getStringOrDefault(columns.indexOf(columnName.toUpperCase())+1,def);
  }


  public boolean advance() {
		return next ();
	}

  public boolean next () {
    if (!active)
      return false;
    // The cursor stops on the last row, so after the final false, row still equals getRowCount().
    if (row < getRowCount()) {
      row++;
      return true;
    }
    return false;
  }

  public boolean first() {
    if (!active)
      return false;
    if (getRowCount() == 0)
      return false;
    row = 1;
    return true;
  }

  public boolean last() {
    if (!active)
      return false;
    // On an empty table this sets row to 0 and still returns true.
    row = getRowCount();
    return true;
  }
  
  public boolean back() {
   return previous();
  }
  
  public boolean previous() {
    if (!active)
      return false;
    // The cursor never steps back to 0 here; beforeFirst does that.
    if (row > 1) {
      row--;
      return true;
    }
    return false;
  }

  public boolean beforeFirst() {
    if (!active)
      return false;
    row = 0;
    return true;
  }

  public int getRow() {
    return row;
  }

  public boolean absolute(int i) {
    if (!active)
      return false;
    // For example, with 3 rows absolute(3) moves the cursor, while absolute(0) or absolute(4)
    // leaves it unchanged and returns false.
    if (i < 1||i>rows.size())
      return false;
    row = i;
    return true;
  }

  public void addRow(Object aRow) {
    rows.add(aRow);
  }
  public void setRow(int row, Object aRow) {
    // The new row is inserted at the 1-based position, and later rows shift down by one.
    rows.insert(row-1, aRow);
  }
  public void removeRow(int row) {
    rows.remove(row-1);
  }

  public void setValue(int rowIndex,int columnIndex,Object value){
  ((ObjectList)rows.get(rowIndex-1)).set(columnIndex-1,value);
  }

  /**
   * Row indices passed here are 0-based, unlike the rest of the class. saveRowToDb below always
   * throws, so a non-empty table throws on its first row.
   */
  public void saveAll(String[][] replacements) {
      for(int i=0;i<rows.size();i++){
        saveRowToDb(replacements,i);
      }
  }
  public void saveRowToDb(String[][] replacements,int rowIndex) {
      throw new RuntimeException("saveRowToDb not supported");
  }

  public String[] getColumnNames(){
    String[] temp = new String[getColumnCount()];
    for(int i=0;i<getColumnCount();i++){
      temp[i] = getColumnName(i+1);
    }
    return temp;
  }
  public String[] getRowAsStrings(){
    // Returns null before the first row instead of reading rows at index -1.
    if(row<=0) return null;
    String[] temp = new String[getColumnCount()];
    for(int i=0;i<getColumnCount();i++){
      temp[i] = getString(i+1);
    }
    return temp;
  }

  public Object[] getRowAsObjects(){
    if(row<=0) return null;
    Object[] temp = new Object[getColumnCount()];
    for(int i=0;i<getColumnCount();i++){
      temp[i] = getObject(i+1);
    }
    return temp;
  }



  public String toString(){
    return format(true);
  }
  
  /**
   * Saves the cursor, walks every row from 0 with advance, and then restores it, so the position
   * is unchanged. Each header gets a leading tab, and each value gets a trailing tab. For example,
   * columns A and B with a row holding 1 and x newline y give a tab, A, a tab and B, then a
   * newline. The row line reads 1, a tab, x, a backslash, n, y and a tab. A null value adds only
   * the tab.
   */
  public String format(boolean addColumnName) {
    int r = row;
    row = 0;
    String temp = "";
    String v;
    if(addColumnName){
      for(int i=0;i<getColumnCount();i++){
          temp+=("\t"+getColumnName(i+1));
      }
      temp+="\n";
    }
    while(advance()){
      for(int j =0;j<getColumnCount();j++){
        v = getString(j+1);
        if(v==null) temp+="\t";
        else{
          char[] c = v.toCharArray();
          char[] temp2;
          temp2 = CharArrays.replace(c,"\n".toCharArray(),"\\n".toCharArray());
          v = new String(temp2);
          temp+=(v+"\t");
        }
      }
      temp+="\n";
    }
    row=r;
    return temp;
  }

}
