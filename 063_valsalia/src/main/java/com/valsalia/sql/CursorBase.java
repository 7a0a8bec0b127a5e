package com.valsalia.sql;

public class CursorBase {
}
