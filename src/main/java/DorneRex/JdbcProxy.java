package DorneRex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A JDBC object of the driver: a Proxy of one java.sql interface whose calls go to call(). A call
 * it does not take throws SQLFeatureNotSupportedException; the driver's errors reach the host as
 * SQLException with their message.
 */
abstract class JdbcProxy implements InvocationHandler
{
    /**
     * One flag per handler, so every proxy made from this handler shares it.
     */
    private boolean closed;

    @SuppressWarnings("unchecked")
    <T> T as(Class<T> type)
    {
        // The proxy implements only this interface. Its calls, toString, hashCode and equals
        // included, all reach invoke.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String name = method.getName();
        try
        {
            switch (name)
            {
                // Object's methods are answered here and never reach call(), so proxies can be
                // printed and kept in hash sets.
                case "toString": return getClass().getSimpleName();
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                // unwrap gives the proxy for any type it is an instance of. Otherwise the
                // ClassCastException becomes an SQLException below.
                case "isWrapperFor": return ((Class<?>) args[0]).isInstance(proxy);
                case "unwrap": return ((Class<?>) args[0]).cast(proxy);
                case "isClosed": return closed;
                case "close":
                    // If close() throws, the flag stays false and a later close tries again.
                    if (!closed)
                        close();
                    closed = true;
                    return null;
                // A call with no parameters gets an empty array, so call() can test args.length.
                default: return call(name, args == null ? new Object[0] : args);
            }
        }
        catch (SQLException ex)
        {
            // SQLException, including the one from unsupported, passes as it is, so its state and
            // code stay.
            throw ex;
        }
        catch (Exception ex)
        {
            throw new SQLException(ErrorCodeException.messageOf(ex), ex);
        }
    }

    /** Answers the call; throws unsupported(name) for one it does not take. */
    abstract Object call(String name, Object[] args) throws Exception;

    void close() throws Exception
    {
    }

    /**
     * Returned, not thrown, so callers write throw unsupported(name) and the branch visibly ends.
     */
    static SQLFeatureNotSupportedException unsupported(String name)
    {
        return new SQLFeatureNotSupportedException("The driver does not support " + name + ".");
    }
}
