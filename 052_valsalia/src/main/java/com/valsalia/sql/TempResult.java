/*
 * Keeps an IndexFilter cursor and a position for a statement as a releasable resource, and defines
 * constants for forward, scroll and reverse modes.
 */
package com.valsalia.sql;

class TempResult
   extends com.valsalia.sql.ResourceHolder {

   protected static final int MODE_FORWARD = 0;
   protected static final int MODE_SCROLL = 1;
   protected static final int MODE_REVERSE = 2;

   protected transient IndexFilter cursor = null;
   protected transient int position = 0;

   protected TempResult( StatementResources resources,
                      IndexFilter cursor,
                      int position ) {
      super( );
      this.resources = resources;
      this.cursor = cursor;
      this.position = position;
   }

   protected void release( int ownerId ) {
      super.release( ownerId );
      // Only the cursor reference is dropped; position keeps its value.
      this.cursor = null;
   }

}
