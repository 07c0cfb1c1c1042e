package DorneRex;

/**
 * Maps a source function whose engine function takes the same arguments.
 */
public class RenamedFunction extends FunctionMapping
{
    /**
     * Only the name differs between the source and the engine function.
     */
    public RenamedFunction(String sourceName, String engineName)
    {
        super(sourceName, engineName);
    }
}
