package DorneRex;

/**
 * A RequestExecutor under the name the result readers use.
 */
public class RowFetcher extends RequestExecutor
{
    /**
     * Adds nothing; the logger and settings go straight to RequestExecutor.
     */
    public RowFetcher(DriverLogger logger, ConnectionProperties settings)
    {
        super(logger, settings);
    }
}
