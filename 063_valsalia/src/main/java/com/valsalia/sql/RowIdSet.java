package com.valsalia.sql;

public class RowIdSet {
}
