/*
 * Represents a name as an ordered list of parts of any object type, joined by a separator
 * character ('.' unless set otherwise) into a cached string. Every mutator clears cachedName so
 * getJoined rebuilds it lazily, and toString, hashCode and appendTo all go through that joined
 * text. matches compares part by part against another CompoundName, or as joined text against a
 * String, with or without case; equals is its case-sensitive form.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class CompoundName implements StringAppendable, Serializable, ValueMatcher {
    private static final long VERSION = 0x2;
    public static final char DEFAULT_SEPARATOR = '.';
    public static final char ALT_SEPARATOR = '/';
    private ObjectList parts;
    private char separator = DEFAULT_SEPARATOR;
    
    public void setSeparator(char aSeparator) {
        this.separator = aSeparator;
        this.cachedName = null;
    }
    
    public char getSeparator() {
        return this.separator;
    }
    
    public void insertPart(int index, Object o) {
        this.cachedName = null;
        this.parts.insert(index, o);
    }
    
    public CompoundName(Object firstPart) {
        parts = new ObjectList(2);
        parts.add(firstPart);
    }
    
    public CompoundName(CompoundName origCompoundName) {
        // Takes a clone of the other name's parts list and its separator; the cache starts empty.
        this((ObjectList) origCompoundName.parts.clone(), origCompoundName.separator);
    }
    
    public CompoundName(ObjectList theParts, char theSeparator) {
        this.parts = theParts;
        this.separator = theSeparator;
    }
    
    public String getPart(int whichPart) {
        Object part = getRawPart(whichPart);
        
        if (part instanceof String) {
            return (String) part;
        }
        String partString = String.valueOf(part);
        
        // Only non-String parts reach here: one leading separator is dropped, so a part printing
        // as ".abc" yields "abc", while "..abc" or a lone "." is kept as is.
        if ((partString.length() > 0x1) && (partString.charAt(0x0) == this.separator)
            && (partString.charAt(0x1) != this.separator)) {
            partString = partString.substring(0x1);
        }
        return partString;
    }
    
    public void addPart(Object newPart) {
        this.parts.add(newPart);
        cachedName = null;
    }
    
    public void removePart(int index) {
        this.parts.remove(index);
        cachedName = null;
    }
    
    public int getPartCount() {
        return this.parts.size();
    }
    
    /**
     * Leaves the separator at the default '.', so tail and replaceInParts results join with '.'
     * whatever separator the source used.
     */
    private CompoundName(ObjectList parts) {
        this.parts = parts;
    }
    
    /**
     * Returns null for a name of zero or one part; for a.b.c the result holds the parts after the
     * first, b and c.
     */
    public CompoundName tail() {
        CompoundName result = null;
        
        if (parts.size() > 0x1) {
            result = new CompoundName(new ObjectList());
            result.parts.addRange(parts, 0x1, parts.size() - 0x1);
        }
        return result;
    }
    
    public CompoundName replaceInParts(String searchString, String replacementString) throws SQLException {
        CompoundName name = new CompoundName(new ObjectList());
        
        for (int i = 0x0; i < parts.size(); i++) {
            // Each part's String.valueOf text goes through ValueConverter with both strings; this
            // name's own parts are not modified.
            name.parts.add(ValueConverter.toString2(ValueConverter.toBytes(this.getRawPartString(i), searchString),
                                                   replacementString));
        }
        return name;
    }
    
    public Object getRawPart(int whichPart) {
        return parts.get(whichPart);
    }
    
    /**
     * Transient, so a deserialized name starts with no cache and joins on first use.
     */
    protected transient String cachedName = null;
    
    public String getJoined() {
        if (cachedName == null) {
            cachedName = joinParts(parts.size());
        }
        return cachedName;
    }
    
    /**
     * Null parts add nothing between separators, so a, null, c joins to "a..c"; with one part the
     * result is that part's toString, which is null for a null part. Uses toString, not getPart's
     * stripped text.
     */
    public String joinParts(int numParts) {
        if (numParts == 0x1) {
            return getPartString(0x0);
        }
        StringBuffer partsBuffer = new StringBuffer();
        
        for (int i = 0x0; i < numParts; i++) {
            if (i > 0x0) {
                partsBuffer.append(this.separator);
            }
            String partString = getPartString(i);
            
            if (partString != null) {
                partsBuffer.append(partString);
            }
        }
        return partsBuffer.toString();
    }
    
    public String getRawPartString(int whichPart) {
        return String.valueOf(getRawPart(whichPart));
    }
    
    public String getPartString(int whichPart) {
        Object object = parts.get(whichPart);
        
        return objectToString(object);
    }
    
    public String objectToString(Object object) {
        return (object == null) ? null : object.toString();
    }
    
    public String toString() {
        return getJoined();
    }
    
    public int hashCode() {
        return getJoined().hashCode();
    }
    
    /**
     * Appends the joined text lower-cased, so "A.B" is written as "a.b".
     */
    public StringBuffer appendTo(StringBuffer builder) {
        return builder.append(getJoined().toLowerCase());
    }
    
    public boolean matches(Object other, boolean ignoreCase) {
        if (this == other) {
            return true;
        }
        // Ignoring case, parts are compared as toString text, so parts A and b match the String
        // "a.b" and a name with parts a and B; differing part counts never match.
        if (ignoreCase) {
            if (other instanceof CompoundName) {
                CompoundName otherName = (CompoundName) other;
                
                if (parts.size() == otherName.parts.size()) {
                    for (int i = 0x0; i < parts.size(); i++) {
                        String part = getPartString(i);
                        String otherPart = otherName.getPartString(i);
                        
                        if ((part == null) ? (otherPart != null) : !part.equalsIgnoreCase(otherPart)) {
                            return false;
                        }
                    }
                    return true;
                }
            } else if (other instanceof String) {
                return getJoined().equalsIgnoreCase((String) other);
            }
            return false;
        }
        // Case-sensitive comparison uses each part's own equals, so an Integer part 1 does not
        // equal a String part "1" even though both join to the same text.
        if (other instanceof CompoundName) {
            CompoundName otherName = (CompoundName) other;
            
            if (parts.size() == otherName.parts.size()) {
                for (int i = 0x0; i < parts.size(); i++) {
                    Object part = parts.get(i);
                    
                    if ((part == null) ? (otherName.parts.get(i) != null) : !part.equals(otherName.parts.get(i))) {
                        return false;
                    }
                }
                return true;
            }
        } else if (other instanceof String) {
            return getJoined().equals((String) other);
        }
        return false;
    }
    
    public boolean equals(Object other) {
        return matches(other, false);
    }
    
    private void writeParts(ObjectOutputStream stream) throws IOException {
        // Writes only the parts list; separator and cache are not written here.
        stream.writeObject(parts);
    }
    
    private void readParts(ObjectInputStream aStream) throws IOException, ClassNotFoundException {
        parts = (ObjectList) aStream.readObject();
    }
}
