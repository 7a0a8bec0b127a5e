package com.valsalia.sql;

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
