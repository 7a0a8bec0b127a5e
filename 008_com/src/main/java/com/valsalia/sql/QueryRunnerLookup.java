package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.parser2.QueryRunner;

/**
 * Finds the query runner a compound name stands for, or null.
 */
public interface QueryRunnerLookup {
    QueryRunner findRunner(CompoundName fullName);
}
