package com.valsalia.sql;

public class UpdatePlan {
}
