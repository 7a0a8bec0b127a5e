/*
 * A command of type 7 that carries the owning table's name and an option map.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.sql.common.TableName;

class SourceBinding extends Command{
  protected TableName owner;
  protected IntHashMap options;
  protected SourceBinding(TableName tn,IntHashMap options1){
    type=7;
    owner=tn;
    options=options1;
  }

}
