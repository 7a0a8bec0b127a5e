/*
 * A record that carries only its id; serialize returns an empty body.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.Constants;

public class EmptyRecord extends WritableRecord{
  protected EmptyRecord(int id){
    super(id);
  }

  protected byte[] serialize(BiffWorkbook ctx){
    return Constants.EMPTY_BYTES;
  }
}
