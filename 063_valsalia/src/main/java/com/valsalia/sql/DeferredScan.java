package com.valsalia.sql;

public class DeferredScan {
}
