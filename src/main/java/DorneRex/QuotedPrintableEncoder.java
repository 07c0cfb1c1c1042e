package DorneRex;

import java.io.ByteArrayOutputStream;

/**
 * Transfer-decodes quoted-printable body blocks as they arrive: "=XX" escapes and "=" soft line
 * breaks, with an escape cut by the block end carried to the next block.
 */
public class QuotedPrintableEncoder
{
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public byte[] encode(byte[] data, int off, int len)
    {
        // Bytes held back by the previous call go in front of the new block.
        pending.write(data, off, len);
        byte[] text = pending.toByteArray();
        pending.reset();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < text.length)
        {
            if (text[i] != '=')
            {
                out.write(text[i++]);
                continue;
            }
            // An "=" with fewer than three bytes after it stops decoding, except "=\n". The rest
            // waits in pending for the next call.
            if (text.length - i < 3 && !(text.length - i == 2 && text[i + 1] == '\n'))
                break;
            if (text[i + 1] == '\n')
                i += 2;
            else if (text[i + 1] == '\r' && text[i + 2] == '\n')
                i += 3;
            else
            {
                // Anything other than two hex digits after "=" makes parseInt throw
                // NumberFormatException.
                out.write(Integer.parseInt(new String(text, i + 1, 2), 16));
                i += 3;
            }
        }
        pending.write(text, i, text.length - i);
        return out.toByteArray();
    }
}
