/*
 * Static helpers the JSON nodes use to treat payloads uniformly: a value may be an ObjectList, an
 * Object[], an ObjectMap, a NamedValue or IndexedList node, or a lone scalar, and size, itemAt and
 * the lookup methods branch on those shapes. Name comparisons here end in namesMatch, which gives
 * "*" and SELF_NAME special meaning before delegating to ValueConverter.valuesEqual. deepEquals is
 * the shared equality that nodes reach through matches, comparing names, wrapped values and type
 * codes before recursing into payloads.
 */
package com.dorlafen.json;

import com.dorlafen.global.IndexedList;
import com.dorlafen.global.NamedValue;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.TypedValue;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.Wrapper;

/**
 * 辅助容器操作
 */
public class JsonQuery {

    /**
     * namesMatch treats this name, in any letter case, as an empty name on either side.
     */
    public static final String SELF_NAME = "__self__";

    public static final String TEXT_NAME = "text";
    public static final String X_NAME = "x";
    public static final String Y_NAME = "y";
    public static final String WIDTH_NAME = "width";
    public static final String HEIGHT_NAME = "height";
    public static final String TOTAL_WIDTH_NAME = "totalWidth";

    /**
     * 判断节点是否为空Json表达式
     *
     * @param node 要判断的节点
     * @return 是空Json表达式，则返回true
     */
    public static boolean isEmpty(JsonNode node) {
        // A null node and a node whose payload is null both count as empty.
        if (node != null) {
            return node.getValue() == null;
        }
        return true;
    }

    /**
     * 测试两个对象是否相等
     *
     * @param o1 对象1
     * @param o2 对象的2
     * @return 相等时返回true
     */

    public static boolean deepEquals(Object o1, Object o2, boolean ignoreCase) {
        // The NamedValue and Wrapper checks below can only reject; two objects with equal names
        // still go on to the type comparison.
        if (o1 == o2) return true;
        if (o1 instanceof NamedValue) {
            if (!(o2 instanceof NamedValue)) return false;
            if (!namesEqual((NamedValue) o1, (NamedValue) o2, ignoreCase)) return false;
        }
        if (o1 instanceof Wrapper) {
            if (!(o2 instanceof Wrapper)) return false;
            if (!ValueConverter.valuesEqual(((Wrapper) o1).getValue(), ((Wrapper) o2).getValue(), ignoreCase)) return false;
        }
        if (o1 instanceof TypedValue) {
            TypedValue q1 = (TypedValue) o1;
            byte vt1 = q1.getType();
            if (o2 instanceof TypedValue) {
                TypedValue q2 = (TypedValue) o2;
                byte vt2 = q2.getType();
                // 成对的类型码视为同一类型
                switch (vt1) {
                    // vt2 is rewritten to vt1 only when both codes fall in the same pair: -93
                    // against 35 proceeds as equal types, but 35 against 34 stays unequal.
                    case -93:
                    case 35:
                        switch (vt2) {
                            case -93:
                            case 35:
                                vt2 = vt1;
                                break;
                        }

                        break;
                    case -92:
                    case 34:
                        switch (vt2) {
                            case -92:
                            case 34:
                                vt2 = vt1;
                                break;
                        }
                        break;
                }
                // With equal codes, -94 defers to the node's own matches, the listed codes compare
                // payloads recursively, and any other shared code falls through to return false.
                if (vt1 == vt2) {
                    switch (vt1) {
                        case -94:
                            return q1.matches(o2,ignoreCase);
                        case -93:
                        case -92:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                            return deepEquals(q1.getValue(), q2.getValue(), ignoreCase);
                    }
                } else {
                    switch (vt1) {
                        case 31:
                        case 32:
                            switch (vt2) {
                                case 31:
                                case 32: {//特殊处理，允许对象和数组互相兼容
                                    // Whichever payload is the ObjectList is compared against the
                                    // other, which must then be an ObjectMap or the cast throws
                                    // ClassCastException.
                                    Object v1 = q1.getValue();
                                    Object v2 = q2.getValue();
                                    ObjectList arr;
                                    ObjectMap attrs;
                                    if (v1 instanceof ObjectList) {
                                        arr = (ObjectList) v1;
                                        attrs = (ObjectMap) v2;
                                    } else {
                                        arr = (ObjectList) v2;
                                        attrs = (ObjectMap) v1;
                                    }
                                    // Example: list [a:1, b:2] against map {a:1, b:2} passes this
                                    // count check and matches each name, giving true; list [a:1]
                                    // against that map fails here. Map entries are only counted,
                                    // never looked up from the map side.
                                    if (arr.size() < attrs.size()) return false;//元素个数少于属性个数
                                    for (int i = 0; i < arr.size(); i++) {
                                        Object n = arr.getChecked(i);
                                        // Every list element must be a named IndexedList whose
                                        // value equals the map entry under its name; the first one
                                        // that is not ends the comparison with false.
                                        if (!(n instanceof NamedValue)) return false;
                                        Object v = attrs.get(((NamedValue) n).getName());
                                        if (!((n instanceof IndexedList) && ValueConverter.valuesEqual(v, ((IndexedList) n).getValue(), ignoreCase))) return false;//属性不匹配
                                    }
                                    return true;
                                }
                            }
                            break;
                    }
                }
            } else {
                // Against a plain object only -94 and the -92/34 pair can match; for the pair the
                // payload is compared to o2 directly, so a 34 node holding "a" equals "a", while
                // other codes, 35 included, return false.
                switch (vt1) {
                    case -94:
                        return q1.matches(o2,ignoreCase);
                    case -92:
                    case 34:
                        return ValueConverter.valuesEqual(q1.getValue(), o2, ignoreCase);
                }
            }
            return false;
        } else if (o2 instanceof TypedValue) {
            return deepEquals(o2, o1, ignoreCase);
        } else {
            return ValueConverter.valuesEqual(o1, o2, ignoreCase);
        }
    }
    /**
     * 从容器中获取key对应的值
     *
     * @param obj  要操作的容器
     * @param key  要查知的名称
     * @param ignoreCase 是否忽略大小写
     * @return 找到的值，没有找到则返回null
     */

