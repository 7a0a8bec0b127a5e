package com.valsalia.sql;

public class SeekState {
}
