package com.valsalia.sql.common; public class Column extends FieldDescriptor { public String toSqlString(){return null;} }
