package com.valsalia.sql;

public class ShortRecordBuffer {
}
