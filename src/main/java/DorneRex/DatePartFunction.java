package DorneRex;

/**
 * Maps day_of_week/day_of_month/day_of_year(value) to the engine's date-part function.
 */
public class DatePartFunction extends FunctionMapping
{
    public DatePartFunction(String sourceName, String engineName)
    {
        // This adds nothing to FunctionMapping; the engine name given picks the part.
        super(sourceName, engineName);
    }
}
