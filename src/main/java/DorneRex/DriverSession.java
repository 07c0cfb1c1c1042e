package DorneRex;

/**
 * The session of a dialect that reaches its database through a JDBC driver.
 */
public class DriverSession extends SessionBase
{
    public DriverSession(ConnectionConfig config)
    {
        // All of the session state lives in SessionBase; this class adds no field.
        super(config);
    }
}
