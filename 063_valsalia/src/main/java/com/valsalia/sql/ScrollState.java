package com.valsalia.sql;

/**
 * A prepared DELETE, made by QueryPlanner.prepareDelete and run by executeDelete or the
 * connection: the statement's context, whose one source is the table, the WHERE plan (owner), and
 * the delete mode (position: 2 for WHERE true, which repairs the table, 1 for WHERE DELETED(),
 * which checks it; else the rows are deleted).
 */
class ScrollState extends AbstractDbObject {
   protected final static int STATE_IDLE = 0;
   protected final static int STATE_ACTIVE = 1;
   protected final static int STATE_DONE = 2;
   protected transient JoinPlan owner = null;  // 对应的连接计划
   protected transient int position = 0;   // 当前位置
   
   protected ScrollState(
       QueryContext context
      , JoinPlan owner
      , int position){
    this.context = context;
    this.owner = owner;
    this.position = position;
  }
  
   /**
    * Clears the owner plan after the base release, while position is kept.
    */
   protected void release(int myId)  {
      super.release(myId);
      owner = null;
   }
}
