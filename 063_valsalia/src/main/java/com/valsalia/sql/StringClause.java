/*
 * Clause node with a text and a Boolean flag, under type code 5.
 */
package com.valsalia.sql;

class StringClause extends ClauseBase
{
  protected String text;
  protected Boolean flag;

  protected StringClause(String t,Boolean flag)
  {
    type = 5;
    text = t;
    this.flag = flag;
  }

}
