/*
 * Holds a fixed value that evaluation returns unchanged whatever the input; FilterExpression
 * classifies any such predicate as a position predicate.
 */
package com.valsalia.xml.xpath;

import com.valsalia.xml.Expression;

public class ValueNode
  implements Expression
{
  protected Object value;
  
  public ValueNode(Object value)
  {
    this.value = value;
  }
  
  public Object evaluate(Object input, XPathOptions context)
  {
    return this.value;
  }
  
  public String toExpressionString(boolean compact)
  {
    return String.valueOf(this.value);
  }
}
