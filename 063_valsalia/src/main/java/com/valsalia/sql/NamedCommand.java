package com.valsalia.sql;

public class NamedCommand {
}
