package DorneRex;

/**
 * Asks the operation frame to start the query of the given properties and wait for it; with
 * nextPageOnly only the next page of an already started query is wanted.
 */
public class PageRequest
{
    private final boolean nextPageOnly;

    public PageRequest(boolean nextPageOnly)
    {
        this.nextPageOnly = nextPageOnly;
    }

    public boolean isNextPageOnly()
    {
        return nextPageOnly;
    }
}
