package com.valsalia.sql;

public class IndexItem {
}
