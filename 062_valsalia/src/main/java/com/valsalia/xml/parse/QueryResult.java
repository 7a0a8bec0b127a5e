package com.valsalia.xml.parse;

/**
 * What an XQuery execution gives back. No query runs in this release (see
 * xquery.QueryExecutor), so none is ever made.
 */
public class QueryResult {
}
