package com.valsalia.sql;

public class RecordNumberResult {
}
