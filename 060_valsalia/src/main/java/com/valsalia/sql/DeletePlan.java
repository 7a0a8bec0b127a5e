package com.valsalia.sql;

/**
 * The plan of DELETE.
 */
public class DeletePlan extends ExecutionPlan {
}
