package com.valsalia.sql.admin;

// SKELETON
public interface TransactionWatcher {
}
