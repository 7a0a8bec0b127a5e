/*
 * Single-method contract that maps a `ColumnRef` to a `ResolvedValue`.
 */
package com.valsalia.sql;

import com.dorlafen.expr.ResolvedValue;
import com.dorlafen.global.ColumnRef;

public interface ValueResolver {
    ResolvedValue resolve(ColumnRef ref);
}
