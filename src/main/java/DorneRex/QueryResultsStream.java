package DorneRex;

/**
 * Class which manages streaming requests for Athena get-query-results operations.
 */
public class QueryResultsStream implements RecordVisitor {
    private final Connection2 connection;
    private final DriverLogger logger;
    private final ConnectionProperties settings;
    private final int testPageSize;
    private final int pageSize;
    private final int timeout;
    private final PageProvider pageProvider;
    private final StateStore stateStore;
    private final MetadataListener listener;
    private final String statementType;
    private final String queryExecutionId;

    /**
     * Constructor.
     *
     * @param connection Connection that holds the stream state.
     * @param settings Connection properties for the connection.
     * @param listener Listener that is given the columns and rows read.
     * @param statementType Type of the statement being executed.
     * @param queryExecutionId Id of the query execution whose results are read.
     * @throws DatabaseException Exception thrown while reading the connection settings.
     */
    public QueryResultsStream(
            final Connection2 connection,
            final ConnectionProperties settings,
            final MetadataListener listener,
            final String statementType,
            final String queryExecutionId) throws DatabaseException {
        final DriverConnection conn = (DriverConnection) connection.getAttribute("connection");

        this.connection = connection;
        this.logger = conn.getLogger();
        this.settings = settings;
        this.testPageSize = conn.getInt("TestingPageSize", 100000);
        this.pageSize = StringUtil.toInt(settings.getProperty("PageSize"), 10000);
        this.timeout = StringUtil.toInt(settings.getProperty("Timeout"), 120);
        this.pageProvider = (PageProvider) connection.getAttribute("pageprovider");
        this.stateStore = CatalogUtil.getStateStore(connection);
        this.listener = listener;
        this.statementType = statementType;
        this.queryExecutionId = queryExecutionId;
    }

    /**
     * Fetch one page of rows and register the token of the next page.
     *
     * @throws DatabaseException Exception thrown while fetching rows.
     */
    public void fetchRows() throws DatabaseException {
        // The iterator lives in the state store under STREAM-ITERATOR, so successive calls
        // continue the same server-side read instead of starting over.
        final RowIterator iterator = getOrCreateIterator(
                connection,
                settings,
                this,
                stateStore,
                pageSize,
                timeout);
        // The token is parsed once before reading, so the page index refers to the page being
        // served by this call.
        final NextToken token = new NextToken(connection.getString("rows@next"));
        try {
            int recordCounter = 0;
            boolean hasMore = iterator.hasNext();
            while (hasMore) {
                recordCounter++;
                iterator.readRow(connection);
                hasMore = iterator.hasNext();
                // A page stops after exactly pageSize rows, and only when more rows remain; a page
                // that ends the data publishes no synthetic token.
                if (recordCounter == pageSize && hasMore) {
                    // For example, base "abc" at page index 2 yields "abc|STREAM-ITERATOR|3".
                    final String nextToken = token.nextToken();
                    pageProvider.setNextToken(nextToken);
                    break;
                }
            }

            // Once the iterator is drained it is dropped, and the service token saved by visit, if
            // any, becomes the next token.
            if (!hasMore) {
                if (logger != null) {
                    logger.log(3, LogCategory.STREAMING, "No more rows, removing iterator: STREAM-ITERATOR");
                }
                stateStore.remove("STREAM-ITERATOR");
                final String serviceToken = (String) CatalogUtil.getValue(stateStore, "STREAM@NEXT");
                if (!StringUtil.isEmpty(serviceToken)) {
                    pageProvider.setNextToken(serviceToken);
                }
            }
        } catch (final DatabaseException ex) {
            if (logger != null) {
                logger.log(3, LogCategory.STREAMING, "Exception was thrown, removing iterator: STREAM-ITERATOR");
            }
            // The iterator is discarded on any failure so that a later call does not reuse a
            // broken stream.
            stateStore.remove("STREAM-ITERATOR");
            if (ExceptionMapper.findServiceError(ex) != null) {
                // On page index 0 nothing has been returned yet, so the original error is rethrown
                // unchanged.
                if (token.getPageIndex() == 0) {
                    // We throw exception as is if it happened at first iteration
                    throw ex;
                }

                if (logger != null) {
                    logger.log(1, LogCategory.STREAMING, ex);
                }
                // A streamed result cannot be resumed from an earlier token
                throw AthenaException.wrap(ExceptionMapper.getOriginalError(ex),
                        "The operation failed and cannot be retried when using GetQueryResultsStream. Original message: ");
            } else {
                throw ex;
            }
        }
    }

