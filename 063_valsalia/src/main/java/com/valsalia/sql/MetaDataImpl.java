package com.valsalia.sql;

public class MetaDataImpl {
}
