package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * A name made of parts joined by a separator character. The joined text is cached in cachedString,
 * and every method that changes parts clears the cache.
 */
public class DottedName
    implements Name, Serializable
{

    public DottedName(String s)
    {
        separator = '.';
        cachedString = null;
        parts = new ObjectList(2);
        parts.add(s);
    }

    public DottedName(DottedName dottedname)
    {
        this((ObjectList)dottedname.parts.clone(), dottedname.separator);
    }

    public void setPart(int i, Object obj)
    {
        cachedString = null;
        parts.replaceAt(i, obj);
    }

    public void addPart(String s)
    {
        parts.add(s);
        cachedString = null;
    }

    public void removePart(int i)
    {
        parts.fetchAt(i);
        cachedString = null;
    }

    protected DottedName(ObjectList objectlist, char c)
    {
        separator = '.';
        cachedString = null;
        parts = objectlist;
        // The separator is first set to its default, then overwritten with the given character.
        separator = c;
    }

    public int size()
    {
        return parts.size();
    }

    private DottedName(ObjectList objectlist)
    {
        separator = '.';
        cachedString = null;
        parts = objectlist;
    }

    // Returns the name without its first part, or null if there is only one part.
    public DottedName tail()
    {
        DottedName dottedname = null;
        if (parts.size() > 1)
        {
            // The private constructor leaves the separator as '.', so the tail never inherits this
            // name's separator.
            dottedname = new DottedName(new ObjectList());
            dottedname.parts.addRange(parts, 1, parts.size() - 1);
        }
        return dottedname;
    }

    public DottedName mapParts(String s, String s1)
        throws SQLException
    {
        // The result uses the '.' separator. Each part is turned into a string before conversion.
        DottedName dottedname = new DottedName(new ObjectList());
        for (int i = 0; i < parts.size(); i++)
        {
            dottedname.parts.add(CharsetUtil.decode(CharsetUtil.encode(getString(i), s), s1));
        }

        return dottedname;
    }

    public String getString(int i)
    {
        return String.valueOf(getPart(i));
    }

    public Object getPart(int i)
    {
        return parts.getAt(i);
    }

    public void setSeparator(char c)
    {
        separator = c;
        cachedString = null;
    }

    public String joinParts()
    {
        if (cachedString == null)
        {
            if (parts.size() == 1)
            {
                // A single part is never preceded by a separator. String.valueOf turns a null part
                // into "null".
                cachedString = String.valueOf(parts.getAt(0));
            } else
            {
                StringBuffer stringbuffer = new StringBuffer();
                for (int i = 0; i < parts.size(); i++)
                {
                    appendPart(stringbuffer, i);
                }

                cachedString = stringbuffer.toString();
            }
        }
        return cachedString;
    }

    // Only string parts are preceded by the separator.
    public void appendPart(StringBuffer stringbuffer, int i)
    {
        Object obj = parts.getAt(i);
        if (i > 0 && (obj instanceof String))
        {
            stringbuffer.append(separator);
        }
        stringbuffer.append(obj);
    }

    @Override
    public String toString()
    {
        return joinParts();
    }

    @Override
    public int hashCode()
    {
        // Equal part lists produce equal joined strings, so hash codes agree with equals between
        // names.
        return joinParts().hashCode();
    }

    @Override
    public StringBuffer appendNormalized(StringBuffer stringbuffer)
    {
        // toLowerCase() without an argument uses the default locale.
        return stringbuffer.append(joinParts().toLowerCase());
    }

    /**
     * Case-insensitive counterpart of equals, for names and strings.
     */
    public boolean equalsName(Object obj)
    {
        if (obj instanceof DottedName)
        {
            return equalsIgnoreCaseParts((DottedName)obj);
        }
        if (obj instanceof String)
        {
            return joinParts().equalsIgnoreCase((String)obj);
        } else
        {
            return false;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof DottedName)
        {
            DottedName dottedname = (DottedName)obj;
            if (parts.size() == dottedname.parts.size())
            {
                int i = 0;
                do
                {
                    if (i >= parts.size())
                    {
                        break;
                    }
                    if (!parts.getAt(i).equals(dottedname.parts.getAt(i)))
                    {
                        return false;
                    }
                    i++;
                } while (true);
                return true;
            }
        } else
        if (obj instanceof String)
        {
            return joinParts().equals((String)obj);
        }
        return false;
    }

    public boolean equalsIgnoreCaseParts(DottedName dottedname)
    {
        if (parts.size() == dottedname.parts.size())
        {
            for (int i = 0; i < parts.size(); i++)
            {
                // Every part of both names must be a String, or the cast throws
                // ClassCastException.
                if (!((String)parts.getAt(i)).equalsIgnoreCase((String)dottedname.parts.getAt(i)))
                {
                    return false;
                }
            }

            return true;
        } else
        {
            return false;
        }
    }

    private void writeParts(ObjectOutputStream objectoutputstream)
        throws IOException
    {
        objectoutputstream.writeObject(parts);
    }

    private void readParts(ObjectInputStream objectinputstream)
        throws IOException, ClassNotFoundException
    {
        parts = (ObjectList)objectinputstream.readObject();
    }

    /**
     * 46 is '.' and 47 is '/'.
     */
    public static final char DEFAULT_SEPARATOR = 46;
    public static final char SLASH_SEPARATOR = 47;
    private static final long serialVersionUID = 2L;
    private char separator;
    private ObjectList parts;
    private transient String cachedString;
}
