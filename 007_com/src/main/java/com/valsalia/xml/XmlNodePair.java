/*
 * Pairs an XML node with a list of children; both start null.
 */
package com.valsalia.xml;

import com.dorlafen.global.ExprList;

public class XmlNodePair {
    public XmlNode node;
    public ExprList children;
    
    public XmlNodePair() {
		this.node = null;
        this.children = null;
	}
}
