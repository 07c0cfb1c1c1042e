package DorneRex;

/**
 * Holds a byte array; empty after clear.
 */
public class BinaryBuffer
{
    private byte[] bytes = EmptyBytes.EMPTY;

    public void set(byte[] value)
    {
        // Null is stored as the shared empty array, so bytes is never null.
        bytes = value == null ? EmptyBytes.EMPTY : value;
    }

    public void clear()
    {
        bytes = EmptyBytes.EMPTY;
    }
}
