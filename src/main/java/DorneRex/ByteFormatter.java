package DorneRex;

import java.util.HexFormat;

/**
 * Byte formatting for messages.
 */
class ByteFormatter
{
    static String toHex(byte[] data)
    {
        return HexFormat.of().formatHex(data);
    }
}
