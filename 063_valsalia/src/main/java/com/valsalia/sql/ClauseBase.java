package com.valsalia.sql;

/**
 * Common fields of parsed clauses. Each subclass constructor sets its own type tag.
 */
abstract class ClauseBase
{
  protected int type;
  protected IndexNode2[] keys;
  protected ClauseSource[] indexes;
  protected String name;
}
