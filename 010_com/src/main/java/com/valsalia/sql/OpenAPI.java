package com.valsalia.sql;

/**
 * The base of each driver's public helper class (text.OpenAPI): static calls a program makes
 * beside JDBC. This release's drivers add all of theirs in their own subclass.
 */
public class OpenAPI {
}
