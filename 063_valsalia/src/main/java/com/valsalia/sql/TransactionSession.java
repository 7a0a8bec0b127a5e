package com.valsalia.sql;

public class TransactionSession {
}
