package com.valsalia.xml;

import com.valsalia.global.ObjectArrayList;

/**
 * The steps of a location path in order: names, "@name" attribute steps and step lists
 * (XmlValue).
 */
public class NodeList extends ObjectArrayList {
}
