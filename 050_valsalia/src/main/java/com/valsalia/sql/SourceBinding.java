package com.valsalia.sql;

import com.valsalia.global.Options;
import com.valsalia.sql.common.TableName;

class SourceBinding extends Command{
  protected TableName owner;
  protected Options options;
  /**
   * Sets command type 7 and keeps the bound table name and its options.
   */
  protected SourceBinding(TableName tn,Options options1){
    type=7;
    owner=tn;
    options=options1;
  }

}
