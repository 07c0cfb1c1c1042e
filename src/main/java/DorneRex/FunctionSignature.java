package DorneRex;

/**
 * A function the source evaluates: its name, the java.sql.Types code of its result, and the least
 * and most arguments it takes.
 */
public class FunctionSignature
{
    protected final String name;
    protected final int sqlType;
    protected final int minArgs;
    protected final int maxArgs;

    public FunctionSignature(String name, int sqlType, int minArgs, int maxArgs)
    {
        this.name = name;
        this.sqlType = sqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName()
    {
        return name;
    }

    public int getSqlType()
    {
        return sqlType;
    }

    /** True when a call of this name with that many arguments fits. */
    public boolean accepts(String function, int argumentCount)
    {
        // Both bounds are inclusive. With minArgs 1 and maxArgs 2, calls with 1 or 2 arguments
        // fit; 0 or 3 do not.
        return name.equalsIgnoreCase(function) && argumentCount >= minArgs && argumentCount <= maxArgs;
    }
}
