package com.valsalia.global;

/**
 * A name of one or more parts, written joined by dots (schema.table.column).
 */
public class DottedName implements java.io.Serializable {
    private final ObjectArrayList parts = new ObjectArrayList(3);

    public DottedName(String first) {
        parts.add(first);
    }

    public void addPart(String part) {
        parts.add(part);
    }

    public int size() {
        return parts.size();
    }

    public String getPart(int i) {
        return (String) parts.getElement(i);
    }

    public String getName() {
        StringBuilder sb = new StringBuilder(getPart(0));
        for (int i = 1; i < parts.size(); i++)
            sb.append('.').append(getPart(i));
        return sb.toString();
    }

    /**
     * The name with its qualifier (the part before the last) put as to, where that qualifier is
     * from (any qualifier where from is null), the case ignored; a name without one, or with
     * another, comes back as it is. AbstractRowSet tries a column under its cursor's name so.
     */
    public DottedName replaceParts(String from, String to) {
        int at = parts.size() - 2;
        if (at < 0 || from != null && !from.equalsIgnoreCase(getPart(at)))
            return this;
        DottedName name = new DottedName(at == 0 ? to : getPart(0));
        for (int i = 1; i < parts.size(); i++)
            name.addPart(i == at ? to : getPart(i));
        return name;
    }

    /**
     * The whole name is name, the case ignored as SQL names are.
     */
    public boolean matchesName(String name) {
        return getName().equalsIgnoreCase(name);
    }

    public boolean equals(Object o) {
        if (o instanceof DottedName)
            return getName().equals(((DottedName) o).getName());
        return o instanceof String && getName().equals(o);
    }

    public int hashCode() {
        return getName().hashCode();
    }

    public String toString() {
        return getName();
    }
}
