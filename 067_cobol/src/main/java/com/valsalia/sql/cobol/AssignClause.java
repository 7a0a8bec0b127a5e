/*
 * Holds one data item's ASSIGN target together with its layout details (level, offset, length,
 * OCCURS and REDEFINES data). The constructor takes the target either as a String or as a
 * CobolDefaultValue.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.SQLState;
import com.valsalia.global.CharBuilder;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

class AssignClause {
  protected String dataName;
  protected String assignTarget;

  protected String parentName;
  protected int level;
  protected int index = -1;
  protected Object initialValue;
  protected Object valueRef;
  protected int offset;
  protected String occursText;
  protected int length;
  protected Object[] occursArgs;
  protected String redefinesName;
  protected ObjectList subscripts;
  protected QualifiedName qualifiedRef;
  protected AssignClause(String dataName,Object assignTarget) throws SQLException
  {
    this.dataName = dataName;
    if(assignTarget instanceof String)this.assignTarget=(String) assignTarget;
    else{
      CobolDefaultValue defaultValue=(CobolDefaultValue) assignTarget;
      // Only a default value of type 2 is accepted, as its text; any other kind is rendered
      // through appendFigurative only to name it in the exception.
      if(defaultValue.type==2){
    	this.assignTarget=defaultValue.value.toString();  
      }else{
        CharBuilder sb=new CharBuilder();
        defaultValue.appendFigurative(sb, 0);
        throw SQLState.SQLException(
        		"ASSIGN to "+sb.toString()+". Please email support@vendor.example .",
                40960);
      }
    }
 
  }
}
