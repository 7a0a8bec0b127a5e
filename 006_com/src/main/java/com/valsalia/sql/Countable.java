/*
 * Abstract base whose subclasses report a count through one int method.
 */
package com.valsalia.sql;

abstract class Countable
{
   public abstract int count();
}
