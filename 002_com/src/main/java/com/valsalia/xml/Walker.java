package com.valsalia.xml;

import com.valsalia.parser.Holder;
import java.util.Stack;

/**
 * The XML builder's lexer: reads the characters of a document, of a range of one (walk) or of an
 * external subset it declares, and hands ArrayNodeList one token at a time, with the token's
 * start and end positions. The token numbers are this lexer's own, as the parser's tables are
 * not in this build. A start tag's '<' carries the source it is read from, which a lazy element
 * keeps to read its content again.
 */
class Walker {
    static final int TAG_OPEN = 2, END_TAG_OPEN = 3, TAG_CLOSE = 4, EMPTY_CLOSE = 5, NAME = 6,
            LITERAL = 8, TEXT = 9, ENTITY_REF = 10, CHAR_REF = 11, COMMENT = 12, PI = 13,
            CDATA = 14, DECLARATION = 15, OPEN_BRACKET = 16, CLOSE_BRACKET = 17, PE_REF = 18,
            PUNCTUATION = 19, KEYWORD = 20, PI_END = 21;
    /** Lexer states: content, inside a tag, inside an instruction, inside the DTD. */
    static final int CONTENT = 0, TAG = 1, INSTRUCTION = 2, DTD = 20;

    private static final String PREDEFINED = " lt=< gt=> amp=& apos=' quot=\" ";

    ArrayNodeList builder;
    /** The parse the external entities resolve in. */
    SessionContext schema;
    private Declaration input;
    private Stack pending = new Stack();
    private char[] buf = new char[4096];
    private int count, index;
    private int position;
    private int mode;
    /** The lexer state an instruction returns to at its end. */
    private int instructionOuter = CONTENT;
    private String declaration;

    Walker(ArrayNodeList builder) {
        this.builder = builder;
    }

    void start(SessionContext state) throws XmlException {
        schema = state;
        state.openStatement();
        begin(state.getStatement(), 0);
    }

    /** Positions in a range count from its start, as the ranges of a range do. */
    void walk(Declaration range) throws XmlException {
        begin(range, 0);
    }

    private void begin(Declaration source, int base) {
        input = source;
        pending.clear();
        count = index = 0;
        position = base;
        mode = CONTENT;
    }

    /** Reads the declared external subset next, in the given lexer state. */
    void declare(int state, String name, String publicId, String systemId, boolean parameter) throws XmlException {
        if (systemId == null) return;
        AbstractResource source = builder.resolveCached(schema, name, publicId, systemId, parameter ? 2 : 1);
        source.reset();
        pending.push(new Object[] {input, new String(buf, index, count - index), Integer.valueOf(mode)});
        input = source.getCursor();
        count = index = 0;
        mode = state;
    }

    private int peek(int ahead) throws XmlException {
        while (index + ahead >= count) {
            if (index > 0) {
                System.arraycopy(buf, index, buf, 0, count - index);
                count -= index;
                index = 0;
            }
            if (count == buf.length) {
                char[] more = new char[buf.length * 2];
                System.arraycopy(buf, 0, more, 0, count);
                buf = more;
            }
            int n = input == null ? -1 : input.decode(buf, count, buf.length - count);
            if (n < 0) {
                if (pending.isEmpty()) return -1;
                Object[] outer = (Object[])pending.pop();
                input = (Declaration)outer[0];
                String rest = (String)outer[1];
                if (count + rest.length() > buf.length) {
                    char[] more = new char[count + rest.length() + buf.length];
                    System.arraycopy(buf, 0, more, 0, count);
                    buf = more;
                }
                rest.getChars(0, rest.length(), buf, count);
                count += rest.length();
                mode = ((Integer)outer[2]).intValue();
            } else {
                count += n;
            }
        }
        return buf[index + ahead];
    }

    private boolean startsWith(String s) throws XmlException {
        for (int i = 0; i < s.length(); i++)
            if (peek(i) != s.charAt(i)) return false;
        return true;
    }

    private void skip(int n) {
        index += n;
        position += n;
    }

    private String readUntil(String end) throws XmlException {
        StringBuilder sb = new StringBuilder();
        while (!startsWith(end)) {
            int c = peek(0);
            if (c < 0) throw new XmlException(2, "3", "'" + end + "' expected.");
            sb.append((char)c);
            skip(1);
        }
        skip(end.length());
        return sb.toString();
    }

