package com.valsalia.expr;

/**
 * An expression that carries a name and an alias.
 */
public interface Named
{
  String getName();

  String getAlias();
}
