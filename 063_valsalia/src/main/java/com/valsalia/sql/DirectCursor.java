package com.valsalia.sql;

public class DirectCursor {
}
