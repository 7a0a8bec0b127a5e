/*
 * Holds a qualified name as an ordered list of parts and builds its text by joining the parts with
 * a separator character, '.' unless changed. The joined text is cached in a transient field, and
 * setPart, addPart, removePart and setSeparator each clear it, so joinParts, toString and hashCode
 * rebuild the text only after a change. equals compares parts case-sensitively, while equalsName
 * and appendNormalized ignore case; a String argument is compared against the joined text.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class DottedName
    implements Name, Serializable
{

    /**
     * Starts with exactly one part, so joinParts takes its single-part branch until another part
     * is added.
     */
    public DottedName(String name)
    {
        separator = '.';
        cachedString = null;
        parts = new ObjectList(2);
        parts.add(name);
    }

    public DottedName(DottedName other)
    {
        // Carries over the separator and gives the new name the result of cloning the part list
        // rather than the list object itself.
        this((ObjectList)other.parts.clone(), other.separator);
    }

    public void setPart(int i, Object part)
    {
        cachedString = null;
        parts.replaceAt(i, part);
    }

    public void addPart(String part)
    {
        parts.add(part);
        cachedString = null;
    }

    public void removePart(int i)
    {
        // The part returned by fetchAt is discarded.
        parts.fetchAt(i);
        cachedString = null;
    }

    protected DottedName(ObjectList partList, char separatorChar)
    {
        // The separator is set to '.' first and then overwritten, so the result uses
        // separatorChar; the given list is adopted as it is.
        separator = '.';
        cachedString = null;
        parts = partList;
        separator = separatorChar;
    }

    public int size()
    {
        return parts.size();
    }

    private DottedName(ObjectList partList)
    {
        separator = '.';
        cachedString = null;
        parts = partList;
    }

    // Returns the name without its first part, or null if there is only one part.
    public DottedName tail()
    {
        // The result comes from the private constructor, so it uses '.' even when this name has
        // another separator.
        DottedName result = null;
        if (parts.size() > 1)
        {
            result = new DottedName(new ObjectList());
            result.parts.addRange(parts, 1, parts.size() - 1);
        }
        return result;
    }

    public DottedName mapParts(String fromCharset, String toCharset)
        throws SQLException
    {
        // Each part is read through getString, so non-string parts become text first; the result
        // holds only strings and uses the '.' separator.
        DottedName result = new DottedName(new ObjectList());
        for (int i = 0; i < parts.size(); i++)
        {
            result.parts.add(CharsetUtil.decode(CharsetUtil.encode(getString(i), fromCharset), toCharset));
        }

        return result;
    }

    public String getString(int i)
    {
        return String.valueOf(getPart(i));
    }

    public Object getPart(int i)
    {
        return parts.getAt(i);
    }

    public void setSeparator(char separatorChar)
    {
        separator = separatorChar;
        cachedString = null;
    }

    public String joinParts()
    {
        if (cachedString == null)
        {
            // A single part is turned into text with String.valueOf, whatever its type, and no
            // separator is added.
            if (parts.size() == 1)
            {
                cachedString = String.valueOf(parts.getAt(0));
            } else
            {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < parts.size(); i++)
                {
                    appendPart(buffer, i);
                }

                cachedString = buffer.toString();
            }
        }
        return cachedString;
    }

    // Only string parts are preceded by the separator.
    public void appendPart(StringBuffer buffer, int i)
    {
        Object part = parts.getAt(i);
        // Example: parts "a", "b" and Integer 3 join to "a.b3", because the integer part gets no
        // separator before it.
        if (i > 0 && (part instanceof String))
        {
            buffer.append(separator);
        }
        buffer.append(part);
    }

    @Override
    public String toString()
    {
        return joinParts();
    }

    @Override
    public int hashCode()
    {
        // Hashes the joined text, so changing a part or the separator changes the hash.
        return joinParts().hashCode();
    }

    @Override
    public StringBuffer appendNormalized(StringBuffer buffer)
    {
        // toLowerCase here uses the default locale.
        return buffer.append(joinParts().toLowerCase());
    }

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
            DottedName other = (DottedName)obj;
            // Parts are compared pairwise with equals; the separators of the two names are not
            // compared.
            if (parts.size() == other.parts.size())
            {
                int i = 0;
                do
                {
                    if (i >= parts.size())
                    {
                        break;
                    }
                    if (!parts.getAt(i).equals(other.parts.getAt(i)))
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

    public boolean equalsIgnoreCaseParts(DottedName other)
    {
        // Every part on both sides is cast to String, so this requires names made only of string
        // parts; part counts must match before any part is compared.
        if (parts.size() == other.parts.size())
        {
            for (int i = 0; i < parts.size(); i++)
            {
                if (!((String)parts.getAt(i)).equalsIgnoreCase((String)other.parts.getAt(i)))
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

    private void writeParts(ObjectOutputStream out)
        throws IOException
    {
        out.writeObject(parts);
    }

    private void readParts(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        parts = (ObjectList)in.readObject();
    }

    public static final char DEFAULT_SEPARATOR = 46;
    public static final char SLASH_SEPARATOR = 47;
    private static final long serialVersionUID = 2L;
    private char separator;
    private ObjectList parts;
    /**
     * Null means the joined text must be rebuilt on the next joinParts call.
     */
    private transient String cachedString;
}
