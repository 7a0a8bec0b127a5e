package com.dorlafen.global;

import com.valsalia.xml.AttributeNameTest;
import com.valsalia.xml.XmlNode;

import java.sql.SQLException;

/**
 * Writes XML values as text: a node as its element (name, attributes, content), a list or
 * sequence item by item, the XML layer's own items (comments, CDATA, character and entity
 * references, declarations, document types) through their write, and any other value as
 * escaped text.
 */
public final class NodeFormatter {
    private NodeFormatter() {
    }

    public static void format(byte type, CharSink sink, TextBuffer out, Object node, String indent)
            throws SQLException {
        if (node == null || node == Sentinels.END) {
            return;
        }
        if (node instanceof XmlWritable) {
            ((XmlWritable) node).write(sink, out, indent);
        } else if (node instanceof XmlNode) {
            XmlNode element = (XmlNode) node;
            String name = element.getNameText();
            // A node without a name (a document) is written as its content alone.
            if (name == null || name.length() == 0) {
                format(type, sink, out, element.getContent(), indent);
                return;
            }
            out.printChar('<');
            out.print(name);
            Object attributes = element.getChildren();
            if (attributes instanceof ExprList) {
                for (int i = 0; i < ((ExprList) attributes).size(); i++) {
                    writeAttribute(out, (AttributeNameTest) ((ExprList) attributes).get(i));
                }
            } else if (attributes != null) {
                writeAttribute(out, (AttributeNameTest) attributes);
            }
            Object content = element.getContent();
            if (content == null) {
                out.print("/>");
                return;
            }
            out.printChar('>');
            format(type, sink, out, content, indent);
            out.print("</");
            out.print(name);
            out.printChar('>');
        } else if (node instanceof StreamSource) {
            ((StreamSource) node).writeTo(sink, out, indent);
        } else if (node instanceof ItemSequence) {
            ItemSequence items = (ItemSequence) node;
            for (int i = 0; i < items.size(); i++) {
                format(type, sink, out, items.getItem(i), indent);
            }
        } else {
            escape(out, String.valueOf(node), false);
        }
    }

    private static void writeAttribute(TextBuffer out, AttributeNameTest attribute) {
        out.printChar(' ');
        out.print(attribute.getName());
        out.print("=\"");
        escape(out, attribute.getTrueValue() == null ? "" : attribute.getTrueValue(), true);
        out.printChar('"');
    }

    private static void escape(TextBuffer out, String text, boolean quoted) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                out.print("&lt;");
            } else if (c == '>') {
                out.print("&gt;");
            } else if (c == '&') {
                out.print("&amp;");
            } else if (c == '"' && quoted) {
                out.print("&quot;");
            } else {
                out.printChar(c);
            }
        }
    }
}
