/*
 * Interns QualifiedName objects by string key so that equal names share one instance. getOrCreate
 * looks up or creates an entry by plain name, and qualify rebinds a name to a namespace URI under
 * a "{uri}qname" key in the same map. reset replaces the map, so instances handed out before it
 * are no longer returned.
 */
package com.valsalia.xml;

import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.ObjectMap;

public class ItemCache {
    private ObjectMap cache = new ObjectMap(256,false);
    public void reset(){
        cache = new ObjectMap(256,false);
    }

    public QualifiedName getOrCreate(String name){
        QualifiedName qname = (QualifiedName) cache.get(name);
        if(qname==null){
            qname = new QualifiedName(name);
            cache.put(name,qname);
        }
        return qname;
    }

    public QualifiedName qualify(QualifiedName name,String uri){
        if(!ValueUtil.areEqual(
            (Object) name.getNamespaceUri(),(Object) uri
            )){
            String s = name.getQualifiedName();
            // A null or empty uri falls back to the plain-name entry.
            if(uri==null||uri.length()==0)
                return getOrCreate(s);
            StringBuffer sb = new StringBuffer();
            // Example: uri "urn:x" and qualified name "p:a" give the key "{urn:x}p:a", which the
            // braces keep apart from plain keys.
            sb.append("{").append(uri).append("}").append(s);
            s = sb.toString();
            QualifiedName qname = (QualifiedName) cache.get(s);
            if(qname==null){
                qname = new QualifiedName(uri,name.getLocalName(),name.getPrefix());
                cache.put(s,qname);
            }
            return qname;
        }
        else return name;
    }
}
