package com.valsalia.sql;

public class CursorRecordStatement {
}
