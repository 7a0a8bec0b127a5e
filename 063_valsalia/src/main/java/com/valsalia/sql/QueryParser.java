package com.valsalia.sql;

public class QueryParser {
}
