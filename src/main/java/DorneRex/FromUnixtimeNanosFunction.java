package DorneRex;

/**
 * Maps from_unixtime_nanos(n) to the engine's FROM_UNIXTIME.
 */
public class FromUnixtimeNanosFunction extends FunctionMapping
{
    /**
     * Adds nothing to FunctionMapping: matching and toEngine are inherited unchanged.
     */
    public FromUnixtimeNanosFunction(String sourceName, String engineName)
    {
        super(sourceName, engineName);
    }
}
