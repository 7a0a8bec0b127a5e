/*
 * Base node with parallel type-code and value arrays that subclasses fill in.
 */
package com.valsalia.sql;

import com.valsalia.global.SqlNode;

abstract public class ValueBase implements SqlNode {
   public int[] types;
   public Object[] values=null;
}
