package com.valsalia.sql.admin;

// SKELETON
public class ResultTableAdapter {
}
