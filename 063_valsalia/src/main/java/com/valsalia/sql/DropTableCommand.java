package com.valsalia.sql;

public class DropTableCommand {
}
