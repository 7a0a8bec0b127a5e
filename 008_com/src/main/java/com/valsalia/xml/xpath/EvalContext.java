package com.valsalia.xml.xpath;

/**
 * The context an XPath expression is evaluated in: whether names compare ignoring case, how deep and how many
 * repeated (listed) steps a table's paths are looked for, and whether the lists a row holds are expanded.
 */
public class EvalContext {
    public boolean ignoreCase;
    /** What a step made under a parent step is given (LocationStep). */
    public String stepOptions;
    public int maxDepth;
    public int maxRepeated;
    public boolean expandNested;

    public EvalContext(String stepOptions, int limit, boolean expandNested) {
        this.stepOptions = stepOptions;
        this.maxDepth = limit;
        this.maxRepeated = limit;
        this.expandNested = expandNested;
    }
    /** The flags an operator of the expression is worked out under (ExpressionUtil.compute). */
    public int operatorContext;
}
