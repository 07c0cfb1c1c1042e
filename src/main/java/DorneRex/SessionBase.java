package DorneRex;

/**
 * The session a dialect works in: the connection's settings.
 */
public class SessionBase
{
    protected final ConnectionConfig config;

    public SessionBase(ConnectionConfig config)
    {
        this.config = config;
    }

    public ConnectionConfig getConfig()
    {
        return config;
    }
}
