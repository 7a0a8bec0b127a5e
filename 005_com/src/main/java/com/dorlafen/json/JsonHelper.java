/*
 * Static helpers shared by the JSON value classes for comparing values, looking up named members
 * and reading elements by position. jsonEquals checks the names, then the attachments, then the
 * composite kinds of both sides, recursing into the wrapped bodies. matchesStrings applies the
 * wildcard and self-name rules, and every name lookup here goes through it. Positional reads
 * return SqlTypes.SENTINEL rather than null for a slot past the end, and hasElements and findChild
 * rely on that marker to stop.
 */
package com.dorlafen.json;

import com.dorlafen.global.CompositeSource;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.TextSource2;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueHolder2;
import com.dorlafen.global.ValueList;

public class JsonHelper {
    /**
     * Name that matchesStrings treats as the empty name.
     */
    public final static String SELF_KEY = "__self__";
    public final static String TEXT_KEY =  "text";
    public final static String X_KEY =  "x";
    public final static String Y_KEY =  "y";

    public final static String WIDTH_KEY =  "width";
    public final static String HEIGHT_KEY =  "height";
    public final static String TOTAL_WIDTH_KEY =  "totalWidth";

    public static boolean isEmpty(JsonValue root) {
        // True for a null root or a root whose wrapped value is null; an empty list still counts
        // as non-empty.
        if (root != null) {
            return root.getValue2() == null;
        }
        return true;
    }

