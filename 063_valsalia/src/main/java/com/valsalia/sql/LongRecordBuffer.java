package com.valsalia.sql;

public class LongRecordBuffer {
}
