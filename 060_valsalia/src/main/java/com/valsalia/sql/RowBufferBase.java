/*
 * Abstract BaseResult subclass with public row data and backup arrays.
 */
package com.valsalia.sql;

/**
 * RowBuffer base class<p>
 */
abstract class RowBufferBase extends BaseResult {

    public Object rowData[];
   
    public Object rowBackup[];
}
