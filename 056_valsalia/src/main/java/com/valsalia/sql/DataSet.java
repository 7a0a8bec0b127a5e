package com.valsalia.sql;

/**
 * The rows a statement writes into a table, as TableInfo.insertRecord takes them with the record
 * it checks each unique key of; the statement hands it in.
 */
public interface DataSet {
}
