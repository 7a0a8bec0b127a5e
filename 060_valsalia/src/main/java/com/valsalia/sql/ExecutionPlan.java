package com.valsalia.sql;

/**
 * The plan a request runs by.
 */
public abstract class ExecutionPlan {
}
