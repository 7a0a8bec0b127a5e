/*
 * Cursor over a single COBOL index field. The constructor passes the field's name and the field
 * itself to the base cursor, keeps the field in indexDef and sets mode 1. clone builds an empty
 * cursor and copies all state through assign.
 */
package com.valsalia.sql.cobol;

import com.valsalia.sql.AbstractCursor;
import com.valsalia.sql.CursorOwner;

class CobolIndexCursor extends AbstractCursor{

   protected transient CobolField indexDef;

   protected CobolIndexCursor(final CursorOwner owner,final int recno,final com.valsalia.sql.common.ColumnContext handle,final int ylen,final CobolField indexDef,final String record_){
      super(owner,recno,handle,ylen,indexDef.name,indexDef,record_);
      this.indexDef=indexDef;
      setMode(1);
   }
   protected CobolIndexCursor(){
   }

   //***************************************************************************
   //** IMPLEMENTING OBJECT CLONABLE
   //***************************************************************************
   @Override
   protected java.lang.Object clone(){
      CobolIndexCursor clone=new CobolIndexCursor();
      clone.assign(this);
      return clone;
   }
   @Override
   public void assign(AbstractCursor dataSet){
      super.assign(dataSet);
      // The cast throws ClassCastException unless the source is a CobolIndexCursor, and the field
      // reference is shared with the source.
      this.indexDef=((CobolIndexCursor)dataSet).indexDef;
   }

}
