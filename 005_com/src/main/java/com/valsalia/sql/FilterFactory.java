/*
 * Turns a condition on row numbers into a cursor of row ids. Code 1036 with a number yields that
 * single number when it is in range. Array values yield a list or a range, and codes 1093 or 1091
 * yield the whole span from 1 to table.fetch. table.seek supplies the upper limit, and every other
 * case gives an empty result.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * 根据条件建立行号过滤游标的工厂.
 */
class FilterFactory {
  /**
   * 按条件及其值建立行号过滤游标.
   *
   * @param table         提供记录及其ID的来源.
   * @param condition     过滤条件.
   * @param value         过滤条件所用的值.
   * @param virtualNumber 结果游标的名称.
   * @param config        存储配置.
   * @return 过滤游标.
   */
  protected static AbstractCursor buildFilter(RowSource table, Condition condition, Object value, String virtualNumber, com.valsalia.concurrent.StorageConfig config) throws SQLException {
    // With a limit of 100, the value 5 gives a one-element bitmap, while 0 or 101 gives an empty
    // one.
    if ((condition.opCode == 1036) && ((value instanceof Number))) {
      long num = ((Number) value).longValue();
      if ((num >= 1L) && (!table.seek(num, config))) {
        com.dorlafen.global.LongList numbers = new com.dorlafen.global.LongList(1L);
        numbers.add(num);
        return new BitmapResult(virtualNumber, numbers, condition.quoteChar);
      }
      return BitmapResult.empty(virtualNumber);
    }
    com.valsalia.paradox.LongRowCursor filter = null;
    if ((value instanceof Number))
      filter = IntScopeRowidList.calculateSingle(1, table.fetch(false, config.lockTimeout), condition.opCode, ((Number) value).longValue());
    else if ((value instanceof Object[])) {
      Object[] values = (Object[]) value;
      com.dorlafen.global.LongList numbers = new com.dorlafen.global.LongList(values.length);
      // Non-numeric elements are skipped. Under 1081, numbers below 1 or past the limit are
      // dropped as well.
      for (int i = 0; i < values.length; i++)
        if ((values[i] instanceof Number)) {
          long num = ((Number) values[i]).longValue();
          if (condition.opCode == 1081) {
            if ((num > 0L) && (!table.seek(num, config)))numbers.add(num);
          } else numbers.add(num);
        }
      // 1078 needs exactly two numbers in ascending order. [3,7] gives the range 3 to 7, while
      // [7,3] or three numbers give an empty result.
      if (((condition.opCode == 1081) && (numbers.getPosition() > 0L)) || ((condition.opCode == 1078) && (numbers.getPosition() == 2L) && (numbers.advance(0L) <= numbers.advance(1L)))) {
        if (condition.opCode == 1081) {
          filter = IntScopeRowidList.calculate(1L, table.fetch(false, config.lockTimeout), condition.opCode, numbers.toArray());
        } else filter = IntScopeRowidList.calculateRange(1, table.fetch(false, config.lockTimeout), condition.opCode, numbers.advance(0L), numbers.advance(1L));
      }
    } else if ((condition.opCode == 1093) || (condition.opCode == 1091)) {
      filter = new com.valsalia.paradox.LongRowCursor(5L);
      filter.addPair(1L, table.fetch(false, config.lockTimeout));
    }
    // Any combination that built no filter returns an empty result.
    return filter == null ? BitmapResult.empty(virtualNumber) : IntScopeRowidList.create(virtualNumber, filter);
  }
}
