/*
 * Pairs a DateCell value with a CellFormat given at construction.
 */
package com.valsalia.sql.excel;

class ObjectRefWrapper  extends DateCell{
  
protected CellFormat  ref;

protected ObjectRefWrapper( Object obj, CellFormat ref ){
  super(obj);
  this.ref = ref;
}

}
