package DorneRex;

/**
 * A source of feed items for a run.
 */
public interface FeedSource
{
    /**
     * FeedCache calls this with optional false when its file exists.
     */
    void load(RenderContext context, boolean optional) throws DatabaseException;
}
