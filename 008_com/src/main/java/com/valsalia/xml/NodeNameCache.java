/*
 * Interns QName2 objects by string key, so repeated lookups of one name return the same shared
 * instance. Plain names are keyed by the name itself, and namespaced ones by "{uri}name". clear
 * replaces the map with a new empty one, dropping every cached entry.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ValueConverter;

public class NodeNameCache {

	private ObjectHashMap cache = new ObjectHashMap(256, false);

	public void clear() {
		cache = new ObjectHashMap(256, false);
	}

	public QName2 getOrCreate(String name) {
		QName2 qname = (QName2) cache.lookup(name);
		if (qname == null) {
			qname = new QName2(name);
			cache.put(name, qname);
		}
		return qname;
	}

	public QName2 getOrCreateNamespaced(QName2 qname, String nsUri) {
		// A QName2 that already carries nsUri is returned unchanged. A null or empty nsUri falls
		// back to the plain cache, keyed by the qualified name.
		if (!ValueConverter.deepEquals((Object)qname.getNamespaceUri(), (Object)nsUri)) {
			String name = qname.getQualifiedName();
			if (nsUri == null || nsUri.length() == 0) {
				return getOrCreate(name);
			}
			// namespaced entries are keyed as "{uri}name"
			String nsName = "{" + nsUri + "}" + name;
			// For example, nsUri "urn:x" and name "a" give the key "{urn:x}a".
			QName2 nsQname = (QName2) cache.lookup(nsName);
			if (nsQname == null) {
				nsQname = new QName2(nsUri, qname.getLocalPart(), qname
						.getPrefix());
				cache.put(nsName, nsQname);
			}
			return nsQname;
		}
		return qname;
	}
}
