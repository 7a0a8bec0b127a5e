package com.valsalia.sql;

public class ResultHandle {
}
