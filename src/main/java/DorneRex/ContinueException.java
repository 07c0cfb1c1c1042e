package DorneRex;

/**
 * Thrown by rsb:continue; a loop takes it as the end of the current round.
 */
public class ContinueException extends TagException
{
    public ContinueException(QueryNode node)
    {
        // The message shows only when no loop takes the exception, that is, outside a loop.
        super("rsb:continue", "rsb:continue can only be used within a loop", node);
    }
}
