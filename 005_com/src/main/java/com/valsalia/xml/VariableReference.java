/*
 * Holds a variable name and renders it as text with a leading dollar sign.
 */
package com.valsalia.xml;

public class VariableReference implements ExpressionEvaluator{

    protected String variableName;
    public VariableReference(String variableName){
        this.variableName = variableName;
    }

    public Object evaluate(Object evalContext, com.valsalia.xml.xpath.XPathOptions options) {
        
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The abbrev flag is ignored, so the name x always renders as $x.
     */
    public String toText(boolean abbrev) {
        return '$' + variableName;
    }

}
