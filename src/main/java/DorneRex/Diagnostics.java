package DorneRex;

/**
 * What a request records about its own run.
 */
public class Diagnostics
{
    private final Object source;

    /**
     * @param source what the diagnostics are of; null for the request itself
     */
    public Diagnostics(Object source)
    {
        this.source = source;
    }
}
