package DorneRex;

/**
 * The RequestExecutor of a connection, logging through the connection's logger.
 */
public class AthenaClient extends RequestExecutor
{
    public AthenaClient(ConnectionContext context, ConnectionProperties settings)
    {
        // A null context gives a null logger instead of failing.
        super(context == null ? null : context.getProperties().getLogger(), settings);
    }
}
