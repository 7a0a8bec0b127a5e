package com.valsalia.xml;

import com.valsalia.global.AbstractArrayList;
import com.valsalia.global.XmlTextSink;
import com.valsalia.global.StatementHandler;
import com.valsalia.global.TextBuffer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;

/**
 * Helpers of the XML node classes: optional strings in their serialized form, name comparison,
 * escaping, URIs, and writing nodes as text.
 *
 * Still to be written from their callers: toText.
 */
public final class XmlUtils {
    private XmlUtils() {
    }

    /**
     * A presence flag, then the string when there is one.
     */
    public static void writeOptionalString(ObjectOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null)
            out.writeUTF(s);
    }

    public static String readOptionalString(ObjectInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    public static boolean equalsMaybeIgnoreCase(String a, String b, boolean ignoreCase) {
        if (a == null || b == null)
            return a == b;
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    public static boolean namesEqual(String a, String b, boolean caseSensitive) {
        return equalsMaybeIgnoreCase(a, b, !caseSensitive);
    }

    /**
     * A name as text: a QName gives its qualified name (prefix:local) when qualified is set, else
     * its local part; anything else its string form.
     */
    public static String stringValue(Object name, boolean qualified) {
        if (name instanceof QNameBase)
            return qualified ? ((QNameBase) name).getQualifiedName() : ((QNameBase) name).getLocalPart();
        return name == null ? null : name.toString();
    }

    /**
     * True when the node has the name: a QName by namespace URI and local part, text by the
     * qualified name.
     */
    public static boolean matchesName(QNameBase node, Object name, boolean caseSensitive) {
        if (name instanceof QNameBase) {
            QNameBase q = (QNameBase) name;
            return namesEqual(node.getLocalPart(), q.getLocalPart(), caseSensitive)
                    && equalsMaybeIgnoreCase(node.getNamespaceUri(), q.getNamespaceUri(), false);
        }
        return namesEqual(node.getQualifiedName(), stringValue(name, true), caseSensitive);
    }

    public static boolean matchesElement(XmlElement element, Object name, boolean caseSensitive) {
        return matchesName(element, name, caseSensitive);
    }

    /** A path step matched against an element: a step list as a whole, any other step by name. */
    public static boolean matches(XmlElement element, Object step, boolean caseSensitive) {
        if (step instanceof XmlValue)
            return ((XmlValue) step).matchesElement(element, caseSensitive);
        return matchesElement(element, step, caseSensitive);
    }

    /** True when the path step names an attribute, written "@name" as the row paths write them. */
    public static boolean isAttribute(Object step) {
        return step != null && step.toString().startsWith("@");
    }

    /**
     * Trims the text and turns each run of whitespace inside it into one space.
     */
    public static String collapseWhitespace(String s) {
        return s == null ? null : s.trim().replaceAll("\\s+", " ");
    }

    /**
     * True when the URI names its scheme, as http: or file: do.
     */
    public static boolean isAbsoluteUri(String uri) {
        try {
            return new URI(uri).isAbsolute();
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * The URI resolved against the base URI; a URI that can't be read or resolved fails.
     */
    public static String resolveNamespace(String baseUri, String uri) throws SchemaException {
        try {
            if (baseUri == null)
                return new URI(uri).toString();
            return new URI(baseUri).resolve(new URI(uri)).toString();
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new SchemaException(2, "", e.getMessage());
        }
    }

    /**
     * Writes text with &amp;, &lt; and &gt; escaped, and &quot; too inside an attribute value.
     */
    public static void writeEscapedText(TextBuffer sb, String text, boolean attribute) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                sb.appendString("&amp;");
                break;
            case '<':
                sb.appendString("&lt;");
                break;
            case '>':
                sb.appendString("&gt;");
                break;
            case '"':
                if (attribute) {
                    sb.appendString("&quot;");
                    break;
                }
                sb.appendChar(c);
                break;
            default:
                sb.appendChar(c);
            }
        }
    }

    /**
     * Writes the code of each character of text in the given base.
     */
    public static void appendCharCodes(TextBuffer sb, String text, int base) {
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1))
            sb.appendString(Integer.toString(text.codePointAt(i), base));
    }

    /**
     * Called after each complete node is written: hands the buffered text on to the receiver, in
     * the given charset. With no receiver, or nothing buffered, the text stays where it is.
     */
    public static void writeChildren(XmlTextSink out, TextBuffer sb, String charset) throws SQLException {
        if (out != null && sb.toString().length() > 0)
            out.handle(sb, charset);
    }

    /**
     * Writes a node's value: a node writes itself, a list each of its entries, text escaped,
     * numbers and booleans as their text; nothing for null.
     */
    public static void writeValue(XmlTextSink out, TextBuffer sb, Object value, String charset) throws SQLException {
        if (value instanceof StatementHandler) {
            ((StatementHandler) value).handle(out, sb, charset);
        } else if (value instanceof AbstractArrayList) {
            AbstractArrayList list = (AbstractArrayList) value;
            for (int i = 0; i < list.size(); i++)
                writeValue(out, sb, list.get(i), charset);
        } else if (value instanceof String) {
            writeEscapedText(sb, (String) value, false);
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.appendString(value.toString());
        }
    }

    /**
     * The external id of a DOCTYPE after one space: SYSTEM and ids[1] when there is no public id
     * in ids[0], else PUBLIC, ids[0] and ids[1]; the ids are written as given.
     */
    public static void writeDoctype(TextBuffer sb, String[] ids) {
        sb.appendChar(' ');
        if (ids[0] == null) {
            sb.appendString("SYSTEM");
        } else {
            sb.appendString("PUBLIC");
            sb.appendChar(' ');
            sb.appendString(ids[0]);
        }
        sb.appendChar(' ');
        sb.appendString(ids[1]);
    }
}
