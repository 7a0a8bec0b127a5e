package com.valsalia.sql;

public class OpenAPI {
}
