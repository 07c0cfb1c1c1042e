package DorneRex;

/**
 * Maps a function of the source (Athena) to the engine's function of the same purpose.
 */
public class FunctionMapping
{
    protected final String sourceName;
    protected final String engineName;

    public FunctionMapping(String sourceName, String engineName)
    {
        this.sourceName = sourceName;
        this.engineName = engineName;
    }

    public boolean matches(String function)
    {
        return sourceName.equalsIgnoreCase(function);
    }

    /** The engine's call for the source's call: the engine's name with the same arguments, modifiers and alias. */
    public FunctionExpression toEngine(FunctionExpression call)
    {
        return call.hasAlias() ? new FunctionExpression(engineName, call.getAlias(), call.getArguments(), call.getModifiers())
                : new FunctionExpression(engineName, call.getArguments(), call.getModifiers());
    }
}
