package com.valsalia.sql;

public class RemoteCallStatement {
}
