package com.valsalia.sql;

/**
 * Stand-in: a query plan's key set, which only the statement engine's compiler
 * (QueryExecutor.prepare, a refusing stand-in in this build) makes; QueryPlan holds it.
 */
class KeySet {
}
