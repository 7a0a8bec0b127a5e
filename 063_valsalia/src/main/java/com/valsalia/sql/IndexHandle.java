package com.valsalia.sql;

public class IndexHandle {
}
