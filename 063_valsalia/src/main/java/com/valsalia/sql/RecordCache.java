package com.valsalia.sql;

public class RecordCache {
}
