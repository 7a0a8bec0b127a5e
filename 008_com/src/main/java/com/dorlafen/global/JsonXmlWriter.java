/*
 * Renders a tree of values as JSON or XML text into a CharStringBuilder, with a byte mode choosing
 * the syntax: 31 to 35 give quoted strings, braces, brackets and commas, -92 to -94 give XML
 * elements, attributes and escaped text, and 0 separates list items with spaces. writeValue
 * dispatches on the runtime type of the value and recurses into composites, lists, arrays and
 * maps, passing the mode down or swapping it for the one a composite reports. Strings go through
 * writeByType, which picks writeQuotedJson, writeEscapedText or raw output. Once the buffer
 * reaches 65536 chars, and after some closing brackets, CharStringBuilder.writeTo is called with
 * chunks.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public class JsonXmlWriter {
    private static final String NULL_TEXT = "null";
    private static final String TRUE_TEXT = "true";
    private static final String FALSE_TEXT = "false";

    /**
     * Writes the extra items of a WrappedNode around its main output: with key true it uses
     * element 0 of an Object[] extra value, or the value itself if it is not an array; with key
     * false it uses element 1, or nothing if it is not an array. Only an ObjectArrayList is
     * written, each item's toString appended as is, without escaping or separators.
     */
    public static void writeWrappedItems(CharStringBuilder sb, WrappedNode node, boolean key) {
        if (node.getExtraValue() == null) {
            return;
        }
        Object obj = node.getExtraValue();
        if (key) {
            if (obj instanceof Object[]) {
                obj = ((Object[]) obj)[0];
            }
        } else {
            obj = (obj instanceof Object[]) ? ((Object[]) obj)[1] : null;
        }
        if (obj instanceof ObjectArrayList) {
            ObjectArrayList list = (ObjectArrayList) obj;
            for (int i = 0; i < list.size(); i++) {
                sb.appendString(list.get(i).toString());
            }
        }
    }

    /**
     * Picks the string encoding for a mode: 31 to 35 quote and escape as JSON, -94 and -92 escape
     * as XML text with double quotes left alone, and any other mode, including -93 and 0, appends
     * the text unchanged.
     */
    public static void writeByType(byte b, CharStringBuilder sb, String text) {
        switch (b) {
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                writeQuotedJson(sb, text);
                break;
            case -94:
            case -92:
                writeEscapedText(sb, text, false);
                break;
            default:
                sb.appendString(text);
                break;
        }
    }

    /**
     * Escapes text for XML. With escapeQuotes, " also becomes &quot;, which attribute values need
     * because writeValue puts them inside double quotes. Apostrophes are never escaped.
     */
    public static void writeEscapedText(CharStringBuilder sb, String text, boolean escapeQuotes) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            switch (c) {
                // Tab, newline and carriage return are the only characters below U+0020 kept;
                // every other control character falls to the default branch and is dropped.
                case '\t':
                case '\n':
                case '\r':
                    sb.appendChar(c);
                    break;
                case '"':
                    if (escapeQuotes) {
                        sb.appendString("&quot;");
                        break;
                    }
                    sb.appendChar(c);
                    break;
                case '&':
                    sb.appendString("&amp;");
                    break;
                case '\'':
                    sb.appendChar(c);
                    break;
                case '<':
                    sb.appendString("&lt;");
                    break;
                case '>':
                    sb.appendString("&gt;");
                    break;
                default:
                    // Keeps U+0020 to U+D7FF and U+E000 to U+FFFD; U+FFFE, U+FFFF and a lone
                    // surrogate are dropped, so a, U+0001, b comes out as ab.
                    if ((c >= ' ' && c <= 55295) || ((c >= 57344 && c <= 65533) || (c >= 65536 && c <= 1114111))) {
                        sb.appendChar(c);
                    } else if (Character.isHighSurrogate(c) && i + 1 < length && Character.isLowSurrogate(text.charAt(i + 1))) {
                        // a complete surrogate pair encodes a character above U+FFFF
                        sb.appendChar(c);
                        sb.appendChar(text.charAt(++i));
                    }
                    break;
            }
        }
    }

    public static void writeQuotedJson(CharStringBuilder sb, String text) {
        sb.appendChar('\"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Every char up to U+001F and from U+D800 up is written as a backslash-u escape with
            // hex digits from ArrayUtil, so tab and newline take this form too; the remaining
            // chars only get a backslash when they are a quote, slash or backslash.
            if (c <= '\u001f' || c >= '\ud800') {
                sb.appendChar('\\');
                sb.appendChar('u');
                ArrayUtil.appendHexCharToWriter(sb, c);
            } else {
                switch (c) {
                    case '\b':
                        sb.appendChar('\\');
                        sb.appendChar('b');
                        break;
                    case '\t':
                        sb.appendChar('\\');
                        sb.appendChar('t');
                        break;
                    case '\n':
                        sb.appendChar('\\');
                        sb.appendChar('n');
                        break;
                    case '\f':
                        sb.appendChar('\\');
                        sb.appendChar('f');
                        break;
                    case '"':
                        sb.appendChar('\\');
                        sb.appendChar('\"');
                        break;
                    case '/':
                        sb.appendChar('\\');
                        sb.appendChar('/');
                        break;
                    case '\\':
                        sb.appendChar('\\');
                        sb.appendChar('\\');
                        break;
                    case '\r':
                        sb.appendChar('\\');
                        sb.appendChar('r');
                        break;
                    default:
                        sb.appendChar(c);
                        break;
                }
            }
        }
        sb.appendChar('\"');
    }

    /**
     * Writes one value in mode as, appending to context and recursing for nested values. A
     * CompositeType may print a name prefix and then its content wrapped in braces, brackets or
     * XML tags; other values are handled by runtime type, with String, StringBuffer, Marker and
     * unknown objects all going through writeByType. chunks and chunkSeparator are only passed on
     * to writeTo and to a StatementBinder, which writes itself. Throws SQLException when a
     * composite's mode has no case.
     */
    public static void writeValue(byte as, StringBinder chunks, CharStringBuilder context, Object jsonObjStr, String chunkSeparator) throws SQLException {
        if (jsonObjStr instanceof CompositeType) {
            if (jsonObjStr instanceof WrappedNode) {
                // Key-side extras of a WrappedNode come before anything else, including the name
                // prefix.
                writeWrappedItems(context, (WrappedNode) jsonObjStr, true);
            }
            CompositeType ct = (CompositeType) jsonObjStr;
            // A nonzero mode is replaced by the composite's own nextByte, so each nested composite
            // sets the syntax for itself and its content; mode 0 is kept and passed down
            // unchanged.
            if (as != 0) {
                as = ct.nextByte();
            }
            switch (as) {
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    // In modes 31 to 35 a TypeUtil composite with a non-empty name is prefixed by
                    // that name, quoted by writeByType, and a colon, so name a gives "a": before
                    // the content.
                    if (jsonObjStr instanceof TypeUtil) {
                        String nameString = ((TypeUtil) jsonObjStr).getName();
                        if (nameString != null && nameString.length() > 0) {
                            writeByType(as, context, nameString);
                            context.appendChar(':');
                        }
                    }
                    break;
                default:
                    break;
            }
            switch (as) {
                // Mode -96 writes the composite's toString as is and then calls writeTo.
                case -96:
                    context.appendString(jsonObjStr.toString());
                    CharStringBuilder.writeTo(chunks, context, chunkSeparator);
                    break;
                case 31:
                // Both 31 and 32 wrap the content in braces; null content still yields {}.
                case 32: {
                    Object content = ct.getContent();
                    context.appendChar('{');
                    if (content != null) {
                        writeValue(as, chunks, context, content, chunkSeparator);
                    }
                    context.appendChar('}');
                    CharStringBuilder.writeTo(chunks, context, chunkSeparator);
                    break;
                }
                // An attribute is written only when its content is non-null, as a space, the raw
                // name, = and the content converted by ValueConverter.toStringValue and escaped
                // with quotes escaped, so name id with content text 7 gives id="7".
                case -93:
                    if (ct.getContent() != null) {
                        context.appendChar(' ');
                        writeByType(as, context, ((TypeUtil) jsonObjStr).getName());
                        context.appendChar('=');
                        context.appendChar('\"');
                        writeEscapedText(context, ValueConverter.toStringValue(ct.getContent(), chunkSeparator), true);
                        context.appendChar('\"');
                    }
                    break;
                case -94: {
                    // An element: opening tag, then either /> when content is null, or > followed
                    // by the content in mode -94 and a closing tag with the same name.
                    context.appendChar('<');
                    writeByType(as, context, ((TypeUtil) jsonObjStr).getName());
                    // The composite must be an ElementNode here; its attributes are written in
                    // mode -93, and a list of them is written item by item under the default list
                    // branch, each attribute adding its own leading space.
                    Object attributes = ((ElementNode) jsonObjStr).getAttributes();
                    if (attributes != null) {
                        context.appendChar(' ');
                        writeValue((byte) -93, chunks, context, attributes, chunkSeparator);
                    }
                    Object content = ct.getContent();
                    if (content == null) {
                        context.appendString("/>");
                        break;
                    }
                    context.appendChar('>');
                    writeValue(as, chunks, context, content, chunkSeparator);
                    context.appendString("</");
                    writeByType(as, context, ((TypeUtil) jsonObjStr).getName());
                    context.appendChar('>');
                    // Elements call writeTo only once the buffer reaches 65536 chars, unlike the
                    // brace and bracket cases, which call it every time they close.
                    if (context.length() >= 65536) {
                        CharStringBuilder.writeTo(chunks, context, chunkSeparator);
                    }
                    break;
                }
                case -92:
                // Modes -92 and 34 add no markup and pass the content on in the same mode.
                case 34:
                    writeValue(as, chunks, context, ct.getContent(), chunkSeparator);
                    break;
                case 33: {
                    // Mode 33 brackets its content; a list inside becomes comma-separated items
                    // with nulls skipped, so content 1, null, 2 comes out as [1,2].
                    context.appendChar('[');
                    Object content = ct.getContent();
                    if (content != null) {
                        writeValue(as, chunks, context, content, chunkSeparator);
                    }
                    context.appendChar(']');
                    CharStringBuilder.writeTo(chunks, context, chunkSeparator);
                    break;
                }
                // Mode 0 adds no markup; the content stays in mode 0, so any list in it is
                // space-separated.
                case 0:
                    writeValue(as, chunks, context, ct.getContent(), chunkSeparator);
                    if (context.length() >= 65536) {
                        CharStringBuilder.writeTo(chunks, context, chunkSeparator);
                    }
                    break;
                case 35: {
                    Object content = ct.getContent();
                    // List content in mode 35 gets brackets here and is written in mode 33 for
                    // commas; any other content keeps mode 35 and gets no brackets.
                    if (content instanceof AbstractObjectList) {
                        context.appendChar('[');
                        writeValue((byte) 33, chunks, context, content, chunkSeparator);
                        context.appendChar(']');
                        break;
                    }
                    writeValue(as, chunks, context, content, chunkSeparator);
                    break;
                }
                default:
                    // Any other mode ends the write with an SQLException built by
                    // Platform.newFailure from the composite.
                    throw Platform.newFailure(jsonObjStr, " format to JSON/XML failed");
            }
            if (jsonObjStr instanceof WrappedNode) {
                // Value-side extras of a WrappedNode follow the closing markup.
                writeWrappedItems(context, (WrappedNode) jsonObjStr, false);
            }
        } else if (jsonObjStr instanceof StatementBinder) {
            ((StatementBinder) jsonObjStr).execute(chunks, context, chunkSeparator);
        } else if (jsonObjStr instanceof String) {
            // Strings are encoded per mode, so abc becomes "abc" in mode 31 and a<b becomes a&lt;b
            // in mode -94.
            writeByType(as, context, (String) jsonObjStr);
        } else if (jsonObjStr instanceof Number) {
            // ScaledDecimal uses its fixed-point text; Double and Float go through
            // ValueConverter.toBigDecimal and toPlainString, so no exponent appears; other numbers
            // use toString.
            if (jsonObjStr instanceof ScaledDecimal) {
                context.appendString(((ScaledDecimal) jsonObjStr).toFixedString());
            } else if ((jsonObjStr instanceof Double) || (jsonObjStr instanceof Float)) {
                context.appendString(ValueConverter.toBigDecimal(jsonObjStr.toString(), null).toPlainString());
            } else {
                context.appendString(jsonObjStr.toString());
            }
        } else if (jsonObjStr instanceof Boolean) {
            context.appendString(((Boolean) jsonObjStr).booleanValue() ? TRUE_TEXT : FALSE_TEXT);
        } else if (jsonObjStr == null) {
            // null becomes the literal null only in modes 31, 32, 34 and 35; in mode 33, mode 0,
            // the XML modes and any other mode nothing is written.
            switch (as) {
                case 31:
                case 32:
                case 34:
                case 35:
                    context.appendString(NULL_TEXT);
                    break;
                default:
                    break;
            }
        } else if (jsonObjStr instanceof AbstractObjectList) {
            AbstractObjectList objectlist = (AbstractObjectList) jsonObjStr;
            int index;
            // Lists write no brackets of their own; in mode 33 the enclosing composite supplies
            // them.
            switch (as) {
                // A null item writes nothing in mode 0 but still gets its separating space, so a,
                // null, b gives a  b.
                case 0:
                    for (index = 0; index < objectlist.size(); index++) {
                        if (index > 0) {
                            context.appendChar(' ');
                        }
                        writeValue(as, chunks, context, objectlist.get(index), chunkSeparator);
                    }
                    return;
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    // wrote records whether any item has been written yet, so null items are
                    // skipped without stray commas: 1, null, 2 gives 1,2.
                    boolean wrote = false;
                    for (index = 0; index < objectlist.size(); index++) {
                        Object value = objectlist.get(index);
                        if (value != null) {
                            if (wrote) {
                                context.appendChar(',');
                            }
                            writeValue(as, chunks, context, value, chunkSeparator);
                            wrote = true;
                        }
                        if (context.length() >= 65536) {
                            CharStringBuilder.writeTo(chunks, context, chunkSeparator);
                        }
                    }
                    return;
                // Other modes, such as the XML ones, write items back to back with no separator.
                default:
                    for (index = 0; index < objectlist.size(); index++) {
                        writeValue(as, chunks, context, objectlist.get(index), chunkSeparator);
                    }
                    return;
            }
        } else if (jsonObjStr instanceof Object[]) {
            Object[] list = (Object[]) jsonObjStr;
            int index;
            switch (as) {
                case 0:
                    for (index = 0; index < list.length; index++) {
                        if (index > 0) {
                            context.appendChar(' ');
                        }
                        writeValue(as, chunks, context, list[index], chunkSeparator);
                    }
                    return;
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    // Unlike lists, an Object[] writes its own brackets and keeps null slots as
                    // null, so 1, null, 2 gives [1,null,2].
                    context.appendChar('[');
                    for (index = 0; index < list.length; index++) {
                        if (index > 0) {
                            context.appendChar(',');
                        }
                        Object objectValue = list[index];
                        if (objectValue != null) {
                            writeValue(as, chunks, context, objectValue, chunkSeparator);
                        } else {
                            context.appendString(NULL_TEXT);
                        }
                        if (context.length() >= 65536) {
                            CharStringBuilder.writeTo(chunks, context, chunkSeparator);
                        }
                    }
                    context.appendChar(']');
                    return;
                default:
                    for (index = 0; index < list.length; index++) {
                        writeValue(as, chunks, context, list[index], chunkSeparator);
                    }
                    return;
            }
        } else if (jsonObjStr instanceof ObjectHashMap) {
            // toArrays gives parallel key and value arrays; pairs are written as key:value joined
            // by commas with no braces, which come from an enclosing composite, and keys go
            // through writeValue in the same mode, so string keys are quoted in modes 31 to 35.
            Object[][] dim = ((ObjectHashMap) jsonObjStr).toArrays();
            Object[] keyList = dim[0];
            Object[] valuesList = dim[1];
            for (int index = 0; index < keyList.length; index++) {
                if (index > 0) {
                    context.appendChar(',');
                }
                writeValue(as, chunks, context, keyList[index], chunkSeparator);
                context.appendChar(':');
                writeValue(as, chunks, context, valuesList[index], chunkSeparator);
                if (context.length() >= 65536) {
                    CharStringBuilder.writeTo(chunks, context, chunkSeparator);
                }
            }
        } else if ((jsonObjStr instanceof StringBuffer) || (jsonObjStr instanceof Marker)) {
            writeByType(as, context, jsonObjStr.toString());
            if (context.length() >= 65536) {
                CharStringBuilder.writeTo(chunks, context, chunkSeparator);
            }
        } else {
            // Any other object is written as its toString, encoded per mode like a string.
            writeByType(as, context, jsonObjStr.toString());
            if (context.length() >= 65536) {
                CharStringBuilder.writeTo(chunks, context, chunkSeparator);
            }
        }
    }
}
