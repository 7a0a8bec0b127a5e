/*
 * Evaluates an expression against a source object under XPath options, and also inherits
 * TextRenderer.
 */
package com.valsalia.xml;

import com.valsalia.xml.xpath.XPathOptions;

public interface ExpressionEvaluator extends TextRenderer
{
	public Object evaluate(Object source, XPathOptions options);

}
