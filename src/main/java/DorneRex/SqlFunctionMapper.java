package DorneRex;

import java.util.List;
import java.util.Vector;

/**
 * The function mappings from the source to the engine, in registration order; the first that
 * matches a name applies.
 */
public class SqlFunctionMapper
{
    public static final List<FunctionMapping> mappings = new Vector<>();

    /** The mapping for the source function; null when there is none. */
    public static FunctionMapping find(String function)
    {
        // A mapping added earlier shadows any later one that matches the same name.
        for (FunctionMapping m : mappings)
            if (m.matches(function))
                return m;
        return null;
    }
}
