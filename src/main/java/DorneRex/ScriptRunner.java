package DorneRex;

import java.util.Hashtable;
import java.util.Map;

/**
 * Runs an operation script for a handler: "sys_<x>.rsd" calls the operation registered under
 * "RSSBUS.AMAZONATHENAADOOPS.SYS<X>" in AthenaConnectorRegistry.classesByName, with the request's
 * inputs and the connection, statement and query as host objects, and gives back the operation's
 * frame with the rows it pushed.
 */
public class ScriptRunner
{
    static final String OPERATION_PREFIX = "RSSBUS.AMAZONATHENAADOOPS.";

    private final ConnectionConfig config;

    public ScriptRunner(ConnectionConfig config)
    {
        this.config = config;
    }

    public Connection2 execute(ResultRequest request, Object pageProvider) throws DatabaseException
    {
        String script = request.script.toUpperCase();
        String operation = OPERATION_PREFIX + script.substring(0, script.indexOf('.')).replace("_", "");
        RenderContext ctx = new RenderContext(AthenaConnectorRegistry.classesByName, null);
        ValueMap inputs = new ValueMap();
        if (request.inputs != null)
            for (Object e : request.inputs.entrySet())
                inputs.put(String.valueOf(((Map.Entry) e).getKey()), ((Map.Entry) e).getValue());
        Hashtable<String, Object> objects = new Hashtable<>();
        objects.put("connection", config);
        objects.put("context", config.getContext());
        if (request.context != null)
            objects.put("statement", request.context);
        if (request.execution != null && request.execution.getStatement() != null)
            objects.put("query", request.execution.getStatement());
        if (request.inputs != null && request.inputs.get("queryid") != null)
            objects.put("queryid", request.inputs.get("queryid"));
        objects.put("behavior", request.flags);
        objects.put("pageprovider", pageProvider != null ? pageProvider : new PageToken());
        ctx.attributes.putAll(objects);
        ScriptConnection frame = new ScriptConnection(inputs, objects);
        frame.rows.addAll(ctx.invoke(operation, inputs, null, null, null));
        return frame;
    }
}
