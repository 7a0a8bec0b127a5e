package com.valsalia.sql;

import com.valsalia.global.RecordList;

/**
 * What the parser made of an SQL text: its requests, in order.
 */
public class ParsedStatement {
    public RecordList items = new RecordList(1);
}
