package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.function.UnaryOperator;

/**
 * Part of the JDBC driver stand-ins: a connection whose statements hand their SQL text through a
 * rewrite before the database runs it.
 */
public class RewritingConnection {

    public static Connection wrap(Connection target, UnaryOperator<String> rewrite) {
        return (Connection) Proxy.newProxyInstance(RewritingConnection.class.getClassLoader(), new Class<?>[] { Connection.class }, (p, m, args) -> {
            Object result = invoke(m, target, args);
            if (!(result instanceof Statement) || m.getName().startsWith("prepare"))
                return result;
            Statement statement = (Statement) result;
            return Proxy.newProxyInstance(RewritingConnection.class.getClassLoader(), new Class<?>[] { Statement.class }, (sp, sm, sargs) -> {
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
