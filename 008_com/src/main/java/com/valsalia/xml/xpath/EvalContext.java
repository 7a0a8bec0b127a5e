package com.valsalia.xml.xpath;

/**
 * The context an XPath expression is evaluated in: whether names compare ignoring case.
 */
public class EvalContext {
    public boolean ignoreCase;
    /** The flags an operator of the expression is worked out under (ExpressionUtil.compute). */
    public int operatorContext;
}
