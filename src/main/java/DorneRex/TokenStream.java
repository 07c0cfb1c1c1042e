/*
 * Splits SQL text lazily: peek scans one token ahead and caches it with its end offset, next
 * consumes it, and readRemainder bypasses the scanner to take raw text. The position moves only in
 * next and readRemainder, so peek can be called any number of times without consuming anything.
 * Words are typed by a case-insensitive lookup in KEYWORDS, with NULL, TRUE and FALSE given types
 * of their own.
 */
package DorneRex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Splits SQL text into tokens, one at a time: words, numbers, 'strings', "quoted", [bracketed] or
 * `backquoted` identifiers, parameters (?, :name, @name) and symbols. Comments are skipped.
 */
public class TokenStream {
    /**
     * Words are compared in upper case. Any other word that is not NULL, TRUE or FALSE is an
     * Identifier.
     */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "SELECT", "DISTINCT", "FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER", "ASC", "DESC",
            "LIMIT", "OFFSET", "AS", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "ON",
            "AND", "OR", "NOT", "IN", "IS", "LIKE", "BETWEEN", "INSERT", "INTO", "VALUES", "WITH",
            "PIVOT", "UNPIVOT", "UNION", "EXEC", "EXECUTE", "CREATE", "VIEW", "DROP", "ROLLBACK"));

    private final String text;
    private int position;
    /**
     * The token that has been scanned but not consumed. peekedEnd holds the offset just after it,
     * so next can advance position without rescanning.
     */
    private Token peeked;
    private Token last;
    private int peekedEnd;

    public TokenStream(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** The offset just after the last token read. */
    public int getPosition() {
        return position;
    }

    public Token peek() throws DatabaseException {
        if (peeked == null) {
            // scan starts from peekedEnd, so peekedEnd must be reset to the current position
            // before each fresh scan.
            peekedEnd = position;
            peeked = scan();
        }
        return peeked;
    }

    public Token next() throws DatabaseException {
        Token t = peek();
        position = peekedEnd;
        peeked = null;
        return last = t;
    }

    /** The token read last by next(); null before the first. */
    Token getLast() {
        return last;
    }

    /** True when no token is left. */
    public boolean isAtEnd() throws DatabaseException {
        return peek().type == TokenType.End;
    }

    public boolean isEnd() throws DatabaseException {
        return isAtEnd();
    }

    public Token expect(String s) throws DatabaseException {
        Token t = next();
        if (!t.matches(s)) {
            // END, whose text is empty, is reported as "end of statement"; a ";" token keeps its
            // own text.
            throw error(StringUtil.format("Expected [{0}] but found [{1}].", s, t.isEnd() && t.text.isEmpty() ? "end of statement" : t.text));
        }
        return t;
    }

    /** The raw text up to the next ";" outside quotes, trimmed, as one token; END when it is empty. */
    public Token readRemainder() {
        // Drops any peeked token, because raw reading restarts from position, which a peek never
        // moves.
        peeked = null;
        int start = position;
        char quote = 0;
        while (position < text.length()) {
            char c = text.charAt(position);
            if (quote != 0) {
                // Inside quotes, only the same quote character closes them. A doubled quote closes
                // and reopens, so 'it''s' stays one span.
                quote = (c == quote) ? 0 : quote;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == ';') {
                break;
            }
            position++;
        }
        String raw = text.substring(start, position).trim();
        // For example, "x = 1 ;" yields the Text token "x = 1" and leaves position on the ";".
        return raw.isEmpty() ? Token.END : new Token(TokenType.Text, raw);
    }

    public DatabaseException error(String message) {
        return ParserErrors.create(message);
    }

    private Token scan() throws DatabaseException {
        int p = skipBlank(peekedEnd);
        if (p >= text.length()) {
            peekedEnd = p;
            return Token.END;
        }
        char c = text.charAt(p);
        int end = p + 1;
        Token t;
        if (c == '\'') {
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (end >= text.length()) {
                    throw error("Unterminated string literal.");
                }
                char d = text.charAt(end++);
                if (d == '\'') {
                    // A doubled quote is an escaped quote: for 'it''s' the end index skips the
                    // second quote, the first is appended, and the text is it's.
                    if (end < text.length() && text.charAt(end) == '\'') {
                        end++;
                    } else {
                        break;
                    }
                }
                sb.append(d);
            }
            t = new Token(TokenType.Text, sb.toString());
        } else if (c == '"' || c == '[' || c == '`') {
            char close = c == '[' ? ']' : c;
            // Quoted and bracketed identifiers end at the first closing character, with no escape,
            // and the token keeps both delimiters.
            end = text.indexOf(close, end);
            if (end < 0) {
                throw error("Unterminated quoted identifier.");
            }
            t = new Token(TokenType.Identifier, text.substring(p, ++end));
        } else if (Character.isDigit(c) || (c == '.' && p + 1 < text.length() && Character.isDigit(text.charAt(p + 1)))) {
            while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.')) {
                end++;
            }
            if (end < text.length() && (text.charAt(end) == 'e' || text.charAt(end) == 'E')) {
                // An exponent marker takes an optional sign and then the rest of the word, so
                // 1.5e-3 ends after the 3.
                end = wordEnd(end + (end + 1 < text.length() && "+-".indexOf(text.charAt(end + 1)) >= 0 ? 2 : 1));
            }
            t = new Token(TokenType.Number, text.substring(p, end));
        } else if (c == '?' || ((c == ':' || c == '@') && end < text.length() && isWordChar(text.charAt(end)))) {
            end = (c == '?') ? end : wordEnd(end);
            t = new Token(TokenType.Parameter, text.substring(p, end));
        } else if (isWordChar(c)) {
            end = wordEnd(end);
            String w = text.substring(p, end);
            String u = w.toUpperCase();
            TokenType type = u.equals("NULL") ? TokenType.Null
                    : (u.equals("TRUE") || u.equals("FALSE")) ? TokenType.Bool
                    : KEYWORDS.contains(u) ? TokenType.Keyword : TokenType.Identifier;
            t = new Token(type, w);
        } else {
            String two = text.substring(p, Math.min(p + 2, text.length()));
            // The listed two-character operators are taken whole. Any other character, such as '='
            // or '(', becomes a one-character symbol.
            if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||")) {
                end = p + 2;
            }
            t = new Token(TokenType.Symbol, text.substring(p, end));
        }
        peekedEnd = end;
        return t;
    }

    private int skipBlank(int p) {
        while (p < text.length()) {
            if (Character.isWhitespace(text.charAt(p))) {
                p++;
            } else if (text.startsWith("--", p)) {
                int nl = text.indexOf('\n', p);
                p = nl < 0 ? text.length() : nl + 1;
            } else if (text.startsWith("/*", p)) {
                int close = text.indexOf("*/", p + 2);
                p = close < 0 ? text.length() : close + 2;
            } else {
                break;
            }
        }
        return p;
    }

    private int wordEnd(int p) {
        while (p < text.length() && isWordChar(text.charAt(p))) {
            p++;
        }
        return p;
    }

    private static boolean isWordChar(char c) {
        // '#' and '$' count as word characters, so #TEMP scans as one identifier.
        return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$';
    }
}
