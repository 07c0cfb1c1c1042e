/*
 * Turns an answer's bytes into text as they arrive: each call to parse decodes the bytes carried
 * over from the last call plus the new ones and passes the characters to the listener, keeping
 * back an incomplete trailing character.
 */
package DorneRex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes the bytes of an answer as they arrive, a character split between two pieces included,
 * and hands the text to the listener.
 */
public class JsonStreamParser
{
    private final CharsetDecoder decoder;
    private final ParseEventListener listener;
    private ByteBuffer pending = ByteBuffer.allocate(0);

    public JsonStreamParser(String charset, ParseEventListener listener)
    {
        this.decoder = Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        this.listener = listener;
    }

    public void parse(byte[] data, int start, int length) throws Exception
    {
        ByteBuffer in = ByteBuffer.allocate(pending.remaining() + length);
        in.put(pending).put(data, start, length).flip();
        CharBuffer out = CharBuffer.allocate((int) (in.remaining() * (double) decoder.maxCharsPerByte()) + 1);
        decoder.decode(in, out, false);
        // Decoding with endOfInput false stops before a character whose bytes have not all
        // arrived; the slice keeps those bytes as the start of the next call.
        pending = in.slice();
        out.flip();
        if (out.hasRemaining())
        {
            listener.onCharacters(out.array(), 0, out.limit());
        }
    }
}
