/*
 * Wraps an Expression as a SqlCommand token of a given type, and getTarget returns that
 * expression.
 */
package com.valsalia.sql;

 /*
  * Token with generic object.
  */

 class ObjectToken extends SqlCommand {
   protected final com.dorlafen.global.Expression value;

   protected final Object getTarget() {
     return value;
   }

   public ObjectToken(int type,com.dorlafen.global.Expression value){
     this.type=type;
     this.value=value;
   }
 }
