package com.valsalia.sql;

public class StatementResult {
}
