package com.valsalia.sql;

public class StatementSpec {
}
