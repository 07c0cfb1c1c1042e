package DorneRex;

/**
 * The frame byte buffer under the name the DATA and CONTINUATION frames use.
 */
class ByteStream extends DataBuffer
{
    ByteStream()
    {
    }

    /**
     * Hands the bytes to DataBuffer; the other constructor hands none.
     */
    ByteStream(byte[] data)
    {
        super(data);
    }
}
