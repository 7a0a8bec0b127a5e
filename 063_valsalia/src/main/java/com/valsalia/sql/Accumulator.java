package com.valsalia.sql;

public class Accumulator {
}
