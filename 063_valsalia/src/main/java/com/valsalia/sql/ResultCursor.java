package com.valsalia.sql;

public class ResultCursor {
}
