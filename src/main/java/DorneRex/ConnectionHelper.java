package DorneRex;

/**
 * Reaches the connection's context from an operation.
 */
public class ConnectionHelper
{
    public static ConnectionContext getContext(Connection2 connection)
    {
        // Throws ClassCastException when the host keeps another kind of object; null passes
        // through as null.
        return (ConnectionContext) connection.getContext();
    }
}
