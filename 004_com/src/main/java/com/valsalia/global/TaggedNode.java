/*
 * Adds an int tag to an Entry node built from a key, value and next entry.
 */
package com.valsalia.global;

import com.dorlafen.global.Entry;

class TaggedNode extends Entry
{
   int tag;

   protected TaggedNode(int key, Object value, Entry next)
   {
      super(key, value, next);
   }
}
