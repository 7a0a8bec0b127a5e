/*
 * Interns QName objects in one map so each raw name, or each namespace plus raw name, maps to a
 * single shared QName.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ValueConverter;

public class NameCache {

	/**
	 * Holds two kinds of keys: the plain raw name and the form "{namespace}rawName" built by
	 * qualify.
	 */
	private ObjectHashMap cache = new ObjectHashMap(256, false);
	public NameCache() {}
	/**
	 * Swaps in a new map, so QNames already handed out stay valid but are no longer shared with
	 * later lookups.
	 */
	public void clear() {
		this.cache = new ObjectHashMap(256, false);
	}
	public QName lookupOrCreate(String rawName) {
		QName qn = (QName) cache.get(rawName);
		if (qn == null) {
			qn = new QName(rawName);
			cache.put(rawName, qn);
		}
		return qn;
	}
	
	/**
	 * Example: a namespace "urn:x" and an asText of "p:item" give the key "{urn:x}p:item". A null
	 * or empty namespace falls back to the plain raw-name entry.
	 */
	public QName qualify(QName qn, String namespace) {
		if (!ValueConverter.deepEquals(qn.getNamespaceUri(), namespace)) {
			String rawName = qn.asText();
			if(namespace == null || namespace.length() == 0) {
				return this.lookupOrCreate(rawName);
			}
			
			String nskey = new StringBuffer("{").append(namespace).append("}").append(rawName).toString();
			QName newQn = (QName) cache.get(nskey);
			if(newQn == null) {
				newQn = new QName(namespace, qn.getLocalPart(), qn.getPrefix());
				cache.put(nskey, newQn);
			}
			
			qn = newQn;
		}
		
		return qn;
	}

}
