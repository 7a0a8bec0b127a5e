package com.valsalia.sql;

import com.valsalia.sql.common.TableContext;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Column defaults that are computed for each new record, bound to the record they are computed
 * on.
 */
public final class DefaultValues {
  private static final Map<Object, RecordContext> BOUND = Collections.synchronizedMap(new WeakHashMap<>());

  private DefaultValues() {
  }

  /** Binds the default expression of a table to the record context it is evaluated on. */
  public static void register(Object expression, RecordContext record, TableBase table, TableContext context) {
    BOUND.put(expression, record);
  }
}
