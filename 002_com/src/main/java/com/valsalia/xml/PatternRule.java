/*
 * Builds and evaluates small path-pattern rules, each pairing an integer opcode with an operand.
 * The factory wrap simplifies on construction. Opcodes 31 and 32 act as step wrappers: when their
 * operand is itself a rule, every accepts and select method delegates inward until a non-step rule
 * answers. Opcode 76 answers through the attribute helpers, and any other opcode answers through
 * the node helpers. toString renders the same nesting as a prefix string.
 */
package com.valsalia.xml;

public class PatternRule
    implements ContentModel
{
  protected int opCode;
  protected Object operand;

  public static Object wrap(int type,
                            Object obj)
  {
    // Type 1 returns obj unchanged. Type 2 applied to an existing type-2 rule unwraps it, so
    // wrap(2, wrap(2, x)) yields x. Everything that falls through becomes a new rule.
    switch (type)
    {
      case 1:
      {
        return obj;
      }
      case 2:
      {

        if ( obj instanceof PatternRule )
        {
          PatternRule patternrule = (PatternRule) obj;
          if ( patternrule.opCode == 2 )
          {
            return patternrule.operand;
          }
        }
        break;
      }

      case 32:
      case 31:
      {
        // 非空列表：将首项包装为 31 规则后返回列表本身
        if ( (obj instanceof ValueList) && ( (ValueList) obj).size() > 0 )
        {
          ValueList valueList = (ValueList) obj;
          Object obj1 = valueList.itemAt(0);
          valueList.setItemAt(0, new PatternRule(31, obj1));
          return valueList;
        }
        break;
      }
      default:
        break;

    }

    return new PatternRule(type, obj);
  }

  protected PatternRule(int operator,
                        Object operand)
  {
    this.opCode = operator;
    this.operand = operand;
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();

    // Case 32 falls through into 31 and therefore writes two slashes. For example, opCode 32 with
    // operand "a" gives "//a", and opCode 2 with operand "x" gives "-x". A null operand leaves
    // only the prefix.
    switch (opCode)
    {
      case 1:
        buffer.append('+');
        break;
      case 2:
        buffer.append('-');
        break;

      case 32:
        buffer.append('/');
      case 31:
        buffer.append('/');
        break;

      case 76:
        buffer.append('@');
        break;

      default:
        break;
    }
    if(operand != null) {
        buffer.append(operand.toString());
    }

    return buffer.toString();
  }

  public boolean acceptsElement(Attribute attribute,
                                boolean flag)
  {
    // A step rule (31 or 32) whose operand is a rule delegates. Otherwise only opcode 76 can match
    // an attribute.
    if( !(opCode == 31 || opCode == 32) || !(operand instanceof PatternRule))
    {
      if( opCode == 76 ) {
          return XmlNodeHelper.matchesAttribute(attribute, operand, flag);
      }
      return false;
    }

    return ( (PatternRule) operand).acceptsElement(attribute, flag);
  }

  public boolean acceptsAttribute(Element element,
                                  boolean flag)
  {
    // This is the inverse of acceptsElement at the leaf: opcode 76 never matches here, and every
    // other non-step rule is tested with matchesNode.
    if( !(opCode == 31 || opCode == 32) || !(operand instanceof PatternRule))
    {
      if( opCode == 76 ) {
          return false;
      }

      return XmlNodeHelper.matchesNode(element, operand, flag);
    }

    return ( (PatternRule) operand).acceptsAttribute(element, flag);
  }

  public Object selectElement(Attribute attribute,
                              boolean flag)
  {
    // A non-step rule returns a value only for opcode 76. Any other opcode yields null.
    if( !(opCode == 31 || opCode == 32) || !(operand instanceof PatternRule))
    {
      if( opCode == 76 ) {
          return XmlNodeHelper.getMatchingAttrValue(attribute, operand, flag);
      }
      return null;
    }

    return ( (PatternRule) operand).selectElement(attribute, flag);
  }

  public Object selectAttribute(Element element,
                                boolean flag)
  {
    if( !(opCode == 31 || opCode == 32) || !(operand instanceof PatternRule))
    {
      if( opCode == 76 ) {
          // opCode is passed along, though it is always 76 on this path.
          return element.lookupNamespace(operand, opCode, flag);
      }

      return XmlNodeHelper.getMatchingValue(element, operand, flag);
    }

    return ( (PatternRule) operand).selectAttribute(element, flag);
  }

  public boolean isNode()
  {
    // Is true only when the innermost non-step rule has opcode 76.
    if( !(opCode == 31 || opCode == 32) || !(operand instanceof PatternRule))
    {
      if( opCode == 76 ) {
          return true;
      }
      return false;
    }

    return ( (PatternRule) operand).isNode();
  }
}