    private static boolean isNameChar(int c) {
        return c >= 0 && (Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.' || c > 0x7F);
    }

    private String readName() throws XmlException {
        StringBuilder sb = new StringBuilder();
        while (isNameChar(peek(0))) {
            sb.append((char)peek(0));
            skip(1);
        }
        if (sb.length() == 0) throw new XmlException(2, "3", "A name is expected at " + position + ".");
        return sb.toString();
    }

    private static XmlName qname(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? new QName(name) : new QName(null, name.substring(colon + 1), name.substring(0, colon));
    }

    /** The next token; symbol 0 at the end of the input. */
    Holder result() throws XmlException {
        if (mode != CONTENT && mode != INSTRUCTION)
            while (peek(0) >= 0 && Character.isWhitespace((char)peek(0))) skip(1);
        int left = position;
        Holder token = next();
        token.left = left;
        token.right = position;
        return token;
    }

    private Holder next() throws XmlException {
        int c = peek(0);
        if (c < 0) return new Holder(0, null);
        if (mode == INSTRUCTION) {
            // an instruction's data, then its end, as the actions gather data pieces after the target
            while (peek(0) >= 0 && Character.isWhitespace((char)peek(0)) && !startsWith("?>")) skip(1);
            if (startsWith("?>")) { skip(2); mode = instructionOuter; return new Holder(PI_END, null); }
            StringBuilder sb = new StringBuilder();
            while (!startsWith("?>")) {
                if (peek(0) < 0) throw new XmlException(2, "3", "'?>' expected.");
                sb.append((char)peek(0));
                skip(1);
            }
            return new Holder(TEXT, sb.toString());
        }
        if (mode == TAG) {
            if (c == '>') { skip(1); mode = CONTENT; return new Holder(TAG_CLOSE, null); }
            if (c == '/' && peek(1) == '>') { skip(2); mode = CONTENT; return new Holder(EMPTY_CLOSE, null); }
        }
        if (mode == TAG && c == '=') {
            // an attribute's value token takes its '=' with it, as the actions read a name then a value
            skip(1);
            while (peek(0) >= 0 && Character.isWhitespace((char)peek(0))) skip(1);
            int quote = peek(0);
            if (quote != '"' && quote != '\'') throw new XmlException(2, "3", "A quoted value is expected at " + position + ".");
            skip(1);
            return new Holder(LITERAL, translate(readUntil(String.valueOf((char)quote))));
        }
        if (mode != CONTENT) {
            if (c == '"' || c == '\'') {
                skip(1);
                return new Holder(LITERAL, readUntil(String.valueOf((char)c)));
            }
            if (mode == DTD) {
                if (c == '[') { skip(1); return new Holder(OPEN_BRACKET, null); }
                if (c == ']') { skip(1); return new Holder(CLOSE_BRACKET, null); }
                if (c == '%' && isNameChar(peek(1))) {
                    skip(1);
                    String name = readName();
                    if (peek(0) == ';') skip(1);
                    return new Holder(PE_REF, name);
                }
                if (c == '#') { skip(1); return new Holder(KEYWORD, "#" + readName()); }
                if (c == '>') { skip(1); return new Holder(TAG_CLOSE, null); }
                if (c == '<') return markup();
                if ("()|,?*+%".indexOf(c) >= 0) { skip(1); return new Holder(PUNCTUATION, String.valueOf((char)c)); }
            }
            String name = readName();
            // the actions take an entity's or a notation's name as text, an element's as a name
            if (mode == DTD && ("ENTITY".equals(declaration) || "NOTATION".equals(declaration)))
                return new Holder(NAME, name);
            return new Holder(NAME, qname(name));
        }
        if (c == '<') return markup();
        if (c == '&') {
            skip(1);
            if (peek(0) == '#') {
                // kept as written, "#65" for &#65;, as the actions keep it as a reference node
                return new Holder(CHAR_REF, readUntil(";"));
            }
            String name = readName();
            if (peek(0) != ';') throw new XmlException(2, "3", "';' expected after &" + name + ".");
            skip(1);
            return new Holder(ENTITY_REF, name);
        }
        StringBuilder sb = new StringBuilder();
        while ((c = peek(0)) >= 0 && c != '<' && c != '&') {
            sb.append((char)c);
            skip(1);
        }
        return new Holder(TEXT, sb.toString());
    }

    private Holder markup() throws XmlException {
        if (startsWith("<!--")) { skip(4); return new Holder(COMMENT, readUntil("-->")); }
        if (startsWith("<![CDATA[")) { skip(9); return new Holder(CDATA, readUntil("]]>")); }
        if (startsWith("<?")) {
            skip(2);
            String target = readName();
            instructionOuter = mode;
            mode = INSTRUCTION;
            return new Holder(PI, target);
        }
        if (startsWith("<!")) {
            skip(2);
            String keyword = readName();
            declaration = keyword;
            mode = DTD;
            return new Holder(DECLARATION, keyword);
        }
        if (startsWith("</")) {
            skip(2);
            XmlName name = qname(readName());
            mode = TAG;
            return new Holder(END_TAG_OPEN, name);
        }
        skip(1);
        mode = TAG;
        return new Holder(TAG_OPEN, input);
    }

    /** A literal's text with its character and general entity references replaced. */
    String translate(String value) throws XmlException {
        if (value == null || value.indexOf('&') < 0) return value;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < value.length()) {
            char c = value.charAt(i);
            int end = c == '&' ? value.indexOf(';', i) : -1;
            if (end < 0) {
                sb.append(c);
                i++;
                continue;
            }
            String ref = value.substring(i + 1, end);
            if (ref.startsWith("#x")) sb.appendCodePoint(codeOf(ref.substring(2), 16, ref));
            else if (ref.startsWith("#")) sb.appendCodePoint(codeOf(ref.substring(1), 10, ref));
            else if (PREDEFINED.indexOf(" " + ref + "=") >= 0) sb.append(PREDEFINED.charAt(PREDEFINED.indexOf(" " + ref + "=") + ref.length() + 2));
            else {
                AbstractResource entity = builder.lookup(ref, 1);
                if (entity == null) throw new XmlException(2, "3", "Entity '" + ref + "' is not declared.");
                entity.reset();
                Declaration cursor = entity.getCursor();
                char[] chars = new char[256];
                for (int n; (n = cursor.decode(chars, 0, chars.length)) >= 0; ) sb.append(chars, 0, n);
            }
            i = end + 1;
        }
        return sb.toString();
    }

    private static int codeOf(String digits, int radix, String ref) throws XmlException {
        try {
            int code = Integer.parseInt(digits, radix);
            if (Character.isValidCodePoint(code)) return code;
        } catch (NumberFormatException e) {
        }
        throw new XmlException(2, "3", "Invalid character reference '&" + ref + ";'");
    }
}
