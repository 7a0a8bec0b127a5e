package com.valsalia.xml;

/**
 * A column of an XML table: the path from the row element to a child element or, when its last
 * step is written with a leading '@', an attribute (steps joined by '/'), the position of that
 * node among its siblings, and the SQL type, length and scale a row element may declare for it.
 * elements holds the steps' names as the nodes have them, without the '@'. Written from
 * NameTable, NameIndexer and XmlNodeHelper.
 */
public class NameEntry
{
    public Object[] elements;
    private boolean attribute;
    public int position;
    public int sqlType;
    public int length;
    public int scale;

    public NameEntry(String path)
    {
        this(com.valsalia.util.StringUtil.split(path, '/'), 0);
    }

    private NameEntry(Object[] steps, int position)
    {
        String last = String.valueOf(steps[steps.length - 1]);
        attribute = last.startsWith("@");
        if (attribute)
            steps[steps.length - 1] = last.substring(1);
        this.elements = steps;
        this.position = position;
    }

    /** The path parentNames/nodeName of the node at index among its siblings. */
    public static NameEntry create(String[] parentNames, String nodeName, int index)
    {
        int n = parentNames == null ? 0 : parentNames.length;
        Object[] steps = new Object[n + 1];
        if (n > 0)
            System.arraycopy(parentNames, 0, steps, 0, n);
        steps[n] = nodeName;
        return new NameEntry(steps, index);
    }

    /** The name of the path made of the first count parent names and name. */
    public static String keyOf(String[] parentNames, int count, String name)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++)
            sb.append(parentNames[i]).append('/');
        return sb.append(name).toString();
    }

    /** The first count steps joined by separator ('/' when null). */
    public static String join(Object[] steps, int count, String separator)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++)
        {
            if (i > 0)
                sb.append(separator == null ? "/" : separator);
            sb.append(steps[i]);
        }
        return sb.toString();
    }

    /** The whole path, the column's name; an attribute's step keeps its '@'. */
    public String getName()
    {
        return join(elements, elements.length - 1, null) + (elements.length > 1 ? "/" : "") + nameAt(elements.length - 1);
    }

    public int depth()
    {
        return elements.length;
    }

    public Object elementAt(int i)
    {
        return elements[i];
    }

    /** A step's name as written in the path: an attribute's with its '@'. */
    public String nameAt(int i)
    {
        return (attribute && i == elements.length - 1 ? "@" : "") + elements[i];
    }

    public boolean isAttribute()
    {
        return attribute;
    }
}
