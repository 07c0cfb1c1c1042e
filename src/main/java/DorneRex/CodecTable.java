package DorneRex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The HPACK Huffman code of RFC 7541 Appendix B. The code is canonical, so the bit length of each
 * symbol's code fixes the codes: shorter codes first, symbols of one length in octet order.
 */
class CodecTable
{
    /** Code lengths in bits of the octets 0-255 and of EOS (256). */
    private static final int[] CODE_LENGTHS = {
        13, 23, 28, 28, 28, 28, 28, 28, 28, 24, 30, 28, 28, 30, 28, 28,
        28, 28, 28, 28, 28, 28, 30, 28, 28, 28, 28, 28, 28, 28, 28, 28,
        6, 10, 10, 12, 13, 6, 8, 11, 10, 10, 8, 11, 8, 6, 6, 6,
        5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 7, 8, 15, 6, 12, 10,
        13, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
        7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 8, 13, 19, 13, 14, 6,
        15, 5, 6, 5, 6, 5, 6, 6, 6, 5, 7, 7, 6, 6, 6, 5,
        6, 7, 6, 5, 5, 6, 7, 7, 7, 7, 7, 15, 11, 14, 13, 28,
        20, 22, 20, 20, 22, 22, 22, 23, 22, 23, 23, 23, 23, 23, 24, 23,
        24, 24, 22, 23, 24, 23, 23, 23, 23, 21, 22, 23, 22, 23, 23, 24,
        22, 21, 20, 22, 22, 23, 23, 21, 23, 22, 22, 24, 21, 22, 23, 23,
        21, 21, 22, 21, 23, 22, 23, 23, 20, 22, 22, 22, 23, 22, 22, 23,
        26, 26, 20, 19, 22, 23, 22, 25, 26, 26, 26, 27, 27, 26, 24, 25,
        19, 21, 26, 27, 27, 26, 27, 24, 21, 21, 26, 26, 28, 27, 27, 27,
        20, 24, 20, 21, 22, 21, 21, 23, 22, 22, 25, 25, 24, 24, 26, 23,
        26, 27, 26, 26, 27, 27, 27, 27, 27, 28, 27, 27, 27, 27, 27, 26,
        30
    };

    /** The octets 0-255 as Characters, in the order of codes. */
    static List alphabet;

    /** Per octet, its code as one 0 or 1 per bit. */
    static List codes;

    private final Map<String, Character> symbols = new HashMap<String, Character>();

    static synchronized void init()
    {
        // codes is assigned last. Once it is set, alphabet is set too and the table is complete.
        if (codes != null) {
            return;
        }
        Vector letters = new Vector();
        Vector bits = new Vector();
        // A long holds the longest codes, which are 30 bits.
        long[] values = new long[CODE_LENGTHS.length];
        long code = 0;
        int length = 0;
        // Canonical codes: each next code is the previous one plus one, shifted left by the growth
        // in length. Lengths 2, 2 and 3 give 00, 01 and 100.
        for (int len = 1; len <= 30; len++) {
            for (int sym = 0; sym < CODE_LENGTHS.length; sym++) {
                if (CODE_LENGTHS[sym] == len) {
                    code <<= len - length;
                    length = len;
                    values[sym] = code++;
                }
            }
        }
        // EOS (256) gets no entry, so decoding never yields it.
        for (int sym = 0; sym < 256; sym++) {
            byte[] codeBits = new byte[CODE_LENGTHS[sym]];
            for (int i = 0; i < codeBits.length; i++) {
                // Bits are taken from the most significant bit of the code's length down to the
                // least.
                codeBits[i] = (byte) ((values[sym] >>> (codeBits.length - 1 - i)) & 1);
            }
            // alphabet and codes share an index: entry i of each belongs to octet i.
            letters.add(Character.valueOf((char) sym));
            bits.add(codeBits);
        }
        alphabet = letters;
        codes = bits;
    }

    CodecTable()
    {
        // init must have run first, because this reads codes and alphabet.
        for (int sym = 0; sym < codes.size(); sym++) {
            symbols.put(key((byte[]) codes.get(sym)), (Character) alphabet.get(sym));
        }
    }

    /** Appends the octet whose code is exactly these bits; false when no code matches yet. */
    boolean appendDecoded(byte[] bits, StringBuffer out)
    {
        // The code is prefix-free, so a caller can add bits one at a time until a match.
        Character symbol = symbols.get(key(bits));
        if (symbol == null) {
            return false;
        }
        out.append(symbol.charValue());
        return true;
    }

    private static String key(byte[] bits)
    {
        StringBuilder key = new StringBuilder(bits.length);
        for (byte bit : bits) {
            key.append(bit == 0 ? '0' : '1');
        }
        return key.toString();
    }
}
