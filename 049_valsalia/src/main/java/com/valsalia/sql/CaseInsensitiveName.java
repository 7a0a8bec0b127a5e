package com.valsalia.sql;

/**
 * A result column's name as a query plan (QueryPlan2) keeps its columns, written from it: the plan
 * only holds and drops them, so it has no members yet; the step that builds the plan
 * (StatementSupport.buildSelectSource) gives it what it carries.
 */
class CaseInsensitiveName {
}
