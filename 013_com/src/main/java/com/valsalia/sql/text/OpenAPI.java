/*
 * Static entry point that returns TextDatabase.readSchemaText for the given string.
 */
package com.valsalia.sql.text;

 public class OpenAPI extends com.valsalia.sql.OpenAPI {
 public static String loadSchemaIniFile(String did) throws java.sql.SQLException {
 return TextDatabase.readSchemaText(did);
 }
 }
