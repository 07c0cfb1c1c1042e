package DorneRex;

/**
 * A value whose copy shares nothing that a change of the copy could reach.
 */
public interface Copyable
{
    /**
     * Changing the copy must leave the original as it was.
     */
    Object clone();
}
