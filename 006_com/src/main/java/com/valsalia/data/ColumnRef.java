package com.valsalia.data;

public class ColumnRef {
}
