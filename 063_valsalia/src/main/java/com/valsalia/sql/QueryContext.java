package com.valsalia.sql;

public class QueryContext {
}
