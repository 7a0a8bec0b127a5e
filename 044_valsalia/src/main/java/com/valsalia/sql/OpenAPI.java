package com.valsalia.sql;

// SKELETON
public class OpenAPI {
}
