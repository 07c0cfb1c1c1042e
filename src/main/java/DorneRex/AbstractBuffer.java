package DorneRex;

/**
 * A buffer that can be cleared and tested for content.
 */
public abstract class AbstractBuffer
{
    /**
     * Subclasses decide what counts as content and what clearing removes.
     */
    public abstract void clear();

    /**
     * Answers whether the buffer holds any content.
     */
    public abstract boolean isEmpty();
}
