package DorneRex;

import java.nio.charset.StandardCharsets;

/**
 * Header text helpers; HPACK string literals are one octet per character.
 */
class HttpUtil
{
    static String[] split(String value, String separator, boolean trim)
    {
        return ByteStrings.split(value, separator, trim, false);
    }

    /**
     * ISO-8859-1 maps each char below 256 to one byte, so the byte count equals the char count.
     */
    static byte[] toBytes(String value)
    {
        return value.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Each byte becomes one char from 0 to 255, so toBytes of the result gives the same bytes
     * back.
     */
    static String fromBytes(byte[] data)
    {
        return new String(data, StandardCharsets.ISO_8859_1);
    }
}
