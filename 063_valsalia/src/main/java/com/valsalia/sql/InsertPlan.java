package com.valsalia.sql;

public class InsertPlan {
}
