package com.valsalia.sql;

public class DeletePlan {
}