    public static Object find(Object obj, String key, boolean ignoreCase) {
        // Passes a null key, so JsonObject2 elements in a list are never matched by content, only
        // named elements by name.
        return findByKey(obj, key, null, ignoreCase);
    }

    /**
     * k is the name sought; key, when non-null, names the property of JsonObject2 list elements
     * whose string is compared with k. Lists return the matching element itself, while maps,
     * JsonObject2 and named IndexedList nodes return a value, and a JsonArray2 is searched through
     * its list.
     */
    public static Object findByKey(Object obj, String k, String key, boolean ignoreCase) {
        if (obj instanceof ObjectList) {
            ObjectList list = (ObjectList) obj;
            for (int i = 0; i < list.size(); i++) {
                Object item = list.getChecked(i);
                if (item instanceof NamedValue) {
                    // A named element that fails the name test is skipped and never tested by
                    // content.
                    if (nameMatches((NamedValue) item, k, ignoreCase)) {
                        return item;
                    }
                } else if (item instanceof JsonObject2 && key != null) {
                    // Example: key "id" and k "7" return the first JsonObject2 element whose "id"
                    // holds the string "7"; a number 7 there does not match, since only String
                    // values are compared.
                    Object t = ((JsonObject2) item).getRaw(key, ignoreCase);
                    if (t instanceof String && ValueConverter.valuesEqual((String)t, k, ignoreCase)) {
                        return item;
                    }
                }
            }
        } else if (obj instanceof ObjectMap) {
            ObjectMap mapSet = (ObjectMap) obj;
            // Only an IndexedList child yields a result, its value; any other child gives null.
            Object item = mapSet.getChild(k, ignoreCase);
            if (item instanceof IndexedList) {
                return ((IndexedList) item).getValue();
            }
        } else if (obj instanceof JsonObject2) {
            return ((JsonObject2) obj).getRaw(k, ignoreCase);
        } else if (obj instanceof JsonArray2) {
            return JsonQuery.findByKey(((JsonArray2) obj).getValue(), k, key, ignoreCase);
        } else if (obj instanceof NamedValue) {
            if (obj instanceof IndexedList) {
                if (nameMatches((NamedValue) obj, k, ignoreCase)) {
                    return ((IndexedList) obj).getValue();
                }
            }
        }
        return null;
    }

    public static int getIntOr(Object container, String name, boolean ignoreCase, int defaultValue) {
        Object val = getNamed(container, name, ignoreCase);
        // Only Number values convert; a numeric string such as "5", a missing name or null all
        // give defaultValue.
        return val instanceof Number ? ((Number) val).intValue() : defaultValue;//NOSONAR
    }

