/*
 * Abstract base that shares the column index and value arrays which subclasses append to a
 * StringBuffer.
 */
package com.valsalia.sql;

import com.valsalia.global.StringAppender;

public abstract class ColumnValues 

 implements StringAppender {
    public int[] columnIndexes;
    public Object[] values = null;
    
    
}
