package DorneRex;

/**
 * Number parsing.
 */
class Convert {
    /** Parses decimal digits; anything else throws NumberFormatException. */
    static int toInt(String value) {
        // Surrounding whitespace is trimmed first; a null value throws NullPointerException.
        return Integer.parseInt(value.trim());
    }
}
