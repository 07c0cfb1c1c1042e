/*
 * Serves the procedure catalog from script files: the CreateSchemaProcedures capability gives the
 * script names, each procedure is named by its script without the last extension, and its
 * description and parameters come from the rsb:info element of the loaded script. find maps a
 * procedure name back to its script for getRoutineParams.
 */
package DorneRex;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's procedures: the scripts the CreateSchemaProcedures capability names (CreateSchema.RSB
 * is the procedure CreateSchema), with the description and inputs each script's rsb:info declares.
 */
public class ProcedureScripts implements RoutineSource
{
    private static String[] scripts()
    {
        return (String[]) AthenaConnectorRegistry.capabilities.get(CapabilityKey.CreateSchemaProcedures);
    }

    private static String nameOf(String script)
    {
        // Drops the last dot and what follows: CreateSchema.RSB gives CreateSchema, a.b.rsb gives
        // a.b, and a name with no dot comes back unchanged.
        return script.replaceFirst("\\.[^.]*$", "");
    }

    /** The script of the procedure; null when the driver has no such procedure. */
    static String find(String procedure)
    {
        // Compares ignoring case and returns the first script that fits, so createschema finds
        // CreateSchema.RSB.
        for (String script : scripts())
            if (nameOf(script).equalsIgnoreCase(procedure))
                return script;
        return null;
    }

    @Override
    public RoutineInfo[] getRoutines(String catalog, String schema) throws Exception
    {
        List<RoutineInfo> routines = new ArrayList<>();
        // catalog and schema do not filter; every script is loaded, and one without rsb:info makes
        // the whole call throw.
        for (String script : scripts())
            routines.add(new RoutineInfo(nameOf(script), null, attribute(info(script), "desc")));
        return routines.toArray(new RoutineInfo[0]);
    }

    @Override
    public RoutineParam[] getRoutineParams(String catalog, String schema, String routine) throws Exception
    {
        List<RoutineParam> params = new ArrayList<>();
        String script = find(routine);
        // An unknown procedure gives an empty parameter array rather than an error.
        if (script == null)
            return new RoutineParam[0];
        // Only children named input become parameters, in their order; a missing type becomes
        // string.
        for (Object child : info(script).getChildren())
            if (((QueryNode) child).getLocalName().equals("input"))
                params.add(new RoutineParam(attribute((QueryNode) child, "name"),
                        StringUtil.valueOrDefault(attribute((QueryNode) child, "type"), "string")));
        return params.toArray(new RoutineParam[0]);
    }

    /** The rsb:info element of the script. */
    private static QueryNode info(String script) throws DatabaseException
    {
        for (Object child : ScriptRunner.load(script).rootNode.getChildren())
            if (((QueryNode) child).getLocalName().equals("info"))
                return (QueryNode) child;
        throw new DatabaseException("rsb:info", "The script " + script + " declares no rsb:info.");
    }

    private static String attribute(QueryNode node, String name)
    {
        // Names compare with exact case; the first match wins, and null means the attribute is
        // absent.
        for (Object a : node.attributes)
            if (((TagAttribute) a).getName().equals(name))
                return ((TagAttribute) a).getValue();
        return null;
    }
}
