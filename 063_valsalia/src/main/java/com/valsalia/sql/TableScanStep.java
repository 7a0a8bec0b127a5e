package com.valsalia.sql;

public class TableScanStep {
}
