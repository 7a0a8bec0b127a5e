package com.dorlafen.json;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.NamedItem;
import com.dorlafen.global.NamedNode;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.TreeNode;
import com.dorlafen.global.ValueMap;
import com.valsalia.xml.XmlNode;

/**
 * Reads JSON content the way the XML, XPath and SQL layers hold it: a single value, an ExprList
 * of values, a ValueMap of members, or member nodes (XmlNode) named by their keys. Node types
 * 31, 32 and 33 are the containers; 32 is the object.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    static boolean isContainerType(int type) {
        return type == 31 || type == 32 || type == 33;
    }

    public static boolean isContainer(TreeNode node) {
        return node != null && isContainerType(node.getType());
    }

    public static boolean isObjectNode(XmlNode node) {
        return node != null && node.getNodeType() == 32;
    }

    /** Names are equal, ignoring case where asked; null matches nothing. */
    public static boolean namesMatch(String name, String other, boolean ignoreCase) {
        if (name == null || other == null)
            return false;
        return ignoreCase ? name.equalsIgnoreCase(other) : name.equals(other);
    }

    public static boolean namesEqual(String name, String other, boolean ignoreCase) {
        return namesMatch(name, other, ignoreCase);
    }

    public static boolean nameMatches(NamedItem item, String name, boolean ignoreCase) {
        return item != null && namesMatch(item.getName(), name, ignoreCase);
    }

    public static boolean matchesNode(XmlNode node, String name, boolean ignoreCase) {
        return node != null && namesMatch(node.getNameText(), name, ignoreCase);
    }

    /** A named value (node, attribute, member) whose name is the given one. */
    public static boolean matchesValue(Object value, String name, boolean ignoreCase) {
        if (value instanceof XmlNode)
            return matchesNode((XmlNode) value, name, ignoreCase);
        if (value instanceof NamedNode)
            return namesMatch(((NamedNode) value).getNameText(), name, ignoreCase);
        if (value instanceof NamedItem)
            return nameMatches((NamedItem) value, name, ignoreCase);
        return false;
    }

    public static boolean isNamed(Object value, String name, boolean ignoreCase) {
        return matchesValue(value, name, ignoreCase);
    }

    /** Equal values: strings ignoring case where asked, nodes by their names and contents. */
    public static boolean valuesEqual(Object a, Object b, boolean ignoreCase) {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        if (a instanceof String && b instanceof String)
            return ignoreCase ? ((String) a).equalsIgnoreCase((String) b) : a.equals(b);
        if (a instanceof XmlNode && b instanceof XmlNode) {
            XmlNode x = (XmlNode) a, y = (XmlNode) b;
            if (x.getNodeType() != y.getNodeType() || !valuesEqual(x.getNameText(), y.getNameText(), ignoreCase))
                return false;
            int n = lengthOf(x.getContent());
            if (n != lengthOf(y.getContent()))
                return false;
            for (int i = 0; i < n; i++)
                if (!valuesEqual(valueAt(x.getContent(), i), valueAt(y.getContent(), i), ignoreCase))
                    return false;
            return true;
        }
        if (a instanceof Number && b instanceof Number)
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString())) == 0;
        return a.equals(b);
    }

    /** The number of items in content: a list's size, a map's member count, 1 for a value. */
    public static int lengthOf(Object content) {
        if (content == null)
            return 0;
        if (content instanceof ExprList)
            return ((ExprList) content).size();
        if (content instanceof ValueMap)
            return ((ValueMap) content).size();
        if (content instanceof TreeNode)
            return ((TreeNode) content).getChildCount();
        return 1;
    }

    /** The item at index of content, or {@link Sentinels#END} past the last one. */
    public static Object valueAt(Object content, long index) {
        if (content instanceof ExprList) {
            ExprList list = (ExprList) content;
            return index >= 0 && index < list.size() ? list.get((int) index) : Sentinels.END;
        }
        if (content instanceof ValueMap) {
            Object[] values = ((ValueMap) content).values();
            return index >= 0 && index < values.length ? values[(int) index] : Sentinels.END;
        }
        if (content instanceof TreeNode)
            return ((TreeNode) content).getChild((int) index);
        return index == 0 && content != null ? content : Sentinels.END;
    }

    public static Object elementAt(Object content, int index) {
        if (content instanceof XmlNode)
            return valueAt(((XmlNode) content).getContent(), index);
        return valueAt(content, index);
    }

    public static Object getElement(Object content, int index) {
        return elementAt(content, index);
    }

    /** A node has content when it holds a value or children. */
    public static boolean hasContent(Object node) {
        if (node instanceof XmlNode)
            return ((XmlNode) node).getContent() != null;
        if (node instanceof TreeNode)
            return ((TreeNode) node).getChildCount() > 0;
        return node != null;
    }

    /**
     * The value of the member named name in object content, or null: a container member is
     * given as its content holder (a TreeNode), any other member as its value.
     */
    public static Object getMember(Object content, String name, boolean ignoreCase) {
        if (content instanceof ValueMap) {
            ValueMap map = (ValueMap) content;
            Object[] keys = map.keys();
            for (int i = 0; i < keys.length; i++)
                if (keys[i] instanceof String && namesMatch((String) keys[i], name, ignoreCase))
                    return map.get(keys[i]);
            return null;
        }
        if (content instanceof JsonObject)
            return ((JsonObject) content).getValue(name, null, ignoreCase);
        if (content instanceof XmlNode) {
            XmlNode member = (XmlNode) content;
            if (!matchesNode(member, name, ignoreCase))
                return null;
            TreeNode holder = (TreeNode) member.getContentHolder();
            return holder != null && isContainerType(holder.getType()) ? holder : member.getContent();
        }
        if (content instanceof ExprList) {
            ExprList list = (ExprList) content;
            for (int i = 0; i < list.size(); i++) {
                Object member = getMember(list.get(i), name, ignoreCase);
                if (member != null)
                    return member;
            }
        }
        return null;
    }

    /** The member as an int, or def where it is missing or no number. */
    public static int getInt(Object content, String name, boolean ignoreCase, int def) {
        Object member = getMember(content, name, ignoreCase);
        return member instanceof Number ? ((Number) member).intValue() : def;
    }

    public static Object memberValue(Object content, String name, boolean ignoreCase) {
        return getMember(content, name, ignoreCase);
    }

    /**
     * The first row of table whose member key holds the name value, or null. The flag is the
     * callers' (set where the row is removed next) and does not change the search.
     */
    public static TreeNode findRow(boolean flag, TreeNode table, String key, String value, boolean ignoreCase) {
        for (int i = 0; i < table.getChildCount(); i++) {
            Object row = table.getChild(i);
            if (row instanceof TreeNode) {
                Object member = getMember(row, key, ignoreCase);
                if (member instanceof String && namesMatch((String) member, value, ignoreCase))
                    return (TreeNode) row;
            }
        }
        return null;
    }
}
