package com.valsalia.sql;

public class CreateCommand {
}
