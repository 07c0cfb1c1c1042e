package DorneRex;

/**
 * An authentication cookie and its expiry in minutes since the epoch. Loading one needs a single
 * sign-on service, which this driver does not support.
 */
public class AuthCookie
{
    public String cookie;
    public String expires;

    /**
     * This always throws, so cookie and expires are never filled here.
     */
    public void load(Connection2 connection, ConnectionProperties props) throws DatabaseException
    {
        throw AthenaException.create("Authentication cookies come from a single sign-on service, which this driver does not support.");
    }
}