    /**
     * Unlike findByKey, a list returns the matched element's value, and a matching name whose
     * element is not an IndexedList is skipped so the scan continues; a container that is neither
     * a list nor a matching named IndexedList gives null.
     */
    public static Object getNamed(Object container, String key, boolean ignoreCase) {
        if (container instanceof ObjectList) {
            ObjectList list = (ObjectList) container;
            for (int i = 0; i < list.size(); i++) {
                Object item = list.getChecked(i);
                if (item instanceof NamedValue) {
                    if (nameMatches((NamedValue) item, key, ignoreCase) && item instanceof IndexedList) {
                        return ((IndexedList) item).getValue();
                    }
                }
            }
        } else {
            if (container instanceof NamedValue) {
                if (nameMatches((NamedValue) container, key, ignoreCase)) {
                    if (container instanceof IndexedList) {
                        return ((IndexedList) container).getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as getNamed, but the matching node itself is returned instead of its value.
     */
    public static Object findNode(Object container, String key, boolean ignoreCase) {
        if (container instanceof ObjectList) {
            ObjectList list = (ObjectList) container;
            for (int i = 0; i < list.size(); i++) {
                Object item = list.getChecked(i);
                if (item instanceof NamedValue) {
                    if (nameMatches((NamedValue) item, key, ignoreCase) && item instanceof IndexedList) {
                        return item;
                    }
                }
            }
        } else {
            if (container instanceof NamedValue) {
                if (nameMatches((NamedValue) container, key, ignoreCase)) {
                    if (container instanceof IndexedList) {
                        return container;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Anything not a list, array or null counts as one element, so "abc" has size 1; JsonNode.size
     * relies on this for scalar payloads.
     */
    public static int size(Object container) {
        if (container instanceof ObjectList) {
            return ((ObjectList) container).size();
        } else if (container instanceof Object[]) {
            return ((Object[]) container).length;
        } else if (container == null) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 获取指定位置的值
     *
     * @param obj 要使用的对象
     * @param i   索引值
     * @return 对应位置的值，越界时返回Sentinels.MISSING
     */
    public static Object getAt(Object obj, long i) {
        if (obj instanceof IndexedList) {
            return ((IndexedList) obj).getLong(i);
        } else {
            return itemAt(obj, i);
        }
    }

    /**
     * Negative indices and out-of-range array indices give Sentinels.MISSING. A non-null value
     * that is not an ObjectMap acts as a one-element list: itemAt("x", 0) returns "x" and
     * itemAt("x", 1) returns MISSING. ObjectList range handling is left to its getAt.
     */
    public static Object itemAt(Object obj, long i) {
        if (i >= 0) {
            if (obj instanceof ObjectList) {
                return ((ObjectList) obj).getAt(i);
            } else if (obj instanceof Object[]) {
                Object[] arr = (Object[]) obj;
                return (arr.length > i) ? arr[(int) i] : Sentinels.MISSING;
            } else if (i == 0 && !(obj instanceof ObjectMap) && obj != null) {
                return obj;
            }
        }
        return Sentinels.MISSING;
    }

    /**
     * -95 to -92 give 2009; 31, 32 and 33 give 1132, 1133 and 1134; every other code, 34 and 35
     * included, gives 2000.
     */
    public static int typeCode(byte endType) {
        switch (endType) {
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

    /**
     * 从节点名称判断是否是指定的名称
     *
     * @param node 要比较的节点
     * @param key  要测试的名称
     * @return 名称等同时返回true
     */
    public static boolean nameMatches(NamedValue node, String key, boolean ignoreCase) {
        return namesMatch(node.getName(), key, ignoreCase);
    }

    public static boolean namesEqual(NamedValue node, NamedValue name2, boolean ignoreCase) {
        return namesMatch(node.getName(), name2.getName(), ignoreCase);
    }

    public static boolean objectNameMatches(Object node, String key, boolean ignoreCase) {
        // A value without a name is compared as an empty name.
        String name = node instanceof NamedValue ? ((NamedValue) node).getName() : "";
        return namesMatch(name, key, ignoreCase);
    }

    public static boolean namesMatch(String name, String k2, boolean ignoreCase) {
        // Identity covers two nulls or the same string. SELF_NAME is rewritten before the "*"
        // test, and "*" on either side matches anything, so namesMatch("a", "*", false) is true.
        if (name == k2) return true;
        if (SELF_NAME.equalsIgnoreCase(name)) {
            name = "";
        } else if ("*".equalsIgnoreCase(name)) {
            return true;
        }
        if (SELF_NAME.equalsIgnoreCase(k2)) {
            k2 = "";
        } else if ("*".equalsIgnoreCase(k2)) {
            return true;
        }
        return ValueConverter.valuesEqual(name, k2, ignoreCase);
    }

    public static boolean hasElements(IndexedList obj) {
        // Relies on getLong returning Sentinels.MISSING past the end, the same end marker
        // findChild uses.
        return obj.getLong(0) != Sentinels.MISSING;
    }

    /**
     * Walks root by increasing index until getLong returns Sentinels.MISSING, so root must mark
     * its end that way. For each IndexedList child it looks up name k and, when that attribute's
     * value equals key, returns the child if returnOwner is set or else the attribute; a found
     * value that is not a JsonValue makes the cast throw ClassCastException.
     */
    public static IndexedList findChild(boolean returnOwner, IndexedList root, String k, String key, boolean ignoreCase) {
        for (int i = 0; ; i++) {
            Object item = root.getLong(i);
            if (item == Sentinels.MISSING) break;
            if (item instanceof IndexedList) {
                IndexedList e1 = (IndexedList) item;
                Object o1 = JsonQuery.find(e1, k, ignoreCase);
                if (o1 != null) {
                    JsonValue attr1 = (JsonValue) o1;
                    if (ValueConverter.valuesEqual(key, attr1.getValue(), ignoreCase)) {
                        return returnOwner ? e1 : attr1;
                    }
                }
            }
        }
        return null;
    }


}
