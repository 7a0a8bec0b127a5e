package com.valsalia.sql;

/**
 * One of the sources a parsed clause lists in ClauseBase.indexes (missing from the first commit).
 * Its one member that a caller reads, result (the StatementResult that ColumnStep returns), is
 * typed by the engine's result class and comes in with QueryPlanner; until then nothing built
 * reads a member of it.
 */
public class ClauseSource {
}
