package DorneRex;

/**
 * A handler that is offered an error (rsb:catch).
 */
interface ErrorListener
{
    /**
     * Offers the error to the handler; apply then runs the handler only if it takes the error.
     */
    void setError(DatabaseException error);

    /** Runs the handler if it takes the error. */
    void apply(RenderContext ctx) throws DatabaseException;

    boolean isHandled();
}
