package com.valsalia.sql;

public class RowLayout {
}
