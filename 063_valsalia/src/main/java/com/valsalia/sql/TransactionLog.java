package com.valsalia.sql;

public class TransactionLog {
}
