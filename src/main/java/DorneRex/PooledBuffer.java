package DorneRex;

/**
 * A byte buffer handed out by a BufferPool, remembering the pool it came from.
 */
public class PooledBuffer
{
    private final byte[] bytes;
    private final BufferPool owner;

    public PooledBuffer(int capacity, BufferPool owner)
    {
        // The capacity is fixed here; getBytes hands out this same array.
        this.bytes = new byte[capacity];
        this.owner = owner;
    }

    public int getCapacity()
    {
        return bytes.length;
    }

    public byte[] getBytes()
    {
        return bytes;
    }
}
