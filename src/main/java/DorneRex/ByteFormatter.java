package DorneRex;

import java.util.HexFormat;

/**
 * StringUtil under the name the byte and MIME pieces use (isEmpty), with the hex dump of the frames.
 */
public class ByteFormatter extends StringUtil
{
    static String toHex(byte[] data)
    {
        // Two lower-case digits per byte, with no separators.
        return HexFormat.of().formatHex(data);
    }
}
