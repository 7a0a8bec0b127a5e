package com.valsalia.sql;

public class StatementPlan {
}
