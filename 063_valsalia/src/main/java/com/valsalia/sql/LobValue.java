package com.valsalia.sql;

public class LobValue {
}
