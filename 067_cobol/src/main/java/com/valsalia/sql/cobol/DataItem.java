/*
 * Holds one data description entry of a Cobol record layout: its level, name and the settings
 * taken from its clauses, plus a parent link and child list that place it in the record tree.
 * applyClause maps each clause, by its numeric key, onto one field.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class DataItem{
  protected transient int level;
  protected transient String name;
  protected transient boolean signed;
  protected transient boolean blankWhenZero;
  protected transient PictureElement dataType;
  protected transient Object value;
  protected transient int usageCode;
  protected transient int length;
  protected transient Operand renamesClause;
  protected transient Operand occursClause;
  protected transient String rawText;
  //Hierarchy
  DataItem parent;
  ObjectList children;
  protected DataItem() {
    super();
  }
  protected void applyClauses(ObjectList clauses) throws SQLException{
    for(int i=0,n=clauses.size();i<n;i++){
      applyClause((Operand)clauses.get(i));
    }
  }
  protected void applyClause(Operand clause) throws SQLException{
    // Keys 1 and 5 may appear once each and throw on a repeat; for the other keys a later clause
    // overwrites an earlier one, and unknown keys are ignored.
    switch(clause.key){
      case 1:
        if(renamesClause!=null)
          throw SQLState.SQLException("RENAMES clause can't be defined more than one time", 270336);
        renamesClause = clause;
        break;
      case 2:
        value=clause.payload;
        break;
      case 3:
        signed=true;
        break;
      case 4:
        blankWhenZero=true;
        break;
      case 5:
        if(occursClause!=null)
          throw SQLState.SQLException("OCCURS clause can't be defined more than one time", 270336);
        occursClause = clause;
        break;
      case 6:
        usageCode=clause.index;
        break;
      case 7:
        dataType=(PictureElement)clause.payload;
        break;
      case 8:
        length=clause.index;
        break;
      case 9:
        rawText=(String)clause.payload;
        break;
    }
  }
}
