package com.valsalia.engine;

import com.dorlafen.parser2.QueryRunner;

/**
 * A query runner registered under a name, which the registry matches against the compound name
 * asked for.
 */
public interface NamedRunner extends QueryRunner {
    String getName();
}
