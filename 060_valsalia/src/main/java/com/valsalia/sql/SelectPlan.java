package com.valsalia.sql;

/**
 * The plan of SELECT.
 */
public class SelectPlan extends ExecutionPlan {
}
