package com.valsalia.sql;

public class StatementFactory {
}
