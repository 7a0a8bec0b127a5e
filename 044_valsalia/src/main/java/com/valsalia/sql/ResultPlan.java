/*
 * Compiled query plan kept as a ResourceOwner, with its RowSnapshot as the resource. One
 * constructor builds a single plan from a column filter, row map, indexes and row buffer. The
 * other joins child plans and is always composite, never sortable, and limited to
 * Integer.MAX_VALUE.
 */
package com.valsalia.sql;

class ResultPlan extends ResourceOwner {
  protected transient RowFilter columnPlan=null;
  protected transient int[] rowMap=null;
  protected transient int[][] indexes=null;
  protected transient RowBuffer rowSource=null;
  transient boolean composite;
  transient int limit;
  transient short flags;
  transient boolean sortable;
  protected ResultPlan[]children;
  protected int[]childIndexes;

  protected ResultPlan(RowSnapshot valid,RowFilter columnPlan,int[]rowMap,int[][]indexes,RowBuffer rowSource,boolean composite,int limit,short flags,boolean sortable){
    this.resource=valid;
    this.columnPlan=columnPlan;
    this.rowMap=rowMap;
    this.indexes=indexes;
    this.rowSource=rowSource;
    this.composite=composite;
    this.limit=limit;
    this.flags=flags;
    this.sortable=sortable;
  }

  protected ResultPlan(RowSnapshot valid,ResultPlan[]children,int[]childIndexs){
    this.resource=valid;
    this.composite=true;
    this.sortable=false;
    this.children=children;
    this.childIndexes=childIndexs;
    this.limit=Integer.MAX_VALUE;
  }

  /**
   * Releases depth-first: the row buffer is reset, and each child is released with the same
   * propType before its slot is cleared.
   */
  protected void release(int propType){
    super.release(propType);
    columnPlan=null;
    rowMap=null;
    indexes=null;
    if(rowSource!=null){
      rowSource.reset();
      rowSource=null;
    }
    if(children!=null){
      for(int i=0;i<children.length;i++){
        if(children[i]!=null){
          children[i].release(propType);
          children[i]=null;
        }
      }
      children=null;
    }
    childIndexes=null;
  }
}
