package com.dorlafen.global;

/**
 * A name made of parts: a column reference such as t.c or catalog.schema.t.c (separator '.'), or a
 * path such as a/b/@c (separator '/', see LocationStep). Its text is the parts joined by the
 * separator; a subclass may put a parent's path in front (insertParentPath).
 */
public class ColumnRef implements java.io.Serializable {
    private final ExprList parts;
    private final char separator;

    /** A one-part name. */
    public ColumnRef(String name) {
        this.parts = new ExprList(1);
        this.separator = '.';
        parts.add(name);
    }

    public ColumnRef(ColumnRef other) {
        this.parts = new ExprList(other.parts);
        this.separator = other.separator;
    }

    public ColumnRef(ExprList parts, char separator) {
        this.parts = parts;
        this.separator = separator;
    }

    /** Replaces the parts with those of the path, split at the separator. */
    public void setPath(String path) {
        parts.clear();
        int from = 0;
        for (int i = 0; i < path.length(); i++) {
            if (path.charAt(i) == separator) {
                parts.add(path.substring(from, i));
                from = i + 1;
            }
        }
        parts.add(path.substring(from));
    }

    public char getSeparator() {
        return separator;
    }

    public int getPartCount() {
        return parts.size();
    }

    public int getArgCount() {
        return parts.size();
    }

    /** The number of parts: 1 for a plain name. */
    public int getKind() {
        return parts.size();
    }

    public String getPart(int i) {
        Object p = parts.get(i);
        return p == null ? null : p.toString();
    }

    public String getNameAt(int i) {
        return getPart(i);
    }

    public String getPartName(int i) {
        return getPart(i);
    }

    public String getArg(int i) {
        return getPart(i);
    }

    public String getName(int i) {
        return getPart(i);
    }

    public Object getExprAt(int i) {
        return parts.get(i);
    }

    /** The last part: the column's own name. */
    public String getSimpleName() {
        return getPart(parts.size() - 1);
    }

    /** The first end parts joined by the separator. */
    public String getPath(int end) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < end; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(formatValue(parts.get(i)));
        }
        return sb.toString();
    }

    /** The whole name, with what a subclass puts in front of it. */
    public String getPath() {
        StringBuffer sb = new StringBuffer(getPath(parts.size()));
        insertParentPath(sb);
        return sb.toString();
    }

    public String getFullPath() {
        return getPath();
    }

    public String getName() {
        return getPath(parts.size());
    }

    public String getText() {
        return getName();
    }

    public String getKey() {
        return getName();
    }

    /** Puts what comes before this name's own parts in front of the text; nothing here. */
    protected void insertParentPath(StringBuffer path) {
    }

    /** The text of one part. */
    protected String formatValue(Object part) {
        return part == null ? null : part.toString();
    }

    /** The name without its first part: t.c gives c. */
    public ColumnRef tail() {
        ExprList rest = new ExprList(Math.max(parts.size() - 1, 1));
        for (int i = 1; i < parts.size(); i++) {
            rest.add(parts.get(i));
        }
        return new ColumnRef(rest, separator);
    }

    /** Drops part i, in place. */
    public void removePart(int i) {
        parts.removeAt(i);
    }

    /** Replaces part i, in place. */
    public void setPart(int i, Object part) {
        parts.set(i, part);
    }

    /** The name qualified by the alias, or by the table when there is no alias. */
    public ColumnRef qualify(String alias, String table) {
        ExprList q = new ExprList(parts.size() + 1);
        q.add(alias != null ? alias : table);
        q.addAll(parts);
        return new ColumnRef(q, separator);
    }

    /** The name's text re-read in another charset: its bytes in charset from, decoded in to. */
    public String recode(String from, String to) throws java.sql.SQLException {
        String name = getName();
        try {
            byte[] b = from == null ? name.getBytes() : name.getBytes(from);
            return to == null ? new String(b) : new String(b, to);
        } catch (java.io.UnsupportedEncodingException e) {
            throw ExceptionFactory.create("Unsupported charset: " + e.getMessage(), 139264);
        }
    }

    public boolean matches(String name, boolean ignoreCase) {
        String own = getName();
        return ignoreCase ? own.equalsIgnoreCase(name) : own.equals(name);
    }

    public boolean matches(ColumnRef other, boolean ignoreCase) {
        return other != null && matches(other.getName(), ignoreCase);
    }

    /** Whether the other name lies under this one: t contains t.c. */
    public boolean contains(ColumnRef other, boolean ignoreCase) {
        if (other == null || other.parts.size() <= parts.size()) {
            return false;
        }
        for (int i = 0; i < parts.size(); i++) {
            String a = getPart(i), b = other.getPart(i);
            if (!(ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b))) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof ColumnRef && ((ColumnRef) o).getPath().equals(getPath());
    }

    public int hashCode() {
        return getPath().hashCode();
    }

    public String toString() {
        return getPath();
    }
}
