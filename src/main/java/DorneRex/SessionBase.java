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

    /** The locale values are read and written in: the JVM's. */
    public java.util.Locale getLocale()
    {
        // This follows the JVM default, so a Locale.setDefault call changes how every session
        // reads and writes values.
        return java.util.Locale.getDefault();
    }

    public ConnectionConfig getConfig()
    {
        return config;
    }
}
