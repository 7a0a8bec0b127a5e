package com.valsalia.sql;

import com.valsalia.global.NumberCodec;
import com.valsalia.global.ObjectUtils;

import java.sql.SQLException;

// hidden _rowid_ column of a row set
public class RowIdColumn extends ColumnInfo{

  protected RowIdColumn(BaseRowSet current, int __rowid_id,int _rowid_length){
    // Column index -1 keeps this column apart from the table's real columns.
    super(current,-1,"_rowid_",__rowid_id,
    1,_rowid_length,0,null);
    owner=current;
  }
  // the row id is read from the owning row set on each call
  public Object evaluate(int columnIndex,String encoding) throws SQLException{
    BaseRowSet temp = (BaseRowSet)owner;
    byte[] rowid=temp.getRowKey();
    // Type 4 (INTEGER) yields the row id decoded as an int; any other kind returns the raw bytes.
    if (getType()==4){
      int val = NumberCodec.toInt(rowid);
      return ObjectUtils.valueOf(val);
    }else{
      return rowid;
    }
  }
  protected Object clone(){
    RowIdColumn copy = new RowIdColumn();
    copy.copyFrom(this);
    return copy;
  }
  private RowIdColumn(){}
}
