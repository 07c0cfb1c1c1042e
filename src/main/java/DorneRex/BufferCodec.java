package DorneRex;

/**
 * The frame byte buffer with the QUIC variable-length integers of RFC 9000 section 16, used by the
 * HTTP/3 frames.
 */
class BufferCodec extends DataBuffer
{
    static final long MAX_VAR_INT = (1L << 62) - 1;

    BufferCodec()
    {
    }

    BufferCodec(byte[] data)
    {
        super(data);
    }

    /** The two top bits of the first byte give the length: 1, 2, 4 or 8 bytes. */
    public void writeVarInt(long value)
    {
        // Negative values and values above 2^62-1 cannot be encoded.
        if (value < 0 || value > MAX_VAR_INT) {
            throw new IllegalArgumentException("Value out of the variable-length integer range: " + value);
        }
        // Example: 300 is at least 2^6 and below 2^14, so prefix 1 and two bytes 0x41 0x2C.
        int prefix = value < (1L << 6) ? 0 : value < (1L << 14) ? 1 : value < (1L << 30) ? 2 : 3;
        int length = 1 << prefix;
        // The shift leaves at most six value bits here, so the prefix bits never collide.
        write((int) (value >>> (8 * (length - 1))) | (prefix << 6));
        for (int i = length - 2; i >= 0; i--) {
            write((int) (value >>> (8 * i)));
        }
    }

    public long readVarInt()
    {
        int first = readByte() & 0xff;
        long value = first & 0x3f;
        // The prefix gives 1, 2, 4 or 8 bytes; this loop reads the rest after the first.
        for (int i = (1 << (first >> 6)) - 1; i > 0; i--) {
            value = (value << 8) | (readByte() & 0xff);
        }
        return value;
    }
}
