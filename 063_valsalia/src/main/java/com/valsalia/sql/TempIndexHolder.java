package com.valsalia.sql;

public class TempIndexHolder {
}
