/*
 * Wraps an inner expression with XPath-style predicates, sorting each added predicate by
 * predicateType into a list of position predicates and a list of all other predicates.
 * Boolean-type predicates also raise a flag that hasPredicates reports. Evaluation applies only
 * the non-position list: array input of type 33 is filtered item by item into a new XmlNode, and
 * other input is tested as a whole. With no such list, the work passes to
 * XPathUtils.evaluateExpression. The static of method grows an existing filter in place rather
 * than nesting one filter inside another.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ArrayValue;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Sentinels;
import com.valsalia.xml.Expression;
import com.valsalia.xml.XmlNode;

public class FilterExpression
  implements Expression
{
  /**
   * Evaluated on the input, or on each kept array item, once the predicates in otherPredicates
   * pass.
   */
  private Expression expr;
  /**
   * Holds predicates classified as type 1, created lazily with room for two, so null means none
   * were added; evaluate never reads it.
   */
  private ExprList numericPredicates;
  /**
   * Set by any boolean-type predicate; such a predicate is stored in otherPredicates as well.
   */
  private boolean hasBooleanPredicate;
  /**
   * Holds types 2, 3 and 4; a non-null list switches evaluate to its filtering path.
   */
  private ExprList otherPredicates;
  private static final int TYPE_POSITION = 1;
  private static final int TYPE_BOOLEAN = 2;
  private static final int TYPE_STRING = 3;
  private static final int TYPE_OTHER = 4;
  private static final int TYPE_NODESET = 5;
  
  public Expression getExpr()
  {
    return this.expr;
  }
  
  protected void setExpr(Expression expr)
  {
    this.expr = expr;
  }
  
  /**
   * A predicate of type 3 or 4 alone leaves this false even though otherPredicates is non-null.
   */
  public boolean hasPredicates()
  {
    return (this.numericPredicates != null) || (this.hasBooleanPredicate);
  }
  
  public ExprList getNumericPredicates()
  {
    return this.numericPredicates;
  }
  
  public FilterExpression(Expression expr, Expression predicate)
  {
    this.expr = expr;
    addPredicate(predicate);
  }
  
  protected void addPredicate(Expression predicate)
  {
    // Type 5 has no case because the items of a predicate list were already added one by one
    // inside predicateType, so nothing more is stored.
    switch (predicateType(predicate))
    {
    case 1: 
      if (this.numericPredicates == null) {
        this.numericPredicates = new ExprList(2);
      }
      this.numericPredicates.add(predicate);
      return;
    // No return here: a boolean predicate falls through and is also kept with the other
    // predicates.
    case 2: 
      this.hasBooleanPredicate = true;
    case 4: 
    case 3: 
      if (this.otherPredicates == null) {
        this.otherPredicates = new ExprList(2);
      }
      this.otherPredicates.add(predicate);
      return;
    }
  }
  
  /* A predicate list is added item by item here; the list itself is then not stored. */
  public int predicateType(Expression predicate)
  {
    if ((predicate instanceof PredicateList))
    {
      PredicateList list = (PredicateList)predicate;
      for (int i = 0; i < list.size(); i++) {
        addPredicate(list.get(i));
      }
      return 5;
    }
    if ((predicate instanceof ValueNode)) {
      return 1;
    }
    // Function ids not listed fall out of the switch to the final return of 4.
    if ((predicate instanceof XPathFunction)) {
      switch (((XPathFunction)predicate).getFunctionId())
      {
      case -3: 
      case 224: 
      case 226: 
        return 2;
      case -2: 
        return 1;
      }
    } else if ((predicate instanceof BinaryExpr))
    {
      BinaryExpr binary = (BinaryExpr)predicate;
      // Classifying a side that is a predicate list also adds that list's items to this filter.
      int leftType = predicateType(binary.left);
      int rightType = predicateType(binary.right);
      // The higher type wins: a constant (1) compared with a function of an unlisted id (4) yields
      // 4, so the whole comparison goes to otherPredicates.
      return leftType < rightType ? rightType : leftType;
    }
    return 4;
  }
  
  /**
   * The predicate is added to the given filter itself, so that instance is changed and returned
   * rather than wrapped.
   */
  public static FilterExpression of(Expression expr, Expression predicate)
  {
    FilterExpression filter;
    if ((expr instanceof FilterExpression))
    {
      filter = (FilterExpression)expr;
      filter.addPredicate(predicate);
    }
    else
    {
      filter = new FilterExpression(expr, predicate);
    }
    return filter;
  }
  
  public String toString()
  {
    return toExpressionString(false);
  }
  
  public String toExpressionString(boolean compact)
  {
    // Compact output shows only the inner expression and drops every predicate.
    if (compact) {
      return XPathUtils.toStringValue(this.expr, compact);
    }
    StringBuffer buffer = new StringBuffer();
    XPathUtils.appendValue(buffer, this.expr, compact);
    if ((this.numericPredicates != null) || (this.otherPredicates != null))
    {
      buffer.append('[');
      // start marks the position just after the bracket, letting appendPredicates tell whether a
      // comma is needed; with both lists present the output reads expr[numeric,other].
      int start = buffer.length();
      appendPredicates(buffer, start, this.numericPredicates, compact);
      appendPredicates(buffer, start, this.otherPredicates, compact);
      buffer.append(']');
    }
    return buffer.toString();
  }
  
  private static void appendPredicates(StringBuffer buffer, int start, ExprList predicates, boolean compact)
  {
    if (predicates != null)
    {
      if (buffer.length() > start) {
        buffer.append(',');
      }
      XPathUtils.appendValue(buffer, predicates, compact);
    }
  }
  
  public Object evaluate(Object input, XPathOptions context)
  {
    // Position predicates are not consulted in this method; only otherPredicates triggers
    // filtering.
    if (this.otherPredicates != null) {
      if ((input instanceof ArrayValue))
      {
        ArrayValue array = (ArrayValue)input;
        switch (array.getType())
        {
        // Only arrays of type 33 are filtered per item; arrays of other types fall through to the
        // whole-input test below.
        case 33: 
          // Keep each item that satisfies the predicates
          XmlNode result = new XmlNode(new ExprList());
          result.setNodeType((byte) array.getType());
          boolean selfStep = false;
          // A step named __self__, in any letter case, marks an expression that would just return
          // the item, so kept items are appended without evaluating expr.
          if (((this.expr instanceof SingleOpExpr)) && (((SingleOpExpr)this.expr).operand instanceof LocationStep) && (((LocationStep)((SingleOpExpr)this.expr).operand).getName().equalsIgnoreCase("__self__"))) {
            selfStep = true;
          }
          int i = 0;
          Object item;
          // Items are read by index until the array returns the END sentinel.
          while ((item = array.get(i)) != Sentinels.END)
          {
            if (XPathUtils.matchesPredicate(item, this.otherPredicates, context)) {
              if (selfStep) {
                result.appendValue(item);
              } else {
                result.appendValue(this.expr.evaluate(item, context));
              }
            }
            i++;
          }
          if (result.getDelay() == 0) {
            return null;
          }
          return result;
        }
      }
      // Non-array input, or an array of another type, is tested as a whole: expr runs only if it
      // passes, otherwise the result is null.
      if (XPathUtils.matchesPredicate(input, this.otherPredicates, context)) {
        return this.expr.evaluate(input, context);
      }
      return null;
    }
    // Without other predicates, the inner expression and context go to
    // XPathUtils.evaluateExpression unfiltered.
    return XPathUtils.evaluateExpression(input, this.expr, context);
  }
  
  public boolean isNodeSet()
  {
    return XPathUtils.isTruthy(this.expr);
  }
}
