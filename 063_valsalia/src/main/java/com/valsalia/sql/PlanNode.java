package com.valsalia.sql;

public class PlanNode {
}
