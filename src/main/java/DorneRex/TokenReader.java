/*
 * Splits a byte array into space-separated tokens, returning one per readToken call from a
 * position that moves forward up to limit. A token is a bare atom, a double-quoted string returned
 * unescaped, a {n} counted literal returned as its n bytes, or a parenthesized list returned raw
 * with its nested parts intact. readString instead scans back from the end for the last quoted
 * string, and the static helpers quote and unescape strings using backslash rules.
 */
package DorneRex;

class TokenReader {
    private byte[] data;
    private int position;
    private int limit;
    
    TokenReader(byte[] b) {
        this(b, false);
    }
    
    /**
     * With ignoreWrappingParens, a leading '(' and a trailing ')' are each dropped independently,
     * so (a b) reads as the tokens a and b.
     */
    TokenReader(byte[] b, boolean ignoreWrappingParens) {
        position = 0;
        data = b;
        limit = b.length;
        if (ignoreWrappingParens && limit > 0) {
            if (data[0] == 40) {
                ++position;
            }
            if (data[limit - 1] == 41) {
                --limit;
            }
        }
    }
    
    byte[] readValue() {
        return this.readToken(true);
    }
    
    byte[] readToken(boolean requiredMarker) {
        if (!hasMore()) {
            return EmptyBytes.EMPTY;
        }
        try {
            int start = position;
            byte b = data[position++];
            while (b == 32) {
                b = data[position++];
            }
            start = position - 1;
            byte[] result;
            int lastPos;
            if (b == 123) {
                // literal of the form {size}\r\n followed by size bytes
                int myCloseBrace = indexOf((byte) 125, position);
                String szSize = ByteStrings.bytesToStringRange(data, start + 1, myCloseBrace - start - 1);
                int length = Convert.toInt(szSize);
                // Example: {5}\r\nhello x, with '{' at 0 and '}' at 2, gives length 5 and position
                // 3+2+5 = 10; the result is bytes 5..10, hello, and the one space after it is
                // skipped. The two bytes after '}' are not checked.
                position = myCloseBrace + 1 + "\r\n".length() + length;
                lastPos = position;
                if (position < limit && data[position] == 32) {
                    ++position;
                }
                result = copyRange(myCloseBrace + 1 + "\r\n".length(), lastPos);
            }
            else if (b == 34) {
                ByteAccumulator rb = new ByteAccumulator();
                // readQuoted stops at the closing quote, and +2 steps past that quote and one
                // separator byte. Example: "a\"b" x yields a"b.
                position = readQuoted(data, position, rb) + 2;
                result = rb.toByteArray();
            }
            else if (b == 40) {
                // parenthesized list, returned whole including nested lists, quotes and literals
                int depth = 1;
                while (position < limit) {
                    char a = (char) data[position++];
                    switch (a) {
                        case '(': {
                            ++depth;
                            break;
                        }
                        case ')': {
                            --depth;
                            break;
                        }
                        case '{': {
                            // A counted literal inside the list is skipped whole, so parentheses
                            // among its bytes do not change depth.
                            int myCloseBrace2 = indexOf((byte) 125, position);
                            int mySize = Convert.toInt(ByteStrings.bytesToStringRange(data, position, myCloseBrace2 - position));
                            position = myCloseBrace2 + 1 + "\r\n".length() + mySize;
                            break;
                        }
                        case '"': {
                            // A quote preceded by an odd number of backslashes is escaped, and the
                            // search continues; an even number means the backslashes escape each
                            // other, and the string ends there.
                            position = indexOf((byte) 34, position);
                            while (true) {
                                if (data[position - 1] != 92) {
                                    break;
                                }
                                if (data[position - 1] == 92) {
                                    int nSlashes = 1;
                                    while (true) {
                                        if (data[position - 1 - nSlashes] != 92) {
                                            break;
                                        }
                                        ++nSlashes;
                                    }
                                    if (nSlashes % 2 == 0) {
                                        break;
                                    }
                                    position = indexOf((byte) 34, position + 1);
                                }
                            }
                            ++position;
                            break;
                        }
                    }
                    if (depth == 0) {
                        break;
                    }
                }
                lastPos = position;
                if (position < limit && data[position] == 32) {
                    ++position;
                }
                result = this.copyRange(start, lastPos);
            }
            else {
                // A bare atom ends at the next space. When no space remains, indexOf returns -1
                // and position becomes 0, so it is then set to limit + 1; the copy ends at limit,
                // and hasMore turns false.
                position = indexOf((byte) 32, position) + 1;
                if (position == 0) {
                    position = limit + 1;
                }
                result = copyRange(start, position - 1);
            }
            return result;
        }
        catch (IndexOutOfBoundsException e) {
            // Any out-of-range index while scanning ends reading here, so hasMore is false
            // afterwards.
            position = limit;
            return EmptyBytes.EMPTY;
        }
    }
    
    // Returns the content of the last unescaped quoted string in the data.
    byte[] readString() {
        if (!hasMore()) {
            return EmptyBytes.EMPTY;
        }
        try {
            // Searches all data below limit, ignoring position, and returns the bytes raw.
            // Example: x "a\"b" gives end 7; start 5 is escaped, so start becomes 2, and the
            // result is a\"b.
            int end = lastIndexOfTail((byte) 34);
            int start = lastIndexOfFrom((byte) 34, end - 1);
            while (start != 0 && data[start - 1] == 92) {
                start = this.lastIndexOfFrom((byte) 34, start - 1);
            }
            return this.copyRange(start + 1, end);
        }
        catch (IndexOutOfBoundsException e) {
            return EmptyBytes.EMPTY;
        }
    }
    
    /**
     * Returns the index of the closing quote, or bytes.length if there is none. A backslash before
     * a quote or a backslash yields just that byte; before any other byte, both bytes are kept.
     */
    static int readQuoted(byte[] bytes, int pos, ByteAccumulator accum) {
        while (pos < bytes.length) {
            byte b = bytes[pos];
            if (b == 34) {
                break;
            }
            if (b == 92 && pos < bytes.length - 1) {
                b = bytes[++pos];
                if (b != 34 && b != 92) {
                    accum.append((byte) 92);
                }
            }
            accum.append(b);
            ++pos;
        }
        return pos;
    }
    
    /**
     * With stripEnds, a quote or backslash in the first or last position is dropped rather than
     * escaped: quote("\"ab\"", true) gives "ab", and quote("a\"b", false) gives "a\"b".
     */
    static String quote(String s, boolean stripEnds) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\"') {
                if (stripEnds && (i == 0 || i + 1 == s.length())) {
                    continue;
                }
                out.append('\\');
            }
            out.append(c);
        }
        return '\"' + out.toString() + '\"';
    }
    
    boolean hasMore() {
        return position < limit;
    }
    
    private int indexOf(byte b, int start) {
        for (int i = start; i < limit; ++i) {
            if (data[i] == b) {
                return i;
            }
        }
        return -1;
    }
    
    private int lastIndexOfTail(byte b) {
        return this.lastIndexOfFrom(b, limit - 1);
    }
    
    private int lastIndexOfFrom(byte b, int start) {
        for (int i = start; i >= 0; --i) {
            if (data[i] == b) {
                return i;
            }
        }
        return -1;
    }
    
    private byte[] copyRange(int start, int end) {
        byte[] result = new byte[end - start];
        System.arraycopy(data, start, result, 0, end - start);
        return result;
    }
}
