package com.valsalia.parser.token;

import com.valsalia.parser.Holder;
import com.valsalia.xml.Declaration;
import com.valsalia.xml.XmlException;

/**
 * The path parser's lexer: splits a path expression into names, literals, numbers, variables and
 * operators, each a token with its start and end positions. The token numbers are this lexer's
 * own, as the parser's tables are not in this build.
 */
class Lexer {
    static final int NAME = 2, LITERAL = 3, NUMBER = 4, VARIABLE = 5, OPERATOR = 6;
    private static final String[] OPERATORS = {"//", "::", "..", "!=", "<=", ">=", "/", "@", "[", "]",
        "(", ")", ",", "|", "=", "<", ">", "+", "-", "*", ".", ":"};

    private Declaration source;
    private String text = "";
    private int index;

    void setInput(Declaration source) {
        this.source = source;
    }

    Holder nextToken() throws XmlException {
        if (source != null) {
            StringBuilder sb = new StringBuilder();
            char[] chars = new char[256];
            for (int n; (n = source.decode(chars, 0, chars.length)) >= 0; ) sb.append(chars, 0, n);
            text = sb.toString();
            index = 0;
            source = null;
        }
        while (index < text.length() && Character.isWhitespace(text.charAt(index))) index++;
        int left = index;
        Holder token = next();
        token.left = left;
        token.right = index;
        return token;
    }

    private Holder next() throws XmlException {
        if (index >= text.length()) return new Holder(Token.EOF, null);
        char c = text.charAt(index);
        if (c == '"' || c == '\'') {
            int end = text.indexOf(c, index + 1);
            if (end < 0) throw new XmlException(2, "", "Unterminated literal at " + index + ".");
            String value = text.substring(index + 1, end);
            index = end + 1;
            return new Holder(LITERAL, value);
        }
        if (Character.isDigit(c) || (c == '.' && index + 1 < text.length() && Character.isDigit(text.charAt(index + 1)))) {
            int start = index;
            while (index < text.length() && (Character.isDigit(text.charAt(index)) || text.charAt(index) == '.')) index++;
            return new Holder(NUMBER, Double.valueOf(text.substring(start, index)));
        }
        if (c == '$') {
            index++;
            return new Holder(VARIABLE, name());
        }
        if (Character.isLetter(c) || c == '_') return new Holder(NAME, name());
        for (int i = 0; i < OPERATORS.length; i++)
            if (text.startsWith(OPERATORS[i], index)) {
                index += OPERATORS[i].length();
                return new Holder(OPERATOR, OPERATORS[i]);
            }
        throw new XmlException(2, "", "Unexpected character '" + c + "' at " + index + ".");
    }

    private String name() {
        int start = index;
        while (index < text.length() && (Character.isLetterOrDigit(text.charAt(index)) || "_-.".indexOf(text.charAt(index)) >= 0)) index++;
        return text.substring(start, index);
    }
}
