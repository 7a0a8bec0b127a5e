package com.dorlafen.global;

import java.util.LinkedHashMap;
import java.util.Map;

/** Lists keyed by name or kind, in the order they are added. */
public class ListMap implements java.io.Serializable {
    private final Map<Object, ExprList> lists = new LinkedHashMap<Object, ExprList>();

    public ExprList get(Object key) {
        return lists.get(key);
    }

    public ExprList put(Object key, ExprList list) {
        return lists.put(key, list);
    }

    public ExprList put(int key, ExprList list) {
        return lists.put(Integer.valueOf(key), list);
    }

    public Object[] keys() {
        return lists.keySet().toArray();
    }
}
