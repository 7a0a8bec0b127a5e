/*
 * Turns a row-id filter into a BaseResult of matching row numbers. A cached Number or Object[] of
 * Numbers is read as row ids, and the table's allocateId result bounds the row range given to
 * IntScopeRowidList. When no range can be formed, the result is BitStringValue.fromName built from
 * the name alone.
 */
package com.valsalia.sql;

import com.dorlafen.global.LongList;
import com.valsalia.paradox.RangeList;
import com.valsalia.storage.StorageConfig;
import java.sql.SQLException;

class ResultFactory {
  protected static BaseResult createResult(BaseTable table,
                                                ComparisonNode filter,
                                                Object cachedValue,
                                                String fullName,
                                                StorageConfig conf) throws
      SQLException {
    // For op type 1036 with one number, the result holds just that row id when it is at least 1
    // and seekRow finds it; 0, a negative id or a row seekRow rejects gives the name-only result.
    if (filter.opType == 1036 && cachedValue instanceof Number) {
      long rowId = ( (Number) cachedValue).longValue();
      if (rowId >= 1 && table.seekRow(rowId, conf)) {
        LongList ids = new LongList(1);
        ids.add(rowId);
        return new BitStringValue(fullName, ids, filter.width);
      }
      return BitStringValue.fromName(fullName);
    }
    RangeList ids = null;
    if (cachedValue instanceof Number) {
      ids = IntScopeRowidList.calculateSingle(1,
          table.allocateId(false, conf.accessMode), filter.opType, ( (Number) cachedValue).longValue());
    }
    else if (cachedValue instanceof Object[]) {
      Object[] values = (Object[]) cachedValue;
      LongList lids = new LongList(values.length);
      long rowId;
      for (int j = 0; j < values.length; ++j) {
        if (values[j] instanceof Number) {
          rowId = ( (Number) values[j]).longValue();
          // Under type 1081 only positive ids that seekRow accepts are kept; other types keep
          // every number, and non-numbers are skipped in all cases.
          if (filter.opType == 1081) {
            if (rowId > 0 && table.seekRow(rowId, conf)) {
              lids.add(rowId);
            }
          }
          else {
            lids.add(rowId);
          }
        }
      }
      // A range is built for 1081 when at least one id survived, or for 1078 when exactly two ids
      // are in ascending or equal order, such as {3, 7}; {7, 3} builds none.
      if ( (filter.opType == 1081 && lids.size() > 0) ||
          (filter.opType == 1078 && lids.size() == 2 &&
           lids.get(0) <= lids.get(1))) {
          if(filter.opType == 1081 ){
            ids =  IntScopeRowidList.calculateScope(1L, table.allocateId(false, conf.accessMode), filter.opType, lids.toArray());
          }else{
         ids = IntScopeRowidList.calculatePair(1,
              table.allocateId(false, conf.accessMode), filter.opType,
              lids.get(0), lids.get(1));
         }
      }
    }else if (filter.opType == 1093 ||filter.opType == 1091){
        ids = new RangeList(5);
        ids.addRange(1,table.allocateId(false, conf.accessMode));
    }
    return ids == null ? BitStringValue.fromName(fullName) : IntScopeRowidList.fromRanges(fullName, ids);
  }

}
