package com.valsalia.sql;

public class DropCommand {
}
