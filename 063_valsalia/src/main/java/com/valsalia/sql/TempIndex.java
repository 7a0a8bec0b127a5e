package com.valsalia.sql;

public class TempIndex {
}
