package com.valsalia.xml;

/**
 * A step of a column path given as an expression: whether it selects an attribute, and the step
 * it stands for, which XmlNodeHelper reads as it reads a plain step.
 */
public interface ValueExpression {
    boolean isAttribute();

    Object resolve();
}
