package com.valsalia.sql;

public class RowChangeTracker {
}
