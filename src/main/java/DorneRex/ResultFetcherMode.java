package DorneRex;

/**
 * How a statement's results are read: GetQueryResults pages, the GetQueryResults stream, or the
 * result CSV in S3.
 */
public enum ResultFetcherMode
{
    GET_QUERY_RESULTS,
    GET_QUERY_RESULTS_STREAM,
    /**
     * Reads the result CSV from the staging directory instead of asking the service for rows.
     */
    S3
}
