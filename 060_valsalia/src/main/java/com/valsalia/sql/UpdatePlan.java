package com.valsalia.sql;

/**
 * The plan of UPDATE.
 */
public class UpdatePlan extends ExecutionPlan {
}
