package DorneRex;

/**
 * Maps date_trunc(unit, value) to the engine's DATETRUNC.
 */
public class DateTruncFunction extends FunctionMapping
{
    public DateTruncFunction(String sourceName, String engineName)
    {
        // This overrides nothing, so the mapping is entirely FunctionMapping's.
        super(sourceName, engineName);
    }
}
