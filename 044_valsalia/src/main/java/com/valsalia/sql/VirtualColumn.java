package com.valsalia.sql;

// SKELETON
public class VirtualColumn {
}
