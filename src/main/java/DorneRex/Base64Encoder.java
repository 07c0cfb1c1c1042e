package DorneRex;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Transfer-decodes base64 body blocks as they arrive: characters outside the alphabet are
 * skipped and an incomplete 4-character group waits for the next block.
 */
public class Base64Encoder
{
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public byte[] encode(byte[] data, int off, int len)
    {
        for (int i = off; i < off + len; i++)
        {
            int c = data[i];
            // Bytes are signed here, so any byte at or above 0x80 is negative and skipped.
            if (Character.isLetterOrDigit(c) || c == '+' || c == '/' || c == '=')
                pending.write(c);
        }
        byte[] text = pending.toByteArray();
        // Only whole 4-character groups are decoded. For example, 10 characters kept give 8
        // decoded now, and 2 wait for the next block.
        int whole = text.length - text.length % 4;
        pending.reset();
        pending.write(text, whole, text.length - whole);
        byte[] groups = new byte[whole];
        System.arraycopy(text, 0, groups, 0, whole);
        return Base64.getDecoder().decode(groups);
    }
}
