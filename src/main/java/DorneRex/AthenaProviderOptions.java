package DorneRex;

/**
 * The connection properties the engine passes on to the source as they are.
 */
public class AthenaProviderOptions
{
    /**
     * The names are as written in the connection string.
     */
    public static final String[] OPTIONS = { "QueryPassthrough", "ResultFetcher", "PageSize" };
}
