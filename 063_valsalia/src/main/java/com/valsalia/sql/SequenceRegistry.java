package com.valsalia.sql;

public class SequenceRegistry {
}
