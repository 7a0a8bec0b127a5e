package com.valsalia.sql;

public class ColumnOnlyCommand {
}
