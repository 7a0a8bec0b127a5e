/*
 * Abstract StatementHolder subtype that declares no members of its own.
 */
package com.valsalia.sql;

abstract class QueryBase extends StatementHolder {
}
