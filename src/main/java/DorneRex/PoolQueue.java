package DorneRex;

import java.util.ArrayDeque;

/**
 * The FIFO of free buffers in one BufferPool tier; the pool holds the lock.
 */
public class PoolQueue<T> extends ArrayDeque<T>
{
}
