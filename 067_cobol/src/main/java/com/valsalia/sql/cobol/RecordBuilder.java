/*
 * Builds the item tree of one record from level numbers. addItem takes items in source order,
 * skips levels 77 and 88, and sets level-66 renames aside by how many names they rename. Every
 * other item goes under the nearest preceding item with a lower level, or becomes a root.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

class RecordBuilder{
  protected transient String recordName;
  protected transient String tableName;
  protected transient ObjectList rootItems=new ObjectList();
  protected transient ObjectList multiItems;
  protected transient ObjectList singleItems;
  protected transient AssignClause context;
  protected RecordBuilder() {
    super();
  }
  protected void readClauses(ObjectList clauses) throws SQLException{
    for(int i=0,n=clauses.size();i<n;i++){
      Operand clause=(Operand)clauses.get(i);
      switch(clause.key){
        case 29:
          tableName=CobolNameUtil.normalizeName((String)clause.payload);
          break;
      }
    }
  }
  protected void addItem(DataItem ir) throws SQLException{
    if (ir.level == 77 || ir.level == 88)return;
    if(ir.level==66){
      if ( ( (QualifiedName[]) ir.renamesClause.payload).length == 1) {
        if(singleItems==null){
          singleItems=new ObjectList();
        }
        singleItems.add(ir);
      }else{
        if(multiItems==null){
          multiItems=new ObjectList();
        }
        multiItems.add(ir);
      }
      return;
    } else{
      // Walk down the last branch to find the parent with a lower level
      DataItem low=rootItems.size()==0?null:(DataItem)rootItems.get(rootItems.size()-1);
      // Example: with 01 A holding 05 B, a new 05 item walks from A to B, finds B not lower, steps
      // back to A and joins A's children; a new 01 item stops at A and becomes a root.
      while(low!=null && low.level<ir.level && low.children!=null){
        low=(DataItem)low.children.get(low.children.size()-1);
        if(low.level >= ir.level){
          low=low.parent;
          break;
        }
      }
      if(low==null || low.level>=ir.level){
        rootItems.add(ir);
        return;
      }
      if(low.children==null)low.children=new ObjectList();
      low.children.add(ir);
      ir.parent=low;
    }
  }
}