    /**
     * Creates and stores the iterator only when none is held; the timeout and page size apply only
     * at creation.
     */
    private static RowIterator getOrCreateIterator(
            final Connection2 connection,
            final ConnectionProperties settings,
            final RecordVisitor visitor,
            final StateStore stateStore,
            final int pageSize,
            final int timeout) throws DatabaseException {
        RowIterator iterator = null;
        IteratorHolder wrapper = (IteratorHolder) stateStore.get("STREAM-ITERATOR");
        if (wrapper == null) {
            iterator = connection.createIterator(visitor, settings);
            iterator.setTimeout(timeout);
            iterator.setPageSize(pageSize);
            wrapper = new IteratorHolder(iterator);
            stateStore.put("STREAM-ITERATOR", wrapper);
        }
        return wrapper.iterator;
    }

    /**
     * Requests the results for the current token and stores the token of the following request.
     *
     * @param conn Connection that holds the current token.
     * @throws DatabaseException Exception thrown while calling API.
     */
    @Override
    public void visit(final Connection2 conn) throws DatabaseException {
        // Only the base part of the token goes to the service; the page index is local to this
        // stream.
        final NextToken token = new NextToken(conn.getString("rows@next"));
        final QueryResultsRequest request = new QueryResultsRequest(
                conn,
                listener,
                queryExecutionId,
                settings,
                statementType);
        final String url = QueryResultsRequest.buildUrl(
                settings.getProperty("Region"),
                queryExecutionId,
                token.getBaseToken(),
                testPageSize);
        // The URL is written into the shared settings, which RequestExecutor receives.
        settings.setProperty("url", url);
        final RequestExecutor executor = new RequestExecutor(logger, settings);
        executor.execute(request);

        final NextToken next = new NextToken(request.getNextToken());
        // An empty base token means the service has no more results, so any saved token is
        // cleared.
        if (StringUtil.isEmpty(next.getBaseToken())) {
            stateStore.remove("STREAM@NEXT");
        } else {
            CatalogUtil.putValue(stateStore, "STREAM@NEXT", next.toString());
        }
    }

    /**
     * This method does nothing, but must be implemented.
     *
     * @return Empty string.
     */
    @Override
    public String getName() {
        return "";
    }

    /**
     * NextToken class which used to forge and detect last token.
     */
    static class NextToken {
        private final String token;
        private final String baseToken;
        private final int pageIndex;

        public NextToken(final String token) {
            this.token = token;
            final String[] parts = StringUtil.split(token, "|STREAM-ITERATOR|");
            this.baseToken = (parts == null) ? "" : (parts.length == 0) ? "" : parts[0];
            // A non-numeric index part makes parseInt throw NumberFormatException.
            this.pageIndex = (parts == null) ? 0 : Integer.parseInt((parts.length == 1) ? "0" : parts[1]);
        }

        /**
         * Returns next token for specified token.
         *
         * @return Next token.
         */
        public String nextToken() {
            return baseToken + "|STREAM-ITERATOR|" + (pageIndex + 1);
        }

        /**
         * Returns base token part which can be used as `nextToken` parameter.
         *
         * @return base part of token.
         */
        public String getBaseToken() {
            return baseToken;
        }

        /**
         * Returns number of pages used together with `nextToken`.
         *
         * @return Page index of the token.
         */
        public int getPageIndex() {
            return pageIndex;
        }

        @Override
        public String toString() {
            return this.token;
        }
    }
}
