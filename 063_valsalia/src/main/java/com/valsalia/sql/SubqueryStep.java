package com.valsalia.sql;

public class SubqueryStep {
}
