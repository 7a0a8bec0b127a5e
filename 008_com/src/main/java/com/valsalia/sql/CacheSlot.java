/*
 * Plain holder that groups a cached value and its flag with a key, a row and a source expression.
 */
package com.valsalia.sql;

import com.valsalia.sql.Expression;

class CacheSlot {
    boolean isCached;
    Object cachedValue;
    Object key;
    FilterCondition row;
    Expression source;
}
