/*
 * Fields shared by clause nodes: a type code, subqueries and a name.
 */
package com.valsalia.sql;

abstract class ClauseBase
{
  protected int type;
  protected SubQueryNode[] subqueries;
  protected SubQueryExpression[] subqueryRefs;
  protected String name;
}
