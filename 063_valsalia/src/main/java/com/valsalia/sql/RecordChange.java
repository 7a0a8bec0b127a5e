package com.valsalia.sql;

public class RecordChange {
}
