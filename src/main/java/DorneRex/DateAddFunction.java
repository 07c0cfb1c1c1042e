package DorneRex;

/**
 * Maps date_add(unit, count, value): the engine's DATEADD takes the unit first as well.
 */
public class DateAddFunction extends FunctionMapping
{
    public DateAddFunction(String sourceName, String engineName)
    {
        // No argument rewriting is added here; the order stays, since both take the unit first.
        super(sourceName, engineName);
    }
}
