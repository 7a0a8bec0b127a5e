package com.valsalia.sql;

public class ClauseSource {
}
