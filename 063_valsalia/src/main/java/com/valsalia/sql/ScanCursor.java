package com.valsalia.sql;

public class ScanCursor {
}
