package com.valsalia.sql;

class GroupSpec {
}
