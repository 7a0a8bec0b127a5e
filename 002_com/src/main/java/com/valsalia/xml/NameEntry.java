package com.valsalia.xml;

/**
 * A column of an XML table: the path from the row element to a child element or, when its last
 * step starts with '@', an attribute (steps joined by '/'), the position of that node among its
 * siblings, and the SQL type, length and scale a row element may declare for it. Written from
 * NameTable, NameIndexer and XmlNodeHelper.
 */
public class NameEntry
{
    public Object[] elements;
    public int position;
    public int sqlType;
    public int length;
    public int scale;

    public NameEntry(String path)
    {
        elements = com.valsalia.util.StringUtil.split(path, '/');
    }

    private NameEntry(Object[] elements, int position)
    {
        this.elements = elements;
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

    /** The whole path, the column's name. */
    public String getName()
    {
        return join(elements, elements.length, null);
    }

    public int depth()
    {
        return elements.length;
    }

    public Object elementAt(int i)
    {
        return elements[i];
    }

    public String nameAt(int i)
    {
        return String.valueOf(elements[i]);
    }

    public boolean isAttribute()
    {
        return nameAt(elements.length - 1).startsWith("@");
    }
}
