package DorneRex;

/**
 * Maps date_diff(unit, from, to): the engine's DATEDIFF takes the unit first as well.
 */
public class DateDiffFunction extends FunctionMapping
{
    public DateDiffFunction(String sourceName, String engineName)
    {
        // The arguments keep their order, since DATEDIFF also takes the unit first.
        super(sourceName, engineName);
    }
}