    public static boolean jsonEquals(Object s, Object d, boolean caseSensitive) {
        // Compares in stages: both sides must agree on TextSource2 name text, then on ValueHolder2
        // value, before the CompositeSource kinds are examined. A mismatch at any stage returns
        // false; passing a stage only moves on to the next one.
        if (s == d) { // null or same reference
            return true;
        }
        // Only s is tested here, so a named d against an unnamed s is not rejected at this stage.
        if (s instanceof TextSource2) {
            if (d instanceof TextSource2) {
                if (!matchesNodes((TextSource2) s, (TextSource2) d, caseSensitive)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        // For JsonValue instances, getValue returns the attachment, so two values with different
        // attachments are unequal.
        if (s instanceof ValueHolder2) {
            if (d instanceof ValueHolder2) {
                if (!ValueConverter.valuesEqual(((ValueHolder2) s).getValue(),
                        ((ValueHolder2) d).getValue(), caseSensitive)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (s instanceof CompositeSource) {
            CompositeSource br1 = (CompositeSource) s;
            byte kind1 = br1.get2();
            if (d instanceof CompositeSource) {
                CompositeSource br2 = (CompositeSource) d;
                byte kind2 = br2.get2();
                // kinds -93/35 and -92/34 compare as the same kind
                switch (kind1) {
                    case -93:
                    case 35:
                        switch (kind2) {
                            case -93:
                            case 35:
                                // kind2 is rewritten to kind1 only when both fall in the same
                                // pair. For example, kind1 35 and kind2 -93 become 35 and 35,
                                // while kind1 35 and kind2 34 stay different.
                                kind2 = kind1;
                        }
                        break;
                    case -92:
                    case 34:
                        switch (kind2) {
                            case -92:
                            case 34:
                                kind2 = kind1;
                        }
                }
                if (kind1 == kind2) {
                    switch (kind1) {
                        // Kind -94 leaves the whole decision to the left side's own matches.
                        case -94:
                            return br1.matches(d, caseSensitive);
                        case -93:
                        case -92:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                            // Equal kinds in this set compare their bodies recursively, so a
                            // JsonArray (kind 33) compares its list and a JsonObject (kind 35) its
                            // single value or list.
                            return jsonEquals(br1.getValue2(), br2.getValue2(), caseSensitive);
                        default:
                            break;
                    }
                } else { // list body against map body
                    // Reached only with different kinds. Only the mix of 31 and 32 gets the
                    // list-against-map comparison; every other mix falls through to return false.
                    switch (kind1) {
                        case 31:
                        case 32:
                            switch (kind2) {
                                case 31:
                                case 32:
                                    ObjectHashMap map;
                                    ValueList list;
                                    Object zb1 = br1.getValue2(), zb2 = br2.getValue2(), zb;
                                    // The list side is found by type, and the other body is cast
                                    // to ObjectHashMap.
                                    if (zb1 instanceof ValueList) {
                                        list = (ValueList) zb1;
                                        map = (ObjectHashMap) zb2;
                                    } else {
                                        list = (ValueList) zb2;
                                        map = (ObjectHashMap) zb1;
                                    }
                                    int arrayLength = list.length();
                                    // A list shorter than the map cannot cover every key, so the
                                    // comparison fails at once. A longer list can still pass, for
                                    // example list length 3 against map size 2, since repeated
                                    // names look up the same map entry.
                                    if (arrayLength < map.size()) {
                                        return false;
                                    } else {
                                        // Each list element must be a named, Indexable node whose
                                        // value equals the map entry under its name. For example,
                                        // a list [a:1, b:2] against the map {a=1, b=2} passes
                                        // every check and returns true.
                                        for (int i = 0; i < list.length(); i++) {
                                            zb = list.get3(i);
                                            if (zb instanceof TextSource2) {
                                                String key = ((TextSource2) zb).asText();
                                                Object value = map.get(key);
                                                if (zb instanceof Indexable) {
                                                    if (!ValueConverter.valuesEqual(value, ((Indexable) zb).getValue2(),
                                                            caseSensitive)) {
                                                        return false;
                                                    }
                                                } else {
                                                    return false;
                                                }
                                            } else {
                                                return false;
                                            }
                                        }
                                    }
                                    return true;
                            }
                            break;
                    }
                }
                // Mismatched kinds other than the 31/32 pair, and equal kinds outside the listed
                // set, end here as unequal.
                return false;
            } else {
                // d is not composite. Kind -94 asks br1, and kinds -92 and 34 compare their
                // wrapped value directly with d, so a JsonScalar holding 5 can equal a plain 5.
                // Any other kind never equals a non-composite value.
                switch (kind1) {
                    case -94:
                        return br1.matches(d, caseSensitive);
                    case -92:
                    case 34:
                        return ValueConverter.valuesEqual(br1.getValue2(), d, caseSensitive);
                    default:
                        return false;
                }
            }
        } else {
            if (d instanceof CompositeSource) {
                // Swapping puts the composite on the left so the branch above handles it.
                return jsonEquals(d, s, caseSensitive);
            }
            // Neither side is composite, so this is a plain value comparison.
            return ValueConverter.valuesEqual(s, d, caseSensitive);
        }
    }

    public static Object getValue(Object root, String name, boolean caseSensitive) {
        // Plain name lookup without a secondary key.
        return findValue(root, name, null, caseSensitive);
    }

    /**
     * Looks up a name in whatever shape root has. In a list, the first matching named element is
     * returned as the node itself, while map, node and single named-value roots return the value.
     * A non-null unrelated lets a JsonNode list element match when its own member under that key
     * is a string equal to name.
     */
    public static Object findValue(Object root, String name, String unrelated, boolean caseSensitive) {
        if (root instanceof ValueList) {
            ValueList items = (ValueList) root;
            for (int i = 0; i < items.length(); i++) {
                Object item = items.get3(i);
                if (item instanceof TextSource2) {
                    if (matches((TextSource2) item, name, caseSensitive)) {
                        return item;
                    }
                } else if (item instanceof JsonNode && unrelated != null) {
                    Object key = ((JsonNode) item).lookup(unrelated, caseSensitive);
                    if (key instanceof String && ValueConverter.stringsEqual((String) key, name, caseSensitive)) {
                        return item;
                    }
                }
            }
        } else if (root instanceof ObjectHashMap) {
            // Only an Indexable map entry yields a value; an entry of any other type returns null.
            Object obj = ((ObjectHashMap) root).getAndTouch(name, caseSensitive);
            if (obj instanceof Indexable) {
                return ((Indexable) obj).getValue2();
            }
        } else if (root instanceof JsonNode) {
            return ((JsonNode) root).lookup(name, caseSensitive);
        } else if (root instanceof JsonArray) {
            // An array is unwrapped to its list and searched with the same arguments.
            return findValue(((JsonArray) root).getValue2(), name, unrelated, caseSensitive);
        } else if (root instanceof TextSource2) {
            if (root instanceof Indexable && matches((TextSource2) root, name, caseSensitive)) {
                return ((Indexable) root).getValue2();
            }
        }
        return null;
    }

    public static int getIntValue(Object obj, String key, boolean cs, int def) {
        // A missing or non-numeric value gives def. A number is truncated by intValue, so 3.9
        // gives 3.
        Object val = getMatchedValue(obj, key, cs);
        return val instanceof Number ? ((Number) val).intValue() : def;
    }

    public static Object getMatchedValue(Object obj, String key, boolean cs) {
        // Unlike findValue, a list match returns the element's value rather than the element. A
        // named element that is not Indexable is skipped, and the scan goes on.
        if (obj instanceof ValueList) {
            ValueList items = (ValueList) obj;
            for (int i = 0; i < items.length(); i++) {
                Object item = items.get3(i);
                if (item instanceof TextSource2 &&
                        matches((TextSource2) item, key, cs)) {
                    if (item instanceof Indexable) {
                        return ((Indexable) item).getValue2();
                    }
                }
            }
        } else {
            if (obj instanceof TextSource2 &&
                    matches((TextSource2) obj, key, cs)) {
                if (obj instanceof Indexable) {
                    return ((Indexable) obj).getValue2();
                }
            }
        }
        return null;
    }

    public static Object getMatchedNode(Object obj, String key, boolean cs) {
        // Same search as getMatchedValue, but returns the matching node itself instead of its
        // value.
        if (obj instanceof ValueList) {
            ValueList items = (ValueList) obj;
            for (int i = 0; i < items.length(); i++) {
                Object item = items.get3(i);
                if (item instanceof TextSource2 &&
                        matches((TextSource2) item, key, cs)) {
                    if (item instanceof Indexable) {
                        return item;
                    }
                }
            }
        } else {
            if (obj instanceof TextSource2 &&
                    matches((TextSource2) obj, key, cs)) {
                if (obj instanceof Indexable) {
                    return obj;
                }
            }
        }
        return null;
    }

    public static int size(Object obj) {
        int size = 0;
        // A list or Java array gives its length, null gives 0, and any other single value counts
        // as 1. A JsonObject holding one scalar therefore has size 1.
        if (obj instanceof ValueList) {
            size = ((ValueList) obj).length();
        } else if (obj instanceof Object[]) {
            size = ((Object[]) obj).length;
        } else if (obj == null) {
            size = 0;
        } else {
            size = 1;
        }
        return size;
    }

    public static Object getAt(Object obj, long idx) {
        // Indexable objects answer for themselves; anything else goes through getElement.
        if (obj instanceof Indexable) {
            return ((Indexable) obj).getAt(idx);
        }
        return getElement(obj, idx);
    }

    public static Object getElement(Object obj, long idx) {
        // Negative indexes are never resolved here and yield SENTINEL. A value that is not a list
        // or array acts as a one-element sequence at index 0, except a map or null. So
        // getElement("a", 0) returns "a", and getElement("a", 1) returns SENTINEL.
        if (idx >= 0) {
            if (obj instanceof ValueList) {
                return ((ValueList) obj).getOrDefault(idx);
            } else if (obj instanceof Object[]) {
                Object[] objs = (Object[]) obj;
                // The length check compares the long index before the int cast, so the cast only
                // ever sees an index below the array length.
                return objs.length > idx ? objs[(int) idx] : SqlTypes.SENTINEL;
            } else if (idx == 0 && !(obj instanceof ObjectHashMap) && obj != null) {
                return obj;
            }
        }
        return SqlTypes.SENTINEL;
    }

    public static int errorCodeFor(byte err) {
        // Maps a kind byte to a numeric code. The four negative kinds share 2009, and kinds 31, 32
        // and 33 get 1132, 1133 and 1134. Kinds 34 and 35, and any unlisted kind, give 2000.
        switch (err) {
            case -95:
            case -94:
            case -93:
            case -92:
                return 2009;
            case 31:
                return 1132;
            case 32:
                return 1133;
            case 33:
                return 1134;
            case 34:
            case 35:
                return 2000;
            default:
                return 2000;
        }
    }

    public static boolean matches(TextSource2 lnode, String rname, boolean cs) {
        return matchesStrings(lnode.asText(), rname, cs);
    }

    public static boolean matchesNodes(TextSource2 lnode, TextSource2 rnode, boolean cs) {
        return matchesStrings(lnode.asText(), rnode.asText(), cs);
    }

    public static boolean matchesKey(Object key, String rname, boolean cs) {
        // A key that is not a TextSource2 is compared as the empty string.
        return matchesStrings(key instanceof TextSource2 ? ((TextSource2) key).asText() : ""
                , rname, cs);
    }

    // "__self__" stands for the empty name and "*" matches any name
    public static boolean matchesStrings(String lname, String rname, boolean cs) {
        // Both names are normalized before their wildcard test, and these checks ignore case
        // whatever cs says. For example, ("__SELF__", "") compares "" with "", and ("*", anything)
        // returns true before stringsEqual runs.
        if (SELF_KEY.equalsIgnoreCase(lname)) {
            lname = "";
        }
        if ("*".equalsIgnoreCase(lname)) {
            return true;
        }
        if (SELF_KEY.equalsIgnoreCase(rname)) {
            rname = "";
        }
        if ("*".equalsIgnoreCase(rname)) {
            return true;
        }
        boolean match = ValueConverter.stringsEqual(lname, rname, cs);
        return match;
    }

    public static boolean hasElements(Indexable items) {
        // Probes index 0 and compares the result against SENTINEL, the marker positional reads
        // return for a slot past the end.
        return items.getAt(0L) != SqlTypes.SENTINEL;
    }

    /**
     * Walks array by index until getAt returns SENTINEL. Each Indexable child is searched for key
     * with getValue, and a found value is cast to JsonObject and its wrapped value compared with
     * value. node chooses whether the child or that JsonObject is returned; the first match wins,
     * and null means none.
     */
    public static Indexable findChild(boolean node, Indexable array, String key, String value, boolean cs) {
        Object item;
        for (int i = 0; (item = array.getAt(i)) != SqlTypes.SENTINEL; i++) {
            if (item instanceof Indexable) {
                Indexable m = (Indexable) item;
                Object exp = getValue(m, key, cs);
                if (exp != null) {
                    JsonObject zb = ((JsonObject) exp);
                    if (ValueConverter.valuesEqual(value, zb.getValue2(), cs)) {
                        return node ? m : zb;
                    }
                }
            }
        }
        return null;
    }

}
