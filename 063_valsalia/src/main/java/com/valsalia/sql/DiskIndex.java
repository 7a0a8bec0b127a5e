package com.valsalia.sql;

public class DiskIndex {
}
