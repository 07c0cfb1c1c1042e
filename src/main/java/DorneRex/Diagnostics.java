package DorneRex;

/**
 * What a request records about its own run.
 */
public class Diagnostics
{
    private final Object source;
    /**
     * Only the last error set is kept; setError(null) clears it, so hasError turns false again.
     */
    private Exception error;

    /**
     * @param source what the diagnostics are of; null for the request itself
     */
    public Diagnostics(Object source)
    {
        this.source = source;
    }

    public void setError(Exception error)
    {
        this.error = error;
    }

    public Exception getError()
    {
        return error;
    }

    public boolean hasError()
    {
        return error != null;
    }
}
