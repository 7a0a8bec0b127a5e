/*
 * Keeps cached arrays for a statement (indexes, values and null values) together with an owning
 * CursorHandle and a ColumnRef source, so they can be given up as one resource.
 */
package com.valsalia.sql;

import com.valsalia.expr.ColumnRef;

class ResultCache
   extends ResourceHolder {

   protected transient int indexes[];
   protected transient Object values[][];
   protected transient Object nullValues[][] = null;
   protected transient CursorHandle owner;
   protected transient ColumnRef source;

   protected ResultCache( StatementResources resources,  int indexes[], Object values[][], Object nullValues[][],
                          CursorHandle ownerHandle, ColumnRef source ) {
      super( );
      this.resources = resources;

      this.indexes = indexes;
      this.values = values;
      this.nullValues = nullValues;
      this.owner = ownerHandle;
      this.source = source;
   }

   protected void release( int ownerId ) {
      super.release( ownerId );

      this.indexes = null;
      this.values = null;
      this.nullValues = null;
      // The owner handle is released with the same ownerId and then cleared, so a repeated release
      // does not reach it again.
      if ( this.owner != null ) {
         this.owner.release( ownerId );
         this.owner = null;
      }
      this.source = null;
   }
}
