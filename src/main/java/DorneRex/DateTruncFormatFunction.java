package DorneRex;

/**
 * Maps date_trunc(unit, value) to the engine's DATE_TRUNC2.
 */
public class DateTruncFormatFunction extends FunctionMapping
{
    public DateTruncFormatFunction(String sourceName, String engineName)
    {
        // This overrides nothing, so the mapping is entirely FunctionMapping's.
        super(sourceName, engineName);
    }
}
