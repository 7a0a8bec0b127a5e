package com.valsalia.sql;

public class JoinEntry {
}
