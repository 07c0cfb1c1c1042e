package DorneRex;

/**
 * A growable buffer of whole bytes or of single bits, one bit per byte.
 */
class BitBuffer extends ByteAccumulator
{
    void add(byte b)
    {
        write(b);
    }

    void addBit(int bit)
    {
        // Only the low eight bits of bit are written, as one byte.
        write(bit);
    }
}
