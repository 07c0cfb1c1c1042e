package DorneRex;

/**
 * What a query is rewritten for: the options the engine was configured with.
 */
public interface QueryContext {
    /**
     * The options supply the table and view types the metadata queries use.
     */
    QueryOptions getOptions();
}
