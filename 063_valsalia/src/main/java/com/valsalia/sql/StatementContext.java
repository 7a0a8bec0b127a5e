package com.valsalia.sql;

public class StatementContext {
}
