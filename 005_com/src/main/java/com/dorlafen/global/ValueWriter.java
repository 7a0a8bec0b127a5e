/*
 * Renders values into a CharBuilder as plain text, XML or JSON according to a byte format code,
 * recursing through nested nodes, lists, arrays and maps. writeValue dispatches on the runtime
 * type, and a CompositeSource node may replace the code with its own, so the format can change
 * from one nesting level to the next. Strings pass through writeByCode, which picks XML escaping,
 * JSON quoting or raw output for the current code. Large output is handed to CharBuilder.flushTo
 * with the handler and encoding once the buffer holds 65536 chars, and unsupported values raise
 * the SQLException built by PlatformInfo.buildFailure.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public class ValueWriter {
    private static final String NULL_TEXT = "null";
    private static final String TRUE_TEXT = "true";
    private static final String FALSE_TEXT = "false";

    /**
     * Called with escape true before a holder node is written and false after it: a two-element
     * Object[] value supplies [0] before and [1] after, while a non-array value is only used on
     * the before pass. Only an ObjectList result is written, one element's toString per line.
     */
    public static void writeAttributes(CharBuilder out, ValueHolder2 holder, boolean escape)  {
        if (holder.getValue() != null) {
            Object value = holder.getValue();
            if (escape) {
                if (value instanceof Object[])
                    value = ((Object[]) value)[0];
            } else {
                if (value instanceof Object[])
                    value = ((Object[]) value)[1];
                else
                    value = null;
            }
            if (value instanceof ObjectList) {
                ObjectList list = (ObjectList) value;
                for (int i = 0; i < list.length(); i++) {
                    out.appendLine(list.get3(i).toString());
                }
            }
        }
    }

    public static void writeByCode(byte format, CharBuilder out, String text)  {
        switch (format) {
            // Codes -94 and -92 get XML text escaping, 31 to 35 get a quoted JSON string, and any
            // other code, including 0 and -93, appends the text unchanged.
            case -94:
            case -92:
                escapeXml(out, text, false);
                break;
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                escapeJson(out, text);
                break;
            default:
                out.appendString(text);
        }
    }

    public static void escapeXml(CharBuilder out, String text, boolean isAttribute)  {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char current = text.charAt(i);
            switch (current) {
                case '<':
                    out.appendString("&lt;");
                    break;
                case '>':
                    out.appendString("&gt;");
                    break;
                case '&':
                    out.appendString("&amp;");
                    break;
                case '"':
                    // Double quotes are escaped only in attribute mode, where the value sits
                    // inside "..."; apostrophes, tabs, newlines and carriage returns pass through
                    // as they are.
                    if (isAttribute) {
                        out.appendString("&quot;");
                    } else {
                        out.appendChar(current);
                    }
                    break;
                case '\'':
                case '\t':
                case '\n':
                case '\r':
                    out.appendChar(current);
                    break;
                default:
                    // Chars outside the XML 1.0 character ranges are dropped; a surrogate pair is
                    // copied only when both halves are present, so a lone surrogate or U+FFFE
                    // vanishes from the output.
                    if (current >= 0x20 && current <= 0xD7FF || current >= 0xE000 && current <= 0xFFFD) {
                        out.appendChar(current);
                    } else if (Character.isHighSurrogate(current) && i + 1 < length
                            && Character.isLowSurrogate(text.charAt(i + 1))) {
                        out.appendChar(current);
                        out.appendChar(text.charAt(++i));
                    }
            }
        }
    }

    public static void escapeJson(CharBuilder out, String text) {
        out.appendChar('"');
        for (int i = 0; i < text.length(); i++) {
            char current = text.charAt(i);
            // Control chars up to 0x1F and every char from 0xD800 up, surrogate halves included,
            // become a backslash-u escape whose digits come from ArrayUtil.appendHex; each half of
            // a surrogate pair is escaped separately.
            if (current <= 0x1F || current >= 0xD800) {
                out.appendChar('\\');
                out.appendChar('u');
                ArrayUtil.appendHex(out, current);
                continue;
            }
            switch (current) {
                case '"':
                    out.appendChar('\\');
                    out.appendChar('"');
                    break;
                case '\\':
                    out.appendChar('\\');
                    out.appendChar('\\');
                    break;
                case '/':
                    // The slash is written as "\/", an escape JSON allows.
                    out.appendChar('\\');
                    out.appendChar('/');
                    break;
                case '\b':
                    out.appendChar('\\');
                    out.appendChar('b');
                    break;
                case '\f':
                    out.appendChar('\\');
                    out.appendChar('f');
                    break;
                case '\n':
                    out.appendChar('\\');
                    out.appendChar('n');
                    break;
                case '\r':
                    out.appendChar('\\');
                    out.appendChar('r');
                    break;
                case '\t':
                    out.appendChar('\\');
                    out.appendChar('t');
                    break;
                default:
                    out.appendChar(current);
            }
        }
        out.appendChar('"');
    }

    public static void writeValue(byte format, SqlErrorHandler handler, CharBuilder out, Object value, String encoding)
            throws SQLException {
        if (value instanceof CompositeSource) {
            if (value instanceof ValueHolder2)
                writeAttributes(out, (ValueHolder2) value, true);
            CompositeSource node = (CompositeSource) value;
            // Format 0 stays 0 for the whole subtree; any other code is replaced by the node's
            // own, so a node coded 31 inside an XML element is still written as JSON.
            if (format != 0)
                format = node.get2();
            // A TextSource2 name becomes a "name:" prefix, JSON-quoted under codes 31 to 35 (for
            // example "id":{...}); XML elements and attributes use the name as tag or attribute
            // name instead.
            if (value instanceof TextSource2 && format != -94 && format != -93) {
                String prefix = ((TextSource2) value).asText();
                if (prefix != null && prefix.length() > 0) {
                    writeByCode(format, out, prefix);
                    out.appendChar(':');
                }
            }
            switch (format) {
                case -96:
                    // Code -96 writes the node's toString and passes the buffer to flushTo at
                    // once.
                    out.appendString(value.toString());
                    CharBuilder.flushTo(handler, out, encoding);
                    break;
                case -94: {
                    out.appendChar('<');
                    TextSource2 source2 = (TextSource2) value;
                    String nodeName = source2.asText();
                    writeByCode(format, out, nodeName);
                    Provider2 provider = (Provider2) value;
                    // Attributes come from Provider2.provide and are written with code -93; a
                    // CompositeSource attribute swaps that code for its own, so -93 only steers
                    // non-composite values, which writeByCode appends unescaped.
                    Object attrValue = provider.provide();
                    if (attrValue != null) {
                        out.appendChar(' ');
                        writeValue((byte) -93, handler, out, attrValue, encoding);
                    }
                    Object nodeValue = node.getValue2();
                    // An element with a null value is self-closed; otherwise its content is
                    // written between the opening and closing tags and the buffer is flushed once
                    // it holds 65536 chars.
                    if (nodeValue == null) {
                        out.appendString("/>");
                    } else {
                        out.appendChar('>');
                        writeValue(format, handler, out, nodeValue, encoding);
                        out.appendString("</");
                        writeByCode(format, out, source2.asText());
                        out.appendChar('>');
                        if (out.length() >= 65536) {
                            CharBuilder.flushTo(handler, out, encoding);
                        }
                    }
                }
                break;
                case -93:
                    // A null value writes no attribute at all; otherwise it is written as
                    // name="value", the value turned into text by ValueConverter.toString2.
                    if (node.getValue2() != null) {
                        out.appendChar(' ');
                        TextSource2 textSource2 = (TextSource2) value;
                        writeByCode(format, out, textSource2.asText());
                        out.appendChar('=');
                        out.appendChar('"');
                        String attrValue = ValueConverter.toString2(node.getValue2(), encoding);
                        // Attribute escaping also turns " into &quot;, which the surrounding
                        // double quotes require.
                        escapeXml(out, attrValue, true);
                        out.appendChar('"');
                    }
                    break;
                case -92:
                    writeValue(format, handler, out, node.getValue2(), encoding);
                    break;
                case 0:
                    writeValue(format, handler, out, node.getValue2(), encoding);
                    if (out.length() >= 65536) {
                        CharBuilder.flushTo(handler, out, encoding);
                    }
                    break;
                case 31: {
                    // Codes 31 and 32 wrap the content in braces and 33 wraps it in brackets; each
                    // flushes after the closing char.
                    Object subitem = ((CompositeSource) value).getValue2();
                    out.appendChar('{');
                    if (subitem != null) {
                        writeValue(format, handler, out, subitem, encoding);
                    }
                    out.appendChar('}');
                    CharBuilder.flushTo(handler, out, encoding);
                }
                break;
                case 32: {
                    Object subitem1 = ((CompositeSource) value).getValue2();
                    out.appendChar('{');
                    if (subitem1 != null)
                        writeValue(format, handler, out, subitem1, encoding);
                    out.appendChar('}');
                    CharBuilder.flushTo(handler, out, encoding);
                }
                break;
                case 33: {
                    out.appendChar('[');
                    Object src1Value = ((CompositeSource) value).getValue2();
                    if (src1Value != null) {
                        writeValue(format, handler, out, src1Value, encoding);
                    }
                    out.appendChar(']');
                    CharBuilder.flushTo(handler, out, encoding);
                }
                break;
                case 34:
                    writeValue(format, handler, out, node.getValue2(), encoding);
                    break;
                case 35: {
                    Object tmpValue = node.getValue2();
                    // ValueList content is bracketed here and written as code 33, so its elements
                    // come out comma-separated inside [...]; any other content keeps code 35.
                    if (tmpValue instanceof ValueList) {
                        out.appendChar('[');
                        writeValue((byte) 33, handler, out, tmpValue, encoding);
                        out.appendChar(']');
                    } else {
                        writeValue(format, handler, out, tmpValue, encoding);
                    }
                }
                break;

                default:
                    throw PlatformInfo.buildFailure(value, " format to JSON/XML failed");
            }
            if (value instanceof ValueHolder2)
                writeAttributes(out, (ValueHolder2) value, false);
        } else if (value instanceof SqlCallback) {
            ((SqlCallback) value).invoke(handler, out, encoding);
        } else if (value instanceof String) {
            writeByCode(format, out, (String) value);
        } else if (value instanceof Number) {
            if (value instanceof FixedDecimal) {
                out.appendString(((FixedDecimal) value).formatScaled());
            } else if (value instanceof Double || value instanceof Float) {
                // Double and Float text is passed through ValueConverter.parseBigDecimal and that
                // result's toString is appended; other numbers append their own toString.
                out.appendString(ValueConverter.parseBigDecimal(value.toString()).toString());
            } else {
                out.appendString(value.toString());
            }
        } else if (value instanceof Boolean) {
            out.appendString(((Boolean) value).booleanValue() ? TRUE_TEXT : FALSE_TEXT);
        } else if (value == null) {
            // Null becomes the text null only under codes 31, 32, 34 and 35; under 33, 0 and the
            // XML codes it writes nothing.
            switch (format) {
                case 31:
                case 32:
                case 34:
                case 35:
                    out.appendString(NULL_TEXT);
                    break;
                default:
                    break;
            }

        } else if (value instanceof ValueList) {
            // Lists write no brackets of their own: under code 0 elements are space-separated,
            // under 31 to 35 comma-separated with null elements spelled null, and under other
            // codes concatenated with no separator.
            ValueList list = (ValueList) value;
            switch (format) {
                case 0:
                    for (int i = 0; i < list.length(); i++) {
                        if (i > 0) {
                            out.appendChar(' ');
                        }
                        writeValue(format, handler, out, list.get3(i), encoding);
                    }
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    for (int i = 0; i < list.length(); i++) {
                        if (i > 0) {
                            out.appendChar(',');
                        }
                        Object subitem = list.get3(i);
                        if (subitem != null) {
                            writeValue(format, handler, out, subitem, encoding);
                        } else {
                            out.appendString(NULL_TEXT);
                        }
                        if (out.length() >= 65536) {
                            CharBuilder.flushTo(handler, out, encoding);
                        }
                    }
                    break;
                default:
                    for (int i = 0; i < list.length(); i++) {
                        writeValue(format, handler, out, list.get3(i), encoding);
                    }
            }
        } else if (value instanceof Object[]) {
            // Unlike lists, arrays bracket themselves under codes 31 to 35, and a null element
            // writes nothing between its commas, so {1, null} gives "[1,]".
            Object[] items = (Object[]) value;
            switch (format) {
                case 0:
                    for (int i = 0; i < items.length; i++) {
                        if (i > 0) {
                            out.appendChar(' ');
                        }
                        writeValue(format, handler, out, items[i], encoding);
                    }
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    out.appendChar('[');
                    for (int i = 0; i < items.length; i++) {
                        if (i > 0) {
                            out.appendChar(',');
                        }
                        Object subitem = items[i];
                        if (subitem != null)
                            writeValue(format, handler, out, subitem, encoding);
                        if (out.length() >= 65536) {
                            CharBuilder.flushTo(handler, out, encoding);
                        }
                    }
                    out.appendChar(']');
                    break;
                default:
                    for (int i = 0; i < items.length; i++) {
                        writeValue(format, handler, out, items[i], encoding);
                    }
            }
        } else if (value instanceof ObjectHashMap) {
            ObjectHashMap objectHashMap = (ObjectHashMap) value;
            // entries() is read as two parallel arrays, keys in [0] and values in [1]; pairs come
            // out as key:value joined by commas, with no surrounding braces written here.
            Object[][] item = objectHashMap.entries();
            Object[] keys = item[0];
            Object[] values = item[1];
            for (int i = 0; i < keys.length; i++) {
                if (i > 0) {
                    out.appendChar(',');
                }
                Object keyObj = keys[i];
                writeValue(format, handler, out, keyObj, encoding);
                out.appendChar(':');
                writeValue(format, handler, out, values[i], encoding);
                if (out.length() >= 65536) {
                    CharBuilder.flushTo(handler, out, encoding);
                }
            }
        } else if (value instanceof StringBuffer || value instanceof SpecialValue) {
            // StringBuffer and SpecialValue values are written as their toString text with the
            // current code's escaping.
            writeByCode(format, out, value.toString());
            if (out.length() >= 65536) {
                CharBuilder.flushTo(handler, out, encoding);
            }
        } else {
            throw PlatformInfo.buildFailure(value, " format to JSON/XML failed");
        }
    }
}
