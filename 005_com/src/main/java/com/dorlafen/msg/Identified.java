/*
 * Hands out process-wide integer ids from a counter seeded with the current millisecond clock,
 * masked to stay non-negative; each instance holds one id, which stays 0 until setId is called.
 */
package com.dorlafen.msg;

import com.dorlafen.global.DateUtils;

public class Identified
{
   private static final transient Object LOCK = new Object();
   private static transient int idCounter = ((int)DateUtils.currentMillis()) & 0x7FFFFFFF;
   private int id;

   public static int nextId()
   {
      int id;

      synchronized( LOCK )
      {
         // Wraps to 0 before incrementing, so ids run 1..Integer.MAX_VALUE and never go negative.
         if ( idCounter == Integer.MAX_VALUE )
            idCounter = 0;

         idCounter++;

         id = idCounter;
      }

      return id;
   }

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }
}
