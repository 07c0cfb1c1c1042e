package DorneRex;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Runs an operation script for a handler: the script "sys_<x>.rsd", shipped as a class-path
 * resource next to this class, runs through the script engine, and its rsb:call finds the operation
 * in AthenaConnectorRegistry.classesByName (the item _operations.prefix holds the registry's key
 * prefix). The request's inputs are the item _input, and the connection, statement, query and its
 * parameters are the host objects. It gives back a frame with the rows the script pushed.
 */
public class ScriptRunner
{
    /**
     * Scripts read this through the item _operations.prefix.
     */
    static final String OPERATION_PREFIX = "RSSBUS.AMAZONATHENAADOOPS.";

    private final ConnectionConfig config;

    public ScriptRunner(ConnectionConfig config)
    {
        this.config = config;
    }

    public Connection2 execute(ResultRequest request, Object pageProvider) throws DatabaseException
    {
        RenderContext ctx = new RenderContext(AthenaConnectorRegistry.classesByName, null);
        ValueMap inputs = new ValueMap();
        ScriptItem input = ctx.createItem("_input");
        if (request.inputs != null)
            for (Object e : request.inputs.entrySet())
            {
                // Each input is kept twice: raw for the returned frame, and as text in _input for
                // the script.
                inputs.put(String.valueOf(((Map.Entry) e).getKey()), ((Map.Entry) e).getValue());
                input.setValue(String.valueOf(((Map.Entry) e).getKey()), StringUtil.asString(((Map.Entry) e).getValue()));
            }
        ctx.createItem("_operations").setValue("prefix", OPERATION_PREFIX);
        Hashtable<String, Object> objects = new Hashtable<>();
        objects.put("connection", config);
        objects.put("context", config.getContext());
        // Hashtable takes no null values, so absent objects are left out rather than stored as
        // null.
        if (request.context != null)
            objects.put("statement", request.context);
        if (request.execution != null && request.execution.getStatement() != null)
            objects.put("query", request.execution.getStatement());
        if (request.parameters != null)
            objects.put("parameters", request.parameters);
        if (request.inputs != null && request.inputs.get("queryid") != null)
            objects.put("queryid", request.inputs.get("queryid"));
        objects.put("behavior", request.flags);
        // Without a given provider, the script still gets a fresh PageToken.
        objects.put("pageprovider", pageProvider != null ? pageProvider : new PageToken());
        // The host objects must be in place before the script runs.
        ctx.attributes.putAll(objects);
        load(request.script).run(ctx);
        // The frame shares the inputs and host objects, so callers see what the request carried.
        ScriptConnection frame = new ScriptConnection(inputs, objects);
        for (ScriptItem item : ctx.results)
        {
            ConnectionProperties row = PropertiesFactory.create();
            for (Object name : item.getAttributeNames(null, false))
            {
                // Multi-valued attributes keep their values by index.
                Vector values = item.getValues((String) name, false);
                for (int i = 0; i < values.size(); i++)
                    row.setProperty((String) name, (String) values.get(i), i);
            }
            frame.rows.add(row);
        }
        return frame;
    }

    /** The shipped script, parsed. */
    static FileTemplate load(String name) throws DatabaseException
    {
        FileTemplate script = new FileTemplate(name);
        // The name is looked up relative to this class's package unless it starts with '/'.
        try (InputStream in = ScriptRunner.class.getResourceAsStream(name))
        {
            // A null stream means the resource is not on the class path.
            if (in == null)
                throw new DatabaseException("rsb:call", "The script " + name + " was not found.");
            script.load(null, null, null, in, null);
        }
        catch (java.io.IOException ex)
        {
            throw new DatabaseException("rsb:call", "The script " + name + " could not be read.", ex);
        }
        return script;
    }

    /**
     * Runs a metadata script (sys_tables.rsd, sys_schemas.rsd, ...) for the catalog, schema and table
     * given (each left out when null) and gives back the rows it pushed, without those of another
     * table than the one given (the Glue listing gives every table of the schema).
     */
    public Vector<ConnectionProperties> list(String script, String catalog, String schema, String table) throws DatabaseException
    {
        Hashtable<String, String> inputs = new Hashtable<>();
        if (catalog != null)
            inputs.put("CatalogName", catalog);
        if (schema != null)
            inputs.put("SchemaName", schema);
        if (table != null)
            inputs.put("TableName", table);
        // Execute always gives back a ScriptConnection, so this cast holds.
        Vector<ConnectionProperties> rows = ((ScriptConnection) execute(new ResultRequest(null, null, null, -1, script, 0, RequestType.CALL_METADATA, inputs), null)).rows;
        if (table != null)
            rows.removeIf(row -> row.getProperty("TableName") != null && !table.equalsIgnoreCase(row.getProperty("TableName")));
        return rows;
    }
}
