package com.valsalia.sql;

public class RecordOperation {
}
