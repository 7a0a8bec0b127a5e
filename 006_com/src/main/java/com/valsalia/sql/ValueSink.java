/*
 * Accepts values one at a time through write, and flush to finish.
 */
package com.valsalia.sql;

public interface ValueSink
{
   public void write(Object x);

   public void flush();
}
