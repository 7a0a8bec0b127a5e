package com.valsalia.data;

public class RecordList {
}
