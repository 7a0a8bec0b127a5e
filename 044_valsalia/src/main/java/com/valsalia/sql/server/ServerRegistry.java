package com.valsalia.sql.server;

// SKELETON
public interface ServerRegistry {
}
