package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.function.UnaryOperator;
import java.util.logging.Logger;

/**
 * Part of the JDBC driver stand-ins: a driver for the URLs with its prefix, whose connections'
 * statements hand their SQL text through a rewrite before the database runs it.
 */
public abstract class RewritingDriver implements Driver {

    private final String prefix;

    protected RewritingDriver(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(prefix);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public static Connection wrap(Connection target, UnaryOperator<String> rewrite) {
        return (Connection) Proxy.newProxyInstance(RewritingDriver.class.getClassLoader(), new Class<?>[] { Connection.class }, (p, m, args) -> {
            Object result = invoke(m, target, args);
            // Only SQL passed as the sole argument of a plain Statement's execute method is
            // rewritten; statements from prepareStatement or prepareCall, and SQL given to
            // addBatch, reach the database unchanged.
            if (!(result instanceof Statement) || m.getName().startsWith("prepare"))
                return result;
            Statement statement = (Statement) result;
            return Proxy.newProxyInstance(RewritingDriver.class.getClassLoader(), new Class<?>[] { Statement.class }, (sp, sm, sargs) -> {
                if (sargs != null && sargs.length == 1 && sargs[0] instanceof String && sm.getName().startsWith("execute"))
                    sargs[0] = rewrite.apply((String) sargs[0]);
                return invoke(sm, statement, sargs);
            });
        });
    }

    private static Object invoke(Method m, Object target, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
    }
}
