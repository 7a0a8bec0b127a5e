package com.valsalia.util;

import com.valsalia.global.IntList;

/**
 * The record numbers a condition on the record number selects, in ascending order, written from
 * the table members that build one through RowRangeFactory and turn it into a search step.
 */
public class IndexExpression {
    public final IntList rows = new IntList();
}
